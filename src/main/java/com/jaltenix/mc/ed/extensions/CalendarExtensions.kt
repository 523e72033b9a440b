package com.jaltenix.mc.ed.extensions

import android.content.Context
import androidx.annotation.StringRes
import java.text.DecimalFormat
import java.util.Calendar

/**
 * Format a calendar date to the given date dialog format
 *
 * @param context the incoming Android context
 * @param format the output format
 * @param decimalFormatPattern an optional decimal format pattern if you want to display months and days in decimal format
 */
fun Calendar.formatDate(context: Context,
                        @StringRes format: Int,
                        decimalFormatPattern: String = "00"): String =
    context.getString(format,
                      DecimalFormat(decimalFormatPattern).format(this[Calendar.DAY_OF_MONTH]),
                      DecimalFormat(decimalFormatPattern).format(this[Calendar.MONTH] + 1), // Month + 1 is required, because they start from zero indexed
                      this[Calendar.YEAR])
