/*
 * Models a damage type row with a name key, three localized labels and string flags, converting
 * between content-provider cursors, ContentValues and Gson JSON. The static methods query the
 * damage-types provider. createLoader feeds a loader with rows whose enable and is_default are
 * both "0", ordered by sort; findDefault returns the row flagged "1"; getRevisions maps ids to
 * revisions. getLocalizedName picks one of the three labels from the default locale.
 */
package com.jaltenix.mc.ed.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import androidx.annotation.Nullable;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.gson.annotations.SerializedName;
import com.jaltenix.mc.ed.data.contentproviders.DamageTypesProvider;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DamageType implements BaseColumns, Serializable {
    private static final String LOG_TAG = DamageType.class.getSimpleName();

    private static final long serialVersionUID = 620405026350045009L;

    private int id;
    private int revision;

    /**
     * Gson fills this from the JSON key "en_EN", while fromCursor and toContentValues use the
     * column "en_GB".
     */
    @SerializedName("en_EN")
    private String enGB;
    @SerializedName("en_US")
    private String enUS;
    @SerializedName("fr_FR")
    private String frFR;

    private String name;

    @SerializedName("order")
    private int sort;

    /**
     * Gson fills this from the JSON key "archive", while the database column is "enable".
     */
    @SerializedName("archive")
    private String enable;

    @SerializedName("is_default")
    private String isDefault;

    /**
     * Reads the row the cursor currently points at, looking columns up by name, so the cursor must
     * already be moved onto a row.
     */
    public static DamageType fromCursor(Cursor cursor) {

        int i_id = cursor.getColumnIndex(BaseColumns._ID);
        int i_name = cursor.getColumnIndex("name");
        int i_fr_FR = cursor.getColumnIndex("fr_FR");
        int i_enGB = cursor.getColumnIndex("en_GB");
        int i_enUS = cursor.getColumnIndex("en_US");
        int i_enable = cursor.getColumnIndex("enable");
        int i_is_default = cursor.getColumnIndex("is_default");
        int i_revision = cursor.getColumnIndex("revision");

        DamageType obj = new DamageType();
        obj.setId(cursor.getInt(i_id));
        obj.setName(cursor.getString(i_name));
        obj.setFrFR(cursor.getString(i_fr_FR));
        obj.setEnGB(cursor.getString(i_enGB));
        obj.setEnUS(cursor.getString(i_enUS));
        obj.setEnable(cursor.getString(i_enable));
        obj.setIsDefault(cursor.getString(i_is_default));
        obj.setRevision(cursor.getInt(i_revision));

        return obj;
    }


    /**
     * Only builds the loader; the query runs once a LoaderManager starts it, and then returns rows
     * whose two flags both equal the string "0".
     */
    public static Loader<Cursor> createLoader(Context context) {
        String selection = "enable = ? AND is_default = ?";
        String[] selectionArgs = new String[2];
        selectionArgs[0] = "0";
        selectionArgs[1] = "0";
        return new CursorLoader(context, DamageTypesProvider.CONTENT_URI, null, selection, selectionArgs, "sort ASC");
    }


    @Nullable
    public static DamageType findDefault(Context context) {
        DamageType obj = null;
        String selection = "is_default = ?";
        String[] selectionArgs = new String[]{"1"};
        // Takes the first row whose is_default equals "1". Null comes back when no row matches or
        // the provider gives no cursor.
        Cursor cursor = context.getContentResolver().query(DamageTypesProvider.CONTENT_URI, null, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                obj = DamageType.fromCursor(cursor);
            }
            cursor.close();
        }
        return obj;
    }


    /**
     * Rows with an id of 0 or below are left out of the map, and a repeated id keeps the revision
     * of the last row read.
     */
    public static Map<Integer, Integer> getRevisions(Context context) {
        Map<Integer, Integer> revisions = new HashMap<>();

        Cursor cursor = context.getContentResolver().query(DamageTypesProvider.CONTENT_URI,
                new String[]{BaseColumns._ID, "revision"},
                null,
                null,
                null);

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

    /**
     * Matches the whole default locale string: "fr_FR" gives frFR and "en_US" gives enUS. Every
     * other value, such as "en_CA" or "de_DE", falls back to enGB.
     */
    public String getLocalizedName() {
        String locale = Locale.getDefault().toString();
        switch (locale) {
            case "fr_FR":
                return frFR;
            case "en_US":
                return enUS;
            default:
                return enGB;
        }
    }

    public String getEnGB() {
        return enGB;
    }

    public String getEnUS() {
        return enUS;
    }

    public String getEnable() {
        return enable;
    }

    public String getFrFR() {
        return frFR;
    }

    public int getId() {
        return id;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public String getName() {
        return name;
    }

    public int getRevision() {
        return revision;
    }

    public int getSort() {
        return sort;
    }

    /**
     * A null name throws NullPointerException here, since equals is called on it.
     */
    public boolean isSeeNote() {
        return name.equals("see_note");
    }

    public void setEnGB(String enGB) {
        this.enGB = enGB;
    }

    public void setEnUS(String enUS) {
        this.enUS = enUS;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public void setFrFR(String frFR) {
        this.frFR = frFR;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * Uses the column names that fromCursor reads, plus sort, so stored rows read back the same
     * way.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues(9);

        values.put(BaseColumns._ID, getId());
        values.put("revision", getRevision());
        values.put("name", getName());
        values.put("fr_FR", getFrFR());
        values.put("en_GB", getEnGB());
        values.put("en_US", getEnUS());
        values.put("enable", getEnable());
        values.put("sort", getSort());
        values.put("is_default", getIsDefault());

        return values;
    }

}
