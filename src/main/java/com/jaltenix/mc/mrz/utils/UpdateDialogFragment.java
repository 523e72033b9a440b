/*
 * Checks the backend for a newer app build and, when one is reported, shows a dialog with its
 * release note. Accepting sends a local ACTION_START_DOWNLOAD broadcast that carries the
 * next_app_update value, and declining only dismisses. offerUpdate is the entry point: it sends
 * the agent token, version code, install id, office id and SDK level. It creates the dialog
 * through newInstance only when the response's update flag is non-zero. The dialog starts no
 * download itself; a receiver of the broadcast must do that.
 */
package com.jaltenix.mc.mrz.utils;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaltenix.mc.ed.data.model.Agent;
import com.jaltenix.mc.ed.data.model.AppUpdate;
import com.jaltenix.mc.ed.data.model.Office;
import com.jaltenix.mc.ed.network.ApiClient;
import com.jaltenix.mc.ed.network.NetworkUrls;
import com.jaltenix.mc.ed.network.RentalBackendApi;
import com.jaltenix.mc.equipment.BuildConfig;
import com.jaltenix.mc.equipment.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateDialogFragment extends AppCompatDialogFragment {
    private static final String TAG = "h";
    /**
     * The action that receivers register for in order to begin the update download.
     */
    public static final String ACTION_START_DOWNLOAD = "ACTION_START_DOWNLOAD";

    /**
     * The keys stored here must match the ones read in onCreateView and the extra sent on
     * acceptance.
     */
    static UpdateDialogFragment newInstance(String releaseNote, int nextAppUpdate) {
        UpdateDialogFragment f = new UpdateDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString("release_note", releaseNote);
        bundle.putInt("next_app_update", nextAppUpdate);
        f.setArguments(bundle);

        return f;
    }

    /**
     * Asks the server whether a newer version of the app is available for this device (its version
     * code, agent and office) and, when there is one, shows its release note with the offer to
     * download it. Without a current agent or office nothing is asked.
     */
    public static void offerUpdate(FragmentActivity activity) {
        Agent agent = Agent.getCurrent(activity);
        Office office = Office.getCurrent(activity);
        if (agent == null || office == null) return;
        // "noAppGuid" is sent when no install id has been stored in the default preferences.
        String appGuid = PreferenceManager.getDefaultSharedPreferences(activity).getString("appGuid", "noAppGuid");
        ApiClient.ServiceFactory.createService(NetworkUrls.getBaseUrl(activity)).create(RentalBackendApi.class)
                .getUpdateApk(NetworkUrls.getApiBaseUrl(activity), agent.getToken(), Integer.toString(BuildConfig.VERSION_CODE),
                        appGuid, Integer.toString(office.getId()), Build.VERSION.SDK_INT)
                .enqueue(new Callback<AppUpdate>() {
                    @Override
                    public void onResponse(@NonNull Call<AppUpdate> call, @NonNull Response<AppUpdate> response) {
                        // A non-successful response has a null body, so no dialog is shown.
                        AppUpdate update = response.body();
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        // Showing a dialog after the activity has saved its state would throw, so
                        // the offer is dropped in that case rather than postponed.
                        if (update != null && update.getUpdate() != 0 && !fragmentManager.isStateSaved()) {
                            newInstance(update.getReleaseNote(), update.getNextUpdate()).show(fragmentManager, TAG);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<AppUpdate> call, @NonNull Throwable t) {
                        // Failures are only logged; the user sees nothing.
                        Log.d(TAG, "no update check: " + t.getMessage());
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final String string;
        // Holds the next_app_update number, not an Intent.
        final int intent;
        // Assumes the arguments set by newInstance are present.
        string = getArguments().getString("release_note");
        intent = getArguments().getInt("next_app_update");

        getDialog().setTitle(getResources().getString(R.string.update_app));

        View v = inflater.inflate(R.layout.dialog_update, container, false);

        TextView releaseNotesMsgView = v.findViewById(R.id.dialog_update_message);
        TextView updateTitleView = v.findViewById(R.id.dialog_update_title);
        TextView updateReleaseNoteTitle = v.findViewById(R.id.dialog_release_note_title);
        updateReleaseNoteTitle.setText(R.string.release_note_title);
        updateTitleView.setText(R.string.new_update_available);
        releaseNotesMsgView.setText(string);

        // The button with id button_yes accepts the update, despite the variable name.
        Button cancelButton = v.findViewById(R.id.button_yes);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ACTION_START_DOWNLOAD);
                // The value is passed on under the same key it was stored with in newInstance.
                i.putExtra("next_app_update", intent);
                LocalBroadcastManager.getInstance(getActivity().getBaseContext()).sendBroadcast(i);
                dismiss();
            }
        });

        // The button with id button_no declines and only closes the dialog.
        Button okButton = v.findViewById(R.id.button_no);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return v;
    }
}
