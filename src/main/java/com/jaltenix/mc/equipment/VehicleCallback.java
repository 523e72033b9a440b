/*
 * Single-method callback that hands one Vehicle to its implementer.
 */
package com.jaltenix.mc.equipment;

import com.jaltenix.mc.ed.data.model.Vehicle;

public interface VehicleCallback {
    void accept(Vehicle vehicle);
}
