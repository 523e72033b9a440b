/*
 * Checks the down sync that SmartSynchroService runs when AppHost fires its alarm. setUp starts
 * the backend on its seed, logs the test agent in and records, in order, each sync start and end
 * broadcast. The first pass fills the local tables; later tests stop the backend, edit a copy of
 * the seed, serve it again and check that the next pass removes, adds and updates rows to match.
 */
package com.jaltenix.mc.ed.data.synchronization;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.jaltenix.mc.ed.data.contentproviders.ContractsProvider;
import com.jaltenix.mc.ed.data.contentproviders.CustomerProvider;
import com.jaltenix.mc.ed.data.contentproviders.OfficesProvider;
import com.jaltenix.mc.ed.data.contentproviders.PhotosProvider;
import com.jaltenix.mc.ed.data.contentproviders.VehiclesProvider;
import com.jaltenix.mc.ed.data.model.AttachmentVehicleException;
import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.features.choice.ChoiceActivity;
import com.jaltenix.mc.equipment.AppHost;
import com.jaltenix.mc.equipment.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class SmartSynchroServiceTest {

    private Context context;
    private BackendStub stub;
    /**
     * Filled by the receiver from setUp in the order broadcasts arrive; a test clears it to look
     * at one pass alone.
     */
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        stub = TestBackend.start(context);
        TestBackend.loginAs(context, "alice");
        IntentFilter filter = new IntentFilter(ChoiceActivity.SMART_SYNCHRO_START_ACTION);
        filter.addAction(ChoiceActivity.SMART_SYNCHRO_END_ACTION);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);
    }

    @After
    public void tearDown() throws Exception {
        TestBackend.stop(stub);
    }

    @Test
    public void syncFillsTheTablesAndSettles() throws Exception {
        Robolectric.buildActivity(ChoiceActivity.class, new Intent(context, ChoiceActivity.class)).setup();
        AppHost.fireAlarm(context, SmartSynchroService.class);
        // These counts are what one full pass over the seed leaves in each table.
        assertEquals(4, count(ContractsProvider.CONTENT_URI));
        assertEquals(3, count(VehiclesProvider.CONTENT_URI));
        assertEquals(5, count(CustomerProvider.CONTENT_URI));
        assertEquals(2, count(OfficesProvider.CONTENT_URI));
        assertEquals(2, count(PhotosProvider.CONTENT_URI));
        // Cleared so the list holds only the second pass, which with nothing changed on the server
        // must send the end broadcast and no start.
        broadcasts.clear();
        AppHost.fireAlarm(context, SmartSynchroService.class);
        assertEquals(List.of(ChoiceActivity.SMART_SYNCHRO_END_ACTION), broadcasts);
    }

    @Test
    public void theNextPassDeletesInsertsAndUpdatesWhatChangedOnTheServer() throws Exception {
        Robolectric.buildActivity(ChoiceActivity.class, new Intent(context, ChoiceActivity.class)).setup();
        AppHost.fireAlarm(context, SmartSynchroService.class);
        // The running backend is stopped so the edited seed copy is served in its place, and the
        // next pass sees the edits as server changes.
        stub.stop();
        Path seed = TestBackend.copySeed();
        // The edit adds contract 408 as a copy of the first, raises the first to revision 2 with a
        // new quotation, and drops the second.
        TestBackend.change(seed, "contracts.json", contracts -> {
            JsonObject added = contracts.get(0).getAsJsonObject().deepCopy();
            added.addProperty("id", 408);
            added.addProperty("number", "C-LYO-0008");
            contracts.add(added);
            contracts.get(0).getAsJsonObject().addProperty("revision", 2);
            contracts.get(0).getAsJsonObject().addProperty("quotation", 210.0);
            contracts.remove(1);
        });
        stub = TestBackend.start(context, seed);

        AppHost.fireAlarm(context, SmartSynchroService.class);

        // Office 11's contracts by revision: 401, the first, now at 2; 408 at 1, since it was
        // copied before the first's revision was raised; the dropped contract is gone.
        assertEquals(Map.of(401, 2, 403, 1, 406, 1, 408, 1), Contract.getRevisionsByOffice(context, 11));
        // The new quotation shows an updated row takes the server's fields, not just its revision.
        try (Cursor c = context.getContentResolver().query(ContractsProvider.CONTENT_URI, new String[]{"quotation"},
                "_id = ?", new String[]{"401"}, null)) {
            c.moveToFirst();
            assertEquals(210.0, c.getDouble(0), 0);
        }
    }

    @Test
    public void aRaisedRevisionOfAVehicleAttachmentExceptionIsStoredOnTheNextPass() throws Exception {
        Robolectric.buildActivity(ChoiceActivity.class, new Intent(context, ChoiceActivity.class)).setup();
        AppHost.fireAlarm(context, SmartSynchroService.class);
        stub.stop();
        Path seed = TestBackend.copySeed();
        TestBackend.change(seed, "attachments_vehicle_exceptions.json",
                exceptions -> exceptions.get(0).getAsJsonObject().addProperty("revision", 2));
        stub = TestBackend.start(context, seed);

        AppHost.fireAlarm(context, SmartSynchroService.class);

        // Exception 1201 is the only one stored, and its raised revision 2 replaced the old one.
        assertEquals(Map.of(1201, 2), AttachmentVehicleException.getRevisions(context));
    }

    /**
     * Counts a provider's rows; the cursor closes when the block ends.
     */
    private int count(Uri uri) {
        try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }
}
