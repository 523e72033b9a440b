/*
 * Exposes the "options" SQLite table through a content provider. onCreate opens the writable
 * database once into the shared db field. Every other method switches on URI_MATCHER to act either
 * on the whole table or on one row, which is named by the second path segment. Each write goes
 * straight to db and then notifies the content resolver, so cursors from query, which watch the
 * request URI, can reload. bulkInsert also strips an "idoffice" value from each row and sends one
 * notification per run of equal office ids.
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

import com.jaltenix.mc.ed.data.McedDatabaseHelper;
import com.jaltenix.mc.mrz.utils.AppLogger;

public class OptionsProvider extends ContentProvider {

    private static final String TAG = OptionsProvider.class.getSimpleName();

    public static final String TABLE_NAME = "options";

    public static final String COLUMN_OPTION_TYPE = "id_option_type";
    public static final String COLUMN_SECTION_TYPE = "id_section_type";
    public static final String COLUMN_STATE = "state";
    public static final String COLUMN_CONTRACT_ID = "id_contract";
    public static final String COLUMN_FLAG_VALID = "flag_valid";

    public static final String COLUMN_REVISION = "revision";
    public static final String COLUMN_RETURNED = "returned";
    public static final String COLUMN_CHECKED = "checked";

    public static final String AUTHORITY                    = "com.jaltenix.mc.ed.provider.Option";
    public static final String MIME_TYPE_DIR                = "vnd.android.cursor.dir/vnd.mcontract.options";
    public static final String MIME_TYPE_ITEM               = "vnd.android.cursor.item/vnd.mcontract.option";
    public static final String DEFAULT_SORT_ORDER = BaseColumns._ID + " DESC";

    private static final int MATCH_DIR = 1;
    private static final int MATCH_ITEM = 2;
    private static final int MATCH_SUB_ITEM = 3;

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    /**
     * The table path matches MATCH_DIR, "options/<any one segment>" matches MATCH_ITEM, and
     * "options/<segment>/<number>" matches MATCH_SUB_ITEM. Anything else gives NO_MATCH, which
     * each switch below rejects with IllegalArgumentException.
     */
    private static final UriMatcher URI_MATCHER;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME, MATCH_DIR);
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME + "/*", MATCH_ITEM);
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME + "/*/#", MATCH_SUB_ITEM);
    }

    /**
     * Reports whether query finds at least one row for uri, fetching only _ID, and closes the
     * cursor before returning. Because it goes through query, only a table or single-item URI
     * works; a MATCH_SUB_ITEM URI makes query throw.
     */
    protected boolean rowExists(Uri uri) {

        boolean res = false;

        Cursor cursor = query(uri, new String[] { BaseColumns._ID }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                AppLogger.debug(TAG, "ID existant");
                res = true;
            }
            cursor.close();
        }

        return res;
    }

    /**
     * Set by onCreate and shared by every read and write below, so it is null until onCreate has
     * run.
     */
    protected SQLiteDatabase db;

    /**
     * Inserts each ContentValues one by one, with no transaction, and returns how many rows were
     * written. A failed insert throws SQLException and leaves the earlier rows in place. Each
     * entry must hold an "idoffice" integer, because unboxing the null that getAsInteger gives for
     * a missing key throws NullPointerException.
     */
    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {

        AppLogger.debug(TAG, "bulkInsert Call : uri = " + uri);

        switch (URI_MATCHER.match(uri)) {
            case MATCH_DIR:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        int res = 0;
        /*
         * Cette partie va servir pour notifier seulement tous les changements d'un office
         */
        int officeId = 0;
        // lastOfficeId holds the office of the run being inserted; a notification goes out only
        // when the office changes, plus once more after the loop.
        int lastOfficeId = 0;
        for (ContentValues value : values) {
            officeId = value.getAsInteger("idoffice");
            // Taken out before the insert so "idoffice" is not written as a column value.
            value.remove("idoffice");
            if(db.insert(TABLE_NAME, null, value) != -1){
                res++;
            } else {
                throw new SQLException("Failed to insert row into " + uri);
            }
            // Example with offices 5, 5, 7: the first row notifies options/0 and sets lastOfficeId
            // to 5. The second row notifies nothing. The third row notifies options/5 and sets it
            // to 7, and the call after the loop then notifies options/7.
            if (res > 0 && lastOfficeId != officeId) {
                Uri o_uri = ContentUris.withAppendedId(uri, lastOfficeId);
                getContext().getContentResolver().notifyChange(o_uri, null);
                lastOfficeId = officeId;
            }
        }
        // With an empty array the loop never runs, so this notifies options/0 and 0 is returned.
        Uri o_uri = ContentUris.withAppendedId(uri, officeId);
        getContext().getContentResolver().notifyChange(o_uri, null);
        return res;
    }

    /**
     * A table URI deletes with the caller's selection, and SQLite removes every row when that
     * selection is null. An item URI deletes the row whose _ID equals path segment 1 and ignores
     * the selection. Each case notifies the request URI itself and returns the deleted-row count.
     */
    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {

        switch (URI_MATCHER.match(uri)) {
            case MATCH_DIR:
                int count = db.delete(TABLE_NAME, selection, selectionArgs);
                AppLogger.debug(TAG, count + " affected rows");

                getContext().getContentResolver().notifyChange(uri, null);

                return count;

            case MATCH_ITEM:
                count = db.delete(TABLE_NAME, BaseColumns._ID + " = ?", new String[] { uri.getPathSegments().get(1) });
                AppLogger.debug(TAG, count + " affected rows");

                getContext().getContentResolver().notifyChange(uri, null);

                return count;

            // For options/12/3 only 12 is used; the trailing number plays no part in the delete.
            case MATCH_SUB_ITEM:
                count = db.delete(TABLE_NAME, BaseColumns._ID + " = ?", new String[] { uri.getPathSegments().get(1) });
                AppLogger.debug(TAG, count + " affected rows");

                getContext().getContentResolver().notifyChange(uri, null);

                return count;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Only table and item URIs get a MIME type, so a MATCH_SUB_ITEM URI is rejected here even
     * though delete accepts it.
     */
    @Override
    public String getType(@NonNull Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case MATCH_DIR:
                return MIME_TYPE_DIR;

            case MATCH_ITEM:
                return MIME_TYPE_ITEM;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {

        switch (URI_MATCHER.match(uri)) {

            case MATCH_DIR:
                // The table URI is notified. The returned URI is CONTENT_URI with the new row
                // id appended.
                long rowId = db.insert(TABLE_NAME, null, values);

                // db.insert returns -1 on failure, and that is turned into an SQLException instead
                // of a URI.
                if(rowId != -1){
                    Uri i_uri = ContentUris.withAppendedId(CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(uri, null);
                    return i_uri;
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Gets the database from the helper's shared instance; returning false when it is null tells
     * the framework that startup failed.
     */
    @Override
    public boolean onCreate() {
        AppLogger.debug(TAG, "onCreate Call");

        db = McedDatabaseHelper.getInstance(getContext()).getWritableDatabase();

        AppLogger.debug(TAG, "db = " + db);

        return (db != null);
    }

    /**
     * For an item URI, the builder limits the SELECT to the row whose _ID equals path segment 1
     * and ANDs that with any caller selection. The cursor is registered for notifications on the
     * request URI.
     */
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (URI_MATCHER.match(uri)) {
            case MATCH_DIR:
                qb.setTables(TABLE_NAME);
                break;

            case MATCH_ITEM:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(BaseColumns._ID + "=");
                // The segment is added as a quoted, escaped string literal, so options/12 gives
                // the clause _id='12'.
                qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // A null or empty sort order falls back to the highest _ID first.
        if (TextUtils.isEmpty(sortOrder)) {
            sortOrder = DEFAULT_SORT_ORDER;
        }

        AppLogger.debug(TAG, qb.toString());

        Cursor res = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        res.setNotificationUri(getContext().getContentResolver(), uri);
        return res;
    }

    /**
     * Rows matching the caller's selection are updated, or every row when the selection is null,
     * and the count of changed rows is returned.
     */
    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        switch (URI_MATCHER.match(uri)) {
            // Only the table URI is accepted, and that URI is notified.
            case MATCH_DIR:
                int count = db.update(TABLE_NAME, values, selection, selectionArgs);
                AppLogger.debug(TAG, count + " affected rows");

                getContext().getContentResolver().notifyChange(uri, null);

                return count;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }
}
