/*
 * Receives a customer record from JSON via Gson and converts it field by field into the domain
 * Customer in toCustomer. The JSON keys are snake case or run together (familyname, id_office,
 * birth_zipcode), so @SerializedName binds each one to its field. Besides renaming, the conversion
 * does two real translations: the birth date text is parsed into a Date, and the type text is
 * mapped to a CustomerType. Every other value is copied unchanged.
 */
package app.dto;

import com.google.gson.annotations.SerializedName;
import com.jaltenix.mc.ed.data.model.Customer;
import com.jaltenix.mc.mrz.utils.DateUtils;

import java.util.Date;
import java.util.Locale;

public class CustomerDto {

    /**
     * This is a primitive int, so a record without "id" yields 0 rather than null.
     */
    @SerializedName(
            value = "id"
    )
    private int id;

    @SerializedName(
            value = "code"
    )
    private String code;

    @SerializedName(
            value = "email"
    )
    private String email;

    @SerializedName(
            value = "phone"
    )
    private String phone;

    @SerializedName(
            value = "address"
    )
    private String address;

    @SerializedName(
            value = "city"
    )
    private String city;

    @SerializedName(
            value = "zipcode"
    )
    private String zipcode;

    @SerializedName(
            value = "revision"
    )
    private int revision;

    @SerializedName(
            value = "firstname"
    )
    private String firstName;

    /**
     * Sent to Customer.setLastName in toCustomer, while the DTO keeps the JSON wording familyname.
     */
    @SerializedName(
            value = "familyname"
    )
    private String familyName;

    @SerializedName(
            value = "company_name"
    )
    private String companyName;

    /**
     * Primitive like id, so a missing "id_office" becomes 0.
     */
    @SerializedName(
            value = "id_office"
    )
    private int officeId;

    /**
     * Kept as raw text. toCustomer parses it with the date-only pattern yyyy-MM-dd, unlike
     * DocumentDto, which parses with a time part.
     */
    @SerializedName(
            value = "birthdate"
    )
    private String birthDate;

    @SerializedName(
            value = "birth_location"
    )
    private String birthLocation;

    @SerializedName(
            value = "birth_zipcode"
    )
    private String birthZipcode;

    /**
     * The mapping from this text to a CustomerType lives in Customer.CustomerType.fromValue; this
     * class passes the text through unchanged.
     */
    @SerializedName(
            value = "type"
    )
    private String type;


    public void setOfficeId(int officeId) {
        this.officeId = officeId;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    /**
     * Creates an empty Customer and copies each field through its setter. zipcode goes to
     * setZipCode, birthZipcode to setBirthZipCode and officeId to setIdOffice, so a rename on
     * either side must be matched here.
     */
    public Customer toCustomer() {
        final Customer customer = new Customer();
        customer.setId(this.id);
        customer.setCode(this.code);
        customer.setEmail(this.email);
        customer.setPhone(this.phone);
        customer.setAddress(this.address);
        customer.setCity(this.city);
        customer.setZipCode(this.zipcode);
        customer.setRevision(this.revision);
        customer.setFirstName(this.firstName);
        customer.setLastName(this.familyName);
        customer.setCompanyName(this.companyName);
        customer.setIdOffice(this.officeId);
        // Parses with the default locale and no null check here, so whatever DateUtils.parseDate
        // returns for missing or malformed text goes straight into setBirthDate.
        final Date date = DateUtils.parseDate(this.birthDate, "yyyy-MM-dd", Locale.getDefault());
        customer.setBirthDate(date);
        customer.setBirthLocation(this.birthLocation);
        customer.setBirthZipCode(this.birthZipcode);
        customer.setType(Customer.CustomerType.fromValue(this.type));
        return customer;
    }

    public String getAddress() {
        return address;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getBirthLocation() {
        return birthLocation;
    }

    public String getBirthZipcode() {
        return birthZipcode;
    }

    public String getCity() {
        return city;
    }

    public String getCode() {
        return code;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public int getId() {
        return id;
    }

    public int getOfficeId() {
        return officeId;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getPhone() {
        return phone;
    }

    public int getRevision() {
        return revision;
    }

    public String getType() {
        return type;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setBirthLocation(String birthLocation) {
        this.birthLocation = birthLocation;
    }

    public void setBirthZipcode(String birthZipcode) {
        this.birthZipcode = birthZipcode;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setId(int id) {
        this.id = id;
    }



}
