/*
 * Runs the fetch of one scanned vehicle inside a dialog. The primary button starts
 * Vehicle.fetchVehicle with this fragment as listener. The fetched vehicle, its equipment profile
 * and its photo rows are stored locally, then each photo image is loaded while a progress count
 * runs. After that the vehicle goes to the host through VehicleCallback and the dialog closes. The
 * state field and the two photo counters decide what updateViewForState shows. onCreateView must
 * run before any click or progress call, because those paths use the bound views without null
 * checks.
 */
package com.jaltenix.mc.equipment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dto.VehicleWithPhotosDto;

import com.jaltenix.mc.ed.data.model.Agent;
import com.jaltenix.mc.ed.data.model.EquipmentProfile;
import com.jaltenix.mc.ed.data.model.Photo;
import com.jaltenix.mc.ed.data.model.Vehicle;

import java.util.List;

/**
 * A simple dialog fragment subclass.
 */
public class GetVehicleDialogFragment extends androidx.fragment.app.DialogFragment implements FormListener {

    /**
     * Argument key written by newInstance and read back in onCreate.
     */
    public static final String ARG_VEHICLE_ID = "arg_vehicle_id";
    private static final String TAG = "GetVehicleDialogFragment";

    /**
     * The phases in order. The fetch result moves state from BEFORE_VEHICLE to
     * AFTER_VEHICLE_BEFORE_PHOTOS, but only when there are photos.
     */
    private enum VehicleFetchState {BEFORE_VEHICLE, AFTER_VEHICLE_BEFORE_PHOTOS, AFTER_PHOTOS}

    /**
     * Stays 0 when the fragment has no arguments, since Bundle.getInt defaults to 0.
     */
    private int vehicleId; // Id from the last barcode scan
    private Vehicle vehicle; // result

    /**
     * Set in onAttach from the host context and called on every completion path.
     */
    private VehicleCallback callback; // communicate back with parent activity

    private TextView messageView;
    private TextView progressText;
    private ProgressBar progressBar;
    private Button primaryButton;
    private Button closeButton;

    private VehicleFetchState state = VehicleFetchState.BEFORE_VEHICLE; // the state, together with "current photo" governs this UI dialog

    /**
     * Set from the photo list size before any image load starts, so onToggled compares against the
     * right total.
     */
    private int totalPhotos; // if vehicle needs photos
    /**
     * Completion fires when this reaches totalPhotos; with three photos, that is the third
     * onToggled call.
     */
    private int processedPhotos = 0; // the progress callback can be called for multiple photos

    public GetVehicleDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Runs on each primary-button click. In BEFORE_VEHICLE it redraws the waiting screen, which
     * shows the spinner and hides the primary button so it cannot be clicked again. It then starts
     * the fetch, leaving state unchanged; results arrive through the FormListener methods. A click
     * in AFTER_VEHICLE_BEFORE_PHOTOS does nothing.
     */
    private void advanceState() {
        switch (this.state) {
            case BEFORE_VEHICLE:
                // User clicked primary button on first screen
                updateViewForState();
                Vehicle.fetchVehicle(getContext(), this.vehicleId, this);
                break;
            case AFTER_VEHICLE_BEFORE_PHOTOS:
                break;
            case AFTER_PHOTOS:
                // User clicked primary button on last screen
                this.callback.accept(vehicle);

                if (getDialog() != null)
                    getDialog().dismiss();

                break;
        }
    }

    /**
     * Closes without calling the callback, so the host receives no vehicle.
     */
    private void onCloseClicked(View view) {
        if (getDialog() != null)
            getDialog().dismiss();
    }

    private void onPrimaryClicked(View view) {
        advanceState();
    }

    /**
     * Creates a new {@link GetVehicleDialogFragment}
     *
     * @param vehicleId the scanned vehicle id
     * @return the new {@link GetVehicleDialogFragment}
     */
    public static GetVehicleDialogFragment newInstance(int vehicleId) {
        // The id travels in the arguments rather than a field, so onCreate can read it back even
        // after the fragment is recreated.
        GetVehicleDialogFragment fragment = new GetVehicleDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_VEHICLE_ID, vehicleId);
        fragment.setArguments(args);
        return fragment;
    }

    private void updateViewForState() {
        // Returns without touching any view when getContext() is null.
        if (this.getContext() ==  null) return;

        switch (this.state) {
            case BEFORE_VEHICLE:
                this.messageView.setText(getContext().getString(R.string.get_vehicle_message1));
                this.progressBar.setIndeterminate(true);
                this.progressBar.setVisibility(View.VISIBLE);
                this.primaryButton.setVisibility(View.GONE);
                break;
            case AFTER_VEHICLE_BEFORE_PHOTOS:
                // The bar becomes determinate with max totalPhotos. The text is formatted with the
                // processed and total counts, for example 0 and 3 right after a three-photo list
                // arrives.
                this.messageView.setText(R.string.get_vehicle_message2);
                this.progressBar.setIndeterminate(false);
                this.progressBar.setMax(this.totalPhotos);
                this.progressText.setVisibility(View.VISIBLE);
                this.progressText.setText(String.format(getString(R.string.get_vehicle_message3),
                        this.processedPhotos, this.totalPhotos));
                break;
            case AFTER_PHOTOS:
                // The final screen keeps only the primary button, so the next click runs the
                // AFTER_PHOTOS branch of advanceState.
                this.messageView.setText(R.string.vehicle_access_message);
                this.progressBar.setVisibility(View.GONE);
                this.progressText.setVisibility(View.GONE);
                this.primaryButton.setVisibility(View.VISIBLE);
                this.closeButton.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) return;

        final Window window = getDialog().getWindow();
        if (window == null) return;

        // Makes the dialog as wide as the screen, with its height following the content. This is
        // done in onStart because the dialog's window exists by then.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onEntered(String title, String message) {
        if (getDialog() != null)
            getDialog().setTitle(title);

        if ( this.messageView != null )
            this.messageView.setText(message);

        if ( this.progressBar != null )
            this.progressBar.setVisibility(View.GONE);

        if ( this.progressText != null )
            this.progressText.setVisibility(View.GONE);

        if ( this.primaryButton != null )
            this.primaryButton.setVisibility(View.GONE);

        if ( this.closeButton != null )
            this.closeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onErrorFound(VehicleWithPhotosDto vehicleDto) {
        //noinspection ConstantConditions
       this.vehicle = vehicleDto.getVehicle();
       List<Photo> photos = vehicleDto.getPhotos();

       Context context = getContext ();
       // Without a context nothing is stored, and the dialog stays on its waiting screen.
       if (context == null) return;

       // Insert vehicle into local db
       if (this.vehicle.exists(context))
           this.vehicle.update(context);
       else
           this.vehicle.insert(context);

       // Save equipment profile into local db
       EquipmentProfile profile = vehicleDto.getEquipmentProfile().toEquipmentProfile();

       if (!profile.exists(context))
           profile.save(context);

        // download photos
       if (!photos.isEmpty()) {
           // save photos locally into db, and load their images
           Agent agent = Agent.getCurrent(context);
           // Without a current agent no image is loaded, and the dialog keeps the spinner from the
           // waiting screen.
           if ( agent == null )
               return;

           this.totalPhotos = photos.size();
           this.state = VehicleFetchState.AFTER_VEHICLE_BEFORE_PHOTOS;
           this.updateViewForState();

           for (Photo photo: photos) {
               if ( !photo.existsById(context)) {
                   photo.setSource(Photo.Source.REMOTE);
                   photo.insert(context);
               }

               // Each load uses the vehicle's office id and the agent's token, and passes this
               // fragment as the listener so progress comes back through onToggled.
               photo.loadImage(context, this.vehicle.getIdOffice(), agent.getToken(), null, null, this);
           }
       } else {
           // There are no photos, send information back to calling activity
           this.callback.accept(vehicle);

           if (getDialog() != null)
               getDialog().dismiss();
       }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement VehicleCallback, the cast fails and is rethrown with
            // a message naming the host.
            this.callback = (VehicleCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement GetVehicleDialogFragment");
        }
    }

    @Override
    public void onToggled(boolean errorFound) {
        // PROGRESS CALLBACK FROM ASYNCHRONOUS PHOTO DOWNLOAD
        ++this.processedPhotos;
        if (this.getContext() == null) return;
        this.progressBar.setProgress(this.processedPhotos);
        this.progressText.setText(String.format(getString(R.string.get_vehicle_message3),
                this.processedPhotos, this.totalPhotos));

        if (this.processedPhotos == this.totalPhotos) {
            this.callback.accept(vehicle);

            if (getDialog() != null)
                getDialog().dismiss();
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            this.vehicleId = getArguments().getInt(ARG_VEHICLE_ID);

        // Applies MaterialDialogTheme to the dialog.
        setStyle(0, R.style.MaterialDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null)
            getDialog().setTitle(R.string.get_vehicle);

        View view = inflater.inflate(R.layout.fragment_get_vehicle, container, false);
        this.messageView = (TextView) view.findViewById(R.id.vehicle_dialog_textview);
        this.progressText = (TextView) view.findViewById(R.id.vehicle_progress_risks_textview);
        this.primaryButton = (Button) view.findViewById(R.id.vehicle_access_button);
        this.closeButton = (Button) view.findViewById(R.id.vehicle_close_button);
        this.progressBar = (ProgressBar) view.findViewById(R.id.vehicle_progressbar);
        // Progress views stay hidden until a state needs them. The primary button stays visible as
        // the start button.
        this.progressText.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.GONE);

        this.closeButton.setOnClickListener(this::onCloseClicked);
        this.primaryButton.setOnClickListener(this::onPrimaryClicked);

        this.messageView.setText(R.string.vehicle_get_message);

        return  view;
    }


}
