/*
 * Shows a confirm/cancel dialog whose title and message come from the arguments that newInstance
 * sets. Confirming calls onConfirm() on the hosting activity and then dismisses the dialog;
 * cancelling only dismisses it.
 */
package com.jaltenix.mc.mrz.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.jaltenix.mc.equipment.R;

/**
 * This class is used to show a simple confirm dialog
 */

public class ConfirmDialogFragment extends AppCompatDialogFragment {

    private static final String TAG = "m";

    /**
     * The result of getActivity() is cast to ConfirmListener, so it must implement it or a
     * ClassCastException is thrown on confirm.
     */
    private void onConfirmClicked(View v) {
        ((ConfirmListener) getActivity()).onConfirm();
        // Dismisses after the listener runs, so the activity handles the confirmation while the
        // dialog is still attached.
        dismiss();
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

    public static ConfirmDialogFragment newInstance(String Title, String message) {
        ConfirmDialogFragment f = new ConfirmDialogFragment();

        Bundle bundle = new Bundle();
        // These keys must match the ones read in onCreateView; arguments are kept when the
        // fragment is recreated.
        bundle.putString("title", Title);
        bundle.putString("message", message);
        f.setArguments(bundle);

        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_confirm, container, false);
        String message;
        String title;

        title = getArguments().getString("title");
        message = getArguments().getString("message");

        // If either string is null, the layout is shown empty and the buttons get no listeners, so
        // pressing them does nothing.
        if (title != null && message != null) {
            getDialog().setTitle(title);

            TextView alertTitle = v.findViewById(R.id.dialog_confirm_title);
            // The message, not the title, goes into the view with this id; the title goes to the
            // dialog window.
            alertTitle.setText(message);

            Button confirmButton = v.findViewById(R.id.button_confirm);
            confirmButton.setOnClickListener(this::onConfirmClicked);

            Button cancelButton = v.findViewById(R.id.button_cancel);
            cancelButton.setOnClickListener(this::onCancelClicked);
        }

        return v;
    }
}
