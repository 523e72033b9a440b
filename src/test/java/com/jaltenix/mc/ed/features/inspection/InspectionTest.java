/*
 * Runs the classic inspection's jobs on MainActivity under Robolectric and checks what each leaves
 * behind. Where a button starts another screen, the test takes the intent MainActivity started,
 * builds that screen with follow, drives it, then hands its result back with answer. Outcomes are
 * read from the views, from model classes reading the local store, from the SyncBuffer, from the
 * contracts content provider and from the service the application started. Every test starts from
 * the data syncAsAlice leaves and stops the stub in tearDown.
 */
package com.jaltenix.mc.ed.features.inspection;

import static com.jaltenix.mc.ed.features.inspection.Inspections.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.ListFragment;

import com.jaltenix.mc.ed.data.model.Photo;
import com.jaltenix.mc.ed.features.inspection.damage.DefinePhotoActivity;
import com.jaltenix.mc.ed.features.inspection.sign.SignActivity;

import java.io.File;
import java.io.OutputStream;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.contentproviders.ContractsProvider;
import com.jaltenix.mc.ed.data.model.Customer;
import com.jaltenix.mc.ed.data.model.Preference;
import com.jaltenix.mc.ed.data.model.Vehicle;
import com.jaltenix.mc.ed.data.synchronization.SyncBuffer;
import com.jaltenix.mc.ed.data.synchronization.UpSynchroService;
import com.jaltenix.mc.ed.features.customer.CustomerListActivity;
import com.jaltenix.mc.ed.features.documents.CustomerDocumentActivity;
import com.jaltenix.mc.ed.features.vehicle.VehicleListActivity;
import com.jaltenix.mc.mrz.utils.ErrorDialogFragment;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.equipment.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.jaltenix.mc.ed.adapter.OptionAdapter;
import com.jaltenix.mc.ed.adapter.OptionAdapter2;
import com.jaltenix.mc.ed.data.model.OptionType;
import com.jaltenix.mc.ed.features.inspection.option.OptionState;
import com.jaltenix.mc.ed.views.GeneralPhotoView;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import java.util.List;

import backend.BackendStub;

/**
 * The classic inspection's jobs, each from MainActivity as the home screen's contract row opens it,
 * on the data a sync from the backend stand-in leaves after alice's login.
 */
@RunWith(RobolectricTestRunner.class)
public class InspectionTest {

    private Context context;
    /**
     * Returned by syncAsAlice and kept only so tearDown can stop it after every test.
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

    @Test
    public void contractPageShowsTheContractAndChangesItsCustomerAndLicence() throws Exception {
        MainActivity main = Inspections.open(context, "C-LYO-0001", 0);
        assertEquals("Contract C-LYO-0001", text(main, R.id.tv_info));
        // Both dates are formatted as day, short month, year and 24-hour time.
        assertEquals("Expected from 02 Jun 2025 09:00 to 05 Jun 2025 18:00", text(main, R.id.tv_info_dates));
        assertEquals("Jean Martin", text(main, R.id.customer));

        // change the customer: the list, searched, gives back the pick
        main.findViewById(R.id.bt_cu_change).performClick();
        // The intent is kept because answer needs it to deliver the list's pick back to
        // MainActivity for that request.
        Intent started = shadowOf(main).getNextStartedActivity();
        ActivityController<CustomerListActivity> listScreen = follow(started, CustomerListActivity.class);
        CustomerListActivity list = listScreen.get();
        row(list.findViewById(R.id.customer_list), "Bernard").performClick();
        answer(main, started, listScreen);
        assertEquals("Sophie Bernard", text(main, R.id.customer));

        // her driving licence: deleted, then a new one added and saved
        main.findViewById(R.id.customer_button).performClick();
        started = shadowOf(main).getNextStartedActivity();
        ActivityController<CustomerDocumentActivity> documentsScreen = follow(started, CustomerDocumentActivity.class);
        CustomerDocumentActivity documents = documentsScreen.get();
        documents.findViewById(R.id.more_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        documents.findViewById(R.id.add).performClick();
        ((TextView) documents.findViewById(R.id.document_number_field)).setText("77XY00001");
        // Each pair is a date button's id and the year to pick; the month index 4 is May, since
        // DatePickerDialog counts months from 0, and the day is 20.
        int[][] dates = {{R.id.issued_button, 2010}, {R.id.expiry_button, 2035}, {R.id.birth_date_button, 1990}};
        for (int[] date : dates) {
            documents.findViewById(date[0]).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(date[1], 4, 20);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        // Saving asks for confirmation, which the next line gives.
        shadowOf(documents).clickMenuItem(R.id.action_save);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        answer(main, started, documentsScreen);

        // A Customer with only its id set is enough to read her stored documents; exactly one
        // document shows that the deleted licence did not stay.
        Customer bernard = new Customer();
        bernard.setId(202);
        assertEquals(1, bernard.getDocuments(context).size());
        assertEquals("77XY00001", bernard.getDriverLicense(context).getNumber());
        // The licence label on the contract page shows the valid-licence text for the newly saved
        // document.
        assertEquals(context.getString(R.string.valid_driver_license), text(main, R.id.license));
    }

    @Test
    public void aReadingBelowThePreviousKmIsRefusedWithTheValidatorsMessage() throws Exception {
        Preference.VEHICLE_DEPARTURE_CHANGE.enable(context);
        MainActivity main = Inspections.open(context, "C-LYO-0001", 1);
        View departure = main.findViewById(R.id.departure_idea);
        TextView km = departure.findViewById(R.id.distance_text);
        // The departure page shows the vehicle's stored reading of 42150.
        assertEquals("42150", km.getText().toString());

        km.setText("42000");
        // Leaving the page by a swipe runs the validation: 42000 is below 42150, so the error
        // dialog appears.
        Inspections.swipe(main.findViewById(R.id.pager));

        ErrorDialogFragment error = (ErrorDialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals(main.getString(R.string.km_departure_lower_message),
                ((TextView) error.requireView().findViewById(R.id.dialog_message)).getText().toString());
        // The refused reading is replaced by the previous 42150.
        assertEquals("42150", km.getText().toString());

        // change vehicle: the agency's vehicles, the pick comes back to the page
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        main.findViewById(R.id.vehicle_departure_choice).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        ActivityController<VehicleListActivity> vehiclesScreen = follow(started, VehicleListActivity.class);
        VehicleListActivity vehicles = vehiclesScreen.get();
        row(vehicles.findViewById(R.id.list), "EF-456-GH").performClick();
        answer(main, started, vehiclesScreen);
        assertEquals("Trafic L2H1 dCi 130", text(main, R.id.nameText));
        // The chosen vehicle's own reading of 88020 replaces the old one in the km field.
        assertEquals("88020", km.getText().toString());
    }

    @Test
    public void aDepartureReadingFarAboveTheVehiclesIsNotTakenIntoTheContract() throws Exception {
        MainActivity main = Inspections.open(context, "C-LYO-0001", 1);
        ((TextView) main.findViewById(R.id.departure_idea).findViewById(R.id.distance_text)).setText("42651");

        // collectFragmentContracts copies the pages' fields into the contract; a reading 501 above
        // the stored 42150 is not taken, so pickup km stays 42150.
        main.collectFragmentContracts();
        assertEquals(42150, main.getContract().getPickupKm());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGeneralPhotoIsTakenForItsPosition() throws Exception {
        Inspections.installAppFor(context, MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera permission is granted beforehand so the click goes straight to the camera
        // instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Inspections.open(context, "C-LYO-0001", 2);
        GeneralPhotoView tile = main.findViewById(R.id.photoView2);
        tile.findViewById(R.id.imageView).performClick();
        takePicture(main, 3000, 2000);

        // The new picture is found among vehicle 301's photos by its status 5.
        Photo front = Photo.getPhotosByVehicle(context, 301).stream()
                .filter(photo -> photo.getStatus() == 5).findFirst().get();
        // The tile clicked gives the photo position 1 and type 4.
        assertEquals(1, front.getIdDamagePosition());
        assertEquals(4, front.getIdDamageType());
        // the tile shows the picture once it is downscaled, not while the camera's full size is there
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), front.getName());
        // The tile must not report a photo while the file on disk is still wider than 2160 pixels.
        assertFalse(tile.getHasPhoto() && widthOf(file) > 2160);
        waitFor(tile::getHasPhoto);
        // Once the tile shows the photo, the 3000-pixel-wide capture has been scaled down to 2160
        // pixels wide.
        assertEquals(2160, widthOf(file));
    }

    @Test
    public void aGeneralPhotoAsksForTheCameraFirst() throws Exception {
        Inspections.installAppFor(context, MediaStore.ACTION_IMAGE_CAPTURE);
        MainActivity main = Inspections.open(context, "C-LYO-0001", 2);
        main.findViewById(R.id.photoView2).findViewById(R.id.imageView).performClick();
        // Without the permission, the click requests only CAMERA.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.CAMERA), List.of(asked.requestedPermissions));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Feeding back a granted result is what starts the capture intent.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivity().getAction());
    }

    /**
     * Reads only the image header; inJustDecodeBounds makes decodeFile allocate no pixels, and
     * outWidth is -1 when the file cannot be decoded.
     */
    private static int widthOf(File picture) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picture.getPath(), bounds);
        return bounds.outWidth;
    }

    @Test
    public void aDamagePhotoIsQualifiedAndSaved() throws Exception {
        Inspections.installAppFor(context, MediaStore.ACTION_IMAGE_CAPTURE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Inspections.open(context, "C-LYO-0001", 3);
        main.findViewById(R.id.fab_add_photo).performClick();

        takePicture(main);

        // After the capture, MainActivity starts DefinePhotoActivity to qualify the picture.
        Intent started = shadowOf(main).getNextStartedActivity();
        ActivityController<DefinePhotoActivity> qualifyScreen = follow(started, DefinePhotoActivity.class);
        DefinePhotoActivity qualify = qualifyScreen.get();
        qualify.findViewById(R.id.position_button).performClick();
        idle();
        pick(qualify, "damage_position_tag", "Front bumper");
        pick(qualify, "damage_type_tag", "Scratch");
        // The position button shows the zone and the chosen position joined by an en dash.
        assertEquals("Front – Front bumper", text(qualify, R.id.position_button));
        qualify.findViewById(R.id.firstImageButton).performClick();
        View drawing = qualify.findViewById(R.id.drawing_view);
        long t = SystemClock.uptimeMillis();
        // Three touch events draw one stroke from (100,100) to (160,140) on the drawing view.
        drawing.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 160, 140, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 160, 140, 0));
        qualify.findViewById(R.id.button).performClick();
        answer(main, started, qualifyScreen);

        // Keeps the last photo with status 5 among vehicle 301's photos, the one just saved.
        Photo damage = null;
        for (Photo photo : Photo.getPhotosByVehicle(context, 301)) {
            if (photo.getStatus() == 5) {
                damage = photo;
            }
        }
        // Front bumper is stored as position 9 and Scratch as type 1.
        assertEquals(9, damage.getIdDamagePosition());
        assertEquals(1, damage.getIdDamageType());
        assertTrue(new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), damage.getName()).length() > 0);
        // Looks up the Scratch row in MainActivity's photo list after saving.
        row(main.findViewById(R.id.vehicle_photos_recycler_view), "Scratch");
    }

    @Test
    public void theChecklistStateIsKept() throws Exception {
        // Built with a controller rather than through open so recreate can rebuild the same
        // activity below.
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, Inspections.openIntent(context, "C-LYO-0001")).setup();
        ((ViewPager) controller.get().findViewById(R.id.pager)).setCurrentItem(4);
        idle();
        assertFalse(option(controller.get(), "GPS").isChecked());
        option(controller.get(), "GPS").performClick();
        ((TextView) controller.get().findViewById(R.id.other_equipment)).setText("Child seat");

        // recreate destroys and rebuilds the activity; the ticked GPS box and the typed text must
        // come back from the saved state.
        controller.recreate();
        idle();
        MainActivity main = controller.get();
        assertTrue(option(main, "GPS").isChecked());
        assertFalse(option(main, "Spare wheel").isChecked());
        assertEquals("Child seat", text(main, R.id.other_equipment));
    }

    @Test
    public void theChecklistRowsShowTheirStatesInARecyclerToo() throws Exception {
        MainActivity main = Inspections.open(context, "C-LYO-0001", 4);
        ListView list = main.findViewById(R.id.checklist_list);
        // Waits until the checklist list has rows before its adapter's cursor is read.
        waitFor(() -> list.getCount() > 0);
        OptionAdapter options = (OptionAdapter) list.getAdapter();
        options.getCursor().moveToFirst();
        OptionType first = OptionType.fromCursor(options.getCursor());
        // OptionAdapter2 is built over the list's adapter and shown in a new RecyclerView, to
        // check that it shows the same states.
        OptionAdapter2 rows = new OptionAdapter2(options, R.layout.item_option);
        RecyclerView recycler = new RecyclerView(main);
        recycler.setLayoutManager(new LinearLayoutManager(main));
        recycler.setAdapter(rows);

        // Marking only the first option as checked must tick its box in the recycler row named
        // after it.
        rows.setStates(List.of(new OptionState(first.getId(), OptionAdapter.OptionStates.STATE_CHECKED)));
        CheckBox box = row(recycler, OptionType.localizedNameOf(first)).findViewById(R.id.controlCheckBox);
        assertTrue(box.isChecked());
    }

    @Test
    public void bothSignaturesEnableTheFinish() throws Exception {
        MainActivity main = Inspections.open(context, "C-LYO-0001", 5);
        // The finish stays disabled until both signatures exist; after the client's alone it is
        // still disabled.
        assertFalse(endEnabled(main));

        // the customer signs with a new quotation and the terms accepted; the agent sets the
        // one-way return agency
        sign(main, R.id.signClient, client -> {
            ((TextView) client.findViewById(R.id.sign_ti_edt_price)).setText("200.00");
            client.findViewById(R.id.cb_button_checkbox).performClick();
        });
        assertFalse(endEnabled(main));
        sign(main, R.id.signAgent, agent -> {
            agent.findViewById(R.id.sign_select_agency).performClick();
            // Picking the VIL agency sets the contract's return office to 12.
            pick(agent, "offices_tag", "VIL");
        });

        assertTrue(endEnabled(main));
        main.collectFragmentContracts();
        Contract signed = main.getContract();
        // The typed 200.00 becomes a quotation of 200.0.
        assertEquals(200.0, signed.getQuotation(), 0.001);
        assertEquals(12, signed.getReturnIdOffice());
        // Both signature images are written as non-empty files in the app's private photos
        // directory, named by the contract.
        File photos = context.getDir("photos", Context.MODE_PRIVATE);
        assertTrue(new File(photos, signed.getClientSignature()).length() > 0);
        assertTrue(new File(photos, signed.getAgentSignature()).length() > 0);
    }

    @Test
    public void finishingAReturnSetsStatus3AndQueuesTheContract() throws Exception {
        MainActivity main = Inspections.open(context, "C-LYO-0003", 1);
        View back = main.findViewById(R.id.return_idea);
        ((TextView) back.findViewById(R.id.time_meter_edit_text)).setText("1300");
        ((TextView) back.findViewById(R.id.tank_level_edit_text)).setText("15");
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(5);
        idle();
        sign(main, R.id.signClient, client -> {
            ((Spinner) client.findViewById(R.id.sign_result_type_list)).setSelection(2);
            ((TextView) client.findViewById(R.id.final_price)).setText("700");
        });
        // The agent's damages choice at index 1 ends as NO_DAMAGE on the queued contract.
        sign(main, R.id.signAgent, agent -> ((Spinner) agent.findViewById(R.id.sign_spinner_damages_list)).setSelection(1));

        shadowOf(main).clickMenuItem(R.id.action_end_inspection);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(main.isFinishing());
        Contract queued = (Contract) SyncBuffer.getBuffer().get("contract/C-LYO-0003");
        // The contract queued under contract/C-LYO-0003 carries status 3 and the typed return
        // values.
        assertEquals(3, queued.getStatus());
        assertEquals(1300, queued.getReturnTimeMeter());
        assertEquals(15, queued.getReturnGaz());
        assertEquals(700.0, queued.getFinalAmount(), 0.001);
        assertEquals(Contract.Damages.NO_DAMAGE, queued.getHasDamages());
        assertTrue(new File(context.getDir("photos", Context.MODE_PRIVATE), queued.getClientSignature()).exists());
        try (Cursor row = context.getContentResolver().query(ContractsProvider.CONTENT_URI, new String[]{"status"}, "_id=403", null, null)) {
            row.moveToFirst();
            assertEquals(3, row.getInt(0));
        }
        // Finishing also writes the return time meter to vehicle 303.
        assertEquals(1300, Vehicle.findById(context, 303).getTimeMeter());
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpSynchroService.class.getName(), upload.getComponent().getClassName());
        // UpSynchroService is started with start_now set, so the queued contract is uploaded.
        assertTrue(upload.getBooleanExtra("start_now", false));
    }

    @Test
    public void aReturnOpensWithTheFuelBarAtThePickupLevel() throws Exception {
        // picked up with 5 litres; the stored vehicle now holds 20, past the bar's last level
        Intent intent = Inspections.openIntent(context, "C-LYO-0003");
        ((Contract) intent.getSerializableExtra("contract")).setPickupGaz(5);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        SeekBar fuel = main.findViewById(R.id.return_idea).findViewById(R.id.tank_level).findViewById(R.id.seek_bar);
        // The return page's fuel bar starts at the contract's pickup level of 5.
        assertEquals(5, fuel.getProgress());
    }
}
