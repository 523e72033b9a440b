package com.jaltenix.mc.mrz.utils;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaltenix.mc.equipment.R;

/**
 * Shows release notes; button_yes broadcasts ACTION_START_DOWNLOAD with next_app_update, while
 * button_no sends nothing.
 */
public class UpdateDialogFragment extends AppCompatDialogFragment {
    private static final String TAG = "h";
    public static final String ACTION_START_DOWNLOAD = "ACTION_START_DOWNLOAD";

    /**
     * Package-private factory; the bundle keys must match those read in onCreateView.
     */
    static UpdateDialogFragment newInstance(String releaseNote, int nextAppUpdate) {
        UpdateDialogFragment f = new UpdateDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString("release_note", releaseNote);
        bundle.putInt("next_app_update", nextAppUpdate);
        f.I2(bundle);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final String string;
        // Holds the next_app_update int, not an Intent; it is passed unchanged as the broadcast
        // extra.
        final int intent;
        string = Y().getString("release_note");
        intent = Y().getInt("next_app_update");

        q3().setTitle(A0().getString(R.string.update_app));

        View v = inflater.inflate(R.layout.dialog_update, container, false);

        TextView releaseNotesMsgView = v.findViewById(R.id.dialog_update_message);
        TextView updateTitleView = v.findViewById(R.id.dialog_update_title);
        TextView updateReleaseNoteTitle = v.findViewById(R.id.dialog_release_note_title);
        updateReleaseNoteTitle.setText(R.string.release_note_title);
        updateTitleView.setText(R.string.new_update_available);
        releaseNotesMsgView.setText(string);

        // Despite the variable name, this is button_yes and starts the download.
        Button cancelButton = v.findViewById(R.id.button_yes);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The broadcast is sent before the click handler's closing call.
                Intent i = new Intent(ACTION_START_DOWNLOAD);
                i.putExtra("next_app_update", intent);
                LocalBroadcastManager.getInstance(U().getBaseContext()).d(i);
                m3();
            }
        });

        Button okButton = v.findViewById(R.id.button_no);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m3();
            }
        });
        return v;
    }
}
