/*
 * Tests the login screen against the backend stub. Each test reaches the screen through
 * AppHost.start, fills in the form, submits it, and reads the snackbar text, the stored
 * preferences and whether any activity was started. One test seeds the stub with a maintenance
 * marker. Another stores two logins and checks the user picker's dialog and how it fills the user
 * field.
 */
package com.jaltenix.mc.ed.features.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.jaltenix.mc.equipment.AppHost;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.equipment.TestBackend;
import com.jaltenix.mc.mrz.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import backend.BackendStub;

/**
 * The login screen reached from the app's start, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The test application, whose preferences the assertions read.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static Activity loginScreen() throws Exception {
        // AppHost.start returns the activities reached from the launch, and the last one is taken
        // as the login screen.
        List<Activity> reached = AppHost.start(LoginActivity.class, null);
        return reached.get(reached.size() - 1);
    }

    private static String tryLogin(Activity login, String user) throws InterruptedException {
        ((TextView) login.findViewById(R.id.serverUrlInput)).setText("RDEMO-KEY");
        ((TextView) login.findViewById(R.id.usernameInput)).setText(user);
        ((TextView) login.findViewById(R.id.passwordInput)).setText(TestBackend.PASSWORD);
        // The negative button submits the form; the snackbar text is awaited through AppHost.
        login.findViewById(R.id.negative_button).performClick();
        return AppHost.awaitSnackbar(login);
    }

    @Test
    public void loginEndsInTheLicenceInvalidMessageOfTheStandIn() throws Exception {
        // The stub is stopped in the finally block, so a failed assertion does not leave it
        // running.
        BackendStub stub = TestBackend.start(context);
        try {
            Activity login = loginScreen();

            assertEquals(login.getString(R.string.login_error_bad_license), tryLogin(login, "alice"));
            // the sign-in service answered (its token is stored) before the login call's 402
            assertFalse(new AppPreferences(context).getSsoAccessToken().isEmpty());
            // The login went no further: no activity was started and no licence key was saved.
            assertNull(shadowOf(login).getNextStartedActivity());
            assertNull(PreferenceManager.getDefaultSharedPreferences(context).getString("license_key", null));
            // The form stays on screen so the user can try again.
            assertEquals(true, login.findViewById(R.id.negative_button).isShown());
        } finally {
            stub.stop();
        }
    }

    @Test
    public void signInInMaintenanceShowsTheMaintenanceMessage() throws Exception {
        // A temporary seed holds only company.json and an empty "maintenance" marker file, and the
        // stub is started from it.
        Path seed = Files.createTempDirectory("seed");
        Files.copy(TestBackend.SEED.resolve("company.json"), seed.resolve("company.json"));
        Files.createFile(seed.resolve("maintenance"));
        BackendStub stub = TestBackend.start(context, seed);
        try {
            Activity login = loginScreen();

            assertEquals(login.getString(R.string.message_app_not_available), tryLogin(login, "alice"));
            // With sign-in refused, no access token is stored.
            assertEquals("", new AppPreferences(context).getSsoAccessToken());
        } finally {
            stub.stop();
        }
    }

    @Test
    public void userPickerListsTheStoredAgentsAndFillsTheUserField() throws Exception {
        // Two logins are stored; the second becomes the current user.
        TestBackend.loginAs(context, "chloe");
        TestBackend.loginAs(context, "alice");
        Activity login = loginScreen();

        login.findViewById(R.id.buttonUsers).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // populateItems lays out the dialog's rows so getChildAt can reach them.
        shadowOf(list).populateItems();

        // One row per stored agent, with office headers LYO and VIL; the user field already holds
        // the last login's user.
        assertEquals(2, list.getCount());
        assertEquals("LYO", ((TextView) list.getChildAt(0).findViewById(R.id.equipment_adapter_header)).getText().toString());
        assertEquals("VIL", ((TextView) list.getChildAt(1).findViewById(R.id.equipment_adapter_header)).getText().toString());
        assertEquals("chloe", ((TextView) list.getChildAt(1).findViewById(R.id.equipment_adapter_spinner_drop_down_agent_name)).getText().toString());
        assertEquals("alice", ((TextView) login.findViewById(R.id.usernameInput)).getText().toString());

        // Tapping the second row puts that row's user into the user field.
        shadowOf(list).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("chloe", ((TextView) login.findViewById(R.id.usernameInput)).getText().toString());
    }
}
