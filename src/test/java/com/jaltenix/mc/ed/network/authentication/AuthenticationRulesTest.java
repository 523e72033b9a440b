/*
 * Tests AuthenticationHelper's login rules through TestBackend. Seed sessions, each altered in one
 * field, go to the app's private response handling, and the action it returns is compared. The
 * offline path is also checked against the password an earlier session stored. handleSession
 * resets the process-wide database helper on each call, so the cases do not share stored state.
 * The await helper turns the LiveData answer into a value by running the main looper.
 */
package com.jaltenix.mc.ed.network.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.google.gson.JsonObject;
import com.jaltenix.mc.ed.data.model.Agent;
import com.jaltenix.mc.ed.data.model.Office;
import com.jaltenix.mc.equipment.TestBackend;
import com.jaltenix.mc.mrz.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the login rests on: what a session answer (the login call's 200) leads to, and the offline check.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sessionAnswersLeadToTheirActions() throws Exception {
        // session builds the login call's 200 body from the seed's agent, offices and company;
        // without the company block the answer is ACTION_BAD_CREDENTIALS.
        JsonObject noCompany = TestBackend.session(TestBackend.SEED, "alice");
        noCompany.remove("company");
        assertEquals(AuthenticationAction.ACTION_BAD_CREDENTIALS, TestBackend.handleSession(context, noCompany));

        JsonObject foreignOffice = TestBackend.session(TestBackend.SEED, "alice");
        // Sets the agent's office to id 99 and expects the answer ACTION_ERROR_OCCURRED.
        foreignOffice.getAsJsonObject("current_agent").addProperty("id_office", 99);
        assertEquals(AuthenticationAction.ACTION_ERROR_OCCURRED, TestBackend.handleSession(context, foreignOffice));

        JsonObject forced = TestBackend.session(TestBackend.SEED, "alice");
        // force_update wins over an otherwise full session, and the flag is also kept in
        // AppPreferences for later reads.
        forced.addProperty("force_update", true);
        assertEquals(AuthenticationAction.ACTION_NEED_TO_UPDATE, TestBackend.handleSession(context, forced));
        assertTrue(new AppPreferences(context).getNeedToUpdate());

        // a full session stores the agent and office under the keys the rest of the app reads
        assertEquals(AuthenticationAction.ACTION_LOGIN,
                TestBackend.handleSession(context, TestBackend.session(TestBackend.SEED, "chloe")));
        assertEquals("chloe", Agent.getCurrent(context).getUsername());
        assertEquals("VIL", Office.getCurrent(context).getCode());
    }

    @Test
    public void offlineLoginChecksTheStoredAgentsPassword() throws Exception {
        // The stored session carries the password PASSWORD; clearing the active network info then
        // leaves the helper no connection, so it checks against what is stored.
        TestBackend.loginAs(context, "alice");
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AuthenticationHelper helper = new AuthenticationHelper();

        // A wrong password for the stored agent gives ACTION_ERROR_OCCURRED, not a login.
        assertEquals(AuthenticationAction.ACTION_ERROR_OCCURRED,
                await(helper.verifyAuthentication(context, "alice", "wrong", "")));
        assertEquals(AuthenticationAction.ACTION_LOGIN,
                await(helper.verifyAuthentication(context, "alice", TestBackend.PASSWORD, "")));
    }

    /**
     * Observes forever, since a test has no lifecycle owner. It runs the main looper and sleeps 20
     * ms, up to 200 times, until an action arrives. It returns null if none comes in that time.
     */
    private static AuthenticationAction await(LiveData<AuthenticationAction> live) throws InterruptedException {
        // A one-element array, because the lambda cannot assign a local variable.
        AuthenticationAction[] got = {null};
        live.observeForever(action -> got[0] = action);
        for (int wait = 0; wait < 200 && got[0] == null; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return got[0];
    }
}
