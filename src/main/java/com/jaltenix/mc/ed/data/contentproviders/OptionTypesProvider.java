/*
 * Serves the option_types table through a content provider that recognises three URI forms: the
 * collection, one segment after it, and one segment followed by a number. Only delete accepts all
 * three; getType and query handle the first two and throw on the third, and insert, bulkInsert and
 * update accept only the collection. Inserts pass through exists, which queries this provider by
 * _id so that rows already present are skipped. Every write also notifies
 * VOptionTypeProvider.CONTENT_URI so observers of that URI hear of changes here, while query
 * registers each cursor on CONTENT_URI plus the request's last segment.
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

public class OptionTypesProvider extends ContentProvider {

    private static final String TAG = OptionTypesProvider.class.getSimpleName();
    public static final String AUTHORITY = "com.jaltenix.mc.ed.provider.OptionType";
    private static final String OPTION_TYPES_PATH = "option_types";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + OPTION_TYPES_PATH);
    public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.mcontract.optiontypes";
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.mcontract.optiontype";
    public static final String TABLE_NAME = "option_types";
    public static final String DEFAULT_SORT_ORDER = "_id DESC";
    private static final int CODE_OPTION_TYPES = 1;
    private static final int CODE_OPTION_TYPE_ID = 2;
    private static final int CODE_OPTION_TYPE_SUB_ID = 3;
    private static final UriMatcher URI_MATCHER;
    public static final String COLUMN_ID_OFFICE = "id_office";
    public static final String COLUMN_ID_SECTION_TYPE = "id_section_type";
    public static final String COLUMN_VISIBLE = "visible";
    public static final String COLUMN_VALID = "valid";
    public static final String LOCALE_FR_FR = "fr_FR";
    public static final String LOCALE_EN_GB = "en_GB";
    public static final String LOCALE_EN_US = "en_US";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_FLAG_VALID = "flag_valid";
    public static final String COLUMN_REVISION = "revision";
    public static final String COLUMN_SORT = "sort";

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, OPTION_TYPES_PATH, CODE_OPTION_TYPES);
        URI_MATCHER.addURI(AUTHORITY, OPTION_TYPES_PATH + "/*", CODE_OPTION_TYPE_ID);
        // # matches digits only, so option_types/7/3 maps to the sub-id code while
        // option_types/7/x matches nothing and is rejected.
        URI_MATCHER.addURI(AUTHORITY, OPTION_TYPES_PATH + "/*/#", CODE_OPTION_TYPE_SUB_ID);
    }

    /**
     * Set once in onCreate; every read and write in this provider goes through it.
     */
    protected SQLiteDatabase database;

    /**
     * Queries the item URI for _id alone and reports whether any row exists. The cursor is closed
     * afterwards, and a null cursor means absent.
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
        if (URI_MATCHER.match(uri) != CODE_OPTION_TYPES)
            throw new IllegalArgumentException("Unknown URI " + uri);
        int nbrInserted = 0;

        for (ContentValues value : values) {
            Uri existingUri = ContentUris.withAppendedId(CONTENT_URI, value.getAsLong("_id"));
            AppLogger.log(TAG, "existingUri = " + existingUri);
            if (!exists(existingUri)) {
                long id = database.insert(TABLE_NAME, null, value);

                if (id == -1)
                    throw new SQLException("Failed to insert row into " + uri);
                nbrInserted++;
            }
        }
        getContext().getContentResolver().notifyChange(uri, null);
        getContext().getContentResolver().notifyChange(VOptionTypeProvider.CONTENT_URI, null);
        return nbrInserted;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        int affectedRows;
        switch (URI_MATCHER.match(uri)) {
            case CODE_OPTION_TYPES:
                affectedRows = database.delete(TABLE_NAME,
                        selection,
                        selectionArgs);
                AppLogger.log(TAG, affectedRows + " affected rows");
                // The notification URI is CONTENT_URI plus the request's last segment. For the
                // collection that segment is option_types, giving option_types/option_types, the
                // same URI that query registers for collection cursors.
                Uri localUri = Uri.withAppendedPath(CONTENT_URI, uri.getLastPathSegment());
                getContext().getContentResolver().notifyChange(localUri, null);
                getContext().getContentResolver().notifyChange(VOptionTypeProvider.CONTENT_URI, null);
                return affectedRows;
            case CODE_OPTION_TYPE_ID:
                affectedRows = database.delete(TABLE_NAME,
                        "_id = ?",
                        new String[]{uri.getPathSegments().get(1)});
                AppLogger.log(TAG, affectedRows + " affected rows");
                localUri = Uri.withAppendedPath(CONTENT_URI, uri.getLastPathSegment());
                getContext().getContentResolver().notifyChange(localUri, null);
                getContext().getContentResolver().notifyChange(VOptionTypeProvider.CONTENT_URI, null);
                return affectedRows;
            // The sub-id form deletes by the first segment after option_types, not by the numeric
            // one. For option_types/7/3, row 7 is deleted and option_types/3 is notified.
            case CODE_OPTION_TYPE_SUB_ID:
                affectedRows = database.delete(TABLE_NAME,
                        "_id = ?",
                        new String[]{uri.getPathSegments().get(1)});
                AppLogger.log(TAG, affectedRows + " affected rows");
                localUri = Uri.withAppendedPath(CONTENT_URI, uri.getLastPathSegment());
                getContext().getContentResolver().notifyChange(localUri, null);
                getContext().getContentResolver().notifyChange(VOptionTypeProvider.CONTENT_URI, null);
                return affectedRows;
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public String getType(@NonNull Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case CODE_OPTION_TYPES:
                return CONTENT_TYPE_DIR;
            case CODE_OPTION_TYPE_ID:
                return CONTENT_TYPE_ITEM;
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        if (URI_MATCHER.match(uri) != CODE_OPTION_TYPES)
            throw new IllegalArgumentException("Unknown URI " + uri);
        // values must hold _id. If the row exists, its item URI comes back with no write and no
        // notification.
        Uri existingUri = ContentUris.withAppendedId(CONTENT_URI, values.getAsLong("_id"));
        AppLogger.log(TAG, "existingUri = " + existingUri);
        if (!exists(existingUri)) {
            long id = database.insert(TABLE_NAME, null, values);
            if (id == -1)
                throw new SQLException("Failed to insert row into " + uri);
            getContext().getContentResolver().notifyChange(uri, null);
            getContext().getContentResolver().notifyChange(VOptionTypeProvider.CONTENT_URI, null);
            // A new insert returns the caller's collection URI rather than a URI carrying the row
            // id.
            return uri;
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
            case CODE_OPTION_TYPES:
                queryBuilder.setTables(TABLE_NAME);
                break;
            case CODE_OPTION_TYPE_ID:
                queryBuilder.setTables(TABLE_NAME);
                queryBuilder.appendWhere("_id=");
                queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // The default newest-first order applies to both the collection and item forms.
        if (TextUtils.isEmpty(sortOrder)) sortOrder = DEFAULT_SORT_ORDER;

        Cursor cursor = queryBuilder.query(database, projection, selection, selectionArgs,
                null, null, sortOrder);

        // An item query on option_types/9 registers option_types/9, while a collection query
        // registers option_types/option_types, which the collection branch of delete notifies.
        Uri localUri = Uri.withAppendedPath(CONTENT_URI, uri.getLastPathSegment());
        cursor.setNotificationUri(getContext().getContentResolver(), localUri);
        return cursor;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (URI_MATCHER.match(uri) != CODE_OPTION_TYPES)
            throw new IllegalArgumentException("Unknown URI " + uri);
        Long id = values.getAsLong("_id");
        int affectedRows = database.update(TABLE_NAME,
                values,
                "_id = " + id,
                null);
        AppLogger.log(TAG, affectedRows + " affected rows");
        getContext().getContentResolver().notifyChange(uri, null);
        getContext().getContentResolver().notifyChange(VOptionTypeProvider.CONTENT_URI, null);
        return affectedRows;
    }

}
