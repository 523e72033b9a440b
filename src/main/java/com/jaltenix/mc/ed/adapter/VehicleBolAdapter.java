/*
 * Shows vehicles from a database cursor in a RecyclerView and handles the click reported by each
 * row. Every view holder calls back into this adapter through ValueCallback, and onValue uses
 * parentType to decide whether to forward the vehicle at once or to check it first and record it
 * as the application's current vehicle.
 */
package com.jaltenix.mc.ed.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.jaltenix.mc.equipment.MainApplication;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.data.model.Vehicle;
import com.jaltenix.mc.ed.features.vehicle.VehicleSelection;
import com.jaltenix.mc.mrz.utils.ValueCallback;

public class VehicleBolAdapter extends CursorRecyclerAdapter<VehicleListViewHolder>
        implements ValueCallback<Vehicle> {

    private static final String TAG = "VehicleBolAdapter";

    private VehicleSelection delegate;
    private Context context;
    /**
     * Chooses the click handling in onValue: 1 and 2 filter the vehicle before selecting it, and
     * any other value forwards every click to the delegate.
     */
    private int parentType;

    public VehicleBolAdapter(Context context, Cursor cursor, int parentType, VehicleSelection delegate) {
        super(cursor);
        this.context = context;
        this.parentType = parentType;
        this.delegate = delegate;
    }

    @Override
    public void bindViewHolder(VehicleListViewHolder holder, Cursor cursor) {
        // A new Vehicle is read from the current cursor row on every bind.
        Vehicle vehicle = Vehicle.fromCursorWithOptionalFields(cursor, true);
        holder.bind(vehicle);
    }

    @Override
    @NonNull

    public VehicleListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.vehicle_list_layout, parent, false);
        // The adapter passes itself as the holder's callback, which is how a row click reaches
        // onValue.
        return new VehicleListViewHolder(context, view, parentType, this);
    }

    @Override
    public void onValue(Vehicle vehicle) {
        Log.d(TAG, "onClick: vehicle = " + vehicle + ", parent = " + parentType);

        // The cast requires the application object to be a MainApplication; otherwise it throws
        // ClassCastException.
        MainApplication app = (MainApplication)context.getApplicationContext();
        switch (parentType) {
            case 1, 2 -> {
                // Only an available vehicle without a signed contract and not in status 2 is selected
                if (vehicle.getAvailable() == Vehicle.AVAILABLE_OK) {
                    if (!vehicle.hasSignedContract(context)) {
                        if (vehicle.getStatus() != Vehicle.Status.WAITING_FOR_UPLOAD) {
                            // The status is changed before the vehicle is stored and handed on, so
                            // the application and the delegate both receive it as
                            // REMOTE_AVAILABLE; a vehicle that fails any check is ignored with no
                            // callback.
                            vehicle.setStatus(Vehicle.Status.REMOTE_AVAILABLE);
                            app.setCurrentVehicle(vehicle);
                            delegate.onVehicleSelected(vehicle);
                        }
                    }
                }
            }
            default -> {
                Log.d(TAG, "onClick: passing vehicle selection to delegate");
                delegate.onVehicleSelected(vehicle);
            }
        }
    }

}
