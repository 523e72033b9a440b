/*
 * Describes a rental office with a code, company code, label, revision, validity flag and channel,
 * stored through OfficesProvider and partly filled from JSON by Gson. The current office is the
 * one whose id is stored in the default SharedPreferences under "idOffice". getCurrent resolves it
 * through findById, and isFastMode builds on getCurrent after a preference check. getRevisionMap
 * maps every stored office id to its revision. fromCursor treats revision, flag_valid and channel
 * as optional columns, so partial projections and rows without a channel still load.
 */
package com.jaltenix.mc.ed.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.jaltenix.mc.ed.data.contentproviders.OfficesProvider;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Class used for the data related to the offices
 *
 */
public class Office implements BaseColumns, Serializable {
    /**
     * Also the fallback for a missing "idOffice" preference, so getCurrent then looks up _id 0.
     */
    public static final int INVALID = 0;
    private static final String LOG_TAG = "Office";
    public static final int VALID = 1;

    private static final long serialVersionUID = -7195187341110356473L;
    @SerializedName("channel")
    private String channel;
    private String code;
    @SerializedName("company_code")
    private String companyCode;
    private int flagValid;
    /**
     * Boxed, and getId unboxes it, so setId or a constructor with an id must run before getId,
     * isValid or toContentValues.
     */
    private Integer id;
    @SerializedName("description")
    private String label;
    private int revision;

    public Office() {
    }

    /**
     * Leaves revision and flagValid at 0 and channel null; fromCursor fills those afterwards when
     * the columns exist.
     */
    public Office(int id, String code, String companyCode,  String label) {
        this.id = id;
        this.code = code;
        this.companyCode = companyCode;
        this.label = label;
    }

    @Nullable
    public static Office getCurrent(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        int id = sp.getInt("idOffice", INVALID);

        return findById(context, id);
    }

    /**
     * Covers every stored office with no filter, skipping ids of zero or below; a null or empty
     * cursor gives an empty map.
     */
    public static HashMap<Integer, Integer> getRevisionMap(Context context) {
        HashMap<Integer, Integer> idRevisionMap = new HashMap<Integer, Integer>();
        long id;
        int revision;

        Uri officeUri = OfficesProvider.CONTENT_URI;
        String officeProjection[] = {_ID, "revision"};

        Cursor officeCursor = context.getContentResolver().query(officeUri, officeProjection, null, null, null);
        if (officeCursor != null) {
            if (officeCursor.moveToFirst()) {
                int colIdOffice = officeCursor.getColumnIndex(_ID);
                int colRevision = officeCursor.getColumnIndex("revision");

                do {
                    id = officeCursor.getInt(colIdOffice);
                    revision = officeCursor.getInt(colRevision);
                    if (id > 0) {
                        idRevisionMap.put((int) id, revision);
                    }
                } while (officeCursor.moveToNext());
            }
            officeCursor.close();
        }

        return idRevisionMap;
    }

    @Nullable
    public static Office findById(Context context, int officeId) {
        Office office = null;

        String selection = "_id=?";
        String[] selectionArgs = {Integer.toString(officeId)};

        Cursor cursor = context.getContentResolver().query(
            OfficesProvider.CONTENT_URI,
            null,
            selection,
            selectionArgs,
            null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                office = fromCursor(cursor);
            }
            cursor.close();
        }

        return office;
    }

    /**
     * Determines if fast mode is enabled by checking if the current office has channel = "fast"
     * Also checks the MODE_FAST preference
     *
     * @param context the application context
     * @return true if fast mode is enabled, false otherwise
     */
    public static boolean isFastMode(Context context) {
        // Check the explicit MODE_FAST preference first
        if (Preference.isStored(context, Preference.MODE_FAST)) {
            // A stored MODE_FAST preference wins over the office's channel.
            Log.d(LOG_TAG, "Fast mode enabled via MODE_FAST preference");
            return true;
        }

        // Check the office channel
        Office office = getCurrent(context);
        // With no current office, fast mode is off.
        if (office != null) {
            String channel = office.getChannel();
            // Exact, case-sensitive match; calling equals on the literal also handles a null
            // channel, which yields false.
            boolean fastMode = "fast".equals(channel);
            Log.d(LOG_TAG, "Office " + office.getCode() + " has channel: " + channel + ", fast mode: " + fastMode);
            return fastMode;
        }

        Log.d(LOG_TAG, "No office found or no channel info, fast mode disabled");
        return false;
    }

    /**
     * Fabrique une instance d'office à partir du curseur fourni en paramètre.
     *
     * @param cursor Le curseur sur les offices
     *
     * @return Une instance office
     */
    public static Office fromCursor(Cursor cursor) {
        // The id, code, companyCode and label columns are read without checking, so the cursor
        // must include them.
        int colIdOffice = cursor.getColumnIndex(_ID);
        int colCode = cursor.getColumnIndex("code");
        int colCompanyCode = cursor.getColumnIndex("companyCode");
        int colLabel = cursor.getColumnIndex("label");
        int colRevision = cursor.getColumnIndex("revision");
        int colFlagValid = cursor.getColumnIndex("flag_valid");
        int colChannel = cursor.getColumnIndex("channel");
        
        Office office = new Office(
            cursor.getInt(colIdOffice),
            cursor.getString(colCode),
            cursor.getString(colCompanyCode),
            cursor.getString(colLabel));

        // A column that is absent returns -1, and the field then keeps its default (0 or null),
        // which lets narrow projections still build an Office.
        if (colRevision != -1) {
            office.setRevision(cursor.getInt(colRevision));
        }

        if (colFlagValid != -1) {
            office.setFlagValid(cursor.getInt(colFlagValid));
        }
        
        if (colChannel != -1) {
            office.setChannel(cursor.getString(colChannel));
        }
        return office;
    }

    /**
     * Teste la validité de l'office
     *
     * @return true si valide, false sinon
     */
    public boolean isValid() {
        // Every check must pass. For example, an office with id 3, a code and a label but revision
        // 0 is invalid. The company code, channel and flagValid are not checked.
        boolean valid = getId() > 0;
        if (valid) {
            valid = getCode() != null && !getCode().isEmpty();
        }
        if (valid) {
            valid = getLabel() != null && !getLabel().isEmpty();
        }
        if (valid) {
            valid = getRevision() > 0;
        }
        return valid;
    }

    // region Accessors
    public String getChannel() {
        return channel;
    }

    public String getCode() {
        return code;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public int getFlagValid() {
        return flagValid;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public int getRevision() {
        return revision;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setFlagValid(int flagValid) {
        this.flagValid = flagValid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public ContentValues toContentValues() {
        // The initial capacity 7 matches the most keys this method puts.
        ContentValues contentValues = new ContentValues(7);
        contentValues.put(_ID, getId());
        contentValues.put("revision", getRevision());
        contentValues.put("code", getCode());
        contentValues.put("companyCode", getCompanyCode());
        contentValues.put("label", getLabel());
        contentValues.put("flag_valid", getFlagValid());
        // A null channel adds no key at all, rather than writing NULL to the column.
        if (getChannel() != null) {
            contentValues.put("channel", getChannel());
        }
        return contentValues;
    }

    // endregion
}
