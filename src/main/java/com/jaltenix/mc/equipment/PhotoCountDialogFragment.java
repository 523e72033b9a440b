/*
 * Shows how many photos were added and removed after a sync, each on its own line. A validate
 * button sends a local broadcast and a cancel button closes the dialog. The counts come only from
 * the arguments set in newInstance.
 */
package com.jaltenix.mc.equipment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Shows up a dialog to show photo information after its synchronization
 */
public class PhotoCountDialogFragment extends AppCompatDialogFragment {

    /**
     * These keys must match the ones read back in onCreateView. A count of zero hides its line.
     */
    static PhotoCountDialogFragment newInstance(int nbNewPhotos, int nbDeletedPhotos) {
        PhotoCountDialogFragment fragment = new PhotoCountDialogFragment();
        Bundle args = new Bundle();
        args.putInt("nb_new_photos", nbNewPhotos);
        args.putInt("nb_deleted_photos", nbDeletedPhotos);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Gets the photo counts passed in the arguments
        int mNbNewPhotosPictures = getArguments().getInt("nb_new_photos");
        int mNbDeletedPhotosPictures = getArguments().getInt("nb_deleted_photos");

        // getArguments() and getDialog() are used without null checks, so the fragment must be
        // created through newInstance and shown as a dialog.
        getDialog().setTitle (getResources().getString (R.string.photos_synchronization));
        View view = inflater.inflate(R.layout.dialog_fragment_synchronization, container, false);

        TextView mNewPhotosText    = (TextView) view.findViewById(R.id.textview_new_photos);
        TextView mDeletedPhotosText = (TextView) view.findViewById(R.id.textview_removed_photos);

        // A count of 1 gets the singular word and above 1 the plural; for example, 3 gives the
        // new_photos label followed by "3 photos". The number is appended straight after the
        // label, so any space must be inside the resource. A negative count takes the singular
        // branch.
        if (mNbNewPhotosPictures != 0) {
            String newPhotoText;
            if (mNbNewPhotosPictures > 1)
                newPhotoText = getResources().getString (R.string.new_photos)
                        + mNbNewPhotosPictures + " photos";
            else
                newPhotoText = getResources().getString (R.string.new_photos)
                        + mNbNewPhotosPictures + " photo";

            mNewPhotosText.setVisibility (View.VISIBLE);
            mNewPhotosText.setText (newPhotoText);
        } else mNewPhotosText.setVisibility (View.GONE);

        // Same wording rule for removed photos, using the downsynchrolabel text.
        if (mNbDeletedPhotosPictures != 0) {
            String deletedPhotoText;
            if (mNbDeletedPhotosPictures > 1)
                deletedPhotoText = getResources().getString (R.string.downsynchrolabel)
                        + mNbDeletedPhotosPictures + " photos";
            else
                deletedPhotoText = getResources().getString (R.string.downsynchrolabel)
                        + mNbDeletedPhotosPictures + " photo";

            mDeletedPhotosText.setVisibility (View.VISIBLE);
            mDeletedPhotosText.setText (deletedPhotoText);
        } else mDeletedPhotosText.setVisibility (View.GONE);

        Button sendVehicleDetails = (Button) view.findViewById(R.id.valid_button);
        sendVehicleDetails.setOnClickListener(this::sendVehicleInfo);

        Button cancelView = (Button) view.findViewById(R.id.cancel_button);
        cancelView.setOnClickListener(this::dismissDialog);

        return view;
    }

    private void sendVehicleInfo(View view) {
        // Broadcasts VEHICLE_INFO_ACTION with no extras through LocalBroadcastManager, so only
        // receivers registered locally in this app get it. The dialog stays open afterwards.
        Intent intent = new Intent (VEHICLE_INFO_ACTION);
        LocalBroadcastManager
                .getInstance (getActivity ().getBaseContext ()).sendBroadcast (intent);
    }

    private void dismissDialog(View view) {
        dismiss();
    }

    /**
     * The action receivers must filter on to react to the validate button.
     */
    public static final String VEHICLE_INFO_ACTION = "ACTION_SEND_VEHICLE_INFO";
    public static String TAG = "f";
}
