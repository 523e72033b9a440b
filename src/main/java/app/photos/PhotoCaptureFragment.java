/*
 * Shows a vehicle's photos and lets the user take one photo per position with the device camera. A
 * tap on a position creates a file in the app's external Pictures folder and checks the camera
 * permission, asking for it first if needed. It then starts a capture intent that writes to that
 * file through a FileProvider URI. When the camera returns OK, a Photo record is built for the
 * remembered position, and the image is downscaled on a background thread. The photo is then shown
 * on the UI thread. The chosen position and file name survive recreation through saved instance
 * state, and updateVehicle switches to another vehicle and reloads the list.
 */
package app.photos;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.model.DamagePosition;
import com.jaltenix.mc.ed.data.model.DamageType;
import com.jaltenix.mc.ed.data.model.Photo;
import com.jaltenix.mc.ed.data.model.Preference;
import com.jaltenix.mc.ed.data.model.Vehicle;
import com.jaltenix.mc.ed.extensions.FileExtensionsKt;
import com.jaltenix.mc.ed.features.beginningoflife.VehicleBOLActivity;
import com.jaltenix.mc.ed.features.inspection.MainActivity;
import com.jaltenix.mc.mrz.utils.CameraAvailabilityChecker;
import com.jaltenix.mc.mrz.utils.DateUtils;
import com.jaltenix.mc.ed.views.GeneralPhotoView;
import com.jaltenix.mc.ed.views.GeneralPhotosView;
import com.jaltenix.mc.ed.views.PhotoPosition;
import com.jaltenix.mc.ed.views.PhotoView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PhotoCaptureFragment
        extends Fragment
        implements PhotoView.PhotoClickListener<GeneralPhotoView> {


    private static final String logTag = "f";

    /**
     * Separate request codes let onActivityResult and onRequestPermissionsResult ignore callbacks
     * meant for other requests.
     */
    private final static int imageCaptureRequest = 2;
    private final static int permissionRequest = 3;

    /**
     * This value is passed to saveDownscaledImage when a captured file is resized.
     */
    private final static int maxImageSize = 2160;
    private final static String currentPositionKey = "current_position";
    private final static String fileNameKey = "file_name";

    /**
     * photoFile and currentPosition carry one capture from the tap to the camera result. Both are
     * written to saved state, so the result can still be handled if the fragment is recreated in
     * between.
     */
    private File photoFile;
    private int contractStateCode;
    private Vehicle vehicle;
    /**
     * Holds the URI while a camera permission request is pending, and is cleared once the camera
     * is launched.
     */
    private Uri pendingUri;
    private GeneralPhotosView photosView;
    private PhotoPosition currentPosition;

    @Nullable
    @Override
    public View onCreateView
            (@NonNull LayoutInflater inflater,
             @Nullable ViewGroup container,
             @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_vehicle_photo, container, false);
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // VehicleBOLActivity gives -1, which filterPhotos treats like any non-zero state code and
        // keeps all photos.
        if (requireActivity() instanceof MainActivity) {
            Contract contractFromDS = ((MainActivity) requireActivity()).getContract();
            contractStateCode = contractFromDS.getStateCode();
            vehicle = contractFromDS.getVehicle();
        }
        if (requireActivity() instanceof VehicleBOLActivity) {
            contractStateCode = -1;
            vehicle =((VehicleBOLActivity)requireActivity()).getVehicle();
        }
        photosView = view.findViewById(R.id.photoView);
        // The fragment itself receives taps on photo positions, through onItemClick.
        photosView.setOnClickListener(this);

        boolean guidelineEnabled = Preference.isStored(requireContext(), Preference.NEED_GENERAL_PHOTOS);
        // Guideline and force-enable are always set opposite to each other, from the one stored
        // preference.
        photosView.setGuidelineEnabled(guidelineEnabled);
        photosView.setForceEnable(!guidelineEnabled);
        refreshPhotoList();
    }

    public static PhotoCaptureFragment newInstance() {
        return new PhotoCaptureFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            String positionName = savedInstanceState.getString(currentPositionKey);
            if (positionName != null) {
                // valueOf throws if the stored name no longer matches a PhotoPosition constant.
                currentPosition = PhotoPosition.valueOf(positionName);
            }
            String fileName = savedInstanceState.getString(fileNameKey);
            if (fileName != null) {
                // The file is rebuilt from the same Pictures directory that startPhotoCapture
                // uses, because only its name is saved.
                photoFile = new File
                        (requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                                fileName);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (currentPosition != null) {
            outState.putString(currentPositionKey, currentPosition.name());
        }
        if (photoFile != null) {
            outState.putString(fileNameKey, photoFile.getName());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(logTag, "onRequestPermissionsResult: requestCode=" + requestCode + ", permissions=" + Arrays.toString(permissions) + ", grantResults=" + Arrays.toString(grantResults));
        if (requestCode == permissionRequest) {
            // An empty grantResults array, which the system delivers when the request is
            // interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(logTag, "Camera permission granted, proceeding with camera launch");
                if (pendingUri != null) {
                    // Launches with the URI kept by ensureCameraPermission, then clears it so that
                    // a later grant cannot launch it again.
                    launchCamera(pendingUri);
                    pendingUri = null;
                }
            } else {
                Log.d(logTag, "Camera permission denied");
            }
        }
    }

    @Override
    public void onItemClick(GeneralPhotoView photoView) {
        startPhotoCapture(photoView.getPosition());
    }

    @Override
    public void onItemLongClick(GeneralPhotoView photoView) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The intent data is not read: the image is already in photoFile, because the capture
        // intent was given EXTRA_OUTPUT.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode != imageCaptureRequest) {
            return;
        }
        Photo photo = createPhoto();
        // Nothing is shown when createPhoto finds no default damage type, or no damage position
        // for the current position.
        if (photo == null) {
            return;
        }

        // Shown once the file is downscaled, so the view never reads it half written.
        resizeInBackground(() -> this.photosView.setPhoto(photo, "tokentobedefined"));

    }

    private void startPhotoCapture(PhotoPosition position) {
        // Remembered so that createPhoto can map the result to a damage position when the camera
        // returns.
        currentPosition = position;
        String fileName = Photo.generateFileName(vehicle.getId());
        File storageDir = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        photoFile = new File(storageDir, fileName);
        // The authority must match a FileProvider declared by the app, or getUriForFile throws
        // IllegalArgumentException. The content URI lets the external camera app write into
        // app-specific storage.
        Uri photoUri = FileProvider.getUriForFile
                (requireContext(), "com.jaltenix.mc.ed.fileprovider", photoFile);
        ensureCameraPermission(photoUri);
    }

    private void ensureCameraPermission(Uri photoUri) {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Log.d(logTag, "Camera permission not granted, requesting permission");
            // If the activity is gone or finishing, no request is made and nothing is launched for
            // this tap.
            if (getActivity() != null && !getActivity().isFinishing()) {
                pendingUri = photoUri;
                // Asked through the fragment, so the answer reaches its onRequestPermissionsResult.
                requestPermissions(
                        new String[]{Manifest.permission.CAMERA},
                        permissionRequest);
            } else {
                Log.e(logTag, "Cannot request permission: Activity is null or finishing");
            }
        } else {
            Log.d(logTag, "Camera permission granted, proceeding with camera launch");
            launchCamera(photoUri);
        }
    }

    private void launchCamera(Uri photoUri) {
        CameraAvailabilityChecker checker =
                new CameraAvailabilityChecker(requireContext(), photoUri);
        // When the checker reports no capture activity, an error dialog is shown instead of the
        // camera intent.
        if (checker.hasCaptureActivity()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, imageCaptureRequest);
            return;
        }
        showErrorDialog(R.string.camera_error_title, R.string.camera_error_message);
    }

    private void showErrorDialog(@StringRes int titleId, @StringRes int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(titleId);
        builder.setMessage(messageId);
        builder.setPositiveButton(R.string.open_settings, this::openAppSettings);
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private void openAppSettings(DialogInterface dialog, int which) {
        // Opens the system's default-apps settings screen.
        startActivity(new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS));
    }

    private void resizeInBackground(Runnable whenDone) {
        // The resize runs off the main thread. whenDone is posted to photosView, so it runs on the
        // UI thread only after the file is written.
        AsyncTask.execute(() -> {
            resizeCapturedImage();
            photosView.post(whenDone);
        });
    }

    private void resizeCapturedImage() {
        FileExtensionsKt.saveDownscaledImage(photoFile, requireContext(), maxImageSize);
    }

    @Nullable
    private Photo createPhoto() {
        DamageType damageType = DamageType.findDefault(requireContext());
        // Returns null, creating no record, when either lookup finds nothing.
        if (damageType == null) {
            return null;
        }
        DamagePosition damagePosition = DamagePosition
                .findByName(requireContext(), currentPosition.getKey());
        if (damagePosition == null) {
            return null;
        }
        Locale locale = DateUtils.getLocale(requireContext());
        // Formatting the current time as yyyyMMddHHmmss and parsing it gives a 14-digit long whose
        // numeric order follows time order.
        String captureDateString = new SimpleDateFormat("yyyyMMddHHmmss", locale)
                .format(new Date());
        Photo photo = new Photo
                (vehicle.getId(), photoFile.getName(),
                        Long.parseLong(captureDateString), damageType.getId(),
                        damagePosition.getId(), null, 5);
        photo.replacePendingPhoto(requireContext());
        return photo;
    }

    private void refreshPhotoList() {
        List<Photo> photos;
        // The list is rebuilt from the vehicle's distinct photos on every call. clearPhotos first
        // drops whatever the view showed before.
        photos = vehicle.getDistinctPhotos(requireContext());

        photos = filterPhotos(photos, contractStateCode);
        photosView.clearPhotos();
        photosView.setPhotos(photos, "tokentobedefined");
    }

    // State code 0 keeps only photos with status 5; any other code keeps all
    private List<Photo> filterPhotos(List<Photo> photos, int contractStateCode) {
        List<Photo> filterdPhotos = new ArrayList<>();
        for (Photo photo : photos){
            // The two conditions exclude each other, so each photo is added at most once. For
            // example, with state STATE_PENDING and photos with statuses TO_NEW and OLD, only the
            // TO_NEW photo is kept.
            if (contractStateCode == Contract.STATE_PENDING && photo.getStatus() == Photo.Status.TO_NEW) filterdPhotos.add(photo);
            if (contractStateCode != Contract.STATE_PENDING ) filterdPhotos.add(photo);
        }

        return filterdPhotos;


    }


    public void updateVehicle(Vehicle vehicle) {

        // Set the current vehicle's photos flagged with status 4 back to status 1
        List<Photo> photoList = Photo.getPhotosByVehicle(requireContext(), this.vehicle.getId());
        for ( Photo photo: photoList) {
            if (photo.getStatus() == Photo.Status.TO_DEL) {
                photo.setStatus(Photo.Status.OLD);
                photo.markAsValid(requireContext());
            }
        }


        this.vehicle = vehicle;
        // Reloads the view for the new vehicle, filtered by the unchanged contractStateCode.
        refreshPhotoList();
    }

}
