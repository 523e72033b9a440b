/*
 * A settings screen with a toolbar that hosts a new SettingsFragment in its
 * R.id.preferencesFragment container. On API 34 and above, the window draws under the system bars.
 * The insets listener then pads the app bar and the fragment container so content stays clear of
 * the bars. The toolbar's up arrow acts as back.
 */
package com.jaltenix.mc.ed.features.settings;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.jaltenix.mc.equipment.R;

public class ConfigActivity extends AppCompatActivity
 {
     private static final String TAG = ConfigActivity.class.getName() ;
     SettingsFragment preferencesFragment ;

     /**
      * The app bar gets the top, left and right insets, and the fragment container gets the left,
      * right and bottom ones. Returning CONSUMED keeps child views from applying them again.
      */
     private WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat windowInsets)
     {
         Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()) ;
         findViewById(R.id.app_bar).setPadding(systemBars.left, systemBars.top, systemBars.right, 0) ;
         findViewById(R.id.preferencesFragment).setPadding(systemBars.left, 0, systemBars.right,
                 systemBars.bottom) ;

         return WindowInsetsCompat.CONSUMED ;
     }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState) ;

        // Both this check and the listener below use the same API 34 condition, so padding is only
        // added when the decor no longer fits the system windows.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false) ;
        }

        setContentView(R.layout.activity_config) ;
        Toolbar toolbar = findViewById(R.id.toolbar) ;
        setSupportActionBar(toolbar) ;

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true) ;
            getSupportActionBar().setTitle(R.string.settings_title) ;
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), this::applyWindowInsets) ;
        }

        preferencesFragment = new SettingsFragment() ;

        // replace, rather than add, means a fragment restored after recreation is swapped out for
        // this new instance instead of stacking under it.
        getSupportFragmentManager().beginTransaction().replace(R.id.preferencesFragment, preferencesFragment)
                .commit() ;
    }

     @Override
     public boolean onOptionsItemSelected(MenuItem item) {
         int id = item.getItemId() ;

         // The toolbar's up arrow returns true after calling onBackPressed, so it is not handled
         // further.
         if(id == android.R.id.home) {
             onBackPressed() ;
             return true ;
         }

         return super.onOptionsItemSelected(item) ;
     }
}
