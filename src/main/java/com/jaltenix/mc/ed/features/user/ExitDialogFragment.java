/*
 * Shows a one-button dialog whose message depends on the flag given to newInstance. Pressing the
 * button sends ExitFragment.EXIT_ACTION through LocalBroadcastManager, so only receivers
 * registered in this app hear it.
 */
package com.jaltenix.mc.ed.features.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaltenix.mc.ed.features.choice.ExitFragment;
import com.jaltenix.mc.equipment.R;

/**
 * Tells the user that the session ends (sessionEnded) or that the server is in maintenance; its
 * button sends the exit broadcast, which takes the app back to the login screen.
 */
public class ExitDialogFragment extends AppCompatDialogFragment {

    /**
     * Argument key for the flag that newInstance writes and onCreateDialog reads.
     */
    private static final String ARG_SESSION_ENDED = "session_ended";

    public static ExitDialogFragment newInstance(boolean sessionEnded) {
        ExitDialogFragment fragment = new ExitDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SESSION_ENDED, sessionEnded);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // requireArguments throws if the fragment was created without newInstance's arguments.
        boolean sessionEnded = requireArguments().getBoolean(ARG_SESSION_ENDED);
        // Dismissing the dialog with back or an outside touch closes it without the broadcast;
        // only the button sends it.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.title_exit_app)
                .setMessage(sessionEnded ? R.string.message_session_ended : R.string.message_app_not_available)
                .setPositiveButton(R.string.dialog_ok, (dialog, which) -> LocalBroadcastManager
                        .getInstance(requireContext()).sendBroadcast(new Intent(ExitFragment.EXIT_ACTION)))
                .create();
    }
}
