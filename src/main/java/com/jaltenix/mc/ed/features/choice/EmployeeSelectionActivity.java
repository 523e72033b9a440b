/*
 * Hosts EmployeeSelectionFragment under a toolbar with an up arrow; the static start method
 * launches it from any Context.
 */
package com.jaltenix.mc.ed.features.choice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.jaltenix.mc.equipment.R;

/**
 * Activity hosting the employee selection fragment.
 */
public class EmployeeSelectionActivity extends AppCompatActivity
{
	private static final String TAG = "EmployeeSelectionActivity";

	/**
	 * Start the employee selection activity.
	 *
	 * @param context - caller's context
	 */
	public static void start (Context context)
	{
		Intent intent = new Intent (context, EmployeeSelectionActivity.class);
		context.startActivity (intent);
	}

	@Override
    protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		setContentView (R.layout.activity_employee_selection);

		Toolbar toolbar = findViewById (R.id.activity_toolbar);
		setSupportActionBar (toolbar);

		// The action bar is only touched if setSupportActionBar produced one.
		if (getSupportActionBar () != null)
		{
			getSupportActionBar ().setDisplayHomeAsUpEnabled (true);
			getSupportActionBar ().setTitle (R.string.title_activity_employee_selection);
		}

		// The fragment is added only on first creation; after recreation the fragment manager
		// restores the existing one, and replacing again would lose its restored state.
		if (savedInstanceState == null)
		{
			EmployeeSelectionFragment fragment = EmployeeSelectionFragment.newInstance ();

			FragmentTransaction transaction = getSupportFragmentManager ().beginTransaction ();
			transaction.replace (R.id.frame_content, fragment);
			transaction.commit ();
		}
	}

	/**
	 * Goes back when the up button is pressed.
	 *
	 * @return boolean
	 */
	@Override
	public boolean onSupportNavigateUp ()
	{
		// Up acts like Back, returning to whatever screen started this activity rather than a
		// fixed parent.
		onBackPressed ();
		return true;
	}
}
