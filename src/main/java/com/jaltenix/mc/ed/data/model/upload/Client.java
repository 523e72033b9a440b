/*
 * Holds a client's details for upload, with each field bound by @SerializedName to a snake_case
 * JSON key and a list of DocumentDto entries attached.
 */
package com.jaltenix.mc.ed.data.model.upload;

import app.dto.DocumentDto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * This class represents the client that should be sync'd with the server.
 */

public class Client {

    /**
     * The annotation fixes the JSON key, so renaming the Java field does not change what is sent
     * or read; only company_name and birth_date differ from their field names.
     */
    @SerializedName( "company_name" )
    private String companyName;
    @SerializedName( "phone" )
    private String phone;
    @SerializedName( "email" )
    private String email;
    /**
     * Kept as a plain string; no date format is checked or parsed here.
     */
    @SerializedName( "birth_date" )
    private String birthDate;
    @SerializedName( "address" )
    private String address;
    /**
     * A primitive int, so a missing id reads as 0.
     */
    @SerializedName( "id" )
    private int id;
    @SerializedName( "documents" )
    private List<DocumentDto> documents;

    public String getAddress() {
        return address;
    }

    public String getBirthDate() { return birthDate; }

    public String getCompanyName() {
        return companyName;
    }

    public List<DocumentDto> getDocuments() {
        return documents;
    }

    public String getEmail() {
        return email;
    }

    public int getId() {
        return id;
    }

    public String getPhone() { return phone; }

    public void setAddress( String address ) {
        this.address = address;
    }

    public void setBirthDate( String birthDate ) { this.birthDate = birthDate; }

    public void setCompanyName( String companyName ) { this.companyName = companyName; }

    public void setDocuments( List<DocumentDto> documents ) { this.documents = documents; }

    public void setEmail( String email ) { this.email = email; }

    public void setId( int id ) { this.id = id; }

    public void setPhone( String phone ) { this.phone = phone; }
}
