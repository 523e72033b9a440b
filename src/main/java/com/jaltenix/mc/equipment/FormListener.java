/*
 * Receives a form's toggle state, entered address and phone, and a vehicle with photos in error.
 */
package com.jaltenix.mc.equipment;

import app.dto.VehicleWithPhotosDto;

public interface FormListener {
    void onToggled(boolean checked);
    void onEntered(String address, String phone);
    void onErrorFound(VehicleWithPhotosDto vehicleWithPhotosDto);
}
