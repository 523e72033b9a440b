/*
 * Serves the damage_positions table of the shared SQLite database through two URI shapes: the
 * table path, and the table path plus one segment naming a row _id. Any other shape throws
 * IllegalArgumentException. insert and bulkInsert call exists, which goes back through query with
 * an item URI, so values whose _id is already stored are skipped. bulkInsert and update remove
 * idoffice from the incoming values and append it to the URI they notify.
 */
package com.jaltenix.mc.ed.data.contentproviders;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.jaltenix.mc.ed.data.McedDatabaseHelper;
import com.jaltenix.mc.mrz.utils.AppLogger;

public class DamagePositionsProvider extends ContentProvider {
    private static final String TAG = DamagePositionsProvider.class.getSimpleName();
    public static final String TABLE_NAME = "damage_positions";

    /**
     * Column names for callers building projections and ContentValues; the provider's own SQL
     * refers only to _id.
     */
    public static final String COLUMN_POSITION = "position";
    public static final String COLUMN_POSITION_EN = "position_en";
    public static final String COLUMN_ID_AREA = "id_area";
    public static final String COLUMN_REVISION = "revision";
    public static final String COLUMN_ENABLE = "enable";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_FR_FR = "fr_FR";
    public static final String COLUMN_EN_GB = "en_GB";
    public static final String COLUMN_SORT = "sort";
    public static final String COLUMN_IS_DEFAULT = "is_default";

    /**
     * Writable handle opened in onCreate and used by insert, update and delete; query asks the
     * helper for a handle of its own.
     */
    protected SQLiteDatabase database;
    private static final int CODE_DIRECTORY = 1;
    private static final int CODE_ITEM = 2;
    private static final String AUTHORITY = "com.jaltenix.mc.ed.provider.DamagePosition";
    public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.mcontract.damage_positions";
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.mcontract.damage_position";
    private static final String TABLE_PATH = "damage_positions";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_PATH);
    /**
     * The bare table path maps to CODE_DIRECTORY, and one extra segment of any text maps to
     * CODE_ITEM, which later methods read as getPathSegments().get(1); for .../damage_positions/7
     * that segment is 7. Deeper paths such as .../12/3 match neither code.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI(AUTHORITY, TABLE_PATH, CODE_DIRECTORY);
        URI_MATCHER.addURI(AUTHORITY, TABLE_PATH + "/*", CODE_ITEM);
    }

    /**
     * Returns true when query finds a row for the item URI, fetching only _id; the cursor is
     * closed before returning, and a null cursor counts as no row.
     */
    protected boolean exists(Uri uri) {
        final Cursor cursor = query(uri, new String[]{"_id"}, null, null, null);
        if (cursor != null) {
            boolean exist = (cursor.moveToFirst());
            if ( exist ) AppLogger.debug(TAG,"ID existant");
            cursor.close();
            return exist;
        }
        return false;
    }


    /**
     * Returns the number of rows actually added, skipping values whose _id is already stored.
     * Every value must hold _id and idoffice, because both are unboxed and a missing one throws.
     */
    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        AppLogger.debug(TAG, "bulkInsert Call : uri = " + uri);

        int addedEntries = 0;
        Uri insertUri;
        int lastofficeid = 0;
        int newofficeid = 0;

        switch (URI_MATCHER.match(uri)) {
            case CODE_DIRECTORY:

                for (ContentValues value : values) {

                    insertUri = ContentUris.withAppendedId(CONTENT_URI, value.getAsLong("_id"));
                    newofficeid = value.getAsInteger("idoffice");
                    // Removed so idoffice is not written as a column; its number is kept only to
                    // build notification URIs.
                    value.remove("idoffice");

                    AppLogger.debug(TAG, "existingUri = " + insertUri);

                    if (!exists(insertUri)) {
                        final long entryId = database.insert(TABLE_NAME, null, value);
                        // insert returns -1 when SQLite rejects the row; the exception ends the
                        // loop, rows already added in this call stay, and the notification after
                        // the loop is not sent.
                        if (entryId == -1) {
                            throw new SQLException("Failed to insert row into " + uri);
                        }
                        addedEntries += 1;
                    }

                    // Once any row has been added, a change of idoffice notifies the URI ending in
                    // the previous idoffice, which starts at 0. With new rows whose idoffice is 5,
                    // 5, 8: row one notifies .../0 and sets last to 5, row two notifies nothing,
                    // and row three notifies .../5 and sets last to 8. The call after the loop
                    // then notifies .../8.
                    if (addedEntries > 0 && lastofficeid != newofficeid) {
                        // send increment signal so content observers can update
                        insertUri = ContentUris.withAppendedId(uri, lastofficeid);
                        getContext().getContentResolver().notifyChange(insertUri, null);
                        lastofficeid = newofficeid;
                    }
                }

                // Runs even when nothing was added, using the idoffice of the last value, or 0
                // when values is empty.
                insertUri = ContentUris.withAppendedId(uri, newofficeid);
                getContext().getContentResolver().notifyChange(insertUri, null);

                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return addedEntries;
    }


    /**
     * The directory URI deletes whatever the caller's selection matches, and every row when it is
     * null. The item URI ignores selection and binds the path segment as the _id argument. Both
     * notify the request URI and return the deleted row count.
     */
    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        int affected = -1;

        switch (URI_MATCHER.match(uri)) {
            case CODE_DIRECTORY:
                affected = database.delete(TABLE_NAME, selection, selectionArgs);
                AppLogger.debug(TAG, affected + " affected rows");
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case CODE_ITEM:
                affected = database.delete(
                        TABLE_NAME,
                        "_id = ?",
                        new String[]{uri.getPathSegments().get(1)});
                AppLogger.debug(TAG, affected + " affected rows");
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return affected;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case CODE_DIRECTORY:
                return CONTENT_TYPE_DIR;
            case CODE_ITEM:
                return CONTENT_TYPE_ITEM;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Requires _id in values. If that _id already exists, its item URI is returned with no write
     * and no notification. Otherwise the row is inserted, the returned URI is built from the rowid
     * that insert gives back, and the directory URI is notified.
     */
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        Uri insertUri;
        long entryId;
        switch (URI_MATCHER.match(uri)) {
            case CODE_DIRECTORY:

                insertUri = ContentUris.withAppendedId(CONTENT_URI, values.getAsLong("_id"));

                AppLogger.debug(TAG, "existingUri = " + insertUri);

                if (exists(insertUri)) {

                    return insertUri;

                } else {

                    entryId = database.insert(TABLE_NAME, null, values);
                    if (entryId == -1) {
                        throw new SQLException("Failed to insert row into " + uri);
                    }
                    // build URI for the inserted item
                    insertUri = ContentUris.withAppendedId(CONTENT_URI, entryId);
                    // send increment signal so content observers can update
                    getContext().getContentResolver().notifyChange(uri, null);

                }
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return insertUri;
    }

    @Override
    public boolean onCreate() {
        AppLogger.debug(TAG, "onCreate Call");
        database = McedDatabaseHelper.getInstance(getContext()).getWritableDatabase();
        AppLogger.debug(TAG, "db = " + database);
        return (database == null) ? false : true;
    }

    /**
     * For an item URI the _id test is added with appendWhere, which the builder ANDs with any
     * caller selection; the directory URI applies only the selection. sortOrder is passed through
     * unchanged.
     */
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        switch (URI_MATCHER.match(uri)) {
            case CODE_DIRECTORY:

                builder.setTables(TABLE_NAME);

                break;
            case CODE_ITEM:
                builder.setTables(TABLE_NAME);
                builder.appendWhere("_id=");
                // Appended as a quoted, escaped literal, so .../7 gives the clause _id='7'.
                builder.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        AppLogger.debug(TAG, builder.toString());

        final Cursor cursor = builder.query(
                McedDatabaseHelper.getInstance(getContext()).getWritableDatabase(),
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder);

        // Watching the request URI lets notifyChange on it, or on URIs below it, mark this
        // cursor's data as changed.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Accepts only the directory URI and ignores selection and selectionArgs. The row is chosen by
     * the _id inside values, which is also written back as a column value. With _id 12 and
     * idoffice 3, the row with _id 12 is updated and .../damage_positions/12/3 is notified.
     */
    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        int affected = -1;
        Uri updateUri;
        int newofficeid = 0;

        switch (URI_MATCHER.match(uri)) {
            case CODE_DIRECTORY:

                newofficeid = values.getAsInteger("idoffice");
                values.remove("idoffice");

                final Long id = values.getAsLong("_id");

                affected = database.update(TABLE_NAME, values, "_id = " +
                        id, null);

                AppLogger.debug(TAG, affected + " affected rows");

                uri = ContentUris.withAppendedId(CONTENT_URI, id);
                updateUri = ContentUris.withAppendedId(uri, newofficeid);
                getContext().getContentResolver().notifyChange(updateUri, null);

                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return affected;
    }

}
