/*
 * Exercises ChoiceActivity, the home screen, under Robolectric against a test backend started on a
 * seed or an edited copy of it. openHome starts the backend, logs in and brings the activity up,
 * and openHomeAndSync also fires the sync alarm so the tabs fill from the backend's data. Helpers
 * find a tab's RecyclerView, poll it until it shows given rows, tap rows, pick popup menu entries
 * and read which screen the home started and with what extra. Tests cover the lists after a sync,
 * search and sort, opening contracts and vehicles, switching agency, the ends of a session and the
 * settings screen.
 */
package com.jaltenix.mc.ed.features.choice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltenix.mc.ed.data.contentproviders.AgentsProvider;
import com.jaltenix.mc.ed.data.contentproviders.ContractsProvider;
import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.model.Photo;
import com.jaltenix.mc.ed.data.model.Vehicle;
import com.jaltenix.mc.ed.data.synchronization.SmartSynchroService;
import com.jaltenix.mc.ed.features.beginningoflife.VehicleBOLActivity;
import com.jaltenix.mc.ed.features.fastcontract.FastContractCreationActivity;
import com.jaltenix.mc.ed.features.inspection.MainActivity;
import com.jaltenix.mc.ed.features.login.LoginActivity;
import com.jaltenix.mc.ed.features.office.OfficeFragment;
import com.jaltenix.mc.ed.features.releasenote.ReleaseNotesActivity;
import com.jaltenix.mc.ed.features.settings.ConfigActivity;
import com.jaltenix.mc.ed.features.settings.SettingsFragment;
import com.jaltenix.mc.ed.features.user.ExitDialogFragment;
import com.jaltenix.mc.ed.features.vehicle.VehicleListSelectionFragment;
import com.jaltenix.mc.equipment.AppHost;
import com.jaltenix.mc.equipment.GetVehicleDialogFragment;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.equipment.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import backend.BackendStub;

/**
 * The home screen as a login leaves it: ChoiceActivity started by LoginActivity's intent, the
 * stand-in's data brought in by the sync that the activity schedules.
 */
@RunWith(RobolectricTestRunner.class)
public class ChoiceActivityTest {

    private Context context;
    private BackendStub stub;
    /**
     * Same activity as screen.get(); after screen.recreate() it must be read again from screen.
     */
    private ChoiceActivity home;
    private ActivityController<ChoiceActivity> screen;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // Stops the backend of the last start, including one a test restarted itself.
        TestBackend.stop(stub);
    }

    private void openHome(Path seed) throws Exception {
        // Logs in as alice unless a test needs another agent.
        openHome(seed, "alice");
    }

    private void openHome(Path seed, String login) throws Exception {
        stub = TestBackend.start(context, seed);
        TestBackend.loginAs(context, login);
        screen = Robolectric.buildActivity(ChoiceActivity.class, new Intent(context, ChoiceActivity.class)).setup();
        home = screen.get();
        AppHost.loaded(home);
    }

    private void openHomeAndSync(Path seed, String login) throws Exception {
        openHome(seed, login);
        // The alarm runs the scheduled SmartSynchroService, the sync that brings the backend's
        // contracts and vehicles into the local store.
        AppHost.fireAlarm(context, SmartSynchroService.class);
    }

    private void tap(Class<? extends Fragment> tab, int row) throws Exception {
        // row is a child index of the laid-out list, in the order assertRows checked; callers
        // assert the rows first so the children exist.
        list(tab).getChildAt(row).performClick();
        AppHost.settle();
    }

    /** The extra that the screen the home started last carries, once checked to be that screen. */
    private Object openedWith(Class<?> screen, String extra) throws Exception {
        // The start may follow asynchronous work, so it polls with peek, which leaves the intent
        // queued, before taking it with get.
        AppHost.until(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Tests that only care which screen started pass an empty name, for which this reads back
        // null.
        return started.getSerializableExtra(extra);
    }

    private RecyclerView list(Class<? extends Fragment> tab) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                // The vehicles tab's list has the id list; the contract tabs use contract_list.
                return fragment.requireView().findViewById(fragment instanceof VehicleListSelectionFragment
                        ? R.id.list : R.id.contract_list);
            }
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    /** Picks an entry of the home's popup menu, as a tap on the menu icon and then on the entry. */
    private void menu(int position) throws Exception {
        // The menu icon opens a popup whose entries sit in a window of their own, so topWindow and
        // find locate its ListView.
        home.findViewById(R.id.menu_iv).performClick();
        AppHost.settle();
        ListView entries = AppHost.find(AppHost.topWindow(home), ListView.class);
        // position is the entry index: 1 disconnects and 2 opens the settings in the tests below.
        entries.performItemClick(entries.getChildAt(position), position, entries.getItemIdAtPosition(position));
        AppHost.settle();
    }

    private int count(Uri table) {
        // Counts every row behind the URI; try-with-resources closes the cursor.
        try (Cursor rows = context.getContentResolver().query(table, null, null, null, null)) {
            return rows.getCount();
        }
    }

    /** Waits until a tab's list shows these rows (contract numbers, or the vehicles' plates). */
    private void assertRows(Class<? extends Fragment> tab, String... expected) throws Exception {
        RecyclerView list = list(tab);
        // Plates for the vehicles tab, contract numbers for the other tabs.
        int textId = tab == VehicleListSelectionFragment.class ? R.id.equipment_adapter_vehicle_immat_card
                : R.id.text_view_number;
        List<String> texts = new ArrayList<>();
        try {
            AppHost.until(() -> {
                // Lays the list out at a fixed 1080 by 4000 size on every poll, so rows loaded
                // since the last poll become children that can be read.
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 4000);
                texts.clear();
                for (int i = 0; i < list.getChildCount(); i++) {
                    texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
                }
                // List equality compares position by position, so the order of the rows is checked
                // too.
                return texts.equals(List.of(expected));
            });
        } catch (AssertionError notReached) {
            // When until gives up with an AssertionError, the last texts seen are compared, so the
            // failure shows expected against actual rows.
            assertEquals(List.of(expected), texts);
        }
    }

    @Test
    public void afterTheFirstSyncEachTabListsItsRows() throws Exception {
        openHomeAndSync(TestBackend.SEED, "alice");

        // The seed as alice sees it: two pending, one picked up, three vehicles and one closed,
        // with C-LYO-0002 listed before C-LYO-0001.
        assertRows(PendingContractsFragment.class, "C-LYO-0002", "C-LYO-0001");
        assertRows(PickedUpContractsFragment.class, "C-LYO-0003");
        assertRows(VehicleListSelectionFragment.class, "AB-123-CD", "EF-456-GH", "MAT-0007");
        assertRows(ClosedContractsFragment.class, "C-LYO-0000");
    }

    @Test
    public void aContractTheServerDropsLeavesThePendingListOnTheNextSync() throws Exception {
        openHomeAndSync(TestBackend.SEED, "alice");
        assertRows(PendingContractsFragment.class, "C-LYO-0002", "C-LYO-0001");
        // The backend is replaced by one on a copy without contract index 1, C-LYO-0002; the local
        // store keeps it until the next sync.
        stub.stop();
        Path seed = TestBackend.copySeed();
        TestBackend.change(seed, "contracts.json", contracts -> contracts.remove(1));
        stub = TestBackend.start(context, seed);

        AppHost.fireAlarm(context, SmartSynchroService.class);

        assertRows(PendingContractsFragment.class, "C-LYO-0001");
    }

    @Test
    public void thePendingListIsSearchedAndSorted() throws Exception {
        openHomeAndSync(TestBackend.SEED, "alice");
        Toolbar bar = ((View) list(PendingContractsFragment.class).getParent()).findViewById(R.id.toolbar);
        SearchView search = (SearchView) bar.getMenu().findItem(R.id.action_search).getActionView();

        // The query Trafic keeps only C-LYO-0002, so it is matched on text other than the contract
        // number.
        search.setQuery("Trafic", false);
        assertRows(PendingContractsFragment.class, "C-LYO-0002");

        search.setQuery("", false);
        // by driver name, Martin (C-LYO-0001) before Bernard, in the descending order that the dates gave
        bar.getMenu().performIdentifierAction(R.id.menu_sort, 0);
        AppHost.settle();
        SortDialogFragment sort = (SortDialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) sort.requireDialog()).getListView().performItemClick(null, 2, 2);
        assertRows(PendingContractsFragment.class, "C-LYO-0001", "C-LYO-0002");
    }

    @Test
    public void theFirstRunWaitsForTheSyncToEnd() throws Exception {
        openHome(TestBackend.SEED);
        Dialog wait = ShadowDialog.getLatestDialog();
        // Without a sync, the first run shows a waiting dialog; once the sync ends it is dismissed
        // and ShouldInit is stored as false.
        assertTrue(wait.isShowing());

        AppHost.fireAlarm(context, SmartSynchroService.class);

        assertFalse(wait.isShowing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ShouldInit", true));
    }

    @Test
    public void aTappedPendingContractOpensTheInspectionWithIt() throws Exception {
        openHomeAndSync(TestBackend.SEED, "alice");

        assertRows(PendingContractsFragment.class, "C-LYO-0002", "C-LYO-0001");
        tap(PendingContractsFragment.class, 1);

        // Row 1 is C-LYO-0001, since the list shows C-LYO-0002 first.
        assertEquals("C-LYO-0001", ((Contract) openedWith(MainActivity.class, "contract")).getNumber());
    }

    @Test
    public void aContractWhoseVehicleIsInAnotherAgencyFirstDownloadsIt() throws Exception {
        Path seed = TestBackend.copySeed();
        // Points contract index 1, C-LYO-0002, at vehicle 304, which is not among the agency's
        // vehicles.
        TestBackend.change(seed, "contracts.json", contracts -> contracts.get(1).getAsJsonObject().addProperty("id_vehicle", 304));
        openHomeAndSync(seed, "alice");

        assertRows(PendingContractsFragment.class, "C-LYO-0002", "C-LYO-0001");
        tap(PendingContractsFragment.class, 0);
        // the screen turns while the dialog asks
        screen.recreate();
        // recreate builds a new activity instance, and the dialog is looked up in that one.
        home = screen.get();
        AppHost.settle();
        GetVehicleDialogFragment download = (GetVehicleDialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag("get_vehicle_dialog");
        // Accepting downloads vehicle 304 with its one photo, then opens the inspection with the
        // contract.
        download.requireView().findViewById(R.id.vehicle_access_button).performClick();

        assertEquals("C-LYO-0002", ((Contract) openedWith(MainActivity.class, "contract")).getNumber());
        assertEquals("IJ-789-KL", Vehicle.findById(context, 304).getPlateNumber());
        assertEquals(1, Photo.getPhotosByVehicle(context, 304).size());
    }

    @Test
    public void aPickedUpContractOfAFastAgencyOpensTheFastFlowWithIt() throws Exception {
        // chloe's agency uses the fast flow, so its picked-up contract opens
        // FastContractCreationActivity instead of the inspection.
        openHomeAndSync(TestBackend.SEED, "chloe");

        assertRows(PickedUpContractsFragment.class, "C-VIL-0002");
        tap(PickedUpContractsFragment.class, 0);

        assertEquals("C-VIL-0002", ((Contract) openedWith(FastContractCreationActivity.class, "contract")).getNumber());
    }

    @Test
    public void aTappedVehicleOpensItsBeginningOfLife() throws Exception {
        openHomeAndSync(TestBackend.SEED, "alice");

        assertRows(VehicleListSelectionFragment.class, "AB-123-CD", "EF-456-GH", "MAT-0007");
        tap(VehicleListSelectionFragment.class, 0);

        assertEquals("AB-123-CD", ((Vehicle) openedWith(VehicleBOLActivity.class, "vehicle")).getPlateNumber());
    }

    @Test
    public void switchingTheAgencyShowsItsWork() throws Exception {
        // multipleAgencies is set before the home is created, and the test then uses the agencies
        // button.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("multipleAgencies", true).apply();
        openHomeAndSync(TestBackend.SEED, "alice");
        assertRows(PendingContractsFragment.class, "C-LYO-0002", "C-LYO-0001");

        home.findViewById(R.id.btn_offices).performClick();
        AppHost.settle();
        OfficeFragment offices = (OfficeFragment) home.getSupportFragmentManager().findFragmentByTag("offices_tag");
        ListView agencies = ((ListFragment) offices.getChildFragmentManager().findFragmentByTag("office_tag")).getListView();
        AppHost.until(() -> agencies.getCount() == 2);
        // The agency with id 12 may be at either of the two positions; the click passes that id.
        int vil = agencies.getItemIdAtPosition(0) == 12 ? 0 : 1;
        agencies.performItemClick(null, vil, 12);
        // A sync after the switch brings in the new agency's contracts, so the pending tab shows
        // C-VIL-0001.
        AppHost.fireAlarm(context, SmartSynchroService.class);

        assertEquals("VIL", ((Button) home.findViewById(R.id.btn_offices)).getText().toString());
        assertRows(PendingContractsFragment.class, "C-VIL-0001");
    }

    @Test
    public void disconnectingReturnsToTheLoginScreen() throws Exception {
        openHome(TestBackend.SEED);

        // Entry 1 of the popup menu asks to disconnect through an ExitFragment tagged dialog.
        menu(1);
        ExitFragment exit = (ExitFragment) home.getSupportFragmentManager().findFragmentByTag("dialog");
        exit.requireView().findViewById(R.id.button_exit).performClick();
        AppHost.settle();

        openedWith(LoginActivity.class, "");
        assertTrue(home.isFinishing());
    }

    @Test
    public void aServerInMaintenanceEndsTheSession() throws Exception {
        Path seed = TestBackend.copySeed();
        // An empty maintenance file in the seed copy makes the backend answer as if in
        // maintenance.
        Files.createFile(seed.resolve("maintenance"));
        openHome(seed);

        AppHost.fireAlarm(context, SmartSynchroService.class);
        ExitDialogFragment exit = (ExitDialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog");
        // The dialog can't be dismissed, so the session ends only through its positive button,
        // which goes back to login.
        assertFalse(exit.isCancelable());
        ((AlertDialog) exit.requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();

        openedWith(LoginActivity.class, "");
    }

    @Test
    public void settingsShowTheAccountAndEraseTheLocalData() throws Exception {
        openHomeAndSync(TestBackend.SEED, "alice");
        menu(2);
        // The intent is peeked to build ConfigActivity, then taken by openedWith to check its
        // class.
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, shadowOf(home).peekNextStartedActivity())
                .setup().get();
        openedWith(ConfigActivity.class, "");
        SettingsFragment settings = (SettingsFragment) config.getSupportFragmentManager()
                .findFragmentById(R.id.preferencesFragment);
        // The summaries show the company and the agent that the sync and the login brought in.
        assertEquals("Rent Demo", settings.findPreference("company_name").getSummary());
        assertEquals("alice", settings.findPreference("agent_connected").getSummary());

        settings.findPreference("release_notes").performClick();
        ReleaseNotesActivity notes = Robolectric.buildActivity(ReleaseNotesActivity.class,
                shadowOf(config).getNextStartedActivity()).setup().get();
        // The release notes screen lists one entry.
        assertEquals(1, ((ListView) notes.findViewById(R.id.list_view)).getCount());

        settings.findPreference("delete_local_data").performClick();
        // Confirming the erase starts the login screen and empties the contracts and agents
        // tables.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();

        assertEquals(LoginActivity.class.getName(), shadowOf(config).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, count(ContractsProvider.CONTENT_URI));
        assertEquals(0, count(AgentsProvider.CONTENT_URI));
    }
}
