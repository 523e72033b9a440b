/*
 * Exposes the "section_types" table through a content provider whose writes are keyed by row _ID
 * and by an "idoffice" value that callers put in each ContentValues; that value is removed before
 * writing. insert and bulkInsert skip rows whose _ID already exists, and update matches on the _ID
 * in the values and inserts when nothing matched. Writes notify the table URI plus an office id.
 * query and delete use CONTENT_URI plus the request's last path segment, so an item cursor hears
 * writes whose office id equals that segment, and a table cursor hears all of them.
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

public class SectionTypesProvider extends ContentProvider {

    private static final String TAG = SectionTypesProvider.class.getSimpleName();

    public static final String TABLE_NAME = "section_types";

    public static final String COLUMN_VISIBLE = "visible";
    public static final String COLUMN_VALID = "valid";
    public static final String LOCALE_FR_FR = "fr_FR";
    public static final String LOCALE_EN_GB = "en_GB";
    public static final String LOCALE_EN_US = "en_US";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_FLAG_VALID = "flag_valid";

    public static final String COLUMN_REVISION = "revision";
    public static final String COLUMN_SORT = "sort";


    public static final String AUTHORITY                    = "com.jaltenix.mc.ed.provider.SectionType";
    public static final String MIME_TYPE_DIR                = "vnd.android.cursor.dir/vnd.mcontract.sectiontypes";
    public static final String MIME_TYPE_ITEM               = "vnd.android.cursor.item/vnd.mcontract.sectiontype";
    public static final String DEFAULT_SORT_ORDER = BaseColumns._ID + " DESC";

    private static final int MATCH_DIR = 1;
    private static final int MATCH_ITEM = 2;
    private static final int MATCH_SUB_ITEM = 3;

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    /**
     * "section_types" matches MATCH_DIR, one more segment matches MATCH_ITEM, and a segment
     * followed by a number matches MATCH_SUB_ITEM; everything else is rejected.
     */
    private static final UriMatcher URI_MATCHER;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME, MATCH_DIR);
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME + "/*", MATCH_ITEM);
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME + "/*/#", MATCH_SUB_ITEM);
    }

    /**
     * insert and bulkInsert call this with CONTENT_URI plus the incoming _ID to skip duplicates.
     * The check runs a full query, including the debug log of the builder.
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
     * Set once by onCreate and used by every method, query included.
     */
    protected SQLiteDatabase db;

    /**
     * Inserts only the rows whose _ID is absent and returns how many were really inserted. Each
     * entry must carry _ID and "idoffice", or unboxing a null value throws NullPointerException.
     * With no transaction, a failed insert throws SQLException and keeps the earlier rows.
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

            Uri i_uri = ContentUris.withAppendedId(CONTENT_URI, value.getAsLong(BaseColumns._ID));

            AppLogger.debug(TAG, "existingUri = " + i_uri);

            officeId = value.getAsInteger("idoffice");
            value.remove("idoffice");
            // An existing row is neither overwritten nor counted.
            if(!rowExists(i_uri)) {
                if(db.insert(TABLE_NAME, null, value) != -1){
                    res++;
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
            }
            // Nothing is announced before the first real insert. If every row already exists, for
            // example two rows of office 2, res stays 0, the loop sends nothing, and only the
            // final uri/2 notification goes out.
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
     * The notification goes to CONTENT_URI plus the request's last segment, the same URI an item
     * query registers on. So deleting section_types/12 reaches a cursor on section_types/12, while
     * section_types/12/3 deletes row 12 and notifies section_types/3.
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
     * A MATCH_SUB_ITEM URI is rejected here although delete accepts it.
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
     * Needs both _ID and "idoffice" in values, since both are unboxed. If the _ID already exists,
     * the item URI is returned with no write and no notification. Otherwise a new row is inserted
     * and the URI returned carries the office id rather than the row id. For example, _ID 12 with
     * idoffice 4 gives section_types/4 for a new row and section_types/12 for an existing one.
     */
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {

        switch (URI_MATCHER.match(uri)) {

            case MATCH_DIR:
                Uri i_uri = ContentUris.withAppendedId(CONTENT_URI, values.getAsLong(BaseColumns._ID));
                AppLogger.debug(TAG, "existingUri = " + i_uri);
                /*
                 * Cette partie va servir pour notifier seulement tous les changements d'un office
                 */
                int officeId = values.getAsInteger("idoffice");
                // Removed before the existence check so the office id is never written to the
                // table.
                values.remove("idoffice");
                if(rowExists(i_uri)) {
                    return i_uri;
                }
                // A -1 from db.insert becomes an SQLException, so no notification is sent for a
                // failed insert.
                if(db.insert(TABLE_NAME, null, values) == -1){
                    throw new SQLException("Failed to insert row into " + uri);
                }

                Uri o_uri = ContentUris.withAppendedId(CONTENT_URI, officeId);
                getContext().getContentResolver().notifyChange(o_uri, null);
                return o_uri;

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

        AppLogger.debug(TAG, qb.toString());

        // Item queries register for notifications on CONTENT_URI plus the last segment, the same
        // mapping delete uses. A query on "section_types" watches CONTENT_URI and its descendants.
        Cursor res = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        Uri o_uri = URI_MATCHER.match(uri) == MATCH_DIR ? CONTENT_URI
                : Uri.withAppendedPath(CONTENT_URI, uri.getLastPathSegment());
        res.setNotificationUri(getContext().getContentResolver(), o_uri);
        return res;
    }

    /**
     * The caller's selection and selectionArgs are ignored: the target is the row whose _ID equals
     * the _ID inside values, which is written back unchanged. If no row has that _ID, the same
     * values are inserted. The count returned is from the update alone, so it is 0 after an
     * insert, and the change is announced on CONTENT_URI plus the removed "idoffice" value.
     */
    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        switch (URI_MATCHER.match(uri)) {
            case MATCH_DIR:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Unboxed to int, so values without "idoffice" cause a NullPointerException here before
        // anything is written.
        int officeId = values.getAsInteger("idoffice");
        values.remove("idoffice");

        Long i_id = values.getAsLong(BaseColumns._ID);
        // i_id is concatenated into the clause. When values lack _ID the clause becomes "_id =
        // null", which SQL never treats as true, so count is 0 and the insert path runs.
        int count = db.update(TABLE_NAME, values, BaseColumns._ID + " = " + i_id, null);
        AppLogger.debug(TAG, count + " affected rows");

        if(count == 0){
            db.insert(TABLE_NAME, null, values);
        }

        Uri o_uri = ContentUris.withAppendedId(CONTENT_URI, officeId);
        getContext().getContentResolver().notifyChange(o_uri, null);

        return count;
    }
}
