/*
 * Wraps a single error string with plain accessors, and declares two constants holding the strings
 * code and email.
 */
package com.jaltenix.mc.ed.data.model;

public class CreateCustomerError {

    public static final String ERROR_CODE = "code";

    public static final String ERROR_EMAIL = "email";

    private String error;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
