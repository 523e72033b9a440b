package com.jaltenix.mc.ed.data.contentproviders;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaltenix.mc.ed.data.McedDatabaseHelper;

/**
 * Exposes the areas table. Unlike the directory-style updates of the other providers, update here
 * always targets the single row named by _id in values.
 */
public class AreasProvider extends ContentProvider {

    /**
     * The table name offered by this provider
     */
    public static final String TABLE_NAME = "areas";

    public static final String LOCALE_FR_FR = "fr_FR";
    public static final String LOCALE_EN_GB = "en_GB";
    public static final String LOCALE_EN_US = "en_US";

    public static final String COLUMN_SORT = "sort";
    public static final String COLUMN_REVISION = "revision";

    /**
     * The match code for some items in the Areas table.
     */
    private static final int AREAS = 1;

    /**
     * The match code for an item in the areas table.
     */
    private static final int AREA_ID = 2;

    /**
     * The authority we use to get to our data.
     */
    private static final String AUTHORITY =
            "com.jaltenix.mc.ed.provider.Area";

    /**
     * The mime type of a directory of items.
     */
    public static final String CONTENT_TYPE =
            "vnd.android.cursor.dir/vnd.mcontract.areas";
    /**
     * The mime type of a single item.
     */
    public static final String CONTENT_ITEM_TYPE =
            "vnd.android.cursor.item/vnd.mcontract.area";

    /**
     * Used when no sort order is given, so the highest ids come first.
     */
    public static final String DEFAULT_SORT_ORDER = "_id DESC";

    /**
     * The table name offered by this provider
     */
    private static final String DATABASE_TABLE = TABLE_NAME;

    /**
     * A content:// style uri to the area database
     */
    public static final Uri CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/" + TABLE_NAME);

    /**
     * A UriMatcher instance
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(
            UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME, AREAS);
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME + "/*", AREA_ID);
    }

    protected SQLiteDatabase database;

    @Override
    public int delete(@NonNull final Uri uri, @Nullable final String selection,
                      @Nullable final String[] selectionArgs) {

        int match = URI_MATCHER.match(uri);
        switch (match) {
            // The classic switch shares one scope across its cases, so numRows declared here is
            // reused by the AREAS case.
            case AREA_ID:
                int numRows = database.delete(DATABASE_TABLE,
                        BaseColumns._ID
                                + " = ?",
                        new String[] { uri.getPathSegments()
                                .get(1) });
                // Notifies observers registered against this provider that the data changed.
                getContext().getContentResolver().
                        notifyChange(uri, null);
                return numRows;
            case AREAS:
                numRows = database.delete(DATABASE_TABLE, selection,
                        selectionArgs);
                // Notifies observers registered against this provider that the data changed.
                getContext().getContentResolver().
                        notifyChange(uri, null);
                return numRows;
            default:
                throw new IllegalArgumentException("Unknown URI "
                        + uri);
        }

    }

    @Override
    public @Nullable String getType(@NonNull final Uri uri) {
        final int uriType = URI_MATCHER.match(uri);
        return switch (uriType) {
            case AREA_ID -> CONTENT_ITEM_TYPE;

            case AREAS -> CONTENT_TYPE;

            default -> throw new IllegalArgumentException("Unknown URI "
                    + uri);
        };
    }

    /**
     * Returns the URI of the new row built from its row id, while observers are notified on the
     * directory URI.
     */
    @Override
    public @Nullable Uri insert(@NonNull final Uri uri,
                           @Nullable final ContentValues values) {

        if (URI_MATCHER.match(uri) != AREAS) {
            throw new IllegalArgumentException("Unknown URI "
                    + uri);
        }
        // Insert the new row into the database
        long rowId = database.insert(DATABASE_TABLE, null, values);
        // Construct and return the URI of the newly inserted item
        Uri insertedRowUri = ContentUris.withAppendedId(CONTENT_URI, rowId);

        // Notifies observers registered against this provider that the data changed.
        getContext().getContentResolver().
                notifyChange(uri, null);

        return insertedRowUri;
    }

    @Override
    public boolean onCreate() {
        database = McedDatabaseHelper.getInstance(getContext()).getWritableDatabase();
        return database != null;
    }

    /**
     * If the URI contains a rowId then the query is limited to return the item
     * referenced by that rowId.
     *
     * @see android.content.ContentProvider#query(android.net.Uri,
     *      java.lang.String[], java.lang.String, java.lang.String[],
     *      java.lang.String)
     */
    @Override
    public  @Nullable Cursor query(@NonNull final Uri uri,
                             @Nullable final String[] projection, @Nullable final String selection,
                             @Nullable final String[] selectionArgs, @Nullable final String sortOrder) {

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // If this is a row query, limit the result set to the passed in row.

        final int uriType = URI_MATCHER.match(uri);
        switch (uriType) {
            case AREA_ID -> {
                queryBuilder.setTables(DATABASE_TABLE);
                queryBuilder.appendWhere(
                        BaseColumns._ID + " = ");
                // The segment is written as a quoted literal, so segment 7 gives _id = '7'.
                queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
            }
            case AREAS ->
                // Trying to query the whole table, no additional work necessary.
                    queryBuilder.setTables(DATABASE_TABLE);
            default -> throw new IllegalArgumentException("Unknown URI "
                    + uri);
        }

        // If no sort order is specified sort by descending id
        String orderBy;
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }

        // Apply the query to the underlying database.
        Cursor c = queryBuilder.query(database, projection, selection, selectionArgs, null, null, orderBy);

        // Register the contexts ContentResolver to be notified if
        // the cursor result set changes.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        // Return a cursor to the query result.
        return c;

    }

    /**
     * selection and selectionArgs are ignored, and only the row whose _id is in values is updated.
     * A missing _id unboxes null and throws NullPointerException before any write.
     */
    @Override
    public int  update(@NonNull final Uri uri,
                     @Nullable final ContentValues values, @Nullable final String selection,
                     @Nullable String[] selectionArgs) {

        if (URI_MATCHER.match(uri) != AREAS) {
            throw new IllegalArgumentException("Unknown URI "
                    + uri);
        }
        long areaId = values.getAsLong(BaseColumns._ID);
        int numRows = database.update(DATABASE_TABLE,
                values, BaseColumns._ID + " = "
                        + areaId, null);
        // Observers of the directory URI with descendants, or of this row's URI, are told about
        // the change.
        Uri existingUri = ContentUris.withAppendedId(CONTENT_URI, areaId);
        getContext().getContentResolver().
                notifyChange(existingUri, null);
        return numRows;

    }

}
