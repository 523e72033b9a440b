/*
 * Exposes the invoices table of the shared database helper through a content provider that
 * understands two URI forms: the collection path, and one row addressed by the segment after
 * invoices. onCreate opens the writable database once and keeps it in a field that delete, insert,
 * query and update all read, so none of them can work before onCreate has run. Each operation
 * first classifies the URI with the static matcher and throws IllegalArgumentException for any
 * other URI. Writes then call notifyChange, which reaches the cursors that query registers.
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

public class InvoiceProvider extends ContentProvider {

    private static final String AUTHORITY = "com.jaltenix.mc.ed.provider.Invoice";
    private static final String INVOICES_PATH = "invoices";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + INVOICES_PATH);
    public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.mcontract.invoices";
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.mcontract.invoice";
    public static final String TABLE_NAME = "invoices";
    public static final String DEFAULT_SORT_ORDER = "_id DESC";
    private static final int CODE_INVOICES = 1;
    private static final int CODE_INVOICE_ID = 2;
    private static final UriMatcher URI_MATCHER;

    static {
        // The item pattern uses * rather than #, so any single segment matches, digits or not;
        // invoices/abc reaches the item branches with abc as the _id value.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, INVOICES_PATH, CODE_INVOICES);
        URI_MATCHER.addURI(AUTHORITY, INVOICES_PATH + "/*", CODE_INVOICE_ID);
    }

    /**
     * Assigned in onCreate and null until then; every method except getType depends on it.
     */
    protected SQLiteDatabase database;
    public static final String COLUMN_CONTRACT_ID = "contract_id";
    public static final String COLUMN_NUMBER = "number";
    public static final String COLUMN_REVISION = "revision";

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        // The collection form passes the caller's selection straight through, so a null selection
        // deletes every row. The item form ignores selection and selectionArgs and notifies the
        // URI exactly as given.
        switch (URI_MATCHER.match(uri)) {
            case CODE_INVOICES:
                int affectedRows =
                        database.delete(TABLE_NAME, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                return affectedRows;
            case CODE_INVOICE_ID:
                // getPathSegments().get(1) is the segment after invoices, so invoices/15 yields
                // 15, which is bound as an argument rather than spliced into the SQL.
                affectedRows =
                        database.delete(TABLE_NAME,
                                "_id = ?", new String[]{uri.getPathSegments().get(1)});
                getContext().getContentResolver().notifyChange(uri, null);
                return affectedRows;
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public @Nullable
    String getType(@NonNull Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case CODE_INVOICES:
                return CONTENT_TYPE_DIR;
            case CODE_INVOICE_ID:
                return CONTENT_TYPE_ITEM;
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public @Nullable
    Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        if (URI_MATCHER.match(uri) != CODE_INVOICES)
            throw new IllegalArgumentException("Unknown URI " + uri);
        // No existence check runs first; the returned URI appends whatever row id insert reports,
        // so id 8 gives .../invoices/8.
        long id = database.insert(TABLE_NAME, null, values);
        Uri idUri = ContentUris.withAppendedId(CONTENT_URI, id);
        // Observers are told about the collection URI the caller passed, not about idUri.
        getContext().getContentResolver().notifyChange(uri, null);
        return idUri;
    }

    @Override
    public boolean onCreate() {
        database = McedDatabaseHelper.getInstance(getContext()).getWritableDatabase();
        return database != null;
    }

    @Override
    public @Nullable
    Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        switch (URI_MATCHER.match(uri)) {
            case CODE_INVOICES:
                queryBuilder.setTables(TABLE_NAME);
                // The default newest-first order applies only to the collection form; item queries
                // pass a null or empty sortOrder through unchanged.
                if (TextUtils.isEmpty(sortOrder))
                    sortOrder = DEFAULT_SORT_ORDER;
                break;
            case CODE_INVOICE_ID:
                queryBuilder.setTables(TABLE_NAME);
                // SQLiteQueryBuilder ANDs this clause with any caller selection, and the escaped
                // segment becomes a quoted literal, so invoices/15 gives _id = '15'.
                queryBuilder.appendWhere("_id = ");
                queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Cursor cursor = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        // Only the collection URI is accepted, and selection and selectionArgs are ignored. The
        // target row comes from the _id entry in values, which must be present because the Long is
        // unboxed. For example, _id 42 updates that row (rewriting _id to the same value) and
        // notifies invoices/42 rather than the caller's URI.
        if (URI_MATCHER.match(uri) != CODE_INVOICES)
            throw new IllegalArgumentException("Unknown URI " + uri);
        long id = values.getAsLong("_id");
        int affectedRows =
                database.update(
                        TABLE_NAME,
                        values,
                        "_id = ?", new String[]{Long.toString(id)});
        Uri updatedUri = ContentUris.withAppendedId(CONTENT_URI, id);
        getContext().getContentResolver().notifyChange(updatedUri, null);
        return affectedRows;
    }
}
