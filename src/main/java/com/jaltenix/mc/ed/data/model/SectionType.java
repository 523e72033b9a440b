/*
 * Models a section type record. Gson fills it from JSON, the content provider at
 * SectionTypesProvider.CONTENT_URI stores it, and it picks a display label from the device locale.
 * fromCursor and toContentValues use the same ten column names, so a row written by one reads back
 * fully through the other. findById and getRevisionsById query that provider, and both close their
 * cursor. isValid decides whether a record carries enough data to use, and the two label methods
 * differ only in how they fall back when the locale has no matching column.
 */
package com.jaltenix.mc.ed.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.annotations.SerializedName;
import com.jaltenix.mc.ed.data.contentproviders.SectionTypesProvider;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;

public class SectionType implements BaseColumns, Serializable {
    private static final String LOG_TAG = "SectionType";
    /**
     * Keep this value fixed, or instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = -3897843698597824773L;

    public static final int INVALID = 0;
    public static final int VALID_FLAG = 1;
    public static final int CHILD_INVALID = 2;

    private String fr_FR;
    /**
     * Gson fills this from the JSON key en_EN, while the database column is en_GB.
     */
    @SerializedName("en_EN")
    private String en_GB;
    private String en_US;

    /**
     * Public, and also settable through setFlagValid. It is stored in the flag_valid column.
     */
    public int flagValid;
    private int id;
    private String name;
    private int revision;
    /**
     * Gson fills this from the JSON key order, while the database column is sort.
     */
    @SerializedName("order")
    private int sort;
    private int valid;
    private int visible;

    /**
     * Reads the first row of the cursor, then closes it.
     *
     * @param cursor Cursor to read, may be null.
     * @return The section type read, or an empty one.
     */
    public static SectionType fromCursor(Cursor cursor) {
        // Returned as-is, with id 0 and null labels, when the cursor is null or empty, so isValid
        // reports false for a lookup that found nothing.
        SectionType sectionType = new SectionType();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The query must return all ten columns read below; findById gets them by passing
                // a null projection.
                int iId = cursor.getColumnIndex("_id");
                int iRevision = cursor.getColumnIndex("revision");
                int iName = cursor.getColumnIndex("name");
                int iVisible = cursor.getColumnIndex("visible");
                int iSort = cursor.getColumnIndex("sort");
                int iValid = cursor.getColumnIndex("valid");
                int iFlagValid = cursor.getColumnIndex("flag_valid");
                int iFrFR = cursor.getColumnIndex("fr_FR");
                int iEnGB = cursor.getColumnIndex("en_GB");
                int iEnUS = cursor.getColumnIndex("en_US");

                sectionType.setId(cursor.getInt(iId));
                sectionType.setName(cursor.getString(iName));
                sectionType.setRevision(cursor.getInt(iRevision));
                sectionType.setVisible(cursor.getInt(iVisible));
                sectionType.setSort(cursor.getInt(iSort));
                sectionType.setValid(cursor.getInt(iValid));
                sectionType.setFlagValid(cursor.getInt(iFlagValid));
                sectionType.setFrFR(cursor.getString(iFrFR));
                sectionType.setEnGB(cursor.getString(iEnGB));
                sectionType.setEnUS(cursor.getString(iEnUS));
            }
            // The cursor is closed here even when it had no rows, so callers must not use it
            // afterwards.
            cursor.close();
        }
        return sectionType;
    }

    /**
     *
     * @param context Current context, allows content provider access.
     * @return A map that every sectionId and its revision.
     */
    public static HashMap<Integer, Integer> getRevisionsById(Context context) {
        HashMap<Integer, Integer> revisionsById = new HashMap<>();

        String[] projection = {"_id", "revision"};
        Cursor cursor = context.getContentResolver().query(SectionTypesProvider.CONTENT_URI, projection, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int iId = cursor.getColumnIndex("_id");
                int iRevision = cursor.getColumnIndex("revision");

                do {
                    int id = cursor.getInt(iId);
                    int revision = cursor.getInt(iRevision);

                    // Rows with an id of 0 or below are left out, and a repeated id keeps the last
                    // revision read.
                    if (id > 0) {
                        revisionsById.put(id, revision);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return revisionsById;
    }

    /**
     * @param context Current context, allows content provider access.
     * @param id Id of the section type to find.
     * @return The section type found, or an empty one.
     */
    public static SectionType findById(Context context, int id) {
        String whereClause = "_id = ?";
        String[] whereArgs = {Integer.toString(id)};
        // A null projection returns every column, which fromCursor needs.
        Cursor cursor = context.getContentResolver().query(SectionTypesProvider.CONTENT_URI, null, whereClause, whereArgs, null);
        return SectionType.fromCursor(cursor);
    }

    public ContentValues toContentValues() {
        // The 9 is only the initial capacity; ten values are put, and the map grows to hold them.
        ContentValues contentValues = new ContentValues(9);
        contentValues.put("_id", getId());
        contentValues.put("revision", getRevision());
        contentValues.put("name", getName());
        contentValues.put("valid", getValid());
        contentValues.put("visible", getVisible());
        contentValues.put("fr_FR", getFrFR());
        contentValues.put("en_GB", getEnGB());
        contentValues.put("en_US", getEnUS());
        contentValues.put("flag_valid", getFlagValid());
        contentValues.put("sort", getSort());
        return contentValues;
    }

    public boolean isValid() {
        // Each check below runs only if the previous one passed. For example, id 5, name "x",
        // valid 1, only en_US filled and revision 0 gives false at the last step.
        boolean valid = (getId() > 0);

        if (valid) {
            valid = (getName() != null) && !getName().isEmpty();
        }

        if (valid) {
            valid = (getValid() > 0);
        }
        if (valid) {
            valid = ((getFrFR() != null) && !getFrFR().isEmpty())
                    || ((getEnGB() != null) && !getEnGB().isEmpty())
                    || ((getEnUS() != null) && !getEnUS().isEmpty());
        }
        if (valid) {
            valid = getRevision() > 0;
        }
        return valid;
    }

    public String getEnGB() {
        return en_GB;
    }

    public String getEnUS() {
        return en_US;
    }

    public String getFrFR() {
        return fr_FR;
    }

    public int getFlagValid() {
        return flagValid;
    }

    public int getId() {
        return id;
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

    public int getValid() {
        return valid;
    }

    public String getLabel() {
        // Locale.toString gives language_COUNTRY, such as "fr_FR". A locale with a variant or
        // script gives a longer string, and that falls to the last branch.
        String langCountry = Locale.getDefault().toString();
        String label;

        // An exact match returns that column even when it is null or empty, without falling back.
        if (langCountry.equals("fr_FR")) {
            label = getFrFR();
        } else if (langCountry.equals("en_GB")) {
            label = getEnGB();
        } else if (langCountry.equals("en_US")) {
            label = getEnUS();
        } else {
            // Any other locale tries en_GB, then en_US, and only then fr_FR, skipping null or
            // empty values.
            if ((getEnGB() != null) && !getEnGB().isEmpty()) {
                label = getEnGB();
            } else if ((getEnUS() != null) && !getEnUS().isEmpty()) {
                label = getEnUS();
            } else {
                label = getFrFR();
            }
        }
        return label;
    }

    public int getVisible() {
        return visible;
    }

    public String getLocalizedLabel() {
        String label;
        String langCountry = Locale.getDefault().toString();

        // Unlike getLabel, any other locale gets en_GB without a check. On de_DE with only fr_FR
        // filled, getLabel gives the French text but this returns null.
        switch (langCountry) {
            case "fr_FR":
                label = getFrFR();
                break;
            case "en_GB":
                label = getEnGB();
                break;
            case "en_US":
                label = getEnUS();
                break;
            default:
                label = getEnGB();
                break;
        }

        return label;
    }

    public void setEnGB(String enGb) {
        this.en_GB = enGb;
    }

    public void setEnUS(String enUs) {
        this.en_US = enUs;
    }

    public void setFrFR(String frFr) {
        this.fr_FR = frFr;
    }

    public void setFlagValid(int flagValid) {
        this.flagValid = flagValid;
    }

    public void setId(int id) {
        this.id = id;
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

    public void setValid(int valid) {
        this.valid = valid;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }
}
