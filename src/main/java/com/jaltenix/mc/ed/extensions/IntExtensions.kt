package com.jaltenix.mc.ed.extensions

import android.content.res.Resources
import kotlin.math.roundToInt

/**
 * This many density-independent pixels in pixels of the screen.
 */
fun Int.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).roundToInt()
