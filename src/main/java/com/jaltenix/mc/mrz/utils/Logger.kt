package com.jaltenix.mc.mrz.utils

// These logging functions currently do nothing.

fun logMessage(message: String) {
}

/**
 * Callers still evaluate their arguments, even though both are discarded.
 */
fun logDebug(tag: String, message: String) {
}

fun logWarning(tag: String, message: String) {
}

fun logError(tag: String, message: String) {
}
