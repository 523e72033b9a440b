/*
 * Tests the emergency export in Settings against the backend stub. Before each test the stub is
 * synced and Uploads.finish prepares contract C-LYO-0003 as a waiting contract. The refusal test
 * goes through the settings preference and its activation-code dialog, and checks that nothing
 * reaches the stub's uploads folder. The export test calls ContractSender directly, waits for one
 * zip in the uploads folder, and checks its files against the checksum list. That list holds one
 * SHA-1 per file and a final hash over all of them.
 */
package com.jaltenix.mc.ed.features.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaltenix.mc.ed.data.synchronization.Uploads;
import com.jaltenix.mc.ed.features.inspection.Inspections;
import com.jaltenix.mc.equipment.AppHost;
import com.jaltenix.mc.equipment.MainApplication;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.equipment.TestBackend;
import com.jaltenix.mc.mrz.utils.ContractSender;
import com.jaltenix.mc.mrz.utils.UploadHashTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import backend.BackendStub;

/**
 * The emergency export from Settings: the activation code is checked (a wrong one is refused),
 * and behind that check the waiting contracts leave as one zip for the zip host.
 */
@RunWith(RobolectricTestRunner.class)
public class ContractExportTest {

    private MainApplication context;
    private BackendStub stub;

    @Before
    public void setUp() throws Exception {
        // The application is cast to MainApplication, because ContractSender and Uploads are given
        // it as their context.
        context = (MainApplication) RuntimeEnvironment.getApplication();
        stub = Inspections.syncAsAlice(context);
        // Prepares contract C-LYO-0003 so it is among the waiting contracts the export sends.
        Uploads.finish(context, "C-LYO-0003", 12, 1310);
    }

    @After
    public void tearDown() throws Exception {
        // Stops the stub after each test.
        TestBackend.stop(stub);
    }

    @Test
    public void aWrongActivationCodeIsRefused() throws Exception {
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, new Intent(context, ConfigActivity.class))
                .setup().get();
        SettingsFragment settings = (SettingsFragment) config.getSupportFragmentManager()
                .findFragmentById(R.id.preferencesFragment);
        // The send_logs preference opens the activation-code dialog.
        settings.findPreference("send_logs").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();

        ((EditText) dialog.findViewById(R.id.et_activation_code)).setText("000000");
        dialog.findViewById(R.id.button_ok).performClick();
        // Lets the code check finish before the dialog is read.
        AppHost.settle();

        assertEquals(context.getString(R.string.msg_dialog_wrong_activation_code),
                ((TextView) dialog.findViewById(R.id.tv_message_dialog)).getText().toString());
        // A wrong code keeps the dialog open, and no uploads folder is ever created in the stub's
        // store.
        assertTrue(dialog.isShowing());
        assertFalse(Files.exists(stub.store().resolve("uploads")));
    }

    @Test
    public void waitingContractsLeaveAsOneZipWithTheirChecksums() throws Exception {
        // Sends directly, skipping the activation-code dialog.
        new ContractSender(context).sendContracts();

        Path uploads = stub.store().resolve("uploads");
        // Waits until the uploads folder exists and holds exactly one file, the zip.
        AppHost.until(() -> Files.isDirectory(uploads) && uploads.toFile().list().length == 1);
        Map<String, byte[]> entries = new LinkedHashMap<>();
        // Every zip entry's bytes are kept under its name, in archive order.
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(uploads.toFile().listFiles()[0].toPath()))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                entries.put(entry.getName(), zip.readAllBytes());
            }
        }
        // Name of the photo file expected in the zip, obtained from Uploads.newPhoto.
        String photo = Uploads.newPhoto(context, 303);
        assertTrue(entries.containsKey("403/agent_403.jpg"));
        assertTrue(entries.containsKey("403/client_403.jpg"));
        assertTrue(entries.containsKey("403/" + photo));
        // checksum.json is an array: every element but the last pairs a filename with its SHA-1,
        // and the last holds a checksum over all of them.
        JsonArray sums = JsonParser.parseString(new String(entries.get("403/checksum.json"), StandardCharsets.UTF_8)).getAsJsonArray();
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < sums.size() - 1; i++) {
            JsonObject sum = sums.get(i).getAsJsonObject();
            // Each listed file is hashed again and compared; the hex strings are joined in list
            // order.
            String sha = sha1(entries.get("403/" + sum.get("filename").getAsString()));
            assertEquals(sha, sum.get("checkSum").getAsString());
            all.append(sha);
        }
        // Per-file sums plus the final one equal the zip's entry count, because checksum.json
        // lists itself nowhere; with three files, the zip and the array both hold four.
        assertEquals(entries.size(), sums.size());
        // The last checksum is UploadHashTask.sha1Hex of the per-file hex strings joined.
        assertEquals(UploadHashTask.sha1Hex(all.toString()), sums.get(sums.size() - 1).getAsJsonObject().get("checkSum").getAsString());
        String json = json(entries);
        // The contract JSON carries the contract number and the RETURNED state.
        assertTrue(json.contains("\"number\":\"C-LYO-0003\""));
        assertTrue(json.contains("\"state\":\"RETURNED\""));
    }

    private static String json(Map<String, byte[]> entries) {
        for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
            // Returns the first entry named 403/403_ followed by digits and .json.
            if (entry.getKey().matches("403/403_\\d+\\.json")) {
                return new String(entry.getValue(), StandardCharsets.UTF_8);
            }
        }
        throw new AssertionError("no contract JSON in " + entries.keySet());
    }

    private static String sha1(byte[] data) throws Exception {
        // Signum 1 keeps the digest positive, and %040x pads to 40 hex digits so leading zeros are
        // kept.
        return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(data)));
    }
}
