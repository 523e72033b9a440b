package com.jaltenix.mc.ed.data.model.upload;

import java.util.List;

/**
 * This class represents the context containing the list of attempts and the device info
 * that must be uploaded to the server.
 */

public class Context {

    /**
     * This class shares its simple name with android.content.Context, which is why UploadAttempt
     * spells that one out in full.
     */
    private Device device;
    private List<UploadAttempt> attempts;

    public List<UploadAttempt> getAttempts() {
        return attempts;
    }

    public Device getDevice() {
        return device;
    }

    public void setAttempts( List<UploadAttempt> attempts ) {
        this.attempts = attempts;
    }

    public void setDevice( Device device ) {
        this.device = device;
    }

}
