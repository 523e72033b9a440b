/*
 * Appends the title, a separator and the text, making only the text bold; null text adds nothing
 * after the separator.
 */
package com.jaltenix.mc.ed.utils.extensions

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import com.jaltenix.mc.mrz.utils.DurationFormatter

fun SpannableStringBuilder.appendBoldTitle(title: String, text: String?): SpannableStringBuilder {
    append(title)
    append(DurationFormatter.separator())
    val start = length
    append(text ?: "")
    // Inclusive-exclusive keeps later appends from turning bold.
    setSpan(StyleSpan(Typeface.BOLD), start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    return this
}
