/*
 * Shows one vehicle as a clickable RecyclerView card. bind stores the vehicle, starts a
 * ProfileLoadTask and sets the upload indicator. For unavailable vehicles it also shows the status
 * view and contract number, and greys the card in modes 1 and 2. The task loads the vehicle's
 * EquipmentProfile off the main thread. If the card still holds the same adapter position, it
 * applies the profile's visibilities and then fills title, model, plate, remote id, serial and the
 * container. onClick sends a disconnect broadcast when no agent or office is current, otherwise
 * passes the vehicle to the listener.
 */
package com.jaltenix.mc.equipment;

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

import com.jaltenix.mc.ed.data.model.Agent;
import com.jaltenix.mc.ed.data.model.EquipmentProfile;
import com.jaltenix.mc.ed.data.model.Office;
import com.jaltenix.mc.ed.data.model.Vehicle;
import com.jaltenix.mc.mrz.utils.ValueCallback;

import java.lang.ref.WeakReference;

public class VehicleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private static final String TAG = "VehicleBolHolder";

    private TextView titleView;
    private TextView immatView;
    private TextView modelView;
    private TextView labelView;
    private TextView containerView;
    private TextView statusView;
    private TextView serialView;
    private TextView remoteIdView;
    private ProgressBar progressBar;

    private ImageView imageView;
    private View rootView;

    private Context context;

    private ValueCallback<Vehicle> listener;
    private Vehicle vehicle;

    /**
     * Selects the card style: only modes 1 and 2 grey an unavailable vehicle's card.
     */
    private int mode;

    VehicleViewHolder(Context context, View view, int mode, ValueCallback<Vehicle> listener) {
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
        statusView = view.findViewById(R.id.equipment_adapter_vehicle_status_card);
        serialView = view.findViewById(R.id.equipment_adapter_vehicle_serial_card);
        remoteIdView = view.findViewById(R.id.equipment_adapter_vehicle_id_remote_card);
        progressBar = view.findViewById(R.id.equipment_adapter_top_3_progress_bar);
        imageView = view.findViewById(R.id.equipment_adapter_top_3_pending_image);

        // Set once and never removed, so unavailable vehicles still reach the listener on click.
        rootView.setOnClickListener(this);
    }

    void bind(Vehicle vehicle) {
        this.vehicle = vehicle;
        // getAdapterPosition() is read now and compared again when the task finishes, so a result from an earlier
        // bind cannot overwrite a reused card.
        ProfileLoadTask task = new ProfileLoadTask(context, vehicle, getAdapterPosition());
        // Runs on the thread pool so loads for several cards proceed in parallel instead of on
        // AsyncTask's serial default.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

        // INVISIBLE keeps the indicator's space in the layout when nothing is pending.
        if (vehicle.getStatus() == Vehicle.Status.WAITING_FOR_UPLOAD) {
            progressBar.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            imageView.setVisibility(View.INVISIBLE);
        }

        if (vehicle.getAvailable() == Vehicle.AVAILABLE_NO) {
            // In any other mode the background is left as the reused card had it.
            if (mode == 1 || mode == 2) {
                rootView.setBackgroundColor(ContextCompat.getColor(context, R.color.mc_equipment_light_gray_background));
            }
            statusView.setVisibility(View.VISIBLE);
            labelView.setText(vehicle.getContractNumber());
            labelView.setVisibility(View.VISIBLE);

        } else {
            // Status and label are hidden and the background reset because a reused card may have
            // shown an unavailable vehicle.
            statusView.setVisibility(View.GONE);
            labelView.setVisibility(View.GONE);
            TypedValue outValue = new TypedValue();
            // Resolves the theme's selectableItemBackground to restore touch feedback after a
            // plain color.
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            rootView.setBackgroundResource(outValue.resourceId);
        }
    }

    @Override
    public void onClick(View view) {
        // The session is checked at click time, not at bind time.
        Agent agent = Agent.getCurrent(context);
        Office office = Office.getCurrent(context);

        if (agent == null || office == null) {
            // Without a current agent and office the listener is skipped and only this local
            // broadcast is sent.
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
     * context only through a weak reference.
     */
    private static final class ProfileLoadTask extends AsyncTask<VehicleViewHolder, Void, EquipmentProfile> {

        private final WeakReference<Context> contextRef;
        private final Vehicle vehicle;
        private VehicleViewHolder holder;
        private final int position;

        public ProfileLoadTask(Context context, Vehicle vehicle, int position) {
            this.contextRef = new WeakReference<>(context);
            this.vehicle = vehicle;
            this.position = position;
        }

        @Override
        protected EquipmentProfile doInBackground(VehicleViewHolder... holders) {
            holder = holders[0];
            // Can be null once the context has been collected; it is passed to getEquipmentProfile
            // as it is.
            Context context = contextRef.get();
            return vehicle.getEquipmentProfile(context);
        }

        @Override
        protected void onPostExecute(@Nullable EquipmentProfile equipmentProfile) {
            super.onPostExecute(equipmentProfile);

            // Nothing is written if getAdapterPosition() has changed since bind, which keeps stale data off a
            // reused card.
            if (holder.getAdapterPosition() == position) {

                // With no profile the three views keep their current visibilities.
                if (equipmentProfile != null) {
                    applyVisibility(equipmentProfile);
                }

                getTitleView(holder).setText(vehicle.getCategoryName());
                getModelView(holder).setText(vehicle.getDescription());

                // Runs after applyVisibility and overrides it: a non-empty plate forces the view
                // visible, an empty one hides it.
                if (vehicle.getPlateNumber() != null && !vehicle.getPlateNumber().isEmpty()) {
                    getImmatView(holder).setVisibility(View.VISIBLE);
                    getImmatView(holder).setText(vehicle.getPlateNumber());
                } else {
                    getImmatView(holder).setVisibility(View.GONE);
                }

                if (vehicle.getIdRemote() == 0) {
                    getRemoteIdView(holder).setVisibility(View.GONE);
                } else {
                    // Only the text is set; visibility comes from the profile or an earlier bind,
                    // so an id such as 42 shows only if the view is visible.
                    String remoteId = String.valueOf(vehicle.getIdRemote());
                    getRemoteIdView(holder).setText(remoteId);
                }

                if (vehicle.getSerialNumber() != null && !vehicle.getSerialNumber().isEmpty()) {
                    // As with the plate, a non-empty serial forces the view visible over the
                    // profile.
                    getSerialView(holder).setVisibility(View.VISIBLE);
                    getSerialView(holder).setText(vehicle.getSerialNumber());
                } else {
                    getSerialView(holder).setVisibility(View.GONE);
                }

                // Example: no plate but serial SN1 keeps the container visible; only both views
                // hidden hide it.
                if (getImmatView(holder).getVisibility() == View.GONE && getSerialView(holder).getVisibility() == View.GONE) {
                    getContainerView(holder).setVisibility(View.GONE);
                } else {
                    getContainerView(holder).setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * The profile's three values go straight to setVisibility, so they act as View visibility
         * constants.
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
     * Static getters returning the holder's views for ProfileLoadTask.
     */
    static TextView getTitleView(VehicleViewHolder holder) {
        return holder.titleView;
    }

    static TextView getContainerView(VehicleViewHolder holder) {
        return holder.containerView;
    }

    static TextView getModelView(VehicleViewHolder holder) {
        return holder.modelView;
    }

    static TextView getRemoteIdView(VehicleViewHolder holder) {
        return holder.remoteIdView;
    }

    static TextView getImmatView(VehicleViewHolder holder) {
        return holder.immatView;
    }

    static TextView getSerialView(VehicleViewHolder holder) {
        return holder.serialView;
    }
}
