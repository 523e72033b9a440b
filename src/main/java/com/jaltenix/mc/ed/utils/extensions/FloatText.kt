/*
 * Formats a Float through string resources, with the value as the only format argument.
 */
package com.jaltenix.mc.ed.utils.extensions

import android.content.Context
import com.jaltenix.mc.equipment.R

fun formatFloatValue(value: Float, context: Context): String {
    return context.getString(R.string.value_float, value)
}

fun formatFloatShort(value: Float, context: Context): String {
    return context.getString(R.string.value_float_short, value)
}
