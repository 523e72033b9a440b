/*
 * Shows one vehicle as a RecyclerView card and reports clicks on it. bind stores the vehicle,
 * starts a ProfileLoadTask, then sets the upload indicator. For unavailable vehicles it also greys
 * the card, drops its click handling and shows the contract number. The task loads the vehicle's
 * EquipmentProfile off the main thread; back on the main thread it applies the profile's
 * visibilities and fills title, model, plate, remote id, serial and the container, but only if the
 * card still shows the same position and vehicle. onClick sends a disconnect broadcast when there
 * is no current agent or office, otherwise passes the vehicle to the listener.
 */
package com.jaltenix.mc.ed.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.data.model.Agent;
import com.jaltenix.mc.ed.data.model.EquipmentProfile;
import com.jaltenix.mc.ed.data.model.Office;
import com.jaltenix.mc.ed.data.model.Vehicle;
import com.jaltenix.mc.mrz.utils.ValueCallback;

import java.lang.ref.WeakReference;

public class VehicleListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private static final String TAG = "VehicleBolHolder";
    private TextView titleView;
    private TextView immatView;
    private TextView modelView;
    private TextView labelView;
    private TextView containerView;
    private TextView serialView;
    private TextView remoteIdView;
    private ProgressBar progressBar;
    private ImageView imageView;

    private Context context;

    /**
     * Receives the bound vehicle from onClick.
     */
    private ValueCallback<Vehicle> listener;
    private Vehicle vehicle;

    private int mode;
    private View rootView;

    VehicleListViewHolder(Context context, View view, int mode, ValueCallback<Vehicle> listener) {
        super(view);
        this.context = context;
        this.listener = listener;
        this.mode = mode;

        rootView = view;
        titleView = view.findViewById(R.id.equipment_adapter_vehicle_title_card);
        immatView = view.findViewById(R.id.equipment_adapter_vehicle_immat_card);
        modelView = view.findViewById(R.id.equipment_adapter_vehicle_model_card);
        labelView = view.findViewById(R.id.equipment_adapter_vehicle_label_card);
        containerView = view.findViewById(R.id.equipment_adapter_vehicle_date_container_card);
        serialView = view.findViewById(R.id.equipment_adapter_vehicle_serial_card);
        remoteIdView = view.findViewById(R.id.equipment_adapter_vehicle_id_remote_card);
        progressBar = view.findViewById(R.id.equipment_adapter_top_3_progress_bar);
        imageView = view.findViewById(R.id.equipment_adapter_top_3_pending_image);

        // Set here and again in bind, which removes it for unavailable vehicles and restores it
        // for available ones.
        rootView.setOnClickListener(this);
    }

    void bind(Vehicle vehicle) {
        this.vehicle = vehicle;
        // getAdapterPosition() is read now and compared again when the task finishes, so a result from an earlier
        // bind cannot overwrite a reused card.
        ProfileLoadTask task = new ProfileLoadTask(context, vehicle, getAdapterPosition());
        // The thread pool lets profile loads for several cards run at once instead of one after
        // another on AsyncTask's default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

        // INVISIBLE rather than GONE keeps the indicator's space in the layout when nothing is
        // pending.
        if (vehicle.getStatus() == Vehicle.Status.WAITING_FOR_UPLOAD) {
            progressBar.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);

        } else {
            progressBar.setVisibility(View.INVISIBLE);
            imageView.setVisibility(View.INVISIBLE);
        }

        // An unavailable vehicle gets a gray, unclickable card whose label shows the contract
        // number.
        if (vehicle.getAvailable() == Vehicle.AVAILABLE_NO) {
            rootView.setBackgroundColor(ContextCompat.getColor(context, R.color.mc_equipment_light_gray_background));
            rootView.setOnClickListener(null);
            rootView.setClickable(false);
            labelView.setText(vehicle.getContractNumber());
            labelView.setVisibility(View.VISIBLE);

        } else {
            // Listener, clickability and background are all restored because a reused card may
            // have been disabled by an unavailable vehicle.
            rootView.setOnClickListener(this);
            rootView.setClickable(true);
            labelView.setVisibility(View.GONE);
            // Resolves the theme's selectableItemBackground so the card gets touch feedback again
            // after a plain color was set.
            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            rootView.setBackgroundResource(outValue.resourceId);
        }
    }

    @Override
    public void onClick(View view) {
        // The session is checked on every click, not at bind time.
        Agent agent = Agent.getCurrent(context);
        Office office = Office.getCurrent(context);

        if (agent == null || office == null) {
            // Without a current agent and office the listener is never called; only a local
            // broadcast with this action is sent.
            Intent intent = new Intent("ACTION_DISCONNECT_USER");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            return;
        }

        if (vehicle != null) {
            listener.onValue(vehicle);
        }
    }

    /**
     * Static, so it refers to the holder only through the field set in doInBackground and to the
     * context only weakly.
     */
    private static final class ProfileLoadTask extends AsyncTask<VehicleListViewHolder, Void, EquipmentProfile> {

        private final Vehicle vehicle;
        private final int position;
        private VehicleListViewHolder holder;
        private final WeakReference<Context> contextRef;

        public ProfileLoadTask(Context context, Vehicle vehicle, int position) {
            this.contextRef = new WeakReference<>(context);
            this.vehicle = vehicle;
            this.position = position;
        }

        @Override
        protected EquipmentProfile doInBackground(VehicleListViewHolder... holders) {
            holder = holders[0];
            // Yields null once the context has been collected, and that value reaches
            // getEquipmentProfile as it is.
            Context context = contextRef.get();
            return vehicle.getEquipmentProfile(context);
        }

        @Override
        protected void onPostExecute(@Nullable EquipmentProfile equipmentProfile) {
            super.onPostExecute(equipmentProfile);

            // Nothing is written if getAdapterPosition() has changed since bind.
            if (holder.getAdapterPosition() == position && holder.vehicle == vehicle) {

                // With no profile the three views keep the visibilities they already had.
                if (equipmentProfile != null) {
                    applyVisibility(equipmentProfile);
                }

                getTitleView(holder).setText(vehicle.getCategoryName());
                getModelView(holder).setText(vehicle.getDescription());

                // These checks run after applyVisibility and override it: a plate such as AB-123
                // shows the view even if the profile hid it, and an empty plate hides it.
                if (vehicle.getPlateNumber() != null && !vehicle.getPlateNumber().isEmpty()) {
                    getImmatView(holder).setVisibility(View.VISIBLE);
                    getImmatView(holder).setText(vehicle.getPlateNumber());
                } else {
                    getImmatView(holder).setVisibility(View.GONE);
                }

                // hide if the remote id is equal to zero
                if (vehicle.getIdRemote() == 0) {
                    getRemoteIdView(holder).setVisibility(View.GONE);
                } else {
                    // Only the text is set here; visibility stays as the profile or an earlier
                    // bind left it, so a nonzero id such as 42 appears only if the view is
                    // visible.
                    String remoteId = String.valueOf(vehicle.getIdRemote());
                    getRemoteIdView(holder).setText(remoteId);
                }

                if (vehicle.getSerialNumber() != null && !vehicle.getSerialNumber().isEmpty()) {
                    // The non-empty branch sets text only and leaves the profile's visibility in
                    // place.
                    getSerialView(holder).setText(vehicle.getSerialNumber());

                } else {
                    getSerialView(holder).setVisibility(View.GONE);
                }

                int containerVisibility;
                // The container follows the plate view alone: no plate means a hidden container
                // even when a serial is shown.
                if (getImmatView(holder).getVisibility() == View.GONE) {
                    containerVisibility = View.GONE;

                } else {
                    containerVisibility = View.VISIBLE;
                }
                getContainerView(holder).setVisibility(containerVisibility);
            }
        }

        /**
         * The three profile values go straight to setVisibility, so they are used as View
         * visibility constants.
         */
        private void applyVisibility(EquipmentProfile equipmentProfile) {
            int plateNumberVisibility = equipmentProfile.getVisibility(EquipmentProfile.UI.TEXT_VIEW_IMMAT);
            int serialNumberVisibility = equipmentProfile.getVisibility(EquipmentProfile.UI.TEXT_VIEW_SERIAL);
            int idRemoteVisibility = equipmentProfile.getVisibility(EquipmentProfile.UI.TEXT_VIEW_ID_REMOTE);

            getImmatView(holder).setVisibility(plateNumberVisibility);
            getSerialView(holder).setVisibility(serialNumberVisibility);
            getRemoteIdView(holder).setVisibility(idRemoteVisibility);
        }
    }

    /**
     * These static getters return the holder's views for ProfileLoadTask.
     */
    static TextView getTitleView(VehicleListViewHolder holder) {
        return holder.titleView;
    }

    static TextView getContainerView(VehicleListViewHolder holder) {
        return holder.containerView;
    }

    static TextView getModelView(VehicleListViewHolder holder) {
        return holder.modelView;
    }

    static TextView getRemoteIdView(VehicleListViewHolder holder) {
        return holder.remoteIdView;
    }

    static TextView getImmatView(VehicleListViewHolder holder) {
        return holder.immatView;
    }

    static TextView getSerialView(VehicleListViewHolder holder) {
        return holder.serialView;
    }
}
