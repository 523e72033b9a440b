/*
 * Holds, for each synchronized collection, the list of full records from a JSON payload, typed per
 * collection: some lists use app.dto classes and the rest use model classes. Gson builds each
 * list's elements from the field's generic type, so changing a field's element type changes how
 * its JSON objects are parsed. The key set matches CompactStatus plus accessories and
 * equipment_profiles. Accessors only read or assign the list reference; no copying, merging or
 * validation happens here, and an absent key leaves its list null.
 */
package com.jaltenix.mc.ed.data.model.synchronization;

import app.dto.AccessoryDto;
import app.dto.AgentDto;
import app.dto.CustomerDto;
import app.dto.DocumentDto;
import app.dto.EquipmentProfileDto;
import app.dto.InvoiceDto;

import com.google.gson.annotations.SerializedName;
import com.jaltenix.mc.ed.data.model.Area;
import com.jaltenix.mc.ed.data.model.AttachmentCompany;
import com.jaltenix.mc.ed.data.model.AttachmentVehicle;
import com.jaltenix.mc.ed.data.model.AttachmentVehicleException;
import com.jaltenix.mc.ed.data.model.Category;
import com.jaltenix.mc.ed.data.model.Company;
import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.model.DamagePosition;
import com.jaltenix.mc.ed.data.model.DamageType;
import com.jaltenix.mc.ed.data.model.Office;
import com.jaltenix.mc.ed.data.model.Option;
import com.jaltenix.mc.ed.data.model.OptionType;
import com.jaltenix.mc.ed.data.model.Photo;
import com.jaltenix.mc.ed.data.model.SectionType;
import com.jaltenix.mc.ed.data.model.Vehicle;

import java.util.List;

public class Update {
    /**
     * The key accessories feeds the field accessoriesDTO, and the same pattern links invoices to
     * invoicesDTO below. The getter and setter names therefore carry the DTO suffix while the JSON
     * key does not.
     */
    @SerializedName("accessories")
    private List<AccessoryDto> accessoriesDTO;
    private List<AgentDto> agents;
    private List<Area> areas;
    /**
     * The field is attachmentVehicleExceptions, singular on its first word, unlike
     * attachmentsCompany and attachmentsVehicle. Only the annotation ties it to its key, and its
     * accessors are getAttachmentVehicleExceptions and setAttachmentVehicleExceptions.
     */
    @SerializedName("attachments_vehicle_exceptions")
    private List<AttachmentVehicleException> attachmentVehicleExceptions;
    @SerializedName("attachments_company")
    private List<AttachmentCompany> attachmentsCompany;
    @SerializedName("attachments_vehicle")
    private List<AttachmentVehicle> attachmentsVehicle;
    /**
     * The vehicle_categories key fills a field named categories, so the accessor here is
     * getCategories rather than the getVehicleCategories found in CompactStatus.
     */
    @SerializedName("vehicle_categories")
    private List<Category> categories;
    private List<Company> company;
    private List<Contract> contracts;
    private List<CustomerDto> customers;
    @SerializedName("damage_positions")
    private List<DamagePosition> damagePositions;
    @SerializedName("damage_types")
    private List<DamageType> damageTypes;
    private List<DocumentDto> documents;
    @SerializedName("invoices")
    private List<InvoiceDto> invoicesDTO;
    private List<Office> offices;
    @SerializedName("option_types")
    private List<OptionType> optionTypes;
    private List<Option> options;
    private List<Photo> pictures;
    /**
     * The equipment_profiles key fills profiles with EquipmentProfileDto items; CompactStatus has
     * no status list for this key.
     */
    @SerializedName("equipment_profiles")
    private List<EquipmentProfileDto> profiles;
    @SerializedName("section_types")
    private List<SectionType> sectionTypes;
    private List<Vehicle> vehicles;

    /**
     * Setters keep the given list reference as is, with no copy or null check. Passing null drops
     * the collection, and later edits to the caller's list show through the getters.
     */
    public void setAttachmentsVehicle(List<AttachmentVehicle> attachmentsVehicle) {
        this.attachmentsVehicle = attachmentsVehicle;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public void setCompany(List<Company> company) {
        this.company = company;
    }

    public void setContracts(List<Contract> contracts) {
        this.contracts = contracts;
    }

    public void setCustomers(List<CustomerDto> customers) {
        this.customers = customers;
    }

    public void setDamagePositions(List<DamagePosition> damagePositions) {
        this.damagePositions = damagePositions;
    }

    public void setDamageTypes(List<DamageType> damageTypes) {
        this.damageTypes = damageTypes;
    }

    public void setDocuments(List<DocumentDto> documents) {
        this.documents = documents;
    }

    /**
     * The parameter is named invoices, but the field and the accessor names use invoicesDTO.
     */
    public void setInvoicesDTO(List<InvoiceDto> invoices) {
        this.invoicesDTO = invoices;
    }

    public void setOffices(List<Office> offices) {
        this.offices = offices;
    }

    public void setOptionTypes(List<OptionType> optionTypes) {
        this.optionTypes = optionTypes;
    }

    public void setOptions(List<Option> options) {
        this.options = options;
    }

    public void setPictures(List<Photo> pictures) {
        this.pictures = pictures;
    }

    public void setProfiles(List<EquipmentProfileDto> profiles) {
        this.profiles = profiles;
    }

    public void setSectionTypes(List<SectionType> sectionTypes) {
        this.sectionTypes = sectionTypes;
    }

    public void setVehicles(List<Vehicle> vehicles) {
        this.vehicles = vehicles;
    }

    /**
     * Getters hand back the stored list itself, so changes a caller makes to it alter this object.
     * A null result means the key was absent from the parsed JSON or a setter was given null.
     */
    public List<AccessoryDto> getAccessoriesDTO() {
        return this.accessoriesDTO;
    }

    public List<AgentDto> getAgents() {
        return this.agents;
    }

    public List<Area> getAreas() {
        return this.areas;
    }

    public List<AttachmentVehicleException> getAttachmentVehicleExceptions() {
        return this.attachmentVehicleExceptions;
    }

    public List<AttachmentCompany> getAttachmentsCompany() {
        return this.attachmentsCompany;
    }

    public List<AttachmentVehicle> getAttachmentsVehicle() {
        return this.attachmentsVehicle;
    }

    public List<Category> getCategories() {
        return this.categories;
    }

    public List<Company> getCompany() {
        return this.company;
    }

    public List<Contract> getContracts() {
        return this.contracts;
    }

    public List<CustomerDto> getCustomers() {
        return this.customers;
    }

    public List<DamagePosition> getDamagePositions() {
        return this.damagePositions;
    }

    public List<DamageType> getDamageTypes() {
        return this.damageTypes;
    }

    public List<DocumentDto> getDocuments() {
        return this.documents;
    }

    public List<InvoiceDto> getInvoicesDTO() {
        return this.invoicesDTO;
    }

    public List<Office> getOffices() {
        return this.offices;
    }

    public List<OptionType> getOptionTypes() {
        return this.optionTypes;
    }

    public List<Option> getOptions() {
        return this.options;
    }

    public List<Photo> getPictures() {
        return this.pictures;
    }

    public List<EquipmentProfileDto> getProfiles() {
        return this.profiles;
    }

    public List<SectionType> getSectionTypes() {
        return this.sectionTypes;
    }

    public List<Vehicle> getVehicles() {
        return this.vehicles;
    }

    /**
     * Setters from here on are the same plain assignment, with the parameter named list.
     */
    public void setAccessoriesDTO(List<AccessoryDto> list) {
        this.accessoriesDTO = list;
    }

    public void setAgents(List<AgentDto> list) {
        this.agents = list;
    }

    public void setAreas(List<Area> list) {
        this.areas = list;
    }

    public void setAttachmentVehicleExceptions(List<AttachmentVehicleException> list) {
        this.attachmentVehicleExceptions = list;
    }

    public void setAttachmentsCompany(List<AttachmentCompany> list) {
        this.attachmentsCompany = list;
    }
}
