/*
 * Asks the user to confirm removing one photo of a vehicle, reading the photo id, the vehicle id
 * and the isBol flag from arguments set by newInstance. On confirmation, the photo's row in
 * PhotosProvider is either deleted or kept with status TO_DEL and the vehicle id. Which happens
 * depends on the flag and on the photo's status or source. A local image file is deleted, an
 * ACTION_DELETED local broadcast is sent, and the dialog closes.
 */
package app.photos;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaltenix.mc.equipment.MainApplication;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.data.contentproviders.PhotosProvider;
import com.jaltenix.mc.ed.data.model.Photo;
import com.jaltenix.mc.ed.data.model.Vehicle;

public class PhotoDeleteFragment extends AppCompatDialogFragment {

    public static final String actionDelete = "ACTION_DELETE";
    public static final String actionDeleted = "ACTION_DELETED";

    public static String logTag = "c";

    private void onCancelClick(View view) {
        dismiss();
    }

    private void deletePhoto(Photo photo, boolean isFromBOL, int idPhoto, Vehicle vehicle, View view) {
        Log.w(logTag, "Photo delete: " + photo.getName());

        // Without the isBol flag, status decides: NEW or TO_NEW photos, or an id of 0, lose their
        // row, and any other photo is only flagged. For example, an OLD photo with id 12 is
        // flagged TO_DEL.
        if (!isFromBOL) {

            if ((photo.getStatus() == Photo.Status.NEW)
                    || (photo.getStatus() == Photo.Status.TO_NEW)
                    || idPhoto == 0) {
                // Remove the record entirely
                getContext().getContentResolver().delete(PhotosProvider.CONTENT_URI, "name =?", new String[]{photo.getName()});
            } else {
                // Keep the record, flagged with status 4
                photo.setStatus(Photo.Status.TO_DEL);
                photo.setIdVehicle(vehicle.getId());


                ContentValues contentValues = photo.toContentValues();
                // _id is dropped, so the update, matched by name, writes every other column and
                // leaves the row's _id alone.
                contentValues.remove("_id");
                getContext().getContentResolver().update(PhotosProvider.CONTENT_URI, contentValues, "name = ?", new String[]{photo.getName()});
            }

            // A LOCAL image file is removed even when its row is only flagged.
            if (photo.getSource() == Photo.Source.LOCAL) {
                photo.deleteImageFile(getContext());
            }

            Intent intent = new Intent(actionDeleted);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

            dismiss();

        } else {

            // With the isBol flag, source decides instead: a LOCAL photo loses its row and its
            // file, and any other photo is flagged TO_DEL.
            if (photo.getSource() == Photo.Source.LOCAL) {
                getContext().getContentResolver().delete(PhotosProvider.CONTENT_URI, "name =?", new String[]{photo.getName()});
                Intent intent = new Intent(actionDeleted);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                photo.deleteImageFile(getContext());

            } else {
                // Keep the record, flagged with status 4
                photo.setStatus(Photo.Status.TO_DEL);
                photo.setIdVehicle(vehicle.getId());

                ContentValues contentValues = photo.toContentValues();
                contentValues.remove("_id");
                // Unlike the other branch, revision is also dropped here, so the stored revision
                // stays as it was.
                contentValues.remove("revision");
                getContext().getContentResolver().update(PhotosProvider.CONTENT_URI, contentValues, "name = ?", new String[]{photo.getName()});
                Intent intent = new Intent(actionDeleted);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

            }

            dismiss();

        }



    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().setTitle(getResources().getString(R.string.delete_photo));

        View view = inflater.inflate(R.layout.fragment_delete_photo, container, false);

        MainApplication app = (MainApplication) getActivity().getApplicationContext();
        String warningText = getActivity().getResources().getString(R.string.confirm_delete_photo);

        TextView warning = view.findViewById(R.id.textView3_warning);
        warning.setText(warningText);

        // A missing argument reads as 0 or false. Without the isBol flag, an idPhoto of 0 sends
        // deletePhoto down the row-removal path.
        int idPhoto = getArguments().getInt("idPhoto");
        int idVehicle = getArguments().getInt("idVehicle");
        boolean isFromBOL = getArguments().getBoolean("isBol");

        // The photo and vehicle are looked up once, here, and captured by the delete listener, so
        // a later delete acts on these objects.
        Photo photo = Photo.findById(getContext(), Integer.toString(idPhoto));
        Vehicle vehicle = Vehicle.findById(getContext(), idVehicle);

        Button deleteButton = view.findViewById(R.id.buttonDelete);
        deleteButton.setOnClickListener((v) -> deletePhoto(photo, isFromBOL, idPhoto, vehicle, v));

        Button cancelButton = view.findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener((v) -> onCancelClick(v));

        return view;
    }

    public static PhotoDeleteFragment newInstance(int idPhoto, int idVehicle, boolean isFromBOL) {
        // These argument keys must match the ones read in onCreateView.
        PhotoDeleteFragment frag = new PhotoDeleteFragment();
        Bundle args = new Bundle();
        args.putInt("idPhoto", idPhoto);
        args.putInt("idVehicle", idVehicle);
        args.putBoolean("isBol", isFromBOL);
        frag.setArguments(args);
        return frag;
    }
}
