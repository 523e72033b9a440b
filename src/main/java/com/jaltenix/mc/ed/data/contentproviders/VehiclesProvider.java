/*
 * Exposes the local vehicles SQLite table through a ContentProvider with a collection URI and
 * per-vehicle URIs, where path segment 1 is the row _id. Insert and bulkInsert add only rows whose
 * _id is not already present, checking through the provider's own query, and never overwrite
 * existing rows. Every write notifies observers of the contract and vehicle view providers.
 * Inserts and updates also notify a URI built from the office id. onCreate must have run first,
 * because the write methods use the database field it sets.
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

/**
 * ContentProvider for Vehicle records
 */
public class VehiclesProvider extends ContentProvider {

    /**
     * The tag used to log to adb console.
     **/
    private static final String TAG = VehiclesProvider.class.getSimpleName();

    /**
     * The table
     */
    public static final String TABLE_NAME = "vehicles";

    /**
     * All vehicles columns
     */
    public static final String COLUMN_REVISION = "revision";
    /**
     * Insert, bulkInsert and update read COLUMN_ID_OFFICE from the passed values to build
     * notification URIs, so rows given to them need it.
     */
    public static final String COLUMN_ID_OFFICE = "idoffice";
    public static final String COLUMN_PLATE_NUMBER = "plate_number";
    public static final String COLUMN_ID_CATEGORY = "id_category";
    public static final String COLUMN_DESCR = "descr";
    public static final String COLUMN_ENERGY = "energy";
    public static final String COLUMN_GAZ = "gaz";
    public static final String COLUMN_KM = "km";
    public static final String COLUMN_DEDUCTIBLE_INSURANCE = "deductible_insurance";
    public static final String COLUMN_REASSIGNED_ID_OFFICE = "reassigned_id_office";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_FLAG_VALID = "flag_valid";
    public static final String COLUMN_AVAILABLE = "available";
    public static final String COLUMN_PACKAGE_INCLUDED = "package_included";
    public static final String COLUMN_ADDITIONAL_PRICE = "additional_price";
    public static final String COLUMN_EQUIPMENT_PROFILE_ID = "equipment_profile_id";
    public static final String COLUMN_SERIAL_NUMBER = "serial_number";
    public static final String COLUMN_ID_REMOTE = "id_remote";
    public static final String COLUMN_ADBLUE = "adblue";
    public static final String COLUMN_TIME_METER = "time_meter";
    public static final String COLUMN_TYPE = "type";

    /***
     * {@link ContentProvider} data type for multiple entries.
     */
    public static final String MIME_TYPE_DIR = "vnd.android.cursor.dir/vnd.mcontract.vehicles";

    /***
     * {@link ContentProvider} data type for a single entry.
     */
    public static final String MIME_TYPE_ITEM = "vnd.android.cursor.item/vnd.mcontract.vehicle";

    /**
     * A list sorted by the descending id value.
     */
    public static final String DEFAULT_SORT_ORDER = "_id DESC";

    /**
     * An identifier for all the vehicles.
     */
    private static final int URI_MATCH_VEHICLES = 1;

    /**
     * An identifier to a specific vehicle.
     */
    private static final int URI_MATCH_VEHICLE = 2;

    /**
     * An identifier to a specific nested vehicle.
     */
    private static final int URI_MATCH_VEHICLE_NESTED = 3;

    private static final String AUTHORITY = "com.jaltenix.mc.ed.provider.Vehicle";
    private static final String PATH_VEHICLES = "vehicles";

    /**
     * A content:// style uri to this {@link VehiclesProvider}
     */
    public static final Uri CONTENT_URI = Uri
            .parse("content://" + AUTHORITY + "/" + PATH_VEHICLES);

    /***
     * Database utilities.
     */
    protected SQLiteDatabase database;

    /***
     * Matcher used to filter an incoming {@link Uri}
     */
    private final static UriMatcher URI_MATCHER;

    /** {@link UriMatcher} initialization. **/
    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, PATH_VEHICLES, URI_MATCH_VEHICLES);
        // The one-segment and two-segment forms both map to the single-vehicle code, so for
        // vehicles/42/7 query and delete use only segment 1, "42", as the _id.
        URI_MATCHER.addURI(AUTHORITY, PATH_VEHICLES + "/*", URI_MATCH_VEHICLE);
        URI_MATCHER.addURI(AUTHORITY, PATH_VEHICLES + "/*/#", URI_MATCH_VEHICLE);
    }

    /**
     * Sends three notifications per call: the given URI plus the contract and vehicle view
     * provider URIs; nothing is sent without a Context.
     */
    private void notifyChanged(Uri uri) {
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
            getContext().getContentResolver().notifyChange(VContractProvider.CONTENT_URI, null);
            getContext().getContentResolver().notifyChange(VVehiclesProvider.CONTENT_URI, null);
        }
    }

    /**
     * Builds on query with an item URI such as vehicles/42, so the lookup is _id = '42'; a null
     * cursor or zero rows both count as absent.
     */
    protected boolean existsById(Uri uri) {
        Cursor cursor = this.query(uri, new String[]{"_id"}, null, null, null);
        boolean exists = false;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                AppLogger.debug(TAG, "ID existant");
                exists = true;
            }
            cursor.close();
        }
        return exists;
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] valuesArray) {
        AppLogger.debug(TAG, "bulkInsert Call : uri = " + uri);
        int match = URI_MATCHER.match(uri);
        if (match != URI_MATCH_VEHICLES) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        int insertCount = 0;
        int lastIdOffice = 0;
        int idOffice = 0;
        Uri existingUri;
        for (ContentValues values : valuesArray) {
            // Each row must carry _id and idoffice, since getAsLong and getAsInteger return null
            // for a missing key and unboxing that null throws NullPointerException.
            existingUri = ContentUris.withAppendedId(CONTENT_URI, values.getAsLong("_id"));
            idOffice = values.getAsInteger(COLUMN_ID_OFFICE);
            AppLogger.debug(TAG, "existingUri = " + existingUri);

            // If not exists then insert
            if (!existsById(existingUri)) {
                // A row whose _id already exists is left unchanged and not counted. A failed
                // insert throws and ends the loop, and rows inserted before it stay.
                long rowId = database.insert(TABLE_NAME, null, values);
                if (rowId == -1) {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                insertCount++;
            }
            // After the first insertion, a change of office id notifies the previous office. For
            // new rows in offices 5, 5, 7: row one notifies vehicles/0 and sets last to 5, row two
            // sends nothing, row three notifies vehicles/5 and sets last to 7. The call after the
            // loop then notifies vehicles/7.
            if (insertCount > 0) {
                if (lastIdOffice != idOffice) {
                    // Notify observers of the previous office
                    notifyChanged(ContentUris.withAppendedId(uri, lastIdOffice));
                    lastIdOffice = idOffice;
                }
            }
        }
        // Notify last receiver
        notifyChanged(ContentUris.withAppendedId(uri, idOffice));
        // The notification before this return is sent even when nothing was inserted, using the
        // last row's office id, or 0 for an empty array; only newly inserted rows are counted.
        return insertCount;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        int delCount;
        AppLogger.info(TAG, "delete uri = " + uri.toString());
        // The collection URI deletes by the caller's selection, an item URI by _id from path
        // segment 1; only the contract and view URIs are notified, not the URI passed in.
        switch (URI_MATCHER.match(uri)) {
            case URI_MATCH_VEHICLES:
                delCount = database.delete(TABLE_NAME, selection, selectionArgs);
                AppLogger.debug(TAG, delCount + " affected rows");
                getContext().getContentResolver().notifyChange(VContractProvider.CONTENT_URI, null);
                getContext().getContentResolver().notifyChange(VVehiclesProvider.CONTENT_URI, null);
                break;

            case URI_MATCH_VEHICLE:
            case URI_MATCH_VEHICLE_NESTED:
                String id = uri.getPathSegments().get(1);
                delCount = database.delete(TABLE_NAME, "_id = ?", new String[]{id});
                AppLogger.debug(TAG, delCount + " affected rows");
                getContext().getContentResolver().notifyChange(VContractProvider.CONTENT_URI, null);
                getContext().getContentResolver().notifyChange(VVehiclesProvider.CONTENT_URI, null);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return delCount;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case URI_MATCH_VEHICLES:
                return MIME_TYPE_DIR;

            case URI_MATCH_VEHICLE:
                return MIME_TYPE_ITEM;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        if (URI_MATCHER.match(uri) != URI_MATCH_VEHICLES) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // An existing _id returns its item URI, e.g. vehicles/42, with no write and no
        // notification.
        Uri existingUri = ContentUris.withAppendedId(CONTENT_URI, values.getAsLong("_id"));
        AppLogger.debug(TAG, "existingUri = " + existingUri);

        int idOffice = values.getAsInteger(COLUMN_ID_OFFICE);

        if (existsById(existingUri)) {
            return existingUri;

        } else {
            // If not exists then insert
            database.insert(TABLE_NAME, null, values);
            // Construct an URI with the office's ID
            Uri vehicleUri = ContentUris.withAppendedId(CONTENT_URI, idOffice);
            // The returned and notified URI carries the office id, not the row id: _id 42 in
            // office 7 gives vehicles/7.
            notifyChanged(vehicleUri);
            return vehicleUri;
        }
    }

    @Override
    public boolean onCreate() {
        AppLogger.debug(TAG, "onCreate Call");
        // insert, bulkInsert, delete and update write to the database set here; returning false
        // tells the platform the provider failed to start.
        database = McedDatabaseHelper.getInstance(getContext()).getWritableDatabase();
        return database != null;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // For item URIs the builder adds an escaped _id equality that is ANDed with any caller
        // selection.
        switch (URI_MATCHER.match(uri)) {
            case URI_MATCH_VEHICLES:
                queryBuilder.setTables(TABLE_NAME);
                break;

            case URI_MATCH_VEHICLE:
                queryBuilder.setTables(TABLE_NAME);
                queryBuilder.appendWhere("_id=");
                queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        String orderBy;

        // A null or empty sortOrder falls back to newest id first.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = DEFAULT_SORT_ORDER;

        } else {
            orderBy = sortOrder;
        }

        AppLogger.debug(TAG, queryBuilder.toString());

        Cursor queryCursor = queryBuilder.query(
                McedDatabaseHelper.getInstance(getContext()).getWritableDatabase(), // the database
                projection, selection,
                selectionArgs, null, null,
                orderBy // sort order
        );

        // The cursor watches the requested URI and its descendants, so a cursor on the collection
        // URI also reloads when insert notifies vehicles/7.
        queryCursor.setNotificationUri(getContext().getContentResolver(), uri);

        return queryCursor;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Rows are chosen only by selection and selectionArgs; _id and idoffice in the values only
        // shape the notification.
        if (URI_MATCHER.match(uri) != URI_MATCH_VEHICLES) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        Integer idOffice = values.getAsInteger(COLUMN_ID_OFFICE);
        Long id = values.getAsLong("_id");

        int updateCount = database.update(
                TABLE_NAME,
                values,
                selection,
                selectionArgs);
        AppLogger.debug(TAG, updateCount + " affected rows");

        // With both present, _id 42 and idoffice 7 notify vehicles/42/7. If either is missing the
        // vehicle view URI is used, so that URI is notified twice along with the contract URI.
        notifyChanged(id == null || idOffice == null ? VVehiclesProvider.CONTENT_URI : ContentUris.withAppendedId(
                ContentUris.withAppendedId(CONTENT_URI, id),
                idOffice
        ));
        return updateCount;

    }
}
