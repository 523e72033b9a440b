/*
 * Shows a vehicle's details in an inflated detail layout and lets the user edit its distance, time
 * meter, tank and adblue values through text fields and seek bars. setVehicle stores the vehicle,
 * lets its equipment profile choose which widgets are visible and what their unit labels say, then
 * fills the text and level widgets, with this view listening to both seek bars. vehicleData reads
 * the edited values back into a new Vehicle, taking each level from its seek bar when that bar is
 * visible and from the text field otherwise. hasChanges and isInputValid compare the distance
 * field with the stored vehicle, and isInputValid opens dialogs whose buttons either reset the
 * field or set the confirmation flag that a later call reads.
 */
package com.jaltenix.mc.ed.views

import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.jaltenix.mc.equipment.R
import com.jaltenix.mc.ed.data.model.Category
import com.jaltenix.mc.ed.data.model.EquipmentProfile
import com.jaltenix.mc.ed.data.model.Preference
import com.jaltenix.mc.ed.data.model.Vehicle
import com.jaltenix.mc.ed.databinding.ItemDetailBinding

class EditableVehicleInfoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), SeekBar.OnSeekBarChangeListener {
    /**
     * The vehicle last set through mVehicle, used by the dialogs' cancel buttons and by hasChanges
     * and isInputValid for comparison.
     */
    private var currentVehicle: Vehicle? = null
    /**
     * Inflated with this view as parent and attached, so the layout's children become children of
     * this ConstraintLayout.
     */
    private val binding: ItemDetailBinding = ItemDetailBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Indexed directly by a level value, so any level passed to the label methods must be a valid
     * index into this array.
     */
    private val levelLabels = resources.getStringArray(R.array.u_gaz)
    /**
     * Captured once at construction, before any error color is applied, so the label methods can
     * restore the original colors when a level moves off 0; null when the seek bar has no text
     * view.
     */
    private val defaultTextColors = binding.paginationBar.secondSeekBar.textView?.textColors
    /**
     * Set only by the warning dialog's confirm button; cleared whenever mVehicle is set and after
     * each read in isInputValid.
     */
    private var discardConfirmed = false

    /**
     * Maps each profile UI key to one or more widgets, so each edit field shares its visibility
     * with its unit label and the distance key also drives pagesView and titleView; the unit texts
     * come from the profile for the same keys.
     */
    private fun applyProfile(profile: EquipmentProfile) {
        val vIdentifier = profile.getVisibility(EquipmentProfile.UI.TEXT_VIEW_IMMAT)
        val vSerialNum = profile.getVisibility(EquipmentProfile.UI.TEXT_VIEW_SERIAL)
        val vIdRemote = profile.getVisibility(EquipmentProfile.UI.TEXT_VIEW_ID_REMOTE)
        val vMileage = profile.getVisibility(EquipmentProfile.UI.EDIT_TEXT_DISTANCE)
        val vTime = profile.getVisibility(EquipmentProfile.UI.EDIT_TEXT_TIME_METER)
        val vFuelEdit = profile.getVisibility(EquipmentProfile.UI.EDIT_TEXT_TANK_LEVEL)
        val vFuelSeek = profile.getVisibility(EquipmentProfile.UI.SEEK_BAR_TANK_LEVEL)
        val vAdblueSeek = profile.getVisibility(EquipmentProfile.UI.SEEK_BAR_ADBLUE)
        val vAdblueEdit = profile.getVisibility(EquipmentProfile.UI.EDIT_TEXT_ADBLUE)
        val vEnergy = profile.getVisibility(EquipmentProfile.UI.TEXT_VIEW_ENERGY_TYPE)

        binding.sourceView.visibility = vIdentifier
        binding.statusView.visibility = vSerialNum
        binding.publisherView.visibility = vIdRemote
        // setVehicle runs this first and then sets these two to GONE when the pricing preference
        // is not stored, overriding the profile's choice.
        binding.titleView.visibility = vMileage
        binding.pagesView.visibility = vMileage
        binding.authorView.visibility = vEnergy

        binding.paginationBar.thirdEdit.visibility = vMileage
        binding.paginationBar.secondLabel.visibility = vMileage

        binding.paginationBar.fourthEdit.visibility = vTime
        binding.paginationBar.fourthLabel.visibility = vTime

        binding.paginationBar.secondEdit.visibility = vFuelEdit
        binding.paginationBar.thirdLabel.visibility = vFuelEdit
        binding.paginationBar.secondSeekBar.visibility = vFuelSeek

        binding.paginationBar.firstEdit.visibility = vAdblueEdit
        binding.paginationBar.firstLabel.visibility = vAdblueEdit
        binding.paginationBar.firstSeekBar.visibility = vAdblueSeek

        binding.paginationBar.secondLabel.text = profile.getUnitText(context, EquipmentProfile.UI.EDIT_TEXT_DISTANCE)
        binding.paginationBar.fourthLabel.text = profile.getUnitText(context, EquipmentProfile.UI.EDIT_TEXT_TIME_METER)
        binding.paginationBar.thirdLabel.text = profile.getUnitText(context, EquipmentProfile.UI.EDIT_TEXT_TANK_LEVEL)
        binding.paginationBar.firstLabel.text = profile.getUnitText(context, EquipmentProfile.UI.EDIT_TEXT_ADBLUE)
    }

    /**
     * onProgressChanged reacts only to the tank bar, so dragging this bar leaves its label at the
     * value written here.
     */
    private fun applyAdblueLevel(adblue: Int) {
        binding.paginationBar.firstSeekBar.seekBar?.progress = adblue
        binding.paginationBar.firstSeekBar.setOnSeekBarChangeListener(this)
        binding.paginationBar.firstEdit.setText(adblue.toString())
        binding.paginationBar.firstSeekBar.textView?.apply {
            applyLevelTextColor(this, adblue)
        }
    }

    /**
     * The dialog is shown before the builder is returned. The positive button, labelled cancel,
     * puts the stored vehicle's km back into the distance field, so a vehicle must be set by the
     * time it is tapped.
     */
    private fun showErrorDialog(title: String, message: String): AlertDialog.Builder = AlertDialog.Builder(context).apply {
        setTitle(title)
        setMessage(message)
        setPositiveButton(R.string.cancel) { _: DialogInterface, _: Int ->
            binding.paginationBar.thirdEdit.setText(currentVehicle!!.km.toString())
        }
        setNegativeButton(R.string.action_close) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
        show()
    }

    /**
     * Same as the error dialog except that the negative button confirms the low value by setting
     * discardConfirmed, which the next isInputValid call returns.
     */
    private fun showWarningDialog(title: String, message: String): AlertDialog.Builder = AlertDialog.Builder(context).apply {
        setTitle(title)
        setMessage(message)
        setPositiveButton(R.string.cancel) { _: DialogInterface, _: Int ->
            binding.paginationBar.thirdEdit.setText(currentVehicle!!.km.toString())
        }
        setNegativeButton(R.string.action_confirm) { dialog: DialogInterface, _: Int ->
            discardConfirmed = true
            dialog.dismiss()
        }
        show()
    }

    /**
     * Only the tank seek bar updates its label while moving; any other bar is ignored.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (seekBar == binding.paginationBar.secondSeekBar.seekBar && binding.paginationBar.secondSeekBar.textView != null) {
            applyLevelText(binding.paginationBar.secondSeekBar.textView!!, progress)
        }
    }

    override fun onStartTrackingTouch(bar: SeekBar?) {}
    override fun onStopTrackingTouch(bar: SeekBar?) {}

    /**
     * Progress is set before the listener is registered and the label is written directly below,
     * so the label is correct even on the first call, when no callback has run yet.
     */
    private fun setTankLevel(gaz: Int) {
        binding.paginationBar.secondSeekBar.seekBar.progress = gaz
        binding.paginationBar.secondSeekBar.setOnSeekBarChangeListener(this)
        binding.paginationBar.secondEdit.setText(gaz.toString())
        binding.paginationBar.secondSeekBar.textView?.apply {
            applyLevelTextColor(this, gaz)
        }
    }

    /**
     * For example, level 0 shows levelLabels[0] in the error color and level 3 shows
     * levelLabels[3] in the captured default colors.
     */
    private fun applyLevelText(view: TextView, level: Int) {
        view.text = String.format(context.getString(R.string.tank_level), levelLabels[level])
        if (level == 0) {
            view.setTextColor(ContextCompat.getColor(context, R.color.errorColor))
        } else {
            view.setTextColor(defaultTextColors)
        }
    }

    /**
     * Same label and color logic as applyLevelText; the setters call this one rather than the seek
     * bar callback.
     */
    private fun applyLevelTextColor(view: TextView, level: Int) {
        view.text = String.format(context.getString(R.string.tank_level), levelLabels[level])
        if (level == 0) {
            view.setTextColor(ContextCompat.getColor(context, R.color.errorColor))
        } else {
            view.setTextColor(defaultTextColors)
        }
    }

    /**
     * Only the distance field and the tank seek bar are compared; time meter and adblue edits do
     * not count. With no stored vehicle each comparison is against null, so the result is true.
     */
    fun hasChanges(): Boolean {
        val km = binding.paginationBar.thirdEdit.text.toString().trim { it <= ' ' }.toInt()
        val gaz = binding.paginationBar.secondSeekBar.seekBar?.progress ?: 0
        return km != currentVehicle?.km || gaz != currentVehicle?.gaz
    }

    /**
     * Simple input validation
     * @return False if empty or not a number; if the kilometer is too small,
     * whether the user confirmed it
     */
    fun isInputValid() : Boolean {
        // The dialogs' buttons run later, so this call returns the flag as it already stands. A
        // confirm tapped now only affects the next call.
        return try {
            // trim with it <= ' ' strips leading and trailing spaces and control characters.
            val input = binding.paginationBar.thirdEdit.text.toString().trim { it <= ' ' }
            if (input.isEmpty()) {
                showErrorDialog(context.getString(R.string.error_title),
                    context.getString(R.string.input_error)
                )
                false
            } else if (input.toInt() < (currentVehicle?.km?:0)) {
                showWarningDialog(context.getString(R.string.warning_low_distance),
                    context.getString(R.string.low_input_error)
                )
                // Reads the flag and clears it in the same expression, so one confirmation lets
                // only one call pass.
                discardConfirmed.also { discardConfirmed = false }
            } else {
                true
            }
        } catch (nfe: NumberFormatException) {
            nfe.printStackTrace()
            showErrorDialog(context.getString(R.string.error_title),
                context.getString(R.string.field_restricted)
            )
            false
        }
    }

    /**
     * Setting this stores the vehicle and clears any earlier confirmation. The fields are filled by setVehicle.
     */
    var mVehicle: Vehicle?
        set(_vehicle) {
            currentVehicle = _vehicle
            discardConfirmed = false
        }
        get() {
            return currentVehicle
        }

    /**
     * Builds a fresh Vehicle holding only km, timeMeter, gaz and adblue; the other fields keep
     * whatever Vehicle() gives them. Empty or unparsable fields become 0.
     */
    val vehicleData: Vehicle
        get() {
            val vehicle = Vehicle()
            vehicle.km = binding.paginationBar.thirdEdit.text.toString().trim { it <= ' ' }.toIntOrNull()?:0
            vehicle.timeMeter = binding.paginationBar.fourthEdit.text.toString().trim { it <= ' ' }.toIntOrNull()?:0
            // A visible seek bar wins over the text field; for example, with the bar hidden and
            // the field holding "40", gaz is 40.
            vehicle.gaz = if (binding.paginationBar.secondSeekBar.visibility != View.VISIBLE) {
                binding.paginationBar.secondEdit.text.toString().trim { it <= ' ' }.toIntOrNull()?: 0 /* min */
            } else {
                binding.paginationBar.secondSeekBar.seekBar?.progress ?: 0 /* min */
            }

            vehicle.adblue = if (binding.paginationBar.firstSeekBar.visibility != View.VISIBLE) {
                binding.paginationBar.firstEdit.text.toString().trim { it <= ' ' }.toIntOrNull()?: 0 /* min */
            } else {
                binding.paginationBar.firstSeekBar.seekBar?.progress ?: 0 /* min */
            }
            return vehicle
        }

    /**
     * mVehicle is set first so the confirmation flag is reset. The profile is applied before the
     * texts, and the pricing branch runs last so its GONE overrides the profile; with no profile,
     * visibility stays as it was.
     */
    fun setVehicle(vehicle: Vehicle) {
        mVehicle = vehicle
        vehicle.getEquipmentProfile(context)?.also { profile -> applyProfile(profile) }

        binding.dateView.text = vehicle.description
        binding.sourceView.text = vehicle.plateNumber
        binding.authorView.text = vehicle.getEnergyLabel(context)
        binding.statusView.text = vehicle.serialNumber
        binding.publisherView.text = vehicle.idRemote.toString()
        binding.subtitleView.text = Category.findById(context, vehicle.idCategory)?.name
        setTankLevel(vehicle.gaz)
        applyAdblueLevel(vehicle.adblue)
        binding.paginationBar.thirdEdit.setText(vehicle.km.toString())
        binding.paginationBar.firstEdit.setText(vehicle.adblue.toString())
        binding.paginationBar.fourthEdit.setText(vehicle.timeMeter.toString())
        // When pricing is stored, pagesView and titleView show the included package count and the
        // additional price, keeping the visibility the profile gave them.
        if (Preference.isStored(context, Preference.PRICING)) {
            val packageNumber = vehicle.packageIncluded
            val input_error = context.getString(R.string.key_installed, packageNumber)
            val additionalAmount = vehicle.additionalPrice
            val warningMessage = context.getString(R.string.key_installed_warning, additionalAmount)
            binding.pagesView.text = input_error
            binding.titleView.text = warningMessage
        } else {
            binding.pagesView.visibility = View.GONE
            binding.titleView.visibility = View.GONE
        }
    }
}
