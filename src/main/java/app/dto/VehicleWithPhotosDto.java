/*
 * Bundles a vehicle, its pictures and its equipment profile from one JSON object. Vehicle and
 * photos deserialize directly into domain models. The profile stays an EquipmentProfileDto, which
 * callers convert with toEquipmentProfile.
 */
package app.dto;

import com.google.gson.annotations.SerializedName;
import com.jaltenix.mc.ed.data.model.Photo;
import com.jaltenix.mc.ed.data.model.Vehicle;

import java.util.List;

public class VehicleWithPhotosDto {

    @SerializedName(
            value = "vehicle"
    )
    private Vehicle vehicle;

    @SerializedName(
            value = "pictures"
    )
    private List<Photo> photos;

    @SerializedName(
            value = "equipment_profile"
    )
    private EquipmentProfileDto equipmentProfile;

    public List<Photo> getPhotos() {
        return photos;
    }

    public EquipmentProfileDto getEquipmentProfile() {
        return equipmentProfile;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    public void setEquipmentProfile(EquipmentProfileDto profileDTO) {
        this.equipmentProfile = profileDTO;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    /**
     * Labels the profile as profileDTO and embeds the toString output of Vehicle, the photo list
     * and the profile DTO. EquipmentProfileDto does not override toString, so it prints in
     * Object's default form.
     */
    @Override
    public String toString() {
        return "VehicleWithPhotosDTO{" +
                "vehicle=" + vehicle +
                ", photos=" + photos +
                ", profileDTO=" + equipmentProfile +
                '}';
    }
}
