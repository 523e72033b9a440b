package com.jaltenix.mc.ed.features.vehicle

import com.jaltenix.mc.ed.data.model.Vehicle

/**
 * Receives the vehicle picked in a vehicle list.
 */
interface VehicleSelection {
    fun onVehicleSelected(vehicle: Vehicle)
}
