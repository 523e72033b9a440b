/*
 * Checks the inspection screen's rules under Robolectric: contact buttons, the finish checks, the
 * signing refusals and abandoning. Each test starts from the data Inspections.syncAsAlice leaves
 * and stops that backend stub afterwards. A test drives MainActivity with clicks, menu items and
 * dialog buttons, then reads the outcome from the next started intent, the latest dialog, the
 * pager's current page, the SyncBuffer or the contracts content provider. The helpers idle, sign,
 * follow, row and draw come from the static import of Inspections.
 */
package com.jaltenix.mc.ed.features.inspection;

import static com.jaltenix.mc.ed.features.inspection.Inspections.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.jaltenix.mc.ed.data.contentproviders.ContractsProvider;
import com.jaltenix.mc.ed.data.model.Photo;
import com.jaltenix.mc.ed.data.model.Preference;
import com.jaltenix.mc.ed.data.synchronization.SyncBuffer;
import com.jaltenix.mc.ed.features.inspection.sign.SignActivity;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.equipment.TestBackend;
import com.jaltenix.mc.mrz.utils.ConfirmDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendStub;

/**
 * The rules the inspection's jobs rest on: contact targets, the finish checks and the departure's
 * finish, the signing refusals, abandoning.
 */
@RunWith(RobolectricTestRunner.class)
public class InspectionRulesTest {

    private Context context;
    /**
     * Returned by syncAsAlice and kept only so tearDown can pass it to TestBackend.stop after
     * every test.
     */
    private BackendStub stub;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        stub = Inspections.syncAsAlice(context);
    }

    @After
    public void tearDown() throws Exception {
        TestBackend.stop(stub);
    }

    /**
     * Presses the positive button of whichever dialog ShadowDialog saw last, so it must be called
     * right after the dialog meant has appeared; a latest dialog that is not an androidx
     * AlertDialog fails the cast.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void contactActionsReachTheirApps() {
        // One app is installed for each of these three actions and none for mail, which the email
        // case at the end relies on.
        for (String action : new String[]{Intent.ACTION_DIAL, Intent.ACTION_VIEW, Intent.ACTION_WEB_SEARCH}) {
            Inspections.installAppFor(context, action);
        }
        // Telephony is reported present so the phone button is checked as on a phone.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        MainActivity main = Inspections.open(context, "C-LYO-0002", 0);

        main.findViewById(R.id.clear_phone_button).performClick();
        idle();
        confirm();
        // getNextStartedActivity takes the intent off the queue, so each later check sees only the
        // intent its own click started.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0611223344", dial.getDataString());

        // the company is searched on the web, the address shown on a map
        main.findViewById(R.id.clear_company_button).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("Bernard Builders", search.getStringExtra(SearchManager.QUERY));
        main.findViewById(R.id.clear_address_button).performClick();
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The stored address is put after the geo:0,0?q= prefix, so the map app searches for it
        // rather than for coordinates.
        assertEquals("geo:0,0?q=4 quai Perrache", map.getDataString());

        // no mail app: the settings dialog instead
        main.findViewById(R.id.clear_email_button).performClick();
        // A null here means the email click started no activity at all.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void finishWaitsForTheTankCheckThenWritesTheDeparture() throws Exception {
        // With TANK_LEVEL_ALERT on, the empty fuel bar set below is what makes the first finish
        // press warn.
        Preference.TANK_LEVEL_ALERT.enable(context);
        Preference.ANALYTICS.enable(context);
        MainActivity main = Inspections.open(context, "C-LYO-0001", 1);
        SeekBar fuel = main.findViewById(R.id.departure_idea).findViewById(R.id.seek_bar);
        // Progress 0 is the empty tank that the alert reacts to.
        fuel.setProgress(0);
        ViewPager pager = main.findViewById(R.id.pager);
        // Page 5 holds the signClient and signAgent buttons that sign opens.
        pager.setCurrentItem(5);
        idle();
        // The client ticks the checkbox before signing; the agent signs with nothing else set.
        sign(main, R.id.signClient, client -> client.findViewById(R.id.cb_button_checkbox).performClick());
        sign(main, R.id.signAgent, agent -> { });

        // an empty tank: the first press warns and shows the readings
        shadowOf(main).clickMenuItem(R.id.action_end_inspection);
        idle();
        // The warning moves the pager back to page 1, the departure page holding the fuel bar.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(main.getString(R.string.tank_alert),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // After the warning is dismissed, a second press goes on to the confirmation dialog
        // instead of warning again.
        shadowOf(main).clickMenuItem(R.id.action_end_inspection);
        idle();
        confirm();

        assertTrue(main.isFinishing());
        assertTrue(SyncBuffer.getBuffer().containsKey("contract/C-LYO-0001"));
        try (Cursor row = context.getContentResolver().query(ContractsProvider.CONTENT_URI,
                new String[]{"status", "pickup_km", "pickup_gaz", "pickup_date"}, "_id=401", null, null)) {
            row.moveToFirst();
            // Status 3 and the unchanged stored reading of 42150 are written; pickup_gaz is 0 from
            // the bar, and pickup_date is checked only for its length of 12 characters.
            assertEquals(3, row.getInt(0));
            assertEquals(42150, row.getInt(1));
            assertEquals(0, row.getInt(2));
            assertEquals(12, row.getString(3).length());
        }
    }

    @Test
    public void finishIsRefusedWithoutTheGeneralPhotosOrALicence() throws Exception {
        Preference.NEED_GENERAL_PHOTOS.enable(context);
        Preference.DRIVER_LICENCE_MANDATORY.enable(context);
        MainActivity main = Inspections.open(context, "C-LYO-0001", 0);
        shadowOf(main).clickMenuItem(R.id.action_end_inspection);
        idle();
        // With the licence still present, the missing general photos refuse the finish and turn
        // the pager to page 2.
        confirm();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertFalse(main.isFinishing());

        main.getContract().getCustomer().getDriverLicense(context).delete(context);
        // The preference is removed straight from the default shared preferences file, named after
        // the package plus _preferences, so the photo check no longer applies and the missing
        // licence is reached instead.
        context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .edit().remove(Preference.NEED_GENERAL_PHOTOS.name()).commit();
        shadowOf(main).clickMenuItem(R.id.action_end_inspection);
        idle();
        confirm();
        // The licence refusal turns the pager to page 0 and the activity stays open.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertFalse(main.isFinishing());
    }

    @Test
    public void signingIsRefusedUntilItsAnswersAreGiven() throws Exception {
        MainActivity main = Inspections.open(context, "C-LYO-0003", 5);
        main.findViewById(R.id.signClient).performClick();
        // follow builds the SignActivity from the intent MainActivity started, so the test can
        // drive it directly.
        SignActivity client = follow(shadowOf(main).getNextStartedActivity(), SignActivity.class).get();

        // no stroke drawn: nothing is returned
        ((android.widget.Spinner) client.findViewById(R.id.sign_result_type_list)).setSelection(2);
        client.findViewById(R.id.sign_b_valid).performClick();
        assertFalse(client.isFinishing());

        // the accident question left unanswered: the notice
        ((android.widget.Spinner) client.findViewById(R.id.sign_result_type_list)).setSelection(0);
        Inspections.draw(client.findViewById(R.id.sign_const_signature));
        client.findViewById(R.id.sign_b_valid).performClick();
        idle();
        Fragment notice = client.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(notice instanceof NoticeFragment);
        assertFalse(client.isFinishing());

        // a declined signature needs no stroke
        client.findViewById(R.id.sign_spinner_sign_types_list).performClick();
        idle();
        pickSignType(client, 1);
        client.findViewById(R.id.sign_b_valid).performClick();
        assertTrue(client.isFinishing());
    }

    /**
     * Clicks the row at position in the list of the fragment tagged dialog, passing the position
     * as the row id and no row view; it works only while that fragment's view exists.
     */
    private static void pickSignType(SignActivity sign, int position) {
        android.widget.ListView types = sign.getSupportFragmentManager().findFragmentByTag("dialog")
                .requireView().findViewById(R.id.fragment_sign_type_list_view);
        types.performItemClick(null, position, position);
        idle();
    }

    @Test
    public void abandoningRestoresTheDeletedPhotos() throws Exception {
        MainActivity main = Inspections.open(context, "C-LYO-0001", 3);
        // row finds the Scratch photo's row in the recycler so its own delete button is pressed.
        row(main.findViewById(R.id.vehicle_photos_recycler_view), "Scratch")
                .findViewById(R.id.deleteButton).performClick();
        idle();
        main.getSupportFragmentManager().findFragmentByTag("dialog").requireView()
                .findViewById(R.id.buttonDelete).performClick();
        idle();
        // Deleting through the dialog sets photo 501 to status 4.
        assertEquals(4, Photo.findById(context, "501").getStatus());

        // The back key goes through onKeyDown and asks for confirmation with a
        // ConfirmDialogFragment tagged dialog.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        ((ConfirmDialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).requireView()
                .findViewById(R.id.button_confirm).performClick();
        idle();
        assertTrue(main.isFinishing());
        // Confirming the abandon finishes the activity and puts photo 501 back to status 1.
        assertEquals(1, Photo.findById(context, "501").getStatus());
    }
}
