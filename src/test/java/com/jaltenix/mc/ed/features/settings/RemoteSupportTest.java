/*
 * Checks the settings screen's remote-support entry under Robolectric, in two halves that share
 * one context, activity and fragment. First, with the support package not installed, a click on
 * the preference shows a dialog. Its OK button starts a view intent on the package's market
 * details URI and closes the dialog. Next, the shadow package manager is given that package with a
 * launcher activity, and a second click starts that activity directly. The install has to come
 * between the two clicks.
 */
package com.jaltenix.mc.ed.features.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.equipment.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The remote-support entry of Settings (opened as the home's menu opens it, behind a login): it
 * hands the Android host the store page of the support app, or the app itself once installed.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteSupportTest {

    private static final String QUICK_SUPPORT = "com.teamviewer.quicksupport.market";

    @Test
    public void remoteSupportOpensTheStorePageOrTheInstalledApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Stores the seed agent's session through the app's own login handling; loginAs throws
        // unless the answer is ACTION_LOGIN.
        TestBackend.loginAs(context, "alice");
        // setup() takes the activity through create, start and resume, so the preferences fragment
        // is attached before it is looked up.
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, new Intent(context, ConfigActivity.class))
                .setup().get();
        SettingsFragment settings = (SettingsFragment) config.getSupportFragmentManager()
                .findFragmentById(R.id.preferencesFragment);

        settings.findPreference("team_viewer_support").performClick();
        // getLatestDialog returns the dialog shown last, here the one the click just opened.
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.button_ok).performClick();
        // getNextStartedActivity removes the intent it returns, so the later check sees only
        // starts made after this one.
        Intent store = shadowOf(config).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + QUICK_SUPPORT), store.getData());
        assertFalse(offer.isShowing());

        // Registers the package and an activity answering MAIN with CATEGORY_LAUNCHER, so a launch
        // lookup for the package now resolves to this component.
        ComponentName app = new ComponentName(QUICK_SUPPORT, QUICK_SUPPORT + ".Main");
        PackageInfo installed = new PackageInfo();
        installed.packageName = QUICK_SUPPORT;
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        packages.installPackage(installed);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addActivityIfNotPresent(app);
        packages.addIntentFilterForActivity(app, launcher);
        settings.findPreference("team_viewer_support").performClick();
        // No dialog is confirmed this time: the click alone must start the installed component.
        assertEquals(app, shadowOf(config).getNextStartedActivity().getComponent());
    }
}
