/*
 * Asks the user to confirm calling a phone number and, on confirmation, passes the number to the
 * hosting activity's dialPhone. The number travels through the arguments set by newInstance, so
 * the fragment must be created through that method.
 */
package com.jaltenix.mc.mrz.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.features.create.CreateContractActivity;
import com.jaltenix.mc.ed.features.inspection.MainActivity;

public class PhoneDialogFragment extends DialogFragment {
    private final static String TAG = "F";
    /**
     * Arguments key for the number; newInstance writes it and onCreateDialog reads it.
     */
    public static final String ARG_PHONE = "phone";

    /**
     * Only MainActivity and CreateContractActivity hosts are handled; with any other host, the
     * Call button just closes the dialog.
     */
    private void onConfirm(String phoneNumber, DialogInterface dialog, int which) {
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).dialPhone(phoneNumber);
        else if (getActivity() instanceof CreateContractActivity)
            ((CreateContractActivity) getActivity()).dialPhone(phoneNumber);
    }

    public static PhoneDialogFragment newInstance(String phone) {
        PhoneDialogFragment phoneDialogFragment = new PhoneDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_PHONE, phone);
        phoneDialogFragment.setArguments(bundle);
        return phoneDialogFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments() is null unless the fragment came from newInstance, which would make this
        // line throw.
        final String phoneNumber = getArguments().getString(ARG_PHONE);
        // The number fills the format placeholder in the dial_phone_confirm string.
        String phoneQuestion = String.format(getString(R.string.dial_phone_confirm), phoneNumber);

        // Cancel has no listener, so it only closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dial)
                .setMessage(phoneQuestion)
                .setPositiveButton(getString(R.string.call),
                        (dialog, which) -> this.onConfirm(phoneNumber, dialog, which))
                .setNegativeButton(getString(R.string.action_cancel), null)
                .create();
    }
}
