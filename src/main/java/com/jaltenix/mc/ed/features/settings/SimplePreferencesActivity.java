/*
 * Edits a single office value kept in default shared preferences under OFFICE_KEY. onResume fills
 * the editable field and the current-office label from the stored value, and onPause writes the
 * field back. The login button uppercases the field and opens LoginActivity.
 */
package com.jaltenix.mc.ed.features.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.features.login.LoginActivity;

public class SimplePreferencesActivity extends Activity
{
	public static final String USER_KEY = "user";
	public static final String OFFICE_KEY = "office";
	public static final String LICENSE_KEY = "license_key";

	private TextView officeField ;

    private void onLoginClick(View view)
    {
        // The uppercased text is saved by onPause, which runs as LoginActivity starts; apply()
        // updates the in-memory preferences right away.
        officeField.setText(officeField.getText().toString().toUpperCase()) ;
        Intent i = new Intent(this, LoginActivity.class) ;
        startActivity(i) ;
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState) ;
        setContentView(R.layout.activity_simple_preferences) ;
        TextView toolBar = findViewById(R.id.toolbar_title);
        toolBar.setText(getResources().getString(R.string.app_settings)) ;
        officeField = findViewById(R.id.office) ;

        Button button = findViewById(R.id.login_button) ;
        button.setOnClickListener(this::onLoginClick) ;
	}

	@Override
	protected void onPause()
	{
        SharedPreferences sharedPrefeerences = PreferenceManager.getDefaultSharedPreferences(this) ;
        String newOffice = officeField.getText().toString().trim() ;

		// A blank field removes the key instead of storing an empty string. A value equal to the
		// stored one is not written again.
		if(newOffice.equals("")) {
            SharedPreferences.Editor editor = sharedPrefeerences.edit() ;
            editor.remove(OFFICE_KEY) ;
            editor.apply() ;
        } else if(!newOffice.equals(sharedPrefeerences.getString(OFFICE_KEY, null))) {
            SharedPreferences.Editor editor = sharedPrefeerences.edit() ;
            editor.putString(OFFICE_KEY, newOffice) ;
            editor.apply() ;
		}
		super.onPause() ;
	}
	@Override
	protected void onResume()
	{
		super.onResume() ;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this) ;
        // With no stored office, getString returns null, and both views show empty text.
        officeField.setText(sharedPreferences.getString(OFFICE_KEY, null)) ;
        ((TextView)findViewById(R.id.current_office)).setText(sharedPreferences.getString(OFFICE_KEY, null)) ;
	}
}
