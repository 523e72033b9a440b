/*
 * Holds one accessory row for upload: an enabled flag, its own id, the id of the contract it
 * belongs to, and a text value.
 */
package com.jaltenix.mc.ed.data.model.upload;

import com.google.gson.annotations.SerializedName;

/**
 * This class represents the accessory uploaded to the server.
 */

public class Accessory
{
    /**
     * A boxed Boolean, so it can be null as well as true or false; the two long ids below default
     * to 0.
     */
    private Boolean isEnabled;
    private long id;
    private long idContract;
    /**
     * Gson writes this field under the key "value" and, when reading, accepts either "value" or
     * "name" as its key.
     */
    @SerializedName(value = "value", alternate = "name")
    private String value;

    public Boolean getIsEnabled ()
    {
        return isEnabled;
    }

    public long getId ()
    {
        return id;
    }

    public long getIdContract ()
    {
        return idContract;
    }

    public String getValue ()
    {
        return value;
    }

    public void setIsEnabled (Boolean isEnabled)
    {
        this.isEnabled = isEnabled;
    }

    public void setId (long id)
    {
        this.id = id;
    }

    public void setIdContract (long idContract)
    {
        this.idContract = idContract;
    }

    public void setValue (String value)
    {
        this.value = value;
    }
}
