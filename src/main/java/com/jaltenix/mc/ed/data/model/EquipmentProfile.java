/*
 * Describes an equipment profile: flags and unit choices that decide which identity fields and
 * meter inputs an equipment screen shows. The profile moves between JSON (through the Gson key
 * names), a row of EquipmentProfileProvider (through ContentValues and Cursor) and Java
 * serialization. findById and exists query the provider by _id, save inserts a new row, and update
 * rewrites the row with the same _id, so update changes nothing unless that row already exists.
 * getVisibility and getUnitText turn each UI constant into a View visibility or a unit label,
 * using the boolean flags and the tankLevel and adBlue strings compared against enum constant
 * names.
 */
package com.jaltenix.mc.ed.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.data.contentproviders.EquipmentProfileProvider;

import java.io.Serializable;

/**
 * Equipment profile representation
 *
 */
public class EquipmentProfile implements BaseColumns, Serializable {
    /**
     * A fixed serialVersionUID lets serialized instances be read back as long as the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = -7309454872558007815L;

    /**
     * Holds the name of an AdBlue constant. getVisibility and isUnmetered call equals on it, so it
     * must be non-null before those are called.
     */
    @SerializedName("adblue")
    private String adBlue;
    @SerializedName("distance")
    private boolean distance;
    @SerializedName("id")
    private int id;
    @SerializedName("platenumber")
    private boolean identImmat;
    @SerializedName("serial")
    private boolean identSerial;
    /**
     * Has no getter or setter, so it is set only through the constructor, fromCursor or Gson.
     */
    @SerializedName("id_remote")
    private boolean identIdRemote;
    /**
     * Holds the name of a TankLevel constant, compared case-sensitively. Like adBlue, it must be
     * non-null before getVisibility, getUnitText for the tank level field, or isUnmetered runs.
     */
    @SerializedName("tanklevel")
    private String tankLevel;
    @SerializedName("timemeter")
    private boolean timeMeter;

    /**
     * One constant per input widget of the equipment screen; getVisibility and getUnitText switch
     * on these.
     */
    public enum UI {
        TEXT_VIEW_IMMAT,
        TEXT_VIEW_SERIAL,
        TEXT_VIEW_ID_REMOTE,
        EDIT_TEXT_DISTANCE,
        EDIT_TEXT_TANK_LEVEL,
        SEEK_BAR_TANK_LEVEL,
        EDIT_TEXT_TIME_METER,
        EDIT_TEXT_ADBLUE,
        SEEK_BAR_ADBLUE,
        TEXT_VIEW_ENERGY_TYPE
    }

    /**
     * LITER, KILOMETER and HOUR select a free-entry field with the matching unit, EIGHTH selects a
     * seek bar, and NONE hides both.
     */
    public enum TankLevel {
        LITER,
        EIGHTH,
        KILOMETER,
        HOUR,
        NONE
    }

    /**
     * LITER selects an edit text in liters, EIGHTH selects a seek bar, and NONE hides both.
     */
    public enum AdBlue {
        LITER,
        EIGHTH,
        NONE
    }

    /**
     * Leaves every flag false and both strings null, so tankLevel and adBlue must be set before
     * the visibility or unit methods run.
     */
    public EquipmentProfile() {
    }

    /**
     * The argument order (id, three identity flags, distance, timeMeter, tankLevel, adBlue)
     * differs from the field order; fromCursor passes its values in exactly this order.
     */
    public EquipmentProfile(int id, boolean identImmat, boolean identSerial, boolean identIdRemote, boolean distance, boolean timeMeter, String tankLevel, String adBlue) {
        this.id = id;
        this.identImmat = identImmat;
        this.identSerial = identSerial;
        this.identIdRemote = identIdRemote;
        this.distance = distance;
        this.timeMeter = timeMeter;
        this.tankLevel = tankLevel;
        this.adBlue = adBlue;
    }

    public String getAdBlue() {
        return adBlue;
    }

    public boolean getDistance() {
        return distance;
    }

    public int getId() {
        return id;
    }

    public boolean getIdentImmat() {
        return identImmat;
    }

    public boolean getIdentSerial() {
        return identSerial;
    }

    public String getTankLevel() {
        return tankLevel;
    }

    public boolean getTimeMeter() {
        return timeMeter;
    }

    public void setAdBlue(String adBlue) {
        this.adBlue = adBlue;
    }

    public void setDistance(boolean distance) {
        this.distance = distance;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdentImmat(boolean identImmat) {
        this.identImmat = identImmat;
    }

    public void setIdentSerial(boolean identSerial) {
        this.identSerial = identSerial;
    }

    public void setTankLevel(String tankLevel) {
        this.tankLevel = tankLevel;
    }

    public void setTimeMeter(boolean timeMeter) {
        this.timeMeter = timeMeter;
    }

    /**
     * Column names here must match the ones fromCursor reads. Booleans go in as Boolean values,
     * and fromCursor reads them back as ints where 1 means true.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(_ID, id);
        contentValues.put("ident_immat", identImmat);
        contentValues.put("ident_serial", identSerial);
        contentValues.put("ident_id_remote", identIdRemote);
        contentValues.put("distance", distance);
        contentValues.put("tank_level", tankLevel);
        contentValues.put("time_meter", timeMeter);
        contentValues.put("adblue", adBlue);
        return contentValues;
    }

    /**
     * Builds a EquipmentProfile instance from the cursor
     *
     * @param cursor
     * @return EquipmentProfile
     */
    private static EquipmentProfile fromCursor(Cursor cursor) {
        // getColumnIndex returns -1 for an absent column, and all eight columns are read without
        // checking, so the cursor must carry every one of them; findById passes a null projection,
        // which selects all columns.
        int colId = cursor.getColumnIndex(_ID);
        int colIdentImmat = cursor.getColumnIndex("ident_immat");
        int colIdentSerial = cursor.getColumnIndex("ident_serial");
        int colIdentIdRemote = cursor.getColumnIndex("ident_id_remote");
        int colDistance = cursor.getColumnIndex("distance");
        int colTimeMeter = cursor.getColumnIndex("time_meter");
        int colTanklevel = cursor.getColumnIndex("tank_level");
        int colAdBlue = cursor.getColumnIndex("adblue");

        // Any stored int other than 1, such as 0 or 2, becomes false.
        EquipmentProfile equipmentProfile = new EquipmentProfile(
                cursor.getInt(colId),
                cursor.getInt(colIdentImmat) == 1,
                cursor.getInt(colIdentSerial) == 1,
                cursor.getInt(colIdentIdRemote) == 1,
                cursor.getInt(colDistance) == 1,
                cursor.getInt(colTimeMeter) == 1,
                cursor.getString(colTanklevel),
                cursor.getString(colAdBlue)
        );
        return equipmentProfile;
    }

    /**
     * Retrieves an equipment profile from an equipment profile ID
     *
     * @param context The context of the application
     * @return An Equipment profile instance
     */
    @Nullable
    public static EquipmentProfile findById(Context context, int equipmentProfileId) {
        // Returns the first matching row, or null when no row matches or the resolver returns no
        // cursor; the cursor is closed in either case.
        Uri uri = EquipmentProfileProvider.CONTENT_URI;
        String selection = "_id = ?";
        String[] selectionArgs = {Integer.toString(equipmentProfileId)};
        EquipmentProfile equipmentProfile = null;

        Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                equipmentProfile = EquipmentProfile.fromCursor(cursor);
            }

            cursor.close();
        }

        return equipmentProfile;
    }

    /**
     * True only when a query on this profile's own id returns at least one row; a null cursor
     * counts as absent.
     */
    public boolean exists(Context context) {
        boolean result = false;
        boolean hasResult;

        Uri uri = EquipmentProfileProvider.CONTENT_URI;
        String selection = "_id = ?";
        String[] selectionArgs = {Integer.toString(getId())};

        Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
        if (cursor != null) {
            hasResult = cursor.moveToFirst();
            cursor.close();
            result = hasResult;
        }

        return result;
    }

    /**
     * A null context yields an empty string. Only the distance, tank level, time meter and AdBlue
     * edit texts get a unit; every other widget falls through to the empty string at the end.
     */
    public String getUnitText(Context context, UI ui) {
        if (context == null) {
            return "";
        }

        switch (ui) {
            case TEXT_VIEW_IMMAT:
                break;
            case TEXT_VIEW_SERIAL:
                break;
            case TEXT_VIEW_ID_REMOTE:
                break;
            // Always kilometers, whatever the distance flag is.
            case EDIT_TEXT_DISTANCE:
                return context.getString(R.string.unit_kilometer_short);
            case EDIT_TEXT_TANK_LEVEL:
                // The unit follows tankLevel: "KILOMETER" gives the short kilometer string, while
                // "EIGHTH" or "NONE" gives an empty string.
                if (tankLevel.equals(TankLevel.LITER.name())) {
                    return context.getString(R.string.unit_liter_short);
                } else if (tankLevel.equals(TankLevel.KILOMETER.name())) {
                    return context.getString(R.string.unit_kilometer_short);
                } else if (tankLevel.equals(TankLevel.HOUR.name())) {
                    return context.getString(R.string.unit_hour_short);
                } else {
                    return "";
                }
            case SEEK_BAR_TANK_LEVEL:
                break;
            case EDIT_TEXT_TIME_METER:
                return context.getString(R.string.unit_hour_short);
            case EDIT_TEXT_ADBLUE:
                return context.getString(R.string.unit_liter_short);
            case SEEK_BAR_ADBLUE:
                break;
            default:
                break;
        }
        return "";
    }

    /**
     * Starts from GONE, and a widget becomes VISIBLE only when its flag is true or its string
     * matches. For example, tankLevel "EIGHTH" makes SEEK_BAR_TANK_LEVEL and TEXT_VIEW_ENERGY_TYPE
     * visible and leaves EDIT_TEXT_TANK_LEVEL gone.
     */
    public int getVisibility(UI ui) {
        int visibility = View.GONE;

        switch (ui) {
            case TEXT_VIEW_IMMAT:
                if (identImmat) {
                    visibility = View.VISIBLE;
                }
                break;
            case TEXT_VIEW_SERIAL:
                if (identSerial) {
                    visibility = View.VISIBLE;
                }
                break;
            case TEXT_VIEW_ID_REMOTE:
                if (identIdRemote) {
                    visibility = View.VISIBLE;
                }
                break;
            case EDIT_TEXT_DISTANCE:
                if (distance) {
                    visibility = View.VISIBLE;
                }
                break;
            case EDIT_TEXT_TANK_LEVEL:
                // Together with the seek bar case, any one tankLevel value shows at most one of
                // the two tank inputs.
                if (tankLevel.equals(TankLevel.LITER.name())
                    || tankLevel.equals(TankLevel.KILOMETER.name())
                    || tankLevel.equals(TankLevel.HOUR.name())) {
                    visibility = View.VISIBLE;
                }
                break;
            case SEEK_BAR_TANK_LEVEL:
                if (tankLevel.equals(TankLevel.EIGHTH.name())) {
                    visibility = View.VISIBLE;
                }
                break;
            case EDIT_TEXT_TIME_METER:
                if (timeMeter) {
                    visibility = View.VISIBLE;
                }
                break;
            case EDIT_TEXT_ADBLUE:
                if (adBlue.equals(AdBlue.LITER.name())) {
                    visibility = View.VISIBLE;
                }
                break;
            case SEEK_BAR_ADBLUE:
                if (adBlue.equals(AdBlue.EIGHTH.name())) {
                    visibility = View.VISIBLE;
                }
                break;
            case TEXT_VIEW_ENERGY_TYPE:
                // Visible for any tankLevel other than "NONE", including a string that matches no
                // constant.
                if (!tankLevel.equals(TankLevel.NONE.name())) {
                    visibility = View.VISIBLE;
                }
                break;
        }
        return visibility;
    }

    public void save(Context context) {
        // Inserts without checking for an existing row; exists can decide between save and update.
        context.getContentResolver().insert(EquipmentProfileProvider.CONTENT_URI, toContentValues());
    }

    /**
     * Matches on getId(); when no row has that id, nothing is written and no row is created.
     */
    public void update(Context context) {
        Uri uri = EquipmentProfileProvider.CONTENT_URI;
        String selection = "_id = ?";
        String[] selectionArgs = {Integer.toString(getId())};

        context.getContentResolver().update(
            uri,
            toContentValues(),
            selection,
            selectionArgs);
    }

    /**
     * Indique si aucun compteur du profil n'est renseigné (distance, horamètre, niveau de
     * réservoir et AdBlue).
     *
     * @return true si aucun de ces paramètres n'est renseigné
     */
    public boolean isUnmetered() {
        // True only when distance and the time meter are both off and both strings equal "NONE".
        // adBlue is compared with TankLevel.NONE's name, which is the same text as AdBlue.NONE's
        // name.
        return !getDistance() && !hasTimeMeter()
            && tankLevel.equals(TankLevel.NONE.name()) && adBlue.equals(TankLevel.NONE.name());
    }

    /**
     * Returns the same field as getTimeMeter.
     */
    public boolean hasTimeMeter() {
        return timeMeter;
    }

    @Override
    public String toString() {
        return "EquipmentProfile{"
            + "id=" + id
            + ", identImmat=" + identImmat
            + ", identSerial=" + identSerial
            + ", distance=" + distance
            + ", timeMeter=" + timeMeter
            + ", tankLevel='" + tankLevel + '\''
            + ", adBlue='" + adBlue + '\''
            + '}';
    }
}
