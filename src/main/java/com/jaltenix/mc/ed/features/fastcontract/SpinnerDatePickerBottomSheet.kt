package com.jaltenix.mc.ed.features.fastcontract

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.annotation.StringRes
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.jaltenix.mc.equipment.R
import java.util.Calendar
import java.util.Date

class SpinnerDatePickerBottomSheet(
    private val initialDate: Calendar = Calendar.getInstance(), // base initiale (date sélectionnée par défaut)
    @StringRes private val titleResId: Int = R.string.slot, // titre à afficher en haut de la feuille
    private val maxDate: Calendar? = null, // borne maximale sélectionnable, remplace l’année courante moins 19 comme année maximale
    private val onDateSelected: (Date) -> Unit = {} // callback envoyé lors de la validation
) : BottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt by the system (a turned screen, a restored process), the sheet has lost its
        // caller's callback, so it closes and the field opens a new one.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater, // service pour créer la vue
        container: ViewGroup?, // conteneur parent de la bottom sheet
        savedInstanceState: Bundle? // non utilisé ici
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_spinner_date_picker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        view.findViewById<TextView>(R.id.datePickerTitle).text = getString(titleResId)

        val dayPicker = view.findViewById<NumberPicker>(R.id.dayPicker)
        val monthPicker = view.findViewById<NumberPicker>(R.id.monthPicker)
        val yearPicker = view.findViewById<NumberPicker>(R.id.yearPicker)
        val btnConfirm = view.findViewById<MaterialButton>(R.id.btnConfirm)
        val btnCancel = view.findViewById<MaterialButton>(R.id.btnCancel)

        // Libellés des mois affichés dans le picker
        val monthNames = arrayOf(
            getString(R.string.January),
            getString(R.string.February),
            getString(R.string.March),
            getString(R.string.April),
            getString(R.string.May),
            getString(R.string.June),
            getString(R.string.July),
            getString(R.string.August),
            getString(R.string.September),
            getString(R.string.October),
            getString(R.string.November),
            getString(R.string.December)
        )

        val currentYear = Calendar.getInstance().get(Calendar.YEAR) // année système courante
        val minYear = currentYear - 100 // année minimale proposée
        // Without maxDate, the years run from 100 to 19 years before the current year, an 82-value
        // range.
        val maxYear = maxDate?.get(Calendar.YEAR) ?: (currentYear - 19) // année maximale proposée

        // Initialisation des pickers mois/année avec les valeurs réelles
        monthPicker.minValue = 1
        monthPicker.maxValue = 12
        monthPicker.displayedValues = monthNames
        // Calendar.MONTH counts from 0 and the picker from 1: MONTH 0 shows as value 1, the first
        // label.
        monthPicker.value = initialDate.get(Calendar.MONTH) + 1

        yearPicker.minValue = minYear
        yearPicker.maxValue = maxYear
        yearPicker.value = initialDate.get(Calendar.YEAR)

        // maxDate contraint l’année et le mois max pour la dernière année autorisée
        fun updateMonthPicker(year: Int) {
            if (maxDate != null && year == maxDate.get(Calendar.YEAR)) {
                // Lowering maxValue can leave a month past the limit, so the value is clamped
                // right after.
                monthPicker.maxValue = maxDate.get(Calendar.MONTH) + 1 // limite aux mois <= maxDate
                monthPicker.value = monthPicker.value.coerceIn(
                    monthPicker.minValue,
                    monthPicker.maxValue
                )
            } else {
                // In any other year all twelve months are available again.
                monthPicker.maxValue = 12
            }
        }

        // Ajuste le nombre de jours selon l’année/mois et plafonne par maxDate si besoin
        fun updateDayPicker(month: Int, year: Int) {
            val cal = Calendar.getInstance().apply {
                set(Calendar.DAY_OF_MONTH, 1)
                set(Calendar.YEAR, year)
                set(Calendar.MONTH, month - 1)
            }

            val daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH)

            if (maxDate != null &&
                year == maxDate.get(Calendar.YEAR) &&
                month == maxDate.get(Calendar.MONTH) + 1
            ) {
                dayPicker.minValue = 1
                dayPicker.maxValue = maxDate.get(Calendar.DAY_OF_MONTH) // limite aux jours <= maxDate
            } else {
                dayPicker.minValue = 1
                dayPicker.maxValue = daysInMonth
            }

            // Each recalculation resets the day to initialDate's day, clamped to the range. An
            // initial day of 31 shows 30 in a 30-day month, and a day picked earlier is not kept.
            dayPicker.value = initialDate.get(Calendar.DAY_OF_MONTH)
                .coerceIn(dayPicker.minValue, dayPicker.maxValue) // valeur de jour toujours valide
        }

        // Applique les limites initiales des colonnes mois/jour
        updateMonthPicker(yearPicker.value)
        // Months are updated first because clamping the month changes the month the day range is
        // built from.
        updateDayPicker(monthPicker.value, yearPicker.value)

        // Pas de wrap sur les pickers
        dayPicker.wrapSelectorWheel = false
        monthPicker.wrapSelectorWheel = false
        yearPicker.wrapSelectorWheel = false

        // Listener partagé pour recalculer les limites et garder une date saisissable
        val onChanged = NumberPicker.OnValueChangeListener { _, _, _ ->
            updateMonthPicker(yearPicker.value)
            updateDayPicker(monthPicker.value, yearPicker.value)
        }

        // The day picker needs no listener, since changing the day never changes the month or year
        // limits.
        monthPicker.setOnValueChangedListener(onChanged)
        yearPicker.setOnValueChangedListener(onChanged)

        // Au clic sur Confirmer: construit la date sélectionnée puis notifie l’écran appelant
        btnConfirm.setOnClickListener {
            // Built from now, so the Date passed on carries the current time of day.
            val selectedCalendar = Calendar.getInstance().apply {
                set(Calendar.YEAR, yearPicker.value)
                set(Calendar.MONTH, monthPicker.value - 1)
                set(Calendar.DAY_OF_MONTH, dayPicker.value)
            }
            onDateSelected(selectedCalendar.time)
            dismiss() // ferme la feuille après validation
        }

        // Au clic sur Annuler: ferme simplement la feuille sans renvoyer de date
        btnCancel.setOnClickListener {
            dismiss()
        }
    }
}
