/*
 * Shows no layout of its own; after a one-second delay on the main thread it opens
 * PreLoginActivity with a fade and finishes itself.
 */
package com.jaltenix.mc.ed.features.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

public class SplashScreenActivity extends AppCompatActivity {

    private static final String TAG = "SplashScreenActivity";
    private static final long DELAY_MS = 1_000;

    private void launchPreLogin() {
        Intent intent = new Intent(this, PreLoginActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Finishes once any running exit transition completes, so Back does not return to this
        // screen.
        supportFinishAfterTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Handler().postDelayed(this::launchPreLogin, DELAY_MS);
    }
}
