/*
 * Each test starts after the sync helper in Inspections has logged an agent in and synced, and
 * stops the backend afterwards. The UI tests click a row or the terms button, then viewed() waits
 * for the chooser the app starts, unwraps its view intent and reads the shared file from the app's
 * external files folder. One test reads a contract row straight from ContractsProvider to check
 * what Contract.fromCursor keeps.
 */
package com.jaltenix.mc.ed.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import com.jaltenix.mc.ed.data.contentproviders.ContractsProvider;
import com.jaltenix.mc.ed.data.model.Contract;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltenix.mc.ed.features.choice.ChoiceActivity;
import com.jaltenix.mc.ed.features.choice.ClosedContractsFragment;
import com.jaltenix.mc.ed.features.inspection.Inspections;
import com.jaltenix.mc.ed.features.inspection.MainActivity;
import com.jaltenix.mc.equipment.AppHost;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.equipment.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.BackendStub;

/**
 * Documents fetched from the stand-in and handed to a PDF viewer (another app) through the
 * FileProvider: a closed contract's PDF, and the company's terms that the sync downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class ContractDocumentsTest {

    private Application context;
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

    @Test
    public void closedContractPdfIsDownloadedAndHandedToAViewer() throws Exception {
        ChoiceActivity home = Robolectric.buildActivity(ChoiceActivity.class, new Intent(context, ChoiceActivity.class))
                .setup().get();
        // Stays null when no ClosedContractsFragment is attached, and the wait below then fails on
        // a null list.
        RecyclerView list = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ClosedContractsFragment) {
                list = fragment.requireView().findViewById(R.id.contract_list);
            }
        }
        // The lambda needs an effectively final variable, and list is assigned inside the loop.
        RecyclerView closed = list;
        // Each check measures and lays the list out at 1080 by 4000 pixels so it binds rows for
        // what its adapter holds now; the wait ends when exactly one closed contract row is shown.
        AppHost.until(() -> {
            closed.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            closed.layout(0, 0, 1080, 4000);
            return closed.getChildCount() == 1;
        });

        closed.getChildAt(0).performClick();

        String pdf = viewed();
        assertTrue(pdf.startsWith("%PDF"));
        // The contract's own number must be in the PDF text, so the file is that contract's
        // document and not just any PDF.
        assertTrue(pdf.contains("rental contract C-LYO-0000"));
    }

    @Test
    public void aClosedContractReadForItsRowKeepsItsVehicle() {
        try (Cursor row = context.getContentResolver().query(ContractsProvider.CONTENT_URI, null, "number = ?",
                new String[]{"C-LYO-0000"}, null)) {
            assertTrue(row.moveToFirst());
            Contract contract = Contract.fromCursor(context, row);
            // The vehicle id on the object must equal the raw id_vehicle column of the same row.
            assertEquals(row.getInt(row.getColumnIndexOrThrow("id_vehicle")), contract.getIdVehicle());
            assertTrue(contract.isValid());
        }
    }

    @Test
    public void companyTermsThatTheSyncDownloadedOpenInAViewer() throws Exception {
        // The sync downloads the terms in the background, so the test waits for the file before
        // opening the inspection screen.
        File terms = new File(context.getExternalFilesDir(null), "1001_cgu.pdf");
        AppHost.until(terms::exists);
        MainActivity inspection = Robolectric.buildActivity(MainActivity.class,
                Inspections.openIntent(context, "C-LYO-0001")).setup().get();

        inspection.findViewById(R.id.cgu_btn).performClick();

        assertTrue(viewed().startsWith("%PDF"));
    }

    @Test
    public void companyTermsNoLongerOnTheDeviceAreDownloadedBeforeTheViewerOpens() throws Exception {
        File terms = new File(context.getExternalFilesDir(null), "1001_cgu.pdf");
        AppHost.until(terms::exists);
        // With the file gone, the click must fetch the terms again before the viewer opens.
        assertTrue(terms.delete());
        MainActivity inspection = Robolectric.buildActivity(MainActivity.class,
                Inspections.openIntent(context, "C-LYO-0001")).setup().get();

        inspection.findViewById(R.id.cgu_btn).performClick();

        assertTrue(viewed().startsWith("%PDF"));
    }

    /** The content of the PDF that the app handed to a viewer, through a chooser. */
    private String viewed() throws Exception {
        // The document is fetched off the main thread, so the started activity appears only after
        // some waiting.
        AppHost.until(() -> shadowOf(context).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        // The PDF must reach the viewer as a content URI of the app's FileProvider; its last path
        // segment is then read as a file name in the external files folder.
        assertEquals("com.jaltenix.mc.ed.fileprovider", view.getData().getAuthority());
        File file = new File(context.getExternalFilesDir(null), view.getData().getLastPathSegment());
        // ISO_8859_1 maps each byte to one character, so the binary PDF decodes without loss and
        // its header and text can be searched.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }
}
