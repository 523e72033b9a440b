/*
 * Formats a Long duration through the value_type_long string resource.
 */
package com.jaltenix.mc.ed.utils.extensions

import android.content.Context
import com.jaltenix.mc.equipment.R

fun formatDurationText(duration: Long, context: Context): String {
    return context.getString(R.string.value_type_long, duration)
}
