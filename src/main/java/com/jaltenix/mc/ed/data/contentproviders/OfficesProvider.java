/*
 * Serves the offices table through a content provider whose inserts skip any row whose _id already
 * exists. exists runs this provider's own query on an item URI and reports whether a row came
 * back, and both insert and bulkInsert call it before each write. Incoming values may carry an
 * extra idoffice entry; it is stripped before writing and used only to build the URIs passed to
 * notifyChange. The write methods use the database field filled by onCreate, while query fetches
 * the helper's writable database again on each call.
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

public class OfficesProvider extends ContentProvider {
    private static final String TAG = OfficesProvider.class.getSimpleName();
    private static final String AUTHORITY = "com.jaltenix.mc.ed.provider.Office";
    private static final String OFFICES_PATH = "offices";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + OFFICES_PATH);
    public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.mcontract.offices";
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.mcontract.office";
    public static final String TABLE_NAME = "offices";
    public static final String DEFAULT_SORT_ORDER = "_id DESC";
    private static final int CODE_OFFICES = 1;
    private static final int CODE_OFFICE_ID = 2;
    private static final UriMatcher URI_MATCHER;
    public static final String COLUMN_COMPANY_CODE = "companyCode";
    public static final String COLUMN_CODE = "code";
    public static final String COLUMN_LABEL = "label";
    public static final String COLUMN_FLAG_VALID = "flag_valid";
    public static final String COLUMN_CHANNEL = "channel";
    public static final String COLUMN_REVISION = "revision";

    static {
        // As with the other item patterns, * lets any single segment after offices count as an
        // item id.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, OFFICES_PATH, CODE_OFFICES);
        URI_MATCHER.addURI(AUTHORITY, OFFICES_PATH + "/*", CODE_OFFICE_ID);
    }

    protected SQLiteDatabase database;

    /**
     * Queries the item URI for _id alone and returns true when at least one row comes back. The
     * cursor is closed on both paths, and a null cursor counts as absent.
     */
    protected boolean exists(Uri uri){
        boolean result = false;
        Cursor cursor = query(uri, new String[]{"_id"}, null, null, null);
        if (cursor!=null) {
            if (cursor.moveToFirst()){
                result = true;
                AppLogger.log(TAG, "ID existant");
            }
            cursor.close();
        }
        return result;
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        AppLogger.log(TAG, "bulkInsert Call : uri = " + uri);
        if (URI_MATCHER.match(uri) != CODE_OFFICES)
            throw new IllegalArgumentException("Unknown URI " + uri);

        int idOffice = 0;
        int lastId = 0;
        int nbrInserted = 0;

        for (ContentValues value : values) {
            Uri existingUri = ContentUris.withAppendedId(CONTENT_URI, value.getAsLong("_id"));
            idOffice = value.getAsInteger("idoffice");
            // Removing idoffice after reading it means the insert receives only the remaining
            // columns.
            value.remove("idoffice");
            AppLogger.log(TAG, "existingUri = " + existingUri);
            if (!exists(existingUri)) {
                long id = database.insert(TABLE_NAME, null, value);

                if (id == -1)
                    throw new SQLException("Failed to insert row into " + uri);
                nbrInserted++;
            }
            // Notifies with the previous office id once anything has been inserted and the id
            // changes. For three new rows with idoffice 5, 5, 7: the first row notifies offices/0
            // and sets lastId to 5, the second does nothing, and the third notifies offices/5 and
            // sets lastId to 7. While nbrInserted is 0, lastId stays 0.
            if ((nbrInserted>0) && (lastId!=idOffice))
            {
                Uri idUri = ContentUris.withAppendedId(uri, lastId);
                getContext().getContentResolver().notifyChange(idUri, null);
                lastId = idOffice;
            }
        }
        // This final notification uses the last row's idoffice; for an empty array it stays 0, so
        // offices/0 is notified and 0 is returned.
        Uri idUri = ContentUris.withAppendedId(uri, idOffice);
        getContext().getContentResolver().notifyChange(idUri, null);
        return nbrInserted;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        int affectedRows;
        // Behaves the same as the invoice delete: the collection form uses the caller's selection,
        // and the item form binds the segment after offices; each logs the count and notifies the
        // given URI.
        switch (URI_MATCHER.match(uri)) {
            case CODE_OFFICES:
                affectedRows = database.delete(TABLE_NAME,
                        selection,
                        selectionArgs);
                AppLogger.log(TAG, affectedRows + " affected rows");
                getContext().getContentResolver().notifyChange(uri, null);
                return affectedRows;
            case CODE_OFFICE_ID:
                affectedRows = database.delete(TABLE_NAME,
                        "_id = ?",
                        new String[]{uri.getPathSegments().get(1)});
                AppLogger.log(TAG, affectedRows + " affected rows");
                getContext().getContentResolver().notifyChange(uri, null);
                return affectedRows;
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public String getType(@NonNull Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case CODE_OFFICES:
                return CONTENT_TYPE_DIR;
            case CODE_OFFICE_ID:
                return CONTENT_TYPE_ITEM;
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        if (URI_MATCHER.match(uri) != CODE_OFFICES)
            throw new IllegalArgumentException("Unknown URI " + uri);
        // values must hold _id. If that row already exists, its item URI is returned with no write
        // and no notification. Otherwise the new row id is appended to CONTENT_URI and the
        // caller's URI is notified.
        Uri existingUri = ContentUris.withAppendedId(CONTENT_URI, values.getAsLong("_id"));
        AppLogger.log(TAG, "existingUri = " + existingUri);
        if (!exists(existingUri)) {
            long id = database.insert(TABLE_NAME, null, values);
            if (id == -1)
                throw new SQLException("Failed to insert row into " + uri);
            Uri idUri = ContentUris.withAppendedId(CONTENT_URI, id);
            getContext().getContentResolver().notifyChange(uri, null);
            return idUri;
        } else {
            return existingUri;
        }
    }

    @Override
    public boolean onCreate() {
        AppLogger.log(TAG, "onCreate Call");
        database = McedDatabaseHelper.getInstance(getContext()).getWritableDatabase();
        AppLogger.log(TAG, "db = " + database);
        return database != null;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        switch (URI_MATCHER.match(uri)) {
            case CODE_OFFICES:
                queryBuilder.setTables(TABLE_NAME);
                break;
            case CODE_OFFICE_ID:
                queryBuilder.setTables(TABLE_NAME);
                queryBuilder.appendWhere("_id=");
                queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Unlike invoices, the default order here applies to both URI forms.
        if (TextUtils.isEmpty(sortOrder)) sortOrder = DEFAULT_SORT_ORDER;

        AppLogger.log(TAG, queryBuilder.toString());

        // The database comes from the helper on each call rather than from the field set in
        // onCreate.
        Cursor cursor = queryBuilder.query(McedDatabaseHelper.getInstance(getContext()).getWritableDatabase(),
                projection, selection, selectionArgs,
                null, null, sortOrder);

        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (URI_MATCHER.match(uri) != CODE_OFFICES)
            throw new IllegalArgumentException("Unknown URI " + uri);

        // idoffice is optional here: when absent it becomes 0, and in both cases it is removed
        // before the update. The row is chosen by the _id in values, concatenated into the where
        // clause, and selection and selectionArgs are ignored. The notification URI nests both
        // ids: _id 12 with idoffice 3 gives offices/12/3, and with no idoffice it gives
        // offices/12/0.
        Integer idOfficeInteger = values.getAsInteger("idoffice");
        int idOffice = (idOfficeInteger!=null)?idOfficeInteger:0;
        values.remove("idoffice");
        Long id = values.getAsLong("_id");
        int affectedRows = database.update(TABLE_NAME,
                values,
                "_id = " + id,
                null);
        AppLogger.log(TAG, affectedRows + " affected rows");

        Uri idUri = ContentUris.withAppendedId(CONTENT_URI, id);
        idUri = ContentUris.withAppendedId(idUri, idOffice);
        getContext().getContentResolver().notifyChange(idUri, null);
        return affectedRows;
    }
}
