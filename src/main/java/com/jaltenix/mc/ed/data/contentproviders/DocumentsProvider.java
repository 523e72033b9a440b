/*
 * Serves the documents table through a table URI and a single-row URI keyed by _id, and rejects
 * other URIs with IllegalArgumentException. Plain insert writes whatever it receives. bulkInsert
 * first calls exists, a query on the item URI, and skips values whose _id is already stored.
 * Queries order by newest _id first when the caller gives no sort. Each successful write notifies
 * observers so cursors registered by query can reload.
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
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jaltenix.mc.ed.data.McedDatabaseHelper;
import com.jaltenix.mc.mrz.utils.AppLogger;

public class DocumentsProvider extends ContentProvider {
    private static final String TAG = DocumentsProvider.class.getSimpleName();
    protected SQLiteDatabase database;

    public static final String TABLE_NAME = "documents";

    public static final String COLUMN_CUSTOMER_ID = "customer_id";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_NUMBER = "number";
    public static final String COLUMN_ISSUED_DATE = "issued_date";
    public static final String COLUMN_EXPIRY_DATE = "expiry_date";
    public static final String COLUMN_BIRTH_DATE = "birth_date";
    public static final String COLUMN_CREATION_DATE = "creation_date";
    public static final String COLUMN_ISSUED_AUTHORITY = "issued_authority";
    public static final String COLUMN_ISSUED_ZIP_CODE = "issued_zip_code";
    public static final String COLUMN_REVISION = "revision";
    public static final String AUTHORITY = "com.jaltenix.mc.ed.provider.Document";
    private static final int CODE_DIRECTORY = 1;
    private static final int CODE_ITEM = 2;

    public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.mcontract.documents";
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.mcontract.document";
    /**
     * Applied by query whenever sortOrder is null or empty.
     */
    public static final String DEFAULT_SORT_ORDER = "_id DESC";

    private static final String TABLE_PATH = "documents";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_PATH);
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI(AUTHORITY, TABLE_PATH, CODE_DIRECTORY);
        URI_MATCHER.addURI(AUTHORITY, TABLE_PATH + "/*", CODE_ITEM);
    }

    /**
     * True when query returns at least one row for the item URI, with only _id fetched; the cursor
     * is always closed, and a null cursor gives false.
     */
    protected boolean exists(Uri uri) {
        final Cursor cursor = query(uri, new String[]{"_id"}, null, null, null);
        if (cursor != null) {
            boolean exist = (cursor.moveToFirst());
            cursor.close();
            return exist;
        }
        return false;
    }

    /**
     * Returns how many new rows were written. Every value needs _id, which is unboxed to build the
     * existence-check URI, so a missing one throws; the remaining entries are written as given.
     */
    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        AppLogger.debug(TAG, "bulkInsert Call : uri = " + uri);

        int addedEntries = 0;

        switch (URI_MATCHER.match(uri)) {
            case CODE_DIRECTORY:

                for (ContentValues value : values) {
                    if (!exists(ContentUris.withAppendedId(CONTENT_URI, value.getAsLong("_id")))) {
                        final long entryId = database.insert(TABLE_NAME, null, value);
                        // -1 means SQLite refused the row. The exception leaves earlier rows of
                        // this batch in place and skips the notification below.
                        if (entryId == -1) {
                            throw new SQLException("Failed to insert row into " + uri);
                        }
                        addedEntries += 1;
                    }
                }
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // One notification covers the whole batch and is sent even when every value was a
        // duplicate.
        getContext().getContentResolver().notifyChange(uri, null);

        return addedEntries;
    }


    /**
     * The directory branch deletes what the caller's selection matches, and every row when it is
     * null. The item branch ignores selection and binds the path segment as _id. Both return the
     * row count.
     */
    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        switch (URI_MATCHER.match(uri)) {
            case CODE_DIRECTORY:
                final int directoryAffected = database.delete(TABLE_NAME, selection, selectionArgs);
                final Uri directoryNotifyUri = uri;
                getContext().getContentResolver().notifyChange(directoryNotifyUri, null);
                return directoryAffected;
            case CODE_ITEM:
                final int affected = database.delete(
                        TABLE_NAME,
                        "_id = ?",
                        new String[]{uri.getPathSegments().get(1)});
                // Rebuilds the item URI from CONTENT_URI; for a CODE_ITEM URI the last segment is
                // the same one used as _id above.
                final Uri uriOfContactsItem = Uri.withAppendedPath(CONTENT_URI, uri.getLastPathSegment());
                getContext().getContentResolver().notifyChange(uriOfContactsItem, null);
                return affected;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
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
     * Has no duplicate check and does not need _id. The returned URI appends the rowid from
     * insert, and the directory URI is notified.
     */
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        switch (URI_MATCHER.match(uri)) {
            case CODE_DIRECTORY:
                final long entryId = database.insert(TABLE_NAME, null, values);
                // build URI for inserted item
                final Uri insertUri = ContentUris.withAppendedId(CONTENT_URI, entryId);
                // send increment signal so content observers can update
                getContext().getContentResolver().notifyChange(uri, null);
                return insertUri;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public boolean onCreate() {
        database = McedDatabaseHelper.getInstance(getContext())
                .getWritableDatabase();
        return (database == null) ? false : true;
    }

    /**
     * Item URIs add _id='segment' through appendWhere, which the builder ANDs with any caller
     * selection. The cursor observes the request URI for later notifications.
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
                builder.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // A null or empty sortOrder becomes "_id DESC", so document 30 is listed before document
        // 12; any other value is used unchanged.
        final String cursorSortOrder = TextUtils.isEmpty(sortOrder)
                ? DEFAULT_SORT_ORDER
                : sortOrder;

        final Cursor cursor = builder.query(
                McedDatabaseHelper.getInstance(getContext()).getWritableDatabase(),
                projection,
                selection,
                selectionArgs,
                null,
                null,
                cursorSortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Only the directory URI is supported. The caller's selection picks the rows, and a null
     * selection updates every row. The request URI is notified and the count returned.
     */
    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        switch (URI_MATCHER.match(uri)) {
            case CODE_DIRECTORY:
                int affected = database.update(TABLE_NAME, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                return affected;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

}
