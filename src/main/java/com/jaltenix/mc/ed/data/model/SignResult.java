/*
 * Carries the outcome of a signing step as one Serializable object. It holds the signature file
 * name, whether the return is early, the accident and damage values, who signed, how the step
 * ended, and an optional new return office id. Every value comes in through the constructor.
 * Setters can later replace all of them except the damages value, which keeps its constructed
 * value.
 */
package com.jaltenix.mc.ed.data.model;

import androidx.annotation.Nullable;

import java.io.Serializable;

public class SignResult implements Serializable {
    private static final long serialVersionUID = 7871692723350129451L;

    public enum UserType {
        CUSTOMER,
        AGENT
    }

    public enum SignType {
        SIGNATURE,
        CUSTOMER_DECLINE,
        NO_CHECK_OUT,
        CUSTOMER_ABSENT
    }

    private boolean isEarly;
    private boolean hasAccident;
    /**
     * Despite the flag-like name, this holds a Contract.Damages value rather than a boolean.
     */
    private Contract.Damages hasDamages;
    private String signFileName;
    private UserType userType;
    private SignType signType;
    /**
     * Boxed and may be null, so a caller that unboxes it must check for null first.
     */
    private Integer newReturnIdOffice;

    public SignResult(String signFileName, boolean isEarly, boolean hasAccident, Contract.Damages hasDamages, UserType userType, SignType signType, @Nullable Integer newReturnIdOffice) {
        this.signFileName = signFileName;
        this.isEarly = isEarly;
        this.hasAccident = hasAccident;
        this.hasDamages = hasDamages;
        this.userType = userType;
        this.signType = signType;
        this.newReturnIdOffice = newReturnIdOffice;
    }

    public Integer getNewReturnIdOffice() {
        return newReturnIdOffice;
    }

    public String getSignFileName() {
        return signFileName;
    }

    public SignType getSignType() {
        return signType;
    }

    public UserType getUserType() {
        return userType;
    }

    public boolean getHasAccident() {
        return hasAccident;
    }

    public Contract.Damages getHasDamages() {
        return hasDamages;
    }

    public boolean getIsEarly() {
        return this.isEarly;
    }

    public void setIsEarly(boolean early) {
        isEarly = early;
    }

    public void setHasAccident(boolean hasAccident) {
        this.hasAccident = hasAccident;
    }

    public void setNewReturnIdOffice(Integer newReturnIdOffice) {
        this.newReturnIdOffice = newReturnIdOffice;
    }

    public void setSignFileName(String signFileName) {
        this.signFileName = signFileName;
    }

    public void setSignType(SignType signType) {
        this.signType = signType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }
}
