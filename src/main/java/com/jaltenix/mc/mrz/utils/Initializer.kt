/*
 * Provides an init(context) entry point whose body does nothing.
 */
package com.jaltenix.mc.mrz.utils

import android.content.Context

object Initializer {

    fun init(context: Context) {
    }
}
