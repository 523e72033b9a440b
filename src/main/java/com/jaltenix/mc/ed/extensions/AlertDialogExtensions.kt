package com.jaltenix.mc.ed.extensions

import android.content.DialogInterface
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

/**
 * Create an information dialog with a message and title
 *
 * @param titleRes incoming reference to a string for the dialog title
 * @param messageRes incoming reference to a string for the message inside the dialog
 */
fun AlertDialog.Builder.createInfoDialog(@StringRes titleRes: Int, @StringRes messageRes: Int) =
    this.apply {
        // Returns the built dialog, not the builder, so callers still have to call show(). The
        // only button just dismisses it.
        setTitle(titleRes)
        setMessage(messageRes)
        // Add a button to the information dialog to dismiss it
        setPositiveButton(context.getString(2132017705)) { dialogInterface: DialogInterface, _: Int ->
            dialogInterface.dismiss()
        }
    }.create()
