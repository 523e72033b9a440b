/*
 * Exposes the "photos" table through a content provider that uses the same three URI shapes as the
 * other providers. onCreate stores the writable database in db for the write methods, while query
 * fetches it from the helper again on each call. bulkInsert skips rows whose _ID already exists
 * and groups its notifications by the "idoffice" value it strips from each row. update falls back
 * to inserting when no row matched. Deletes notify CONTENT_URI plus the request's last path
 * segment instead of the request URI.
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

public class PhotosProvider extends ContentProvider {

    private static final String TAG = PhotosProvider.class.getSimpleName();

    public static final String TABLE_NAME               = "photos";

    public static final String COLUMN_VEHICLE_ID         = "id_vehicle";
    public static final String COLUMN_NAME                  = "name";
    public static final String COLUMN_DATE                  = "date";
    public static final String COLUMN_DAMAGE_TYPE           = "id_damage_type";
    public static final String COLUMN_DAMAGE_POSITION       = "id_damage_position";
    public static final String COLUMN_SMALL                 = "small";
    public static final String COLUMN_NOTE                  = "note";
    public static final String COLUMN_IN_PICKUP             = "in_pickup";
    public static final String COLUMN_STATUS                = "status";
    public static final String COLUMN_FLAG_VALID             = "flag_valid";
    public static final String COLUMN_SOURCE                = "source";

    public static final String COLUMN_REVISION              = "revision";

    public static final String AUTHORITY                    = "com.jaltenix.mc.ed.provider.Photo";
    public static final String MIME_TYPE_DIR                = "vnd.android.cursor.dir/vnd.mcontract.photos";
    public static final String MIME_TYPE_ITEM               = "vnd.android.cursor.item/vnd.mcontract.photo";
    public static final String DEFAULT_SORT_ORDER = BaseColumns._ID + " DESC";

    private static final int MATCH_DIR = 1;
    private static final int MATCH_ITEM = 2;
    private static final int MATCH_SUB_ITEM = 3;

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    /**
     * "photos" matches MATCH_DIR, "photos/<segment>" matches MATCH_ITEM and
     * "photos/<segment>/<number>" matches MATCH_SUB_ITEM; unmatched URIs are rejected by every
     * switch.
     */
    private static final UriMatcher URI_MATCHER;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME, MATCH_DIR);
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME + "/*", MATCH_ITEM);
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME + "/*/#", MATCH_SUB_ITEM);
    }

    /**
     * True when query returns at least one _ID for uri. bulkInsert passes CONTENT_URI plus a row
     * id here, which matches as a single item.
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
     * Set by onCreate; the write methods use it, while query opens its own handle through the
     * helper.
     */
    protected SQLiteDatabase db;

    /**
     * Inserts only the rows whose _ID is not yet present and returns the number actually inserted,
     * so skipped rows are not counted. Each entry needs both _ID and "idoffice", because unboxing
     * the null from getAsLong or getAsInteger throws NullPointerException. There is no
     * transaction, so a failed insert throws SQLException after earlier rows were kept.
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
        int lastOfficeId = 0;
        for (ContentValues value : values) {

            // Item URI for this entry's own _ID, such as photos/42, used for the existence check
            // and the log.
            Uri i_uri = ContentUris.withAppendedId(CONTENT_URI, value.getAsLong(BaseColumns._ID));

            AppLogger.debug(TAG, "existingUri = " + i_uri);

            officeId = value.getAsInteger("idoffice");
            value.remove("idoffice");
            // A row that already exists is left unchanged, not updated.
            if(!rowExists(i_uri)) {
                if(db.insert(TABLE_NAME, null, value) != -1){
                    res++;
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
            }
            // res can still be 0 while leading rows are skipped, so no office notification fires
            // before the first real insert. Example with offices 3 (exists), 3 (new), 4 (new): the
            // first row notifies nothing, the second notifies uri/0 and sets 3, the third notifies
            // uri/3 and sets 4, and the final call notifies uri/4.
            if (res > 0 && lastOfficeId != officeId) {
                Uri o_uri = ContentUris.withAppendedId(uri, lastOfficeId);
                getContext().getContentResolver().notifyChange(o_uri, null);
                lastOfficeId = officeId;
            }
        }
        Uri o_uri = ContentUris.withAppendedId(uri, officeId);
        getContext().getContentResolver().notifyChange(o_uri, null);
        return res;
    }

    /**
     * A table URI deletes by the caller's selection, and item URIs delete the row whose _ID equals
     * path segment 1. The notification goes to CONTENT_URI plus the last path segment. So
     * photos/12 notifies photos/12, photos/12/3 deletes row 12 but notifies photos/3, and the
     * table URI notifies photos/photos.
     */
    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {

        switch (URI_MATCHER.match(uri)) {
            case MATCH_DIR:
                int count = db.delete(TABLE_NAME, selection, selectionArgs);
                AppLogger.debug(TAG, count + " affected rows");

                Uri o_uri = Uri.withAppendedPath(CONTENT_URI, uri.getLastPathSegment());
                getContext().getContentResolver().notifyChange(o_uri, null);

                return count;

            case MATCH_ITEM:
                count = db.delete(TABLE_NAME, BaseColumns._ID + " = ?", new String[] { uri.getPathSegments().get(1) });
                AppLogger.debug(TAG, count + " affected rows");

                o_uri = Uri.withAppendedPath(CONTENT_URI, uri.getLastPathSegment());
                getContext().getContentResolver().notifyChange(o_uri, null);

                return count;

            case MATCH_SUB_ITEM:
                count = db.delete(TABLE_NAME, BaseColumns._ID + " = ?", new String[] { uri.getPathSegments().get(1) });
                AppLogger.debug(TAG, count + " affected rows");

                o_uri = Uri.withAppendedPath(CONTENT_URI, uri.getLastPathSegment());
                getContext().getContentResolver().notifyChange(o_uri, null);

                return count;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * A MATCH_SUB_ITEM URI has no MIME type here and is rejected.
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

    /**
     * Only the table URI is accepted, and the request URI is notified after the insert. The
     * returned URI is CONTENT_URI plus the row id that db.insert gives back.
     */
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {

        switch (URI_MATCHER.match(uri)) {

            case MATCH_DIR:
                // The values must hold _ID, since getAsLong's result is unboxed here; this first
                // URI is only logged and is then replaced.
                Uri i_uri = ContentUris.withAppendedId(CONTENT_URI, values.getAsLong(BaseColumns._ID));

                AppLogger.debug(TAG, "existingUri = " + i_uri);
                long rowId = db.insert(TABLE_NAME, null, values);
                i_uri = ContentUris.withAppendedId(CONTENT_URI, rowId);
                getContext().getContentResolver().notifyChange(uri, null);
                return i_uri;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public boolean onCreate() {
        AppLogger.debug(TAG, "onCreate Call");

        db = McedDatabaseHelper.getInstance(getContext()).getWritableDatabase();

        AppLogger.debug(TAG, "db = " + db);

        return (db != null);
    }

    /**
     * An item URI limits the result to the row whose _ID equals the escaped path segment 1, ANDed
     * with any caller selection. Results default to descending _ID, and the cursor watches the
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
                qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        if (TextUtils.isEmpty(sortOrder)) {
            sortOrder = DEFAULT_SORT_ORDER;
        }

        Cursor res = qb.query(McedDatabaseHelper.getInstance(getContext()).getWritableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);

        res.setNotificationUri(getContext().getContentResolver(), uri);
        return res;
    }

    /**
     * Acts as an upsert on the table URI: rows matching the caller's selection are updated, and
     * when none match, the same values are inserted as a new row. Both paths notify the request
     * URI.
     */
    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        switch (URI_MATCHER.match(uri)) {
            case MATCH_DIR:
                int count = db.update(TABLE_NAME, values, selection, selectionArgs);
                AppLogger.debug(TAG, count + " affected rows");

                // The returned count comes from the update alone, so it is 0 when this insert ran.
                // With a null selection every row is updated, so this insert only runs on an empty
                // table.
                if(count == 0){
                    db.insert(TABLE_NAME, null, values);
                }

                getContext().getContentResolver().notifyChange(uri, null);

                return count;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }
}
