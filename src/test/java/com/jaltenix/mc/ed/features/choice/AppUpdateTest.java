/*
 * Tests the home screen's self-update under Robolectric. setUp writes files/app.json into a seed
 * copy announcing version code 300400000 with a release note, starts the backend, logs in and
 * opens the home. acceptTheOfferAndDownload waits for the UpdateDialogFragment, accepts it, reads
 * the single queued DownloadManager request and copies the URL it names into its destination file,
 * doing the transfer the download manager would. Each test then broadcasts
 * ACTION_DOWNLOAD_COMPLETE and checks whether the home starts an installer intent, which depends
 * on the package and signature info registered for the downloaded archive.
 */
package com.jaltenix.mc.ed.features.choice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaltenix.mc.equipment.AppHost;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.equipment.TestBackend;
import com.jaltenix.mc.mrz.utils.UpdateDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import backend.BackendStub;

/**
 * The app's self-update: the home screen asks the stand-in for a newer version, offers it, and the
 * APK that the download manager (played by the test) fetches from the stand-in goes to the
 * installer (another app) only when it is this app, signed alike.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    private Application context;
    private BackendStub stub;
    /**
     * Controller kept so tearDown can take the home through pause, stop and destroy.
     */
    private ActivityController<ChoiceActivity> home;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // as on a device, the public Downloads folder lies in the external storage (Robolectric keeps them apart)
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // A copy of the seed, so writing app.json leaves the shared SEED unchanged for other
        // tests.
        Path seed = TestBackend.copySeed();
        Files.writeString(seed.resolve("files/app.json"),
                "{\"version\":\"3.4.0\",\"version_code\":300400000,\"release_note\":\"Faster uploads.\"}");
        stub = TestBackend.start(context, seed);
        TestBackend.loginAs(context, seed, "alice");
        // setup() brings the home to resumed; the update offer it then shows is awaited in
        // acceptTheOfferAndDownload.
        home = Robolectric.buildActivity(ChoiceActivity.class, new Intent(context, ChoiceActivity.class)).setup();
    }

    @After
    public void tearDown() throws Exception {
        // Ends the activity's lifecycle in order before the backend it talked to stops.
        home.pause().stop().destroy();
        TestBackend.stop(stub);
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        File apk = acceptTheOfferAndDownload();
        // Gives the installed app and the downloaded archive the same package name and the same
        // signature, the case the home accepts.
        Signature signature = new Signature("0a1b2c3d");
        PackageManager packages = context.getPackageManager();
        // Changes the app's own registered PackageInfo, so the code under test reads this
        // signature back for the installed app.
        shadowOf(packages).getInternalMutablePackageInfo(context.getPackageName()).signatures = new Signature[]{signature};
        PackageInfo archive = new PackageInfo();
        archive.packageName = context.getPackageName();
        archive.signatures = new Signature[]{signature};
        // Registers what PackageManager.getPackageArchiveInfo returns for this file path.
        shadowOf(packages).setPackageArchiveInfo(apk.getPath(), archive);

        // No real download runs, so the completion broadcast is sent by hand; settle lets its
        // receiver run.
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        AppHost.settle();

        Intent install = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // the installer, another app, reads the archive through the app's FileProvider
        assertEquals("com.jaltenix.mc.ed.fileprovider", install.getData().getAuthority());
        // Masking keeps only the read-grant bit, so other flags on the intent don't affect the
        // check.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Reads through the content URI as the installer would, and checks it gives back the same
        // bytes as the downloaded file.
        try (InputStream read = context.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(Files.readAllBytes(apk.toPath()), read.readAllBytes());
        }
    }

    @Test
    public void aDownloadThatIsNotThisAppSignedAlikeIsNotInstalled() throws Exception {
        // No archive info is registered for this file, so it is not recognized as this app signed
        // alike and no activity starts.
        acceptTheOfferAndDownload();

        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        AppHost.settle();

        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    /**
     * Waits for the update offer, accepts it, then plays the download manager: fetches the
     * requested URL into the requested file, which it returns.
     */
    private File acceptTheOfferAndDownload() throws Exception {
        // One-element array so the polling lambda can hand the found dialog out.
        UpdateDialogFragment[] offer = new UpdateDialogFragment[1];
        AppHost.until(() -> {
            for (Fragment fragment : home.get().getSupportFragmentManager().getFragments()) {
                if (fragment instanceof UpdateDialogFragment) {
                    offer[0] = (UpdateDialogFragment) fragment;
                }
            }
            return offer[0] != null;
        });
        // The dialog shows the release_note written into app.json.
        assertEquals("Faster uploads.",
                ((TextView) offer[0].requireView().findViewById(R.id.dialog_update_message)).getText().toString());

        offer[0].requireView().findViewById(R.id.button_yes).performClick();
        AppHost.settle();

        DownloadManager downloads = context.getSystemService(DownloadManager.class);
        long id;
        try (Cursor queued = downloads.query(new DownloadManager.Query())) {
            // Accepting queued exactly one download; its id leads to the request the app built.
            assertEquals(1, queued.getCount());
            queued.moveToFirst();
            id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        }
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        Uri source = shadowOf(request).getUri();
        // The download URL carries the offered version_code as appCode.
        assertEquals("300400000", source.getQueryParameter("appCode"));
        // The destination is a file URI chosen by the app; its path is where the fetched bytes go.
        File apk = new File(shadowOf(request).getDestination().getPath());
        // Fetched straight from the backend with java.net.URL, overwriting any file already there.
        try (InputStream in = new URL(source.toString()).openStream()) {
            Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return apk;
    }
}
