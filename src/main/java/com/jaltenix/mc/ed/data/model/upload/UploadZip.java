package com.jaltenix.mc.ed.data.model.upload;

/**
 * This class represents the server response received upon a .zip upload to the server.
 */
public class UploadZip {
    public static String LOG_TAG = UploadZip.class.getSimpleName();

    /**
     * The status is public as well as exposed through accessors, so it can be set directly.
     */
    public String status;

    public String getStatus() {
        return status;
    }

    public void setStatus( String status ) {
        this.status  = status;
    }
}
