/*
 * Shows a Snackbar on the given layout that stays until it is dismissed or replaced.
 */
package com.jaltenix.mc.ed.utils.extensions

import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar

fun Fragment.showIndefiniteSnackbar(layout: View, title: String) {
    Snackbar.make(layout, title, Snackbar.LENGTH_INDEFINITE).show()
}
