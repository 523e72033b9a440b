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
    public static final String ARG_PHONE = "phone";

    private void onConfirm(String phoneNumber, DialogInterface dialog, int which) {
        if (U() instanceof MainActivity)
            ((MainActivity) U()).dialPhone(phoneNumber);
        else if (U() instanceof CreateContractActivity)
            ((CreateContractActivity) U()).dialPhone(phoneNumber);
    }

    public static PhoneDialogFragment newInstance(String phone) {
        PhoneDialogFragment phoneDialogFragment = new PhoneDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_PHONE, phone);
        phoneDialogFragment.I2(bundle);
        return phoneDialogFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String phoneNumber = Y().getString(ARG_PHONE);
        String phoneQuestion = String.format(H0(R.string.dial_phone_confirm), phoneNumber);

        return new AlertDialog.Builder(U())
                .J(R.string.dial)
                .n(phoneQuestion)
                .C(H0(R.string.call),
                        (dialog, which) -> this.onConfirm(phoneNumber, dialog, which))
                .s(H0(R.string.action_cancel), null)
                .a();
    }
}
