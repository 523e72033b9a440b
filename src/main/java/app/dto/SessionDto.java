/*
 * Represents a session response decoded by Gson: token, offices, company, backend version,
 * force-update flag, current agent and store identifiers. Offices and company deserialize straight
 * into domain models. The agent arrives as an AgentDto and needs toAgent before it can be used as
 * a domain Agent.
 */
package app.dto;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.jaltenix.mc.ed.data.model.Company;
import com.jaltenix.mc.ed.data.model.Office;

import java.util.List;

public class SessionDto {

    @SerializedName(
            value = "token"
    )
    private String token;

    @SerializedName(
            value = "offices"
    )
    private List<Office> offices;

    @SerializedName(
            value = "company"
    )
    private Company company;

    @SerializedName(
            value = "backend_version"
    )
    private String backendVersion;

    /**
     * A primitive boolean, so a response without "force_update" reads as false.
     */
    @SerializedName(
            value = "force_update"
    )
    private boolean forceUpdate;

    @SerializedName(
            value = "current_agent"
    )
    private AgentDto currentAgent;

    @SerializedName(
            value = "store"
    )
    private StoreDto store;


    @Nullable
    public AgentDto getCurrentAgent() {
        return currentAgent;
    }

    @Nullable
    public String getBackendVersion() {
        return backendVersion;
    }

    @Nullable
    public Company getCompany() {
        return company;
    }

    public List<Office> getOffices() {
        return offices;
    }

    @Nullable
    public String getToken() {
        return token;
    }


    public boolean getForceUpdate() {
        return forceUpdate;
    }



    public void setCurrentAgent(AgentDto currentAgent) {
        this.currentAgent = currentAgent;
    }

    public void setBackendVersion(String backendVersion) {
        this.backendVersion = backendVersion;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setOffices(List<Office> offices) {
        this.offices = offices;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
