/*
 * Holds, for each synchronized collection, a list of Status entries (an id paired with a revision)
 * and gives plain get/set access to each list. Gson fills the private fields directly by
 * reflection, so the setters play no part in parsing. @SerializedName pins the snake_case JSON
 * keys, and the other fields are matched under the Gson instance's naming policy. A key missing
 * from the JSON leaves its field null rather than an empty list. The nineteen keys here are the
 * same as those in Update, apart from Update's accessories and equipment_profiles, which have no
 * list here.
 */
package com.jaltenix.mc.ed.data.model.synchronization;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CompactStatus {
    private List<Status> agents;
    private List<Status> areas;
    @SerializedName("attachments_company")
    private List<Status> attachmentsCompany;
    @SerializedName("attachments_vehicle")
    private List<Status> attachmentsVehicle;
    /**
     * The JSON key is plural while the field name is singular; the annotation keeps the mapping,
     * so renaming this field does not change the key it reads.
     */
    @SerializedName("attachments_vehicle_exceptions")
    private List<Status> attachmentsVehicleException;
    private List<Status> company;
    private List<Status> contracts;
    private List<Status> customers;
    @SerializedName("damage_positions")
    private List<Status> damagePositions;
    @SerializedName("damage_types")
    private List<Status> damageTypes;
    private List<Status> documents;
    private List<Status> invoices;
    private List<Status> offices;
    @SerializedName("option_types")
    private List<Status> optionTypes;
    private List<Status> options;
    private List<Status> pictures;
    @SerializedName("section_types")
    private List<Status> sectionTypes;
    @SerializedName("vehicle_categories")
    private List<Status> vehicleCategories;
    private List<Status> vehicles;

    /**
     * Each setter stores the caller's list reference as is, with no copy or null check. Later
     * changes made through that list are seen by the getters, and passing null unsets the
     * collection.
     */
    public void setCustomers(List<Status> customers) {
        this.customers = customers;
    }

    public void setDamagePositions(List<Status> damagePositions) {
        this.damagePositions = damagePositions;
    }

    public void setDamageTypes(List<Status> damageTypes) {
        this.damageTypes = damageTypes;
    }

    public void setDocuments(List<Status> documents) {
        this.documents = documents;
    }

    public void setInvoices(List<Status> invoices) {
        this.invoices = invoices;
    }

    public void setOffices(List<Status> offices) {
        this.offices = offices;
    }

    public void setOptionTypes(List<Status> optionTypes) {
        this.optionTypes = optionTypes;
    }

    public void setOptions(List<Status> options) {
        this.options = options;
    }

    public void setPictures(List<Status> pictures) {
        this.pictures = pictures;
    }

    public void setSectionTypes(List<Status> sectionTypes) {
        this.sectionTypes = sectionTypes;
    }

    public void setVehicleCategories(List<Status> vehicleCategories) {
        this.vehicleCategories = vehicleCategories;
    }

    public void setVehicles(List<Status> vehicles) {
        this.vehicles = vehicles;
    }

    /**
     * Getters return the stored list itself, so a caller that modifies it changes this object's
     * state. A null result means the key was absent from the parsed JSON or a setter was given
     * null.
     */
    public List<Status> getAgents() {
        return this.agents;
    }

    public List<Status> getAreas() {
        return this.areas;
    }

    public List<Status> getAttachmentsCompany() {
        return this.attachmentsCompany;
    }

    public List<Status> getAttachmentsVehicle() {
        return this.attachmentsVehicle;
    }

    public List<Status> getAttachmentsVehicleException() {
        return this.attachmentsVehicleException;
    }

    public List<Status> getCompany() {
        return this.company;
    }

    public List<Status> getContracts() {
        return this.contracts;
    }

    public List<Status> getCustomers() {
        return this.customers;
    }

    public List<Status> getDamagePositions() {
        return this.damagePositions;
    }

    public List<Status> getDamageTypes() {
        return this.damageTypes;
    }

    public List<Status> getDocuments() {
        return this.documents;
    }

    public List<Status> getInvoices() {
        return this.invoices;
    }

    public List<Status> getOffices() {
        return this.offices;
    }

    public List<Status> getOptionTypes() {
        return this.optionTypes;
    }

    public List<Status> getOptions() {
        return this.options;
    }

    public List<Status> getPictures() {
        return this.pictures;
    }

    public List<Status> getSectionTypes() {
        return this.sectionTypes;
    }

    public List<Status> getVehicleCategories() {
        return this.vehicleCategories;
    }

    public List<Status> getVehicles() {
        return this.vehicles;
    }

    /**
     * Setters from here on name their parameter list; they behave the same as the ones above,
     * assigning the reference unchanged.
     */
    public void setAgents(List<Status> list) {
        this.agents = list;
    }

    public void setAreas(List<Status> list) {
        this.areas = list;
    }

    public void setAttachmentsCompany(List<Status> list) {
        this.attachmentsCompany = list;
    }

    public void setAttachmentsVehicle(List<Status> list) {
        this.attachmentsVehicle = list;
    }

    public void setAttachmentsVehicleException(List<Status> list) {
        this.attachmentsVehicleException = list;
    }

    public void setCompany(List<Status> list) {
        this.company = list;
    }

    public void setContracts(List<Status> list) {
        this.contracts = list;
    }
}
