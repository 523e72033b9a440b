/*
 * Holds a rental contract for upload: paired pickup and return readings (km, time meter, gaz,
 * AdBlue, office, agent, dates, comments), amounts, two timing values, and nested client, vehicle,
 * accessory, option and photo objects. Accessors only assign or return fields, except setDamage.
 * setDamage takes a Damages value from the data model and stores its string form, so the damage
 * getter and setter use different types.
 */
package com.jaltenix.mc.ed.data.model.upload;

import java.util.List;

/**
 * This class represents the contract object we should upload to the server.
 */

public class Contract {

    /**
     * Numeric fields are primitives, so any value never set is 0, or 0.0 for the doubles, and
     * cannot be told apart from a reading that really was zero.
     */
    private int accident;
    private int id;
    private int pickupAdBlue;
    private int pickupGaz;
    private int pickupIdOffice;
    /**
     * Pickup and return fields come in matching pairs; nothing here checks that a return reading
     * such as returnKm is at least its pickup counterpart.
     */
    private int pickupKm;
    private int pickupTimeMeter;
    private int returnAdBlue;
    private int returnAgentId;
    private int returnGaz;
    private int returnIdOffice;
    private int returnKm;
    private int returnTimeMeter;
    private int pickupAgentId;
    /**
     * Amounts are doubles, so sums of them can carry binary rounding; for example, 0.1 + 0.2 gives
     * 0.30000000000000004.
     */
    private double additionalDistanceAmount;
    private double finalAmount;
    private double quotation;
    /**
     * The lists are null until set and are stored and returned by reference, not copied.
     */
    private List<Accessory> accessories;
    private List<Option> options;
    private List<Photo> photos;
    /**
     * Two long timing values; no unit is imposed here, and nothing keeps the stop value at or
     * after the start value.
     */
    private long timingEdlStart;
    private long timingEdlStop;
    private Client client;
    private Vehicle vehicle;
    private String pickupAgent;
    private String pickupComment;
    /**
     * Dates are held as strings and are neither parsed nor validated, so their format is whatever
     * the caller supplies.
     */
    private String pickupDate;
    private String pickupOtherEquipments;
    private String pickupValidationDate;
    private String returnAgent;
    private String returnComment;
    private String returnDate;
    private String returnOtherEquipments;
    private String returnValidationDate;
    /**
     * Filled only by setDamage, which has no String overload, so this holds the toString() result
     * of a Damages value.
     */
    private String damage;
    private String number;
    /**
     * A free-form string; no set of allowed states is enforced here.
     */
    private String state;

    public String getReturnDate() {
        return returnDate;
    }

    public int getReturnGaz() {
        return returnGaz;
    }

    public int getReturnIdOffice() {
        return returnIdOffice;
    }

    public int getReturnKm() {
        return returnKm;
    }

    public String getReturnOtherEquipments() {
        return returnOtherEquipments;
    }

    public int getReturnTimeMeter() {
        return returnTimeMeter;
    }

    public String getReturnValidationDate() {
        return returnValidationDate;
    }

    public String getState() {
        return state;
    }

    public long getTimingEdlStart() {
        return timingEdlStart;
    }

    public long getTimingEdlStop() {
        return timingEdlStop;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    /**
     * Stores the caller's list itself, so adding to that list afterwards also changes this
     * contract's accessories.
     */
    public void setAccessories( List<Accessory> accessories ) {
        this.accessories = accessories;
    }

    public void setAccident( int accident ) {
        this.accident = accident;
    }

    public void setAdditionalDistanceAmount( double additionalDistanceAmount ) {
        this.additionalDistanceAmount = additionalDistanceAmount;
    }

    /**
     * Stores the given Client by reference; its fields are not copied.
     */
    public void setClient( Client client ) {
        this.client = client;
    }

    /**
     * Calls toString() when the value is set, so later changes inside the passed Damages object do
     * not reach the stored text, and a null argument throws NullPointerException.
     */
    public void setDamage( com.jaltenix.mc.ed.data.model.Contract.Damages damage ) {
        this.damage = damage.toString();
    }

    public void setFinalAmount( double finalAmount ) {
        this.finalAmount = finalAmount;
    }

    public void setId( int id ) {
        this.id = id;
    }

    public void setNumber( String number ) {
        this.number = number;
    }

    public void setOptions( List<Option> options ) {
        this.options = options;
    }

    public void setPhotos( List<Photo> photos ) {
        this.photos = photos;
    }

    public void setPickupAdBlue( int pickupAdBlue ) {
        this.pickupAdBlue = pickupAdBlue;
    }

    public void setPickupAgent( String pickupAgent ) {
        this.pickupAgent = pickupAgent;
    }

    public void setPickupAgentId( int pickupAgentId ) {
        this.pickupAgentId = pickupAgentId;
    }

    public void setPickupComment( String pickupComment ) {
        this.pickupComment = pickupComment;
    }

    public void setPickupDate( String pickupDate ) {
        this.pickupDate = pickupDate;
    }

    public List<Accessory> getAccessories() {
        return accessories;
    }

    public void setPickupGaz( int pickupGaz ) {
        this.pickupGaz = pickupGaz;
    }

    public int getAccident() {
        return accident;
    }

    public void setPickupIdOffice( int pickupIdOffice ) {
        this.pickupIdOffice = pickupIdOffice;
    }

    public double getAdditionalDistanceAmount() {
        return additionalDistanceAmount;
    }

    public void setPickupKm( int pickupKm ) {
        this.pickupKm = pickupKm;
    }

    public Client getClient() {
        return client;
    }

    public void setPickupOtherEquipments( String pickupOtherEquipments ) {
        this.pickupOtherEquipments = pickupOtherEquipments;
    }

    /**
     * Returns the string stored by setDamage, or null if setDamage was never called.
     */
    public String getDamage() {
        return damage;
    }

    public void setPickupTimeMeter( int pickupTimeMeter ) {
        this.pickupTimeMeter = pickupTimeMeter;
    }

    public double getFinalAmount() {
        return finalAmount;
    }

    public void setPickupValidationDate( String pickupValidationDate ) {
        this.pickupValidationDate = pickupValidationDate;
    }

    public int getId() {
        return id;
    }

    public void setQuotation( double quotation ) {
        this.quotation = quotation;
    }

    public String getNumber() {
        return number;
    }

    public void setReturnAdBlue( int returnAdBlue ) {
        this.returnAdBlue = returnAdBlue;
    }

    public List<Option> getOptions() {
        return options;
    }

    public void setReturnAgent( String returnAgent ) {
        this.returnAgent = returnAgent;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public void setReturnAgentId( int returnAgentId ) {
        this.returnAgentId = returnAgentId;
    }

    public int getPickupAdBlue() {
        return pickupAdBlue;
    }

    public void setReturnComment( String returnComment ) {
        this.returnComment = returnComment;
    }

    public String getPickupAgent() {
        return pickupAgent;
    }

    public void setReturnDate( String returnDate ) {
        this.returnDate = returnDate;
    }

    public int getPickupAgentId() {
        return pickupAgentId;
    }

    public void setReturnGaz( int returnGaz ) {
        this.returnGaz = returnGaz;
    }

    public String getPickupComment() {
        return pickupComment;
    }

    public void setReturnIdOffice( int returnIdOffice ) {
        this.returnIdOffice = returnIdOffice;
    }

    public String getPickupDate() {
        return pickupDate;
    }

    public void setReturnKm( int returnKm ) {
        this.returnKm = returnKm;
    }

    public int getPickupGaz() {
        return pickupGaz;
    }

    public void setReturnOtherEquipments( String returnOtherEquipments ) {
        this.returnOtherEquipments = returnOtherEquipments;
    }

    public int getPickupIdOffice() {
        return pickupIdOffice;
    }

    public void setReturnTimeMeter( int returnTimeMeter ) {
        this.returnTimeMeter = returnTimeMeter;
    }

    public int getPickupKm() {
        return pickupKm;
    }

    public void setReturnValidationDate( String returnValidationDate ) {
        this.returnValidationDate = returnValidationDate;
    }

    public String getPickupOtherEquipments() {
        return pickupOtherEquipments;
    }

    public void setState( String state ) {
        this.state = state;
    }

    public int getPickupTimeMeter() {
        return pickupTimeMeter;
    }

    public void setTimingEdlStart( long timingEdlStart ) {
        this.timingEdlStart = timingEdlStart;
    }

    public String getPickupValidationDate() {
        return pickupValidationDate;
    }

    public void setTimingEdlStop( long timingEdlStop ) {
        this.timingEdlStop = timingEdlStop;
    }

    /**
     * Returns the quotation as stored; it is not derived from finalAmount or
     * additionalDistanceAmount.
     */
    public double getQuotation() {
        return quotation;
    }

    public void setVehicle( Vehicle vehicle ) {
        this.vehicle = vehicle;
    }

    public int getReturnAdBlue() {
        return returnAdBlue;
    }

    public String getReturnAgent() {
        return returnAgent;
    }

    public int getReturnAgentId() {
        return returnAgentId;
    }

    public String getReturnComment() {
        return returnComment;
    }
}
