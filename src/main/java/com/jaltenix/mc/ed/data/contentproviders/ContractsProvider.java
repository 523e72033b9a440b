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
import androidx.annotation.Nullable;

import com.jaltenix.mc.ed.data.McedDatabaseHelper;
import com.jaltenix.mc.mrz.utils.AppLogger;

import java.util.Arrays;

public class ContractsProvider extends ContentProvider
{
    private static final String TAG = ContractsProvider.class.getSimpleName();

    public static final String TABLE_NAME = "contracts";

    public static final String COLUMN_REVISION = "revision";
    public static final String COLUMN_ID_CUSTOMER = "id_customer";
    public static final String COLUMN_PICKUP_ID_OFFICE = "pickup_id_office";
    public static final String COLUMN_RETURN_ID_OFFICE = "return_id_office";
    public static final String COLUMN_ID_VEHICLE = "id_vehicle";
    public static final String COLUMN_NUMBER = "number";
    public static final String COLUMN_STATE = "state";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_CATEGORY = "category";
    public static final String COLUMN_REMOTE_PICKUP_KM = "remote_pickup_km";
    public static final String COLUMN_OFFICE = "office";
    public static final String COLUMN_PICKUP_AGENT = "pickup_agent";
    public static final String COLUMN_RETURN_AGENT = "return_agent";
    public static final String COLUMN_PICKUP_DATE = "pickup_date";
    public static final String COLUMN_RETURN_DATE = "return_date";
    public static final String COLUMN_EXPECTED_PICKUP_DATE = "expected_pickup_date";
    public static final String COLUMN_EXPECTED_RETURN_DATE = "expected_return_date";
    public static final String COLUMN_PICKUP_GAZ = "pickup_gaz";
    public static final String COLUMN_RETURN_GAZ = "return_gaz";
    public static final String COLUMN_PICKUP_KM = "pickup_km";
    public static final String COLUMN_RETURN_KM = "return_km";
    public static final String COLUMN_PICKUP_COMMENT = "pickup_comment";
    public static final String COLUMN_RETURN_COMMENT = "return_comment";
    public static final String COLUMN_PICKUP_AGENT_SIGNATURE = "pickup_agent_signature";
    public static final String COLUMN_PICKUP_CLIENT_SIGNATURE = "pickup_client_signature";
    public static final String COLUMN_RETURN_AGENT_SIGNATURE = "return_agent_signature";
    public static final String COLUMN_RETURN_CLIENT_SIGNATURE = "return_client_signature";
    public static final String COLUMN_PICKUP_ADBLUE = "pickup_adblue";
    public static final String COLUMN_RETURN_ADBLUE = "return_adblue";
    public static final String COLUMN_PICKUP_TIME_METER = "pickup_time_meter";
    public static final String COLUMN_RETURN_TIME_METER = "return_time_meter";
    public static final String COLUMN_QUOTATION = "quotation";
    public static final String COLUMN_FINAL_AMOUNT = "final_amount";
    public static final String COLUMN_ADDITIONAL_DISTANCE_AMOUNT = "additional_distance_amount";
    public static final String COLUMN_ALLOWANCE = "allowance";
    public static final String COLUMN_ALLOWANCE_ACCEPTED = "allowance_accepted";
    public static final String COLUMN_HAS_ACCIDENT = "has_accident";
    public static final String COLUMN_HAS_DAMAGE = "has_damage";
    public static final String COLUMN_OTHER_EQUIPMENT = "other_equipment";
    public static final String COLUMN_ENERGY = "energy";
    public static final String COLUMN_FLAG_VALID = "flag_valid";
    public static final String COLUMN_IS_EARLY = "is_early";
    public static final String COLUMN_TYPE = "type";

    private static final String AUTHORITY = "com.jaltenix.mc.ed.provider.Contract";
    private static final String PATH_CONTRACTS = "contracts";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH_CONTRACTS);

    /**
     * le type MIME utilisé pour une liste de contracts
     */
    public static final String MIME_TYPE_DIR = "vnd.android.cursor.dir/vnd.mcontract.contracts";

    /**
     * le type MIME utilisé pour un contract
     */
    public static final String MIME_TYPE_ITEM = "vnd.android.cursor.item/vnd.mcontract.contract";

    /**
     * L'ordre de présentation par défaut
     */
    public static final String SORT_ORDER_DEFAULT = BaseColumns._ID + " DESC";

    /**
     * Le code retourné lorsque le service reçoit un Uri correspondant à la liste des contracts
     */
    private static final int URI_MATCH_CONTRACTS = 1;

    /**
     * Le code retourné lorsque le service reçoit un Uri correspondant à un contract donné
     */
    private static final int URI_MATCH_CONTRACT_ID = 2;

    /**
     * Le code retourné lorsque le service reçoit un Uri correspondant à une ligne d'un contract
     */
    private static final int URI_MATCH_CONTRACT_ID_ROW = 3;



    // Classe utilitaire qui permet d'associer un Uri à un code
    private static final UriMatcher URI_MATCHER;

    // Initialise les valeurs qui seront associées aux URIs
    static {
        // NO_MATCH is returned for every URI not added below, so those URIs reach the default
        // branches and throw.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH); // une nouvelle instance où nous ajoutons les différents paternes d'URI que nous allons accepter

        // /contracts pour un accès à toutes les contracts de la base de données
        URI_MATCHER.addURI(AUTHORITY, PATH_CONTRACTS, URI_MATCH_CONTRACTS);

        // /contracts/* permet un accès à un contract donnée
        URI_MATCHER.addURI(AUTHORITY, PATH_CONTRACTS + "/*", URI_MATCH_CONTRACT_ID);

        // /contracts/*/# permet un accès à une ligne d'un contract donné
        URI_MATCHER.addURI(AUTHORITY, PATH_CONTRACTS + "/*/#", URI_MATCH_CONTRACT_ID_ROW);

    }

    protected SQLiteDatabase db;

    /**
     * Sends a change for each non-null URI, then always for the VContractProvider and
     * VVehiclesProvider content URIs. Nothing is sent while there is no context.
     */
    private void notifyChanges(@Nullable Uri contractsURI, @Nullable Uri contractURI,
                               @Nullable Uri pickupOfficeURI, @Nullable Uri returnOfficeURI)
    {
        if (getContext() != null)
        {
            if (contractsURI != null)
            {
                getContext().getContentResolver().notifyChange(contractsURI, null);
            }
            if (contractURI != null)
            {
                getContext().getContentResolver().notifyChange(contractURI, null);
            }
            if (pickupOfficeURI != null)
            {
                getContext().getContentResolver().notifyChange(pickupOfficeURI, null);
            }
            if (returnOfficeURI != null)
            {
                getContext().getContentResolver().notifyChange(returnOfficeURI, null);
            }
            getContext().getContentResolver().notifyChange(VContractProvider.CONTENT_URI, null);
            getContext().getContentResolver().notifyChange(VVehiclesProvider.CONTENT_URI, null);
        }
    }

    /**
     * anUri must be an item URI contracts/<id>. query throws on the three-segment form, and a list
     * URI would be true whenever any contract exists.
     */
    protected boolean containsId(Uri anUri)
    {
        boolean existe = false;
        Cursor cursor = query(anUri, new String[] {BaseColumns._ID}, null, null, null);
        if (cursor != null)
        {
            if ( cursor.moveToFirst())
            {
                AppLogger.debug(TAG, "ID existant");
                existe = true;
            }
            cursor.close();
        }
        return existe;
    }

    /**
     * @see ContentProvider#bulkInsert(Uri, ContentValues[])
     */
    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] contentValues) {
        long rowId = -1;
        int previousPickupIdOffice = 0;
        int pickupIdOffice = 0;

        AppLogger.debug(TAG, "bulkInsert Call : uri = " + uri);
        AppLogger.debug(TAG, "                  contentValues = " + Arrays.toString(contentValues));

        // validation de l'URI
        if (URI_MATCHER.match(uri) != URI_MATCH_CONTRACTS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        int numInserted = 0;

        // Each entry needs both _ID and pickup_id_office, because a missing one unboxes null and
        // throws NullPointerException. Rows whose id already exists are skipped and not counted.
        for (ContentValues values : contentValues) {
            //Insere le resultat en base de donnee
            Uri existingUri = ContentUris.withAppendedId(CONTENT_URI, values.getAsLong(BaseColumns._ID));
            AppLogger.debug(TAG, "existingUri = " + existingUri);
            pickupIdOffice = values.getAsInteger(COLUMN_PICKUP_ID_OFFICE);
            if (!containsId(existingUri)) {
                rowId = db.insert(TABLE_NAME, null, values);
                //insertion sinon, envoi d'une exception
                if (rowId == -1) {
                    // There is no transaction, so rows inserted before this one stay in the table
                    // and the final notification is not sent.
                    throw new SQLException("Failed to insert row into " + uri);
                }
                AppLogger.debug(TAG, "rowId = " + rowId);
                numInserted++;
            }

            //notification des listeners
            if ((numInserted > 0) && (previousPickupIdOffice != pickupIdOffice))
            {
                // Sent when pickup_id_office differs from the last recorded value, after at least
                // one row went in. The URI carries the recorded value, which starts at 0.
                notifyChanges(null,
                        ContentUris.withAppendedId(uri, previousPickupIdOffice),
                        null, null);
                previousPickupIdOffice = pickupIdOffice;
            }

        }
           //notification des listeners
            notifyChanges(null,
                    ContentUris.withAppendedId(uri, pickupIdOffice),
                    null, null);

        // Counts only new rows. The notification above is sent even when this is 0, and for an
        // empty array it targets contracts/0.
        return numInserted;
    }

    /**
     * @see ContentProvider#delete(Uri, String, String[])
     */
    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        int deleteCount;

        // Test l'URI
        switch (URI_MATCHER.match(uri)) {
            case URI_MATCH_CONTRACTS:
                // A null selection deletes every contract. Each delete branch notifies the contract
                // views; the caller notifies contracts/<id>/<office>.
                deleteCount = db.delete(TABLE_NAME, selection, selectionArgs);
                AppLogger.debug(TAG, deleteCount + " affected rows");
                notifyChanges(null, null, null, null);
                return deleteCount;
            case URI_MATCH_CONTRACT_ID: // recuperer l'id du contract (indice = 1 dans la table)
            case URI_MATCH_CONTRACT_ID_ROW: // recuperer l'id de la row du contract (indice = 1 dans la table)
                // For contracts/12 or contracts/12/3 the segments begin ["contracts", "12", …], so
                // index 1 is the contract id in both forms. A trailing number is ignored.
                String id = uri.getPathSegments().get(1);
                deleteCount = db.delete(TABLE_NAME, BaseColumns._ID + " = ?", new String[]{id});
                AppLogger.debug(TAG, deleteCount + " affected rows");
                notifyChanges(null, null, null, null);
                return deleteCount;
            default: // si l'URI ne correspond pas, nous lançons une exception
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * @see ContentProvider#getType(Uri)
     */
    @Override
    public String getType(@NonNull Uri uri) {
        // Only the list and item URIs have a MIME type here, so the contracts/<id>/<number> form
        // throws.
        switch (URI_MATCHER.match(uri)) {
            case URI_MATCH_CONTRACTS:
                return MIME_TYPE_DIR;
            case URI_MATCH_CONTRACT_ID:
                return MIME_TYPE_ITEM;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * @see ContentProvider#insert(Uri, ContentValues)
     */
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values)
    {
        // validation de l'URI
        if (URI_MATCHER.match(uri) != URI_MATCH_CONTRACTS)
        {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        //Insere le resultat en base de donnee
        Uri existingUri = ContentUris.withAppendedId(CONTENT_URI, values.getAsLong(BaseColumns._ID));
        AppLogger.debug(TAG, "existingUri = " + existingUri);
        // Both _ID and pickup_id_office must be present, or unboxing null throws
        // NullPointerException.
        int pickupIdOffice = values.getAsInteger(COLUMN_PICKUP_ID_OFFICE);
        // An id that already exists returns its item URI with no write and no notification, so
        // repeating the same insert is harmless.
        if (containsId(existingUri))
        {
            return existingUri;
        }
        {
            long rowId = db.insert(TABLE_NAME, null, values);

            // insertion de la ligne
            if (rowId == -1) {
                throw new SQLException("Failed to insert row into " + uri);
            }

            // Création de l'Uri qui référencie notre item et notification
            // pour prévenir les écouteurs que les données ont changé.

            Uri contractUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
            //notification des listeners
            notifyChanges(null,
                    ContentUris.withAppendedId(uri, pickupIdOffice),
                    null, null);
            // Listeners are told about contracts/<pickup_id_office>, for example contracts/3,
            // rather than the new row's own URI.
            return contractUri;
        }

    }

    /**
     * @see ContentProvider#onCreate()
     */
    @Override
    public boolean onCreate()
    {
        AppLogger.debug(TAG, "onCreate Call");
        db = McedDatabaseHelper.getInstance(getContext()).getWritableDatabase();
        AppLogger.debug(TAG, "db = "+db);
        return db != null;
    }

    /**
     * @see ContentProvider#query(Uri, String[], String, String[], String)
     */
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Reassigns the shared field from the helper before each query.
        db = McedDatabaseHelper.getInstance(getContext()).getWritableDatabase();

        // Choisit l'action en fonction de l'URI
        switch (URI_MATCHER.match(uri))
        {
            case URI_MATCH_CONTRACTS: // interoger une liste
                qb.setTables(TABLE_NAME);
                break;

            case URI_MATCH_CONTRACT_ID: // interoger un item
                qb.setTables(TABLE_NAME);

                // recuperer l'id de l'item
                String id = uri.getPathSegments().get(1);
                qb.appendWhere(BaseColumns._ID + "=");
                // The id is quoted, for example _id='12', and joined with any caller selection
                // using AND.
                qb.appendWhereEscapeString(id);
                break;

            default: // si l'URI ne correspond pas, nous lançons une exception
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // choisit une visualisation par défaut ?
        String orderBy = TextUtils.isEmpty(sortOrder) ? SORT_ORDER_DEFAULT : sortOrder;

        // Applique la requête sur la base de donnée
        Cursor resultat = qb.query(
                db, // db
                projection,
                selection,
                selectionArgs,
                null, // Don't group the rows
                null, // Don't filter by row groups
                orderBy);

        // Notifier le listener lorsque les données changent
        resultat.setNotificationUri(getContext().getContentResolver(), uri);
        return resultat;
    }

    /**
     * @see ContentProvider#update(Uri, ContentValues, String, String[])
     */
    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        // vérification de l'URI
        if (URI_MATCHER.match(uri) != URI_MATCH_CONTRACTS)
        {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // selection and selectionArgs are ignored, and the row is the one named by _ID. _ID,
        // pickup_id_office and return_id_office must all be in values, or unboxing null throws
        // NullPointerException.
        int pickupIdOffice = values.getAsInteger(COLUMN_PICKUP_ID_OFFICE);
        int returnIdOffice = values.getAsInteger(COLUMN_RETURN_ID_OFFICE);

        //Ne pas mettre à jour l'id du contract. Recuperer l'id du contract et supprimé du ContentValues
        Long contractId = values.getAsLong(BaseColumns._ID);

        // Removed so the SET list does not rewrite the primary key. The id still selects the row
        // through the WHERE argument.
        values.remove(BaseColumns._ID);

        // Mets à jour la ligne de la base de données
        int rows = db.update(TABLE_NAME, values, BaseColumns._ID + " = ?",
                new String[]{Long.toString(contractId)});
        AppLogger.debug(TAG, rows + " affected rows");

        // Notifier le listener lorsque les données changent
        Uri contractUri = ContentUris.withAppendedId(CONTENT_URI,contractId);
        // Notifies contracts/<id>/<office> for both offices, for example contracts/12/3 and
        // contracts/12/5. Cursors whose notification URI is contracts or contracts/12 are reached
        // as well, because a cursor's notification URI also watches its descendants.
        notifyChanges(null,
                null,
                ContentUris.withAppendedId(contractUri, pickupIdOffice),
                ContentUris.withAppendedId(contractUri, returnIdOffice));

        return rows;
    }
}
