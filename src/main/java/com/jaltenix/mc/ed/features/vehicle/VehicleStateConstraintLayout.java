/*
 * A ConstraintLayout with only the (Context, AttributeSet) constructor, the one the layout
 * inflater calls for a view declared in XML.
 */
package com.jaltenix.mc.ed.features.vehicle;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Root of the vehicle_state layout (VehicleStateBinding).
 */
public class VehicleStateConstraintLayout extends ConstraintLayout {

    public VehicleStateConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
