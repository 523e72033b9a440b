/*
 * Each subclass fixes the table and the content URI; query, insert, update and delete all run on
 * the database that McedDatabaseHelper hands out, and the URI argument of those calls does not
 * pick the rows. Query cursors watch the content URI and every write notifies it, so open cursors
 * learn of each change.
 */
package com.jaltenix.mc.ed.data.contentproviders;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaltenix.mc.ed.data.McedDatabaseHelper;

/**
 * Content provider over one table or view of McedDatabaseHelper, at content://AUTHORITY/TABLE: the
 * selection and its arguments go to SQLite as given, and every write notifies the content URI.
 */
public abstract class TableProvider extends ContentProvider {

    /**
     * Name of the table or view used in every call.
     */
    private final String table;
    /**
     * The URI that cursors watch and that writes notify.
     */
    private final Uri contentUri;

    protected TableProvider(String table, Uri contentUri) {
        this.table = table;
        this.contentUri = contentUri;
    }

    /**
     * The database is fetched from McedDatabaseHelper on each call instead of being kept in a
     * field.
     */
    private SQLiteDatabase database() {
        return McedDatabaseHelper.getInstance(getContext()).getWritableDatabase();
    }

    private void notifyChanged() {
        getContext().getContentResolver().notifyChange(contentUri, null);
    }

    @Override
    public boolean onCreate() {
        // Does no setup; the database is first requested when a query or write arrives.
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor cursor = database().query(table, projection, selection, selectionArgs, null, null, sortOrder);
        // The cursor watches contentUri and not the URI it was asked with, so writes through any
        // URI of this provider refresh it.
        cursor.setNotificationUri(getContext().getContentResolver(), contentUri);
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // Always reports a directory type, even for a row URI.
        return "vnd.android.cursor.dir/vnd.mcontract." + table;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        long rowId = database().insert(table, null, values);
        // SQLiteDatabase.insert returns -1 on failure; that becomes an exception instead of a URI.
        if (rowId == -1L) {
            throw new SQLException("Failed to insert row into " + uri);
        }
        notifyChanged();
        // Row 7 gives CONTENT_URI/7.
        return ContentUris.withAppendedId(contentUri, rowId);
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        int affected = database().delete(table, selection, selectionArgs);
        // Watchers are notified even when no row was deleted.
        notifyChanged();
        return affected;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int affected = database().update(table, values, selection, selectionArgs);
        // As with delete, the notification goes out whatever the count.
        notifyChanged();
        return affected;
    }
}
