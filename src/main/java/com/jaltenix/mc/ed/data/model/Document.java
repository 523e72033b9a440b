/*
 * Holds a customer's identity document and converts it between content-provider rows,
 * ContentValues and a DocumentDto. Dates are kept as epoch milliseconds with 0 meaning unset:
 * getters turn 0 into null, and setters ignore null. The document type is stored as its string
 * value and mapped back through the nested Type enum; fromCursor and toDto fall back to
 * DRIVER_LICENSE when no type is found. Instance methods insert, save and delete rows of the
 * documents provider by id. getNextLocalId hands out negative ids, and getRevisions leaves those
 * ids out.
 */
package com.jaltenix.mc.ed.data.model;

import app.dto.DocumentDto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.data.contentproviders.DocumentsProvider;
import com.jaltenix.mc.mrz.utils.DateUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class Document implements BaseColumns {

    private long revision;
    private long id;
    private long customerId;
    /**
     * Holds the Type's string value, not the enum. getType converts it back and returns null for a
     * value that matches no constant.
     */
    private String type;
    private String number;
    /**
     * Each date field holds epoch milliseconds, with 0 meaning unset.
     */
    private long issuedDate;
    private String issuedAuthority;
    private String issuedZipCode;
    private long expiryDate;
    private long birthDate;
    private long creationDate;

    public static Document fromCursor(Cursor cursor) {

        Document x = new Document();

        int _id = cursor.getColumnIndex(BaseColumns._ID);
        int customer_id = cursor.getColumnIndex("customer_id");
        int type = cursor.getColumnIndex("type");
        int number = cursor.getColumnIndex("number");
        int issued_date = cursor.getColumnIndex("issued_date");
        int issued_authority = cursor.getColumnIndex("issued_authority");
        int issued_zip_code = cursor.getColumnIndex("issued_zip_code");
        int expiry_date = cursor.getColumnIndex("expiry_date");
        int birth_date = cursor.getColumnIndex("birth_date");
        int creation_date = cursor.getColumnIndex("creation_date");
        int revision = cursor.getColumnIndex("revision");

        // A null or unrecognised type string falls back to DRIVER_LICENSE, so every document read
        // through here carries a type.
        Type documentType = Type.fromValue(cursor.getString(type));
        if (documentType == null) {
            documentType = Type.DRIVER_LICENSE; // defaults to DRIVER_LICENSE
        }

        x.setId(cursor.getLong(_id));
        x.setCustomerId(cursor.getLong(customer_id));
        x.setType(documentType);
        x.setNumber(cursor.getString(number));
        // A stored 0 becomes new Date(0), and the setter stores 0 again, so the getter later
        // returns null rather than the epoch instant.
        x.setIssuedDate(new Date(cursor.getLong(issued_date)));
        x.setIssuedAuthority(cursor.getString(issued_authority));
        x.setIssuedZipCode(cursor.getString(issued_zip_code));
        x.setExpiryDate(new Date(cursor.getLong(expiry_date)));
        x.setBirthDate(new Date(cursor.getLong(birth_date)));
        x.setCreationDate(new Date(cursor.getLong(creation_date)));
        x.setRevision(cursor.getLong(revision));

        return x;
    }


    /**
     * Hands out a negative id one below the lowest stored id, or below 0: with ids 5, -1 and -2
     * stored this gives -3, and with none it gives -1. Returns 0 if the query yields no cursor.
     */
    public static long getNextLocalId(Context context) {
        long nextLocalId = 0;
        String[] projection = new String[]{BaseColumns._ID};
        Cursor cursor = context.getContentResolver().query(DocumentsProvider.CONTENT_URI, projection, null, null, null);
        if (cursor != null) {
            long minId = 0;
            int i_id = cursor.getColumnIndex(BaseColumns._ID);
            while (cursor.moveToNext()) {
                minId = Math.min(minId, cursor.getLong(i_id));
            }
            nextLocalId = minId - 1;
            cursor.close();
        }

        return nextLocalId;
    }
    /**
     * Only ids above 0 enter the map, so documents holding the negative ids from getNextLocalId
     * are left out. A repeated id keeps the last revision read.
     */
    public static HashMap<Integer, Integer> getRevisions(Context context) {
        HashMap<Integer, Integer> revisions = new HashMap<>();

        Cursor cursor = context.getContentResolver().query(DocumentsProvider.CONTENT_URI,
                new String[]{BaseColumns._ID, "revision"}, null, null, null);

        if (null != cursor) {

            if (cursor.moveToFirst()) {
                int i_id = cursor.getColumnIndex(BaseColumns._ID);
                int i_revision = cursor.getColumnIndex("revision");

                do {
                    int id = cursor.getInt(i_id);
                    int revision = cursor.getInt(i_revision);
                    if (id > 0) {
                        revisions.put(id, revision);
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return revisions;
    }



    public void setRevision(long revision) {
        this.revision = revision;
    }

    /**
     * Stores the constant's string value. A null argument throws NullPointerException inside
     * Type.getType.
     */
    public void setType(Type type) {
        this.type = Type.getType(type);
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        // Unset dates are written as 0, the value that the getters and fromCursor read as unset. A
        // missing type is written as SQL NULL.
        long expiryDate = this.getExpiryDate() != null ? this.getExpiryDate().getTime() : 0;
        long birthDate = this.getBirthDate() != null ? this.getBirthDate().getTime() : 0;
        long createdDate = this.getCreationDate() != null ? this.getCreationDate().getTime() : 0;
        long issuedDate = this.getIssuedDate() != null ? this.getIssuedDate().getTime() : 0;
        String type = this.getType() != null ? Type.getType(this.getType()) : null;

        values.put(BaseColumns._ID, this.getId());
        values.put("customer_id", this.getCustomerId());
        values.put("type", type);
        values.put("number", this.getNumber());
        values.put("issued_date", issuedDate);
        values.put("issued_authority", this.issuedAuthority);
        values.put("issued_zip_code", this.issuedZipCode);
        values.put("expiry_date", expiryDate);
        values.put("birth_date", birthDate);
        values.put("creation_date", createdDate);
        values.put("revision", this.getRevision());

        return values;
    }

    public DocumentDto toDto() {
        DocumentDto dto = new DocumentDto();

        // Sets DRIVER_LICENSE on this document itself, so calling toDto changes the object.
        // Without this step, Type.getType below would be handed null and throw.
        if (this.type == null) {
            this.setType(Type.DRIVER_LICENSE); // defaults to DRIVER_LICENSE
        }

        // Dates go to the DTO as "yyyy-MM-dd" text in the default locale, so the time of day is
        // dropped. Unset dates stay null.
        String issuedDate = this.getIssuedDate() != null ? DateUtils.format(this.getIssuedDate(), "yyyy-MM-dd", Locale.getDefault()) : null;
        String expiryDate = this.getExpiryDate() != null ? DateUtils.format(this.getExpiryDate(), "yyyy-MM-dd", Locale.getDefault()) : null;
        String birthDate = this.getBirthDate() != null ? DateUtils.format(this.getBirthDate(), "yyyy-MM-dd", Locale.getDefault()) : null;
        String creationDate = this.getCreationDate() != null ? DateUtils.format(this.getCreationDate(), "yyyy-MM-dd", Locale.getDefault()) : null;

        dto.setId(this.getId());
        dto.setCustomerId(this.getCustomerId());
        dto.setType(Type.getType(this.getType()));
        dto.setNumber(this.getNumber());
        dto.setIssuedDate(issuedDate);
        dto.setIssuedAuthority(this.getIssuedAuthority());
        dto.setIssuedZipcode(this.getIssuedZipCode());
        dto.setExpiryDate(expiryDate);
        dto.setBirthDate(birthDate);
        dto.setCreationDate(creationDate);
        dto.setRevision(this.getRevision());

        return dto;
    }

    /**
     * Updates the row whose _id equals this id. When no row matches, nothing is written and
     * nothing is reported, so a new document needs insert instead.
     */
    public void save(Context context) {
        String where = BaseColumns._ID + " = ?";
        String[] whereArgs = new String[]{Long.toString(this.id)};
        context.getContentResolver().update(DocumentsProvider.CONTENT_URI, this.toContentValues(), where, whereArgs);
    }


    /**
     * Removes the row whose _id equals this id. A missing row is not reported.
     */
    public void delete(Context context) {
        String where = BaseColumns._ID + " = ?";
        String[] whereArgs = new String[]{Long.toString(this.id)};
        context.getContentResolver().delete(DocumentsProvider.CONTENT_URI, where, whereArgs);
    }

    /**
     * Uses only the arguments, not this document's fields, and returns true when any row has the
     * given type string and customer id. Pass the type's value, such as "driver_license", rather
     * than the constant name.
     */
    public boolean exists(Context context, String documentType, long customerId) {
        boolean exists = false;
        String where = "type = ? AND customer_id = ?";
        String[] whereArgs = new String[]{documentType, Long.toString(customerId)};
        String[] projection = new String[]{BaseColumns._ID};

        Cursor cursor = context.getContentResolver().query(DocumentsProvider.CONTENT_URI, projection, where, whereArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                exists = true;
            }
            cursor.close();
        }

        return exists;
    }


    @Nullable
    public Date getBirthDate() {
        return birthDate != 0 ? new Date(birthDate) : null;
    }


    @Nullable
    public Date getCreationDate() {
        return creationDate != 0 ? new Date(creationDate) : null;
    }

    public long getCustomerId() {
        return customerId;
    }

    @Nullable
    public Date getExpiryDate() {
        return expiryDate != 0 ? new Date(expiryDate) : null;
    }

    public long getId() {
        return id;
    }

    @Nullable
    public String getIssuedAuthority() {
        return issuedAuthority;
    }

    @Nullable
    public Date getIssuedDate() {
        return issuedDate != 0 ? new Date(issuedDate) : null;
    }

    @Nullable
    public String getIssuedZipCode() {
        return issuedZipCode;
    }

    @Nullable
    public String getNumber() {
        return number;
    }

    public long getRevision() {
        return this.revision;
    }

    public Type getType() {
        return Type.fromValue(this.type);
    }

    /**
     * An unset expiry date of 0 counts as not expired. Otherwise the expiry instant is compared
     * with the current time, so a document that expires later today is still treated as valid now.
     */
    public boolean isExpired() {
        if (expiryDate == 0) {
            return false;
        }

        return new Date(expiryDate).before(new Date());
    }

    public void insert(Context context) {
        context.getContentResolver().insert(DocumentsProvider.CONTENT_URI, this.toContentValues());
    }

    /**
     * A null argument leaves the stored date unchanged rather than clearing it; the other date
     * setters below work the same way.
     */
    public void setBirthDate(@Nullable Date birthDate) {
        if (birthDate != null)
            this.birthDate = birthDate.getTime();
    }

    public void setCreationDate(@Nullable Date creationDate) {
        if (creationDate != null)
            this.creationDate = creationDate.getTime();
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public void setExpiryDate(@Nullable Date expiryDate) {
        if (expiryDate != null)
            this.expiryDate = expiryDate.getTime();
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIssuedAuthority(@Nullable String issuedAuthority) {
        this.issuedAuthority = issuedAuthority;
    }

    public void setIssuedDate(@Nullable Date issuedDate) {
        if (issuedDate != null)
            this.issuedDate = issuedDate.getTime();
    }


    public void setIssuedZipCode(@Nullable String issuedZipCode) {
        this.issuedZipCode = issuedZipCode;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public enum Type {

        DRIVER_LICENSE("driver_license"),;

        private final String value;

        Type(final String value) {
            this.value = value;
        }

        /**
         * Compares the argument with each constant's value. A null or unknown string returns null
         * instead of throwing.
         */
        @Nullable
        public static Type fromValue(String value) {
            for (Type x : values()) {
                if (x.value.equals(value))
                    return x;
            }

            return null;
        }

        /**
         * Reads the argument's value directly, so callers must pass a non-null type.
         */
        static String getType(Type x) {
            return x.value;
        }

        /**
         * Every constant, through the shared default branch, maps to the driver-license label.
         */
        @StringRes
        public int getLabelResId() {
            switch (this) {
                case DRIVER_LICENSE:
                default:
                    return R.string.document_type_driver_license;
            }
        }

        /**
         * Returns the stored value, so string concatenation gives "driver_license" rather than the
         * constant name.
         */
        @NonNull
        @Override
        public String toString() {
            return value;
        }
    }
}
