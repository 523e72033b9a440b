/*
 * Only exactly "1" is true; "true", " 1" or "01" give false.
 */
package com.jaltenix.mc.ed.utils.extensions

fun String.isTrue(): Boolean = this == "1"
