/*
 * Shows the vehicle of the host activity's contract and lets the user record its meter readings
 * (distance, fuel level, AdBlue level and time meter) at departure or at return, depending on the
 * contract's state code. onCreateView takes the contract from MainActivity and binds the vehicle
 * header, the departure form, the return form, then the excess, deposit, pricing and attachment
 * widgets. The fields distanceInput, tankSeekBar, tankInput, adblueSeekBar, adblueInput and
 * timeMeterInput are pointed at whichever form is editable, and the focus listeners, onPause,
 * onSaveInstanceState and buildContract read through them. onResume registers a local broadcast
 * receiver and a focus listener on the distance field; onPause unregisters the receiver and writes
 * the current readings back into the shared contract. Choosing another vehicle through
 * VehicleListActivity rebinds the header and both forms, and buildContract validates the distance
 * before copying the readings into a new Contract.
 */
package com.jaltenix.mc.ed.features.vehicle;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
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
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaltenix.mc.equipment.R;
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
import com.jaltenix.mc.ed.features.inspection.MileageValidator;
import com.jaltenix.mc.mrz.utils.DateUtils;
import com.jaltenix.mc.mrz.utils.ErrorDialogFragment;
import com.jaltenix.mc.mrz.utils.MinMaxInputFilter;
import com.jaltenix.mc.mrz.utils.AppLogger;
import com.jaltenix.mc.ed.views.SeekBarTextView;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The host must implement VehicleSelection, which onAttach enforces, and must be a MainActivity,
 * because onCreateView casts it to read the contract.
 */
public class VehicleInfoFragment extends Fragment {

  private static final String LOG_TAG = VehicleInfoFragment.class.getSimpleName();

  /**
   * Milliseconds in one day (24 × 60 × 60 × 1000), used to turn the time elapsed since pickup into
   * whole days.
   */
  private static final long MILLIS_PER_DAY = 86400000L;
  /**
   * A daily average above this many distance units raises alert dialog 4, but the typed value is
   * kept.
   */
  private static final int MAX_DAILY_KM = 1000;

  /**
   * Request code for VehicleListActivity, matched again in onActivityResult.
   */
  private static final int REQUEST_VEHICLE_LIST = 100;

  /**
   * Bundle keys under which onSaveInstanceState stores the raw text of the four inputs and
   * restoreFields reads it back.
   */
  private static final String KEY_TOTAL_DISTANCE = "total_distance";
  private static final String KEY_ADBLUE = "adblue";
  private static final String KEY_TANK_LEVEL = "tank_level";
  private static final String KEY_TIME_METER = "time_meter";

  /**
   * Labels from tank_levels_array, indexed directly by seek bar progress in showTankLevel, so any
   * value shown there must be a valid index into this array.
   */
  private String[] levelLabels;

  private Contract contract;
  private Vehicle vehicle;
  /**
   * At most one of these is opened by onAttachmentClick; the company sheet is only loaded when the
   * vehicle has none.
   */
  private AttachmentVehicle vehicleAttachment;
  private AttachmentCompany companyAttachment;

  private TextView nameText;
  private TextView detailText;
  private TextView descriptionText;
  private TextView categoryText;
  private TextView serialText;

  private TextView remoteIdText;
  /**
   * The distance field of the editable form, which bindEquipmentForm sets in the pending state and
   * bindReturnForm sets in every other state.
   */
  private EditText distanceInput;
  private SeekBar tankSeekBar;

  private EditText tankInput;
  private SeekBar adblueSeekBar;
  private EditText adblueInput;
  private EditText timeMeterInput;
  private ConstraintLayout pricingLayout;
  /**
   * The tank label's colours, captured in each bind method so that showTankLevel can restore them
   * after showing an empty level in red.
   */
  private ColorStateList defaultTextColors;
  /**
   * The baseline distance the focus listeners compare against and restore into the field. It
   * starts from the vehicle's km and is replaced by the new vehicle broadcast or by a vehicle
   * picked in onActivityResult.
   */
  private int previousDistance = 0;
  /**
   * Both validators wrap the same contract. validateFields uses contractValidator before pickup
   * and vehicleValidator after, and onActivityResult gives both the newly chosen vehicle.
   */
  private MileageValidator contractValidator;
  private MileageValidator vehicleValidator;
  private VehicleSelection selectionListener;
  private FirebaseAnalytics analytics;

  private ScrollView rootView;

  /**
   * True between onPause and onResume; while it is set, showMessageDialog opens no dialog, so no
   * fragment transaction is started while the fragment is paused.
   */
  private Boolean paused = false;

  /**
   * Only listens between onResume and onPause. A new vehicle broadcast changes only the km
   * baseline, not the displayed forms. A missing id extra defaults to 0, and an unknown id leaves
   * the baseline unchanged.
   */
  private BroadcastReceiver vehicleReceiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          String action = intent.getAction();
          // A switch on a null String throws NullPointerException, so intents without an action
          // are dropped here.
          if (action == null) {
            return;
          }
          switch (action) {
            case "ACTION_NEW_VEHICLE_SELECTED":
              int newVehicleId = intent.getIntExtra("new_vehicle_id", 0);
              Vehicle currentVehicle = Vehicle.findById(context, newVehicleId);
              if (currentVehicle != null) {
                previousDistance = currentVehicle.getKm();
              }
              break;
            case "ACTION_PAGE_SCROLLED":
              // Clearing focus fires the distance field's focus listener with hasFocus false, so
              // scrolling away runs the same distance checks as leaving the field.
              distanceInput.clearFocus();
              break;
          }
        }
      };

  public VehicleInfoFragment() {
    // Requires empty public constructor
  }

  /**
   * Writes the saved text back into the four inputs. It needs the bind methods to have assigned
   * those fields first, and it runs from both onCreateView and onViewStateRestored.
   */
  private void restoreFields(Bundle savedInstanceState) {
    String dist = savedInstanceState.getString(KEY_TOTAL_DISTANCE);
    String gaz = savedInstanceState.getString(KEY_TANK_LEVEL);
    String adblue = savedInstanceState.getString(KEY_ADBLUE);
    String timeMeter = savedInstanceState.getString(KEY_TIME_METER);
    distanceInput.setText(dist);
    tankInput.setText(gaz);
    adblueInput.setText(adblue);
    timeMeterInput.setText(timeMeter);
  }

  /**
   * Prefers the vehicle's practical sheet. Only when that is null does it look up the agent's
   * company, and it returns early with both attachments null when there is no company.
   */
  private void loadAttachments() {
    Context ctx = getContext();
    vehicleAttachment = vehicle.getPracticalSheetAttachment(ctx);
    if (vehicleAttachment == null) {
      Company company = Company.getForAgent(ctx);
      if (company == null) {
        return;
      }
      companyAttachment = company.getPracticalSheetAttachment(ctx);
    }
  }

  /**
   * Hands the current contract to the AccessoriesFragment hosted in the bottom container, if one
   * has been added.
   */
  private void refreshAccessories() {
    AccessoriesFragment fragment =
        (AccessoriesFragment)
            getChildFragmentManager().findFragmentById(R.id.bottom_scroll_view_container);
    if (fragment != null) {
      fragment.setContract(contract);
    }
  }

  /**
   * Binds the departure form. In the pending state it is filled from the vehicle, made editable,
   * and its seek bars write pickup values into the contract. In the pickup state it shows the
   * recorded pickup values, disabled. In any other state only the profile's visibilities are
   * applied.
   */
  private void bindEquipmentForm(ScrollView rootView) {
    LinearLayoutCompat equipmentForm = rootView.findViewById(R.id.departure_idea);

    EquipmentProfile profile = vehicle.getEquipmentProfile(requireContext());
    if (profile != null) {
      applyProfile(equipmentForm, profile);
    }

    EditText gazEdit = equipmentForm.findViewById(R.id.tank_level_edit_text);
    EditText distanceText = equipmentForm.findViewById(R.id.distance_text);
    EditText adblueEdit = equipmentForm.findViewById(R.id.adblue_edit_text);
    EditText timeMeterEdit = equipmentForm.findViewById(R.id.time_meter_edit_text);

    SeekBarTextView tankLevel = equipmentForm.findViewById(R.id.tank_level);
    SeekBarTextView adBlueLevel = equipmentForm.findViewById(R.id.adblue_level);

    // Captured before any showTankLevel call, so the first red "empty" label can still be
    // reverted.
    defaultTextColors = tankLevel.getTextView().getTextColors();

    // Départ
    if (contract.getStateCode() == Contract.STATE_PENDING) {
      distanceText.setText(String.valueOf(vehicle.getKm()));
      distanceText.setFilters(
          new InputFilter[] {
            new MinMaxInputFilter(Integer.MIN_VALUE, Integer.MAX_VALUE)
          });
      gazEdit.setText(String.valueOf(vehicle.getGaz()));
      gazEdit.setFilters(new InputFilter[] {new MinMaxInputFilter(Integer.MIN_VALUE, Integer.MAX_VALUE)});
      adblueEdit.setText(String.valueOf(vehicle.getAdblue()));
      adblueEdit.setFilters(new InputFilter[] {new MinMaxInputFilter(Integer.MIN_VALUE, Integer.MAX_VALUE)});
      timeMeterEdit.setText(String.valueOf(vehicle.getTimeMeter()));
      timeMeterEdit.setFilters(new InputFilter[] {new MinMaxInputFilter(Integer.MIN_VALUE, Integer.MAX_VALUE)});

      // The seek bar only takes values within its max. For example, with a max of 8 and a stored
      // level of 40, the bar and its label stay untouched while the text field shows 40.
      if (vehicle.getGaz() <= tankLevel.getSeekBar().getMax()) {
        showTankLevel(tankLevel.getTextView(), vehicle.getGaz());
        tankLevel.getSeekBar().setProgress(vehicle.getGaz());
      }

      if (vehicle.getAdblue() <= adBlueLevel.getSeekBar().getMax()) {
        showTankLevel(adBlueLevel.getTextView(), vehicle.getAdblue());
        adBlueLevel.getSeekBar().setProgress(vehicle.getAdblue());
      }

      // The listener is attached after the initial setProgress, so that initial value does not
      // reach the contract. After that, every change, including programmatic ones, is written
      // straight into the pickup fuel level.
      tankLevel.setOnSeekBarChangeListener(
          new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
              showTankLevel(tankLevel.getTextView(), progress);
              contract.setPickupGaz(progress);
              boolean analyticsEnabled =
                  Preference.isStored(getContext(), Preference.ANALYTICS);
              if (analyticsEnabled) {
                // The event parameters are built but never sent
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "tank_level");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tank level");
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "seek_bar_change_event");
                params.putString("contract", contract.getNumber());
                params.putString("state", "departure");
                params.putInt("progress", progress);
              }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
              // Do nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
              // Do nothing
            }
          });

      // Mirrors the fuel listener for AdBlue, writing the pickup AdBlue level on each change.
      adBlueLevel.setOnSeekBarChangeListener(
          new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
              showTankLevel(adBlueLevel.getTextView(), progress);
              contract.setPickupAdBlue(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
              // Do nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
              // Do nothing
            }
          });

      // Pointing the shared fields at the departure form happens only in the pending state. In
      // other states bindReturnForm runs afterwards and assigns the return form's widgets.
      distanceInput = distanceText;
      tankSeekBar = tankLevel.getSeekBar();
      tankInput = gazEdit;
      adblueSeekBar = adBlueLevel.getSeekBar();
      adblueInput = adblueEdit;
      timeMeterInput = timeMeterEdit;
    }

    // Retour
    if (contract.getStateCode() == Contract.STATE_PICKUP) {
      // In the return state the departure form only displays what was recorded at pickup, and all
      // its inputs are disabled. As at departure, a level above the bar's max (litres) stays off it.
      if (contract.getPickupGaz() <= tankLevel.getSeekBar().getMax()) {
        showTankLevel(tankLevel.getTextView(), contract.getPickupGaz());
        tankLevel.getSeekBar().setProgress(contract.getPickupGaz());
      }
      SeekBar mySeekBar = tankLevel.getSeekBar();
      // Replaces the thumb with a vehicle icon on the disabled bar, so it reads as a recorded
      // value rather than a control.
      mySeekBar.setThumb(ContextCompat.getDrawable(requireContext(), R.drawable.ic_vehicle));
      tankLevel.getSeekBar().setEnabled(false);
      gazEdit.setText(String.valueOf(contract.getPickupGaz()));
      gazEdit.setEnabled(false);
      distanceText.setText(String.valueOf(contract.getPickupKm()));
      distanceText.setEnabled(false);
      timeMeterEdit.setText(String.valueOf(contract.getPickupTimeMeter()));
      timeMeterEdit.setEnabled(false);

      if (contract.getPickupAdBlue() <= adBlueLevel.getSeekBar().getMax()) {
        showTankLevel(adBlueLevel.getTextView(), contract.getPickupAdBlue());
        adBlueLevel.getSeekBar().setProgress(contract.getPickupAdBlue());
      }
      adBlueLevel.getSeekBar().setEnabled(false);
      adblueEdit.setText(String.valueOf(contract.getPickupAdBlue()));
      adblueEdit.setEnabled(false);
    }
  }

  /**
   * The excess and deposit labels use the same amount: the contract's allowance when it was
   * accepted, otherwise the vehicle's deductible insurance. For example, an accepted allowance of
   * 500 shows 500, while a refused one shows the insurance amount instead.
   */
  private void bindExcessAndDeposit() {
    TextView excessLabel = rootView.findViewById(R.id.excess);
    if (Preference.isStored(getContext(), Preference.EXCESS_MENTION)) {
      excessLabel.setVisibility(View.VISIBLE);
      float excess = contract.isAllowanceAccepted() ? contract.getAllowance() : vehicle.getDeductibleInsurance();
      excessLabel.setText(String.format(getString(R.string.excess_label), excess));
    } else {
      excessLabel.setVisibility(View.GONE);
    }

    CheckBox checkBox = rootView.findViewById(R.id.allowance_accepted_checkbox);
    TextInputLayout layout = rootView.findViewById(R.id.allowance_name_input);
    TextInputEditText editText = rootView.findViewById(R.id.allowance_amount_input);
    TextInputEditText insuranceEditText =
        rootView.findViewById(R.id.deductible_insurance_amount_input);

    // With EXCESS_ACCEPTED stored, the allowance block is shown read-only with the contract's
    // values. Otherwise the allowance inputs and their whole card are hidden.
    if (Preference.isStored(getContext(), Preference.EXCESS_ACCEPTED)) {
      checkBox.setChecked(contract.isAllowanceGranted());
      checkBox.setEnabled(false);
      layout.setHint(
          getString(vehicle.isMaterial() ? R.string.choose_damage : R.string.choose_contribution));
      editText.setEnabled(false);
      insuranceEditText.setEnabled(false);
      editText.setText(String.valueOf(contract.getAllowance()));
      insuranceEditText.setText(String.valueOf(vehicle.getDeductibleInsurance()));
    } else {
      checkBox.setVisibility(View.GONE);
      layout.setVisibility(View.GONE);
      editText.setVisibility(View.GONE);
      insuranceEditText.setVisibility(View.GONE);
      View allowanceCard = rootView.findViewById(R.id.allowance_card_view);
      allowanceCard.setVisibility(View.GONE);
    }

    TextView depositLabel = rootView.findViewById(R.id.deposit);
    if (Preference.isStored(getContext(), Preference.DEPOSIT_DISPLAY)) {
      depositLabel.setVisibility(View.VISIBLE);
      float deposit = contract.isAllowanceAccepted() ? contract.getAllowance() : vehicle.getDeductibleInsurance();
      depositLabel.setText(String.format(getString(R.string.deposit_label), deposit));
    } else {
      depositLabel.setVisibility(View.GONE);
    }
  }

  /**
   * Without the PRICING preference, the whole pricing layout is hidden. Otherwise both texts are
   * set from the vehicle even when hidden. The additional price label is only ever set to GONE
   * here, never back to VISIBLE, and only when a profile exists whose getDistance is false.
   */
  private void bindPricing(@Nullable EquipmentProfile profile) {
    if (Preference.isStored(getContext(), Preference.PRICING)) {
      TextView includedLabel = rootView.findViewById(R.id.inclusive_mileage_label);
      TextView additionalPriceLabel = rootView.findViewById(R.id.additional_price_label);

      if (profile != null && !profile.getDistance()) {
        additionalPriceLabel.setVisibility(View.GONE);
      }

      additionalPriceLabel.setText(
          String.format(Locale.getDefault(), getString(R.string.additional_price_label), vehicle.getAdditionalPrice()));
      includedLabel.setText(
          String.format(Locale.getDefault(), getString(R.string.included_mileage_label), vehicle.getPackageIncluded()));
    } else {
      rootView.findViewById(R.id.constraint_pricing_layout).setVisibility(View.GONE);
    }
  }

  /**
   * In the pending state the return form is hidden with INVISIBLE, which keeps its space in the
   * layout, and the shared fields stay on the departure form. In every other state the return form
   * becomes the editable one.
   */
  private void bindReturnForm(ScrollView rootView) {
    LinearLayoutCompat returnForm = rootView.findViewById(R.id.return_idea);
    if (contract.getStateCode() == Contract.STATE_PENDING) {
      returnForm.setVisibility(View.INVISIBLE);
      return;
    }

    LinearLayoutCompat departureForm = rootView.findViewById(R.id.departure_idea);
    departureForm.setBackgroundResource(R.drawable.rectangle_departure);

    EquipmentProfile profile = vehicle.getEquipmentProfile(requireContext());
    if (profile != null) {
      applyProfile(returnForm, profile);
    }

    EditText gazEdit = returnForm.findViewById(R.id.tank_level_edit_text);
    EditText distanceText = returnForm.findViewById(R.id.distance_text);
    EditText adblueEdit = returnForm.findViewById(R.id.adblue_edit_text);
    EditText timeMeterEdit = returnForm.findViewById(R.id.time_meter_edit_text);

    SeekBarTextView tankLevel = returnForm.findViewById(R.id.tank_level);
    SeekBarTextView adBlueLevel = returnForm.findViewById(R.id.adblue_level);

    defaultTextColors = tankLevel.getTextView().getTextColors();

    // Distance starts from the vehicle's current km, while fuel, time meter and AdBlue start from
    // the readings recorded at pickup.
    distanceText.setText(String.valueOf(vehicle.getKm()));
    distanceText.setFilters(new InputFilter[] {new MinMaxInputFilter(Integer.MIN_VALUE, Integer.MAX_VALUE)});
    gazEdit.setText(String.valueOf(contract.getPickupGaz()));
    gazEdit.setFilters(new InputFilter[] {new MinMaxInputFilter(Integer.MIN_VALUE, Integer.MAX_VALUE)});
    timeMeterEdit.setText(String.valueOf(contract.getPickupTimeMeter()));
    timeMeterEdit.setFilters(new InputFilter[] {new MinMaxInputFilter(Integer.MIN_VALUE, Integer.MAX_VALUE)});
    adblueEdit.setText(String.valueOf(contract.getPickupAdBlue()));
    adblueEdit.setFilters(new InputFilter[] {new MinMaxInputFilter(Integer.MIN_VALUE, Integer.MAX_VALUE)});

    // Here the listener is attached only when the pickup fuel level fits on the bar. With a level
    // above the max, bar movements are not written to the contract's return fuel level.
    if (contract.getPickupGaz() <= tankLevel.getSeekBar().getMax()) {
      showTankLevel(tankLevel.getTextView(), contract.getPickupGaz());
      tankLevel.getSeekBar().setProgress(contract.getPickupGaz());
      tankLevel.setOnSeekBarChangeListener(
          new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
              showTankLevel(tankLevel.getTextView(), progress);
              contract.setReturnGaz(progress);
              boolean analyticsEnabled =
                  Preference.isStored(getContext(), Preference.ANALYTICS);
              if (analyticsEnabled) {
                // The event parameters are built but never sent
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "tank_level");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tank level");
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "seek_bar_change_event");
                params.putString("contract", contract.getNumber());
                params.putString("state", "return");
                params.putInt("progress", progress);
              }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
              // Do nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
              // Do nothing
            }
          });
    }

    // Same rule for AdBlue: the return listener, which writes the return AdBlue level, exists only
    // when the pickup value is within the bar's max.
    if (contract.getPickupAdBlue() <= adBlueLevel.getSeekBar().getMax()) {
      showTankLevel(adBlueLevel.getTextView(), contract.getPickupAdBlue());
      adBlueLevel.getSeekBar().setProgress(contract.getPickupAdBlue());
      adBlueLevel.setOnSeekBarChangeListener(
          new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
              showTankLevel(adBlueLevel.getTextView(), progress);
              contract.setReturnAdBlue(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
              // Do nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
              // Do nothing
            }
          });
    }
    // These assignments run for every non-pending state, replacing any set by bindEquipmentForm,
    // so later reads target the return form.
    distanceInput = distanceText;
    tankSeekBar = tankLevel.getSeekBar();
    tankInput = gazEdit;
    adblueSeekBar = adBlueLevel.getSeekBar();
    adblueInput = adblueEdit;
    timeMeterInput = timeMeterEdit;
  }

  /**
   * Fills the header. A null or empty plate or serial hides its view, and a remote id of 0 hides
   * that view. The category lookup is skipped once the fragment has no context.
   */
  private void bindVehicle(Vehicle vehicle) {
    nameText.setText(vehicle.getDescription());
    categoryText.setText(vehicle.getEnergyLabel(getContext()));

    if (vehicle.getPlateNumber() == null || vehicle.getPlateNumber().isEmpty()) {
      detailText.setVisibility(View.GONE);
    } else {
      detailText.setText(vehicle.getPlateNumber());
      detailText.setVisibility(View.VISIBLE);
    }

    if (vehicle.getIdRemote() == 0) {
      remoteIdText.setVisibility(View.GONE);
    } else {
      remoteIdText.setText(String.valueOf(vehicle.getIdRemote()));
    }

    if (vehicle.getSerialNumber() == null || vehicle.getSerialNumber().isEmpty()) {
      serialText.setVisibility(View.GONE);
    } else {
      serialText.setText(vehicle.getSerialNumber());
      serialText.setVisibility(View.VISIBLE);
    }
    if (getContext() == null) {
      return;
    }
    Category cat = Category.findById(getContext(), vehicle.getIdCategory());
    if (cat != null) {
      descriptionText.setText(cat.getName());
    }
  }

  /**
   * Uses the value as an index into levelLabels. Zero turns the label red, and any other value
   * restores the colours captured in defaultTextColors.
   */
  private void showTankLevel(TextView textView, int value) {
    textView.setText(String.format(getString(R.string.tank_level_label), levelLabels[value]));
    if (getContext() != null && value == 0) {
      textView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
    } else {
      textView.setTextColor(defaultTextColors);
    }
  }

  /**
   * Returns false without a contract. When the validator reports an error, a dialog is shown; a
   * non-blocking error resets the field to the vehicle's km and still returns true, while a
   * blocking error leaves the text and returns false. No error returns true.
   */
  private boolean validateFields() {
    if (contract == null) {
      return false;
    }
    MileageValidator validator;
    if (!contract.isPickedUp()) {
      validator = contractValidator;
    } else {
      validator = vehicleValidator;
    }
    AppLogger.debug(
        LOG_TAG, "validateFields: " + distanceInput.getText().toString());

    MileageValidator.ValidationError error =
        validator.validateKm(distanceInput.getText().toString());

    if (error != null) {
      showMessageDialog(error.getCode(), getString(error.getTitleId()), getString(error.getMessageId()));
      if (!error.isBlocking()) {
        distanceInput.setText(String.valueOf(vehicle.getKm()));
      }
      return !error.isBlocking();
    }
    return true;
  }

  /**
   * Copies the profile's per-widget visibilities onto the shared header views and onto the given
   * form's inputs, labels and seek bars, and sets the unit labels. Hiding pricing when getDistance
   * is false uses the shared pricingLayout.
   */
  private void applyProfile(LinearLayoutCompat form, EquipmentProfile profile) {
    int immatVisibility = profile.getVisibility(EquipmentProfile.UI.TEXT_VIEW_IMMAT);
    int serialVisibility = profile.getVisibility(EquipmentProfile.UI.TEXT_VIEW_SERIAL);
    int remoteIdVisibility = profile.getVisibility(EquipmentProfile.UI.TEXT_VIEW_ID_REMOTE);
    int distanceVisibility = profile.getVisibility(EquipmentProfile.UI.EDIT_TEXT_DISTANCE);
    int timeVisibility = profile.getVisibility(EquipmentProfile.UI.EDIT_TEXT_TIME_METER);
    int gazVisibility = profile.getVisibility(EquipmentProfile.UI.EDIT_TEXT_TANK_LEVEL);
    int gazSeekBarVisibility = profile.getVisibility(EquipmentProfile.UI.SEEK_BAR_TANK_LEVEL);
    int adblueSeekBarVisibility = profile.getVisibility(EquipmentProfile.UI.SEEK_BAR_ADBLUE);
    int adblueVisibility = profile.getVisibility(EquipmentProfile.UI.EDIT_TEXT_ADBLUE);
    int electricityVisibility = profile.getVisibility(EquipmentProfile.UI.TEXT_VIEW_ENERGY_TYPE);
    int unlimitedVisibility = profile.isUnmetered() ? View.GONE : View.VISIBLE;
    detailText.setVisibility(immatVisibility);
    serialText.setVisibility(serialVisibility);
    remoteIdText.setVisibility(remoteIdVisibility);
    if (!profile.getDistance()) pricingLayout.setVisibility(View.GONE);

    EditText tankEditText = form.findViewById(R.id.tank_level_edit_text);
    EditText distanceEditText = form.findViewById(R.id.distance_text);
    EditText timeMeterEditText = form.findViewById(R.id.time_meter_edit_text);
    EditText adblueEditText = form.findViewById(R.id.adblue_edit_text);

    SeekBarTextView tankSeekBar = form.findViewById(R.id.tank_level);
    SeekBarTextView adblueSeekBar = form.findViewById(R.id.adblue_level);

    TextView tankTextView = form.findViewById(R.id.tank_level_text);
    TextView distanceTextView = form.findViewById(R.id.distance_text_view);
    TextView timeMeterTextView = form.findViewById(R.id.time_meter_text_view);
    TextView adblueTextView = form.findViewById(R.id.adblue_text_view);

    distanceEditText.setVisibility(distanceVisibility);
    distanceTextView.setVisibility(distanceVisibility);
    timeMeterEditText.setVisibility(timeVisibility);
    timeMeterTextView.setVisibility(timeVisibility);
    tankSeekBar.setVisibility(gazSeekBarVisibility);
    tankEditText.setVisibility(gazVisibility);
    tankTextView.setVisibility(gazVisibility);
    adblueEditText.setVisibility(adblueVisibility);
    adblueTextView.setVisibility(adblueVisibility);
    adblueSeekBar.setVisibility(adblueSeekBarVisibility);
    categoryText.setVisibility(electricityVisibility);
    distanceTextView.setText(profile.getUnitText(getContext(), EquipmentProfile.UI.EDIT_TEXT_DISTANCE));
    timeMeterTextView.setText(profile.getUnitText(getContext(), EquipmentProfile.UI.EDIT_TEXT_TIME_METER));
    tankTextView.setText(profile.getUnitText(getContext(), EquipmentProfile.UI.EDIT_TEXT_TANK_LEVEL));
    adblueTextView.setText(profile.getUnitText(getContext(), EquipmentProfile.UI.EDIT_TEXT_ADBLUE));

    // The departure form is targeted even when the return form was passed in. An unmetered profile
    // hides it with GONE, and any other profile makes it VISIBLE.
    LinearLayoutCompat limited = rootView.findViewById(R.id.departure_idea);
    limited.setVisibility(unlimitedVisibility);
  }

  /**
   * Skipped while paused or while a fragment tagged "dialog" already exists, so a second error
   * raised while one dialog is open is dropped. The transaction is added to the back stack, so
   * Back dismisses the dialog.
   */
  private void showMessageDialog(int errorCode, String title, String message) {
    if (!paused && getParentFragmentManager() != null) {
      FragmentTransaction ft = getParentFragmentManager().beginTransaction();
      Fragment prev = getParentFragmentManager().findFragmentByTag("dialog");
      if (prev == null) {
        ft.addToBackStack(null);
        ErrorDialogFragment dialogFragment =
            ErrorDialogFragment.newInstance(errorCode, title, message);
        dialogFragment.show(ft, "dialog");
      }
    }
  }

  /**
   * Returns null when detached or when no AccessoriesFragment sits in the bottom container;
   * buildContract passes that null on to the new contract.
   */
  @Nullable
  private List<Accessory> getAccessories() {
    if (getActivity() == null) {
      return null;
    }
    AccessoriesFragment fragment =
        (AccessoriesFragment)
            getChildFragmentManager().findFragmentById(R.id.bottom_scroll_view_container);
    if (fragment != null) {
      return fragment.getAccessories();
    }
    return null;
  }

  /**
   * The vehicle's sheet wins when both exist. When neither exists the click does nothing, although
   * onCreateView already hides the button in that case.
   */
  private void onAttachmentClick(View view) {
    if (vehicleAttachment != null) {
      vehicleAttachment.open(getContext());
    } else if (companyAttachment != null) {
      companyAttachment.open(getContext());
    }
  }

  /**
   * The chosen vehicle comes back through onActivityResult under REQUEST_VEHICLE_LIST.
   */
  private void onDepartureChangeClick(View view) {
    Intent i = new Intent(getActivity(), VehicleListActivity.class);
    startActivityForResult(i, REQUEST_VEHICLE_LIST);
  }

  /**
   * Attached in onResume once the contract is picked up, and it acts only on focus loss with
   * EXPECTED_DATES stored. Empty text shows dialog 3 and restores the baseline; a lower reading
   * shows dialog 2 and restores it. The daily check still uses the typed text: a lower reading
   * gives a negative average, so it never alerts.
   */
  private void onDistanceFocusGained(View v, boolean hasFocus) {
    if (Preference.isStored(getContext(), Preference.EXPECTED_DATES)) {
      if (!hasFocus) {
        String distanceString = distanceInput.getText().toString();
        if (TextUtils.isEmpty(distanceString.trim())) {
          showMessageDialog(
              3, getString(R.string.mileage_required_title), getString(R.string.mileage_required_message));
          distanceInput.setText(String.valueOf(previousDistance));
        } else {
          if (previousDistance > Integer.parseInt(distanceString)) {
            // KILOMETRE INSUFFISANT
            showMessageDialog(
                2,
                getResources().getString(R.string.mileage_prohibitive_title),
                getResources().getString(R.string.mileage_prohibitive_message));
            distanceInput.setText(String.valueOf(previousDistance));
          }

          // Check for daily mileage limit
          Date startDate =
              DateUtils.parseDate(
                  contract.getPickupDate(), "yyyyMMddHHmm", Locale.FRANCE);
          // Whole days since pickup from long division, plus one. For example, 3.5 days elapsed
          // gives 302400000 / 86400000 = 3, so 4 days. Typing 12500 over a baseline of 8000 gives
          // 4500 / 4 = 1125, which is above 1000 and raises dialog 4.
          float numberOfDays =
              (new Date().getTime() - startDate.getTime()) / MILLIS_PER_DAY + 1f;
          long dailyMileage =
              (long)
                  ((Integer.parseInt(distanceString.trim()) - previousDistance) / numberOfDays);
          if (dailyMileage > MAX_DAILY_KM) {
            showMessageDialog(
                4,
                getResources().getString(R.string.mileage_alert_title),
                getResources().getString(R.string.mileage_alert_message));
          }
        }
      }
    }
  }

  /**
   * Attached in onResume before pickup, acting only on focus loss. Empty text shows dialog 3, and
   * a lower reading shows dialog 2, both restoring the baseline. An accepted reading is written to
   * the contract's pickup km and to its vehicle. A jump of more than 500 shows attention dialog 1
   * but keeps the value; for example, 10000 to 10600 is kept and warned about.
   */
  private void onDistanceFocusLost(View v, boolean hasFocus) {
    if (!hasFocus) {
      String distanceString = distanceInput.getText().toString();
      if (distanceString.trim().equals("")) {
        showMessageDialog(
            3, getString(R.string.mileage_required_title), getString(R.string.mileage_required_message));
        distanceInput.setText(String.valueOf(previousDistance));
      } else {
        if (previousDistance > Integer.parseInt(distanceString.toString())) {
          // KILOMETRE INSUFFISANT
          showMessageDialog(
              2,
              getResources().getString(R.string.mileage_insufficient_title),
              getResources().getString(R.string.mileage_typo_suggestion_message));
          distanceInput.setText(String.valueOf(previousDistance));
        } else {
          contract.setPickupKm(Integer.parseInt(distanceString.toString()));
          contract.getVehicle().setKm(Integer.parseInt(distanceString.toString()));
          Log.d(
              LOG_TAG, "onFocusChange: set pickupKm = " + distanceString.toString());
        }
        if (Integer.parseInt(distanceString.toString()) > previousDistance + 500) {
          showMessageDialog(
              1,
              getResources().getString(R.string.mileage_attention_title),
              getResources().getString(R.string.mileage_attention_message));
        }
      }
    }
  }

  /**
   * Unregisters the receiver first, then saves the readings into the shared contract. In the
   * pickup state it stores the return fuel level and return km, flags a return km below pickup km,
   * or flags empty text. In every other state it stores the bar's progress as the pickup fuel
   * level. The fuel level is read from tankSeekBar even when the profile hides it.
   */
  @Override
  public void onPause() {
    super.onPause();
    if (getActivity() != null) {
      LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(vehicleReceiver);
    }
    if (contract.getStateCode() == Contract.STATE_PICKUP) {
      if (!distanceInput.getText().toString().isEmpty()) {
        contract.setReturnGaz(tankSeekBar.getProgress());
        contract.setReturnKm(Integer.parseInt(distanceInput.getText().toString()));
        if (Integer.parseInt(distanceInput.getText().toString()) < contract.getPickupKm()) {
          contract.setReturnKMLower(true);
        }
      } else {
        contract.setReturnKMEmpty(true);
      }
    } else {
      contract.setPickupGaz(tankSeekBar.getProgress());
    }
    paused = true;
  }

  /**
   * Both actions handled by vehicleReceiver; any other local broadcast never reaches it.
   */
  private IntentFilter createVehicleFilter() {
    final IntentFilter filter = new IntentFilter();
    filter.addAction("ACTION_NEW_VEHICLE_SELECTED");
    filter.addAction("ACTION_PAGE_SCROLLED");
    return filter;
  }

  /**
   * The focus listener is chosen on each resume from isPickedUp, so it follows the contract's
   * current state. paused is cleared last, so dialogs raised during registration are still
   * suppressed.
   */
  @Override
  public void onResume() {
    super.onResume();
    if (getActivity() != null) {
      LocalBroadcastManager.getInstance(getActivity())
          .registerReceiver(vehicleReceiver, createVehicleFilter());
    }
    if (contract.isPickedUp()) {
      distanceInput.setOnFocusChangeListener(
          (v, hasFocus) -> {
            onDistanceFocusGained(v, hasFocus);
          });
    } else {
      distanceInput.setOnFocusChangeListener(
          (v, hasFocus) -> {
            onDistanceFocusLost(v, hasFocus);
          });
    }
    paused = false;
  }

  /**
   * Stores the raw text of the editable form's four inputs, read through the shared fields, before
   * the base class saves its own state.
   */
  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    String dist = distanceInput.getText().toString();
    String gaz = tankInput.getText().toString();
    String adblue = adblueInput.getText().toString();
    String timeMeter = timeMeterInput.getText().toString();
    outState.putString(KEY_TOTAL_DISTANCE, dist);
    outState.putString(KEY_TANK_LEVEL, gaz);
    outState.putString(KEY_ADBLUE, adblue);
    outState.putString(KEY_TIME_METER, timeMeter);
    super.onSaveInstanceState(outState);
  }

  /**
   * Reapplies the saved text before the base class restores the view state.
   */
  @Override
  public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // rétabli l'état
      restoreFields(savedInstanceState);
    }
    super.onViewStateRestored(savedInstanceState);
  }

  /**
   * On RESULT_OK with a vehicle extra, adopts that vehicle and its km as the new baseline. It then
   * rebinds the header, pricing and both forms in the same order as onCreateView, updates both
   * validators and notifies the host. The excess, deposit and attachment widgets keep their
   * earlier binding.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_VEHICLE_LIST) {
      if (resultCode == Activity.RESULT_OK) {
        Vehicle vehicle = (Vehicle) data.getSerializableExtra("vehicle");
        if (vehicle == null) {
          return;
        }
        this.vehicle = vehicle;
        previousDistance = vehicle.getKm();
        bindVehicle(vehicle);
        bindPricing(vehicle.getEquipmentProfile(requireContext()));
        bindEquipmentForm(rootView);
        bindReturnForm(rootView);
        contractValidator.setVehicle(vehicle);
        vehicleValidator.setVehicle(vehicle);
        selectionListener.onVehicleSelected(vehicle);
      }
    }
  }

  /**
   * FirebaseAnalytics is only obtained when the ANALYTICS preference is stored. A host that does
   * not implement VehicleSelection fails fast with a ClassCastException naming it.
   */
  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    if (Preference.isStored(getContext(), Preference.ANALYTICS)) {
      analytics = FirebaseAnalytics.getInstance(context);
    }
    try {
      selectionListener = (VehicleSelection) context;
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString() + "must implement VehicleSelection");
    }
  }

  /**
   * Returns no view when not attached to an activity. ADJUST_PAN pans the window instead of
   * resizing it when the keyboard opens. Header views are looked up before the binds, because
   * bindVehicle and applyProfile use them. bindReturnForm runs after bindEquipmentForm so its
   * assignment of the shared fields takes precedence outside the pending state.
   */
  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {

    if (getActivity() == null) {
      return null;
    }
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    rootView = (ScrollView) inflater.inflate(R.layout.vehicle_info, container, false);

    // récupère les données du véhicule et de la fiche
    contract = ((MainActivity) getActivity()).getContract();
    vehicle = contract.getVehicle();
    previousDistance = vehicle.getKm();
    levelLabels = getResources().getStringArray(R.array.tank_levels_array);

    nameText = rootView.findViewById(R.id.nameText);
    detailText = rootView.findViewById(R.id.immatText);
    categoryText = rootView.findViewById(R.id.categoryText);
    descriptionText = rootView.findViewById(R.id.descriptionText);
    serialText = rootView.findViewById(R.id.serialText);
    remoteIdText = rootView.findViewById(R.id.idRemoteText);
    pricingLayout = rootView.findViewById(R.id.constraint_pricing_layout);

    bindVehicle(vehicle);
    bindEquipmentForm(rootView);
    bindReturnForm(rootView);
    refreshAccessories();
    bindExcessAndDeposit();
    bindPricing(vehicle.getEquipmentProfile(requireContext()));
    loadAttachments();
    // The button is hidden when there is no attachment to open, and also whenever
    // vehicle.hasPracticalSheet returns true.
    Button attachmentButton = rootView.findViewById(R.id.buttonAttachment);
    if ((vehicleAttachment == null && companyAttachment == null)
        || vehicle.hasPracticalSheet(getContext())) {
      // Hide button for attachment
      attachmentButton.setVisibility(View.GONE);
    }
    attachmentButton.setOnClickListener(v -> onAttachmentClick(v));
    FloatingActionButton departureChange = rootView.findViewById(R.id.vehicle_departure_choice);
    // With VEHICLE_DEPARTURE_CHANGE stored, the vehicle picker button is offered only before
    // pickup; otherwise it is always hidden.
    if (Preference.isStored(getContext(), Preference.VEHICLE_DEPARTURE_CHANGE)) {
      // Show departure change button
      if (contract.isPickedUp()) {
        departureChange.hide();
      }
      departureChange.setOnClickListener(v -> onDepartureChangeClick(v));
    } else {
      // Hide departure change button
      departureChange.hide();
    }

    // Created after the binds but before any focus or validation can use them; both start with the
    // same contract.
    contractValidator = new MileageValidator(contract);
    vehicleValidator = new MileageValidator(contract);

    if (savedInstanceState != null) {
      restoreFields(savedInstanceState);
    }

    return rootView;
  }

  /**
   * Returns null when validateFields rejects the distance. Otherwise it builds a fresh Contract
   * from the editable form and leaves the shared contract untouched. Distance and time meter are
   * parsed from their text, while fuel and AdBlue follow the seek-bar-then-field-then-zero order.
   */
  @Nullable
  public Contract buildContract() {
    if (!validateFields()) {
      return null;
    }
    Contract contract = new Contract();
    Vehicle vehicle = this.vehicle;
    if (vehicle == null) {
      vehicle = this.contract.getVehicle();
    }
    int distance = Integer.parseInt(distanceInput.getText().toString());
    int timeMeter = Integer.parseInt(timeMeterInput.getText().toString());

    int adblue = 0;
    int gaz = 0;

    if (this.contract.getStateCode() == Contract.STATE_PENDING) { // départ
      // Source order: the seek bar if visible, else the text field if visible, else 0.
      // The profile hides the seek bar's SeekBarTextView, so the bar is checked with isShown.
      adblue = adblueSeekBar.isShown()
              ? adblueSeekBar.getProgress()
              : adblueInput.getVisibility() == View.VISIBLE
              ? Integer.valueOf(adblueInput.getText().toString()).intValue()
              : 0;
      gaz = tankSeekBar.isShown()
              ? tankSeekBar.getProgress()
              : tankInput.getVisibility() == View.VISIBLE
              ? Integer.valueOf(tankInput.getText().toString()).intValue()
              : 0;

      contract.setPickupKm(distance);
      contract.setPickupGaz(gaz);
      contract.setPickupAdBlue(adblue);
      contract.setPickupTimeMeter(timeMeter);
    } else { // retour
      // Same source order as at departure, now read from the return form that the shared fields
      // point at.
      adblue = adblueSeekBar.isShown()
              ? adblueSeekBar.getProgress()
              : adblueInput.getVisibility() == View.VISIBLE
              ? Integer.valueOf(adblueInput.getText().toString()).intValue()
              : 0;
      gaz = tankSeekBar.isShown()
              ? tankSeekBar.getProgress()
              : tankInput.getVisibility() == View.VISIBLE
              ? Integer.valueOf(tankInput.getText().toString()).intValue()
              : 0;
      // Pickup readings are copied from the current contract, so the returned object carries both
      // the pickup and the return values.
      contract.setPickupKm(this.contract.getPickupKm());
      contract.setReturnKm(distance);
      contract.setPickupGaz(this.contract.getPickupGaz());
      contract.setReturnGaz(gaz);
      contract.setPickupAdBlue(this.contract.getPickupAdBlue());
      contract.setReturnAdBlue(adblue);
      contract.setPickupTimeMeter(this.contract.getPickupTimeMeter());
      contract.setReturnTimeMeter(timeMeter);
    }

    // Accessories may be null; the vehicle is the one last chosen, falling back to the contract's
    // own.
    contract.setAccessories(getAccessories());
    contract.setVehicle(vehicle);

    return contract;
  }
}
