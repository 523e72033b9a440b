/*
 * Holds a customer creation response. code and id_customer are mapped by explicit names, and error
 * by its own field name because that field has no annotation; the accessors only read or replace
 * these values.
 */
package com.jaltenix.mc.ed.data.model;

import com.google.gson.annotations.SerializedName;

public class CreateCustomer {

    @SerializedName("code")
    private String code;
    private String error;
    @SerializedName("id_customer")
    private int idCustomer;

    public String getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    public int getIdCustomer() {
        return idCustomer;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setIdCustomer(int idCustomer) {
        this.idCustomer = idCustomer;
    }
}
