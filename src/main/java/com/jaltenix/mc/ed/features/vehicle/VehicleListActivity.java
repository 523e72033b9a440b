/*
 * Shows VehicleListSelectionFragment in a frame built in code, and when onVehicleSelected is
 * called it returns that vehicle with RESULT_OK under the "vehicle" extra and finishes.
 */
package com.jaltenix.mc.ed.features.vehicle;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.jaltenix.mc.ed.data.model.Vehicle;
import com.jaltenix.mc.equipment.R;

/**
 * Picks another vehicle for a contract: the vehicle list, whose choice is returned as the
 * "vehicle" extra.
 */
public class VehicleListActivity extends AppCompatActivity implements VehicleSelection {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        // The frame needs this id so the transaction can add into it and a restored fragment finds
        // its container again.
        frame.setId(R.id.content_frame);
        setContentView(frame);
        // After recreation the fragment manager restores the fragment itself; adding it again
        // would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, VehicleListSelectionFragment.VehicleListSelectionFragmentFactory.newInstance(false))
                    .commit();
        }
    }

    @Override
    public void onVehicleSelected(@NonNull Vehicle vehicle) {
        setResult(RESULT_OK, new Intent().putExtra("vehicle", vehicle));
        finish();
    }
}
