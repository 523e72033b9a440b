/*
 * Maps rows of the photos content provider to Photo objects and back, and builds the queries that
 * list, insert, update and delete those rows by vehicle, status, name or id. Reads go through
 * fromCursor, which also fills the cached damage position when the cursor comes from the joined
 * positions view; writes go through toContentValues. New rows that are not OLD get a negative _id
 * one below the smallest existing one. Several updates and deletes match rows by file name rather
 * than by id. loadImage fetches the server thumbnail through Glide and, when only prefetching,
 * deletes the local image file once the download is ready.
 */
package com.jaltenix.mc.ed.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.provider.BaseColumns;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.CursorLoader;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.gson.annotations.SerializedName;
import com.jaltenix.mc.equipment.FormListener;
import com.jaltenix.mc.ed.data.contentproviders.DamagePositionsProvider;
import com.jaltenix.mc.ed.data.contentproviders.DamageTypesProvider;
import com.jaltenix.mc.ed.data.contentproviders.PhotosProvider;
import com.jaltenix.mc.ed.data.contentproviders.VPhotoPositionsProvider;
import com.jaltenix.mc.ed.network.NetworkUrls;
import com.jaltenix.mc.mrz.utils.AppLogger;
import com.jaltenix.mc.mrz.utils.DateUtils;
import com.jaltenix.mc.mrz.utils.GlideHelper;
import com.jaltenix.mc.mrz.utils.RandomUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One row of the photos table, read from cursors and written back through PhotosProvider. Gson
 * fills the id fields from the snake_case JSON names below. Positive ids appear to come from the
 * server; insert gives new local rows negative ids.
 */
public class Photo implements BaseColumns, Serializable {

    private static final long serialVersionUID = 3628450879766368820L;
    /**
     * Values for flagValid; the field is stored as-is in the flag_valid column and isValid does
     * not look at it.
     */
    public static final int VALID = 1;
    public static final int INVALID = 0;
    public static final int CHILD_INVALID = 2;
    public static final String FILE_PROVIDER_AUTHORITY = "com.jaltenix.mc.ed.fileprovider";
    /**
     * Zero until set; isValid requires it to be positive, and getRevisionsByVehicle leaves out
     * rows whose id is not positive.
     */
    public int id;
    /**
     * Image file name; the name-based update and delete methods match rows on it, and
     * deleteImageFile uses it to find the file in the external pictures directory.
     */
    public String name;
    /**
     * Thumbnail name; getDisplayName falls back to name when this is null or empty, and the
     * six-argument constructor leaves it null when given a blank string.
     */
    public String small;
    /**
     * isValid requires a positive value.
     */
    public long date;
    public String note;
    /**
     * isValid requires a positive value; getRevisionsByVehicle reports it per photo id.
     */
    public int revision;
    /**
     * Holds one of the Status codes; the list and loader queries filter on it to separate pending
     * and deleted rows from the rest.
     */
    public int status;
    public int flagValid;


    /*Lazily loaded by the getters*/
    private DamageType damageType;
    /**
     * fromCursor also sets this directly when the cursor carries joined position columns, so
     * getDamagePosition then needs no query.
     */
    private DamagePosition damagePosition;

    /**
     * The serialized names match the column names used by toContentValues and fromCursor.
     */
    @SerializedName("id_vehicle")
    private int idVehicle;
    @SerializedName("id_damage_type")
    private int idDamageType;
    @SerializedName("id_damage_position")
    private int idDamagePosition;

    /**
     * Values of the status column. The active-photo queries and loaders leave out DEL and TO_DEL
     * rows, and getPendingPhotos returns exactly the TO_DEL and TO_NEW rows.
     */
    public static class Status {
        public static final int DEL = 0;
        public static final int OLD = 1;
        public static final int NEW = 2;
        public static final int TO_DEL = 4;
        public static final int TO_NEW = 5;

        private Status() {
        }
    }

    /**
     * Values stored in the source column; no code in this class branches on them.
     */
    public static class Source {
        public static final int LOCAL = 0;
        public static final int REMOTE = 1;

        private Source() {

        }
    }

    private static final String LOG_TAG = Photo.class.getSimpleName();

    /**
     * Indexed by status in getStateName, so positions 0, 1 and 2 line up with DEL, OLD and NEW.
     */
    private static final String[] STATES = new String[]{"del", "old", "new"};

    /**
     * Default constructor
     */
    public Photo() {
    }

    /**
     * Returns every row of the vehicle whatever its status, ordered by damage position id; the
     * list is empty when no row matches or the resolver returns null.
     */
    public static ArrayList<Photo> getPhotosByVehicle(Context context, int idVehicle) {
        ArrayList<Photo> photos = new ArrayList<>();

        String[] args = new String[]{Integer.toString(idVehicle)};

        // A null projection returns all columns, which fromCursor needs because it reads every
        // base column.
        Cursor c = context.getContentResolver().query(PhotosProvider.CONTENT_URI, null,
                "id_vehicle = ?", args, "id_damage_position ASC");
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    photos.add(Photo.fromCursor(c));
                } while (c.moveToNext());
            }
            c.close();
        }
        return photos;
    }

    /**
     * Matches the vehicle and any one of the given statuses. Example: vehicle 7 with statuses 2
     * and 5 builds "id_vehicle = ?  AND (status = ?  OR status = ? )" with args {"7","2","5"}.
     */
    public static ArrayList<Photo> getPhotosByVehicleAndStatuses(Context context, int idVehicle, Integer... statuses) {
        ArrayList<Photo> photos = new ArrayList<>();
        String[] statusArgs = new String[statuses.length];
        // The status alternatives are grouped so that the vehicle condition applies to all of them
        StringBuilder strBuilder = new StringBuilder(" AND (");
        int i;
        for (i = 0; i < statuses.length; i++) {
            statusArgs[i] = String.valueOf(statuses[i]);
            strBuilder.append("status").append(" = ? ");
            // Puts OR only between terms, never after the last one.
            if (statuses.length > 1 && i < statuses.length - 1)
                strBuilder.append(" OR ");
        }
        strBuilder.append(")");
        String where = "id_vehicle = ? " + strBuilder;
        String[] argsByVehicle = new String[]{Integer.toString(idVehicle)};
        // The vehicle id stays at index 0 to bind the first placeholder, and the status values
        // follow in call order to bind the ones inside the parentheses.
        String[] args = Arrays.copyOf(argsByVehicle, argsByVehicle.length + statusArgs.length);
        System.arraycopy(statusArgs, 0, args, argsByVehicle.length, statusArgs.length);

        Cursor c = context.getContentResolver().query(PhotosProvider.CONTENT_URI, null, where, args,
                "id_damage_position ASC");
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    photos.add(Photo.fromCursor(c));
                } while (c.moveToNext());
            }
            c.close();
        }
        return photos;
    }

    /**
     * Returns the rows waiting to be sent, across all vehicles and in no defined order.
     */
    public static List<Photo> getPendingPhotos(Context context) {
        List<Photo> photos = new ArrayList<>();

        String[] statuses = new String[]{Integer.toString(Photo.Status.TO_DEL), Integer.toString(Photo.Status.TO_NEW)};

        Cursor c = context.getContentResolver().query(PhotosProvider.CONTENT_URI, null,
                "status = ? OR status = ?", statuses, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    photos.add(Photo.fromCursor(c));
                } while (c.moveToNext());
            }
            c.close();
        }
        return photos;
    }

    /**
     * Used by the anonymous listener in loadImage.
     */
    static String getLogTag() {
        return LOG_TAG;
    }

    public int getRevision() {
        return revision;
    }

    public String getSmall() {
        return small;
    }

    public int getStatus() {
        return status;
    }

    public String getStateName() {
        return STATES[status];
    }

    /**
     * Rows that are not OLD get a fresh negative id before the insert, while OLD rows keep their
     * current id. Example: if the smallest stored id below zero is -3, the new row gets -4; with
     * no negative rows getMinNegativeId returns 0 and the row gets -1. Because setId changes this
     * object, the caller sees the chosen id after the call.
     */
    public void insert(Context context) {

        if (getStatus() != Photo.Status.OLD)
            /*Assign a non-conflict photo id to the newly taken photo*/
            setId(getMinNegativeId(context) - 1);

        // toContentValues includes _id, so the provider receives the id chosen above instead of
        // generating its own.
        context.getContentResolver().insert(PhotosProvider.CONTENT_URI,
                toContentValues());
    }

    /**
     * Deletes the first TO_NEW row found for this photo's damage position and then inserts this
     * photo. Only that first matching row is removed, even if the query returns several.
     */
    public void replacePendingPhoto(Context context) {
        // Only the id is needed to delete the row.
        String[] projection = new String[]{"_id"};
        String[] args = new String[]{String.valueOf(idDamagePosition),
                String.valueOf(Photo.Status.TO_NEW)};
        Cursor cursor = context.getContentResolver().query(PhotosProvider.CONTENT_URI,
                projection, "id_damage_position = ? AND status = ?", args, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int photoID = cursor.getInt(cursor.getColumnIndex("_id"));

                Photo.deleteById(context, photoID);
            }
            cursor.close();
        }

        // Runs whether or not a pending row was found and deleted.
        insert(context);
    }

    /**
     * Returns false when no position row exists for idDamagePosition; otherwise the answer comes
     * from the position's own name check.
     */
    public boolean hasValidDamagePosition(Context context) {
        DamagePosition damagePosition = getDamagePosition(context);
        if (damagePosition == null)
            return false;
        return damagePosition.isNameInDamageNames();
    }

    /**
     * Sets status OLD on every row with this name, not only on the row with this object's id. The
     * in-memory status field keeps its old value.
     */
    public void markAsValid(Context context) {
        ContentValues values = new ContentValues();
        values.put("status", Status.OLD);

        final String whereConditions = "name=?";
        final String[] whereArgs = new String[]{getName()};
        context.getContentResolver().update(PhotosProvider.CONTENT_URI, values,
                whereConditions, whereArgs);
    }


    public void setDate(long date) {
        this.date = date;
    }

    public void setFlagValid(int flagValid) {
        this.flagValid = flagValid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdDamagePosition(int idDamagePosition) {
        this.idDamagePosition = idDamagePosition;
    }

    public void setIdDamageType(int idDamageType) {
        this.idDamageType = idDamageType;
    }

    public void setIdVehicle(int idVehicle) {
        this.idVehicle = idVehicle;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public void setSmall(String small) {
        this.small = small;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    /**
     * Holds a Source value and is written to and read from the source column.
     */
    private int source;

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Writes all twelve columns, including _id, so inserts keep the id chosen in insert. An
     * update also rewrites _id with the current value.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues(12);

        values.put("_id", getId());
        values.put("id_vehicle", getIdVehicle());
        values.put("name", getName());
        values.put("date", getDate());
        values.put("id_damage_type", getIdDamageType());
        values.put("id_damage_position", getIdDamagePosition());
        values.put("small", getSmall());
        values.put("note", getNote());
        values.put("revision", getRevision());
        values.put("status", getStatus());
        values.put("flag_valid", getFlagValid());
        values.put("source", getSource());

        return values;
    }

    /**
     * Runs the checks in order and stops at the first failure: positive id, positive vehicle id,
     * non-empty display name, positive date, positive revision. A new local photo with a negative
     * id therefore fails the first check.
     */
    public boolean isValid() {
        boolean valid = getId() > 0;
        if (valid) {
            valid = getIdVehicle() > 0;
        }
        if (valid) {
            // getDisplayName gives small unless it is null or empty, so a blank small is judged by
            // name instead.
            valid = getDisplayName() != null && !getDisplayName().isEmpty();
        }
        if (valid) {
            valid = getDate() > 0;
        }
        if (valid) {
            valid = getRevision() > 0;
        }

        return valid;
    }

    /**
     * Rewrites all columns of the row with this id. Nothing changes if no row has that id, and the
     * count returned by the resolver is discarded.
     */
    public void updateById(Context context) {
        final String whereConditions = "_id= ?";
        final String[] whereArgs = new String[]{String.valueOf(getId())};
        context.getContentResolver().update(PhotosProvider.CONTENT_URI, toContentValues(),
                whereConditions, whereArgs);
    }

    /**
     * Removes every row with this name, whatever its id or status.
     */
    public void deleteByName(Context context) {
        String[] args = new String[]{getName()};
        context.getContentResolver().delete(PhotosProvider.CONTENT_URI,
                "name =?", args);
    }

    //delete local photo file if it exists in the app's external pictures directory
    public void deleteImageFile(Context context) {
        // Get the file name
        String fileName = name;
        // Get the directory for the app's private pictures directory.
        File directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when shared storage is not available, and then nothing
        // is deleted.
        if (directory != null) {
            File file = new File(directory, fileName);
            if (file.exists()) {
                // The result is only logged, so a caller cannot tell whether the file was removed.
                boolean deleted = file.delete();
                if (deleted) {
                    AppLogger.log(LOG_TAG, "deleteFile: " + fileName + " is deleted successfully.");
                } else {
                    AppLogger.log(LOG_TAG, "deleteFile: Failed to delete " + fileName);
                }
            } else {
                AppLogger.log(LOG_TAG, "deleteFile: File " + fileName + " does not exist locally.");
            }
        } else {
            AppLogger.log(LOG_TAG, "deleteFile: External files directory is null.");
        }
    }

    /**
     * True when at least one row has this object's id; false also when the resolver returns null.
     */
    public boolean existsById(Context context) {
        boolean exists = false;
        String[] args = new String[]{Integer.toString(id)};
        Cursor c = context.getContentResolver().query(PhotosProvider.CONTENT_URI, null,
                "_id = ?", args, null);
        if (c != null) {
            exists = c.moveToFirst();
            c.close();
        }
        return exists;
    }

    /**
     * Queries once and caches the result in the field. A missing row leaves the field null, so the
     * next call queries again. Changing idDamagePosition afterwards does not clear a cached
     * position.
     */
    @Nullable
    public DamagePosition getDamagePosition(Context context) {
        if (damagePosition == null) {
            DamagePosition object = null;
            String[] args = new String[]{Integer.toString(idDamagePosition)};
            Cursor c = context.getContentResolver().query(DamagePositionsProvider.CONTENT_URI, null,
                    "_id = ?", args, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    object = DamagePosition.fromCursor(c);
                }
                c.close();
            }
            damagePosition = object;
        }
        return damagePosition;
    }

    /**
     * Same caching as getDamagePosition, against the damage types provider and idDamageType.
     */
    @Nullable
    public DamageType getDamageType(Context context) {
        if (damageType == null) {
            DamageType object = null;
            String[] args = new String[]{Integer.toString(idDamageType)};
            Cursor c = context.getContentResolver().query(DamageTypesProvider.CONTENT_URI, null,
                    "_id = ?", args, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    object = DamageType.fromCursor(c);
                }
                c.close();
            }
            damageType = object;
        }
        return damageType;
    }

    public long getDate() {
        return date;
    }

    /**
     * Example: small "t.jpg" gives "t.jpg", while small null or "" gives name. A small made only
     * of spaces is returned as it is, because only the exact empty string falls back.
     */
    public String getDisplayName() {
        if (small != null) {
            if (small.equals("")) {
                return name;
            }
            return small;
        }
        return name;
    }

    public int getFlagValid() {
        return flagValid;
    }

    public int getId() {
        return id;
    }

    public int getIdDamagePosition() {
        return idDamagePosition;
    }

    public int getIdDamageType() {
        return idDamageType;
    }

    public int getIdVehicle() {
        return idVehicle;
    }

    /**
     * Chooses one of four Glide paths by which of imageView and requestOptions are given. Both
     * given: load the thumbnail into the view with the options. Only options: a download-only
     * preload. Only a view: a plain load into it. Neither: cache the thumbnail on disk with a
     * listener that retries the full-size picture on failure and, on success, deletes the local
     * file and notifies the listener. The listener argument is used only in the last path.
     */
    public void loadImage(@NonNull Context context, int correspondingIdOffice, String accessToken,
                          @Nullable ImageView imageView, @Nullable RequestOptions requestOptions,
                          @Nullable FormListener listener) {
        // The thumbnail is requested with small=true, and the token, photo id and office id go in
        // as query parameters.
        String imageUrl = NetworkUrls.getBaseUrl(context) + NetworkUrls.getApiBaseUrl(context) +
                "/vehicle/getPicture?token=" + accessToken +
                "&id=" + id +
                "&small=true" +
                "&idOffice=" + correspondingIdOffice;

        if (requestOptions != null && imageView != null) {
            GlideHelper.getRequestManager(context)
                    .load(imageUrl)
                    .apply(requestOptions)
                    .into(imageView);
        } else if (requestOptions != null) {
            GlideHelper.getRequestManager(context)
                    .downloadOnly()
                    .load(imageUrl)
                    .apply(requestOptions)
                    .preload();
        } else if (imageView != null) {
            GlideHelper.getRequestManager(context)
                    .load(imageUrl)
                    .into(imageView);
        } else {
            // DATA caches the retrieved source data on disk, so the later display request can be
            // served from the cache.
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.DATA);
            RequestListener<Drawable> listener1 = new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Only a failure that comes with an exception starts the full-size retry.
                    if (e != null) {
                        Log.d(getLogTag(), "onLoadFailed: exception = " + e.getMessage());
                        // Fall back to the full-size picture
                        String newImageUrl = NetworkUrls.getBaseUrl(context) + NetworkUrls.getApiBaseUrl(context) +
                                "/vehicle/getPicture?token=" + accessToken +
                                "&id=" + id +
                                "&small=false" +
                                "&idOffice=" + correspondingIdOffice;
                        // The fallback is download-only and has no listener, so its outcome
                        // neither deletes the file nor calls the form listener.
                        GlideHelper.getRequestManager(context)
                                .downloadOnly()
                                .load(newImageUrl)
                                .apply(options)
                                .preload();
                    }
                    // Returning false lets Glide go on with its normal failure handling for the
                    // target.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Once the server copy has loaded, the copy in the external pictures directory
                    // is removed, and onToggled(true) reports success to the caller.
                    deleteImageFile(context);
                    if (listener != null) {
                        listener.onToggled(true);
                    }
                    // Returning false leaves the resource for the target as usual.
                    return false;
                }
            };

            // asDrawable matches the listener's Drawable type, and preload fetches without any
            // view.
            GlideHelper.getRequestManager(context)
                    .asDrawable()
                    .load(imageUrl)
                    .apply(options)
                    .listener(listener1)
                    .preload();
        }
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    /**
     * A small that is null, empty or only spaces leaves the field null. id and idVehicle stay 0
     * until set, so isValid fails until they are filled in.
     */
    public Photo(String name, long date, int idDamageType, int idDamagePosition,
                 String small, int status) {

        this.name = name;
        this.date = date;
        this.idDamageType = idDamageType;
        this.status = status;

        if (small != null && small.trim().length() != 0) {
            this.small = small;
        }

        setIdDamagePosition(idDamagePosition);
    }

    /**
     * Same as the six-argument constructor, with the vehicle set afterwards.
     */
    public Photo(int idVehicle, String name, long date, int idDamageType,
                 int idDamagePosition, String small, int status) {
        this(name, date, idDamageType, idDamagePosition, small, status);
        this.idVehicle = idVehicle;
    }

    /**
     * Reads the row at the cursor's current position, and the caller moves and closes the cursor.
     * Every one of the twelve base columns must be in the cursor, because getColumnIndex returns
     * -1 for a missing one and the reads below use that index directly.
     */
    public static Photo fromCursor(Cursor photoCursor) {
        int idIndex = photoCursor.getColumnIndex("_id");
        int idVehicleIndex = photoCursor.getColumnIndex("id_vehicle");
        int nameIndex = photoCursor.getColumnIndex("name");
        int dateIndex = photoCursor.getColumnIndex("date");
        int damageTypeIdIndex = photoCursor.getColumnIndex("id_damage_type");
        int damagePositionIdIndex = photoCursor.getColumnIndex("id_damage_position");
        int smallIndex = photoCursor.getColumnIndex("small");
        int noteIndex = photoCursor.getColumnIndex("note");
        int revisionIndex = photoCursor.getColumnIndex("revision");
        int statusIndex = photoCursor.getColumnIndex("status");
        int flagValidIndex = photoCursor.getColumnIndex("flag_valid");
        int sourceIndex = photoCursor.getColumnIndex("source");

        Photo photoObject = new Photo();

        photoObject.setId(photoCursor.getInt(idIndex));
        photoObject.setIdVehicle(photoCursor.getInt(idVehicleIndex));
        photoObject.setName(photoCursor.getString(nameIndex));
        photoObject.setDate(photoCursor.getLong(dateIndex));
        photoObject.setIdDamageType(photoCursor.getInt(damageTypeIdIndex));
        photoObject.setIdDamagePosition(photoCursor.getInt(damagePositionIdIndex));
        photoObject.setSmall(photoCursor.getString(smallIndex));
        photoObject.setStatus(photoCursor.getInt(statusIndex));
        photoObject.setSource(photoCursor.getInt(sourceIndex));
        photoObject.setFlagValid(photoCursor.getInt(flagValidIndex));
        photoObject.setNote(photoCursor.getString(noteIndex));
        photoObject.setRevision(photoCursor.getInt(revisionIndex));

        // Damage position columns are only present in joined cursors
        boolean containsDamagePositionInfo
                = photoCursor.getColumnIndex("position") != -1;

        // Columns repeated by the join carry suffixes: _id:1 and revision:1 hold the damage
        // position's values, so the photo's own _id and revision read above are not affected.
        if (containsDamagePositionInfo) {
            int aliasDamagePositionIdIndex
                    = photoCursor.getColumnIndex("_id:1");
            int positionIndex
                    = photoCursor.getColumnIndex("position");
            int positionEnIndex
                    = photoCursor.getColumnIndex("position_en");
            int idAreaIndex
                    = photoCursor.getColumnIndex("id_area");
            int enableIndex
                    = photoCursor.getColumnIndex("enable");
            int sortIndex
                    = photoCursor.getColumnIndex("sort");
            int aliasRevisionIndex
                    = photoCursor.getColumnIndex("revision:1");

            int damagePositionId = photoCursor.getInt(aliasDamagePositionIdIndex);
            String position = photoCursor.getString(positionIndex);
            String positionEn = photoCursor.getString(positionEnIndex);
            int idArea = photoCursor.getInt(idAreaIndex);
            int sort = photoCursor.getInt(sortIndex);
            String enable = photoCursor.getString(enableIndex);
            int damagePositionRevision = photoCursor.getInt(aliasRevisionIndex);

            DamagePosition damagePosition = new DamagePosition();
            damagePosition.setId(damagePositionId);
            damagePosition.setPosition(position);
            damagePosition.setPositionEN(positionEn);
            damagePosition.setIdArea(idArea);
            damagePosition.setSort(sort);
            damagePosition.setEnable(enable);
            damagePosition.setRevision(damagePositionRevision);

            // A fr_FR column marks a cursor that also joins the area columns.
            boolean containsAreaInfo
                    = photoCursor.getColumnIndex("fr_FR") != -1;

            if (containsAreaInfo) {
                int aliasAreaIdIndex
                        = photoCursor.getColumnIndex("_id:2");
                int frFrIndex
                        = photoCursor.getColumnIndex("fr_FR");
                int enGbIndex
                        = photoCursor.getColumnIndex("en_GB");
                int enUsIndex
                        = photoCursor.getColumnIndex("en_US");
                int aliasRevisionAreaIndex
                        = photoCursor.getColumnIndex("revision:2");
                int areaSortIndex
                        = photoCursor.getColumnIndex("area_sort");

                int areaId = photoCursor.getInt(aliasAreaIdIndex);
                String frFr = photoCursor.getString(frFrIndex);
                String enGb = photoCursor.getString(enGbIndex);
                String enUs = photoCursor.getString(enUsIndex);
                int areaRevision = photoCursor.getInt(aliasRevisionAreaIndex);
                int areaSort = photoCursor.getInt(areaSortIndex);

                Area area = new Area();
                area.setId(areaId);
                area.setFrFR(frFr);
                area.setEnGB(enGb);
                area.setEnUS(enUs);
                area.setSort(areaSort);
                area.setRevision(areaRevision);
            }

            // Filling the cache here spares getDamagePosition a query later.
            photoObject.damagePosition = damagePosition;
        }

        return photoObject;
    }

    /**
     * Returns the number of rows the resolver reports as deleted, 0 when none match.
     */
    public static int deleteById(Context context, int id) {
        int num;
        String[] args = new String[]{String.valueOf(id)};
        num = context.getContentResolver().delete(PhotosProvider.CONTENT_URI,
                "_id = ?", args);

        return num;
    }

    /**
     * Rewrites _id on every row with this name. A null name does nothing. A non-numeric id makes
     * Long.valueOf throw before the update, and the exception is caught and printed, leaving the
     * rows unchanged.
     */
    public static void updateIdByName(Context context, String name, String id) {
        if (name != null) {
            try {
                ContentValues values = new ContentValues();
                values.put("_id", Long.valueOf(id));

                final String whereConditions = "name=?";
                final String[] whereArgs = new String[]{name};
                context.getContentResolver().update(PhotosProvider.CONTENT_URI, values,
                        whereConditions, whereArgs);

                values.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets status on every row with this name. A null name does nothing, and any exception from
     * the resolver is caught and printed.
     */
    public static void updateStatusByName(Context context, String name, int status) {
        if (name != null) {
            try {
                ContentValues values = new ContentValues();
                values.put("status", status);

                final String whereConditions = "name=?";
                final String[] whereArgs = new String[]{name};
                context.getContentResolver().update(PhotosProvider.CONTENT_URI, values,
                        whereConditions, whereArgs);

                values.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a loader over the photo positions view for one vehicle, leaving out DEL and TO_DEL
     * rows and sorting by area order and then by position order.
     */
    public static CursorLoader
    createVehiclePositionsLoader(Context context, int idVehicle) {
        String[] args = new String[]{Integer.toString(idVehicle),
                Integer.toString(Photo.Status.DEL), Integer.toString(Photo.Status.TO_DEL)};
        return new CursorLoader(context,
                VPhotoPositionsProvider.CONTENT_URI, null,
                "id_vehicle = ? AND status != ? AND status != ?"
                , args, "area_sort ASC, damage_position_sort ASC");
    }

    /**
     * Same vehicle and status filter as createVehiclePositionsLoader, but against the plain photos
     * table and with no ordering.
     */
    public static List<Photo> getActivePhotosByVehicle(Context context, int idVehicle) {
        List<Photo> photos = new ArrayList<>();

        String[] args = new String[]{Integer.toString(idVehicle), Integer.toString(Photo.Status.DEL),
                Integer.toString(Photo.Status.TO_DEL)};
        String selection = "id_vehicle = ? AND status != ? AND status != ?";

        Cursor c = context.getContentResolver().query(PhotosProvider.CONTENT_URI, null, selection, args,
                null);

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    photos.add(Photo.fromCursor(c));
                } while (c.moveToNext());
            }
            c.close();
        }

        return photos;
    }

    /**
     * Adds to the createVehiclePositionsLoader filter by leaving out photos whose position is
     * among those returned by DamagePosition.findAllInNames. makePlaceholders must yield one
     * placeholder per list entry so that the number of placeholders equals the number of ids
     * appended to args. Example: vehicle 7 with positions 3 and 8 gives args
     * {"7","0","4","3","8"}.
     */
    public static CursorLoader createLoaderExcludingDamagePositions(Context context, int idVehicle) {
        List<DamagePosition> damagePositionList = DamagePosition.findAllInNames(context);
        int length = damagePositionList.size();
        String[] positionIds = new String[length];
        for (int i = 0; i < damagePositionList.size(); i++) {
            positionIds[i] = String.valueOf(damagePositionList.get(i).getId());
        }

        StringBuilder position_ids = DateUtils.makePlaceholders(damagePositionList);

        String[] staticArgs = new String[]{String.valueOf(idVehicle),
                Integer.toString(Photo.Status.DEL), Integer.toString(Photo.Status.TO_DEL)};
        String[] args = Arrays.copyOf(staticArgs, staticArgs.length + length);
        System.arraycopy(positionIds, 0, args, staticArgs.length, length);

        String selection = "id_vehicle = ? AND (status != ? AND status != ?) AND id_damage_position NOT IN ( "
                + position_ids + " )";
        return new CursorLoader(context,
                VPhotoPositionsProvider.CONTENT_URI, null,
                selection,
                args, "area_sort ASC, damage_position_sort ASC");
    }

    /**
     * Runs the same selection as createLoaderExcludingDamagePositions directly and returns the
     * rows in area order, then in position order.
     */
    public static List<Photo> getPhotosExcludingDamagePositions(Context context, int idVehicle) {
        List<Photo> photos = new ArrayList<>();
        List<DamagePosition> damagePositionList = DamagePosition.findAllInNames(context);
        int length = damagePositionList.size();
        String[] positionIds = new String[length];
        for (int i = 0; i < damagePositionList.size(); i++) {
            positionIds[i] = String.valueOf(damagePositionList.get(i).getId());
        }

        StringBuilder position_ids = DateUtils.makePlaceholders(damagePositionList);

        String[] staticArgs = new String[]{String.valueOf(idVehicle),
                Integer.toString(Photo.Status.DEL), Integer.toString(Photo.Status.TO_DEL)};
        String[] args = Arrays.copyOf(staticArgs, staticArgs.length + length);
        System.arraycopy(positionIds, 0, args, staticArgs.length, length);

        String selection = "id_vehicle = ? AND (status != ? AND status != ?) AND id_damage_position NOT IN ( "
                + position_ids + " )";

        Cursor c = context.getContentResolver().query(VPhotoPositionsProvider.CONTENT_URI, null, selection, args,
                "area_sort ASC, damage_position_sort ASC");

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    photos.add(Photo.fromCursor(c));
                } while (c.moveToNext());
            }
            c.close();
        }

        return photos;
    }

    /**
     * Scans every row with a negative _id and keeps the smallest. Example: ids -1, -5 and -2 give
     * -5. It returns 0 when there is no such row, so insert's minus one yields -1.
     */
    private static int getMinNegativeId(Context context) {
        int id = 0;
        String[] args = new String[]{"0"};

        Cursor c = context.getContentResolver().query(PhotosProvider.CONTENT_URI, null,
                "_id < ?", args, null);

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    Photo photo = Photo.fromCursor(c);
                    if (photo.getId() < id) {
                        id = photo.getId();
                    }
                } while (c.moveToNext());
            }
            c.close();
        }
        return id;
    }

    /**
     * Maps photo id to revision for the photos of every vehicle that Vehicle.listByOffice returns,
     * with one query per vehicle. Only positive ids are kept, so rows with local negative ids are
     * left out.
     */
    public static Map<Integer, Integer> getRevisionsByVehicle(Context context, Integer vehicleOfficeId) {
        Map<Integer, Integer> revisions = new HashMap<>();
        List<Vehicle> vehicles = Vehicle.listByOffice(context, vehicleOfficeId);
        // Only these two columns are read, so fromCursor is not used here.
        String[] projection = {BaseColumns._ID, "revision"};

        for (Vehicle vehicle : vehicles) {
            String[] args = new String[]{Integer.toString(vehicle.getId())};
            Cursor c = context.getContentResolver().query(PhotosProvider.CONTENT_URI, projection,
                    "id_vehicle = ?", args, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    int columnIdIndex = c.getColumnIndex(BaseColumns._ID);
                    int columnRevisionIndex = c.getColumnIndex("revision");
                    do {
                        int id = c.getInt(columnIdIndex);
                        int revision = c.getInt(columnRevisionIndex);
                        if (id > 0) {
                            revisions.put(id, revision);
                        }
                    } while (c.moveToNext());
                }
                c.close();
            }

        }
        return revisions;
    }


    /**
     * Returns a Photo with all default values, id 0 included, rather than null when no row
     * matches. On a match the id comes from the argument, not from the cursor.
     */
    public static Photo findById(Context context, String id) {
        Photo photo = new Photo();

        String[] args = new String[]{id};
        Cursor c = context.getContentResolver().query(PhotosProvider.CONTENT_URI, null,
                "_id = ?", args,
                null);

        if (c != null) {
            if (c.moveToFirst()) {
                int columnNameIndex = c.getColumnIndex("name");
                int columnDateIndex = c.getColumnIndex("date");
                int columnDamageTypeIdIndex = c.getColumnIndex("id_damage_type");
                int columnDamagePositionIdIndex = c.getColumnIndex("id_damage_position");
                int columnStatusIndex = c.getColumnIndex("status");
                int columnSmallIndex = c.getColumnIndex("small");
                int columnNoteIndex = c.getColumnIndex("note");
                int columnRevisionIndex = c.getColumnIndex("revision");
                int columnFlagValidIndex = c.getColumnIndex("flag_valid");
                int columnSourceIndex = c.getColumnIndex("source");
                int columnIdVehicleIndex = c.getColumnIndex("id_vehicle");

                photo.id = Integer.parseInt(id);
                photo.name = c.getString(columnNameIndex);
                photo.date = c.getLong(columnDateIndex);
                photo.setIdDamageType(c.getInt(columnDamageTypeIdIndex));
                photo.setIdDamagePosition(c.getInt(columnDamagePositionIdIndex));
                photo.status = c.getInt(columnStatusIndex);
                photo.small = c.getString(columnSmallIndex);
                photo.note = c.getString(columnNoteIndex);
                photo.revision = c.getInt(columnRevisionIndex);
                photo.flagValid = c.getInt(columnFlagValidIndex);
                photo.setSource(c.getInt(columnSourceIndex));
                photo.setIdVehicle(c.getInt(columnIdVehicleIndex));
            }
            c.close();
        }

        return photo;
    }

    /**
     * Builds vehicleId_random_millis.jpg. Example: vehicle 12 gives "12_", then ten random
     * characters, "_", the current time in milliseconds and ".jpg".
     */
    public static String generateFileName(int vehicleId) {
        String fileName;
        long timestamp = System.currentTimeMillis();
        String randomStr = RandomUtils.randomString(10);
        fileName = vehicleId + "_" + randomStr + "_" + timestamp + ".jpg";
        return fileName;
    }
}
