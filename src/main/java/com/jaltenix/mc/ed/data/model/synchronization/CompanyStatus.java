/*
 * Carries one string value per company-level collection, read by Gson from the JSON keys fixed by
 * @SerializedName or matched by field name under the Gson instance's naming policy. Its keys
 * overlap those of CompactStatus and Update but are not identical. The keys damages and
 * self_status appear only here, while keys such as contracts and vehicles sit in OfficeStatus
 * instead. Values are opaque strings: nothing here parses, compares or validates them.
 */
package com.jaltenix.mc.ed.data.model.synchronization;

import com.google.gson.annotations.SerializedName;

public class CompanyStatus {
    private String agents;
    private String areas;
    @SerializedName("attachments_company")
    private String attachmentsCompany;
    private String customers;
    @SerializedName("damage_positions")
    private String damagePositions;
    @SerializedName("damage_types")
    private String damageTypes;
    private String damages;
    private String offices;
    @SerializedName("option_types")
    private String optionTypes;
    @SerializedName("section_types")
    private String sectionTypes;
    @SerializedName("self_status")
    private String selfStatus;
    @SerializedName("vehicle_categories")
    private String vehicleCategories;

    /**
     * Getters return null for any key the parsed JSON lacked, so callers comparing these strings
     * have to allow for null.
     */
    public String getAgents() {
        return this.agents;
    }

    public String getAreas() {
        return this.areas;
    }

    public String getAttachmentsCompany() {
        return this.attachmentsCompany;
    }

    public String getCustomers() {
        return this.customers;
    }

    public String getDamagePositions() {
        return this.damagePositions;
    }

    public String getDamageTypes() {
        return this.damageTypes;
    }

    public String getDamages() {
        return this.damages;
    }

    public String getOffices() {
        return this.offices;
    }

    public String getOptionTypes() {
        return this.optionTypes;
    }

    public String getSectionTypes() {
        return this.sectionTypes;
    }

    public String getSelfStatus() {
        return this.selfStatus;
    }

    public String getVehicleCategories() {
        return this.vehicleCategories;
    }

    /**
     * Setters assign the string unchanged, with no trimming or null check. Gson does not call them
     * when parsing, since it writes the fields directly.
     */
    public void setAgents(String str) {
        this.agents = str;
    }

    public void setAreas(String str) {
        this.areas = str;
    }

    public void setAttachmentsCompany(String str) {
        this.attachmentsCompany = str;
    }

    public void setCustomers(String str) {
        this.customers = str;
    }

    public void setDamagePositions(String str) {
        this.damagePositions = str;
    }

    public void setDamageTypes(String str) {
        this.damageTypes = str;
    }

    public void setDamages(String str) {
        this.damages = str;
    }

    public void setOffices(String str) {
        this.offices = str;
    }

    public void setOptionTypes(String str) {
        this.optionTypes = str;
    }

    public void setSectionTypes(String str) {
        this.sectionTypes = str;
    }

    public void setSelfStatus(String str) {
        this.selfStatus = str;
    }

    public void setVehicleCategories(String str) {
        this.vehicleCategories = str;
    }
}
