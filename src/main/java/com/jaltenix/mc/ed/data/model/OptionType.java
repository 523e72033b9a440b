/*
 * Reads option types from content providers and picks a display name by the device locale. Office
 * queries go through a view provider that also exposes section ordering. Each query is offered
 * both as an immediate list and as an asynchronous CursorLoader, and the two share one selection.
 * Single lookups and the revision map use the plain table provider. fromCursor turns one cursor
 * row into an object. getSectionType loads the linked section type on first use and caches it on
 * the instance.
 */
package com.jaltenix.mc.ed.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import androidx.loader.content.CursorLoader;

import com.google.gson.annotations.SerializedName;
import com.jaltenix.mc.ed.data.contentproviders.OptionTypesProvider;
import com.jaltenix.mc.ed.data.contentproviders.SectionTypesProvider;
import com.jaltenix.mc.ed.data.contentproviders.VOptionTypeProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Gson fills it by the annotated JSON names, so the JSON keys enable, order and en_EN land in
 * visible, sort and en_GB.
 */
public class OptionType implements BaseColumns, Serializable {
    private static final String LOG_TAG = OptionType.class.getSimpleName();
    private static final long serialVersionUID = -1798988546905640580L;

    /**
     * Cache for getSectionType. It is filled either by setSectionType or by the first successful
     * lookup.
     */
    private SectionType sectionType;

    public int flagValid;
    private int id;
    private int revision;
    @SerializedName("id_section_type")
    private int idSectionType;
    @SerializedName("id_office")
    private int idOffice;
    private String name;
    private int valid;
    @SerializedName("enable")
    private int visible;
    private String fr_FR;
    @SerializedName("en_EN")
    private String en_GB;
    private String en_US;
    @SerializedName("order")
    private int sort;

    public static final int INVALID       = 0;
    public static final int VALID_FLAG    = 1;
    public static final int CHILD_INVALID = 2;

    public OptionType() {}

    /**
     * Creates entity from db result
     * @param cursor cursor
     * @return entity from cursor
     */
    public static OptionType fromCursor(Cursor cursor) {
        // The cursor must already be positioned on a row. id_office, valid, visible and flag_valid
        // are not read, so they stay 0 on the returned object.
        final int idIndex = cursor.getColumnIndex("_id");
        final int nameIndex = cursor.getColumnIndex("name");
        final int revIndex = cursor.getColumnIndex("revision");
        final int sectionIdIndex = cursor.getColumnIndex("id_section_type");
        final int frIndex = cursor.getColumnIndex("fr_FR");
        final int gbIndex = cursor.getColumnIndex("en_GB");
        final int usIndex = cursor.getColumnIndex("en_US");
        final int sortIndex = cursor.getColumnIndex("sort");


        OptionType obj = new OptionType();
        obj.setId(cursor.getInt(idIndex));
        obj.setName(cursor.getString(nameIndex));
        obj.setRevision(cursor.getInt(revIndex));
        obj.setIdSectionType(cursor.getInt(sectionIdIndex));
        obj.setFrFr(cursor.getString(frIndex));
        obj.setEnGb(cursor.getString(gbIndex));
        obj.setEnUs(cursor.getString(usIndex));
        obj.setSort(cursor.getInt(sortIndex));

        return obj;
    }

    /**
     * Fetches visible option types from database by office. When includeAllowance is set it
     * fetches all types, otherwise all except for allowance
     * @param context context
     * @param idOffice id of office
     * @param includeAllowance whether the allowance type is included
     * @return List of option types
     */
    public static List<OptionType> loadByOffice(Context context, int idOffice, boolean includeAllowance) {
        // Rows of the given office and of office 0 both match, and only visible = 1 rows are kept.
        // For example idOffice 7 without allowance binds 7, 0, 1 and "allowance" to the four
        // placeholders in order.
        ArrayList<OptionType> optionTypes = new ArrayList<>();
        String[] args;
        String selection;

        if (!includeAllowance) {
            args = new String[] {
                    Integer.toString(idOffice),
                    "0",
                    "1",
                    "allowance"
            };
            selection = "(id_office = ? OR id_office = ? ) AND visible = ? AND name != ?";
        } else {
            args = new String[] {
                    Integer.toString(idOffice),
                    "0",
                    "1"
            };
            selection = "(id_office = ? OR id_office = ? ) AND visible = ?";
        }


        // The view supplies section_sort, so types are grouped by their section's order first and
        // then by their own sort value.
        Cursor cursor = context.getContentResolver().query(
                VOptionTypeProvider.CONTENT_URI,
                null,
                selection,
                args,
                "section_sort ASC, sort ASC"
        );
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    optionTypes.add(OptionType.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return optionTypes;
    }

    /**
     * Creates an async loader for option-types by office and whether allowance is included
     * @param context app context
     * @param idOffice office id
     * @param includeAllowance whether the allowance type is included
     * @return CursorLoader
     */
    public static CursorLoader createLoader(Context context, int idOffice, boolean includeAllowance) {
        // The selection and sort order mirror loadByOffice, so a loader and a direct load return
        // the same rows; a change to one belongs in both.
        String[] args;
        String selection;
        if (!includeAllowance) {
            args = new String[] {
                    Integer.toString(idOffice),
                    "0",
                    "1",
                    "allowance"
            };
            selection = "(id_office = ? OR id_office = ? ) AND visible = ? AND name != ?";
        } else {
            args = new String[] {
                    Integer.toString(idOffice),
                    "0",
                    "1"
            };
            selection = "(id_office = ? OR id_office = ? ) AND visible = ?";
        }
        return new CursorLoader(
                context,
                VOptionTypeProvider.CONTENT_URI,
                null,
                selection,
                args,
                "section_sort ASC, sort ASC"
        );
    }

    /**
     * Delegates straight to loadByOffice.
     */
    public static List<OptionType> getOptionTypes(Context context, int idOffice, boolean includeAllowance) {
        return loadByOffice(context, idOffice, includeAllowance);
    }

    /**
     * Delegates straight to createLoader.
     */
    public static CursorLoader getAllOfficeOptionTypes(Context context, int idOffice, boolean includeAllowance) {
        return createLoader(context, idOffice, includeAllowance);
    }

    /**
     * Retrieves the revisions of all stored option types.
     * @param context app context
     * @return map of revisions by id
     */
    public static HashMap<Integer, Integer> getRevisions(Context context) {
        // Built the same way as Option.getRevisions but over the option type table. Ids of 0 or
        // less are skipped.
        final HashMap<Integer, Integer> list = new HashMap<>();
        Cursor cursor = context.getContentResolver().query(
                OptionTypesProvider.CONTENT_URI,
                new String[]{
                        "_id",
                        "revision" },
                null,
                null,
                null
        );
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndex("_id");
                int revIndex = cursor.getColumnIndex("revision");
                do {
                    int id = cursor.getInt(idIndex);
                    int rev = cursor.getInt(revIndex);
                    if (id > 0)
                        list.put(id, rev);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Provides localized option type name by current locale
     * @param obj option type
     * @return String with localized name
     */
    public static String localizedNameOf(OptionType obj) {
        // Locale.toString gives language and country joined by an underscore, for example fr_FR.
        // Any other value, such as fr_CA or a bare en, falls to the en_GB text, even when that
        // text is null.
        String currentLanguage = Locale.getDefault().toString();
        switch (currentLanguage) {
            case "fr_FR" :
                return obj.getFrFr();
            case "en_US":
                return obj.getEnUs();
            case "en_GB": default:
                return obj.getEnGb();
        }

    }

    /**
     * Provides loaded OptionType by its id otherwise null
     * @param context context
     * @param id id
     * @return OptionType object if found otherwise null
     */
    public static OptionType loadById(Context context, int id) {
        // Queries the table provider by _id and builds the object from the first row only. It
        // returns null when no row matches or the cursor is null.
        OptionType optionType = null;
        String[] args = { Integer.toString(id) };
        Cursor cursor = context.getContentResolver().query(OptionTypesProvider.CONTENT_URI,
                null, "_id = ?", args , null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                optionType = OptionType.fromCursor(cursor);
            }
            cursor.close();
        }
        return optionType;
    }

    public String getFrFr() {
        return fr_FR;
    }

    public void setFrFr(String fr) {
        this.fr_FR = fr;
    }

    public String getEnGb() {
        return en_GB;
    }

    public void setEnGb(String gb) {
        this.en_GB = gb;
    }

    public String getEnUs() {
        return en_US;
    }

    public void setEnUs(String us) {
        this.en_US = us;
    }

    public int getSort() {
        return this.sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdOffice() {
        return idOffice;
    }

    public void setIdOffice(int idOffice) {
        this.idOffice = idOffice;
    }

    public int getFlagValid() {
        return flagValid;
    }

    public void setFlagValid(int flagValid) {
        this.flagValid = flagValid;
    }

    public int getIdSectionType() {
        return idSectionType;
    }

    public void setIdSectionType(int idSectionType) {
        this.idSectionType = idSectionType;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // _id is written here, unlike in Option.toContentValues, so stored rows keep the ids the
        // objects carry. The cached sectionType is not stored.
        values.put("_id", getId());
        values.put("revision", getRevision());
        values.put("id_office", getIdOffice());
        values.put("id_section_type", getIdSectionType());
        values.put("name", getName());
        values.put("valid", getValid());
        values.put("visible", getVisible());
        values.put("fr_FR", getFrFr());
        values.put("en_GB", getEnGb());
        values.put("en_US", getEnUs());
        values.put("flag_valid", getFlagValid());
        values.put("sort", getSort());

        return values;
    }

    /**
     * Checks stop at the first failure. && binds tighter than ||, so the translation check passes
     * when any one of the three names is non-empty. For example id 4, name "x", valid 1, visible
     * 0, only en_US set and revision 2 pass.
     */
    public boolean isValid() {
        boolean valid = getId() > 0;
        if (valid)
            valid = getName() != null && !getName().isEmpty();
        if (valid)
            valid = getValid() == 0 || getValid() == 1;
        if (valid)
            valid = getVisible() == 0 || getVisible() == 1;
        if (valid)
            valid = getFrFr() != null && !getFrFr().isEmpty() ||
                    getEnGb() != null && !getEnGb().isEmpty() ||
                    getEnUs() != null && !getEnUs().isEmpty();
        if (valid)
            valid = getRevision() > 0;

        return valid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getValid() {
        return valid;
    }

    public void setValid(int valid) {
        this.valid = valid;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public int getRevision() {
        return revision;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    /**
     * Retrieves localized name of the option type
     * @return localized name
     */
    public String getLocalizedName() {
        // Exact locale matches come first and may return null or empty text. Other locales try
        // en_GB, then en_US, and end on fr_FR whatever it holds. localizedNameOf, by contrast,
        // uses en_GB for every other locale.
        if (Locale.getDefault().toString().equals("fr_FR")) {
            return getFrFr();
        }

        if (Locale.getDefault().toString().equals("en_GB")) {
            return getEnGb();
        }

        if (Locale.getDefault().toString().equals("en_US")) {
            return getEnUs();
        }

        if (getEnGb() != null && !getEnGb().isEmpty())
            return getEnGb();
        if (getEnUs() != null && !getEnUs().isEmpty())
            return getEnUs();

        return getFrFr();

    }

    /**
     * Checks whether it's an allowance option type
     * @return true if it's an allowance option otherwise false
     */
    public boolean isAllowance() {
       // Requires a non-null name. The comparison is exact and case-sensitive, matching the
       // "allowance" value excluded by loadByOffice.
       return name.equals("allowance");
    }

    public void setSectionType(SectionType sectionType) {
        this.sectionType = sectionType;
    }

    /**
     * The first call with no cached value queries the section type table by idSectionType. When no
     * row is found the cache stays null and the next call queries again. Changing idSectionType
     * afterwards does not refresh a value that is already cached.
     */
    public SectionType getSectionType(Context context) {
        if (sectionType == null) {
            Cursor cursor = null;
            String[] args = { Integer.toString(idSectionType) };

            cursor = context.getContentResolver().query(SectionTypesProvider.CONTENT_URI,
                    null,
                    "_id = ?",
                    args,
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    sectionType = SectionType.fromCursor(cursor);
                }
                cursor.close();
            }
        }
        return sectionType;
    }
}
