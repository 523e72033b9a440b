/*
 * Exposes the agents table of the shared McedDatabaseHelper database as a ContentProvider,
 * matching the table URI and a one-segment row URI. Inserts and updates carry the agent's idoffice
 * into the notification URI. insert and bulkInsert notify the table URI with the office id
 * appended, and update notifies a URI built from the row _ID and the office id. Inserts skip any
 * _ID that hasRow, through query, already finds. Query cursors register on the URI they were asked
 * for.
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

public class AgentsProvider extends ContentProvider {
    private static final String TAG = "AgentsProvider";

    public static final String TABLE_NAME = "agents";
    public static final String COLUMN_USERNAME = "username";
    public static final String COLUMN_PASSWORD = "password";
    public static final String COLUMN_IDOFFICE = "idoffice";
    public static final String COLUMN_COMPANY_CODE = "companyCode";
    public static final String COLUMN_TOKEN = "token";
    public static final String COLUMN_ROLE = "role";
    public static final String COLUMN_REVISION = "revision";
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mcontract.users";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.mcontract.user";

    private static final String AUTHORITY = "com.jaltenix.mc.ed.provider.Agent";

    /**
     * Match codes: 1 for the table URI, 2 for the table URI plus any single segment.
     */
    private static final int AGENTS = 1;
    private static final int AGENT_ID = 2;

    private static final String DATABASE_TABLE = TABLE_NAME;

    /**
     * A content:// style uri to the agents table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/" + TABLE_NAME);

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME, AGENTS);
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME + "/*", AGENT_ID);
    }

    protected SQLiteDatabase database;

    /**
     * True when the row URI query finds at least one row; the cursor is closed before returning,
     * and a null cursor counts as absent.
     */
    protected boolean hasRow(final @NonNull Uri uri) {
        final Cursor cursor = query(uri, new String[] {
                BaseColumns._ID }, null, null, null);
        boolean result = false;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = true;
                AppLogger.d(TAG, "ID existant");
            }
            cursor.close();
        }
        return result;
    }

    @Override
    public int bulkInsert(@NonNull final Uri uri, @NonNull final ContentValues[] values) {
        int inserted = 0;
        // lastInsertedOfficeId holds the office id of the current run of values, starting at 0;
        // insertedOfficeId is the office id of the value being processed.
        int lastInsertedOfficeId = 0, insertedOfficeId = 0;
        AppLogger.d(TAG, "bulkInsert Call : uri = " + uri);
        AppLogger.d(TAG, "                  contentValues count = " + values.length);
        // The URI check comes after the logging, so a wrong URI is still logged before the
        // exception.
        if (URI_MATCHER.match(uri) != AGENTS) {
            throw new IllegalArgumentException("Unknown URI "
                    + uri);
        }
        for (ContentValues value : values) {
            // Each value needs both an _ID and an idoffice; if either is missing, unboxing it
            // throws NullPointerException.
            Uri existingUri = ContentUris.withAppendedId(CONTENT_URI, value
                    .getAsLong(BaseColumns._ID));
            AppLogger.d(TAG, "existingUri = " + existingUri);
            insertedOfficeId = value.getAsInteger(AgentsProvider.COLUMN_IDOFFICE);
            // An existing _ID is skipped, neither updated nor counted, but its office id still
            // takes part in the notification logic below.
            if (!hasRow(existingUri)) {
                long rowId = database.insert(DATABASE_TABLE, null, value);
                if (rowId != -1) {
                    AppLogger.d(TAG, "rowId = " + rowId);
                    ++inserted;
                } else {
                    throw new SQLException("Failed to insert row into "
                            + uri);
                }
            }

            //A chaque changement d'agofficeID on lance un notify
            if (inserted > 0 && lastInsertedOfficeId != insertedOfficeId ){
                // Once at least one row has been inserted, each change of office id notifies the
                // table URI with the previous run's id appended. For values with office ids 5, 5,
                // 7, all inserted: the first value notifies .../agents/0 and sets the last id to
                // 5, the second does nothing, the third notifies .../agents/5, and the final call
                // notifies .../agents/7.
                Uri newUri = ContentUris.withAppendedId(uri, lastInsertedOfficeId);
                getContext().getContentResolver().notifyChange(newUri, null);
                lastInsertedOfficeId = insertedOfficeId;
            }
        }
        // A last notification always goes out for the final value's office id, or for 0 when
        // values is empty, even if nothing was inserted.
        Uri newUri = ContentUris.withAppendedId(uri, insertedOfficeId );
        getContext().getContentResolver().notifyChange(newUri, null);

        return inserted;

    }

    @Override
    public int delete(@NonNull final Uri uri, final String selection,
                      final String[] selectionArgs) {
        final int uriType = URI_MATCHER.match(uri);
        switch (uriType) {
            case AGENT_ID -> {
                // Segment 1 of the path is the row id, and it is bound as an argument to the _ID
                // comparison.
                int n = database.delete(DATABASE_TABLE, BaseColumns._ID + " = ?",
                        new String[] { uri.getPathSegments().get(1) });
                database.delete(DATABASE_TABLE, BaseColumns._ID
                        + " = ?", new String[] { uri.getPathSegments().get(1) });
                AppLogger.d(TAG, n
                        + " affected rows");
                getContext().getContentResolver().
                        notifyChange(uri, null);
                return n;
            }
            case AGENTS -> {
                // A null selection deletes every agent row.
                int n = database.delete(DATABASE_TABLE, selection,
                        selectionArgs);
                database.delete(DATABASE_TABLE, selection, selectionArgs);
                AppLogger.d(TAG, n
                        + " affected rows");
                getContext().getContentResolver().
                        notifyChange(uri, null);
                return n;
            }
            default -> throw new IllegalArgumentException("Unknown URI "
                    + uri);
        }
    }

    @Override
    public String getType(@NonNull final Uri uri) {
        final int uriType = URI_MATCHER.match(uri);
        return switch (uriType) {
            case AGENT_ID -> CONTENT_ITEM_TYPE;

            case AGENTS -> CONTENT_TYPE;

            default -> throw new IllegalArgumentException("Unknown URI "
                    + uri);
        };
    }

    @Override
    public Uri insert(@NonNull final Uri uri, final ContentValues values) {

        if (URI_MATCHER.match(uri) != AGENTS) {
            throw new IllegalArgumentException("Unknown URI "
                    + uri);
        }
        // Like bulkInsert, this needs both _ID and idoffice present; an existing _ID returns its
        // row URI at once, with no insert and no notification.
        Uri existingUri = ContentUris.withAppendedId(CONTENT_URI, values
                .getAsLong(BaseColumns._ID));
        AppLogger.d(TAG, "existingUri = " + existingUri);
        int insertedOfficeId = values.getAsInteger(AgentsProvider.COLUMN_IDOFFICE);
        if (hasRow(existingUri)) {
            return existingUri;
        }
        long rowId = database.insert(DATABASE_TABLE, null, values);
        if (rowId != -1) {
            // The returned URI ends in the office id, not the new row id; for idoffice 4 it is
            // .../agents/4.
            Uri newUri = ContentUris.withAppendedId(uri, insertedOfficeId
                    );
            getContext().getContentResolver().
                    notifyChange(newUri, null);
            return newUri;
        } else {
            throw new SQLException("Failed to insert row into "
                    + uri);
        }

    }

    @Override
    public boolean onCreate() {
        AppLogger.d(TAG, "onCreate Call");
        // onCreate fails, returning false, when the helper gives no database.
        database = McedDatabaseHelper.getInstance(getContext()).getWritableDatabase();
        AppLogger.d(TAG, "db = " + database);
        return database != null;
    }

    @Override
    public Cursor query(@NonNull final Uri uri,
                           final String[] projection, final String selection,
                           final String[] selectionArgs, final String sortOrder) {

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        // If this is a row query, limit the result set to the passed in row.

        final int uriType = URI_MATCHER.match(uri);
        switch (uriType) {
            case AGENT_ID -> {
                queryBuilder.setTables(DATABASE_TABLE);
                queryBuilder.appendWhere(BaseColumns._ID + "=");
                // The path text is escaped as a quoted literal before being compared with _ID.
                queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
            }
            case AGENTS ->
                // Trying to query the whole table, no additional work necessary.
                    queryBuilder.setTables(DATABASE_TABLE);

            default -> throw new IllegalArgumentException("Unknown URI "
                    + uri);
        }

        // If no sort order is specified sort by descending id
        String orderBy;

        // A null or empty sortOrder falls back to descending _ID.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = BaseColumns._ID + " DESC";
        } else {
            orderBy = sortOrder;
        }
        // Apply the query to the underlying database.
        AppLogger.d(TAG, queryBuilder.toString());
        Cursor c = queryBuilder.query(
                McedDatabaseHelper.getInstance(getContext()) .getWritableDatabase(),
                projection, selection, selectionArgs, null, null, orderBy);
        // The cursor listens on the request URI, so notifyChange on that URI, such as the one a
        // delete sends, reaches it.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;

    }

    @Override
    public int update(@NonNull final Uri uri,
                      final ContentValues values, final String selection,
                      final String[] selectionArgs) {
        if (URI_MATCHER.match(uri) != AGENTS) {
            throw new IllegalArgumentException("Unknown URI "
                    + uri);
        }

        // idoffice is required and is taken out of values, so an update never writes that column
        // and the value only shapes the notification URI; the caller's ContentValues object loses
        // the key too.
        int officeId = values.getAsInteger(COLUMN_IDOFFICE);
        values.remove(COLUMN_IDOFFICE);

        // _ID may be absent here; the rows changed are chosen by selection and selectionArgs.
        Long id = values.getAsLong(BaseColumns._ID);
        int n = database.update(DATABASE_TABLE, values, selection, selectionArgs);
        AppLogger.d(TAG, n
                + " affected rows");
        // With _ID 12 and office 3 the notification goes to .../agents/12/3; without an _ID it
        // goes to .../agents/3.
        Uri existingUri = ContentUris.withAppendedId(
                id == null ? CONTENT_URI : ContentUris.withAppendedId(CONTENT_URI, id), officeId);
        getContext().getContentResolver().
                notifyChange(existingUri, null);
        return n;
    }

}
