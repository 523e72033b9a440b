/*
 * Collects the departure and return dashboard readings for a contract's vehicle: distance, time
 * meter, tank level and AdBlue. onViewCreated maps the generic views of two identical included
 * sections onto named fields, then applies the vehicle's equipment profile to set visibility and
 * unit suffixes. It then shows or locks each section by contract state and posts a step that fills
 * the fields, either from the shared view model or from the vehicle itself. On confirm, validate
 * checks the values, onConfirm writes eight readings back to the view model in a fixed order, and
 * the fragment navigates to the next step. The bind*Views methods must run before any other method
 * touches the lateinit view fields.
 */
package com.jaltenix.mc.ed.features.fastcontract

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import com.jaltenix.mc.equipment.R
import com.jaltenix.mc.ed.data.model.Contract
import com.jaltenix.mc.ed.data.model.EquipmentProfile
import com.jaltenix.mc.ed.data.model.EquipmentProfile.UI.EDIT_TEXT_ADBLUE
import com.jaltenix.mc.ed.data.model.EquipmentProfile.UI.EDIT_TEXT_DISTANCE
import com.jaltenix.mc.ed.data.model.EquipmentProfile.UI.EDIT_TEXT_TANK_LEVEL
import com.jaltenix.mc.ed.data.model.EquipmentProfile.UI.EDIT_TEXT_TIME_METER
import com.jaltenix.mc.ed.data.model.EquipmentProfile.UI.SEEK_BAR_ADBLUE
import com.jaltenix.mc.ed.data.model.EquipmentProfile.UI.SEEK_BAR_TANK_LEVEL
import com.jaltenix.mc.ed.data.model.Vehicle
import com.jaltenix.mc.ed.databinding.FragmentDashboardStepBinding
import com.jaltenix.mc.mrz.utils.ProgressIndicatorHelper
import com.jaltenix.mc.ed.utils.tools.viewBinding
import com.jaltenix.mc.ed.views.SeekBarTextView
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class DashboardStepFragment : BaseContractFragment() {

    private val binding by viewBinding(FragmentDashboardStepBinding::bind)
    /**
     * Koin's sharedViewModel scopes this view model to the host activity, so readings written here
     * are still there when other steps of the flow run.
     */
    private val viewModel: FastContractViewModel by sharedViewModel()

    // Departure views
    private lateinit var sbvDepartureGaz: SeekBarTextView
    /**
     * All departure view fields are assigned in bindDepartureViews; reading any of them earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var sbvDepartureAdBlue: SeekBarTextView
    private lateinit var etDepartureKm: EditText
    private lateinit var etDepartureTime: EditText
    private lateinit var etDepartureGaz: EditText
    private lateinit var etDepartureAdblue: EditText
    private lateinit var tvDepartureGazSuffix: TextView
    private lateinit var tvDepartureDistanceSuffix: TextView
    private lateinit var tvDepartureTimeMeterSuffix: TextView
    private lateinit var tvDepartureAdBlueSuffix: TextView

    // Return views
    private lateinit var sbvReturnGaz: SeekBarTextView
    /**
     * Assigned in bindReturnViews, under the same rule as the departure fields.
     */
    private lateinit var sbvReturnAdBlue: SeekBarTextView
    private lateinit var etReturnKm: EditText
    private lateinit var etReturnTime: EditText
    private lateinit var etReturnGaz: EditText
    private lateinit var etReturnAdblue: EditText
    private lateinit var tvReturnGazSuffix: TextView
    private lateinit var tvReturnDistanceSuffix: TextView
    private lateinit var tvReturnTimeMeterSuffix: TextView
    private lateinit var tvReturnAdBlueSuffix: TextView

    /**
     * Inflates without attaching to the container; the viewBinding delegate binds to the view
     * returned here.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dashboard_step, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set toolbar title
        val toolbar = (requireActivity() as FastContractCreationActivity).findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.dashboard_state)

        // Setup progress indicator for the current flow
        ProgressIndicatorHelper.updateProgress(binding.pagerProgressIndicator, viewModel.isEmployeeFlow, "dashboard")
        Log.d(TAG, "Dashboard fragment created - isEmployeeFlow: ${viewModel.isEmployeeFlow}")

        // UPSIDE_DOWN_CAKE is API 34, so system-bar padding is applied only from that level up;
        // returning the insets unconsumed lets child views receive them too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
                insets
            }
        }

        // Both sections must be bound first, because everything after this reads the lateinit
        // fields.
        bindDepartureViews()
        bindReturnViews()

        // If the contract, its vehicle or the equipment profile is null, the sections keep their
        // layout defaults and no fields are filled, but the confirm button below is still wired.
        val contract = viewModel.contractLive.value
        val vehicle = contract?.vehicle
        val equipment = vehicle?.getEquipmentProfile(requireContext())
        if (contract != null && vehicle != null && equipment != null) {
            // Apply equipment profiles
            applyEquipmentProfile(equipment)

            // Attach seekbar listeners
            attachSeekBarListeners()

            // Departure (0) hides the return section; return (1) locks the departure section
            when (contract.stateCode) {
                // A pending contract collects departure readings only, so the return section is
                // hidden.
                Contract.STATE_PENDING -> {
                    binding.clReturnVehicleState.root.isVisible = false
                }

                // In pickup state the departure readings are already recorded, so that section is
                // made read-only and only the return section stays editable; any other state
                // leaves the layout as it is.
                Contract.STATE_PICKUP -> {
                    binding.clReturnVehicleState.root.isVisible = true
                    setViewTreeEnabled(binding.clDepartureVehicleState.root, false)
                    setViewTreeEnabled(binding.clReturnVehicleState.root, true)
                }
            }

            // Populate fields once the view is ready
            postFieldUpdate(vehicle, contract.stateCode)
        }

        // Setup confirm button
        view.findViewById<View>(R.id.dashboard_confirm_view).setOnClickListener {
            // onConfirm runs only when validate returns true; otherwise the user stays on this
            // step.
            if (validate()) onConfirm()
        }
    }

    /**
     * Posting defers the fill until after the current layout pass; if the view is already gone,
     * view is null and nothing is posted.
     */
    private fun postFieldUpdate(vehicle: Vehicle, stateCode: Int) {
        view?.post { updateFieldsFromViewModel(vehicle, stateCode) }
    }

    /**
     * A non-null fuelLevelLive is taken to mean the view model already holds readings, for example
     * when the user comes back to this step. The eight LiveData values are then paired with fields
     * in the same order onConfirm passes them: fuelLevel, mileage, front and rear fill departure
     * km, tank, AdBlue and time, while left, right, cleanliness and interior fill the return ones.
     * A null value leaves its field unchanged.
     */
    private fun updateFieldsFromViewModel(vehicle: Vehicle, stateCode: Int) {
        val fuelLevel = viewModel.fuelLevelLive.value
        if (fuelLevel != null) {
            // Departure
            viewModel.fuelLevelLive.value?.let { etDepartureKm.setText(it.toString()) }
            viewModel.mileageLive.value?.let { mileage ->
                if (sbvDepartureGaz.visibility == View.VISIBLE) {
                    // Setting progress also fires the listener from attachSeekBarListeners; the
                    // explicit showLevelLabel call still sets the label when the progress value
                    // does not change.
                    sbvDepartureGaz.seekBar.progress = mileage
                    showLevelLabel(sbvDepartureGaz.textView, mileage)
                }
                etDepartureGaz.setText(mileage.toString())
            }
            viewModel.frontDamageRatingLive.value?.let { fuel ->
                if (sbvDepartureAdBlue.visibility == View.VISIBLE) {
                    sbvDepartureAdBlue.seekBar.progress = fuel
                    showLevelLabel(sbvDepartureAdBlue.textView, fuel)
                }
                etDepartureAdblue.setText(fuel.toString())
            }
            viewModel.rearDamageRatingLive.value?.let { time ->
                etDepartureTime.setText(time.toString())
            }

            // Return
            viewModel.leftDamageRatingLive.value?.let { km ->
                etReturnKm.setText(km.toString())
            }
            viewModel.rightDamageRatingLive.value?.let { gaz ->
                if (sbvReturnGaz.visibility == View.VISIBLE) {
                    sbvReturnGaz.seekBar.progress = gaz
                    showLevelLabel(sbvReturnGaz.textView, gaz)
                }
                etReturnGaz.setText(gaz.toString())
            }
            viewModel.cleanlinessRatingLive.value?.let { ad ->
                if (sbvReturnAdBlue.visibility == View.VISIBLE) {
                    sbvReturnAdBlue.seekBar.progress = ad
                    showLevelLabel(sbvReturnAdBlue.textView, ad)
                }
                etReturnAdblue.setText(ad.toString())
            }
            viewModel.interiorRatingLive.value?.let { time ->
                etReturnTime.setText(time.toString())
            }
        } else {
            // If the view model has no readings yet, the fields are seeded from the vehicle
            // instead.
            populateFieldsFromVehicle(vehicle, stateCode)
        }
    }

    /**
     * Departure fields always take the vehicle's current readings. Return fields copy the same
     * readings unless the contract is pending, where they are zero. For example, a vehicle at km
     * 12000 in pickup state gets return km 12000, while a pending contract gets 0. All eight
     * values are then stored in the view model.
     */
    private fun populateFieldsFromVehicle(vehicle: Vehicle, stateCode: Int) {
        val km = vehicle.km
        val gaz = vehicle.gaz
        val adBlue = vehicle.adblue
        val time = vehicle.timeMeter

        etDepartureKm.setText(km.toString())
        etDepartureTime.setText(time.toString())
        etDepartureGaz.setText(gaz.toString())
        etDepartureAdblue.setText(adBlue.toString())
        if (sbvDepartureGaz.visibility == View.VISIBLE) {
            sbvDepartureGaz.seekBar.progress = gaz
            showLevelLabel(sbvDepartureGaz.textView, gaz)
        }
        if (sbvDepartureAdBlue.visibility == View.VISIBLE) {
            sbvDepartureAdBlue.seekBar.progress = adBlue
            showLevelLabel(sbvDepartureAdBlue.textView, adBlue)
        }

        // Any state other than STATE_PENDING pre-fills the return fields, including states the
        // when in onViewCreated does not handle.
        val preFillReturn = (stateCode != Contract.STATE_PENDING)
        val returnKm = if (preFillReturn) km else 0
        val returnGaz = if (preFillReturn) gaz else 0
        val returnAd = if (preFillReturn) adBlue else 0
        val returnTime = if (preFillReturn) time else 0

        etReturnKm.setText(returnKm.toString())
        etReturnTime.setText(returnTime.toString())
        etReturnGaz.setText(returnGaz.toString())
        etReturnAdblue.setText(returnAd.toString())
        if (sbvReturnGaz.visibility == View.VISIBLE) {
            sbvReturnGaz.seekBar.progress = returnGaz
            showLevelLabel(sbvReturnGaz.textView, returnGaz)
        }
        if (sbvReturnAdBlue.visibility == View.VISIBLE) {
            sbvReturnAdBlue.seekBar.progress = returnAd
            showLevelLabel(sbvReturnAdBlue.textView, returnAd)
        }

        // Arguments go in departure km, tank, AdBlue, time, then the return values in the same
        // order, matching how updateFieldsFromViewModel and onConfirm use them.
        viewModel.updateDamageRatings(km, gaz, adBlue, time, returnKm, returnGaz, returnAd, returnTime)
    }

    /**
     * On Android, disabling a ViewGroup does not disable its children, so the whole subtree is
     * walked depth-first and each view is set individually.
     */
    private fun setViewTreeEnabled(view: View, enabled: Boolean) {
        view.isEnabled = enabled
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                setViewTreeEnabled(view.getChildAt(i), enabled)
            }
        }
    }

    /**
     * The included section layout uses positional names, so this fixes which slot holds which
     * reading; bindReturnViews uses the same slots, and applyEquipmentProfile relies on both
     * sections matching.
     */
    private fun bindDepartureViews() {
        val item = binding.clDepartureVehicleState
        sbvDepartureGaz = item.secondSeekBar
        sbvDepartureAdBlue = item.firstSeekBar
        etDepartureKm = item.thirdEdit
        etDepartureTime = item.fourthEdit
        etDepartureGaz = item.secondEdit
        etDepartureAdblue = item.firstEdit

        tvDepartureGazSuffix = item.thirdLabel
        tvDepartureDistanceSuffix = item.secondLabel
        tvDepartureTimeMeterSuffix = item.fourthLabel
        tvDepartureAdBlueSuffix = item.firstLabel
    }

    private fun bindReturnViews() {
        val item = binding.clReturnVehicleState
        sbvReturnGaz = item.secondSeekBar
        sbvReturnAdBlue = item.firstSeekBar
        etReturnKm = item.thirdEdit
        etReturnTime = item.fourthEdit
        etReturnGaz = item.secondEdit
        etReturnAdblue = item.firstEdit

        tvReturnGazSuffix = item.thirdLabel
        tvReturnDistanceSuffix = item.secondLabel
        tvReturnTimeMeterSuffix = item.fourthLabel
        tvReturnAdBlueSuffix = item.firstLabel
    }

    /**
     * The listeners only refresh the level label while dragging; nothing is written to the view
     * model until onConfirm reads the progress values.
     */
    private fun attachSeekBarListeners() {
        sbvDepartureGaz.seekBar.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    showLevelLabel(sbvDepartureGaz.textView, progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            }
        )
        sbvDepartureAdBlue.seekBar.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    showLevelLabel(sbvDepartureAdBlue.textView, progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            }
        )
        sbvReturnGaz.seekBar.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    showLevelLabel(sbvReturnGaz.textView, progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            }
        )
        sbvReturnAdBlue.seekBar.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    showLevelLabel(sbvReturnAdBlue.textView, progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            }
        )
    }

    /**
     * The value is used directly as an index into the ticks string array, so it must lie within
     * that array's bounds, for example a seek bar progress of 0 to the last index.
     */
    private fun showLevelLabel(labelView: TextView, value: Int) {
        val levels = resources.getStringArray(R.array.ticks)
        val formatted = levels[value]

        labelView.text = getString(R.string.level_indicator, formatted)
        // A level of 0 is highlighted in red; every other level uses the medium-emphasis colour.
        if (value == 0) {
            labelView.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorRed))
        } else {
            labelView.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.material_on_surface_emphasis_medium
                )
            )
        }
    }

    /**
     * Each reading gets the same visibility and unit suffix in both sections. Tank level and
     * AdBlue each have separate keys for the seek bar and the edit text, so a profile can show
     * either one. onConfirm reads the seek bar when it is visible and falls back to the edit text
     * otherwise.
     */
    private fun applyEquipmentProfile(profile: EquipmentProfile) {
        val distanceVisibility = profile.getVisibility(EDIT_TEXT_DISTANCE)
        val timeVisibility = profile.getVisibility(EDIT_TEXT_TIME_METER)
        val tankLevelVisibility = profile.getVisibility(EDIT_TEXT_TANK_LEVEL)
        val seekBarVisibility = profile.getVisibility(SEEK_BAR_TANK_LEVEL)
        val adBlueSeekBarVisibility = profile.getVisibility(SEEK_BAR_ADBLUE)
        val adBlueVisibility = profile.getVisibility(EDIT_TEXT_ADBLUE)
        // An unmetered profile hides both sections entirely, whatever the individual field
        // visibilities are.
        val mileageVisibility = if (profile.isUnmetered) View.GONE else View.VISIBLE

        // Departure visibility
        etDepartureKm.visibility = distanceVisibility
        tvDepartureDistanceSuffix.visibility = distanceVisibility
        etDepartureTime.visibility = timeVisibility
        tvDepartureTimeMeterSuffix.visibility = timeVisibility
        sbvDepartureGaz.visibility = seekBarVisibility
        etDepartureGaz.visibility = tankLevelVisibility
        tvDepartureGazSuffix.visibility = tankLevelVisibility
        etDepartureAdblue.visibility = adBlueVisibility
        tvDepartureAdBlueSuffix.visibility = adBlueVisibility
        sbvDepartureAdBlue.visibility = adBlueSeekBarVisibility
        // Departure suffixes
        tvDepartureDistanceSuffix.text = profile.getUnitText(requireContext(), EDIT_TEXT_DISTANCE)
        tvDepartureTimeMeterSuffix.text = profile.getUnitText(requireContext(), EDIT_TEXT_TIME_METER)
        tvDepartureGazSuffix.text = profile.getUnitText(requireContext(), EDIT_TEXT_TANK_LEVEL)
        tvDepartureAdBlueSuffix.text = profile.getUnitText(requireContext(), EDIT_TEXT_ADBLUE)

        // Return visibility
        etReturnKm.visibility = distanceVisibility
        tvReturnDistanceSuffix.visibility = distanceVisibility
        etReturnTime.visibility = timeVisibility
        tvReturnTimeMeterSuffix.visibility = timeVisibility
        sbvReturnGaz.visibility = seekBarVisibility
        etReturnGaz.visibility = tankLevelVisibility
        tvReturnGazSuffix.visibility = tankLevelVisibility
        etReturnAdblue.visibility = adBlueVisibility
        tvReturnAdBlueSuffix.visibility = adBlueVisibility
        sbvReturnAdBlue.visibility = adBlueSeekBarVisibility

        // Return suffixes
        tvReturnDistanceSuffix.text = profile.getUnitText(requireContext(), EDIT_TEXT_DISTANCE)
        tvReturnTimeMeterSuffix.text = profile.getUnitText(requireContext(), EDIT_TEXT_TIME_METER)
        tvReturnGazSuffix.text = profile.getUnitText(requireContext(), EDIT_TEXT_TANK_LEVEL)
        tvReturnAdBlueSuffix.text = profile.getUnitText(requireContext(), EDIT_TEXT_ADBLUE)

        // Hide both sections if unmetered
        binding.clDepartureVehicleState.root.visibility = mileageVisibility
        binding.clReturnVehicleState.root.visibility = mileageVisibility
    }

    /**
     * In pickup state, only the return values are read from the screen and the departure values
     * are carried over from the view model; in every other state it is the other way round. Empty
     * or non-numeric text becomes null through toIntOrNull. For example, return km "15200" with a
     * visible tank seek bar at 3 gives km 15200 and gaz 3.
     */
    override fun onConfirm() {
        val stateCode = viewModel.contractLive.value?.stateCode
        if (stateCode == Contract.STATE_PICKUP) { // Return
            val fuelLevel = viewModel.fuelLevelLive.value
            val mileage = viewModel.mileageLive.value
            val frontRating = viewModel.frontDamageRatingLive.value
            val rearRating = viewModel.rearDamageRatingLive.value

            val km = etReturnKm.text.toString().toIntOrNull()
            val gaz = if (sbvReturnGaz.visibility == View.VISIBLE)
                sbvReturnGaz.seekBar.progress
            else etReturnGaz.text.toString().toIntOrNull()
            val adBlue = if (sbvReturnAdBlue.visibility == View.VISIBLE)
                sbvReturnAdBlue.seekBar.progress
            else etReturnAdblue.text.toString().toIntOrNull()
            val timeMeter = etReturnTime.text.toString().toIntOrNull()

            // The first four arguments re-store the departure values unchanged, so the view model
            // holds both sets before navigating to the exterior step.
            viewModel.updateDamageRatings(fuelLevel, mileage, frontRating, rearRating, km, gaz, adBlue, timeMeter)
            navigateWithContract(R.id.action_dashboard_to_exterior)
        } else { // Departure
            val leftKm = viewModel.leftDamageRatingLive.value
            val rightGaz = viewModel.rightDamageRatingLive.value
            val cleanlinessRating = viewModel.cleanlinessRatingLive.value
            val interiorRating = viewModel.interiorRatingLive.value

            val rearKm = etDepartureKm.text.toString().toIntOrNull()
            val frontGaz = if (sbvDepartureGaz.visibility == View.VISIBLE)
                sbvDepartureGaz.seekBar.progress
            else etDepartureGaz.text.toString().toIntOrNull()
            val leftAdBlue = if (sbvDepartureAdBlue.visibility == View.VISIBLE)
                sbvDepartureAdBlue.seekBar.progress
            else etDepartureAdblue.text.toString().toIntOrNull()
            val rearTime = etDepartureTime.text.toString().toIntOrNull()

            // The first four arguments come from the screen and the last four re-store the return
            // values already in the view model; the departure path then goes to the damage step.
            viewModel.updateDamageRatings(rearKm, frontGaz, leftAdBlue, rearTime, leftKm, rightGaz, cleanlinessRating, interiorRating)
            navigateWithContract(R.id.action_dashboard_to_damage)
        }
    }

    /**
     * With no contract, validation passes. Only pickup state is checked, and only when both km
     * fields parse; for example, departure 12000 with return 11950 shows the toast and returns
     * false. An empty field skips the check.
     */
    override fun validate(): Boolean {
        val contract = viewModel.contractLive.value ?: return true
        if (contract.stateCode == Contract.STATE_PICKUP) {
            val startKm = etDepartureKm.text.toString().toIntOrNull()
            val endKm = etReturnKm.text.toString().toIntOrNull()
            if (startKm != null && endKm != null && endKm < startKm) {
                Toast.makeText(context, "Return km cannot be less than departure km", Toast.LENGTH_SHORT).show()
                return false
            }
        }
        return true
    }

    /**
     * TAG is used for the debug log written when the view is created.
     */
    companion object {
        private const val TAG = "DashboardStepFragment"
    }
}
