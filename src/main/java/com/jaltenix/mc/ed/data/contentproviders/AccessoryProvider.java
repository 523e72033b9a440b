/*
 * Exposes the accessories table of the shared McedDatabaseHelper database as a ContentProvider. It
 * recognises two URI forms: the table URI, and the table URI plus one path segment naming a row
 * _ID. Inserts, bulk inserts and updates accept only the table URI, while queries, deletes and
 * getType take both. Every write calls notifyChange and every query cursor is registered on its
 * URI, so observers and cursors on matching URIs learn of changes. bulkInsert uses hasRow, which
 * goes through query, to skip rows whose _ID already exists.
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
import android.provider.BaseColumns;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaltenix.mc.ed.data.McedDatabaseHelper;
import com.jaltenix.mc.mrz.utils.AppLogger;

public class AccessoryProvider extends ContentProvider {
    private static final String TAG = "AccessoryProvider";

    public static final String TABLE_NAME = "accessories";
    public static final String COLUMN_ID_CONTRACT = "id_contract";
    public static final String COLUMN_VALUE = "value";
    public static final String COLUMN_IS_ENABLED = "is_enabled";
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mcontract.accessories";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.mcontract.accessory";

    private static final String AUTHORITY = "com.jaltenix.mc.ed.provider.Accessory";

    /**
     * Match codes returned by URI_MATCHER: 1 for the whole table, 2 for a single row.
     */
    private static final int ACCESSORIES = 1;
    private static final int ACCESSORY_ID = 2;

    private static final String DATABASE_TABLE = TABLE_NAME;

    /**
     * A content:// style uri to the accessories table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/" + TABLE_NAME);

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME, ACCESSORIES);
        // The wildcard matches any text in the segment, not only digits; query escapes that text
        // as a string literal before using it.
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME + "/*", ACCESSORY_ID);
    }

    /**
     * Opened once in onCreate and used by every write; query obtains its database from the helper
     * again instead of reading this field.
     */
    protected SQLiteDatabase database;

    /**
     * Returns true when a query on the given row URI yields at least one row; the cursor is closed
     * before returning, and a null cursor counts as no row.
     */
    protected boolean hasRow(final @NonNull Uri uri) {
        final Cursor cursor = query(uri, new String[] {
                BaseColumns._ID }, null, null, null);
        boolean result = false;
        if (cursor != null) {
            result = cursor.moveToFirst();
            cursor.close();
        }
        return result;
    }

    @Override
    public int bulkInsert(@NonNull final Uri uri, @NonNull final ContentValues[] values) {

        if (URI_MATCHER.match(uri) != ACCESSORIES) {
            throw new IllegalArgumentException("Unknown URI "
                    + uri);
        }
        int inserted = 0;
        // Each ContentValues must carry an _ID: a missing one makes getAsLong return null, and
        // unboxing it for withAppendedId throws NullPointerException.
        for (ContentValues value : values) {
            Uri existingUri = ContentUris.withAppendedId(CONTENT_URI, value
                    .getAsLong(BaseColumns._ID));
            AppLogger.d(TAG, "existingUri = " + existingUri);
            // Rows whose _ID already exists are skipped without being updated and are not counted;
            // for example, three values with one already stored return 2.
            if (!hasRow(existingUri)) {
                long rowId = database.insert(DATABASE_TABLE, null, value);
                if (rowId != -1) {
                    AppLogger.d(TAG, "rowId = " + rowId);
                    ++inserted;
                } else {
                    // A failed insert stops the loop with SQLException after earlier rows were
                    // already written, and no change notification is sent.
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
            }
        }
        // One notification on the table URI covers the whole batch.
        getContext().getContentResolver().
                notifyChange(uri, null);
        return inserted;

    }

    @Override
    public int delete(@NonNull final Uri uri, final String selection,
                      final String[] selectionArgs) {
        final int uriType = URI_MATCHER.match(uri);
        switch (uriType) {
            case ACCESSORY_ID -> {
                int n = database.delete(DATABASE_TABLE, BaseColumns._ID + " = ?",
                        new String[] { uri.getPathSegments().get(1) });
                database.delete(DATABASE_TABLE, BaseColumns._ID
                        + " = ?", new String[] { uri.getPathSegments().get(1) });
                getContext().getContentResolver().
                        notifyChange(uri, null);
                return n;
            }
            case ACCESSORIES -> {
                // A null selection makes SQLiteDatabase delete every row in the table.
                int n = database.delete(DATABASE_TABLE, selection,
                        selectionArgs);
                database.delete(DATABASE_TABLE, selection, selectionArgs);
                getContext().getContentResolver().
                        notifyChange(uri, null);
                return n;
            }
            default -> throw new IllegalArgumentException("Unknown URI "
                    + uri);
        }
    }

    @Override
    public String getType(@NonNull final Uri uri) {
        final int uriType = URI_MATCHER.match(uri);
        return switch (uriType) {
            case ACCESSORY_ID -> CONTENT_ITEM_TYPE;

            case ACCESSORIES -> CONTENT_TYPE;

            default -> throw new IllegalArgumentException("Unknown URI "
                    + uri);
        };
    }

    @Override
    public Uri insert(@NonNull final Uri uri, final ContentValues values) {

        if (URI_MATCHER.match(uri) != ACCESSORIES) {
            throw new IllegalArgumentException("Unknown URI "
                    + uri);
        }
        long rowId = database.insert(DATABASE_TABLE, null, values);
        if (rowId != -1) {
            // Returns the table URI it was given, not a URI for the new row, so the new row id is
            // not reported.
            Uri newUri = uri;
            getContext().getContentResolver().
                    notifyChange(uri, null);
            return newUri;
        } else {
            throw new SQLException("Failed to insert row into "
                    + uri);
        }

    }

    @Override
    public boolean onCreate() {
        // onCreate returns false, reporting that the provider failed to load, when the helper
        // yields no database.
        database = McedDatabaseHelper
                .getInstance(getContext()).getWritableDatabase();
        return database != null;
    }

    @Override
    public @Nullable Cursor query(@NonNull final Uri uri,
                           final String[] projection, final String selection,
                           final String[] selectionArgs, final String sortOrder) {

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        // If this is a row query, limit the result set to the passed in row.

        final int uriType = URI_MATCHER.match(uri);
        switch (uriType) {
            case ACCESSORY_ID -> {
                queryBuilder.setTables(DATABASE_TABLE);
                queryBuilder.appendWhere(BaseColumns._ID + "=");
                // The id is escaped as a quoted literal, so text in the path is compared with _ID
                // and is not run as SQL.
                queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
            }
            case ACCESSORIES ->
                // Trying to query the whole table, no additional work necessary.
                    queryBuilder.setTables(DATABASE_TABLE);

            default -> throw new IllegalArgumentException("Unknown URI "
                    + uri);
        }

        // If no sort order is specified sort by descending id
        String orderBy;

        // A null or empty sortOrder falls back to descending _ID.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = BaseColumns._ID + " DESC";
        } else {
            orderBy = sortOrder;
        }
        // Apply the query to the underlying database.
        Cursor c = queryBuilder.query(
                McedDatabaseHelper.getInstance(getContext()) .getWritableDatabase(),
                projection, selection, selectionArgs, null, null, orderBy);
        // Registering the cursor on the request URI lets notifyChange calls on that URI reach it.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;

    }

    @Override
    public int update(@NonNull final Uri uri,
                      final ContentValues values, final String selection,
                      final String[] selectionArgs) {
        if (URI_MATCHER.match(uri) != ACCESSORIES) {
            throw new IllegalArgumentException("Unknown URI "
                    + uri);
        }
        // The _ID is read here only to build the notification URI; the rows changed are still
        // chosen by selection and selectionArgs, and a missing _ID throws NullPointerException
        // when it is unboxed below.
        Long id = values.getAsLong(BaseColumns._ID);
        int n = database.update(DATABASE_TABLE, values, selection, selectionArgs);
        AppLogger.d(TAG, n
                + " affected rows");
        Uri existingUri = ContentUris.withAppendedId(CONTENT_URI, id);
        getContext().getContentResolver().
                notifyChange(existingUri, null);
        return n;
    }

}
