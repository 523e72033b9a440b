package com.jaltenix.mc.ed.features.fastcontract

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jaltenix.mc.equipment.R
import java.util.Calendar

class DatePickerBottomSheet(
    private val initialDate: Calendar = Calendar.getInstance(), // base date utilisée pour initialiser les pickers
    private val onDateSelected: (Calendar) -> Unit = {} // callback déclenché quand l'utilisateur confirme
) : BottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt by the system (a turned screen, a restored process), the sheet has lost its
        // caller's callback, so it closes and the field opens a new one.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater, // pour créer la vue
        container: ViewGroup?, // conteneur parent
        savedInstanceState: Bundle? // état précédent si restauration
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_date_picker, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {

        var picker: DatePicker = view.findViewById(R.id.datePicker)
        val btnConfirm: Button = view.findViewById(R.id.btnConfirm)
        val btnCancel: Button = view.findViewById(R.id.btnCancel)

        // Hack pour forcer le mode spinner
        try {
            // Any failure here, such as a missing field, a missing class or denied access, lands
            // in the catch below and leaves the picker in its default mode.
            val delegateField = Class.forName("android.widget.DatePicker").getDeclaredField("mDelegate")
            delegateField.isAccessible = true

            val spinnerDelegateClass = Class.forName("android.widget.DatePickerSpinnerDelegate")
            val currentDelegate = delegateField.get(picker)

            // Si le delegate actuel existe et n'est pas le spinner, on le remplace
            if (currentDelegate != null && !spinnerDelegateClass.isInstance(currentDelegate)) {
                // Only runs when the current delegate is not already the spinner delegate, so a
                // picker that is already a spinner is left untouched.
                delegateField.set(picker, null)
                picker.removeAllViews()
                val spinnerDatePicker = DatePicker::class.java
                    .getConstructor(Context::class.java, AttributeSet::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    .newInstance(picker.context, null, 0, android.R.style.Widget_DatePicker) as DatePicker
                picker.addView(spinnerDatePicker)
                delegateField.set(picker, currentDelegate)
                picker = spinnerDatePicker
            }
        } catch (_: Exception) {
            // Si l'appareil ne supporte pas ce hack, on ignore simplement
        }

        // These are set even when the reflection above fails, so spinner mode is still requested.
        picker.calendarViewShown = false // désactive le calendrier
        picker.spinnersShown = true // active explicitement les spinners

        // Calendar.MONTH and the DatePicker month both count from 0, so no offset is needed. With
        // a null listener, the value is only read on confirm.
        picker.init(
            initialDate.get(Calendar.YEAR), 
            initialDate.get(Calendar.MONTH),
            initialDate.get(Calendar.DAY_OF_MONTH),
            null
        )

        // Bouton OK: renvoie la date choisie puis ferme la bottom sheet
        btnConfirm.setOnClickListener {
            // getInstance() starts from now, so the result keeps the current time of day and only
            // the date fields change.
            val selectedCalendar = Calendar.getInstance().apply {
                set(picker.year, picker.month, picker.dayOfMonth)
            }
            // The callback runs before dismiss(), while the picker's values are still in place.
            onDateSelected(selectedCalendar)
            dismiss()
        }

        // Bouton Cancel: ferme directement la bottom sheet
        btnCancel.setOnClickListener {
            dismiss()
        }
    }
}
