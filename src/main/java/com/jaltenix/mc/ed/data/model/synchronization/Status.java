/*
 * Pairs an integer id with a revision; both stay 0 when the JSON lacks them, and equals is
 * identity-based.
 */
package com.jaltenix.mc.ed.data.model.synchronization;

public class Status {
    private int id;
    private int revision;

    public int getId() {
        return this.id;
    }

    public int getRevision() {
        return this.revision;
    }

    public void setId(int i) {
        this.id = i;
    }

    public void setRevision(int i) {
        this.revision = i;
    }
}
