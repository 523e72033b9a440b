/*
 * Serves the damage_types table of the shared SQLite database. Table-level requests use the bare
 * table path, and single-row requests add one path segment holding the row _id; any other URI
 * throws IllegalArgumentException. Before writing, insert and bulkInsert call exists, which
 * queries that single-row URI, so stored _id values are not written twice. bulkInsert and update
 * consume an idoffice entry from the values and use it as the last segment of the URI they notify.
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

public class DamageTypesProvider extends ContentProvider {
    private static final String TAG = DamageTypesProvider.class.getSimpleName();
    public static final String TABLE_NAME = "damage_types";

    // table contract
    public static final String COLUMN_NAME = "name";
    /**
     * Column names for callers' projections and ContentValues; the provider's own SQL uses only
     * _id.
     */
    public static final String COLUMN_FR_FR = "fr_FR";
    public static final String COLUMN_EN_GB = "en_GB";
    public static final String COLUMN_EN_US = "en_US";
    public static final String COLUMN_ENABLE = "enable";
    public static final String COLUMN_REVISION = "revision";
    public static final String COLUMN_SORT = "sort";
    public static final String COLUMN_IS_DEFAULT = "is_default";

    /**
     * Set in onCreate and used for inserts, updates and deletes, while query fetches a fresh
     * writable handle from the helper.
     */
    protected SQLiteDatabase database;
    public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.mcontract.damage_types";
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.mcontract.damage_type";
    private static final int CODE_DIRECTORY = 1;
    private static final int CODE_ITEM = 2;
    private static final String AUTHORITY = "com.jaltenix.mc.ed.provider.DamageType";
    private static final String TABLE_PATH = "damage_types";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_PATH);
    /**
     * CODE_DIRECTORY matches the table path alone. CODE_ITEM matches exactly one further segment,
     * read later as getPathSegments().get(1), so .../damage_types/4 has segment 4 and a
     * two-segment tail matches nothing.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI(AUTHORITY, TABLE_PATH, CODE_DIRECTORY);
        URI_MATCHER.addURI(AUTHORITY, TABLE_PATH + "/*", CODE_ITEM);
    }

    /**
     * Runs query with the given item URI and a projection of _id only. moveToFirst succeeds only
     * if a row came back; the cursor is closed either way, and a null cursor means no row.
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
     * Counts only rows newly written; values with an already stored _id are passed over. Each
     * value has to contain _id and idoffice, since both are unboxed and a missing entry throws.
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
                    // Taking idoffice out keeps it from being written as a column; the number
                    // survives only in newofficeid for notifications.
                    value.remove("idoffice");

                    AppLogger.debug(TAG, "existingUri = " + insertUri);

                    if (!exists(insertUri)) {
                        final long entryId = database.insert(TABLE_NAME, null, value);
                        // A -1 rowid means SQLite refused the row. The thrown exception stops the
                        // batch with earlier rows of this call already written, and skips the
                        // notification after the loop.
                        if (entryId == -1) {
                            throw new SQLException("Failed to insert row into " + uri);
                        }
                        addedEntries += 1;
                    }

                    // Notifies the previous idoffice, starting at 0, whenever the idoffice changes
                    // after at least one row was added. For new rows with idoffice 2, 2, 6: the
                    // first notifies .../0 and sets last to 2, the second notifies nothing, and
                    // the third notifies .../2 and sets last to 6. After the loop .../6 is
                    // notified.
                    if (addedEntries > 0 && lastofficeid != newofficeid) {
                        // send increment signal so content observers can update
                        insertUri = ContentUris.withAppendedId(uri, lastofficeid);
                        getContext().getContentResolver().notifyChange(insertUri, null);
                        lastofficeid = newofficeid;
                    }
                }

                // Sent whether or not rows were added, with the last value's idoffice, or 0 for an
                // empty array.
                insertUri = ContentUris.withAppendedId(uri, newofficeid);
                getContext().getContentResolver().notifyChange(insertUri, null);

                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return addedEntries;
    }


    /**
     * For the directory URI the caller's selection decides the rows, and a null selection removes
     * all of them. For an item URI selection is ignored and the path segment is bound as _id. Each
     * branch notifies the request URI and returns the row count.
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
     * values must contain _id. A stored _id returns its item URI without writing or notifying. A
     * new one is inserted, the returned URI carries the rowid from insert, and the directory URI
     * is notified.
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
     * Item URIs add an _id condition through appendWhere, which the builder combines with the
     * caller's selection using AND. Directory URIs rely on the selection alone, and sortOrder goes
     * through as given.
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
                // The segment becomes a quoted, escaped literal, for example _id='4'.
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

        // The cursor observes the request URI, so notifyChange on it or on a URI beneath it flags
        // this cursor as changed.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Only the directory URI is handled, and selection and selectionArgs are not used. The row
     * comes from _id in values, which is also written as a column value, and values must hold
     * idoffice. With _id 9 and idoffice 1, the row with _id 9 is updated and .../damage_types/9/1
     * is notified.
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
