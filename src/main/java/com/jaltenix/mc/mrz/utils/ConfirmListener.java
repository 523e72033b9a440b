/*
 * Callback that an activity implements to learn that ConfirmDialogFragment's confirm button was
 * pressed.
 */
package com.jaltenix.mc.mrz.utils;

public interface ConfirmListener {
    void onConfirm();
}
