/*
 * Serves the attachments_vehicle table through a content provider, with table and row URIs and a
 * bulk insert that skips rows whose _id is already stored. Duplicate detection goes through
 * exists, which calls query on the row URI and treats any returned row as a match. The writable
 * database opened in onCreate is shared by every operation. Single inserts throw on failure, and
 * bulkInsert notifies one office-specific URI only when at least one row was added.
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

public class AttachmentsVehicleProvider extends ContentProvider {

    private static final String TAG = "AttachmentsVehicleProvider";

    public static final String TABLE_NAME = "attachments_vehicle";

    public static final String COLUMN_REVISION = "revision";

    public static final String COLUMN_TYPE = "type";

    public static final String COLUMN_ID_VEHICLE = "id_vehicle";

    public static final String COLUMN_ID_OFFICE = "id_office";

    private static final int MATCH_DIR = 1;
    private static final int MATCH_ITEM = 2;
    private static final String AUTHORITY = "com.jaltenix.mc.ed.provider.AttachmentVehicle";
    public static final String MIME_TYPE_DIR = "vnd.android.cursor.dir/vnd.mcontract.attachments_vehicle";
    public static final String MIME_TYPE_ITEM = "vnd.android.cursor.item/vnd.mcontract.attachment_vehicle";
    public static final String DEFAULT_SORT_ORDER = "_id DESC";

    private static final String TABLE = TABLE_NAME;

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, TABLE, MATCH_DIR);
        URI_MATCHER.addURI(AUTHORITY, TABLE + "/*", MATCH_ITEM);
        // Table/segment/number also maps to a row. Only segment 1 is read as the id, so
        // attachments_vehicle/42/3 addresses _id 42.
        URI_MATCHER.addURI(AUTHORITY, TABLE + "/*/#", MATCH_ITEM);
    }

    protected SQLiteDatabase database;

    /**
     * A one-column query on the row URI decides existence: at least one row means present. The
     * cursor is closed before returning, and a null cursor counts as absent.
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

        // Bulk inserts must target the table URI.
        if (URI_MATCHER.match(uri) != MATCH_DIR)
            throw new IllegalArgumentException("Unknown URI " + uri);

        // Reassigned on each iteration, so the notification uses the office of the final row in
        // the array.
        int id_office = 0;
        int numInserted = 0;
        for(ContentValues cv : values) {
            // Each row needs both "_id" and id_office; a missing one throws NullPointerException
            // on unboxing, and rows already inserted in this call are kept because no transaction
            // wraps the loop.
            Uri itemUri = ContentUris.withAppendedId(CONTENT_URI, cv.getAsLong("_id"));
            id_office = cv.getAsInteger(AttachmentsVehicleProvider.COLUMN_ID_OFFICE);
            // Existing ids are skipped silently, so resending the same batch inserts 0 rows and
            // sends no notification.
            if(!exists(itemUri)) {
                long newID = database.insert(TABLE, null, cv);
                // Any failed insert aborts the rest of the batch with an exception.
                if (newID == -1L)
                    throw new SQLException("Failed to insert row into " + uri);
                numInserted++;
            }
        }

        //Notifier uniquement si des éléments ont été insérés
        if (numInserted > 0) {
            // For rows from offices 3, 3 and 9, only …/attachments_vehicle/9 is notified.
            Uri officeUri = ContentUris.withAppendedId(uri, id_office);
            getContext().getContentResolver().notifyChange(officeUri, null);
        }

        return numInserted;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        // Without a context -1 is returned and no rows are removed.
        if(getContext() == null)
            return -1;

        int affected;
        switch(URI_MATCHER.match(uri))
        {
            case MATCH_DIR:
                // The caller's selection is used unchanged; passing null clears the whole table.
                affected = database.delete(TABLE, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                return affected;
            case MATCH_ITEM:
                // For a row URI the caller's selection is discarded and segment 1 becomes the only
                // bound argument.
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


        // Only the table URI accepts inserts.
        if (URI_MATCHER.match(uri) != MATCH_DIR)
            throw new IllegalArgumentException("Unknown URI " + uri);

        // A failed insert returns -1 and is reported as an exception.
        long id = database.insert(TABLE, null, values);
        if (id == -1L)
            throw new SQLException("Failed to insert row into " + uri);
        // The new id is appended to CONTENT_URI for the return value, while the notification goes
        // to the URI the caller passed.
        Uri itemUri = ContentUris.withAppendedId(CONTENT_URI, id);
        getContext().getContentResolver().notifyChange(uri, null);
        return itemUri;
    }

    @Override
    public boolean onCreate() {
        database = McedDatabaseHelper.getInstance(getContext()).getWritableDatabase();
        // False tells the system the provider failed to start because no database was obtained.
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
        // Both cases read the same table. A row URI adds an _id filter with the segment escaped as
        // a quoted string, combined by AND with any caller selection.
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
        // A null or empty sort order becomes "_id DESC".
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }

        Cursor cursor = queryBuilder.query(database, projection,
                selection, selectionArgs, null, null, orderBy);
        // The cursor watches the queried URI so that later change notifications reach it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values,
                      @Nullable String selection, @Nullable String[] selectionArgs) {

        // A missing context or missing values yields -1 with no write.
        if(values == null || getContext() == null)
            return -1;

        if (URI_MATCHER.match(uri) != MATCH_DIR)
            throw new IllegalArgumentException("Unknown URI " + uri);

        // The id comes from the "_id" entry in values, not from the URI; selection and
        // selectionArgs go unused. Without "_id", unboxing throws NullPointerException.
        long id = values.getAsLong("_id");
        int affected = database.update(TABLE, values,
                "_id = ?",
                new String[] { Long.toString(id) });

        Uri itemUri = ContentUris.withAppendedId(CONTENT_URI, id);
        getContext().getContentResolver().notifyChange(itemUri, null);
        return affected;
    }
}
