/*
 * Holds the id_vehicle value Gson reads from a vehicle creation response, with a plain getter and
 * setter.
 */
package com.jaltenix.mc.ed.data.model;

import com.google.gson.annotations.SerializedName;

public class CreateVehicle {

    @SerializedName("id_vehicle")
    private int idVehicle;

    public int getIdVehicle() {
        return idVehicle;
    }

    public void setIdVehicle(int idVehicle) {
        this.idVehicle = idVehicle;
    }
}
