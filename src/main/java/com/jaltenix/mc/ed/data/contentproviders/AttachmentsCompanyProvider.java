/*
 * Serves the attachments_company table through a content provider. A URI matcher separates the
 * whole table from a single row, which is addressed by one extra path segment. onCreate opens the
 * writable database and stores it in a field that delete, insert, query and update all use. Each
 * write notifies the content resolver, so cursors that query registered on a matching URI can
 * reload. update finds its row and its notification URI from the "_id" entry in the supplied
 * values, not from the URI it receives.
 */
package com.jaltenix.mc.ed.data.contentproviders;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaltenix.mc.ed.data.McedDatabaseHelper;

public class AttachmentsCompanyProvider extends ContentProvider {

    private static final String TAG = "AttachmentsCompanyProvider";

    public static final String TABLE_NAME = "attachments_company";

    public static final String COLUMN_REVISION = "revision";

    public static final String COLUMN_TYPE = "type";

    private static final int MATCH_DIR = 1;
    private static final int MATCH_ITEM = 2;
    private static final String AUTHORITY = "com.jaltenix.mc.ed.provider.AttachmentCompany";
    public static final String MIME_TYPE_DIR = "vnd.android.cursor.dir/vnd.mcontract.attachments_company";
    public static final String MIME_TYPE_ITEM = "vnd.android.cursor.item/vnd.mcontract.attachment_company";
    public static final String DEFAULT_SORT_ORDER = "_id DESC";

    private static final String TABLE = TABLE_NAME;

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The bare table path matches the whole table. One more segment of any text, such as
        // attachments_company/42, matches a single row whose _id is that segment.
        URI_MATCHER.addURI(AUTHORITY, TABLE, MATCH_DIR);
        URI_MATCHER.addURI(AUTHORITY, TABLE + "/*", MATCH_ITEM);
    }

    /**
     * Assigned once in onCreate and then read by every operation without a null check.
     */
    protected SQLiteDatabase database;

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        // Without a context no change notification can be sent, so the call reports -1 and deletes
        // nothing.
        if(getContext() == null)
            return -1;

        int affected;
        switch(URI_MATCHER.match(uri))
        {
            case MATCH_DIR:
                // Table-wide deletes pass the caller's selection through, so a null selection
                // removes every row.
                affected = database.delete(TABLE, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                return affected;
            case MATCH_ITEM:
                // For a row URI the caller's selection is replaced. Path segment 0 is the table
                // name and segment 1 is the id, so attachments_company/42 deletes the row whose
                // _id equals "42".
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


        // Inserts are accepted only on the table URI; a row URI is rejected.
        if (URI_MATCHER.match(uri) != MATCH_DIR)
            throw new IllegalArgumentException("Unknown URI " + uri);

        long id = database.insert(TABLE, null, values);
        Uri itemUri = ContentUris.withAppendedId(CONTENT_URI, id);
        getContext().getContentResolver().notifyChange(uri, null);
        return itemUri;
    }

    @Override
    public boolean onCreate() {
        database = McedDatabaseHelper.getInstance(getContext()).getWritableDatabase();
        // Returning false when no database was obtained signals that the provider did not start.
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
        // Both matches read the same table. A row URI adds an _id filter whose value is escaped as
        // a quoted SQL string, and the builder ANDs that filter with any caller selection.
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
        // A null or empty sort order falls back to the highest ids first.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }

        Cursor cursor = queryBuilder.query(database, projection,
                selection, selectionArgs, null, null, orderBy);
        // Registering the cursor on the queried URI lets later notifyChange calls on that URI
        // reach it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values,
                      @Nullable String selection, @Nullable String[] selectionArgs) {

        // Missing values or a missing context report -1 without touching the table.
        if(values == null || getContext() == null)
            return -1;

        if (URI_MATCHER.match(uri) != MATCH_DIR)
            throw new IllegalArgumentException("Unknown URI " + uri);

        // The target row comes only from the "_id" entry in values; selection and selectionArgs
        // are ignored. If that entry is absent, unboxing throws NullPointerException before any
        // update runs.
        long id = values.getAsLong("_id");
        int affected = database.update(TABLE, values,
                "_id = ?",
                new String[] { Long.toString(id) });

        Uri itemUri = ContentUris.withAppendedId(CONTENT_URI, id);
        getContext().getContentResolver().notifyChange(itemUri, null);
        return affected;
    }
}
