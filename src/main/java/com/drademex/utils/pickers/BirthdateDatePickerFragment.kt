/*
 * Shows a date picker for a birthdate and writes the chosen day into the activity-scoped view
 * model's pickup date. The dialog opens on the given calendar's date, and no date later than 19
 * years before today can be picked. Once the dialog is visible, both buttons get larger text and
 * padding.
 */
package com.drademex.utils.pickers

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment
import com.jaltenix.mc.equipment.R
import com.jaltenix.mc.ed.features.fastcontract.FastContractViewModel
import java.util.Calendar
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class BirthdateDatePickerFragment(
    private var calendar: Calendar,
    private var title: Int
) : DialogFragment(), DatePickerDialog.OnDateSetListener {

    /**
     * Assigned in onCreateDialog, so configureButtons works only after the dialog has been
     * created.
     */
    private lateinit var datePickerDialog: DatePickerDialog

    private val viewModel: FastContractViewModel  by activityViewModel()

    /**
     * Runs from the show listener, when the buttons exist; the ?. calls skip any button that is
     * absent.
     */
    private fun configureButtons(fragment: BirthdateDatePickerFragment, di: DialogInterface) {
        val positiveButton = fragment.datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        val negativeButton = fragment.datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        positiveButton?.textSize = 18f
        positiveButton?.setPadding(48, 24, 48, 24)

        negativeButton?.textSize = 18f
        negativeButton?.setPadding(48, 24, 48, 24)
    }

    /**
     * Month is zero-based, as Calendar.MONTH expects, and only year, month and day change; the
     * pickup date's time fields keep their values.
     */
    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        val pickupDate = viewModel.pickupDateOrDefault
        pickupDate.set(Calendar.YEAR, year)
        pickupDate.set(Calendar.MONTH, month)
        pickupDate.set(Calendar.DATE, dayOfMonth)
        viewModel.setPickupDate(pickupDate)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DATE)

        // Create a new instance of DatePickerDialog and return it

        datePickerDialog = DatePickerDialog(requireContext(), R.style.DateDialog, this, year, month, day)
        datePickerDialog.setTitle(title)
        val maxDate = Calendar.getInstance()
        // For example, if today is 10 May 2024, the latest selectable day is 10 May 2005.
        maxDate.add(Calendar.YEAR, -19)
        datePickerDialog.datePicker.maxDate = maxDate.timeInMillis

        datePickerDialog.setOnShowListener {
            configureButtons(this, it)
        }
        datePickerDialog.show()

        return datePickerDialog
    }
}
