/*
 * Reads an equipment profile from JSON via Gson and converts it into an EquipmentProfile. Five
 * integer fields act as on/off flags, and the two level strings are upper-cased.
 */
package app.dto;

import com.google.gson.annotations.SerializedName;
import com.jaltenix.mc.ed.data.model.EquipmentProfile;

public class EquipmentProfileDto {

    @SerializedName(
            value = "id"
    )
    private int id;

    @SerializedName(
            value = "distance"
    )
    private int distance;

    @SerializedName(
            value = "platenumber"
    )
    private int plateNumber;

    @SerializedName(
            value = "serial"
    )
    private int serial;

    /**
     * Has no accessor, so it is filled only by Gson and read only in toEquipmentProfile.
     */
    @SerializedName(
            value = "id_remote"
    )
    private int idRemote;

    @SerializedName(
            value = "timemeter"
    )
    private int timeMeter;

    @SerializedName(
            value = "tanklevel"
    )
    private String tankLevel;

    @SerializedName(
            value = "adblue"
    )
    private String adblue;

    public String getAdblue() {
        return adblue;
    }

    public int getDistance() {
        return distance;
    }

    public int getId() {
        return id;
    }

    public int getPlateNumber() {
        return plateNumber;
    }

    public int getSerial() {
        return serial;
    }

    public String getTankLevel() {
        return tankLevel;
    }

    public int getTimeMeter() {
        return timeMeter;
    }

    public void setAdblue(String adblue) {
        this.adblue = adblue;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPlateNumber(int plateNumber) {
        this.plateNumber = plateNumber;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    public void setTankLevel(String tankLevel) {
        this.tankLevel = tankLevel;
    }

    public void setTimeMeter(int timeMeter) {
        this.timeMeter = timeMeter;
    }

    /**
     * Each int flag is true only when it equals 1. Arguments follow the constructor's order, not
     * the field order: id, plateNumber, serial, idRemote, distance, timeMeter, then the two
     * levels, so distance goes fifth although it is declared second. Both level strings must be
     * non-null, because toUpperCase throws NullPointerException on null. Upper-casing uses the
     * default locale.
     */
    public EquipmentProfile toEquipmentProfile() {
        return new EquipmentProfile(
                this.id,
                this.plateNumber == 1,
                this.serial == 1,
                this.idRemote == 1,
                this.distance == 1,
                this.timeMeter == 1,
                this.tankLevel.toUpperCase(),
                this.adblue.toUpperCase()
        );
    }


}
