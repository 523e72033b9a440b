/*
 * Capitalizes a string by lowercasing all of it and then title-casing only the first character.
 */
package com.jaltenix.mc.mrz.utils

import java.util.Locale

fun String.capitalize(): String {
    return lowercaseThenCapitalize()
}

private fun String.lowercaseThenCapitalize(): String {
    var result = this
    if (result.isNotEmpty()) {
        // Locale.ROOT keeps the lowercasing independent of the device language; for example,
        // "hELLO wORLD" becomes "Hello world".
        result = result.lowercase(Locale.ROOT)
        if (result.isNotEmpty()) {
            result = buildString {
                append(
                    if (result[0].isLowerCase()) result[0].titlecase()
                    else result[0].toString()
                )
                append(result.substring(1))
            }
        }
    }
    return result
}
