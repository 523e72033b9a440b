/*
 * Links a contract id with an option type id and a section type id for contract upload.
 */
package com.jaltenix.mc.ed.data.model.upload;

/**
 * This class represents the <code>Option</code> object needed to upload
 * a contract.
 */

public class Option {
    /**
     * All three ids are primitive ints, so any id that was not set is 0 rather than null.
     */
    private int idContract;
    private int idOptionType;
    private int idSectionType;

    public int getIdContract() {
        return idContract;
    }

    public int getIdOptionType() {
        return idOptionType;
    }

    public int getIdSectionType() {
        return idSectionType;
    }

    public void setIdContract( int idContract ) {
        this.idContract = idContract;
    }

    public void setIdOptionType( int idOptionType ) {
        this.idOptionType = idOptionType;
    }

    public void setIdSectionType( int idSectionType ) {
        this.idSectionType = idSectionType;
    }
}
