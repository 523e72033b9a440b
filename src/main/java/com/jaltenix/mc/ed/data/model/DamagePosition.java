/*
 * Models a damage position row and moves it between content-provider cursors, ContentValues and
 * Gson JSON, whose keys differ from the column names: JSON "archive" fills enable, and "fr_FR" and
 * "en_EN" fill the two position texts. The static finders query the damage-positions provider and
 * turn each row into an object through fromCursor. createLoader reuses findAllInNames to leave
 * positions whose names are photo-position keys out of a loader over the view provider. getArea
 * loads the linked area by idArea through the areas provider and caches it on the instance.
 */
package com.jaltenix.mc.ed.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.gson.annotations.SerializedName;
import com.jaltenix.mc.ed.data.contentproviders.AreasProvider;
import com.jaltenix.mc.ed.data.contentproviders.DamagePositionsProvider;
import com.jaltenix.mc.ed.data.contentproviders.VDamagePositionProvider;
import com.jaltenix.mc.mrz.utils.DateUtils;
import com.jaltenix.mc.ed.views.PhotoPosition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DamagePosition implements BaseColumns, Serializable {

    private static final String LOG_TAG = DamagePosition.class.getSimpleName();

    private static final long serialVersionUID = 4381416702815466187L;

    private int id;
    private int revision;
    private Area area;

    /**
     * Gson fills this from the JSON key "archive", while the database column is "enable"; the
     * loader keeps only rows where this string is "0".
     */
    @SerializedName("archive")
    private String enable;

    @SerializedName("fr_FR")
    private String position;

    @SerializedName("en_EN")
    private String positionEN;

    @SerializedName("id_area")
    private int idArea;

    @SerializedName("name")
    private String name;
    @SerializedName("order")
    private int sort;

    @SerializedName("is_default")
    private String isDefault;


    /**
     * Reads the row the cursor currently points at, looking columns up by name, so the cursor must
     * already be moved onto a row. The area is not loaded here and stays null until getArea or
     * setArea fills it.
     */
    public static DamagePosition fromCursor(Cursor cursor) {
        int i_id = cursor.getColumnIndex(BaseColumns._ID);
        int i_position = cursor.getColumnIndex("position");
        int i_positionEN = cursor.getColumnIndex("position_en");
        int i_idArea = cursor.getColumnIndex("id_area");
        int i_name = cursor.getColumnIndex("name");
        int i_enable = cursor.getColumnIndex("enable");
        int i_is_default = cursor.getColumnIndex("is_default");
        int i_revision = cursor.getColumnIndex("revision");

        DamagePosition obj = new DamagePosition();
        obj.setId(cursor.getInt(i_id));
        obj.setPosition(cursor.getString(i_position));
        obj.setPositionEN(cursor.getString(i_positionEN));
        obj.setName(cursor.getString(i_name));
        obj.setIdArea(cursor.getInt(i_idArea));
        obj.setEnable(cursor.getString(i_enable));
        obj.setIsDefault(cursor.getString(i_is_default));
        obj.setRevision(cursor.getInt(i_revision));

        return obj;
    }


    @Nullable
    public static DamagePosition findByName(Context context, String name) {
        DamagePosition obj = null;
        String selection = "name = ?";
        String[] selectionArgs = new String[]{name};
        // Only the first matching row is used and any later rows with the same name are ignored.
        // Null comes back when nothing matches or the provider returns no cursor.
        Cursor cursor = context.getContentResolver().query(DamagePositionsProvider.CONTENT_URI, null, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                obj = DamagePosition.fromCursor(cursor);
            }
            cursor.close();
        }

        return obj;
    }


    @NonNull
    public static Loader<Cursor> createLoader(Context context) {
        // Collects the ids of the positions whose names are photo-position keys, so the loader
        // below can leave those rows out.
        List<DamagePosition> positions = findAllInNames(context);
        String[] positionIds = new String[positions.size()];
        for (int i = 0; i < positions.size(); i++) {
            positionIds[i] = String.valueOf(positions.get(i).getId());
        }

        StringBuilder ids = DateUtils.makePlaceholders(positions);
        // The argument order must follow the placeholders: the two flags first, then one id per
        // placeholder. With photo positions 3 and 7 the arguments become {"0", "0", "3", "7"},
        // which keeps rows whose enable and is_default are both "0" and whose id is neither 3 nor
        // 7.
        String selection = "enable = ? AND is_default = ? AND _id NOT IN ( " + ids + " )";
        String[] selectionArgs = new String[2 + positionIds.length];
        selectionArgs[0] = "0";
        selectionArgs[1] = "0";
        System.arraycopy(positionIds, 0, selectionArgs, 2, positionIds.length);

        // Orders by area_sort and then by sort, so rows are grouped by area order before position
        // order. area_sort is read from the columns of the view provider.
        return new CursorLoader(context,
                VDamagePositionProvider.CONTENT_URI,
                null,
                selection,
                selectionArgs,
                "area_sort ASC, sort ASC"
        );
    }


    @Nullable
    public static DamagePosition findDefault(Context context) {
        DamagePosition obj = null;
        String selection = "is_default = ?";
        String[] selectionArgs = new String[]{"1"};
        Cursor cursor = context.getContentResolver().query(DamagePositionsProvider.CONTENT_URI, null, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                obj = DamagePosition.fromCursor(cursor);
            }
            cursor.close();
        }

        return obj;
    }


    /**
     * Builds an IN clause with one argument per PhotoPosition key and returns every matching row
     * in provider order. An empty list comes back when nothing matches or no cursor is returned.
     */
    public static List<DamagePosition> findAllInNames(Context context) {
        List<DamagePosition> objs = new ArrayList<>();
        List<String> strings = PhotoPosition.Companion.getKeys();
        StringBuilder s = DateUtils.makePlaceholders(strings);

        String selection = "name IN ( " + s + " )";
        String[] selectionArgs = strings.toArray(new String[0]);
        Cursor cursor = context.getContentResolver().query(DamagePositionsProvider.CONTENT_URI, null, selection, selectionArgs, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    objs.add(DamagePosition.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return objs;
    }


    /**
     * Maps each row's id to its revision, querying only those two columns. Rows with an id of 0 or
     * below are skipped, and a repeated id keeps the revision of the last row read.
     */
    public static HashMap<Integer, Integer> getRevisions(Context context) {
        HashMap<Integer, Integer> revisions = new HashMap<>();

        Cursor cursor = context.getContentResolver().query(DamagePositionsProvider.CONTENT_URI,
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


    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * Writes the same column names that fromCursor reads, plus sort, so a row stored from these
     * values can be read back by fromCursor.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues(10);

        values.put(BaseColumns._ID, getId());
        values.put("revision", getRevision());
        values.put("position", getPosition());
        values.put("position_en", getPositionEN());
        values.put("name", getName());
        values.put("id_area", getIdArea());
        values.put("sort", getSort());
        values.put("enable", getEnable());
        values.put("is_default", getIsDefault());

        return values;
    }

    @Nullable
    public Area getArea(Context context) {
        // Caches the area after the first successful lookup. When no area row matches idArea, null
        // is returned and nothing is cached, so the next call queries again.
        Area area = this.area;
        if (null == area) {
            String sel = "_id = ?";
            String[] args = new String[]{Integer.toString(idArea)};
            Cursor cursor = context.getContentResolver().query(AreasProvider.CONTENT_URI, null, sel, args, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {

                    area = Area.fromCursor(cursor);
                    this.area = area;

                }
                cursor.close();
            }

        }

        return area;
    }

    public String getEnable() {
        return enable;
    }

    public int getId() {
        return id;
    }

    public int getIdArea() {
        return idArea;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public String getName() {
        return name;
    }

    public String getPosition() {
        return position;
    }

    public String getPositionEN() {
        return positionEN;
    }


    /**
     * Only an exact default locale of "fr_FR" picks the French text. Any other value, such as
     * "fr_BE", "fr" or "de_DE", returns positionEN.
     */
    public String getLocalizedPosition() {
        String locale = Locale.getDefault().toString();
        switch (locale) {
            case "fr_FR":
                return position;
            default:
                return positionEN;
        }
    }


    public int getRevision() {
        return revision;
    }

    public int getSort() {
        return sort;
    }

    /**
     * Compares the name with each PhotoPosition key and stops at the first match. A null name
     * throws NullPointerException, because equals is called on it.
     */
    public boolean isNameInDamageNames() {
        boolean isNameInDamageNames = false;
        for (PhotoPosition photoPosition : PhotoPosition.values()) {
            if (getName().equals(photoPosition.getKey())) {
                isNameInDamageNames = true;
                break;
            }
        }
        return isNameInDamageNames;
    }

    public void setArea(Area area) {
        this.area = area;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "DamagePosition{" +
                "id=" + id +
                ", revision=" + revision +
                ", area=" + area +
                ", enable='" + enable + '\'' +
                ", position='" + position + '\'' +
                ", positionEN='" + positionEN + '\'' +
                ", idArea=" + idArea +
                ", sort=" + sort +
                ", isDefault=" + isDefault +
                '}';
    }

    public void setIdArea(int idArea) {
        this.idArea = idArea;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setPositionEN(String positionEN) {
        this.positionEN = positionEN;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }
}
