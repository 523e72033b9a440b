/*
 * Shows one vehicle's photos in a list fed by a cursor Loader, and lets the user add photos with
 * the camera, edit them, or delete them. To add a photo, a tap on the add button checks the photo
 * limit, builds a file name and FileProvider URI, and checks the CAMERA permission. It then starts
 * the camera, and onActivityResult turns the captured file into a Photo that is sent to
 * DefinePhotoActivity. pendingFileName and pendingPhotoUri carry the capture between these steps
 * and are saved in the instance state so they survive recreation. For deletion, a local broadcast
 * receiver, active only between onResume and onPause, opens a delete dialog, and every handled
 * broadcast reloads the list.
 */
package com.jaltenix.mc.ed.features.inspection.damage;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import app.photos.PhotoDeleteFragment;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.adapter.PhotoAdapter;
import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.model.Photo;
import com.jaltenix.mc.ed.data.model.Vehicle;
import com.jaltenix.mc.mrz.utils.CameraAvailabilityChecker;
import com.jaltenix.mc.mrz.utils.DateUtils;
import com.jaltenix.mc.mrz.utils.RandomUtils;
import com.jaltenix.mc.mrz.utils.ValueCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as its own Loader callback, so the cursor goes straight to photoAdapter, and is passed to
 * PhotoAdapter as the Photo value callback that opens the edit screen.
 */
public class VehiclePhotoFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, ValueCallback<Photo> {

    private static final String TAG = "j";
    public static final int REQUEST_IMAGE_CAPTURE = 100;
    public static final int REQUEST_DEFINE_PHOTO = 101;
    public static final int MAX_RETRIES = 3;
    private static final int REQUEST_CAMERA_PERMISSION = 102; // Code pour la permission

    /**
     * 3 * 1024 * 1024 = 3,145,728 bytes.
     */
    public static final int MAX_PHOTO_SIZE_BYTES = 3 * 1024 * 1024;
    private static final int REQUEST_EDIT_PHOTO = 101;
    private static final int MAX_PHOTOS_CONTRACT = 121; // Limite pour les contrats dont l'état vaut 1
    public static final String ACTION_DELETED = "action_deleted";
    public static final String EXTRA_URI_TO_DELETE = "uriToDelete";
    private static final String EXTRA_VEHICLE_ID = "vehicleId";
    public static final String EXTRA_NEW_PHOTO = "newPhoto";
    /**
     * These two keys keep the pending capture's file name and URI in the saved state, because the
     * fragment can be recreated while the camera app is in front.
     */
    private static final String KEY_FILE_NAME = "file_name";
    private static final String KEY_FILE_URI = "file_uri";
    public static final String EXTRA_VEHICLE = "vehicle";
    /**
     * Holds the same "vehicle" string as EXTRA_VEHICLE, and is used both for the arguments and for
     * the saved instance state.
     */
    private static final String ARG_VEHICLE = "vehicle";
    private static final String ARG_CONTRACT = "contract";

    private PhotoAdapter photoAdapter;
    private Vehicle vehicle;
    private Contract contract;
    /**
     * Set in onAddPhotoClick before the camera starts, then read by launchCamera and
     * onActivityResult; onCreate restores both after recreation.
     */
    private String pendingFileName;
    private Uri pendingPhotoUri;

    /**
     * Registered in a field initializer so it exists before the fragment is created, since an
     * Activity Result launcher must be registered before the fragment starts.
     */
    private final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            this::onPermissionResult
    );

    /**
     * Lance l'appareil photo si une application compatible est détectée.
     */
    private void launchCamera() {
        // The checker is given the target URI; if it finds no capture activity, the dialog offers
        // to open the default-apps settings instead.
        CameraAvailabilityChecker checker = new CameraAvailabilityChecker(requireContext(), pendingPhotoUri);
        if (checker.hasCaptureActivity()) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write the full image into the FileProvider file, so
            // the result is read from pendingFileName and not from the returned intent.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, pendingPhotoUri);
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        } else {
            showAlertDialog(R.string.camera_not_found_title, R.string.camera_not_found_message, true);
        }
    }

    /**
     * Initialise le chargeur pour récupérer les photos.
     */
    private void initLoader() {
        // restartLoader drops any existing loader with id 0 and calls onCreateLoader again, so the
        // query uses the current vehicle id and fresh database state.
        LoaderManager.getInstance(this).restartLoader(0, null, VehiclePhotoFragment.this);
    }

    /**
     * Gère le résultat de la demande de permission via l'ActivityResultLauncher.
     */
    private void onPermissionResult(Boolean isGranted) {
        // A grant goes straight to the camera; a refusal goes to showPermissionSettingsDialog,
        // which picks a toast or a settings dialog.
        if (isGranted) {
            Log.d(TAG, "Camera permission granted via ActivityResultLauncher");
            launchCamera();
        } else {
            Log.d(TAG, "Camera permission denied via ActivityResultLauncher");
            showPermissionSettingsDialog();
        }
    }

    /**
     * Demande la permission CAMERA si nécessaire.
     */
    private void requestCameraPermission() {
        // If the permission is already held, the launcher is skipped and the camera starts at
        // once.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            // Permission already granted, proceed with camera launch
            Log.d(TAG, "Camera permission already granted, proceeding with camera launch");
            launchCamera();
            return;
        }

        // Explain why the permission is needed
        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            // User has previously denied the request.
            // Display a UI message for the user.
            Log.d(TAG, "Showing permission rationale and requesting permission");
            // Both branches launch the same request; this one first shows a toast explaining why
            // the photo permission is needed.
            Toast.makeText(requireContext(), getString(R.string.message_permission_photo),
                    Toast.LENGTH_LONG).show();
            // Ask the user for permission
            permissionLauncher.launch(Manifest.permission.CAMERA);
        } else {
            Log.d(TAG, "Requesting camera permission directly");
            // Request permission
            permissionLauncher.launch(Manifest.permission.CAMERA);
        }
    }

    /**
     * Affiche une boîte de dialogue d'alerte avec un titre et un message donnés.
     */
    private void showAlertDialog(@StringRes int titleResId, @StringRes int messageResId, boolean isCameraNotFound) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(titleResId);
        builder.setMessage(messageResId);
        // Only the camera-not-found variant gets a button to the default-apps settings, where a
        // camera app can be chosen; the photo-limit dialog passes false and only has Close.
        if (isCameraNotFound) {
            builder.setPositiveButton(R.string.open_settings, this::openDefaultAppsSettings);
        }
        builder.setNegativeButton(R.string.label_close, null);
        builder.show();
    }

    /**
     * Affiche une boîte de dialogue si la permission CAMERA est définitivement refusée.
     */
    private void showPermissionSettingsDialog() {
        // After a refusal, a true rationale flag means the system can still prompt again later, so
        // a toast is enough; false means only the app settings can grant the permission now.
        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            // User has not permanently denied, show toast
            Toast.makeText(requireContext(), getString(R.string.message_camera_permission_denied),
                    Toast.LENGTH_LONG).show();
        } else {
            // User has permanently denied the permission, show settings dialog
            Log.d(TAG, "Camera permission permanently denied, showing settings dialog");
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setTitle(R.string.camera_permission_denied);
            builder.setMessage(R.string.camera_permission_denied_manage_settings);
            builder.setPositiveButton(R.string.label_settings, this::openAppSettings);
            builder.setNegativeButton(R.string.label_close, null);
            builder.show();
        }
    }

    private void openDefaultAppsSettings(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS);
        startActivity(intent);
    }

    private void openAppSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" URI with this app's package name opens this app's own details page in
        // Settings.
        intent.setData(Uri.fromParts("package", requireContext().getPackageName(), null));
        startActivity(intent);
    }

    private void onAddPhotoClick(View view) {
        // The limit is 121 for a contract in STATE_PICKUP and 101 otherwise, including when there
        // is no contract; for example, a vehicle with 101 photos is blocked without a contract but
        // may still add up to 121 under a pickup contract.
        int maxPhotos = contract != null && contract.getStateCode() == Contract.STATE_PICKUP
                ? MAX_PHOTOS_CONTRACT : 101;

        if (vehicle.countPhotos(getContext()) >= maxPhotos) {
            showAlertDialog(R.string.title_maximum_photos_reached,
                    R.string.message_maximum_photos_reached, false);
            return;
        }

        long timestamp = System.currentTimeMillis();
        // For vehicle id 42 this gives "42_" plus 10 random characters, "_", the current
        // milliseconds and ".jpg"; the random part and the timestamp keep captures in the same
        // millisecond apart.
        pendingFileName = vehicle.getId() + "_" +
                RandomUtils.randomString(10) + "_" + timestamp + ".jpg";
        // Uses the app-specific external pictures folder; onActivityResult later rebuilds the same
        // path from pendingFileName.
        File storageDir = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File photoFile = new File(storageDir, pendingFileName);
        // getUriForFile throws IllegalArgumentException if the authority or folder is not set up
        // for the FileProvider, so this string must match the app's provider.
        pendingPhotoUri = FileProvider.getUriForFile(requireContext(),
                "com.jaltenix.mc.ed.fileprovider", photoFile);

        // Check permission before launching the camera
        takePhoto();
    }

    private void takePhoto() {
        requestCameraPermission();
    }

    private IntentFilter createDeleteFilter() {
        IntentFilter filter = new IntentFilter();
        // The receiver only reacts to these two literal action strings; "ACTION_DELETE" also opens
        // the delete dialog, and both reload the list.
        filter.addAction("ACTION_DELETE");
        filter.addAction("ACTION_DELETED");
        return filter;
    }

    /**
     * contract must not be null, because its vehicle is read here; the vehicle is stored under its
     * own key so onCreate gets both.
     */
    public static VehiclePhotoFragment newInstance(Contract contract) {
        VehiclePhotoFragment fragment = new VehiclePhotoFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CONTRACT, contract);
        args.putSerializable(ARG_VEHICLE, contract.getVehicle());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without a contract, onCreate leaves contract null, so the 101-photo limit applies and the
     * adapter gets state code -1.
     */
    public static VehiclePhotoFragment newInstance(Vehicle vehicle) {
        VehiclePhotoFragment fragment = new VehiclePhotoFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_VEHICLE, vehicle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onValue(Photo photo) {
        // Opens DefinePhotoActivity in edit mode; REQUEST_EDIT_PHOTO has the same value as
        // REQUEST_DEFINE_PHOTO (101), so its result takes the reload branch in onActivityResult.
        Intent intent = new Intent(getContext(), DefinePhotoActivity.class);
        intent.putExtra(EXTRA_NEW_PHOTO, false);
        intent.putExtra(EXTRA_VEHICLE, vehicle);
        intent.putExtra("photo", photo);
        startActivityForResult(intent, REQUEST_EDIT_PHOTO);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        photoAdapter.swapCursor(cursor);
    }

    public void onVehicleUpdated(Vehicle vehicle) {
        if (getActivity() == null)
            return;

        // Resets each of the vehicle's photos marked TO_DEL back to OLD and saves it. The list is
        // taken with the id of the vehicle held before this update.
        ArrayList<Photo> photos = Photo.getPhotosByVehicle(getActivity().getBaseContext(),
                this.vehicle.getId());
        for (Photo photo : photos) {
            if (photo.getStatus() == Photo.Status.TO_DEL) {
                photo.setStatus(Photo.Status.OLD);
                photo.markAsValid(getActivity().getBaseContext());
            }
        }

        // The vehicle is read again from storage by id instead of keeping the passed object; the
        // loader restart then queries with this instance.
        this.vehicle = Vehicle.findById(getActivity().getBaseContext(), vehicle.getId());
        initLoader();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // A null cursor makes the adapter let go of the old cursor once the loader resets.
        photoAdapter.swapCursor(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() == null)
            return;

        // Pairs with the register call in onResume, so delete broadcasts are not handled while the
        // fragment is paused.
        LocalBroadcastManager.getInstance(getActivity().getBaseContext()).unregisterReceiver(deleteReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult: requestCode=" + requestCode +
                ", permissions=" + java.util.Arrays.toString(permissions) +
                ", grantResults=" + java.util.Arrays.toString(grantResults));
        // Only results for REQUEST_CAMERA_PERMISSION (102) are acted on; a grant starts the camera
        // and a refusal is just logged.
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted, proceed with camera launch
                Log.d(TAG, "Camera permission granted, proceeding with camera launch");
                launchCamera();
            } else {
                Log.d(TAG, "Camera permission denied");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null)
            return;

        // Registered on each resume; the loader restart that follows refreshes the list after
        // returning from the camera, the photo screen or the delete dialog.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
                .registerReceiver(deleteReceiver, createDeleteFilter());

        initLoader();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putSerializable(ARG_VEHICLE, vehicle);
        outState.putSerializable(ARG_CONTRACT, contract);

        // Sauvegarder l'état de la demande de photo en cours
        if (pendingFileName != null && pendingPhotoUri != null) {
            outState.putString(KEY_FILE_NAME, pendingFileName);
            outState.putString(KEY_FILE_URI, pendingPhotoUri.toString());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    @NonNull
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Reads this.vehicle at creation time, so each restartLoader call after the vehicle
        // changes queries the current vehicle's id.
        return Photo.createLoaderExcludingDamagePositions(requireContext(), vehicle.getId());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Deletes the pending file from the pictures folder; the log line is written only when
            // the delete succeeds.
            case 0:
                // Supprime le fichier de la photo en attente
                if (new File(requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                        pendingFileName).delete())
                    Log.w(TAG, "onActivityResult: file " + pendingFileName + " deleted");
                break;

            case REQUEST_IMAGE_CAPTURE:
                // A cancelled capture ends here, so no Photo record is built for it.
                if (resultCode == Activity.RESULT_CANCELED)
                    break;
                File file = new File(requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                        pendingFileName);
                // processPhoto runs only if the camera really wrote the file, and it gets the same
                // name as its target name.
                if (file.exists()) {
                    String resizedFileName = pendingFileName;
                    DateUtils.processPhoto(requireContext(), file.getPath(), resizedFileName);
                }

                // The 14-digit year-month-day-hour-minute-second string becomes a long, which
                // holds up to 19 digits, so the date sorts as a plain number.
                String dateString = new java.text.SimpleDateFormat("yyyyMMddHHmmss",
                        java.util.Locale.FRANCE).format(new Date());

                Photo photo = new Photo();
                photo.setSource(Photo.Source.LOCAL);
                photo.setName(pendingFileName);
                photo.setDate(Long.parseLong(dateString));
                photo.setIdVehicle(vehicle.getId());

                // The new photo is added to the in-memory list before the vehicle goes into the
                // intent, so DefinePhotoActivity receives it as part of the vehicle.
                vehicle.getPhotos().add(photo);

                Intent intent = new Intent(getActivity(), DefinePhotoActivity.class);
                intent.putExtra("photo", photo);
                intent.putExtra(EXTRA_NEW_PHOTO, true);
                intent.putExtra(EXTRA_VEHICLE, vehicle);
                // When DefinePhotoActivity returns, the REQUEST_DEFINE_PHOTO branch restarts the
                // loader.
                startActivityForResult(intent, REQUEST_DEFINE_PHOTO);
                break;

            case REQUEST_DEFINE_PHOTO:
                initLoader();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Récupérer les arguments si fragment créé par newInstance()
        if (getArguments() != null) {
            // Values from the arguments come first; a saved state below then overrides them after
            // recreation.
            contract = (Contract) getArguments().getSerializable(ARG_CONTRACT);
            vehicle = (Vehicle) getArguments().getSerializable(ARG_VEHICLE);
        }

        // Restaurer l'état en cas de rotation ou recréation
        if (savedInstanceState != null) {
            vehicle = (Vehicle) savedInstanceState.getSerializable(ARG_VEHICLE);
            contract = (Contract) savedInstanceState.getSerializable(ARG_CONTRACT);

            // Restaurer l'état de la demande de photo en cours
            pendingFileName = savedInstanceState.getString(KEY_FILE_NAME);
            // The URI is kept as a string in the Bundle and parsed back here.
            String uriString = savedInstanceState.getString(KEY_FILE_URI);
            if (uriString != null) {
                pendingPhotoUri = Uri.parse(uriString);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vehicle_photos, container, false);

        if (getActivity() == null)
            return view;

        // vehicle must already be set from the arguments or saved state; its photo list is
        // refilled from storage each time the view is created.
        ArrayList<Photo> photos = Photo.getPhotosByVehicle(getActivity().getApplicationContext(),
                vehicle.getId());
        vehicle.setPhotos(photos);

        // initLoader keeps an existing loader with id 0 across view recreation instead of running
        // the query again.
        LoaderManager.getInstance(this).initLoader(0, null, VehiclePhotoFragment.this);

        final FloatingActionButton fabAddPhotos =
                view.findViewById(R.id.fab_add_photo);
        fabAddPhotos.setOnClickListener(this::onAddPhotoClick);

        RecyclerView photosView = view.findViewById(R.id.vehicle_photos_recycler_view);
        photosView.setNestedScrollingEnabled(true);
        // The adapter gets -1 when there is no contract.
        int stateCode = contract != null ? contract.getStateCode() : -1;

        photoAdapter = new PhotoAdapter(getContext(),
                null, stateCode, this);
        photosView.setAdapter(photoAdapter);
        photosView.setLayoutManager(new LinearLayoutManager(getActivity()));

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                photosView.getContext(),
                DividerItemDecoration.VERTICAL
        );
        photosView.addItemDecoration (dividerItemDecoration);

        photosView.addOnScrollListener (new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The add button hides while scrolling down and shows while scrolling up; dy of 0
                // leaves it as it is.
                if (dy > 0)
                    fabAddPhotos.hide();
                else if (dy < 0)
                    fabAddPhotos.show();
            }
        });

        return view;
    }

    private final BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action != null) {
                // Broadcasts that arrive while the fragment is detached are ignored, and the list
                // is not reloaded.
                if (getFragmentManager() == null || getActivity() == null)
                    return;

                if ("ACTION_DELETE".equals(action)) {
                    // idPhoto defaults to 0 when the extra is missing.
                    int idPhoto = intent.getIntExtra("idPhoto", 0);
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    // Removes any fragment already shown under the "dialog" tag, so only one
                    // delete dialog is open at a time.
                    Fragment prevFrag = getFragmentManager()
                            .findFragmentByTag("dialog");
                    if (prevFrag != null) {
                        ft.remove(prevFrag);
                    }

                    ft.addToBackStack(null);
                    // The flag is true only when the host activity's local class name is exactly
                    // "VehicleBOLActivity".
                    boolean isVehicleBol = getActivity().getLocalClassName().equals("VehicleBOLActivity");
                    PhotoDeleteFragment fragment =
                            PhotoDeleteFragment.newInstance(idPhoto, vehicle.getId(), isVehicleBol);
                    fragment.show(ft, "dialog");
                }

                initLoader();
            }
        }
    };
}
