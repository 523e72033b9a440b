/*
 * Carries the app guid, license, token and office id that go with an upload; each accessor only
 * reads or assigns its field.
 */
package com.jaltenix.mc.ed.data.model.upload;

/**
 * This class represents the authentication details required by the server when uploading data.
 */

public class Authentication
{
    private String  appGuid;
    private String  license;
    private String  token;
    /**
     * A primitive int, so an office id that was never set is 0, while the three strings are null.
     */
    private int     idOffice;

    public String getAppGuid ()
    {
        return appGuid;
    }

    public int getIdOffice ()
    {
        return idOffice;
    }

    public String getLicense ()
    {
        return license;
    }

    public String getToken ()
    {
        return token;
    }

    public void setAppGuid (String appGuid)
    {
        this.appGuid = appGuid;
    }

    public void setIdOffice (int idOffice)
    {
        this.idOffice = idOffice;
    }

    public void setLicense (String license)
    {
        this.license = license;
    }

    public void setToken (String token)
    {
        this.token = token;
    }
}
