/*
 * Runs the fast contract flows through the app's real screens under Robolectric. begin starts a
 * backend on a free port with a temporary store, points the app's root URL at it, signs in, runs
 * one down-sync synchronously, grants the camera permission and registers an activity for
 * image-capture intents. Each test then builds the home screen, follows the intent it starts into
 * FastContractCreationActivity, and walks the NavHost's steps. assertStep checks the current
 * primary navigation fragment between steps, while the helpers type, tap, sign with touch events
 * and answer camera intents with a written JPEG. Outcomes are checked in the backend's stored JSON
 * files, in ContractsProvider and in SyncBuffer. waitFor polls the main looper for up to 15
 * seconds while background work runs.
 */
package com.jaltenix.mc.ed.features.fastcontract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jaltenix.mc.ed.data.contentproviders.ContractsProvider;
import com.jaltenix.mc.ed.data.synchronization.SmartSynchroService;
import com.jaltenix.mc.ed.data.synchronization.SyncBuffer;
import com.jaltenix.mc.ed.data.synchronization.UpSynchroService;
import com.jaltenix.mc.ed.features.choice.ChoiceActivity;
import com.jaltenix.mc.ed.utils.views.SignView;
import com.jaltenix.mc.ed.views.GeneralPhotoView;
import com.jaltenix.mc.equipment.AppHost;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.equipment.TestBackend;
import com.jaltenix.mc.mrz.utils.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendStub;

/**
 * The fast contract's flows as the app runs them: from the home screen of agent chloe (office 12,
 * fast channel) through FastContractCreationActivity's NavHost against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FastContractFlowTest {


    private Application app;
    /**
     * The temporary directory the backend writes its JSON files into; the assertions read them
     * back through TestBackend.read.
     */
    private Path store;
    private BackendStub stub;

    /** Chloe's sign-in (office 12, fast channel) and one down-sync from the stand-in started on the seed. */
    private void begin(Path seed) throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A fresh directory on each call keeps one test's server writes out of the next.
        store = Files.createTempDirectory("backend-store");
        // Port 0 lets the stub bind any free port, which is read back through stub.port() for the
        // root URL.
        stub = BackendStub.start(0, seed, store);
        new AppPreferences(app).setRootUrl("http://127.0.0.1:" + stub.port());
        TestBackend.loginAs(app, seed, "chloe");
        // handleIntent runs the sync service's work on the test thread, so local data is filled
        // before any home screen is built.
        Robolectric.buildIntentService(SmartSynchroService.class, new Intent(app, SmartSynchroService.class))
                .create().handleIntent();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Without an activity resolving ACTION_IMAGE_CAPTURE, the package manager would find
        // nothing for the app's capture intent; this entry makes it resolvable.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    @After
    public void stopBackend() throws Exception {
        TestBackend.stop(stub);
    }

    @Test
    public void departureCreatesCustomerAndContractOnTheServerAndUploadsItsTickedOptions() throws Exception {
        Path seed = TestBackend.copySeed();
        // Sets the first company's credit property to 1 in the copied seed.
        TestBackend.change(seed, "company.json", rows -> rows.get(0).getAsJsonObject().addProperty("credit", 1));
        begin(seed);
        FragmentActivity flow = startFromHome(R.id.fab_fast_contract);
        assertStep(flow, CustomerStepFragment.class);
        fillCustomer(flow, "Delacroix");
        click(flow, R.id.nextButton);

        assertStep(flow, CustomerDocsFragment.class);
        pickDate(flow, R.id.birth_date_input_field);
        text(flow, R.id.birth_location_input_field, "Lyon");
        text(flow, R.id.birthPostalCode, "69001");
        text(flow, R.id.document_number_input_field, "123456789012");
        pickDate(flow, R.id.delivery_date_input_field);
        text(flow, R.id.delivery_authority_input_field, "Prefecture du Rhone");
        text(flow, R.id.authorityPostcode, "69003");
        click(flow, R.id.btn_next);

        assertStep(flow, PricingStepFragment.class);
        text(flow, R.id.priceInput, "120.5");
        click(flow, R.id.btn_next);

        assertStep(flow, VehicleStepFragment.class);
        pickVehicle(flow, "MN-012-OP");
        assertStep(flow, GeneralPhotosStepFragment.class);
        // Eight tiles are filled one at a time: tap the first active empty tile, answer the
        // camera, then wait until no empty tile remains or the photo count reaches i + 1.
        for (int i = 0; i < 8; i++) {
            GeneralPhotoView tile = firstEmptyTile(flow);
            tile.getIvPhoto().performClick();
            playCamera(flow);
            // An effectively final copy of i + 1 for the lambda; on the first pass it waits for
            // one photo.
            int taken = i + 1;
            waitFor(() -> firstEmptyTile(flow) == null || tilesWithPhoto(flow) >= taken);
        }
        click(flow, R.id.button);

        assertStep(flow, DamagesStepFragment.class);
        // Cancelling on the damages step skips damage entry and moves on to the dashboard.
        click(flow, R.id.cancelButton);
        assertStep(flow, DashboardStepFragment.class);
        click(flow, R.id.dashboard_confirm_view);
        assertStep(flow, ChecklistStepFragment.class);
        // A CheckBox click toggles it, so GPS, clicked twice, ends unticked and only the other two
        // options are expected at upload.
        for (String ticked : new String[]{"Registration papers", "Insurance card", "GPS", "GPS"}) {
            tick(flow, ticked);
        }
        click(flow, R.id.actionButton);

        assertStep(flow, SignatureStepFragment.class);
        ((CheckBox) view(flow, R.id.agreeCheckBox)).setChecked(true);
        sign(flow);
        // On this step, skipButton moves to the agent signature, as the next assertion checks.
        click(flow, R.id.skipButton);

        assertStep(flow, SignatureAgentStepFragment.class);
        submit(flow);
        Intent home = waitForNextActivity(flow);

        assertEquals(ChoiceActivity.class.getName(), home.getComponent().getClassName());
        // The customer is found by the email fillCustomer typed; the match ignores case.
        JsonObject customer = find(TestBackend.read(store, "customers.json"), "email", "jeanne.delacroix@mail.test");
        assertNotNull("customer created on the stand-in", customer);
        // The contract is linked by comparing id_customer as a string with the new customer's id.
        JsonObject contract = find(TestBackend.read(store, "contracts.json"), "id_customer", customer.get("id").getAsString());
        assertNotNull("contract created on the stand-in", contract);
        assertTrue(SyncBuffer.getBuffer().containsKey("contract/" + contract.get("number").getAsString()));
        // The save must have queued the upload service as the next started service.
        assertEquals(UpSynchroService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Firing the upload alarm sends the options; their type ids are collected in file order
        // for the contract's id.
        AppHost.fireAlarm(app, UpSynchroService.class);
        List<Integer> uploaded = new ArrayList<>();
        for (JsonElement option : TestBackend.read(store, "options.json")) {
            if (option.getAsJsonObject().get("id_contract").getAsString().equals(contract.get("id").getAsString())) {
                uploaded.add(option.getAsJsonObject().get("id_option_type").getAsInt());
            }
        }
        assertEquals(List.of(1, 2), uploaded);
    }

    @Test
    public void requiredCustomerFieldLeftEmptyKeepsTheStep() throws Exception {
        begin(TestBackend.SEED);
        FragmentActivity flow = startFromHome(R.id.fab_fast_contract);
        fillCustomer(flow, "Delacroix");
        // A single space counts as empty, so the step must stay put with the required-field error
        // on the city.
        text(flow, R.id.cityInput, " ");
        click(flow, R.id.nextButton);

        assertStep(flow, CustomerStepFragment.class);
        assertEquals(flow.getString(R.string.error_field_required), ((EditText) view(flow, R.id.cityInput)).getError().toString());
    }

    @Test
    public void aDateSheetOpenWhenTheScreenTurnsClosesAndTheFieldOpensANewOne() throws Exception {
        begin(TestBackend.SEED);
        ChoiceActivity home = home();
        home.findViewById(R.id.fab_main).performClick();
        home.findViewById(R.id.fab_fast_contract).performClick();
        ActivityController<FastContractCreationActivity> screen = screenStartedBy(home);
        fillCustomer(screen.get(), "Delacroix");
        click(screen.get(), R.id.nextButton);
        // Opens the birth-date sheet before the activity is recreated.
        click(screen.get(), R.id.birth_date_input_field);

        // Recreating the activity destroys and rebuilds it; the sheet must not come back, and the
        // field must still open a working new one.
        screen.recreate();
        idle();
        FragmentActivity flow = screen.get();
        assertStep(flow, CustomerDocsFragment.class);
        assertNull(current(flow).getParentFragmentManager().findFragmentByTag("spinnerDatePicker"));
        pickDate(flow, R.id.birth_date_input_field);
    }

    @Test
    public void returnOfAPickedUpContractClosesItAndQueuesIt() throws Exception {
        Path seed = TestBackend.copySeed();
        // C-VIL-0002's driver made a standard customer, so its return is the customer flow.
        Path contracts = seed.resolve("contracts.json");
        // Text replacement changes id 405's revision from 1 to 2 and every "id_customer":205 in
        // the file to 203.
        Files.writeString(contracts, Files.readString(contracts)
                .replace("{\"id\":405,\"revision\":1,", "{\"id\":405,\"revision\":2,")
                .replace("\"id_customer\":205", "\"id_customer\":203"));
        begin(seed);
        ChoiceActivity home = home();
        ((androidx.viewpager.widget.ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        View row = rowShowing(home, "C-VIL-0002");
        row.performClick();
        FragmentActivity flow = flowStartedBy(home);

        assertStep(flow, DamagesStepFragment.class);
        click(flow, R.id.cancelButton);
        assertStep(flow, DashboardStepFragment.class);
        ((EditText) view(flow, R.id.clReturnVehicleState).findViewById(R.id.thirdEdit)).setText("120650");
        click(flow, R.id.dashboard_confirm_view);
        assertStep(flow, SignatureStepFragment.class);
        // On a return, the agree box is hidden, unlike on a departure.
        assertEquals(View.GONE, view(flow, R.id.agreeCheckBox).getVisibility());
        sign(flow);
        click(flow, R.id.skipButton);
        assertStep(flow, SignatureAgentStepFragment.class);
        submit(flow);

        assertEquals(ChoiceActivity.class.getName(), waitForNextActivity(flow).getComponent().getClassName());
        // The local row for the contract number must hold status 3 and the typed mileage.
        try (Cursor c = app.getContentResolver().query(ContractsProvider.CONTENT_URI, null, "number = ?", new String[]{"C-VIL-0002"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(3, c.getInt(c.getColumnIndexOrThrow("status")));
            assertEquals(120650, c.getInt(c.getColumnIndexOrThrow("return_km")));
        }
        assertTrue(SyncBuffer.getBuffer().containsKey("contract/C-VIL-0002"));
    }

    @Test
    public void employeeContractSkipsTheCustomerSteps() throws Exception {
        begin(TestBackend.SEED);
        FragmentActivity flow = startFromHome(R.id.fab_employee);
        assertStep(flow, com.jaltenix.mc.ed.features.choice.EmployeeSelectionFragment.class);
        pickEmployee(flow, "Roux");

        // An employee contract goes from the employee list straight to pricing.
        assertStep(flow, PricingStepFragment.class);
        click(flow, R.id.btn_next);
        assertStep(flow, VehicleStepFragment.class);
        pickVehicle(flow, "IJ-789-KL");
        // After the vehicle, this flow lands on the dashboard with no photo or damages step.
        assertStep(flow, DashboardStepFragment.class);
        click(flow, R.id.dashboard_confirm_view);
        assertStep(flow, ChecklistStepFragment.class);
        click(flow, R.id.actionButton);
        assertStep(flow, SignatureStepFragment.class);
        sign(flow);
        click(flow, R.id.skipButton);
        assertStep(flow, SignatureAgentStepFragment.class);
        submit(flow);

        assertEquals(ChoiceActivity.class.getName(), waitForNextActivity(flow).getComponent().getClassName());
        // The server's customer file must hold five rows after the save.
        assertEquals(5, TestBackend.read(store, "customers.json").size());
        JsonArray contracts = TestBackend.read(store, "contracts.json");
        // The last row of contracts.json is taken as the one just created.
        JsonObject contract = contracts.get(contracts.size() - 1).getAsJsonObject();
        assertEquals(205, contract.get("id_customer").getAsInt());
        assertEquals(304, contract.get("id_vehicle").getAsInt());
        assertTrue(SyncBuffer.getBuffer().containsKey("contract/" + contract.get("number").getAsString()));
    }

    @Test
    public void theChecklistKeepsItsTicksWhenTheAgentGoesBackToTheDashboard() throws Exception {
        begin(TestBackend.SEED);
        FragmentActivity flow = startFromHome(R.id.fab_employee);
        pickEmployee(flow, "Roux");
        click(flow, R.id.btn_next);
        pickVehicle(flow, "IJ-789-KL");
        click(flow, R.id.dashboard_confirm_view);
        tick(flow, "GPS");

        // Goes back from the checklist; returning to it must show GPS still ticked.
        flow.onBackPressed();
        assertStep(flow, DashboardStepFragment.class);
        click(flow, R.id.dashboard_confirm_view);
        assertStep(flow, ChecklistStepFragment.class);
        assertTrue(ticked(flow, "GPS"));
    }

    /**
     * The scanner's text (as the recogniser gives it) of each kind of document fills the form:
     * ID cards into the customer step, the driving licence into the licence step.
     */
    @Test
    public void scannedTextOfEachDocumentKindFillsTheForm() throws Exception {
        begin(TestBackend.SEED);
        FragmentActivity flow = startFromHome(R.id.fab_fast_contract);
        String[][] idCards = {
                // TD1, French ID card (3 x 30)
                {"IDFRAX4RTBPFW46<<<<<<<<<<<<<<<\n8511235F2912148FRA<<<<<<<<<<<4\nMARTIN<<JEANNE<MARIE<<<<<<<<<<", "MARTIN", "Jeanne Marie"},
                // TD2 (2 x 36)
                {"I<UTOLINDQVIST<<ANNA<MARIA<<<<<<<<<<\nD231458971UTO7418122F2912149<<<<<<<6", "LINDQVIST", "ANNA MARIA"},
                // TD3, passport (2 x 44)
                {"P<UTONYGREN<<ERIC<<<<<<<<<<<<<<<<<<<<<<<<<<<\nL898982C36UTO7418122M2912149ZE184226B<<<<<14", "NYGREN", "ERIC"},
        };
        // For each card, open the scanner, feed it the text, then check the names it wrote into
        // the customer step.
        for (String[] card : idCards) {
            click(flow, R.id.scanDocument);
            recognised(flow, card[0]);
            assertStep(flow, CustomerStepFragment.class);
            assertEquals(card[1], ((EditText) view(flow, R.id.lastNameInput)).getText().toString());
            assertEquals(card[2], ((EditText) view(flow, R.id.firstNameInput)).getText().toString());
        }
        // French ID card of the TD2 kind: the front, then the back with the address
        click(flow, R.id.scanDocument);
        recognised(flow, "IDFRADURAND<<<<<<<<<<<<<<<<<<<691234\n1234567891234PAUL<<<<<<<<<<8511233M6");
        recognised(flow, "ADRESSE : 3 RUE DES LILAS\n69002 LYON\nFIN");
        assertStep(flow, CustomerStepFragment.class);
        assertEquals("DURAND", ((EditText) view(flow, R.id.lastNameInput)).getText().toString());
        assertEquals("Paul", ((EditText) view(flow, R.id.firstNameInput)).getText().toString());

        fillCustomer(flow, "Durand");
        click(flow, R.id.nextButton);
        assertStep(flow, CustomerDocsFragment.class);
        // On the documents step, the status icon opens the scanner for the licence.
        click(flow, R.id.status_icon);
        recognised(flow, "D1FRA1234567891851123MARTIN<<3\n4A. 01.02.2015\n4C. 69003 PREFECTURE");
        assertStep(flow, CustomerDocsFragment.class);
        assertEquals("123456789", ((EditText) view(flow, R.id.document_number_input_field)).getText().toString());
        assertEquals("01/02/2015", ((EditText) view(flow, R.id.delivery_date_input_field)).getText().toString());
        assertEquals("PREFECTURE", ((EditText) view(flow, R.id.delivery_authority_input_field)).getText().toString());
    }

    /** A holder whose names hold a K, born on a date with zeros, reads as on the card. */
    @Test
    public void scannedIdCardKeepsTheHoldersKAndTheZerosOfItsDates() throws Exception {
        begin(TestBackend.SEED);
        FragmentActivity flow = startFromHome(R.id.fab_fast_contract);
        click(flow, R.id.scanDocument);
        recognised(flow, "IDFRAX4RTBPFW46<<<<<<<<<<<<<<<\n9001015M3001018FRA<<<<<<<<<<<4\nKOWALSKI<<KEVIN<<<<<<<<<<<<<<<");
        assertStep(flow, CustomerStepFragment.class);
        assertEquals("KOWALSKI", ((EditText) view(flow, R.id.lastNameInput)).getText().toString());
        assertEquals("Kevin", ((EditText) view(flow, R.id.firstNameInput)).getText().toString());
        fillCustomer(flow, "Kowalski");
        click(flow, R.id.nextButton);
        assertStep(flow, CustomerDocsFragment.class);
        // The birth date read from the card appears on the documents step in dd/MM/yyyy form.
        assertEquals("01/01/1990", ((EditText) view(flow, R.id.birth_date_input_field)).getText().toString());
    }

    // --- driving the app ---

    /**
     * Hands the scanner the text the ML Kit recogniser read from the photo, as its success
     * listener does (the recogniser's native model does not run on the test host).
     */
    private static void recognised(FragmentActivity flow, String text) throws Exception {
        // Calls the private processScan through reflection with the text, a Text built from the
        // same string with no blocks, 0 and a small 40 by 30 bitmap, then idles so the fragment's
        // navigation runs.
        assertStep(flow, IdCardScannerFragment.class);
        java.lang.reflect.Method processScan = IdCardScannerFragment.class.getDeclaredMethod("processScan",
                String.class, com.google.mlkit.vision.text.Text.class, int.class, Bitmap.class);
        processScan.setAccessible(true);
        processScan.invoke(current(flow), text, new com.google.mlkit.vision.text.Text(text, new ArrayList<>()), 0,
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        idle();
    }

    /**
     * Polls from the activity's content view until some RecyclerView row shows the text.
     */
    private static View rowShowing(Activity activity, String text) {
        View[] found = new View[1];
        waitFor(() -> (found[0] = rowShowing((View) activity.findViewById(android.R.id.content), text)) != null);
        return found[0];
    }

    /** The list row (a RecyclerView child) showing the text. */
    private static View rowShowing(View root, String text) {
        // A RecyclerView is searched only in its direct children and is not descended into
        // further; other groups are searched depth-first and the first match wins.
        if (root instanceof RecyclerView) {
            for (int i = 0; i < ((RecyclerView) root).getChildCount(); i++) {
                if (shows(((RecyclerView) root).getChildAt(i), text)) return ((RecyclerView) root).getChildAt(i);
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View row = rowShowing(((ViewGroup) root).getChildAt(i), text);
                if (row != null) return row;
            }
        }
        return null;
    }

    // ---

    /** Home screen, the pending tab's fast menu, then the activity its item starts. */
    private FragmentActivity startFromHome(int menuItem) {
        // The main button opens the menu, the given item starts the flow, and its intent is
        // followed into the activity.
        ChoiceActivity home = home();
        home.findViewById(R.id.fab_main).performClick();
        home.findViewById(menuItem).performClick();
        return flowStartedBy(home);
    }

    private ChoiceActivity home() {
        // Each call builds a new home activity and idles so its initial work has run.
        ChoiceActivity home = Robolectric.buildActivity(ChoiceActivity.class, new Intent(app, ChoiceActivity.class)).setup().get();
        idle();
        return home;
    }

    private static FragmentActivity flowStartedBy(Activity home) {
        return screenStartedBy(home).get();
    }

    /**
     * Returns the controller instead of the activity so a test can recreate it.
     */
    private static ActivityController<FastContractCreationActivity> screenStartedBy(Activity home) {
        Intent next = waitForNextActivity(home);
        assertEquals(FastContractCreationActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<FastContractCreationActivity> screen = Robolectric.buildActivity(FastContractCreationActivity.class, next).setup();
        idle();
        return screen;
    }

    /** The agent's signature, then the save. */
    private static void submit(FragmentActivity flow) {
        sign(flow);
        click(flow, R.id.cancelButton);
    }

    private static Fragment current(FragmentActivity flow) {
        // The NavHost's primary navigation fragment is the step currently on screen.
        NavHostFragment host = (NavHostFragment) flow.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static void assertStep(FragmentActivity flow, Class<? extends Fragment> step) {
        // Idling first lets pending navigation finish before the step's class and visibility are
        // checked.
        idle();
        assertEquals(step, current(flow).getClass());
        assertTrue(current(flow).requireView().isShown());
    }

    private static View view(FragmentActivity flow, int id) {
        View v = current(flow).requireView().findViewById(id);
        // A missing view fails with the id's resource name as the message.
        assertNotNull(flow.getResources().getResourceEntryName(id), v);
        return v;
    }

    private static void text(FragmentActivity flow, int id, String value) {
        ((EditText) view(flow, id)).setText(value);
    }

    private static void click(FragmentActivity flow, int id) {
        view(flow, id).performClick();
        idle();
    }

    /**
     * The email typed here is the one the departure test later looks up in customers.json.
     */
    static void fillCustomer(FragmentActivity flow, String lastName) {
        text(flow, R.id.firstNameInput, "Jeanne");
        text(flow, R.id.lastNameInput, lastName);
        text(flow, R.id.emailInput, "jeanne.delacroix@mail.test");
        text(flow, R.id.phoneInput, "0612345678");
        text(flow, R.id.addressInput, "3 rue des Lilas");
        text(flow, R.id.postalCodeInput, "69002");
        text(flow, R.id.cityInput, "Lyon");
    }

    /** Opens a date field's spinner sheet and confirms the date it proposes. */
    private static void pickDate(FragmentActivity flow, int id) {
        // The tapped field shows the spinnerDatePicker sheet in the step's parent fragment
        // manager; confirming keeps its proposed date, and the field must end non-empty.
        click(flow, id);
        SpinnerDatePickerBottomSheet sheet = (SpinnerDatePickerBottomSheet) current(flow).getParentFragmentManager()
                .findFragmentByTag("spinnerDatePicker");
        sheet.requireView().findViewById(R.id.btnConfirm).performClick();
        idle();
        assertTrue(((TextView) view(flow, id)).getText().length() > 0);
    }

    /** The checklist's box of that option, once the list shows the office's five. */
    private static CheckBox box(FragmentActivity flow, String option) {
        // Waits until exactly five rows are shown; any other count runs into waitFor's timeout.
        // Options match their text exactly, not as a substring.
        ListView options = (ListView) view(flow, R.id.itemList);
        waitFor(() -> options.getChildCount() == 5);
        for (int i = 0; i < options.getChildCount(); i++) {
            CheckBox box = options.getChildAt(i).findViewById(R.id.controlCheckBox);
            if (box.getText().toString().equals(option)) return box;
        }
        throw new AssertionError(option + " not listed");
    }

    private static void tick(FragmentActivity flow, String option) {
        box(flow, option).performClick();
        idle();
    }

    private static boolean ticked(FragmentActivity flow, String option) {
        return box(flow, option).isChecked();
    }

    /** Taps the employee whose row shows the name, once the list is loaded. */
    private static void pickEmployee(FragmentActivity flow, String name) {
        RecyclerView employees = (RecyclerView) view(flow, R.id.fast_contract_employees_list);
        // Waits until the list has at least one row before searching it.
        waitFor(() -> employees.getChildCount() > 0);
        rowShowing(employees, name).performClick();
        idle();
    }

    /** Taps the vehicle of the office's list whose row shows the plate, once the list is loaded. */
    static void pickVehicle(FragmentActivity flow, String plate) {
        // Polls until a row of the list contains the plate; unlike the first file's row, no layout
        // is forced here.
        RecyclerView list = (RecyclerView) view(flow, R.id.list);
        View[] row = new View[1];
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), plate)) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        });
        row[0].performClick();
        idle();
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView) return ((TextView) v).getText().toString().contains(text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Collects photo tiles depth-first, without looking inside a tile.
     */
    private static List<GeneralPhotoView> tiles(View root) {
        List<GeneralPhotoView> found = new ArrayList<>();
        if (root instanceof GeneralPhotoView) {
            found.add((GeneralPhotoView) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(tiles(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    /**
     * Returns the first active tile without a photo, or null when all are filled or inactive.
     */
    private static GeneralPhotoView firstEmptyTile(FragmentActivity flow) {
        for (GeneralPhotoView tile : tiles(current(flow).requireView())) {
            if (tile.getActive() && !tile.getHasPhoto()) return tile;
        }
        return null;
    }

    private static int tilesWithPhoto(FragmentActivity flow) {
        int n = 0;
        for (GeneralPhotoView tile : tiles(current(flow).requireView())) if (tile.getHasPhoto()) n++;
        return n;
    }

    /** Plays the camera app: writes a picture where the capture intent asks, then answers OK. */
    static void playCamera(Activity activity) throws Exception {
        idle();
        // getNextStartedActivityForResult removes the capture request from the queue, so it is
        // answered once.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The app's FileProvider maps external_files/ to its external files directory.
        File file = new File(activity.getExternalFilesDir(null), output.getPath().substring("/external_files/".length()));
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Answers OK with no data; the app reads the picture from the file it asked for.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
    }

    /**
     * Draws one stroke: down at (20, 20), a move to (80, 60) 10 ms later, and an up at (80, 60) 20
     * ms after the down.
     */
    static void sign(FragmentActivity flow) {
        SignView pad = (SignView) view(flow, R.id.signView);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 80, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 80, 60, 0));
        idle();
    }

    /** The next activity the app starts by name (the camera's intents, answered already, are passed over). */
    static Intent waitForNextActivity(Activity activity) {
        Intent[] next = new Intent[1];
        // Intents without a component, such as the camera's action-only ones, are popped and
        // skipped until a named one arrives.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    static void idle() {
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the app's background work (loaders, HTTP calls, threads) run. */
    static void waitFor(BooleanSupplier condition) {
        // Each round idles, checks the condition, fails once 15 seconds have passed, then sleeps
        // 20 ms so background threads can progress.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Returns the first row whose key is present and not JSON null and whose string value equals
     * the value ignoring case, or null if there is none.
     */
    static JsonObject find(JsonArray rows, String key, String value) {
        for (JsonElement row : rows) {
            JsonElement v = row.getAsJsonObject().get(key);
            if (v != null && !v.isJsonNull() && value.equalsIgnoreCase(v.getAsString())) return row.getAsJsonObject();
        }
        return null;
    }
}
