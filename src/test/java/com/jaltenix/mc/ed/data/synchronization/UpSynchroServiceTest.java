/*
 * Drives the up sync with staged local work: setUp empties the shared SyncBuffer, syncs the test
 * agent and records the "ACTION_REFRESH" and "ACTION_RETURNED" local broadcasts in order. A test
 * stages a finished contract, a new photo or an edited vehicle, opens the home screen with home()
 * so the work is queued, fires the alarm, then compares the rows the backend stored with the local
 * database. Other tests cover refusal for missing credit, photo uploads that fail or are refused
 * and are kept as UploadAttempt rows, and attempt counts kept apart by type.
 */
package com.jaltenix.mc.ed.data.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.jaltenix.mc.ed.data.contentproviders.ContractsProvider;
import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.model.Photo;
import com.jaltenix.mc.ed.data.model.Vehicle;
import com.jaltenix.mc.ed.data.model.upload.UploadAttempt;
import com.jaltenix.mc.mrz.utils.UploadAttemptRecorder;
import api.ApiResult;
import com.jaltenix.mc.ed.features.choice.ChoiceActivity;
import com.jaltenix.mc.ed.features.inspection.Inspections;
import com.jaltenix.mc.equipment.AppHost;
import com.jaltenix.mc.equipment.MainApplication;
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

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import backend.BackendStub;

/**
 * Finished work leaves the device: UpSynchroService (its alarm played by AppHost) sends what
 * SyncBuffer holds to the backend stand-in, the new photos first, then the contract or vehicle.
 */
@RunWith(RobolectricTestRunner.class)
public class UpSynchroServiceTest {

    private MainApplication context;
    private BackendStub stub;
    private ActivityController<ChoiceActivity> home;
    private final List<String> broadcasts = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            broadcasts.add(intent.getAction());
        }
    };

    @Before
    public void setUp() throws Exception {
        context = (MainApplication) RuntimeEnvironment.getApplication();
        // SyncBuffer.getBuffer() is static and outlives a test, so it is emptied to hold only what
        // this test queues.
        SyncBuffer.getBuffer().clear();
        stub = Inspections.syncAsAlice(context);
        IntentFilter filter = new IntentFilter("ACTION_REFRESH");
        filter.addAction("ACTION_RETURNED");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    @After
    public void tearDown() throws Exception {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        if (home != null) {
            // Only tests that called home() have a screen to take through pause, stop and destroy.
            home.pause().stop().destroy();
        }
        TestBackend.stop(stub);
    }

    @Test
    public void finishedReturnUploadsPhotosThenContractWithItsChangedCustomerAndComesBackInItsNewState() throws Exception {
        // The checks below read 12 back as return_gaz and 1310 as return_timemeter, which shows
        // the order of these arguments.
        Contract contract = Uploads.finish(context, "C-LYO-0003", 12, 1310);
        // Gives this contract the customer of C-LYO-0002, taken from the intent that opens that
        // contract, so the upload must carry a changed customer; the server row later shows it as
        // id_customer 202.
        contract.setCustomer(((Contract) Inspections.openIntent(context, "C-LYO-0002").getSerializableExtra("contract")).getCustomer());
        contract.updateInDatabase(context);
        String photo = Uploads.newPhoto(context, 303);
        home();
        // The home screen's resume has queued the contract under "contract/" plus its number.
        assertTrue(SyncBuffer.getBuffer().containsKey("contract/C-LYO-0003"));

        AppHost.fireAlarm(context, UpSynchroService.class);

        JsonObject stored = Uploads.row(stub.store(), "contracts", "number", "C-LYO-0003");
        assertEquals("RETURNED", stored.get("state").getAsString());
        assertEquals(1310, stored.get("return_timemeter").getAsInt());
        assertEquals(12, stored.get("return_gaz").getAsInt());
        assertEquals(202, stored.get("id_customer").getAsInt());
        // The signature is sent as a file: the stored row names it, and that file must exist in
        // the backend's files folder.
        assertTrue(Files.exists(stub.store().resolve("files").resolve(stored.get("_return_agent_signature").getAsString())));
        JsonObject picture = Uploads.row(stub.store(), "pictures", "name", photo);
        assertEquals(303, picture.get("id_vehicle").getAsInt());
        // The stored picture's id finds the local photo, which is now marked OLD.
        assertEquals(Photo.Status.OLD, Photo.findById(context, picture.get("id").getAsString()).getStatus());
        assertFalse(SyncBuffer.getBuffer().containsKey("contract/C-LYO-0003"));
        assertEquals(List.of("ACTION_RETURNED", "ACTION_REFRESH"), broadcasts);

        // A down pass afterwards brings the server's new revision back, and the local row ends in
        // the return state, uploaded, with the meter it was finished with.
        AppHost.fireAlarm(context, SmartSynchroService.class);
        try (Cursor synced = context.getContentResolver().query(ContractsProvider.CONTENT_URI, null,
                "number = ?", new String[]{"C-LYO-0003"}, null)) {
            synced.moveToFirst();
            assertEquals(stored.get("revision").getAsInt(), synced.getInt(synced.getColumnIndex("revision")));
            assertEquals(Contract.STATE_RETURN, synced.getInt(synced.getColumnIndex("state")));
            assertEquals(Contract.STATUS_UPLOADED, synced.getInt(synced.getColumnIndex("status")));
            assertEquals(1310, synced.getInt(synced.getColumnIndex("return_time_meter")));
        }
    }

    @Test
    public void newDepartureOfTheUnpaidCompanyWaitsForCredits() throws Exception {
        // The test's company is the unpaid one, so this departure is refused: the screen shows
        // no_credit, the contract waits for credits and the server keeps it PENDING.
        Uploads.finish(context, "C-LYO-0001", 6, 0);
        Activity screen = home();

        AppHost.fireAlarm(context, UpSynchroService.class);

        assertEquals(context.getString(R.string.no_credit), AppHost.awaitSnackbar(screen));
        assertEquals(Contract.STATUS_WAITING_FOR_CREDITS, status("C-LYO-0001"));
        assertEquals("PENDING", Uploads.row(stub.store(), "contracts", "number", "C-LYO-0001").get("state").getAsString());
    }

    @Test
    public void departureRefusedByTheServerForCreditWaitsWithItsMessage() throws Exception {
        stub.stop();
        Path seed = TestBackend.copySeed();
        // The backend restarts on a seed copy whose company has a credit of 1, and the agent logs
        // in again against it, so only one of the two departures below can pass.
        TestBackend.change(seed, "company.json", rows -> rows.get(0).getAsJsonObject().addProperty("credit", 1));
        stub = TestBackend.start(context, seed);
        TestBackend.loginAs(context, seed, "alice");
        Uploads.finish(context, "C-LYO-0001", 6, 0);
        Uploads.finish(context, "C-LYO-0002", 5, 0);
        Activity screen = home();

        AppHost.fireAlarm(context, UpSynchroService.class);

        String first = Uploads.row(stub.store(), "contracts", "number", "C-LYO-0001").get("state").getAsString();
        String second = Uploads.row(stub.store(), "contracts", "number", "C-LYO-0002").get("state").getAsString();
        // Which contract is sent first is not set, so the two states are compared pending first:
        // one must be PENDING and the other PICKEDUP.
        assertEquals(List.of("PENDING", "PICKEDUP"), first.equals("PENDING") ? List.of(first, second) : List.of(second, first));
        // The contract left PENDING on the server is the one waiting for credits locally.
        assertEquals(Contract.STATUS_WAITING_FOR_CREDITS, status(first.equals("PENDING") ? "C-LYO-0001" : "C-LYO-0002"));
        assertEquals(context.getString(R.string.no_credit), AppHost.awaitSnackbar(screen));
    }

    @Test
    public void failedPhotoUploadIsRecordedAndSentWithTheNextContract() throws Exception {
        Uploads.finish(context, "C-LYO-0003", 12, 1310);
        String photo = Uploads.newPhoto(context, 303);
        home();
        // The backend is down when the alarm fires, so the photo upload fails and is recorded, its
        // reason naming the backend's port.
        stub.stop();

        AppHost.fireAlarm(context, UpSynchroService.class);

        UploadAttempt attempt = UploadAttempt.findByName(context, photo);
        assertEquals(UploadAttempt.Type.PHOTO, attempt.getType());
        assertTrue(attempt.getReason().contains(String.valueOf(stub.port())));

        // A new backend serves the same store, and the app is pointed at its port before the next
        // pass.
        stub = BackendStub.start(0, TestBackend.SEED, stub.store());
        TestBackend.pointAt(context, "http://127.0.0.1:" + stub.port());
        AppHost.fireAlarm(context, UpSynchroService.class);

        JsonObject stored = Uploads.row(stub.store(), "contracts", "number", "C-LYO-0003");
        assertEquals("RETURNED", stored.get("state").getAsString());
        // The first entry of the stored contract's "_attempts" is the failed photo with its
        // recorded reason, and the local record is then gone.
        JsonObject sent = stored.getAsJsonArray("_attempts").get(0).getAsJsonObject();
        assertEquals("PHOTO", sent.get("type").getAsString());
        assertEquals(photo, sent.get("name").getAsString());
        assertEquals(attempt.getReason(), sent.get("reason").getAsString());
        assertNull(UploadAttempt.findByName(context, photo));
    }

    @Test
    public void failedUploadsOfAVehicleAndAContractOfTheSameIdAreCountedApart() {
        // A vehicle and a contract share id 7; one vehicle failure and two contract failures, each
        // with status 402, are recorded.
        Vehicle vehicle = new Vehicle();
        vehicle.setId(7);
        Contract contract = new Contract();
        contract.setId(7);
        for (UploadAttemptRecorder recorder : List.of(new UploadAttemptRecorder(context, UploadAttempt.Type.VEHICLE, vehicle),
                new UploadAttemptRecorder(context, UploadAttempt.Type.CONTRACT, contract),
                new UploadAttemptRecorder(context, UploadAttempt.Type.CONTRACT, contract))) {
            recorder.setResult(new ApiResult("Out of credit", 402));
            recorder.recordAttempt();
        }

        List<String> counted = new ArrayList<>();
        for (UploadAttempt attempt : UploadAttempt.findAllByObjectId(context, 7)) {
            counted.add(attempt.getType() + " " + attempt.getCount());
        }
        // Sorting keeps the check free of the query's order; the types count apart, CONTRACT 2 and
        // VEHICLE 1.
        counted.sort(null);
        assertEquals(List.of("CONTRACT 2", "VEHICLE 1"), counted);
    }

    @Test
    public void photoRefusedByTheServerHoldsBackItsContract() throws Exception {
        Uploads.finish(context, "C-LYO-0003", 12, 1310);
        String photo = Uploads.newPhoto(context, 303);
        // The photo's file is emptied to zero bytes and refused, so the server keeps the contract
        // PICKEDUP and the photo's failure is recorded.
        Files.write(new File(context.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), photo).toPath(), new byte[0]);
        home();

        AppHost.fireAlarm(context, UpSynchroService.class);

        assertEquals("PICKEDUP", Uploads.row(stub.store(), "contracts", "number", "C-LYO-0003").get("state").getAsString());
        assertEquals(UploadAttempt.Type.PHOTO, UploadAttempt.findByName(context, photo).getType());
    }

    @Test
    public void editedVehicleUploadsItsPhotoThenMovesToTheReassignedOffice() throws Exception {
        Vehicle vehicle = Vehicle.findById(context, 302);
        String photo = Uploads.write(context.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), Photo.generateFileName(302));
        new Photo(302, photo, System.currentTimeMillis(), 2, 10, null, Photo.Status.NEW).insert(context);
        vehicle.setKm(88500);
        // The vehicle goes to office 12 with status 2; after the upload the server row has office
        // 12 and the new distance, and locally it holds office 12 with status 0 and leaves the
        // buffer.
        vehicle.setReassignedIdOffice(12);
        vehicle.setStatus(2);
        vehicle.update(context);
        home();

        AppHost.fireAlarm(context, UpSynchroService.class);

        JsonObject stored = Uploads.row(stub.store(), "vehicles", "id", "302");
        assertEquals(12, stored.get("id_office").getAsInt());
        assertEquals(88500, stored.get("totaldistance").getAsInt());
        assertEquals(302, Uploads.row(stub.store(), "pictures", "name", photo).get("id_vehicle").getAsInt());
        Vehicle local = Vehicle.findById(context, 302);
        assertEquals(12, local.getIdOffice());
        assertEquals(0, local.getStatus());
        assertFalse(SyncBuffer.getBuffer().containsKey("vehicle/302"));
    }

    /** The home screen, started as the login starts it; its resume queues the waiting work. */
    private Activity home() {
        // The controller is kept so tearDown can run this screen down.
        home = Robolectric.buildActivity(ChoiceActivity.class, new Intent(context, ChoiceActivity.class)).setup();
        return home.get();
    }

    private int status(String number) {
        try (Cursor c = context.getContentResolver().query(ContractsProvider.CONTENT_URI, null,
                "number = ?", new String[]{number}, null)) {
            c.moveToFirst();
            return c.getInt(c.getColumnIndex("status"));
        }
    }
}
