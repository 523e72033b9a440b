/*
 * Holds the server's reply to a contract upload: the returned accessories, a list of error strings
 * and a single error string.
 */
package com.jaltenix.mc.ed.data.model.upload;

import java.util.List;

/**
 * Upon contract upload, the server will send back a response which is represented by this class.
 */

public class UpdateContract {
    public static String LOG_TAG = UpdateContract.class.getSimpleName();

    /**
     * Fixed error texts that callers can compare against; nothing in this class compares error
     * with them.
     */
    public static final String ERROR_LICENSE = "Invalid license";
    public static final String LICENSE_EXPIRED = "License expired";
    public static final String BAD_LICENSE_TYPE = "Bad license type";
    public static final String OUT_OF_CREDIT = "Out of credit";

    private List<Accessory> accessories;
    /**
     * A reply may carry errors, error, both or neither, and each one is null when absent.
     */
    private List<String> errors;
    private String error;

    public List<Accessory> getAccessories() {
        return accessories;
    }

    public String getError() {
        return error;
    }

    public List<String> getErrors() {
        return errors;
    }

    public void setAccessories( List<Accessory> accessories ) {
        this.accessories = accessories;
    }

    public void setError( String error ) {
        this.error = error;
    }

    public void setErrors( List<String> errors ) {
        this.errors = errors;
    }
}
