/*
 * Lets the user edit a vehicle's or material's readings and photos before it is marked for upload,
 * with optional reassignment to another office. onCreate reads the Vehicle from the intent extras
 * and hands it to the editable info view and the tabbed pager. The toolbar arrow, up navigation
 * and back key all go through onExitRequested, which asks for confirmation when edits or pending
 * photo changes exist; onConfirm then rolls those photo changes back. The reassign action instead
 * copies the edits and chosen office id into the vehicle, settles photo statuses, stores it,
 * broadcasts a refresh and buffers it for sync.
 */
package com.jaltenix.mc.ed.features.beginningoflife;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.adapter.VehiclePagerAdapter;
import com.jaltenix.mc.ed.data.model.Office;
import com.jaltenix.mc.ed.data.model.Photo;
import com.jaltenix.mc.ed.data.model.Preference;
import com.jaltenix.mc.ed.data.model.Vehicle;
import com.jaltenix.mc.ed.data.synchronization.SyncBuffer;
import com.jaltenix.mc.ed.features.office.OfficeFragment;
import com.jaltenix.mc.ed.features.office.OfficeSelectionListener;
import com.jaltenix.mc.mrz.utils.ConfirmDialogFragment;
import com.jaltenix.mc.mrz.utils.ConfirmListener;
import com.jaltenix.mc.ed.views.EditableVehicleInfoView;

import java.util.List;
import java.util.Locale;

/**
 * Receives ConfirmListener callbacks from the discard dialog and OfficeSelectionListener callbacks
 * from the office picker.
 */
public class VehicleBOLActivity extends AppCompatActivity implements ConfirmListener, OfficeSelectionListener {

    public static final String EXTRA_VEHICLE = "vehicle";

    /**
     * Holds the result of countToDeletePhotos, re-read each time the exit check or the
     * reassignment dialog runs.
     */
    private int pendingItemCount = 0;
    /**
     * Holds the result of countToAddPhotos, re-read at the same points as pendingItemCount.
     */
    private int pendingPhotoCount = 0;
    /**
     * Office chosen in the picker, 0 until one is chosen. applyVehicleEdits copies it into the
     * vehicle, and it survives recreation through onSaveInstanceState.
     */
    private int reassignedOfficeId = 0;
    private Vehicle vehicle;
    private EditableVehicleInfoView vehicleInfoView;

    private static final String EXTRA_REASSIGNED_OFFICE_ID = "reassigned_id_office";

    private static void closeDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * Pads the root by the system bar insets so content is not drawn under the bars. Consuming the
     * insets stops child views from applying them again.
     */
    private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets inset = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(inset.left, inset.top, inset.right, inset.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    private void onNavigationClick(View view) {
        onExitRequested();
    }

    private static void dismissDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    private void saveAndFinish() {
        // The status is set before update so that the stored record, the refresh broadcast and
        // the buffered copy all carry it.
        vehicle.setStatus(Vehicle.Status.WAITING_FOR_UPLOAD);
        vehicle.update(getBaseContext());
        Intent broadcastIntent = new Intent("ACTION_REFRESH");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getApplicationContext())
                .sendBroadcast(broadcastIntent);
        // Buffered under a key of the form vehicle/<id>, for example vehicle/42.
        SyncBuffer.put("vehicle/" + vehicle.getId(), vehicle);
        finish();
    }

    /**
     * Order matters: edits and the office id are copied first, then pending photo flags become
     * final, and only then is the vehicle saved.
     */
    private void confirmReassignment(DialogInterface dialog, int id) {
        applyVehicleEdits();
        resetPhotoStatuses();
        saveAndFinish();
    }

    private boolean isInputValid() {
        return vehicleInfoView.isInputValid();
    }

    /**
     * Shown instead of the office picker when the vehicle has contracts. It offers only a cancel
     * button.
     */
    private void showCannotReassignDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.bol_contract_warn_title);
        builder.setMessage(vehicle.isMaterial() ? R.string.warn_material_reassignment_has_contracts
                : R.string.warn_vehicle_reassignment_has_contracts);
        builder.setNegativeButton(R.string.cancel,
                (dialog, id) -> VehicleBOLActivity.dismissDialog(dialog, id));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Invalid input blocks leaving silently, so the user stays on the form. Counts are read fresh
     * on each call. If anything is pending, the discard confirmation is shown and its answer
     * arrives in onConfirm; otherwise the activity just finishes.
     */
    private void onExitRequested() {
        if (!isInputValid()) {
            return;
        }
        boolean hasChanges = vehicleInfoView.hasChanges();
        pendingPhotoCount = vehicle.countToAddPhotos(getBaseContext());
        pendingItemCount = vehicle.countToDeletePhotos(getBaseContext());
        if (hasChanges || pendingPhotoCount != 0 || pendingItemCount != 0) {
            ConfirmDialogFragment.newInstance(getResources().getString(R.string.dialog_title_alert),
                            getResources().getString(R.string.alert_bol_reject_saving) + "\n" + getResources().getString(R.string.warn_action_irreversible))
                    .show(getSupportFragmentManager(), "dialog");
        } else {
            finish();
        }
    }

    /**
     * Removes any picker already shown under the same tag before showing a new one. Adding to the
     * back stack lets the back key dismiss it by popping the transaction.
     */
    private void showOfficePicker() {
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        Fragment prev = getSupportFragmentManager()
                .findFragmentByTag("offices_tag");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        OfficeFragment fragment = OfficeFragment.newInstance();
        fragment.setCancelable(true);
        fragment.show(ft, "offices_tag");
    }

    private void showReassignConfirmation() {
        pendingPhotoCount = vehicle.countToAddPhotos(getBaseContext());
        pendingItemCount = vehicle.countToDeletePhotos(getBaseContext());
        // The format string receives the add count, then the delete count. With 3 photos to add
        // and 1 to delete, its two placeholders become 3 and 1.
        String message = String.format(Locale.getDefault(), getString(
                        vehicle.isMaterial() ? R.string.dialog_reassign_material_msg : R.string.dialog_reassign_vehicle_msg),
                pendingPhotoCount,
                pendingItemCount);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title_confirm);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.dialog_bol_reassign,
                (dialog, id) -> VehicleBOLActivity.this.confirmReassignment(dialog, id));
        builder.setNegativeButton(R.string.cancel,
                (dialog, id) -> VehicleBOLActivity.closeDialog(dialog, id));
        builder.show();
    }

    private void applyVehicleEdits() {
        Vehicle editedVehicle = vehicleInfoView.getVehicleData();
        vehicle.setKm(editedVehicle.getKm());
        vehicle.setGaz(editedVehicle.getGaz());
        vehicle.setAdblue(editedVehicle.getAdblue());
        vehicle.setTimeMeter(editedVehicle.getTimeMeter());
        // The value is written even when no office was picked, in which case it is 0.
        vehicle.setReassignedIdOffice(reassignedOfficeId);
    }

    /**
     * Turns pending flags into final ones, TO_DEL to DEL and TO_NEW to NEW, both on the object and
     * in storage by photo name. Because the first branch changes the status, a photo matches at
     * most one branch.
     */
    public void resetPhotoStatuses() {
        if (getBaseContext() == null) {
            return;
        }
        List<Photo> photos = Photo.getPhotosByVehicle(getBaseContext(), vehicle.getId());
        for (Photo photo : photos) {
            if (photo.getStatus() == Photo.Status.TO_DEL) {
                photo.setStatus(Photo.Status.DEL);
                Photo.updateStatusByName(getBaseContext(), photo.getName(), Photo.Status.DEL);
            }
            if (photo.getStatus() == Photo.Status.TO_NEW) {
                photo.setStatus(Photo.Status.NEW);
                Photo.updateStatusByName(getBaseContext(), photo.getName(), Photo.Status.NEW);
            }
        }
    }

    /**
     * Runs when the discard dialog is confirmed. Photos marked TO_DEL go back to OLD and are
     * marked valid, photos still TO_NEW are deleted, and the activity backs out with no vehicle
     * update.
     */
    @Override
    public void onConfirm() {
        List<Photo> photos = Photo.getPhotosByVehicle(getBaseContext(), vehicle.getId());
        for (Photo photo : photos) {
            if (photo.getStatus() == Photo.Status.TO_DEL) {
                photo.setStatus(Photo.Status.OLD);
                photo.markAsValid(getBaseContext());
            }
            if (photo.getStatus() == Photo.Status.TO_NEW) {
                photo.deleteByName(getBaseContext());
            }
        }
        onBackPressed();
    }

    @Override
    public void onOfficeSelected(Office office) {
        reassignedOfficeId = office.getId();
        VehicleBOLActivity activity = this;
        TextView officeNameView = (TextView) activity.findViewById(R.id.tv_bol_reassigned_office);
        if (vehicle.getIdOffice() == office.getId()) {
            officeNameView.setVisibility(View.GONE);
        } else {
            officeNameView.setVisibility(View.VISIBLE);
            int intro = vehicle.isMaterial() ? R.string.office_assign_material_msg : R.string.office_assign_vehicle_msg;
            StringBuilder messageBuilder = new StringBuilder(getString(intro));
            String textMsg = messageBuilder.append(" ").append(office.getLabel()).toString();
            SpannableStringBuilder visibleText = new SpannableStringBuilder(textMsg);
            visibleText.setSpan(new StyleSpan(Typeface.BOLD), getString(intro)
                    .length(), textMsg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            officeNameView.setText(visibleText);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onExitRequested();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 34 and above the window draws edge to edge, and the inset listener below restores
        // padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        }
        setContentView(R.layout.activity_vehicle_bol);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.activity_vehicle_bol_layout),
                    (view, insets) -> VehicleBOLActivity.applyWindowInsets(view, insets));
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Without extras, setup stops here, before the toolbar, views and saved office id are
        // handled.
        if (getIntent().getExtras() == null) {
            return;
        }
        vehicle = (Vehicle) getIntent().getExtras().get(EXTRA_VEHICLE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tb_bol_vehicle);
        toolbar.setTitle(getString(vehicle.isMaterial() ? R.string.title_activity_material_bol : R.string.title_activity_vehicle_bol));
        toolbar.setNavigationOnClickListener(view -> {
            VehicleBOLActivity.this.onNavigationClick(view);
        });
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
        vehicleInfoView = (EditableVehicleInfoView) findViewById(R.id.vehicle_info_view);
        vehicleInfoView.setVehicle(vehicle);
        VehiclePagerAdapter adapter = new VehiclePagerAdapter(getSupportFragmentManager(), getBaseContext(), vehicle);
        ViewPager viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        if (savedInstanceState != null) {
            reassignedOfficeId = savedInstanceState.getInt(EXTRA_REASSIGNED_OFFICE_ID);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_vehicle_bol, menu);
        // The reassign-office item is shown only when that preference is stored; otherwise it
        // keeps its visibility from the menu resource.
        if (Preference.isStored(getBaseContext(), Preference.VEHICLE_REASSIGN_OFFICE)) {
            menu.findItem(R.id.action_bol_reassign_office).setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is the platform's back key code, sent through the same exit check as the toolbar
        // arrow. Returning true keeps the default back handling from running.
        if (keyCode == 4) {
            onExitRequested();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Reassignment runs only when input is valid, and office reassignment is refused while the
        // vehicle has any contracts.
        if (id == R.id.action_bol_reassign && isInputValid()) {
            showReassignConfirmation();
        }
        if (id == R.id.action_bol_reassign_office) {
            if (vehicle.getContracts(getBaseContext()).isEmpty()) {
                showOfficePicker();
            } else {
                showCannotReassignDialog();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the chosen office so onCreate can restore it.
        outState.putInt(EXTRA_REASSIGNED_OFFICE_ID, reassignedOfficeId);
        super.onSaveInstanceState(outState);
    }

    public Vehicle getVehicle() {
        return vehicle;
    }
}
