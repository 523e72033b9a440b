/*
 * Holds one company's settings, read from JSON through the Gson key names and stored through
 * content providers, with toContentValues and fromCursor converting between the two. Integer flags
 * from either source come out as booleans that are true only for the value 1. The two excess
 * amounts stay nullable, so a missing value survives a round trip. Static helpers query the
 * companies provider to count rows, to map ids to revisions, and to load the company whose label
 * equals the current agent's company code. Instance helpers read a company attachment by type and
 * every office row the offices provider returns.
 */
package com.jaltenix.mc.ed.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.jaltenix.mc.ed.data.contentproviders.AttachmentsCompanyProvider;
import com.jaltenix.mc.ed.data.contentproviders.CompaniesProvider;
import com.jaltenix.mc.ed.data.contentproviders.OfficesProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Company implements BaseColumns, Serializable {
    private static final long serialVersionUID = -8049485421106433437L;

    /**
     * Known license type values; setLicenseType and fromCursor store whatever string they are
     * given, without checking it against these.
     */
    public static final String LICENSE_TYPE_MONTHLY = "MONTHLY";
    public static final String LICENSE_TYPE_PER_UNIT = "PER_UNIT";

    private int id;
    private int revision;
    private String code;
    /**
     * The JSON key is name, but the column written by toContentValues and read by fromCursor is
     * label, and getForAgent matches that column against the agent's company code.
     */
    @SerializedName("name")
    private String label;
    /**
     * Stored in the column credits, plural, unlike the field name.
     */
    private int credit;
    private String salt;
    private List<Preference> preferences;
    /**
     * Kept as the raw integer from JSON or the database, and isInvoiceAutoNumbering treats only 1
     * as on. A stored 2 therefore reads as false and is written back as 0.
     */
    @SerializedName("invoice_auto_numbering")
    private int invoiceAutoNumbering;
    @SerializedName("api_key")
    private String apiKey;
    @SerializedName("license_type")
    private String licenseType;
    /**
     * Boxed so that absence is kept: a JSON body without vehicle_excess, or a NULL column, leaves
     * this null, and toContentValues then stores NULL rather than 0.
     */
    @SerializedName("vehicle_excess")
    private Float defaultExcessAmount;
    @SerializedName("new_excess_amount")
    private Float defaultExcessBuybackAmount;
    /**
     * Same rule as invoiceAutoNumbering: only 1 counts as true, and any other value is written
     * back as 0.
     */
    @SerializedName("contract_force_autoincrement")
    private int contractForceAutoincrement;
    @SerializedName("contract_force_return_same_day")
    private int contractForceReturnSameDay;



    /**
     * Looks up the attachment whose type is cgu; findAttachment decides which row is returned.
     */
    @Nullable
    public AttachmentCompany getCguAttachment(Context context) {
        return findAttachment(context, "cgu");
    }

    @Nullable
    public AttachmentCompany getPracticalSheetAttachment(Context context) {
        return findAttachment(context, "practical_sheet_and_rates");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRevision() {
        return revision;
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public int getCredit() {
        return credit;
    }

    public String getSalt() {
        return salt;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public List<Preference> getPreferences() {
        return preferences;
    }

    public void setPreferences(List<Preference> preferences) {
        this.preferences = preferences;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }


    /**
     * Returns TRUE if the auto numbering is active, FALSE otherwise
     *
     * @return TRUE if the auto numbering is active, FALSE otherwise
     */
    public boolean isInvoiceAutoNumbering() {
        return invoiceAutoNumbering == 1;
    }

    public void setInvoiceAutoNumbering(int invoiceAutoNumbering) {
        this.invoiceAutoNumbering = invoiceAutoNumbering;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(String licenseType) {
        this.licenseType = licenseType;
    }

    @Nullable
    public Float getDefaultExcessAmount() {
        return defaultExcessAmount;
    }

    public void setDefaultExcessAmount(Float defaultExcessAmount) {
        this.defaultExcessAmount = defaultExcessAmount;
    }

    @Nullable
    public Float getDefaultExcessBuybackAmount() {
        return defaultExcessBuybackAmount;
    }

    public void setDefaultExcessBuybackAmount(Float defaultExcessBuybackAmount) {
        this.defaultExcessBuybackAmount = defaultExcessBuybackAmount;
    }

    public boolean isContractForceAutoincrement() { return contractForceAutoincrement == 1; }

    public void setContractForceAutoincrement(int attr) { this.contractForceAutoincrement = attr; }

    public boolean isContractForceReturnSameDay() { return contractForceReturnSameDay == 1; }

    public void setContractForceReturnSameDay(int attr) { this.contractForceReturnSameDay = attr; }



    /**
     * Selects company attachments by type alone, so the result does not depend on this instance's
     * id or code. Only the first row is read, and null comes back when nothing matches or the
     * resolver returns no cursor.
     */
    @Nullable
    private AttachmentCompany findAttachment(Context context, String type) {
        AttachmentCompany attachment = null;

        String[] selectionArgs = { type };

        Cursor cursor = context.getContentResolver().query(
                AttachmentsCompanyProvider.CONTENT_URI, null,
                "type = ?", selectionArgs, null
        );
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                attachment = AttachmentCompany.fromCursor(cursor);
            }
            cursor.close();
        }
        return attachment;
    }

    /**
     * Builds the row for the companies provider using column names, not JSON keys (label,
     * credits). Boolean getters are turned back into 1 or 0, so any flag value other than 1 is
     * normalised to 0 here.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();

        cv.put("_id", getId());
        cv.put("revision", getRevision());
        cv.put("code", getCode());
        cv.put("label", getLabel());
        cv.put("credits", getCredit());
        cv.put("salt", getSalt());
        cv.put("invoice_auto_numbering", isInvoiceAutoNumbering() ? 1 : 0);
        cv.put("api_key", getApiKey());
        cv.put("license_type", getLicenseType());
        cv.put("vehicle_excess", getDefaultExcessAmount());
        cv.put("new_excess_amount", getDefaultExcessBuybackAmount());
        cv.put("contract_force_autoincrement", isContractForceAutoincrement() ? 1 : 0);
        cv.put("contract_force_return_same_day", isContractForceReturnSameDay() ? 1 : 0);

        Log.d("Company", "Setting vehicle_excess to: " + getDefaultExcessAmount());

        return cv;
    }

    /**
     * Builds the same row as toContentValues, minus vehicle_excess, new_excess_amount and both
     * contract_force columns. Those keys are absent from the result rather than set to NULL.
     */
    public ContentValues toContentValuesWithoutExcess() {
        ContentValues cv = new ContentValues();

        cv.put("_id", getId());
        cv.put("revision", getRevision());
        cv.put("code", getCode());
        cv.put("label", getLabel());
        cv.put("credits", getCredit());
        cv.put("salt", getSalt());
        cv.put("invoice_auto_numbering", isInvoiceAutoNumbering() ? 1 : 0);
        cv.put("api_key", getApiKey());
        cv.put("license_type", getLicenseType());

        Log.d("Company", "Setting vehicle_excess to: " + getDefaultExcessAmount());

        return cv;
    }

    /**
     * Counts all company rows by loading them into a cursor, and returns 0 if the resolver gives
     * no cursor.
     */
    public static int count(Context context) {
        int count = 0;

        Cursor cursor = context.getContentResolver().query(
                CompaniesProvider.CONTENT_URI, null, null, null, null
        );
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Reads the row the cursor is currently on, so callers must move the cursor first, and the
     * projection must include every column named here. Both excess columns are checked with
     * isNull, so a NULL value stays null instead of becoming 0.0.
     */
    private static Company fromCursor(Cursor cursor) {
        int idIndex = cursor.getColumnIndex("_id");
        int revisionIndex = cursor.getColumnIndex("revision");
        int codeIndex = cursor.getColumnIndex("code");
        int labelIndex = cursor.getColumnIndex("label");
        int creditsIndex = cursor.getColumnIndex("credits");
        int saltIndex = cursor.getColumnIndex("salt");
        int licenseTypeIndex = cursor.getColumnIndex("license_type");
        int invoiceAutoNumberingIndex = cursor.getColumnIndex("invoice_auto_numbering");
        int apiKeyIndex = cursor.getColumnIndex("api_key");
        int vehicleExcessIndex = cursor.getColumnIndex("vehicle_excess");
        int newExcessAmountIndex = cursor.getColumnIndex("new_excess_amount");
        int contractForceAutoincrementIndex = cursor.getColumnIndex("contract_force_autoincrement");
        int contractForceReturnSameDayIndex = cursor.getColumnIndex("contract_force_return_same_day");

        Company company = new Company();

        company.setId(cursor.getInt(idIndex));
        company.setRevision(cursor.getInt(revisionIndex));
        company.setCode(cursor.getString(codeIndex));
        company.setLabel(cursor.getString(labelIndex));
        company.setCredit(cursor.getInt(creditsIndex));
        company.setSalt(cursor.getString(saltIndex));
        company.setInvoiceAutoNumbering(cursor.getInt(invoiceAutoNumberingIndex));
        company.setApiKey(cursor.getString(apiKeyIndex));
        company.setLicenseType(cursor.getString(licenseTypeIndex));
        company.setDefaultExcessAmount(cursor.isNull(vehicleExcessIndex) ? null : cursor.getFloat(vehicleExcessIndex));
        company.setDefaultExcessBuybackAmount(cursor.isNull(newExcessAmountIndex) ? null : cursor.getFloat(newExcessAmountIndex));
        company.setContractForceAutoincrement(cursor.getInt(contractForceAutoincrementIndex));
        company.setContractForceReturnSameDay(cursor.getInt(contractForceReturnSameDayIndex));

        return company;
    }

    /**
     * Returns null when there is no current agent, the agent has no company code, no row matches,
     * or no cursor is returned. The code is compared with the label column, and the loop reads
     * every match, so the last row wins when several rows share a label.
     */
    @Nullable
    public static Company getForAgent(Context context) {
        Agent agent = Agent.getCurrent(context);
        Company company = null;

        if (agent != null && agent.getCompanyCode() != null) {
            String[] selectionArgs = { agent.getCompanyCode() };
            Cursor cursor = context.getContentResolver().query(
                    CompaniesProvider.CONTENT_URI, null,
                    "label=?", selectionArgs, null
            );
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        company = fromCursor(cursor);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return company;
    }

    /**
     * The offices stored on this device, those of the agent's company.
     */
    public List<Office> getOffices(Context context) {
        // Queries the offices provider with no selection, so the list holds every row it returns.
        // The list is empty, never null, when there are no rows or no cursor.
        List<Office> offices = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(OfficesProvider.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                offices.add(Office.fromCursor(cursor));
            }
            cursor.close();
        }
        return offices;
    }

    /**
     * Reads only _id and revision from each company row into a map keyed by id. Rows with an id of
     * 0 or less are skipped, so rows (0,4) and (12,3) give {12=3}, and a later duplicate id
     * overwrites an earlier one.
     */
    public static HashMap<Integer, Integer> getRevisionMap(Context context) {
        HashMap<Integer, Integer> revisions = new HashMap<>();

        Cursor cursor = context.getContentResolver().query(CompaniesProvider.CONTENT_URI,
                new String[] { "_id", "revision" },
                null, null, null
        );
        if (cursor != null) {
            // moveToFirst guards the do-while, whose body runs once before any check; without it,
            // an empty cursor would be read with no current row.
            if (cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndex("_id");
                int revIndex = cursor.getColumnIndex("revision");
                do {
                    int id = cursor.getInt(idIndex);
                    int revision = cursor.getInt(revIndex);
                    if (id > 0) {
                        revisions.put(id, revision);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return revisions;
    }
}
