/*
 * Carries one string value for each of four keys (attachments_vehicle,
 * attachments_vehicle_exceptions, contracts, vehicles), none of which appears in CompanyStatus,
 * and Gson fills them directly from the JSON. Accessors only read or assign the field, and a key
 * missing from the JSON leaves its value null.
 */
package com.jaltenix.mc.ed.data.model.synchronization;

import com.google.gson.annotations.SerializedName;

public class OfficeStatus {
    @SerializedName("attachments_vehicle")
    private String attachmentsVehicle;
    @SerializedName("attachments_vehicle_exceptions")
    private String attachmentsVehicleExceptions;
    private String contracts;
    private String vehicles;

    public String getAttachmentsVehicle() {
        return this.attachmentsVehicle;
    }

    public String getAttachmentsVehicleExceptions() {
        return this.attachmentsVehicleExceptions;
    }

    public String getContracts() {
        return this.contracts;
    }

    public String getVehicles() {
        return this.vehicles;
    }

    public void setAttachmentsVehicle(String str) {
        this.attachmentsVehicle = str;
    }

    public void setAttachmentsVehicleExceptions(String str) {
        this.attachmentsVehicleExceptions = str;
    }

    public void setContracts(String str) {
        this.contracts = str;
    }

    public void setVehicles(String str) {
        this.vehicles = str;
    }
}
