/*
 * Drives the beginning-of-life screen end to end under Robolectric. Each test starts the test
 * backend on a seed, logs in as alice, opens the home, fires the sync alarm so the vehicles tab
 * fills, taps the row of one plate and builds VehicleBOLActivity from the intent the home started.
 * Toolbar actions and dialog buttons are then pressed directly, and AppHost.settle runs the
 * pending work so each assertion sees its finished effect. A save is checked on the stored Vehicle
 * row and on the process-wide SyncBuffer, which setUp clears and tearDown leaves alone.
 */
package com.jaltenix.mc.ed.features.beginningoflife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltenix.mc.ed.data.model.Vehicle;
import com.jaltenix.mc.ed.data.synchronization.SmartSynchroService;
import com.jaltenix.mc.ed.data.synchronization.SyncBuffer;
import com.jaltenix.mc.ed.features.choice.ChoiceActivity;
import com.jaltenix.mc.ed.features.office.OfficeFragment;
import com.jaltenix.mc.ed.features.vehicle.VehicleListSelectionFragment;
import com.jaltenix.mc.equipment.AppHost;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.equipment.TestBackend;
import com.jaltenix.mc.mrz.utils.ConfirmDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Path;

import backend.BackendStub;

/**
 * A vehicle's beginning of life, opened from the home's vehicles tab as a login and the first
 * sync leave it, saved from its toolbar.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleBOLActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private BackendStub stub;
    /**
     * The screen under test, built by open from the intent the home started; every helper below
     * acts on it.
     */
    private VehicleBOLActivity bol;

    @Before
    public void setUp() {
        // the buffer is process state: each test is a fresh start of the app
        SyncBuffer.getBuffer().clear();
    }

    @After
    public void tearDown() throws Exception {
        // Stops the backend that open started, so the next test can start its own on another seed.
        TestBackend.stop(stub);
    }

    /** Taps the vehicle of this plate in the vehicles tab of the home that a login of alice opens. */
    private void open(Path seed, String plate) throws Exception {
        // The backend is started before the login and the sync below, since both talk to it.
        stub = TestBackend.start(context, seed);
        TestBackend.loginAs(context, "alice");
        ChoiceActivity home = Robolectric.buildActivity(ChoiceActivity.class, new Intent(context, ChoiceActivity.class))
                .setup().get();
        AppHost.loaded(home);
        // Runs the scheduled SmartSynchroService, the sync that brings the seed's vehicles into
        // the local store that the tab lists.
        AppHost.fireAlarm(context, SmartSynchroService.class);
        // Stays null if the home shows no vehicles tab.
        RecyclerView list = null;
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
            if (tab instanceof VehicleListSelectionFragment) {
                list = tab.requireView().findViewById(R.id.list);
            }
        }
        View[] row = new View[1];
        // A final copy so the lambda can capture it; row is a one-element array for the same
        // reason, since the lambda writes the match into it.
        RecyclerView vehicles = list;
        AppHost.until(() -> {
            // Measures and lays the list out at a fixed 1080 by 4000 size on every poll, so the
            // RecyclerView binds child views for the rows loaded so far.
            vehicles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            vehicles.layout(0, 0, 1080, 4000);
            for (int i = 0; i < vehicles.getChildCount(); i++) {
                TextView shown = vehicles.getChildAt(i).findViewById(R.id.equipment_adapter_vehicle_immat_card);
                // If two children showed the same plate, the last one would win; polling stops as
                // soon as one is found.
                if (plate.equals(shown.getText().toString())) {
                    row[0] = vehicles.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        row[0].performClick();
        AppHost.settle();
        // The click only makes the home start the activity; that intent is taken from the home's
        // shadow and the activity is built from it.
        bol = Robolectric.buildActivity(VehicleBOLActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        AppHost.settle();
    }

    /**
     * Asserts the item is visible first, so a hidden action fails the test instead of being run
     * anyway through performIdentifierAction.
     */
    private void toolbarAction(int item) throws Exception {
        Toolbar toolbar = bol.findViewById(R.id.tb_bol_vehicle);
        assertTrue(toolbar.getMenu().findItem(item).isVisible());
        toolbar.getMenu().performIdentifierAction(item, 0);
        AppHost.settle();
    }

    /**
     * The last dialog any code showed, cast to the AppCompat AlertDialog whose buttons the tests
     * press.
     */
    private AlertDialog shownDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Saves from the toolbar and confirms, and checks the vehicle is stored waiting for upload and queued. */
    private Vehicle save(int id) throws Exception {
        // action_bol_reassign is the save action; the positive button of its confirmation commits.
        toolbarAction(R.id.action_bol_reassign);
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertTrue(bol.isFinishing());
        Vehicle stored = Vehicle.findById(context, id);
        // Status 2 is the stored waiting-for-upload state, and the buffer entry keyed vehicle/<id>
        // must be the very object the activity holds.
        assertEquals(2, stored.getStatus());
        assertSame(bol.getVehicle(), SyncBuffer.getBuffer().get("vehicle/" + id));
        return stored;
    }

    @Test
    public void aReadingChangeIsSavedAndQueuedForUpload() throws Exception {
        open(TestBackend.SEED, "AB-123-CD");
        EditText km = bol.findViewById(R.id.thirdEdit);
        // The seed's AB-123-CD is vehicle 301 with 42150 km in thirdEdit; raising it to 42311 asks
        // no low-mileage question, so save sees only the save dialog.
        assertEquals("42150", km.getText().toString());

        km.setText("42311");
        Vehicle stored = save(301);

        assertEquals(42311, stored.getKm());
        // Saving a reading alone sets no reassigned office, which reads back as 0.
        assertEquals(0, stored.getReassignedIdOffice());
    }

    @Test
    public void leavingAfterAChangeAsksAndSavesNothing() throws Exception {
        open(TestBackend.SEED, "AB-123-CD");
        ((EditText) bol.findViewById(R.id.thirdEdit)).setText("42311");

        // Back is sent as a key event, so the activity's own key handling decides; after a change
        // it stays open behind a ConfirmDialogFragment tagged dialog.
        bol.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.settle();
        assertFalse(bol.isFinishing());
        ConfirmDialogFragment leave = (ConfirmDialogFragment) bol.getSupportFragmentManager().findFragmentByTag("dialog");
        // Confirming the leave discards the edit: the row keeps 42150 km and status 0, and nothing
        // is queued.
        leave.requireView().findViewById(R.id.button_confirm).performClick();
        AppHost.settle();

        assertTrue(bol.isFinishing());
        assertEquals(42150, Vehicle.findById(context, 301).getKm());
        assertEquals(0, Vehicle.findById(context, 301).getStatus());
        assertTrue(SyncBuffer.getBuffer().isEmpty());
    }

    @Test
    public void aVehicleWithoutContractIsReassignedToTheOtherAgency() throws Exception {
        // A writable copy, so removing contract index 1 leaves the shared SEED untouched and
        // leaves EF-456-GH without a contract.
        Path seed = TestBackend.copySeed();
        TestBackend.change(seed, "contracts.json", contracts -> contracts.remove(1));
        open(seed, "EF-456-GH");

        toolbarAction(R.id.action_bol_reassign_office);
        OfficeFragment offices = (OfficeFragment) bol.getSupportFragmentManager().findFragmentByTag("offices_tag");
        ListView agencies = ((ListFragment) offices.getChildFragmentManager().findFragmentByTag("office_tag")).getListView();
        // The office list fills asynchronously with two agencies; the one with id 12 may sit at
        // either position, so its position is looked up before the click.
        AppHost.until(() -> agencies.getCount() == 2);
        int vil = agencies.getItemIdAtPosition(0) == 12 ? 0 : 1;
        agencies.performItemClick(null, vil, 12);
        AppHost.settle();
        TextView reassigned = bol.findViewById(R.id.tv_bol_reassigned_office);
        assertEquals(View.VISIBLE, reassigned.getVisibility());
        // The label shows some text before the office name, so only its ending is checked.
        assertTrue(reassigned.getText().toString().endsWith(" Villeurbanne"));

        // Saving then stores office 12 as the vehicle's reassigned office.
        assertEquals(12, save(302).getReassignedIdOffice());
    }

    @Test
    public void aVehicleWithAContractIsNotReassigned() throws Exception {
        open(TestBackend.SEED, "AB-123-CD");

        // AB-123-CD still has a contract, so the action shows a dialog instead of the office
        // picker and the screen stays open.
        toolbarAction(R.id.action_bol_reassign_office);

        assertNull(bol.getSupportFragmentManager().findFragmentByTag("offices_tag"));
        assertTrue(shownDialog().isShowing());
        assertFalse(bol.isFinishing());
    }

    @Test
    public void eachLowerMileageIsConfirmedAgain() throws Exception {
        open(TestBackend.SEED, "AB-123-CD");
        EditText km = bol.findViewById(R.id.thirdEdit);
        // 42000 is below the stored 42150, so the first save attempt first asks about the lower
        // reading.
        km.setText("42000");
        toolbarAction(R.id.action_bol_reassign);
        // confirms the lower mileage, then cancels the save that this lets through
        shownDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.settle();
        // A second attempt with the same 42000 is cancelled as well, so nothing is stored.
        toolbarAction(R.id.action_bol_reassign);
        shownDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.settle();

        // 41000 is lower again, so the low-mileage question is asked anew, which is checked by its
        // message text.
        km.setText("41000");
        toolbarAction(R.id.action_bol_reassign);

        TextView asked = shownDialog().findViewById(android.R.id.message);
        assertEquals(context.getString(R.string.low_input_error), asked.getText().toString());
    }
}
