/*
 * Holds the fields of a synchronization update request: fourteen integer sets named after record
 * kinds such as agents, contracts, damages and vehicles, plus locale, license, token and guid
 * strings and an office number. No method reads or combines fields. Each setter assigns its field
 * and each getter returns it unchanged, so the object can be filled by calls in any order and then
 * read back or serialized as a whole.
 */
package com.jaltenix.mc.ed.data.model.synchronization.GetUpdate;

import java.util.Set;

public class GetUpdateBody {
    /**
     * Each set is null until its setter is called, and a null set stays distinct from an empty one
     * because nothing here replaces null with an empty set; being Sets, they hold each integer at
     * most once.
     */
    private Set<Integer> agents,
            attachmentsCompany,
            attachmentsVehicle,
            attachmentsVehicleExceptions,
            company,
            contracts,
            customers,
            damagePositions,
            damageTypes,
            damages,
            offices,
            optionTypes,
            vehicleCategories,
            vehicles;
    /**
     * Both strings, like token and guid below, stay null until set.
     */
    private String locale, license;
    private String token;
    private String guid;
    /**
     * A primitive int, so an office that was never set reads as 0 rather than null.
     */
    private int    idOffice;

    /**
     * Stores the caller's set itself, not a copy, so later changes the caller makes to that set
     * show through getDamagePositions; every other set setter here behaves the same way.
     */
    public void setDamagePositions(Set<Integer> damagePositions) {
        this.damagePositions = damagePositions;
    }

    public void setDamageTypes(Set<Integer> damageTypes) {
        this.damageTypes = damageTypes;
    }

    public void setDamages(Set<Integer> damages) {
        this.damages = damages;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setIdOffice(int idOffice) {
        this.idOffice = idOffice;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setOffices(Set<Integer> offices) {
        this.offices = offices;
    }

    public void setOptionTypes(Set<Integer> optionTypes) {
        this.optionTypes = optionTypes;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVehicleCategories(Set<Integer> vehicleCategories) {
        this.vehicleCategories = vehicleCategories;
    }

    public void setVehicles(Set<Integer> vehicles) {
        this.vehicles = vehicles;
    }

    /**
     * Returns the stored set itself, so a caller that adds or removes entries changes this body's
     * contents.
     */
    public Set<Integer> getAgents() {
        return agents;
    }

    public Set<Integer> getAttachmentsCompany() {
        return attachmentsCompany;
    }

    public Set<Integer> getAttachmentsVehicle() {
        return attachmentsVehicle;
    }

    public Set<Integer> getAttachmentsVehicleExceptions() {
        return attachmentsVehicleExceptions;
    }

    public Set<Integer> getCompany() {
        return company;
    }

    public Set<Integer> getContracts() {
        return contracts;
    }

    public Set<Integer> getCustomers() {
        return customers;
    }

    public Set<Integer> getDamagePositions() {
        return damagePositions;
    }

    public Set<Integer> getDamageTypes() {
        return damageTypes;
    }

    public Set<Integer> getDamages() {
        return damages;
    }

    public String getGuid() {
        return guid;
    }

    public int getIdOffice() {
        return idOffice;
    }

    public String getLicense() {
        return license;
    }

    public String getLocale() {
        return locale;
    }

    public Set<Integer> getOffices() {
        return offices;
    }

    public Set<Integer> getOptionTypes() {
        return optionTypes;
    }

    public String getToken() {
        return token;
    }

    public Set<Integer> getVehicleCategories() {
        return vehicleCategories;
    }

    public Set<Integer> getVehicles() {
        return vehicles;
    }

    public void setAgents(Set<Integer> agents) {
        this.agents = agents;
    }

    public void setAttachmentsCompany(Set<Integer> attachmentsCompany) {
        this.attachmentsCompany = attachmentsCompany;
    }

    public void setAttachmentsVehicle(Set<Integer> attachmentsVehicle) {
        this.attachmentsVehicle = attachmentsVehicle;
    }

    public void setAttachmentsVehicleExceptions(Set<Integer> attachmentsVehicleExceptions) {
        this.attachmentsVehicleExceptions = attachmentsVehicleExceptions;
    }

    public void setCompany(Set<Integer> company) {
        this.company = company;
    }

    public void setContracts(Set<Integer> contracts) {
        this.contracts = contracts;
    }

    public void setCustomers(Set<Integer> customers) {
        this.customers = customers;
    }
}
