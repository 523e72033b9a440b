/*
 * Both builders set a title, a message and one positive button, then return the created dialog
 * without showing it, so the caller must call show().
 */
package com.jaltenix.mc.ed.utils.extensions

import androidx.appcompat.app.AlertDialog
import com.jaltenix.mc.equipment.R

fun AlertDialog.Builder.setupDismissDialog(
    title: Int,
    message: Int
): AlertDialog {
    setTitle(title)
    setMessage(message)

    setPositiveButton(context.getString(R.string.ok)) { dialog, _ ->
        dialog.dismiss()
    }
    val alertDialog = create()
    return alertDialog
}

fun AlertDialog.Builder.setupConfirmDialog(
    title: Int,
    message: Int,
    onConfirm: () -> Unit
): AlertDialog {
    setTitle(title)
    setMessage(message)

    // The dialog closes before onConfirm runs; any other way of dismissing it never calls
    // onConfirm.
    setPositiveButton(R.string.confirm) { dialog, _ ->
        dialog.dismiss()
        onConfirm.invoke()
    }
    val alertDialog = create()
    return alertDialog
}
