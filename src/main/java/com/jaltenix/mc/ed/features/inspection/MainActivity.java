/*
 * Runs a tabbed inspection of one contract. A ViewPager of fragments from InspectionPagerAdapter
 * produces partial contracts, and these are merged into a ContractAggregator whenever a page
 * scrolls or is selected, and again before the end-inspection menu action. Ending the inspection
 * first passes a tank-level check. completeInspection then validates photos and the driver
 * licence, commits pending photo states, stamps dates and meters, saves everything, queues the
 * contract in SyncBuffer and starts UpSynchroService. Back, up and the toolbar navigation all ask
 * for confirmation, and onConfirm rolls pending photo changes back. The two receivers are
 * registered in onResume and removed in onPause.
 */
package com.jaltenix.mc.ed.features.inspection;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Chronometer;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import checklist.ChecklistFragment;
import app.photos.PhotoCaptureFragment;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.data.ContractAggregator;
import com.jaltenix.mc.ed.data.model.Accessory;
import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.model.Document;
import com.jaltenix.mc.ed.data.model.Photo;
import com.jaltenix.mc.ed.data.model.Preference;
import com.jaltenix.mc.ed.data.model.Vehicle;
import com.jaltenix.mc.ed.data.synchronization.SyncBuffer;
import com.jaltenix.mc.ed.data.synchronization.UpSynchroService;
import com.jaltenix.mc.ed.extensions.AlertDialogExtensionsKt;
import com.jaltenix.mc.ed.features.inspection.damage.VehiclePhotoFragment;
import com.jaltenix.mc.ed.features.inspection.sign.ContractSignFragment;
import com.jaltenix.mc.ed.features.vehicle.VehicleInfoFragment;
import com.jaltenix.mc.ed.features.vehicle.VehicleSelection;
import com.jaltenix.mc.mrz.utils.AppLogger;
import com.jaltenix.mc.mrz.utils.ConfirmDialogFragment;
import com.jaltenix.mc.mrz.utils.ConfirmListener;
import com.jaltenix.mc.mrz.utils.DateUtils;
import com.jaltenix.mc.mrz.utils.ErrorDialogFragment;
import com.jaltenix.mc.mrz.utils.IntentChecker;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity
        implements ConfirmListener, VehicleSelection
{
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * verifyReceiver listens for this action and answers each one with a FIELDS_VERIFIED_ACTION
     * broadcast that carries no extras.
     */
    public static final String VERIFY_FIELDS_ACTION = "com.jaltenix.mc.ed.VERIFY_FIELDS";
    public static final String FIELDS_VERIFIED_ACTION = "com.jaltenix.mc.ed.FIELDS_VERIFIED";

    public static final String NEW_VEHICLE_SELECTED_ACTION = "ACTION_NEW_VEHICLE_SELECTED";
    /**
     * Sent through LocalBroadcastManager on every scroll state change of the pager, after the soft
     * keyboard is hidden.
     */
    public static final String PAGE_SCROLLED_ACTION = "ACTION_PAGE_SCROLLED";

    /**
     * Bundle keys read in onCreate and written in onSaveInstanceState; CONTRACT_KEY is also the
     * extra name read from the launching intent.
     */
    private static final String AGGREGATOR_KEY = "aggregator";
    private static final String READY_TO_SEND_KEY = "is_ready_to_send";

    private static final String CONTRACT_KEY = "contract";
    /**
     * Page index that both the tank warning and navigateToErrorPage jump to.
     */
    private static final int ADVICE_POSITION = 1;

    private static final String MAILTO_SCHEME = "mailto";

    private ViewPager viewPager;
    private MenuItem sendMenuItem;
    private InspectionPagerAdapter pagerAdapter;
    private Contract contract;
    private ContractAggregator aggregator;
    /**
     * Mirrors the enabled state of the end-inspection menu item so it survives recreation and is
     * applied again in onPrepareOptionsMenu.
     */
    private boolean readyToSend = false;
    private int currentPage = 0;
    /**
     * Set after the first zero-tank warning, so later end attempts go straight to the confirmation
     * dialog instead of warning again.
     */
    private boolean tankAlertShown = false;

    /**
     * Created only when the ANALYTICS preference is stored; completeInspection logs only under
     * that same preference check.
     */
    private FirebaseAnalytics analytics;

    private static final String TEL_SCHEME = "tel:";
    private static final String GEO_QUERY_PREFIX = "geo:0,0?q=";

    /**
     * Registered in onResume for VERIFY_FIELDS_ACTION only, so the action test inside is a second
     * guard on the same condition.
     */
    private final BroadcastReceiver verifyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent source) {
            if (VERIFY_FIELDS_ACTION.equals(source.getAction())) {
                Intent broadcast = new Intent();
                broadcast.setAction(FIELDS_VERIFIED_ACTION);
                sendBroadcast(broadcast);
            }
        }
    };

    /**
     * The confirm fragment is shown with the tag "dialog"; the activity's onConfirm is the
     * ConfirmListener method that discards pending photo changes and finishes.
     */
    private void showExitDialog() {
        ConfirmDialogFragment.newInstance(
                getResources().getString(R.string.exit_title),
                getResources().getString(R.string.exit_confirm) + "\n" +
                getResources().getString(R.string.exit_question)
                ).show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Used when no app handles an intent or its launch throws; the positive button opens the
     * system default-apps settings so the user can pick a handler, and cancel just closes.
     */
    private void showErrorDialog(@StringRes final int title, @StringRes final int msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.verify_app, this::openDefaultAppsSettings);
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private void openDefaultAppsSettings(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS);
        startActivity(intent);
    }

    /**
     * Last confirmation before saving: Yes runs completeInspection through onConfirmSaveClick, and
     * Cancel only dismisses, leaving every entered value in place.
     */
    private void showTankLevelDialog() {
        String message = getString(R.string.tank_confirm) + "\n" + getString(R.string.proceed_question);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tank_measure);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.yes, this::onConfirmSaveClick);
        builder.setNegativeButton(R.string.cancel, MainActivity::dismissDialog);
        builder.show();
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Installed only on Android 14 and above, where the window is drawn edge to edge: the toolbar
     * takes the top and side insets, the tabs the bottom and side insets, and the pager only the
     * sides.
     */
    private static WindowInsetsCompat applyInsets(View view, WindowInsetsCompat windowInsets)
    {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

        // Apply the insets paddings to the views.
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setPadding(insets.left, insets.top, insets.right, 0);

        TabLayout tabs = view.findViewById(R.id.tabs);
        tabs.setPadding(insets.left, 0, insets.right, insets.bottom);

        view.findViewById(R.id.pager).setPadding(insets.left, 0, insets.right, 0);

        // Return CONSUMED so child views don't receive the insets.
        return WindowInsetsCompat.CONSUMED;
    }

    private void onNavigationClicked(View view) {
        showExitDialog();
    }

    /**
     * Runs on every chronometer tick and re-parses the displayed text, so once the elapsed time
     * passes 300 seconds the red background is set again on each following tick.
     */
    private void onTimerTick(Chronometer timer) {
        // change timer background color after 5 minutes
        String timerText = timer.getText().toString();
        int duration = parseDurationSeconds(timerText);
        // Strictly greater: "05:00" gives 300 and keeps the colour, while "05:01" gives 301 and
        // turns it red.
        if (duration > 300) {
            timer.setBackgroundColor(getResources().getColor(R.color.Red));
        }
    }

    /**
     * Accepts "MM:SS" or "H:MM:SS": "12:34" gives 34 + 60*12 = 754 and "1:02:03" gives 3 + 120 +
     * 3600 = 3723. Any other part count, such as "" or "5", returns 0, and a non-numeric part
     * throws NumberFormatException.
     */
    public static int parseDurationSeconds(String durationString) {
        // Split duration string into parts
        String[] parts = durationString.split(":");

        // Parse hours, minutes and seconds from the duration string
        int hrs = 0;
        int min = 0;
        int sec = 0;
        if (parts.length >= 2 && parts.length <= 3) {
            if (parts.length == 2) {
                sec = Integer.parseInt(parts[1]);
                min = Integer.parseInt(parts[0]);
            } else {
                sec = Integer.parseInt(parts[2]);
                min = Integer.parseInt(parts[1]);
                hrs = Integer.parseInt(parts[0]);
            }
        }

        // Convert hours, minutes and seconds to seconds
        return sec +  60 * min + 3600 * hrs;
    }

    /**
     * Registered on LocalBroadcastManager in onResume. An OK from ErrorDialogFragment without an
     * "error_type" extra defaults to 1, which navigateToErrorPage ignores.
     */
    private final BroadcastReceiver dialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            if (ErrorDialogFragment.ACTION_DIALOG_OK.equals(action)) {
                int type = intent.getIntExtra("error_type", 1);
                navigateToErrorPage(type);
            }
        }
    };

    private static IntentFilter createDialogOkFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ErrorDialogFragment.ACTION_DIALOG_OK);
        return filter;
    }

    private void navigateToErrorPage(int type) {
        // Types 1 and 4 keep the current page; any other value, such as 2, jumps to the
        // ADVICE_POSITION page.
        if (type != 1 && type != 4) {
            viewPager.setCurrentItem(ADVICE_POSITION);
        }
    }

    /**
     * Every validation returns before anything is written, so a failed check leaves the database
     * and photo states untouched. This method reads the contract from the aggregator, so
     * collectFragmentContracts must run first, as onOptionsItemSelected does.
     */
    private void completeInspection() {
        // save state and close
        Contract contract = aggregator.getContract();

        // With NEED_GENERAL_PHOTOS set, a vehicle missing any required photo blocks saving and
        // sends the user to page 2.
        if (Preference.isStored(getBaseContext(), Preference.NEED_GENERAL_PHOTOS) && !isVehicleReady(contract.getVehicle())) {
            showAlert(R.string.incomplete_report, R.string.missing_required_photo);
            viewPager.setCurrentItem(2);
            return;
        }

        // The licence checks apply only to pending contracts, that is at pickup. The document, its
        // issued date and its birth date are checked in that order, and the first one missing
        // sends the user to page 0.
        if (Preference.isStored(getBaseContext(), Preference.DRIVER_LICENCE_MANDATORY) && contract.getStateCode() == Contract.STATE_PENDING) {
            Document document = contract.getCustomer().getDriverLicense(getBaseContext());
            if (document == null){
                showAlert(R.string.invalid_input, R.string.missing_document);
                viewPager.setCurrentItem(0);
                return;
            }

            if (document.getIssuedDate() == null){
                showAlert(R.string.invalid_input, R.string.missing_document_issued_date);
                viewPager.setCurrentItem(0);
                return;
            }

            if (document.getBirthDate() == null){
                showAlert(R.string.invalid_input, R.string.missing_document_birth_date);
                viewPager.setCurrentItem(0);
                return;
            }
        }

        // Commits pending photo changes in memory and in the database by name: TO_DEL becomes DEL
        // and TO_NEW becomes NEW. onConfirm is the reverse path on exit.
        contract.setTimingEdlStop(System.currentTimeMillis());
        contract.setStatus(Contract.STATUS_WAITING_FOR_UPLOAD);
        List<Photo> photos = Photo.getPhotosByVehicle(getBaseContext(), contract.getVehicle().getId());
        for (Photo photo : photos) {
            if (photo.getStatus() == Photo.Status.TO_DEL) {
                photo.setStatus(Photo.Status.DEL);
                Photo.updateStatusByName(getBaseContext(), photo.getName(), Photo.Status.DEL);
            }
            // A photo that matched the first test is now DEL, so one photo can never be changed by
            // both branches.
            if (photo.getStatus() == Photo.Status.TO_NEW) {
                photo.setStatus(Photo.Status.NEW);
                Photo.updateStatusByName(getBaseContext(), photo.getName(), Photo.Status.NEW);
            }
        }

        Locale locale = DateUtils.getLocale(getBaseContext());
        // A 12-digit timestamp down to the minute. Pending contracts get it as pickup date,
        // picked-up contracts as return date, and any other state gets neither.
        String currentDate = DateUtils.format(new Date(), "yyyyMMddHHmm", locale);
        if (contract.getStateCode() == Contract.STATE_PENDING)
            contract.setPickupDate(currentDate);

        if (contract.getStateCode() == Contract.STATE_PICKUP)
            contract.setReturnDate(currentDate);

        contract.getCustomer().save(getBaseContext());

        // A null list skips the loop. For a picked-up contract each accessory goes through
        // updateById, otherwise through save.
        List<Accessory> accessories = contract.loadAccessories(null);
        if (accessories != null) {
            for (Accessory accessory : accessories) {
                if (contract.isPickedUp()) {
                    accessory.updateById(getBaseContext());
                } else {
                    accessory.save(getBaseContext());
                }
            }
        }

        Vehicle vehicle = contract.getVehicle();
        // Links the contract row to the vehicle object it currently holds before both are written.
        contract.setIdVehicle(vehicle.getId());
        // Copies the readings of the current leg onto the vehicle, return values after pickup and
        // pickup values otherwise, so the vehicle row keeps the latest gas, km, AdBlue and time
        // meter.
        if (contract.isPickedUp()) {
            // update vehicle levels and meters
            vehicle.setGaz(contract.getReturnGaz());
            vehicle.setKm(contract.getReturnKm());
            vehicle.setAdblue(contract.getReturnAdBlue());
            vehicle.setTimeMeter(contract.getReturnTimeMeter());
        }
        else {
            // update vehicle levels and meters
            vehicle.setGaz(contract.getPickupGaz());
            vehicle.setKm(contract.getPickupKm());
            vehicle.setAdblue(contract.getPickupAdBlue());
            vehicle.setTimeMeter(contract.getPickupTimeMeter());
        }

        vehicle.update(getBaseContext());
        contract.updateInDatabase(getBaseContext());
        // Queued under "contract/<number>" before the service is started with start_now, so the
        // upload pass can find it.
        SyncBuffer.put("contract/" + contract.getNumber(), contract);

        Intent intent = new Intent(this, UpSynchroService.class);
        intent.putExtra("start_now", true);
        startService(intent);

        if (Preference.isStored(getBaseContext(), Preference.ANALYTICS)) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, "tank_level");
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tank level");
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "update_contract");
            params.putString("contract", contract.getNumber());
            String state = "departure";
            // The logged level and state follow isPickedUp: the return level with "return",
            // otherwise the pickup level with "departure".
            Integer gaz = contract.getPickupGaz();
            if (contract.isPickedUp()) {
                gaz = contract.getReturnGaz();
                state = "return";
            }

            params.putString("state", state);
            params.putInt("gaz", gaz);
            analytics.logEvent("select_content", params);
        }

        // Reached only after every save and the sync start; any earlier return leaves the activity
        // open on the page that needs fixing.
        finish();
    }

    private boolean isVehicleReady(Vehicle vehicle) {
        return vehicle.hasAllPhotos(getBaseContext());
    }

    /**
     * Adapts the dialog click signature to completeInspection.
     */
    private void onConfirmSaveClick(DialogInterface dialogInterface, int i) {
        completeInspection();
    }

    /**
     * State code 1 uses the return value and every other code the pickup value.
     */
    private boolean isTankLevelZero(Contract contract) {
        int tankLevel = contract.getPickupGaz();
        if (contract.getStateCode() == Contract.STATE_PICKUP)
            tankLevel = contract.getReturnGaz();

        // Only an exact 0 counts as empty, so any positive level skips the warning path.
        return tankLevel == 0;
    }

    /**
     * Points the user to the ADVICE_POSITION page where the level can be entered.
     */
    private void showTankWarning() {
        showAlert(R.string.tank_alert, R.string.tank_alert_message);
        viewPager.setCurrentItem(ADVICE_POSITION);
    }

    /**
     * Builds the info dialog with the AlertDialogTheme style through the Kotlin extension
     * createInfoDialog.
     */
    private void showAlert(@StringRes int resId, @StringRes int messageResId) {
        AlertDialogExtensionsKt
                .createInfoDialog(new AlertDialog.Builder(this, R.style.AlertDialogTheme), resId, messageResId)
                .show();
    }

    /**
     * Returns the field, which is refreshed only by collectFragmentContracts, so it can lag behind
     * the aggregator until the next page event.
     */
    public Contract getContract() {
        return this.contract;
    }

    /**
     * Each fragment lookup can return null when the adapter has not created it, so each one is
     * updated independently.
     */
    @Override
    public void onVehicleSelected(Vehicle vehicle) {
        // communicate vehicle to the fragments
        PhotoCaptureFragment photoCaptureFragment = pagerAdapter.findFragment(PhotoCaptureFragment.class);
        VehiclePhotoFragment vehiclePhotoFragment = pagerAdapter.findFragment(VehiclePhotoFragment.class);
        ContractSignFragment contractSignFragment = pagerAdapter.findFragment(ContractSignFragment.class);

        if (vehiclePhotoFragment != null) {
            vehiclePhotoFragment.onVehicleUpdated(vehicle);
        }

        if (photoCaptureFragment != null) {
            photoCaptureFragment.updateVehicle(vehicle);
        }

        if (contractSignFragment != null) {
            // The quotation is synced and the warning naming the vehicle is shown only when the
            // sign fragment reports a change and the vehicle has more than one contract.
            if (contractSignFragment.hasQuotationChanged()) {
                if (vehicle.getContracts(this.getBaseContext()).size() > 1) {
                    contractSignFragment.syncQuotationToContract();
                    String message = String.format(getString(R.string.affected_quotation), vehicle.getDescription());
                    AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
                    aBuilder.setTitle(R.string.attention_title);
                    aBuilder.setMessage(message);
                    aBuilder.setPositiveButton(R.string.yes, null);
                    aBuilder.show();
                }
            }
        }
    }

    /**
     * Does nothing unless all four fragments are found, which the offscreen page limit set in
     * onCreate is there to provide. Each non-null partial contract is copied into its own
     * aggregator section, and then the merged contract replaces the field.
     */
    public void collectFragmentContracts() throws ClassCastException {
        // retrieve fragment contracts
        ContractDetailFragment contractDetailFragment = pagerAdapter.findFragment(ContractDetailFragment.class);
        VehicleInfoFragment vehicleInfoFragment = pagerAdapter.findFragment(VehicleInfoFragment.class);
        ChecklistFragment optionsFragment = pagerAdapter.findFragment(ChecklistFragment.class);
        ContractSignFragment contractSignFragment = pagerAdapter.findFragment(ContractSignFragment.class);

        if (contractDetailFragment == null || vehicleInfoFragment == null || optionsFragment == null || contractSignFragment == null) {
            return;
        }

        Contract fragContract = contractDetailFragment.buildContract();
        if (fragContract != null) {
            aggregator.copySection(ContractAggregator.ContractSection.CONTRACT, fragContract);
        }

        Contract infoContract = vehicleInfoFragment.buildContract();
        if (infoContract != null) {
            aggregator.copySection(ContractAggregator.ContractSection.VEHICLE, infoContract);
        }

        Contract checklistContract = optionsFragment.buildContract();
        if (checklistContract != null) {
            aggregator.copySection(ContractAggregator.ContractSection.OPTION, checklistContract);
        }

        Contract signContract = contractSignFragment.buildSignedContract();
        if (signContract != null) {
            aggregator.copySection(ContractAggregator.ContractSection.SIGN, signContract);
        }
        this.contract = aggregator.getContract();
    }

    @Override
    public void onConfirm() {
        // Undoes pending changes on exit: TO_DEL photos return to OLD and are marked valid, TO_NEW
        // photos are deleted. It then finishes without saving the contract.
        List<Photo> photos = Photo.getPhotosByVehicle(getBaseContext(), contract.getVehicle().getId());
        for (Photo photo : photos) {
            if (photo.getStatus() == Photo.Status.TO_DEL) {
                photo.setStatus(Photo.Status.OLD);
                photo.markAsValid(getBaseContext());
            }
            if (photo.getStatus() == Photo.Status.TO_NEW) {
                photo.deleteByName(getBaseContext());
            }
        }

        finish();
    }

    /**
     * Can run before the menu exists; the flag is kept and applied later by onPrepareOptionsMenu.
     */
    public void setSendEnabled(boolean enabled) {
        readyToSend = enabled;
        if (sendMenuItem != null) {
            sendMenuItem.setEnabled(readyToSend);
        }
    }

    /**
     * Opens a mailto URI for the address. If the IntentChecker test fails, or the launch throws
     * ActivityNotFoundException, the same default-app dialog is shown.
     */
    public void sendEmail(String email) {
        IntentChecker checker = new IntentChecker(getBaseContext(), Intent.ACTION_SEND);
        if (checker.isAvailable()) {
            Uri uri = Uri.fromParts(MAILTO_SCHEME, email, null);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

            try {
                this.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                showErrorDialog(R.string.default_email_app, R.string.verify_email_settings);
            }
        }
        else {
            showErrorDialog(R.string.default_email_app, R.string.verify_email_settings);
        }
    }

    public void openMap(String address) {
        IntentChecker checker = new IntentChecker(getBaseContext(), Intent.ACTION_VIEW);
        if (checker.isAvailable()) {
            // The address is appended as given, so "Lyon" gives "geo:0,0?q=Lyon".
            String uri = GEO_QUERY_PREFIX + address;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

            try {
                this.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                showErrorDialog(R.string.default_map_app, R.string.verify_map_settings);
            }
        }
        else {
            showErrorDialog(R.string.default_map_app, R.string.verify_map_settings);
        }
    }

    public void dialPhone(String phone) {
        IntentChecker checker = new IntentChecker(getBaseContext(), Intent.ACTION_DIAL);
        if (checker.isAvailable()) {
            // Trims, then removes ASCII spaces only: " 06 12 34 " becomes "tel:061234". Other
            // separators such as dots or dashes stay.
            phone = TEL_SCHEME + phone.trim().replace(" ", "");
            Uri number = Uri.parse(phone);

            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(number);
            try {
                startActivity(callIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                showErrorDialog(R.string.default_dialer_app, R.string.verify_dialer_settings);
            }
        } else {
            showErrorDialog(R.string.default_dialer_app, R.string.verify_dialer_settings);
        }
    }

    public void webSearch(String query) {
        IntentChecker checker = new IntentChecker(getBaseContext(), Intent.ACTION_WEB_SEARCH);
        if (checker.isAvailable()) {
            Intent searchWeb = new Intent(Intent.ACTION_WEB_SEARCH);
            // The query travels as the SearchManager.QUERY extra, not in the intent data.
            searchWeb.putExtra(SearchManager.QUERY, query);
            try {
                startActivity(searchWeb);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                showErrorDialog(R.string.default_browser_app, R.string.verify_browser_settings);
            }
        } else {
            showErrorDialog(R.string.default_browser_app, R.string.verify_browser_settings);
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        // show confirmation dialog on up navigation
        showExitDialog();
        // Returning true without finishing means up navigation never leaves directly; only the
        // exit dialog's confirmation does.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // edge-to-edge layout on Android 14 and above
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        }

        setContentView(R.layout.activity_main);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            View main = findViewById(R.id.main);
            ViewCompat.setOnApplyWindowInsetsListener(main, (view, windowInsets) -> {
                return applyInsets(view, windowInsets);
            });
        }

        if (Preference.isStored(getBaseContext(), Preference.ANALYTICS)) {
            this.analytics = FirebaseAnalytics.getInstance(this);
        }

        // The contract from the intent extra wins, and the saved-state copy is used only when the
        // intent had none. A contract must exist by the time the adapter is built, because
        // contract.getVehicle() is called there.
        if (getIntent().getExtras() != null && this.contract == null) {
            this.contract = (Contract) getIntent().getExtras().get(CONTRACT_KEY);
        }

        if (savedInstanceState != null) {
            aggregator = (ContractAggregator) savedInstanceState.get(AGGREGATOR_KEY);
            readyToSend = savedInstanceState.getBoolean(READY_TO_SEND_KEY);
            if (this.contract == null) {
                this.contract = (Contract) savedInstanceState.getSerializable(CONTRACT_KEY);
            }
        }

        // A restored aggregator keeps the sections collected before recreation; only a fresh start
        // builds a new one from the contract.
        if (aggregator == null) {
            aggregator = new ContractAggregator(contract);
        }

        pagerAdapter = new InspectionPagerAdapter(getBaseContext(), getSupportFragmentManager(), contract, contract.getVehicle().isMaterial());
        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        // Keeps every page alive, which collectFragmentContracts needs in order to find all four
        // fragments.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // onPageScrolled fires many times during one swipe, and every call re-collects all
                // fragment contracts.
                collectFragmentContracts();

                AppLogger.debug(TAG, "Debug Page Scrolled");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Hides the keyboard on each drag, settle and idle transition so it does not stay
                // over the next page.
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (manager != null) {
                    manager.hideSoftInputFromWindow(viewPager.getApplicationWindowToken(), 0);
                }

                //Broadcast page change event
                Intent intent = new Intent(PAGE_SCROLLED_ACTION);
                LocalBroadcastManager
                        .getInstance(getBaseContext())
                        .sendBroadcast(intent);
            }

            @Override
            public void onPageSelected(int i) {
                collectFragmentContracts();
                currentPage = i;

                AppLogger.debug(TAG, "Debug Page Selected");
            }
        });

        // Green tabs mark a picked-up contract, orange tabs any other.
        int statesIndicatorsColor = this.contract.isPickedUp() ? R.color.Green : R.color.Orange;

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setBackgroundColor(ContextCompat.getColor(getBaseContext(), statesIndicatorsColor));
        // The fixed_tabs boolean resource chooses between fixed and scrollable tab layout.
        tabLayout.setTabMode(getResources().getBoolean(R.bool.fixed_tabs) ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(contract.getNumber());
        // The toolbar arrow, onSupportNavigateUp and the back key all lead to the same exit
        // dialog.
        toolbar.setNavigationOnClickListener(this::onNavigationClicked);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        // The timer runs only with the TIMER preference; onDestroy stops it either way.
        if (Preference.isStored(getBaseContext(), Preference.TIMER)) {
            Chronometer timer = findViewById(R.id.timer);
            timer.setVisibility(View.VISIBLE);
            timer.setOnChronometerTickListener(this::onTimerTick);
            timer.start();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Chronometer timer = findViewById(R.id.timer);
        timer.stop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // show exit confirmation
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Contracts are collected first so the tank check sees current values. With a zero tank
        // and TANK_LEVEL_ALERT set, the first attempt warns and jumps to page 1, and later ones
        // confirm. Every other case confirms at once. Every item still reaches super.
        if (item.getItemId() == R.id.action_end_inspection) {
            collectFragmentContracts();
            if (isTankLevelZero(contract)) {
                if (Preference.isStored(getBaseContext(), Preference.TANK_LEVEL_ALERT)) {
                    if (tankAlertShown) {
                        showTankLevelDialog();
                    }
                    else {
                        showTankWarning();
                        tankAlertShown = true;
                    }
                }
                else {
                    showTankLevelDialog();
                }
            }
            else {
                showTankLevelDialog();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the registrations in onResume, so neither receiver reacts while the activity
        // is paused.
        unregisterReceiver(verifyReceiver);
        LocalBroadcastManager.getInstance(getBaseContext())
                .unregisterReceiver(dialogReceiver);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Caches the item for setSendEnabled, then disables it and applies readyToSend again, so
        // the item's state always follows the saved flag.
        sendMenuItem = menu.findItem(R.id.action_end_inspection);
        sendMenuItem.setEnabled(false);
        setSendEnabled(readyToSend);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // From Android 13 a runtime receiver must declare whether it is exported; this one is
        // registered as not exported.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                    verifyReceiver,
                    new IntentFilter(VERIFY_FIELDS_ACTION),
                    RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(verifyReceiver, new IntentFilter(VERIFY_FIELDS_ACTION));
        }

        LocalBroadcastManager
                .getInstance(getBaseContext())
                .registerReceiver(dialogReceiver, createDialogOkFilter());
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The aggregator and the contract are stored as Serializable, so partial edits and the
        // send flag survive recreation.
        outState.putSerializable(AGGREGATOR_KEY, aggregator);
        outState.putBoolean(READY_TO_SEND_KEY, readyToSend);
        outState.putSerializable(CONTRACT_KEY, this.contract);
    }
}
