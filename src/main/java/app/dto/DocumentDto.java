package app.dto;

import com.google.gson.annotations.SerializedName;
import com.jaltenix.mc.ed.data.model.Document;
import com.jaltenix.mc.mrz.utils.DateUtils;

import java.util.Date;
import java.util.Locale;

public class DocumentDto {

    @SerializedName(
            value = "id"
    )
    private long id;

    @SerializedName(
            value = "type"
    )
    private String type;

    @SerializedName(
            value = "number"
    )
    private String number;

    /**
     * Exposed as getCustomerId and setCustomerId rather than under the field name.
     */
    @SerializedName(
            value = "id_customer"
    )
    private long idCustomer;

    @SerializedName(
            value = "issued_date"
    )
    private String issuedDate;

    @SerializedName(
            value = "issued_authority"
    )
    private String issuedAuthority;

    @SerializedName(
            value = "issued_zipcode"
    )
    private String issuedZipcode;

    @SerializedName(
            value = "expiry_date"
    )
    private String expiryDate;

    @SerializedName(
            value = "birth_date"
    )
    private String birthDate;

    @SerializedName(
            value = "creation_date"
    )
    private String creationDate;

    /**
     * Declared long, unlike the int revision in CustomerDto and AgentDto, and handed to
     * Document.setRevision as-is.
     */
    @SerializedName(
            value = "revision"
    )
    private long revision;


    public String getBirthDate() {
        return birthDate;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public long getCustomerId() {
        return idCustomer;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public long getId() {
        return id;
    }

    public String getIssuedAuthority() {
        return issuedAuthority;
    }

    public String getIssuedDate() {
        return issuedDate;
    }

    public String getIssuedZipcode() {
        return issuedZipcode;
    }

    public String getNumber() {
        return number;
    }

    public long getRevision() {
        return revision;
    }

    public String getType() {
        return type;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public void setCustomerId(long idCustomer) {
        this.idCustomer = idCustomer;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIssuedAuthority(String issuedAuthority) {
        this.issuedAuthority = issuedAuthority;
    }

    public void setIssuedDate(String issuedDate) {
        this.issuedDate = issuedDate;
    }

    public void setIssuedZipcode(String issuedZipcode) {
        this.issuedZipcode = issuedZipcode;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setRevision(long revision) {
        this.revision = revision;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Document toDocument() {
        // Any text for which Document.Type.fromValue returns null ends up as DRIVER_LICENSE, so
        // the type given to the Document is never null after this step.
        Document.Type cardType = Document.Type.fromValue(this.getType());
        if (cardType == null) cardType = Document.Type.DRIVER_LICENSE;

        // Each date stays null when its text is absent, so a missing key produces a null Date
        // instead of reaching parseDate. What parseDate returns for text in another format is
        // decided by DateUtils.
        Date issuedDate = null;
        if (this.getIssuedDate() != null)
            issuedDate = DateUtils.parseDate(this.getIssuedDate(), "yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        Date expiryDate = null;
        if (this.getExpiryDate() != null)
            expiryDate = DateUtils.parseDate(this.getExpiryDate(), "yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        Date birthDate = null;
        if (this.getBirthDate() != null)
            birthDate = DateUtils.parseDate(this.getBirthDate(), "yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        Date creationDate = null;
        if (this.getCreationDate() != null)
            creationDate = DateUtils.parseDate(this.getCreationDate(), "yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        // Fields are copied through setters. issuedAuthority and issuedZipcode are read directly
        // from their fields while the rest go through getters, which yields the same values in
        // this class.
        final Document card = new Document();
        card.setId(this.getId());
        card.setCustomerId(this.getCustomerId());
        card.setType(cardType);
        card.setNumber(this.getNumber());
        card.setIssuedDate(issuedDate);
        card.setIssuedAuthority(this.issuedAuthority);
        card.setIssuedZipCode(this.issuedZipcode);
        card.setExpiryDate(expiryDate);
        card.setBirthDate(birthDate);
        card.setCreationDate(creationDate);
        card.setRevision(this.getRevision());

        return card;
    }
}
