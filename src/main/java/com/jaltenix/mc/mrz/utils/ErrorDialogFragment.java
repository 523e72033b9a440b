/*
 * Shows a one-button error dialog built from an error type, a title and a message. Whenever the
 * dialog is dismissed, it sends a local ACTION_DIALOG_OK broadcast carrying that type. newInstance
 * puts all three values in the arguments, and onCreateView copies the type into errorType before
 * any dismissal can broadcast it. Receivers tell the dialogs apart only by this integer.
 */
package com.jaltenix.mc.mrz.utils;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaltenix.mc.equipment.R;

public class ErrorDialogFragment extends AppCompatDialogFragment {
    @SuppressWarnings("unused")
    private static final String TAG = "g";
    /**
     * Receivers register for this action with LocalBroadcastManager to learn that an error dialog
     * closed.
     */
    public static final String ACTION_DIALOG_OK = "ACTION_DIALOG_OK";

    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_MESSAGE = "message";
    private static final String EXTRA_ERROR_TYPE = "error_type";

    /**
     * The class only stores these codes and rebroadcasts them; it never branches on them.
     */
    public static final int ERROR_TYPE_1 = 1;
    public static final int ERROR_TYPE_2 = 2;
    public static final int ERROR_TYPE_3 = 3;
    public static final int ERROR_TYPE_4 = 4;
    public static final int ERROR_TYPE_5 = 5;
    public static final int ERROR_TYPE_6 = 6;
    public static final int ERROR_TYPE_7 = 7;
    public static final int ERROR_TYPE_8 = 8;
    public static final int ERROR_TYPE_9 = 9;
    public static final int ERROR_TYPE_10 = 10;
    public static final int ERROR_TYPE_11 = 11;
    public static final int ERROR_TYPE_12 = 12;
    public static final int ERROR_TYPE_13 = 13;

    public static int sequence = 0;
    /**
     * Stays 0 until onCreateView reads the arguments, so a dialog without arguments broadcasts 0
     * on dismissal.
     */
    private int errorType;

    /**
     * Dismissing here triggers onDismiss, which sends the broadcast.
     */
    private void onOkClicked(View v) {
        dismiss();
    }

    /**
     * errorType is stored under the same key that the dismissal broadcast uses for its extra.
     */
    public static ErrorDialogFragment newInstance(int errorType, String title, String message) {
        ErrorDialogFragment f = new ErrorDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_TITLE, title);
        bundle.putString(EXTRA_MESSAGE, message);
        bundle.putInt(EXTRA_ERROR_TYPE, errorType);
        f.setArguments(bundle);

        return f;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, whether by the button or another route, so one broadcast is
        // sent each time.
        super.onDismiss(dialog);

        Intent i = new Intent(ACTION_DIALOG_OK);
        i.putExtra(EXTRA_ERROR_TYPE, errorType);
        // Requires the fragment to still be attached to an activity when it is dismissed.
        LocalBroadcastManager.getInstance(getActivity().getBaseContext()).sendBroadcast(i);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments no view is created and errorType keeps its default of 0.
        if (getArguments() == null) {
            return null;
        }

        String message;
        String title;

        errorType = getArguments().getInt(EXTRA_ERROR_TYPE);
        title = getArguments().getString(EXTRA_TITLE);
        message = getArguments().getString(EXTRA_MESSAGE);

        getDialog().setTitle(title);

        View v = inflater.inflate(R.layout.dialog_error, container, false);

        TextView msgView = v.findViewById(R.id.dialog_message);
        msgView.setText(message);

        // The button with id button_yes acts as the single OK button.
        Button cancelButton = v.findViewById(R.id.button_yes);
        cancelButton.setOnClickListener(this::onOkClicked);

        return v;
    }
}
