/*
 * Groups what is sent for a contract upload: authentication details, a context with device info
 * and attempts, the contract itself and a locale string. Each accessor only assigns or returns its
 * field, and every field is null until set.
 */
package com.jaltenix.mc.ed.data.model.upload;

public class UploadContract {
    private Authentication authentication;
    private Context context;
    private Contract contract;
    private String locale;

    public Authentication getAuthentication() {
        return authentication;
    }

    public Context getContext() {
        return context;
    }

    public Contract getContract() {
        return contract;
    }

    public String getLocale() { return locale; }

    public void setAuthentication( Authentication authentication ) {
        this.authentication = authentication;
    }

    public void setContext( Context context ) {
        this.context = context;
    }

    public void setContract( Contract contract ) {
        this.contract = contract;
    }

    public void setLocale( String locale ) { this.locale = locale; }
}
