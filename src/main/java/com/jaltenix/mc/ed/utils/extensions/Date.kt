/*
 * Date helpers that measure the gap between two instants in whole days, hours or minutes, and
 * split that gap into day, hour, minute and second parts. Other helpers format and parse text
 * through a DateFormat2 pattern in the default locale. The rest zero chosen Calendar fields so
 * that two dates can be compared by calendar day.
 */
package com.jaltenix.mc.ed.utils.extensions

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Integer division truncates toward zero, so a 36-hour gap gives 1, and an endDate before the
 * receiver gives a negative count.
 */
fun Date.daysBetween(endDate: Date): Long {
    return (endDate.time - this.time) / (24 * 60 * 60 * 1000)
}

fun Date.hoursBetween(endDate: Date): Long {
    return (endDate.time - this.time) / (60 * 60 * 1000)
}

fun Date.minutesBetween(endDate: Date): Long {
    return (endDate.time - this.time) / (60 * 1000)
}

fun Date.splitDuration(endDate: Date, result: (days: Long, hours: Long, minutes: Long, seconds: Long) -> Unit) {
    var duration: Long = endDate.time - this.time
    val secondsInMilli: Long = 1000
    val minutesInMilli = secondsInMilli * 60
    val hoursInMilli = minutesInMilli * 60
    val daysInMilli = hoursInMilli * 24

    // Each step keeps only the remainder for the next unit; 90,061,000 ms yields 1 day, 1 hour, 1
    // minute and 1 second.
    val elapsedDays: Long = duration / daysInMilli
    duration %= daysInMilli

    val elapsedHours: Long = duration / hoursInMilli
    duration %= hoursInMilli

    val elapsedMinutes: Long = duration / minutesInMilli
    duration %= minutesInMilli

    val elapsedSeconds: Long = duration / secondsInMilli

    result(elapsedDays, elapsedHours, elapsedMinutes, elapsedSeconds)
}

fun Date.format2(format: DateFormat2): String {
    val dateFormat = SimpleDateFormat(format.pattern, Locale.getDefault())
    return dateFormat.format(this)
}

@Throws(ParseException::class)
fun String.parse2(format: DateFormat2): Date {
    val dateFormat = SimpleDateFormat(format.pattern, Locale.getDefault())
    return dateFormat.parse(this)
}

/**
 * Works on a Calendar in the default time zone and sets each listed field to 0 before reading the
 * time back.
 */
fun Date.truncateTo(components: List<Int>): Date {
    val calendar = Calendar.getInstance()
    calendar.time = this

    components.forEach {
        calendar.set(it, 0)
    }

    return calendar.time
}

/**
 * Zeroing the time-of-day fields makes this compare calendar days only; a null date always gives
 * false, since the left side is never null.
 */
fun Date.isSameTime(date: Date?): Boolean {
    val truncatableComponents = listOf(
        Calendar.HOUR_OF_DAY,
        Calendar.MINUTE,
        Calendar.SECOND,
        Calendar.MILLISECOND
    )
    return this.truncateTo(truncatableComponents) == date?.truncateTo(truncatableComponents)
}
