/*
 * Serves the equipment_profiles table through a table URI and a single-row URI keyed by _id, and
 * rejects any other URI with IllegalArgumentException. Every operation uses the one writable
 * handle opened in onCreate. Notifications and cursor registration happen only when getContext()
 * is not null. Queries default to descending _id order. bulkInsert is not overridden, so the
 * framework's default implementation calls insert once per value.
 */
package com.jaltenix.mc.ed.data.contentproviders;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaltenix.mc.ed.data.McedDatabaseHelper;

public class EquipmentProfileProvider extends ContentProvider {
    public static final String TABLE_NAME = "equipment_profiles";

    public static final String COLUMN_IDENT_IMMAT = "ident_immat";
    public static final String COLUMN_IDENT_SERIAL = "ident_serial";
    public static final String COLUMN_IDENT_ID_REMOTE = "ident_id_remote";
    public static final String COLUMN_DISTANCE = "distance";
    public static final String COLUMN_TANK_LEVEL = "tank_level";
    public static final String COLUMN_TIME_METER = "time_meter";
    public static final String COLUMN_ADBLUE = "adblue";

    /**
     * Opened in onCreate; query, insert, update and delete all run on this handle.
     */
    protected SQLiteDatabase database;
    private static final int CODE_DIRECTORY = 1;
    private static final int CODE_ITEM = 2;
    private static final String AUTHORITY = "com.jaltenix.mc.ed.provider.EquipmentProfile";
    public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.mcontract.equipment_profile";
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.mcontract.equipment_profile";
    public static final String DEFAULT_SORT_ORDER = "_id DESC";
    private static final String TABLE_PATH = "equipment_profiles";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_PATH);
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI(AUTHORITY, TABLE_PATH, CODE_DIRECTORY);
        URI_MATCHER.addURI(AUTHORITY, TABLE_PATH + "/*", CODE_ITEM);
    }

    /**
     * The directory branch deletes by the caller's selection, and every row when it is null. The
     * item branch ignores selection and binds the path segment as _id. Each returns the deleted
     * count and notifies the request URI.
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        switch (URI_MATCHER.match(uri)) {
            case CODE_DIRECTORY:
                final int directoryAffected = database.delete(TABLE_NAME, selection, selectionArgs);
                if (getContext() != null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return directoryAffected;
            case CODE_ITEM:
                final int itemAffected = database.delete(TABLE_NAME,
                        "_id = ?",
                        new String[]{uri.getPathSegments().get(1)});
                if (getContext() != null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return itemAffected;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public @Nullable String getType(@NonNull Uri uri) {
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
     * Inserts values with no duplicate check. The returned URI appends the rowid from insert, and
     * the directory URI is notified.
     */
    @Override
    public @Nullable Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        switch (URI_MATCHER.match(uri)) {
            case CODE_DIRECTORY:
                // add row
                long rowId = database.insert(TABLE_NAME, null, values);
                final Uri insertUri = ContentUris.withAppendedId(CONTENT_URI, rowId);

                if (getContext() != null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return insertUri;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public boolean onCreate() {
        database = McedDatabaseHelper.getInstance(getContext()).getWritableDatabase();
        return database != null;
    }

    /**
     * Item URIs add _id = 'segment' through appendWhere, which the builder ANDs with any caller
     * selection; directory URIs use the selection alone.
     */
    @Override
    public @Nullable Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                             @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        final SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();

        switch (URI_MATCHER.match(uri)) {
            case CODE_DIRECTORY:
                qBuilder.setTables(TABLE_NAME);
                break;
            case CODE_ITEM:
                qBuilder.setTables(TABLE_NAME);
                qBuilder.appendWhere("_id = ");
                qBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // A null or empty sortOrder falls back to "_id DESC", newest row first.
        final String sa = TextUtils.isEmpty(sortOrder) ? DEFAULT_SORT_ORDER : sortOrder;

        @Nullable final Cursor cursorResult = qBuilder.query(database, projection, selection, selectionArgs, null, null,
                sa);
        if (getContext() != null) {
            cursorResult.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursorResult;
    }

    /**
     * Only the directory URI is accepted, and selection and selectionArgs are ignored. Null values
     * returns 0 without touching the database or notifying.
     */
    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values,
                      @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        switch (URI_MATCHER.match(uri)) {
            case CODE_DIRECTORY:
                int nbResult = 0;
                if (values != null) {
                    // _id is required here, since unboxing a missing one throws. It selects the
                    // row, stays in values as a written column, and forms the notified URI, so _id
                    // 15 updates that row and notifies .../equipment_profiles/15.
                    long entryId = values.getAsLong("_id");
                    nbResult = database.update(TABLE_NAME, values, "_id = ?",
                            new String[]{Long.toString(entryId)});
                    final Uri notificationUri = ContentUris.withAppendedId(CONTENT_URI, entryId);
                    if (getContext() != null) {
                        getContext().getContentResolver().notifyChange(notificationUri, null);
                    }
                }
                return nbResult;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }
}
