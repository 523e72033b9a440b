package com.jaltenix.mc.ed.utils.extensions

import java.util.Calendar

/**
 * Ajusta os minutos quando não são múltiplos do intervalo
 *
 * @param intervalDate - Intervalo em minutos
 * @param dateBefore - Valor somado aos minutos, descontado o resto da divisão pelo intervalo
 * @param zeroOutMilliseconds - Zera os segundos e os milissegundos
 */
fun Calendar.roundToInterval(
    intervalDate: Int,
    dateBefore: Int,
    zeroOutMilliseconds: Boolean
) {
    // An intervalDate of 0 throws ArithmeticException.
    val mod = get(Calendar.MINUTE) % intervalDate
    if (mod != 0) {
        // Example: interval 15, dateBefore 15, minute 7 gives mod 7, and the minute becomes 7 + 8
        // = 15. Minute 52 becomes 60, which a lenient Calendar rolls into the next hour.
        setMinute(getMinute() + (dateBefore - mod))
    }
    // When zeroOutMilliseconds is false, seconds and milliseconds are kept as they are.
    if (zeroOutMilliseconds) {
        setSecond(0)
        setMillisecond(0)
    }
}

fun Calendar.getDayOfMonth(): Int {
    return get(Calendar.DAY_OF_MONTH)
}

fun Calendar.getDayOfYear(): Int {
    return get(Calendar.DAY_OF_YEAR)
}

fun Calendar.getHourOfDay(): Int {
    return get(Calendar.HOUR_OF_DAY)
}

fun Calendar.getMillisecond(): Int {
    return get(Calendar.MILLISECOND)
}

fun Calendar.getMinute(): Int {
    return get(Calendar.MINUTE)
}

/**
 * Calendar.MONTH is zero-based, so January is 0.
 */
fun Calendar.getMonth(): Int {
    return get(Calendar.MONTH)
}

fun Calendar.getSecond(): Int {
    return get(Calendar.SECOND)
}

fun Calendar.getYear(): Int {
    return get(Calendar.YEAR)
}

/**
 *
 * @param value The new value of the calendar field.
 */
fun Calendar.setDayOfMonth(value: Int) {
    set(Calendar.DAY_OF_MONTH, value)
}

/**
 *
 * @param value The new value of the calendar field.
 */
fun Calendar.setDayOfYear(value: Int) {
    set(Calendar.DAY_OF_YEAR, value)
}

/**
 *
 * @param value The new value of the calendar field.
 */
fun Calendar.setHourOfDay(value: Int) {
    set(Calendar.HOUR_OF_DAY, value)
}

/**
 *
 * @param value The new value of the calendar field.
 */
fun Calendar.setMillisecond(value: Int) {
    set(Calendar.MILLISECOND, value)
}

/**
 *
 * @param value The new value of the calendar field.
 */
fun Calendar.setMinute(value: Int) {
    set(Calendar.MINUTE, value)
}

/**
 *
 * @param value The new value of the calendar field.
 */
fun Calendar.setMonth(value: Int) {
    set(Calendar.MONTH, value)
}

/**
 *
 * @param value The new value of the calendar field.
 */
fun Calendar.setSecond(value: Int) {
    set(Calendar.SECOND, value)
}

/**
 *
 * @param value The new value of the calendar field.
 */
fun Calendar.setYear(value: Int) {
    set(Calendar.YEAR, value)
}
