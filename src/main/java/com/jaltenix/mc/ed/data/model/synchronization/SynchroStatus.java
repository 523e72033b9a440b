/*
 * Top-level holder that nests a CompanyStatus and an OfficeStatus under the company and office
 * keys beside a backend_version string, so one Gson parse fills all three. Either nested object is
 * null when its key is absent.
 */
package com.jaltenix.mc.ed.data.model.synchronization;

import com.google.gson.annotations.SerializedName;

public class SynchroStatus {
    @SerializedName("backend_version")
    private String backendVersion;
    private CompanyStatus company;
    private OfficeStatus office;

    public String getBackendVersion() {
        return this.backendVersion;
    }

    public CompanyStatus getCompany() {
        return this.company;
    }

    public OfficeStatus getOffice() {
        return this.office;
    }

    public void setBackendVersion(String str) {
        this.backendVersion = str;
    }

    public void setCompany(CompanyStatus companyStatus) {
        this.company = companyStatus;
    }

    public void setOffice(OfficeStatus officeStatus) {
        this.office = officeStatus;
    }
}
