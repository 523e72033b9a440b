/*
 * Shows a day/month/year picker in an AlertDialog built on the bottom-sheet layout, and passes the
 * chosen LocalDate to onDateSelected when OK is pressed. The month and year wheels share one
 * listener that reruns updateDayRange, so the day column follows the length of the selected month.
 * Cancel closes the dialog without calling back.
 */
package com.jaltenix.mc.ed.features.fastcontract

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.NumberPicker
import android.widget.TextView
import com.jaltenix.mc.equipment.R
import java.time.LocalDate
import java.time.Month
import java.time.YearMonth
import java.time.format.TextStyle
import java.util.Locale

/**
 * Dialogue alternatif (AlertDialog) qui regroupe un sélecteur jour/mois/année.
 */
fun Context.show(
    initialDate: LocalDate = LocalDate.now(),
    minYear: Int = 1900,
    maxYear: Int = 2100,
    onDateSelected: (LocalDate) -> Unit
) {
    val view = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_spinner_date_picker, null)

    view.findViewById<TextView>(R.id.datePickerTitle).text =
        getString(R.string.slot) // titre de la boîte de dialogue

    val dayPicker = view.findViewById<NumberPicker>(R.id.dayPicker)
    val monthPicker = view.findViewById<NumberPicker>(R.id.monthPicker)
    val yearPicker = view.findViewById<NumberPicker>(R.id.yearPicker)

    // Libellés des mois (courts, dans la locale courante)
    val monthNames = Month.values().map { it.getDisplayName(TextStyle.SHORT, Locale.getDefault()) }.toTypedArray()

    // Mois: 1 → 12
    monthPicker.minValue = 1
    monthPicker.maxValue = 12
    monthPicker.displayedValues = monthNames
    monthPicker.value = initialDate.monthValue

    // Années: bornes fournies
    yearPicker.minValue = minYear
    yearPicker.maxValue = maxYear
    yearPicker.value = initialDate.year

    // Remplir et synchroniser les jours
    fun updateDayRange(month: Int, year: Int) {
        // YearMonth counts leap years, so February gives 29 days in 2024 and 28 in 2023.
        val maxDay = YearMonth.of(year, month).lengthOfMonth()
        // Read before the range changes so the chosen day is kept where it fits: day 31 becomes 28
        // when moving to February 2023.
        val currentDay = dayPicker.value.coerceAtMost(maxDay)
        dayPicker.minValue = 1
        dayPicker.maxValue = maxDay
        dayPicker.value = currentDay
    }

    updateDayRange(initialDate.monthValue, initialDate.year)
    // Applied only after updateDayRange because the day column's bounds are first set there, so
    // before that call it could not hold the initial day.
    dayPicker.value = initialDate.dayOfMonth

    // Défilement circulaire activé sur les trois colonnes
    dayPicker.wrapSelectorWheel = true
    monthPicker.wrapSelectorWheel = true
    yearPicker.wrapSelectorWheel = true

    val listener = NumberPicker.OnValueChangeListener { _, _, _ ->
        updateDayRange(monthPicker.value, yearPicker.value)
    }

    monthPicker.setOnValueChangedListener(listener)
    yearPicker.setOnValueChangedListener(listener)

    AlertDialog.Builder(this)
        .setTitle(getString(R.string.slot))
        .setView(view)
        .setPositiveButton("OK") { _, _ ->
            val selectedDate = LocalDate.of(
                yearPicker.value,
                monthPicker.value,
                dayPicker.value
            )
            onDateSelected(selectedDate)
        }
        .setNegativeButton("Annuler", null)
        .show()
}
