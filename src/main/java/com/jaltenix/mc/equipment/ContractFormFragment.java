/*
 * Shows and edits the meter readings of a contract's vehicle in a form with a departure section
 * and an arrival section. onCreateView takes the contract from the hosting MainActivity, looks up
 * the views, applies the equipment profile's visibility rules, fills the fields from the vehicle
 * or the contract depending on the contract state, and creates two VehicleValidator instances. The
 * focused* fields point at whichever section is being edited; onPause, validateFields and
 * buildContract all read them. Picking another vehicle goes through VehicleListActivity and
 * onActivityResult, which rebinds the form and tells the host through VehicleSelection.
 * buildContract checks the active section and returns a new Contract, or null.
 */
package com.jaltenix.mc.equipment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jaltenix.mc.ed.data.model.Accessory;
import com.jaltenix.mc.ed.data.model.AttachmentCompany;
import com.jaltenix.mc.ed.data.model.AttachmentVehicle;
import com.jaltenix.mc.ed.data.model.Category;
import com.jaltenix.mc.ed.data.model.Company;
import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.model.EquipmentProfile;
import com.jaltenix.mc.ed.data.model.Preference;
import com.jaltenix.mc.ed.data.model.Vehicle;
import com.jaltenix.mc.ed.features.inspection.AccessoriesFragment;
import com.jaltenix.mc.ed.features.inspection.MainActivity;
import com.jaltenix.mc.ed.features.vehicle.VehicleListActivity;
import com.jaltenix.mc.ed.features.vehicle.VehicleSelection;
import com.jaltenix.mc.mrz.utils.ErrorDialogFragment;
import com.jaltenix.mc.mrz.utils.MinMaxInputFilter;
import com.jaltenix.mc.mrz.utils.AppLogger;
import com.jaltenix.mc.ed.views.SeekBarTextView;

import java.util.List;
import java.util.Locale;

public class ContractFormFragment extends Fragment {
    private static final String TAG = "s";
    /**
     * Request code shared by openVehicleList and onActivityResult, so a result is only handled
     * when it comes back from the vehicle list.
     */
    public static final int REQUEST_CODE_VEHICLE = 100;
    /**
     * Bundle keys written by onSaveInstanceState and read back by restoreValues; each key stands
     * for one reading of the section being edited.
     */
    private static final String KEY_TOTAL_DISTANCE = "total_distance";
    private static final String KEY_ADBLUE = "adblue";
    private static final String KEY_TANK_LEVEL = "tank_level";
    private static final String KEY_TIME_METER = "time_meter";
    /**
     * 1000 * 60 * 60 * 24 gives 86,400,000, which still fits in an int before it is widened to
     * long.
     */
    public static final long ONE_DAY_MILLIS = 1000 * 60 * 60 * 24; // 24 hours
    private static final int ONE_SECOND_MILLIS = 1000;
    private TextView timeMeterLabel;
    private TextView adblueLabel;
    private TextView adblueValueText;
    private SeekBar tankSeekBar;
    private SeekBar adblueSeekBar;
    private EditText tankLevelEditText;
    private EditText distanceEditText;
    private EditText timeMeterEditText;
    private EditText adblueEditText;
    /**
     * Set by setupDepartureView when the contract is pending, otherwise by setupArrivalView, which
     * runs second and overwrites it. It is the distance input of the section being edited, and
     * onPause and buildContract read the kilometres from it.
     */
    private EditText focusedInput;
    /**
     * Tank seek bar of the section being edited; onPause stores its progress as the pickup or
     * return fuel level.
     */
    private SeekBar focusedSeekBar;
    /**
     * Set from vehicle.getKm() in onCreateView, in onActivityResult and when the selected-vehicle
     * broadcast arrives.
     */
    private int selectedVehicleId = 0;
    /**
     * Labels from R.array.niveaux, indexed by seek bar progress in setLevelText, so the array
     * needs an entry for every progress value up to the seek bar maximum.
     */
    private String[] levelNames;
    /**
     * Default text colours of a level label, captured in setupDepartureView and again in
     * setupArrivalView, so setLevelText can restore them after a zero level turned the text
     * orange.
     */
    private ColorStateList valueTextColors;
    private ScrollView rootView;
    private TextView plateText;
    private TextView categoryText;
    private TextView modelText;
    private TextView serialText;
    private TextView remoteIdText;
    private TextView serialNumberText;
    private Contract contract;
    private FloatingActionButton floatingButton;
    private Vehicle vehicle;
    private ConstraintLayout energySection;
    private AttachmentVehicle vehicleAttachment;
    private AttachmentCompany companyAttachment;
    private VehicleSelection vehicleSelectionListener;
    private VehicleValidator departureValidator;
    private VehicleValidator arrivalValidator;
    /**
     * These four focused* fields are set together with focusedInput and always point into the same
     * section; validateFields resets them, and buildContract reads them.
     */
    private SeekBar focusedAdblueSeekBar;
    private EditText focusedAdblueInput;
    private EditText focusedTimeMeterInput;
    private EditText focusedTankInput;
    private SeekBarTextView tankSeekBarText;
    private TextView tankValueText;
    private TextView tankLevelLabel;
    private TextView distanceLabel;
    private TextView arrivalTankValueText;
    private TextView arrivalAdblueValueText;
    private SeekBarTextView arrivalTankSeekBarText;
    private SeekBarTextView arrivalAdblueSeekBarText;
    private SeekBar arrivalTankSeekBar;
    private SeekBar arrivalAdblueSeekBar;
    private EditText arrivalDistanceInput;
    private EditText arrivalTimeMeterInput;
    private SeekBarTextView adblueSeekBarText;
    private EditText arrivalTankInput;
    private EditText arrivalAdblueInput;
    private TextView arrivalTankLabel;
    private TextView arrivalDistanceLabel;
    private TextView arrivalTimeMeterLabel;
    private TextView arrivalAdblueLabel;
    /**
     * Set in onPause and cleared in onResume; while it is true, showErrorDialog shows nothing.
     */
    private Boolean paused = false;


    /**
     * Used as the floating button's click handler; the chosen vehicle comes back in
     * onActivityResult under REQUEST_CODE_VEHICLE.
     */
    private void openVehicleList(View v) {
        final Intent intent = new Intent(getActivity(), VehicleListActivity.class);
        this.startActivityForResult(intent, REQUEST_CODE_VEHICLE);
    }

    /**
     * Built again on each onResume, because the receiver is registered there and unregistered in
     * onPause.
     */
    private IntentFilter createReceiverFilter() {
        final IntentFilter filter = new IntentFilter();

        filter.addAction("ACTION_NEW_VEHICLE_SELECTED");
        filter.addAction("ACTION_PAGE_SCROLLED");

        return filter;
    }

    /**
     * Local broadcasts only reach this receiver between onResume and onPause, the span in which it
     * is registered.
     */
    private BroadcastReceiver vehicleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action == null) return;

            switch (action) {
                case "ACTION_NEW_VEHICLE_SELECTED": {
                    // An id of 0 is used when the extra is missing; the selected id changes only
                    // if a vehicle is found.
                    Vehicle vehicle = Vehicle.findById(
                            context,
                            intent.getIntExtra("new_vehicle_id", 0)
                    );

                    if (vehicle != null) {
                        selectedVehicleId = vehicle.getKm();
                    }

                }
                break;
                // Clearing focus on page scroll lets the input being edited lose focus when the
                // user moves to another page.
                case "ACTION_PAGE_SCROLLED":
                    focusedInput.clearFocus();
                    break;
            }
        }
    };

    /**
     * Mirrors onSaveInstanceState: contract.isPickedUp() picks the same section, so each saved
     * string goes back into the input it came from. A missing key gives null, which is set as the
     * text as it is.
     */
    private void restoreValues(@NonNull Bundle savedInstanceState) {
        boolean isDeparture = !contract.isPickedUp();
        Log.d(TAG, "onSaveInstanceState: isDeparture=" + isDeparture);

        EditText totalDistanceEditText = isDeparture ? distanceEditText : arrivalDistanceInput;
        EditText tankLevelEditText = isDeparture ? this.tankLevelEditText : arrivalTankInput;
        EditText adblueEditText = isDeparture ? this.adblueEditText : arrivalAdblueInput;
        EditText timeMeterEditText = isDeparture ? this.timeMeterEditText : arrivalTimeMeterInput;

        String totalDistance = savedInstanceState.getString(KEY_TOTAL_DISTANCE);
        String tankLevel = savedInstanceState.getString(KEY_TANK_LEVEL);
        String adblue = savedInstanceState.getString(KEY_ADBLUE);
        String timeMeter = savedInstanceState.getString(KEY_TIME_METER);

        totalDistanceEditText.setText(totalDistance);
        tankLevelEditText.setText(tankLevel);
        adblueEditText.setText(adblue);
        timeMeterEditText.setText(timeMeter);
    }

    /**
     * Fills the fields that attachDocument and the attach button in onCreateView read. A company
     * attachment is looked up only when the vehicle has none, so at most one of the two is loaded
     * here.
     */
    private void loadAttachments() {
        final Context context = getContext();

        // vehicle first
        vehicleAttachment = vehicle.getPracticalSheetAttachment(context);

        if (vehicleAttachment == null) {
            // no vehicle attachment available, try for company attachment
            final Company company = Company.getForAgent(context);

            if (company != null) {
                companyAttachment = company.getPracticalSheetAttachment(context);
            }
        }
    }

    /**
     * The accessories list lives in a child fragment declared in the layout; it gets the current
     * contract when that fragment is present.
     */
    private void refreshAccessories() {
        if (getActivity() == null) return;

        final AccessoriesFragment accessoriesFragment =
                (AccessoriesFragment) getChildFragmentManager().findFragmentById(R.id.accessories_fragment);

        if (accessoriesFragment != null)
            accessoriesFragment.setContract(contract);
    }

    /**
     * Looks up the inner TextView and SeekBar of the two SeekBarTextView widgets, then fills the
     * departure section by contract state. A pending contract gets editable fields filled with the
     * vehicle's current readings and seek bars that write pickup values into the contract. A
     * contract in STATE_PICKUP shows its stored pickup readings with every control disabled. Other
     * states only get the view lookups.
     */
    private void setupDepartureView() {
        tankValueText = tankSeekBarText.getTextView();
        tankSeekBar = tankSeekBarText.getSeekBar();

        adblueValueText = adblueSeekBarText.getTextView();
        adblueSeekBar = adblueSeekBarText.getSeekBar();

        valueTextColors = tankValueText.getTextColors();

        // Only the pending branch points the focused* fields at the departure inputs; in any other
        // state setupArrivalView sets them.
        if (contract.getStateCode() == Contract.STATE_PENDING) {
            distanceEditText.setText(String.valueOf(vehicle.getKm()));
            distanceEditText.setFilters(new InputFilter[]{
                    new MinMaxInputFilter(Integer.MIN_VALUE, Integer.MAX_VALUE)});

            focusedInput = distanceEditText;
            focusedSeekBar = tankSeekBar;

            focusedTankInput = tankLevelEditText;
            focusedAdblueSeekBar = adblueSeekBar;
            focusedAdblueInput = adblueEditText;
            focusedTimeMeterInput = timeMeterEditText;

            // A reading above the seek bar maximum leaves the seek bar and its label as they are,
            // while the edit text below still shows the raw value. For example, with a maximum of
            // 8 and a reading of 10, only the text field shows 10.
            if (vehicle.getGaz() <= tankSeekBar.getMax()) {
                setLevelText(tankValueText, vehicle.getGaz());
                tankSeekBar.setProgress(vehicle.getGaz());
            }

            tankLevelEditText.setText(String.valueOf(vehicle.getGaz()));
            tankLevelEditText.setFilters(new InputFilter[]{
                    new MinMaxInputFilter(Integer.MIN_VALUE, Integer.MAX_VALUE)});

            if (vehicle.getAdblue() <= adblueSeekBar.getMax()) {
                setLevelText(adblueValueText, vehicle.getAdblue());
                adblueSeekBar.setProgress(vehicle.getAdblue());
            }

            adblueEditText.setText(String.valueOf(vehicle.getAdblue()));
            adblueEditText.setFilters(new InputFilter[]{
                    new MinMaxInputFilter(Integer.MIN_VALUE, Integer.MAX_VALUE)});

            Log.d(TAG, "setupDepartureView: value=" + vehicle.getTimeMeter());
            timeMeterEditText.setText(String.valueOf(vehicle.getTimeMeter()));
            timeMeterEditText.setFilters(new InputFilter[]{
                    new MinMaxInputFilter(Integer.MIN_VALUE, Integer.MAX_VALUE)});

            // Each progress change, whether made by the user or by code, updates the label and the
            // contract's pickup fuel level right away.
            tankSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    setLevelText(tankValueText, progress);
                    contract.setPickupGaz(progress);
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Rien à faire ici
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Rien à faire ici
                }
            });

            adblueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    setLevelText(adblueValueText, progress);
                    contract.setPickupAdBlue(progress);
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Rien à faire ici
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Rien à faire ici
                }
            });
        }

        // Departure readings are already recorded in this state, so they are shown from the
        // contract rather than the vehicle and cannot be changed.
        if (contract.getStateCode() == Contract.STATE_PICKUP) {
            if (contract.getPickupGaz() <= tankSeekBar.getMax()) {
                setLevelText(tankValueText, contract.getPickupGaz());
                tankSeekBar.setProgress(contract.getPickupGaz());
            }
            tankSeekBar.setEnabled(false);

            distanceEditText.setText(String.valueOf(contract.getPickupKm()));
            distanceEditText.setEnabled(false);

            tankLevelEditText.setText(String.valueOf(contract.getPickupGaz()));
            tankLevelEditText.setEnabled(false);

            adblueEditText.setText(String.valueOf(contract.getPickupAdBlue()));
            adblueEditText.setEnabled(false);

            if (contract.getPickupAdBlue() <= adblueSeekBar.getMax()) {
                setLevelText(adblueValueText, contract.getPickupAdBlue());
                adblueSeekBar.setProgress(contract.getPickupAdBlue());
            }
            adblueSeekBar.setEnabled(false);

            timeMeterEditText.setText(String.valueOf(contract.getPickupTimeMeter()));
            timeMeterEditText.setEnabled(false);
        }
    }

    /**
     * When the PRICING preference is stored, fills the extra-distance price and the
     * included-package text from the vehicle, using the default locale for number formatting. The
     * extra-distance line is hidden when the profile exists and reports no distance. Without the
     * preference the whole prices block is hidden. A null profile keeps the extra-distance line
     * visible.
     */
    private void bindPricing(@Nullable final EquipmentProfile profile) {

        final Context context = getContext();
        if (Preference.isStored(context, Preference.PRICING)) {
            final TextView packageIncludedText = rootView.findViewById(R.id.msg_included);

            final TextView kmExcessText;
            kmExcessText = rootView.findViewById(R.id.unit_additional);
            if (profile != null && !profile.getDistance())
                kmExcessText.setVisibility(View.GONE);
            kmExcessText.setText(String.format(Locale.getDefault(),
                    getString(R.string.fraisLocation), vehicle.getAdditionalPrice()));

            packageIncludedText.setText(String.format(Locale.getDefault(),
                    getString(R.string.msgIncluded), vehicle.getPackageIncluded()));

        } else {
            final ConstraintLayout prices;
            prices = rootView.findViewById(R.id.prices);
            prices.setVisibility(View.GONE);
        }
    }

    /**
     * For a non-pending contract, fills the arrival inputs with the pickup readings as a starting
     * point, points the focused* fields at them and wires the arrival seek bars to the contract's
     * return values. The arrival view fields were filled by bindArrivalViews, which must run
     * first.
     */
    private void setupArrivalView() {
        final ConstraintLayout arrivalSection;
        arrivalSection = rootView.findViewById(R.id.arrival);
        // A pending contract has no arrival section, and its arrival view fields were never looked
        // up, so nothing below may run.
        if (contract.getStateCode() == Contract.STATE_PENDING) {
            // pas de section d'arrivée
            arrivalSection.setVisibility(View.GONE);
            return;
        }


        arrivalAdblueValueText = arrivalAdblueSeekBarText.getTextView();
        arrivalTankValueText = arrivalTankSeekBarText.getTextView();


        arrivalTankSeekBar = arrivalTankSeekBarText.getSeekBar();
        arrivalAdblueSeekBar = arrivalAdblueSeekBarText.getSeekBar();
        // Overwrites the colours captured by setupDepartureView, so setLevelText uses the arrival
        // label's default colours from now on.
        valueTextColors = arrivalTankValueText.getTextColors();

        arrivalDistanceInput.setText(String.valueOf(contract.getPickupKm()));
        arrivalDistanceInput.setFilters(new InputFilter[]{
                new MinMaxInputFilter(Integer.MIN_VALUE, Integer.MAX_VALUE)});

        if (contract.getPickupGaz() <= arrivalTankSeekBar.getMax()) {
            setLevelText(arrivalTankValueText, contract.getPickupGaz());
            arrivalTankSeekBar.setProgress(contract.getPickupGaz());
        }

        arrivalTankInput.setText(String.valueOf(contract.getPickupGaz()));
        arrivalTankInput.setFilters(new InputFilter[]{
                new MinMaxInputFilter(Integer.MIN_VALUE, Integer.MAX_VALUE)});


        arrivalDistanceInput.setText(String.valueOf(contract.getPickupKm()));

        arrivalTimeMeterInput.setText(String.valueOf(contract.getPickupTimeMeter()));
        arrivalTimeMeterInput.setFilters(new InputFilter[]{
                new MinMaxInputFilter(Integer.MIN_VALUE, Integer.MAX_VALUE)});

        if (contract.getPickupAdBlue() <= arrivalAdblueSeekBar.getMax()) {
            setLevelText(arrivalAdblueValueText, contract.getPickupAdBlue());
            arrivalAdblueSeekBar.setProgress(contract.getPickupAdBlue());
        }

        arrivalAdblueInput.setText(String.valueOf(contract.getPickupAdBlue()));
        arrivalAdblueInput.setFilters(new InputFilter[]{
                new MinMaxInputFilter(Integer.MIN_VALUE, Integer.MAX_VALUE)});

        // This runs after setupDepartureView, so for a non-pending contract the arrival inputs
        // become the ones read by onPause, validateFields and buildContract.
        focusedInput = arrivalDistanceInput;
        focusedSeekBar = arrivalTankSeekBar;
        focusedTankInput = arrivalTankInput;
        focusedAdblueSeekBar = arrivalAdblueSeekBar;
        focusedAdblueInput = arrivalAdblueInput;
        focusedTimeMeterInput = arrivalTimeMeterInput;
        // Progress changes write straight into the contract's return fuel and AdBlue values.
        arrivalTankSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setLevelText(arrivalTankValueText, progress);
                contract.setReturnGaz(progress);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                // Rien à faire ici
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // Rien à faire ici
            }
        });

        arrivalAdblueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setLevelText(arrivalAdblueValueText, progress);
                contract.setReturnAdBlue(progress);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                // Rien à faire ici
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // Rien à faire ici
            }
        });
    }

    /**
     * Shows the vehicle's descriptive fields. Optional fields such as the plate number and the
     * serial number are hidden when they are null or empty. The category name is looked up only
     * when a context is available, so a detached fragment returns early and the category text is
     * left unchanged.
     */
    private void bindVehicle(Vehicle vehicle) {
        // la description du véhicule
        plateText.setText(vehicle.getDescription());

        // l'étiquette de consommation
        modelText.setText(vehicle.getEnergyLabel(getContext()));

        if (vehicle.getPlateNumber() != null && !vehicle.getPlateNumber().isEmpty()) {
            // l'immatriculation, si disponible
            serialText.setText(vehicle.getPlateNumber());
            serialText.setVisibility(View.VISIBLE);
        } else {
            // pas d'immatriculation à afficher
            serialText.setVisibility(View.GONE);
        }

        // A remote id of 0 means none; a non-zero id sets the text but does not make the view
        // visible again if an earlier call hid it.
        if (vehicle.getIdRemote() == 0) {
            // pas d'identifiant distant à afficher
            remoteIdText.setVisibility(View.GONE);
        } else
            remoteIdText.setText(String.valueOf(vehicle.getIdRemote()));

        // le numéro de série, si disponible
        if (vehicle.getSerialNumber() != null && !vehicle.getSerialNumber().isEmpty()) {
            serialNumberText.setText(vehicle.getSerialNumber());
            serialNumberText.setVisibility(View.VISIBLE);
        } else
            serialNumberText.setVisibility(View.GONE);

        final Context context = getContext();
        if (context == null) return;

        // la catégorie
        final Category category = Category.findById(context, vehicle.getIdCategory());

        if (category != null) {
            categoryText.setText(category.getName());
        }
    }

    /**
     * Shows the label for a level, taken from levelNames at the given index. For example, progress
     * 3 shows the entry at index 3 inside R.string.niveau. A level of 0 shows in orange, and any
     * other level goes back to valueTextColors. Without a context the default colours are kept
     * even at 0.
     */
    private void setLevelText(TextView valueText, int progress) {
        final Context context = getContext();

        valueText.setText(String.format(getString(R.string.niveau), levelNames[progress]));
        if (context == null || progress != 0)
            valueText.setTextColor(valueTextColors);
        else
            valueText.setTextColor(ContextCompat.getColor(context, R.color.orange_600));
    }

    /**
     * Validates the active section's inputs in a fixed order: kilometres, tank level, AdBlue, time
     * meter. The first error found decides the result. Its dialog is shown, a non-blocking error
     * also resets the matching focused field to the vehicle's stored reading, and the method
     * returns that error's isBlocking flag without running the later checks. With no errors it
     * returns true, and a null contract gives false.
     */
    private boolean validateFields() {
        if (contract == null) return false;

        boolean isDeparture = !contract.isPickedUp();

        // The section is chosen from isPickedUp() here, while the resets below write into the
        // focused* fields, which were chosen from the contract state during setup.
        VehicleValidator validator = isDeparture ? departureValidator : arrivalValidator;

        EditText distanceInput = isDeparture ? distanceEditText : arrivalDistanceInput;
        EditText tankLevelInput = isDeparture ? tankLevelEditText : arrivalTankInput;
        EditText adblueInput = isDeparture ? adblueEditText : arrivalAdblueInput;
        EditText timeMeterInput = isDeparture ? timeMeterEditText : arrivalTimeMeterInput;

        AppLogger.log(TAG, "validateFields: " + distanceInput.getText().toString());

        VehicleValidator.ValidationError kmError =
                validator.validateKm(distanceInput.getText().toString());

        if (kmError != null) {
            showErrorDialog(kmError.getPriority(),
                    getString(kmError.getTitleRes()),
                    getString(kmError.getMessageRes()));
            if (!kmError.isBlocking()) {
                // reset kmError value
                focusedInput.setText(String.valueOf(vehicle.getKm()));
            }
            return kmError.isBlocking();
        }

        VehicleValidator.ValidationError tankError =
                validator.validateTankLevel(tankLevelInput.getText().toString());
        if (tankError != null) {
            showErrorDialog(tankError.getPriority(),
                    getString(tankError.getTitleRes()),
                    getString(tankError.getMessageRes()));
            if (!tankError.isBlocking()) {
                // reset tankError value
                focusedTankInput.setText(String.valueOf(vehicle.getGaz()));
            }
            return tankError.isBlocking();
        }

        VehicleValidator.ValidationError adblueError =
                validator.validateAdblue(adblueInput.getText().toString());
        if (adblueError != null) {
            showErrorDialog(adblueError.getPriority(),
                    getString(adblueError.getTitleRes()),
                    getString(adblueError.getMessageRes()));
            if (!adblueError.isBlocking()) {
                // reset adblueError value
                focusedAdblueInput.setText(String.valueOf(vehicle.getAdblue()));
            }
            return adblueError.isBlocking();
        }

        VehicleValidator.ValidationError timeMeterError =
                validator.validateTimeMeter(timeMeterInput.getText().toString());
        if (timeMeterError != null) {
            showErrorDialog(timeMeterError.getPriority(),
                    getString(timeMeterError.getTitleRes()),
                    getString(timeMeterError.getMessageRes()));
            if (!timeMeterError.isBlocking()) {
                // reset timeMeterError value
                focusedTimeMeterInput.setText(String.valueOf(vehicle.getTimeMeter()));
            }
            return timeMeterError.isBlocking();
        }

        return true;
    }

    /**
     * Copies the profile's per-widget visibility onto the departure widgets and, only in
     * STATE_PICKUP, onto the matching arrival widgets, which are unbound for a pending contract.
     * It also sets the unit labels from the profile. An unmetered profile hides the whole
     * departure section, and in STATE_PICKUP the arrival section too.
     */
    private void applyProfileVisibility(final EquipmentProfile profile) {
        int timeMeterVisibility;
        int adblueSeekBarVisibility;
        int serialNumberVisibility;
        int tankSeekBarVisibility;
        int distanceVisibility;
        int immatVisibility;
        int adblueVisibility;
        int tankLevelVisibility;
        int remoteIdVisibility;
        int unmetered;


        timeMeterVisibility = profile.getVisibility(EquipmentProfile.UI.EDIT_TEXT_TIME_METER);
        distanceVisibility = profile.getVisibility(EquipmentProfile.UI.EDIT_TEXT_DISTANCE);
        immatVisibility = profile.getVisibility(EquipmentProfile.UI.TEXT_VIEW_IMMAT);
        serialNumberVisibility = profile.getVisibility(EquipmentProfile.UI.TEXT_VIEW_SERIAL);
        tankSeekBarVisibility = profile.getVisibility(EquipmentProfile.UI.SEEK_BAR_TANK_LEVEL);
        adblueSeekBarVisibility = profile.getVisibility(EquipmentProfile.UI.SEEK_BAR_ADBLUE);
        tankLevelVisibility = profile.getVisibility(EquipmentProfile.UI.EDIT_TEXT_TANK_LEVEL);
        remoteIdVisibility = profile.getVisibility(EquipmentProfile.UI.TEXT_VIEW_ID_REMOTE);
        adblueVisibility = profile.getVisibility(EquipmentProfile.UI.EDIT_TEXT_ADBLUE);
        int energyLabelVisibility = profile.getVisibility(EquipmentProfile.UI.TEXT_VIEW_ENERGY_TYPE);

        unmetered = profile.isUnmetered() ? View.GONE : View.VISIBLE;

        /*scope*/
        {
            serialText.setVisibility(immatVisibility);
            serialNumberText.setVisibility(serialNumberVisibility);
            remoteIdText.setVisibility(remoteIdVisibility);
            // energySection is the same R.id.prices view that bindPricing hides, so a profile
            // without distance hides all pricing information.
            if (profile.getDistance() == false)
                energySection.setVisibility(View.GONE);
            distanceEditText.setVisibility(distanceVisibility);
            distanceLabel.setVisibility(distanceVisibility);
            timeMeterEditText.setVisibility(timeMeterVisibility);
            timeMeterLabel.setVisibility(timeMeterVisibility);
            tankSeekBarText.setVisibility(tankSeekBarVisibility);
            tankLevelEditText.setVisibility(tankLevelVisibility);
            tankLevelLabel.setVisibility(tankLevelVisibility);
            adblueEditText.setVisibility(adblueVisibility);
            adblueLabel.setVisibility(adblueVisibility);
            adblueSeekBarText.setVisibility(adblueSeekBarVisibility);
            modelText.setVisibility(energyLabelVisibility);

            distanceLabel.setText(profile.getUnitText(getContext(),
                    EquipmentProfile.UI.EDIT_TEXT_DISTANCE));
            timeMeterLabel.setText(profile.getUnitText(getContext(),
                    EquipmentProfile.UI.EDIT_TEXT_TIME_METER));
            tankLevelLabel.setText(profile.getUnitText(getContext(),
                    EquipmentProfile.UI.EDIT_TEXT_TANK_LEVEL));
            adblueLabel.setText(profile.getUnitText(getContext(),
                    EquipmentProfile.UI.EDIT_TEXT_ADBLUE));
            rootView.findViewById(R.id.departure).setVisibility(unmetered);

            if (contract.getStateCode() == Contract.STATE_PICKUP) {
                arrivalDistanceInput.setVisibility(distanceVisibility);
                arrivalDistanceLabel.setVisibility(distanceVisibility);
                arrivalTimeMeterInput.setVisibility(timeMeterVisibility);
                arrivalTimeMeterLabel.setVisibility(timeMeterVisibility);
                arrivalTankSeekBarText.setVisibility(tankSeekBarVisibility);
                arrivalTankInput.setVisibility(tankLevelVisibility);
                arrivalTankLabel.setVisibility(tankLevelVisibility);
                arrivalAdblueInput.setVisibility(adblueVisibility);
                arrivalAdblueLabel.setVisibility(adblueVisibility);
                arrivalAdblueSeekBarText.setVisibility(adblueSeekBarVisibility);
                arrivalDistanceLabel.setText(profile.getUnitText(getContext(),
                        EquipmentProfile.UI.EDIT_TEXT_DISTANCE));
                arrivalTimeMeterLabel.setText(profile.getUnitText(getContext(),
                        EquipmentProfile.UI.EDIT_TEXT_TIME_METER));
                arrivalTankLabel.setText(profile.getUnitText(getContext(),
                        EquipmentProfile.UI.EDIT_TEXT_TANK_LEVEL));
                arrivalAdblueLabel.setText(profile.getUnitText(getContext(),
                        EquipmentProfile.UI.EDIT_TEXT_ADBLUE));

                rootView.findViewById(R.id.arrival).setVisibility(unmetered);
            }
        }
    }

    /**
     * The departure and arrival sections reuse the same child ids, so each lookup has to start
     * from its section rather than from the root view.
     */
    private void bindDepartureViews(ScrollView rootView) {
        ConstraintLayout departureSection;
        departureSection = rootView.findViewById(R.id.departure);

        tankLevelLabel = departureSection.findViewById(R.id.tankLevelLabel);
        distanceEditText = departureSection.findViewById(R.id.total_distance);
        timeMeterEditText = departureSection.findViewById(R.id.time_meter);

        tankLevelEditText = departureSection.findViewById(R.id.tank_level);
        adblueEditText = departureSection.findViewById(R.id.electric);
        tankSeekBarText = departureSection.findViewById(R.id.fuel);

        adblueSeekBarText = departureSection.findViewById(R.id.ad_blue);

        distanceLabel = departureSection.findViewById(R.id.distanceLabel);
        timeMeterLabel = departureSection.findViewById(R.id.timeMeterLabel);
        adblueLabel = departureSection.findViewById(R.id.electricLabel);
    }

    /**
     * Must run before setupArrivalView and applyProfileVisibility, which use the fields set here.
     * For a pending contract it returns early and leaves every arrival field null.
     */
    private void bindArrivalViews(ScrollView rootView) {
        ConstraintLayout arrivalSection;
        arrivalSection = rootView.findViewById(R.id.arrival);

        if (contract.getStateCode() == Contract.STATE_PENDING) {
            // pas de section d'arrivée
            arrivalSection.setVisibility(View.INVISIBLE);
            return;
        }

        // fond de la section de départ
        ConstraintLayout departureSection;
        departureSection = rootView.findViewById(R.id.departure);

        // Sets R.drawable.departure_background on the departure section only when an arrival
        // section is shown below it.
        departureSection.setBackgroundResource(R.drawable.departure_background);

        arrivalTankSeekBarText = arrivalSection.findViewById(R.id.fuel);
        arrivalAdblueSeekBarText = arrivalSection.findViewById(R.id.ad_blue);
        arrivalDistanceInput = arrivalSection.findViewById(R.id.total_distance);
        arrivalTimeMeterInput = arrivalSection.findViewById(R.id.time_meter);
        arrivalTankInput = arrivalSection.findViewById(R.id.tank_level);
        arrivalAdblueInput = arrivalSection.findViewById(R.id.electric);
        arrivalTankLabel = arrivalSection.findViewById(R.id.tankLevelLabel);
        arrivalDistanceLabel = arrivalSection.findViewById(R.id.distanceLabel);
        arrivalTimeMeterLabel = arrivalSection.findViewById(R.id.timeMeterLabel);
        arrivalAdblueLabel = arrivalSection.findViewById(R.id.electricLabel);
    }

    /**
     * Shows nothing while the fragment is paused or has no fragment manager. The "dialog" tag
     * limits the screen to one error dialog: a second error is dropped while the first one is
     * still shown. The transaction is added to the back stack and committed by dialog.show.
     */
    private void showErrorDialog(int priority, String title, String validationError) {
        if (paused) return;

        if (getFragmentManager() == null) return;

        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (getFragmentManager().findFragmentByTag("dialog") == null) {
            ft.addToBackStack(null);

            // Create an instance of the dialog fragment and show it
            ErrorDialogFragment dialog = ErrorDialogFragment.newInstance(
                    priority,
                    title,
                    validationError);

            dialog.show(ft, "dialog");
        }
    }

    /**
     * Returns null when the fragment has no activity or the accessories child fragment is missing;
     * buildContract passes that null on to the new contract.
     */
    @Nullable
    private List<Accessory> getAccessories() {
        if (getActivity() == null) return null;

        final AccessoriesFragment fragment =
                (AccessoriesFragment) getChildFragmentManager().findFragmentById(R.id.accessories_fragment);

        if (fragment != null)
            return fragment.getAccessories();

        return null;
    }

    /**
     * Opens the vehicle's practical sheet when there is one, otherwise the company's. With
     * neither, the click does nothing, and onCreateView hides the button in that case.
     */
    private void attachDocument(final View v) {
        if (vehicleAttachment != null) {
            // vehicle doc
            vehicleAttachment.open(getContext());
        } else if (companyAttachment != null) {
            // company doc
            companyAttachment.open(getContext());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity())
                    .unregisterReceiver(vehicleReceiver);
        }
        // Saves what is on screen into the shared contract before leaving. In STATE_PICKUP it
        // stores the return fuel level and kilometres and flags readings lower than the pickup.
        // For example, a pickup of 12000 and a typed 11950 set returnKMLower. Empty text sets
        // returnKMEmpty instead. In any other state only the pickup fuel level is stored. Text
        // that is not an integer makes Integer.parseInt throw.
        if (contract.getStateCode() == Contract.STATE_PICKUP) {
            if (!focusedInput.getText().toString().isEmpty()) {
                contract.setReturnGaz(focusedSeekBar.getProgress());
                contract.setReturnKm(Integer.parseInt(focusedInput.getText().toString()));

                if (Integer.parseInt(focusedInput.getText().toString()) < contract.getPickupKm())
                    contract.setReturnKMLower(true);
            } else contract.setReturnKMEmpty(true);

        } else contract.setPickupGaz(focusedSeekBar.getProgress());

        paused = true;
    }

    /**
     * Registration here matches the unregister in onPause, so the receiver is active only while
     * the fragment is in the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity())
                    .registerReceiver(vehicleReceiver, createReceiverFilter());
        }

        paused = false;
    }

    /**
     * Saves the raw text of the four inputs of the section chosen by isPickedUp(), so values typed
     * but not yet validated survive recreation; restoreValues reads them back under the same keys.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        boolean isDeparture = !contract.isPickedUp();

        EditText totalDistanceEditText = isDeparture ? distanceEditText : arrivalDistanceInput;
        EditText tankLevelEditText = isDeparture ? this.tankLevelEditText : arrivalTankInput;
        EditText adblueEditText = isDeparture ? this.adblueEditText : arrivalAdblueInput;
        EditText timeMeterEditText = isDeparture ? this.timeMeterEditText : arrivalTimeMeterInput;

        String totalDistance = totalDistanceEditText.getText().toString();
        String tankLevel = tankLevelEditText.getText().toString();
        String adblue = adblueEditText.getText().toString();
        String timeMeter = timeMeterEditText.getText().toString();

        outState.putString(KEY_TOTAL_DISTANCE, totalDistance);
        outState.putString(KEY_TANK_LEVEL, tankLevel);
        outState.putString(KEY_ADBLUE, adblue);
        outState.putString(KEY_TIME_METER, timeMeter);

        super.onSaveInstanceState(outState);
    }

    /**
     * Restores the saved text before super.onViewStateRestored runs. onCreateView has already done
     * the same restore once on recreation.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            restoreValues(savedInstanceState);
        }

        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Only a successful result from the vehicle list is handled. The vehicle comes in the
     * Serializable extra "vehicle", and the form is rebound in the same order as in onCreateView:
     * descriptive fields, pricing, the two sections, then profile visibility. Both validators then
     * get the new vehicle so later checks compare against it, and the host is told through
     * VehicleSelection.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_VEHICLE && resultCode == Activity.RESULT_OK) {
            Vehicle vehicle = (Vehicle) data.getSerializableExtra("vehicle");
            this.vehicle = vehicle;
            selectedVehicleId = vehicle.getKm();

            bindVehicle(vehicle);
            bindPricing(vehicle.getEquipmentProfile(getContext()));
            setupDepartureView();
            setupArrivalView();

            EquipmentProfile profile = vehicle.getEquipmentProfile(getContext());
            if (profile != null) {
                applyProfileVisibility(profile);
            }
            // Mettre à jour les validateurs avec le nouveau véhicule
            departureValidator.setVehicle(vehicle);
            arrivalValidator.setVehicle(vehicle);
            vehicleSelectionListener.onVehicleSelected(vehicle);
        }
    }

    /**
     * The host activity must implement VehicleSelection; otherwise attaching fails at once with a
     * ClassCastException, instead of later in onActivityResult.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            vehicleSelectionListener = (VehicleSelection) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement VehicleSelection");
        }
    }

    /**
     * Builds the form. The host must be MainActivity, because the contract comes from its
     * getContract(). The order matters: the view lookups in bindDepartureViews and
     * bindArrivalViews come before profile visibility and the setup methods that use those fields.
     * With no activity the method returns null and nothing is bound.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() == null) return null;

        getActivity().getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        rootView = (ScrollView) inflater.inflate(R.layout.fragment_contract_form, container, false);

        contract = ((MainActivity) getActivity()).getContract();
        vehicle = contract.getVehicle();

        selectedVehicleId = vehicle.getKm();

        levelNames = getResources().getStringArray(R.array.niveaux);

        plateText = rootView.findViewById(R.id.plate);
        serialText = rootView.findViewById(R.id.serial_label);
        categoryText = rootView.findViewById(R.id.category);
        modelText = rootView.findViewById(R.id.energy_value);
        serialNumberText = rootView.findViewById(R.id.serial_number);
        remoteIdText = rootView.findViewById(R.id.remote_id);
        energySection = rootView.findViewById(R.id.prices);

        bindDepartureViews(rootView);
        bindArrivalViews(rootView);
        EquipmentProfile profile = this.vehicle.getEquipmentProfile(getContext());

        if (profile != null) {
            applyProfileVisibility(profile);
        }

        bindVehicle(vehicle);

        setupDepartureView();
        setupArrivalView();

        refreshAccessories();

        // With EXCESS_MENTION stored, the allowance checkbox, allowance and deductible are shown
        // read-only from the contract and vehicle, and the hint depends on whether the vehicle is
        // material. Without it the whole block is hidden.
        if (Preference.isStored(getContext(), Preference.EXCESS_MENTION)) {
            final CheckBox excessCheckbox = rootView.findViewById(R.id.excess_checkbox);
            excessCheckbox.setChecked(contract.isAllowanceGranted());
            excessCheckbox.setEnabled(false);

            // la mention excédent machine s'affichera dans le widget
            // sinon la mention excédent de véhicule léger
            TextInputLayout allowanceLayout;
            allowanceLayout = rootView.findViewById(R.id.allowance_layout);
            allowanceLayout.setHint(getString(vehicle.isMaterial()
                    ? R.string.machine_allowance : R.string.light_vehicle_allowance));

            TextInputEditText allowance = rootView.findViewById(R.id.allowance);
            TextInputEditText deductible = rootView.findViewById(R.id.deductible);
            allowance.setEnabled(false);
            deductible.setEnabled(false);

            allowance.setText(String.valueOf(contract.getAllowance()));
            deductible.setText(String.valueOf(vehicle.getDeductibleInsurance()));
        } else {
            final View excessCheckboxLayout;

            excessCheckboxLayout = rootView.findViewById(R.id.excess_mention);
            excessCheckboxLayout.setVisibility(View.GONE);
        }

        bindPricing(profile);

        loadAttachments();

        final Button attachButton = rootView.findViewById(R.id.attach_file);
        // The button stays only when some attachment was found and the vehicle reports no
        // practical sheet of its own.
        if ((vehicleAttachment == null && companyAttachment == null) ||
                vehicle.hasPracticalSheet(getContext()))
            attachButton.setVisibility(View.GONE);

        attachButton.setOnClickListener(this::attachDocument);

        floatingButton = rootView.findViewById(R.id.floating_btn);
        // Changing vehicle needs the VEHICLE_DEPARTURE_CHANGE preference. The button is hidden
        // once the contract is picked up, although its click listener is still set.
        if (Preference.isStored(getContext(), Preference.VEHICLE_DEPARTURE_CHANGE)) {
            if (contract.isPickedUp())
                floatingButton.hide();

            floatingButton.setOnClickListener(this::openVehicleList);

        } else {
            floatingButton.hide();
        }

        // The validators are created after setup and get a new vehicle in onActivityResult;
        // validateFields picks one of them by isPickedUp().
        departureValidator = new VehicleValidator(contract);
        arrivalValidator = new VehicleValidator(contract);

        // On recreation the saved text replaces the defaults just written by the setup methods.
        if (savedInstanceState != null) {
            restoreValues(savedInstanceState);
        }
        return rootView;
    }

    /**
     * Returns null when validation fails. Otherwise it builds a new Contract and leaves the shared
     * one unchanged apart from reading it. A pending contract fills only pickup readings. Any
     * other state copies the pickup readings from the shared contract and fills the return
     * readings from the inputs. Falls back to the contract's vehicle when none was picked.
     */
    @Nullable
    public Contract buildContract() {
        if (!validateFields()) return null;

        final Contract contract = new Contract();
        Vehicle vehicle = this.vehicle;
        if (vehicle == null) {
            vehicle = this.contract.getVehicle();
        }
        // Distance and time meter are always parsed from text, so empty or non-numeric text here
        // makes Integer.parseInt throw NumberFormatException.
        final int distance = Integer.parseInt(focusedInput.getText().toString());
        int timeMeter = Integer.parseInt(focusedTimeMeterInput.getText().toString());
        int adblue = 0;
        int gaz = 0;

        // For each level, a visible seek bar wins over its edit text; when neither is visible the
        // value stays 0.
        if (this.contract.getStateCode() == Contract.STATE_PENDING) {
            // départ
            if (adblueSeekBarText.getVisibility() == View.VISIBLE)
                adblue = focusedAdblueSeekBar.getProgress();
            else if (focusedAdblueInput.getVisibility() == View.VISIBLE) {
                adblue = Integer.parseInt(focusedAdblueInput.getText().toString());
            }
            if (tankSeekBarText.getVisibility() == View.VISIBLE)
                gaz = focusedSeekBar.getProgress();
            else if (focusedTankInput.getVisibility() == View.VISIBLE) {
                gaz = Integer.parseInt(focusedTankInput.getText().toString());
            }
            contract.setPickupKm(distance);
            contract.setPickupGaz(gaz);
            contract.setPickupAdBlue(adblue);
            contract.setPickupTimeMeter(timeMeter);
        } else {
            // arrivée
            if (arrivalAdblueSeekBarText.getVisibility() == View.VISIBLE)
                adblue = focusedAdblueSeekBar.getProgress();
            else if (focusedAdblueInput.getVisibility() == View.VISIBLE) {
                adblue = Integer.parseInt(focusedAdblueInput.getText().toString());
            }
            if (tankSeekBarText.getVisibility() == View.VISIBLE)
                gaz = focusedSeekBar.getProgress();
            else if (focusedTankInput.getVisibility() == View.VISIBLE) {
                gaz = Integer.parseInt(focusedTankInput.getText().toString());
            }
            contract.setPickupKm(this.contract.getPickupKm());
            contract.setReturnKm(distance);
            contract.setPickupGaz(this.contract.getPickupGaz());
            contract.setReturnGaz(gaz);
            contract.setPickupAdBlue(this.contract.getPickupAdBlue());
            contract.setReturnAdBlue(adblue);
            contract.setPickupTimeMeter(this.contract.getPickupTimeMeter());
            contract.setReturnTimeMeter(timeMeter);
        }

        // Accessories come from the child fragment and may be null; the chosen vehicle is attached
        // last.
        contract.setAccessories(getAccessories());
        contract.setVehicle(vehicle);

        return contract;
    }
}
