/*
 * Turns a minute count into a days, hours and minutes text, either with localized labels or with
 * fixed d/h/m suffixes. Both versions drop zero parts and render zero or negative input as zero
 * minutes.
 */
package com.jaltenix.mc.mrz.utils

import android.content.Context
import com.jaltenix.mc.equipment.R

object DurationFormatter {

    /** Between a title and its value, e.g. "Title : value". */
    fun separator(): String = " : "

    fun formatDurationLocalized(minutes: Long, context: Context): String {
        return if (minutes <= 0) {
            "0 ${context.getString(R.string.min)}"
        } else {
            // For example, 1500 minutes gives days = 1, hours = (1500 % 1440) / 60 = 1 and mins =
            // 0, so only the day and hour parts are kept.
            val days = minutes / (60 * 24)
            val hours = (minutes % (60 * 24)) / 60
            val mins = minutes % 60

            val parts = mutableListOf<String>()

            if (days > 0) {
                // The day count gets a space and then a singular or plural label, while hours and
                // minutes take their abbreviation with no space.
                val dayLabel = if (days == 1L) context.getString(R.string.day) else context.getString(R.string.days)
                parts.add("$days $dayLabel")
            }
            if (hours > 0) {
                parts.add("$hours${context.getString(R.string.hour_abbr)}")
            }
            if (mins > 0 || parts.isEmpty()) {
                parts.add("$mins${context.getString(R.string.min)}")
            }

            parts.joinToString(" ")
        }
    }

    fun formatDuration(minutes: Long): String {
        return if (minutes <= 0) {
            "0m"
        } else {
            // For example, 1500 becomes "1d 1h" and 61 becomes "1h 1m".
            val days = minutes / (60 * 24)
            val hours = (minutes % (60 * 24)) / 60
            val mins = minutes % 60

            val parts = mutableListOf<String>()

            if (days > 0) {
                parts.add("${days}d")
            }
            if (hours > 0) {
                parts.add("${hours}h")
            }
            if (mins > 0 || parts.isEmpty()) {
                parts.add("${mins}m")
            }

            parts.joinToString(" ")
        }
    }
}
