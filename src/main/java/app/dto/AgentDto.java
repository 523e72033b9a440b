/*
 * Carries an agent record parsed from JSON by Gson and turns it into the domain Agent through
 * toAgent, while the accessors serve code that fills or reads the DTO directly. Only id, login,
 * officeId, company, revision and role reach the Agent. firstName, email and group stay on the DTO
 * and appear only in toString.
 */
package app.dto;

import com.google.gson.annotations.SerializedName;
import com.jaltenix.mc.ed.data.model.Agent;

public class AgentDto {

    /**
     * This is a boxed Long, so a missing "id" key leaves it null rather than 0. toAgent unboxes it
     * and throws NullPointerException in that case.
     */
    @SerializedName(
            value = "id"
    )
    private Long id;

    @SerializedName(
            value = "revision"
    )
    private int revision;

    @SerializedName(
            value = "firstname"
    )
    private String firstName;

    @SerializedName(
            value = "login"
    )
    private String login;

    @SerializedName(
            value = "email"
    )
    private String email;

    @SerializedName(
            value = "group"
    )
    private String group;

    @SerializedName(
            value = "company"
    )
    private String company;

    /**
     * Also boxed, and toAgent narrows it with intValue, so it must be non-null and values beyond
     * the int range are cut to their low 32 bits.
     */
    @SerializedName(
            value = "id_office"
    )
    private Long officeId;

    @SerializedName(
            value = "role"
    )
    private String role;


    public String getCompany() {
        return this.company;
    }

    public String getEmail() {
        return this.email;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public String getGroup() {
        return this.group;
    }

    public Long getId() {
        return this.id;
    }

    public String getLogin() {
        return this.login;
    }

    public Long getOfficeId() {
        return this.officeId;
    }

    public int getRevision() {
        return this.revision;
    }

    public String getRole() {
        return this.role;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setOfficeId(Long officeId) {
        this.officeId = officeId;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public void setRole(String role) {
        this.role = role;
    }

    /**
     * Builds the Agent from login, company, and the id and office id narrowed to int. It passes an
     * empty string and a fixed literal for the other two constructor arguments, then sets the
     * revision and maps the role text through Agent.Role.fromValue.
     */
    public Agent toAgent() {
        final Agent agent = new Agent(this.id.intValue(), this.login, "", this.officeId.intValue(), "jetontobedefined", this.company);
        agent.setRevision(this.revision);
        agent.setRole(Agent.Role.fromValue(this.role));
        return agent;
    }


    @Override
    public String toString() {
        return "AgentDTO{" +
                "id=" + id +
                ", revision=" + revision +
                ", firstName='" + firstName + '\'' +
                ", login='" + login + '\'' +
                ", email='" + email + '\'' +
                ", group='" + group + '\'' +
                ", company='" + company + '\'' +
                ", officeId=" + officeId +
                ", role='" + role + '\'' +
                '}';
    }
}
