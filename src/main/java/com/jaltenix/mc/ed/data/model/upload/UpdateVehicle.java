/*
 * Groups everything sent for a vehicle upload: authentication details, a context with device info
 * and attempts, the vehicle, its photos and a locale.
 */
package com.jaltenix.mc.ed.data.model.upload;

import java.util.List;

/**
 * This class represents the vehicle to be uploaded to the server.
 */

public class UpdateVehicle {
    /**
     * Every part is null until set, and the object stores only references, so an Authentication or
     * Context instance can also be held by an UploadContract without being copied.
     */
    private Authentication authentication;
    private Context context;
    private List<Photo> photos;
    private String locale;
    private Vehicle vehicle;

    public Authentication getAuthentication() {
        return authentication;
    }

    public Context getContext() {
        return context;
    }

    public String getLocale() {
        return locale;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }



    public void setAuthentication( Authentication authentication ) {
        this.authentication = authentication;
    }

    public void setContext( Context context ) {
        this.context = context;
    }

    public void setLocale ( String locale ) { this.locale = locale; }

    public void setPhotos( List<Photo> photos ) {
        this.photos = photos;
    }

    public void setVehicle( Vehicle vehicle ) {
        this.vehicle = vehicle;
    }
}
