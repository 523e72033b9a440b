/*
 * Holds one photo's metadata for upload: an id, date, position, damage, name, note and status,
 * each set and read back unchanged.
 */
package com.jaltenix.mc.ed.data.model.upload;

/**
 * This class represents a photo object to be uploaded to the server.
 */

public class Photo {

    /**
     * A primitive int, so an unset id is 0; the string fields are null until set.
     */
    private int id;
    /**
     * Kept as text, with no parsing or format check.
     */
    private String date;
    private String position;
    private String damage;
    private String name;
    private String note;
    /**
     * A free-form string; no allowed values are enforced here.
     */
    private String status;

    public String getDamage() {
        return damage;
    }

    public String getDate() {
        return date;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public String getPosition() {
        return position;
    }

    public String getStatus() {
        return status;
    }

    public void setDamage( String damage ) {
        this.damage = damage;
    }

    public void setDate( String date ) {
        this.date = date;
    }

    public void setId( int id ) {
        this.id = id;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public void setNote( String note ) {
        this.note = note;
    }

    public void setPosition( String position ) {
        this.position = position;
    }

    public void setStatus( String status ) {
        this.status = status;
    }
}
