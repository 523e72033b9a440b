package com.jaltenix.mc.ed.data.model.upload;

/**
 * This class represents the response received upon a picture upload.
 */

public class UploadPicture {
    /**
     * This is the response to a picture upload. The id reads 0 when the response carries none.
     */
    private String error;
    private int id;

    public String getError() {
        return error;
    }

    public int getId() {
        return id;
    }

    public void setError( String error ) {
        this.error = error;
    }

    public void setId( int id ) {
        this.id = id;
    }
}
