/*
 * Activity helpers for snackbars, hiding the soft keyboard and the keep-screen-on window flag,
 * each acting only on the receiver activity.
 */
package com.jaltenix.mc.ed.utils.extensions

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import com.google.android.material.snackbar.Snackbar

fun Activity.showSnackbar(layout: View, stringRes: Int) {
    showSnackbarText(layout, getString(stringRes))
}

fun Activity.showSnackbarText(layout: View, title: String) {
    // LENGTH_INDEFINITE keeps the snackbar up until it is dismissed or replaced.
    Snackbar.make(layout, title, Snackbar.LENGTH_INDEFINITE).show()
}

/**
 * With no focused view the token is null and the keyboard stays up.
 */
fun Activity.hideKeyboard() {
    (baseContext.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
        ?.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
}

fun Activity.setKeepScreenOn(enabled: Boolean) {
    if (enabled) {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
    } else {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
