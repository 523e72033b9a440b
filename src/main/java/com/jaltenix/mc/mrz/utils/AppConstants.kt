/*
 * Shared settings used across the app, such as attempt bounds, number limits, image size and JPEG
 * output, delays and the database name, plus a helper for the FileProvider authority.
 */
package com.jaltenix.mc.mrz.utils

import android.content.Context
import android.graphics.Bitmap

const val phoneNumber = "0100000000"
const val telPrefix = "tel:"
const val imagePrefix = "IMG"
const val signPrefix = "sign"
const val minAttempts = 1
const val maxAttempts = 3
const val debugMode = false
const val googleUrl = "http://google.fr"
const val sessionTimeoutMs: Long = 7200000L
const val maxDigits = 19
const val decimalPlaces = 2
const val maxImageSize = 512
val compressFormat = Bitmap.CompressFormat.JPEG
const val jpegQuality = 86
const val splashDelayMs: Long = 4000L
const val databaseName = "trucks-mobility-db"

/**
 * Appends ".fileprovider" to the package name, so it must match the authority declared for the
 * provider in the manifest.
 */
fun getFileProviderAuthority(context: Context): String {
    return context.packageName + ".fileprovider"
}
