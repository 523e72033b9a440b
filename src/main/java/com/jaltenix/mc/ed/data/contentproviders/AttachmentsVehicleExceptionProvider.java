/*
 * Serves the attachments_vehicle_exception table through a content provider. It uses the same
 * table and row URI scheme, plus a bulk path that skips rows whose _id is already stored.
 * bulkInsert tests each incoming row with exists, which itself runs query on the row URI, so
 * query's _id filter decides what counts as a duplicate. All operations share the writable
 * database opened in onCreate. bulkInsert sends one notification, on a URI built from the table
 * URI and the office id of the last row it read.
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
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaltenix.mc.ed.data.McedDatabaseHelper;
import com.jaltenix.mc.mrz.utils.AppLogger;

public class AttachmentsVehicleExceptionProvider extends ContentProvider {

    private static final String TAG = "AttachmentsVehicleExceptionProvider";

    public static final String TABLE_NAME = "attachments_vehicle_exception";

    public static final String COLUMN_REVISION = "revision";

    public static final String COLUMN_TYPE = "type";

    public static final String COLUMN_ID_VEHICLE = "id_vehicle";

    public static final String COLUMN_ID_OFFICE = "id_office";

    private static final int MATCH_DIR = 1;
    private static final int MATCH_ITEM = 2;
    private static final String AUTHORITY = "com.jaltenix.mc.ed.provider.AttachmentVehicleException";
    public static final String MIME_TYPE_DIR = "vnd.android.cursor.dir/vnd.mcontract.attachments_vehicle_exception";
    public static final String MIME_TYPE_ITEM = "vnd.android.cursor.item/vnd.mcontract.attachment_vehicle_exception";
    public static final String DEFAULT_SORT_ORDER = "_id DESC";

    private static final String TABLE = TABLE_NAME;

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, TABLE, MATCH_DIR);
        URI_MATCHER.addURI(AUTHORITY, TABLE + "/*", MATCH_ITEM);
        // A third pattern, table/segment/number, maps to the same row match. query and delete read
        // only segment 1 as the id, so attachments_vehicle_exception/42/3 still targets _id 42.
        URI_MATCHER.addURI(AUTHORITY, TABLE + "/*/#", MATCH_ITEM);
    }

    protected SQLiteDatabase database;

    /**
     * Runs a one-column query on the row URI and reports whether it returned at least one row,
     * closing the cursor in either case. A null cursor, as query returns without a context, counts
     * as absent.
     */
    protected boolean exists(Uri uri)
    {
        Cursor cursor = query(uri, new String[]{"_id"}, null, null, null);

        boolean bExists = false;
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                Log.w(TAG, "ID at uri [ " + uri.toString() + "] is existing");
                bExists = true;
            }
            cursor.close();
        }
        return bExists;
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        AppLogger.debug(TAG, "bulkInsert Call : uri = " + uri);

        if (URI_MATCHER.match(uri) != MATCH_DIR)
            throw new IllegalArgumentException("Unknown URI " + uri);

        // Overwritten on every row, so after the loop it holds the office id of the last row in
        // the array.
        int id_office = 0;
        int numInserted = 0;
        for(ContentValues cv : values) {
            // Every row must carry "_id" and id_office; a missing value makes unboxing throw
            // NullPointerException. No transaction is opened, so rows inserted before a throw stay
            // in the table.
            Uri itemUri = ContentUris.withAppendedId(CONTENT_URI, cv.getAsLong("_id"));
            id_office = cv.getAsInteger(AttachmentsVehicleExceptionProvider.COLUMN_ID_OFFICE);
            // A row whose _id is already present is left untouched and not counted.
            if(!exists(itemUri)) {
                long newID = database.insert(TABLE, null, cv);
                // A failed insert stops the loop with an exception, and rows inserted earlier in
                // the loop remain.
                if (newID == -1L)
                    throw new SQLException("Failed to insert row into " + uri);
                numInserted++;
            }
        }

        //Notifier uniquement si des éléments ont été insérés
        if (numInserted > 0) {
            // Only the last row's office is notified. If rows come from office 5 and then office
            // 8, the single notification goes to …/attachments_vehicle_exception/8.
            Uri officeUri = ContentUris.withAppendedId(uri, id_office);
            getContext().getContentResolver().notifyChange(officeUri, null);
        }

        return numInserted;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        // No context means no notification is possible, so -1 is returned and nothing is deleted.
        if(getContext() == null)
            return -1;

        int affected;
        switch(URI_MATCHER.match(uri))
        {
            case MATCH_DIR:
                // The caller's selection applies as given; a null selection empties the table.
                affected = database.delete(TABLE, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                return affected;
            case MATCH_ITEM:
                // A row URI ignores the caller's selection and deletes by path segment 1 only.
                selection = "_id = ?";
                affected = database.delete(TABLE, selection, new String[] { uri.getPathSegments().get(1) });
                getContext().getContentResolver().notifyChange(uri, null);
                return affected;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {

        switch(URI_MATCHER.match(uri))
        {
            case MATCH_DIR:
                return MIME_TYPE_DIR;
            case MATCH_ITEM:
                return MIME_TYPE_ITEM;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    @Nullable
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {

        if(getContext() == null)
            return null;


        // Inserts go only through the table URI.
        if (URI_MATCHER.match(uri) != MATCH_DIR)
            throw new IllegalArgumentException("Unknown URI " + uri);

        // The id from insert is appended to CONTENT_URI to form the returned row URI, while
        // observers of the table URI are notified.
        long id = database.insert(TABLE, null, values);
        Uri itemUri = ContentUris.withAppendedId(CONTENT_URI, id);
        getContext().getContentResolver().notifyChange(uri, null);
        return itemUri;
    }

    @Override
    public boolean onCreate() {
        database = McedDatabaseHelper.getInstance(getContext()).getWritableDatabase();
        // A false result reports that the provider could not open its database.
        return database != null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection,
                        @Nullable String selection, @Nullable String[] selectionArgs,
                        @Nullable String sortOrder) {

        if(getContext() == null)
            return null;

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // A row match adds an escaped _id filter that is ANDed with the caller's selection; a
        // table match uses only the caller's selection.
        switch(URI_MATCHER.match(uri))
        {
            case MATCH_DIR:
                queryBuilder.setTables(TABLE);
                break;
            case MATCH_ITEM:
                queryBuilder.setTables(TABLE);
                queryBuilder.appendWhere("_id = ");
                queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);

        }

        String orderBy;
        // An absent sort order falls back to "_id DESC".
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }

        Cursor cursor = queryBuilder.query(database, projection,
                selection, selectionArgs, null, null, orderBy);
        // Ties the cursor to the queried URI so that notifyChange on it triggers a reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values,
                      @Nullable String selection, @Nullable String[] selectionArgs) {

        // Null values or a missing context return -1 before any write.
        if(values == null || getContext() == null)
            return -1;

        if (URI_MATCHER.match(uri) != MATCH_DIR)
            throw new IllegalArgumentException("Unknown URI " + uri);

        // The row is chosen by the "_id" entry in values, and the URI's path and the selection
        // arguments are not used. A missing "_id" throws NullPointerException on unboxing.
        long id = values.getAsLong("_id");
        int affected = database.update(TABLE, values,
                "_id = ?",
                new String[] { Long.toString(id) });

        Uri itemUri = ContentUris.withAppendedId(CONTENT_URI, id);
        getContext().getContentResolver().notifyChange(itemUri, null);
        return affected;
    }
}
