/*
 * Holds device and app details as plain strings for upload: app version, carrier, manufacturer,
 * model, network type, OS and OS version. Nothing here reads these values from the platform; the
 * object holds only what callers set.
 */
package com.jaltenix.mc.ed.data.model.upload;

/**
 * This class represents the device's info that should be uploaded to the server.
 */

public class Device {

    /**
     * All seven fields are strings that stay null until set, and none is normalized or validated.
     */
    private String appVersion;
    private String carrierName;
    private String manufacturer;
    private String model;
    private String networkType;
    /**
     * OS name and OS version are kept in separate fields, and nothing here combines them.
     */
    private String os;
    private String osVersion;

    public String getAppVersion() {
        return appVersion;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getOs() {
        return os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setAppVersion( String appVersion ) {
        this.appVersion = appVersion;
    }

    public void setCarrierName( String carrierName ) {
        this.carrierName = carrierName;
    }

    public void setManufacturer( String manufacturer ) {
        this.manufacturer = manufacturer;
    }

    public void setModel( String model ) {
        this.model = model;
    }

    public void setNetworkType( String networkType ) {
        this.networkType = networkType;
    }

    public void setOs( String os ) {
        this.os = os;
    }

    public void setOsVersion( String osVersion ) {
        this.osVersion = osVersion;
    }

}
