/*
 * Holds one accessory record read from JSON by Gson, whose @SerializedName keys such as
 * id_contract map onto the fields, and converts it to the domain Accessory through toAccessory.
 */
package app.dto;

import com.google.gson.annotations.SerializedName;
import com.jaltenix.mc.ed.data.model.Accessory;

public class AccessoryDto {

    @SerializedName(
            value = "id"
    )
    private long id;

    @SerializedName(
            value = "id_contract"
    )
    private long idContract;

    @SerializedName(
            value = "name"
    )
    private String name;

    @SerializedName(
            value = "enable"
    )
    private int enable;

    public long getId() {
        return id;
    }

    public long getIdContract() {
        return idContract;
    }

    public int getEnable() {
        return enable;
    }

    public String getName() {
        return name;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIdContract(long contractId) {
        this.idContract = contractId;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The integer enable flag becomes a boolean by comparing it with 1. A value of 1 gives true;
     * 0, any other value, or a missing key (Gson leaves the int at 0) gives false.
     */
    public Accessory toAccessory() {
        return new Accessory(this.id, this.idContract, this.name, this.enable == 1);
    }
}
