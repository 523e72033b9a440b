/*
 * Serves the categories table through a content provider, with a bulk insert that tracks offices
 * and a single insert that returns an existing row's URI instead of inserting twice. Every write
 * notifies through notifyUriChanged, which also notifies VVehiclesProvider.CONTENT_URI, so
 * observers of that vehicle URI reload whenever categories change. exists calls query on a row
 * URI, so query's _id filter decides duplicates for both insert paths. Writes use the database
 * field set in onCreate, while query asks the helper for a writable database on each call.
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
import androidx.annotation.Nullable;

import com.jaltenix.mc.ed.data.McedDatabaseHelper;
import com.jaltenix.mc.mrz.utils.AppLogger;

public class CategoriesProvider extends ContentProvider {
    private static final String TAG = "CategoriesProvider";

    public static final String TABLE_NAME = "categories";

    public static final String COLUMN_NAME = "name";

    public static final String COLUMN_REVISION = "revision";

    private static final int MATCH_DIR = 1;
    private static final int MATCH_ITEM = 2;

    private static final String AUTHORITY = "com.jaltenix.mc.ed.provider.Category";
    public static final String MIME_TYPE_DIR = "vnd.android.cursor.dir/vnd.mcontract.categories";
    public static final String MIME_TYPE_ITEM = "vnd.android.cursor.item/vnd.mcontract.category";

    public static final String DEFAULT_SORT_ORDER = "_id DESC";

    private static final String TABLE = TABLE_NAME;

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static
    {
        URI_MATCHER.addURI(AUTHORITY, TABLE, MATCH_DIR);
        URI_MATCHER.addURI(AUTHORITY, TABLE + "/*", MATCH_ITEM);
    }

    protected SQLiteDatabase database;

    /**
     * Silently skips both notifications when no context is attached.
     */
    private void notifyUriChanged(Uri affectedUri)
    {
        if(getContext() == null)
            return;

        getContext().getContentResolver().notifyChange(affectedUri, null);
        //prévenir aussi la vue des véhicules
        getContext().getContentResolver().notifyChange(VVehiclesProvider.CONTENT_URI, null);
    }

    /**
     * Any row returned by a one-column query on the row URI counts as existing. The cursor is
     * always closed, and a null cursor counts as absent.
     */
    protected boolean exists(Uri uri)
    {
        Cursor cursor = query(uri, new String[]{"_id"}, null, null, null);
        boolean bExists = false;
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                AppLogger.debug(TAG, "ID existant");
                bExists = true;
            }
            cursor.close();
        }
        return bExists;
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        if (URI_MATCHER.match(uri) != MATCH_DIR)
            throw new IllegalArgumentException("Unknown URI " + uri);

        int numInserted = 0;
        // Starting at 0 means office 0 is treated as already notified.
        int previousOfficeId = 0;
        int id_office = 0;
        for(ContentValues cv : values){
            // "idoffice" is not stored. Its value is read for notifications and then removed from
            // the caller's ContentValues before insert. A row without it throws
            // NullPointerException on unboxing.
            id_office = cv.getAsInteger("idoffice");
            cv.remove("idoffice"); //Ne pas enregistrer cette colonne
            Uri itemUri = ContentUris.withAppendedId(CONTENT_URI, cv.getAsLong("_id"));
            AppLogger.debug(TAG, "existingUri = " + itemUri);
            // Rows whose _id already exists are skipped without counting.
            if(!exists(itemUri)) {
                long newID = database.insert(TABLE, null, cv);
                if (newID == -1L)
                    throw new SQLException("Failed to insert row into " + uri);
                numInserted++;
            }
            //Notifier l'office uniquement s'il y a eu des insertions
            if(numInserted > 0 && previousOfficeId != id_office) {
                // The notification names the office being left, not the new one. With rows from
                // offices 5, 5 and 8, all inserted, row 1 notifies …/categories/0 and sets
                // previous to 5, row 3 notifies …/categories/5, and the final call below notifies
                // …/categories/8.
                Uri officeUri = ContentUris.withAppendedId(uri, previousOfficeId);
                notifyUriChanged(officeUri);
                previousOfficeId = id_office;
            }
        }

        //Notifier l'office (même s'il n'y a eu aucune insertion)
        Uri officeUri = ContentUris.withAppendedId(uri, id_office);
        // Sent even when nothing was inserted. An empty array notifies …/categories/0.
        notifyUriChanged(officeUri);

        return numInserted;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {

        // No context check is needed here because notifyUriChanged returns early without one.
        int affected;
        switch (URI_MATCHER.match(uri)) {
            case MATCH_DIR:
                // A null selection deletes every category.
                affected = database.delete(TABLE, selection, selectionArgs);
                AppLogger.debug(TAG, affected + " affected rows");
                notifyUriChanged(uri);
                return affected;
            case MATCH_ITEM:
                // A row URI ignores the caller's selection and deletes by path segment 1.
                selection = "_id = ?";
                affected = database.delete(TABLE, selection, new String[] { uri.getPathSegments().get(1) });
                AppLogger.debug(TAG, affected + " affected rows");
                notifyUriChanged(uri);
                return affected;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Nullable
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

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {

        if (URI_MATCHER.match(uri) != MATCH_DIR)
            throw new IllegalArgumentException("Unknown URI " + uri);

        // Values must hold "_id". If that row is already present, its URI is returned with no
        // insert and no notification, so repeated inserts of one id are harmless.
        Uri existingUri = ContentUris.withAppendedId(CONTENT_URI, values.getAsLong("_id"));
        AppLogger.debug(TAG, "existingUri = " + existingUri);
        if(exists(existingUri))
            return existingUri;

        // Failure is reported by the -1 return of insert and turned into an exception here.
        long newID = database.insert(TABLE, null, values);
        if (newID == -1L)
            throw new SQLException("Failed to insert row into " + uri);

        Uri itemUri = ContentUris.withAppendedId(CONTENT_URI, newID);
        // Notifies the table URI and the vehicles URI; the returned URI uses the new row id.
        notifyUriChanged(uri);
        return itemUri;
    }

    @Override
    public boolean onCreate() {
        database = McedDatabaseHelper.getInstance(getContext()).getWritableDatabase();
        return (database != null);
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Unlike the attachments providers, query has no context check, and getContext is used
        // directly below.
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        switch (URI_MATCHER.match(uri)) {
            case MATCH_DIR:
                queryBuilder.setTables(TABLE);
                break;
            case MATCH_ITEM:
                queryBuilder.setTables(TABLE);
                // The escaped segment becomes a quoted string compared with _id and is ANDed with
                // any caller selection.
                queryBuilder.appendWhere("_id=");
                queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        String orderBy;
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }

        AppLogger.debug(TAG, queryBuilder.toString());
        // The database comes from the helper on each call rather than from the field set in
        // onCreate.
        Cursor cursor = queryBuilder.query(McedDatabaseHelper.getInstance(getContext())
                        .getWritableDatabase(), projection,
                selection, selectionArgs, null, null, orderBy);

        // Watching the queried URI lets notifyUriChanged calls on it refresh this cursor.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (URI_MATCHER.match(uri) != MATCH_DIR)
            throw new IllegalArgumentException("Unknown URI " + uri);

        // The row comes only from the "_id" entry in values; selection and selectionArgs are
        // ignored. If "_id" is absent, the clause reads "_id = null", matches no row, and unboxing
        // in withAppendedId then throws NullPointerException.
        Long id = values.getAsLong("_id");
        int affected = database.update(TABLE, values, "_id = " + id, null);
        AppLogger.debug(TAG, affected + " affected rows");
        Uri itemUri = ContentUris.withAppendedId(CONTENT_URI, id);
        notifyUriChanged(itemUri);
        return affected;
    }
}
