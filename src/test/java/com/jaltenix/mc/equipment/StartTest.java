/*
 * Runs the app's start the way the host does: AppHost.start launches the manifest's launcher and
 * builds each activity started after it, stopping once LoginActivity shows and starts nothing
 * more. One test checks the exact chain and that the login controls are shown. The other presses
 * the login button with every field empty and reads the error set on each field.
 */
package com.jaltenix.mc.equipment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.jaltenix.mc.ed.features.login.LoginActivity;
import com.jaltenix.mc.ed.features.login.PreLoginActivity;
import com.jaltenix.mc.ed.features.login.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The app's start as the host runs it: launcher, splash, pre-login, then the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesLoginWithItsFields() throws Exception {
        // A null listener means no callback per screen; only the returned list is checked.
        List<Activity> reached = AppHost.start(LoginActivity.class, null);

        // Exactly three: a screen skipped or added in the chain fails here, before the type
        // checks.
        assertEquals(3, reached.size());
        assertTrue(reached.get(0) instanceof SplashScreenActivity);
        assertTrue(reached.get(1) instanceof PreLoginActivity);
        Activity login = reached.get(2);
        assertTrue(login instanceof LoginActivity);
        for (int id : new int[]{R.id.serverUrlInput, R.id.usernameInput, R.id.passwordInput, R.id.negative_button}) {
            // isShown holds only when the view and all its ancestors are visible.
            assertTrue(login.findViewById(id).isShown());
        }
    }

    @Test
    public void emptyFieldsAreRefusedWithTheirMessages() throws Exception {
        List<Activity> reached = AppHost.start(LoginActivity.class, null);
        Activity login = reached.get(reached.size() - 1);

        // negative_button is the login button; with empty fields it should refuse rather than call
        // the server.
        login.findViewById(R.id.negative_button).performClick();

        assertEquals(login.getString(R.string.login_error_empty_license),
                ((TextView) login.findViewById(R.id.serverUrlInput)).getError().toString());
        assertEquals(login.getString(R.string.login_error_empty_username),
                ((TextView) login.findViewById(R.id.usernameInput)).getError().toString());
        // The password's error is read from its TextInputLayout, unlike the other two fields,
        // whose errors sit on the text views.
        assertEquals(login.getString(R.string.login_error_empty_password),
                ((com.google.android.material.textfield.TextInputLayout) login.findViewById(R.id.passwordLayout)).getError().toString());
        // The button stays visible after the refusal, so the user can try again.
        assertEquals(View.VISIBLE, login.findViewById(R.id.negative_button).getVisibility());
    }
}
