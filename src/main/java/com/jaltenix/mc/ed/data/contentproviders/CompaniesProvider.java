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

public class CompaniesProvider extends ContentProvider
{
    private static final String TAG = CompaniesProvider.class.getSimpleName();

    public static final String TABLE_NAME = "companies";

    public static final String COLUMN_CODE = "code";
    public static final String COLUMN_LABEL = "label";
    public static final String COLUMN_CREDITS = "credits";
    public static final String COLUMN_SALT = "salt";
    public static final String COLUMN_REVISION = "revision";
    public static final String COLUMN_LICENSE_TYPE = "license_type";
    public static final String COLUMN_INVOICE_AUTO_NUMBERING = "invoice_auto_numbering";
    public static final String COLUMN_API_KEY = "api_key";
    public static final String COLUMN_VEHICLE_EXCESS = "vehicle_excess";
    public static final String COLUMN_NEW_EXCESS_AMOUNT = "new_excess_amount";
    public static final String COLUMN_CONTRACT_FORCE_AUTOINCREMENT = "contract_force_autoincrement";
    public static final String COLUMN_CONTRACT_FORCE_RETURN_SAME_DAY = "contract_force_return_same_day";


    private static final String AUTHORITY = "com.jaltenix.mc.ed.provider.Company";
    private static final String PATH_COMPANIES = "companies";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH_COMPANIES);

    /**
     * le type MIME utilisé pour une liste de companies
     */
    public static final String MIME_TYPE_DIR = "vnd.android.cursor.dir/vnd.mcontract.companies";

    /**
     * le type MIME utilisé pour une company
     */
    public static final String MIME_TYPE_ITEM = "vnd.android.cursor.item/vnd.mcontract.company";

    /**
     * L'ordre de présentation par défaut
     */
    public static final String SORT_ORDER_DEFAULT = BaseColumns._ID + " DESC";

    /**
     * Le code retourné lorsque le service reçoit un Uri correspondant à la liste des companies
     */
    private static final int URI_MATCH_COMPANIES = 1;

    /**
     * Le code retourné lorsque le service reçoit un Uri correspondant à une company donnée
     */
    private static final int URI_MATCH_COMPANY_ID = 2;

    // Classe utilitaire qui permet d'associer un Uri à un code
    private static final UriMatcher URI_MATCHER;

    // Initialise les valeurs qui seront associées aux URIs
    static
    {
        // NO_MATCH is the code returned for every URI not added below, so each switch falls to its
        // default branch and throws.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH); // une nouvelle instance où nous ajoutons les différents paternes d'URI que nous allons accepter

        // /companies pour un accès à toutes les companies de la base de données
        URI_MATCHER.addURI(AUTHORITY, PATH_COMPANIES, URI_MATCH_COMPANIES);

        // /companies/* permet un accès à une company donnée
        URI_MATCHER.addURI(AUTHORITY, PATH_COMPANIES + "/*", URI_MATCH_COMPANY_ID);

    }

    /**
     * Opened once in onCreate and used by every write. query fetches its own handle from the
     * helper.
     */
    protected SQLiteDatabase db;

    /**
     * Verifie l'existence d'un id en base de donnees
     * @param anUri URI à verifier
     * @return true si l'Id existe, sinon false
     */
    protected boolean containsId(Uri anUri)
    {
        boolean existe = false;
        // This goes through query, so anUri must be an item URI companies/<id>. A list URI would
        // report true as soon as the table holds any row.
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
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] contentValues)
    {
        long rowId = -1;

        AppLogger.debug(TAG, "bulkInsert Call : uri = " + uri);

        // validation de l'URI
        if (URI_MATCHER.match(uri) != URI_MATCH_COMPANIES)
        {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        int numInserted = 0;

        // Each entry must carry _ID: getAsLong returns null otherwise, and unboxing it to long
        // throws NullPointerException. Rows whose _id already exists are skipped, not updated, and
        // are left out of the returned count.
        for(ContentValues values : contentValues)
        {
            //Insere le resultat en base de donnee
            Uri existingUri = ContentUris.withAppendedId(CONTENT_URI, values.getAsLong(BaseColumns._ID));
            AppLogger.debug(TAG, "existingUri = " + existingUri);
            if (!containsId(existingUri))
            {
                rowId = db.insert(TABLE_NAME, null, values);
                //insertion sinon, envoi d'une exception
                if (rowId == -1)
                {
                    // There is no transaction, so rows inserted before the failing one stay in the
                    // table and the notification below is not sent.
                    throw new SQLException("Failed to insert row into " + uri);
                }
                numInserted++;
            }
        }

        // Sent once for the whole batch, even when every row was skipped and the count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return numInserted;
    }

    /**
     * @see ContentProvider#delete(Uri, String, String[])
     */
    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs)
    {
        int deleteCount;

        // Test l'URI
        switch (URI_MATCHER.match(uri))
        {
            case URI_MATCH_COMPANIES:
                // A null selection deletes every company.
                deleteCount = db.delete(TABLE_NAME, selection, selectionArgs);
                AppLogger.debug(TAG, deleteCount + " affected rows");
                getContext().getContentResolver().notifyChange(uri, null);
                return deleteCount;

            case URI_MATCH_COMPANY_ID: // recuperer l'id de la company (indice = 1 dans la table)
                String id = uri.getPathSegments().get(1);
                // The id is passed as a bound argument, so any text after companies/ is compared
                // as a value and never parsed as SQL.
                deleteCount = db.delete(TABLE_NAME, BaseColumns._ID + " = ?", new String[]{id});
                AppLogger.debug(TAG, deleteCount + " affected rows");
                getContext().getContentResolver().notifyChange(uri, null);
                return deleteCount;

            default: // si l'URI ne correspond pas, nous lançons une exception
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * @see ContentProvider#getType(Uri)
     */
    @Override
    public String getType(@NonNull Uri uri)
    {
        switch (URI_MATCHER.match(uri)) {
            case URI_MATCH_COMPANIES:
                return MIME_TYPE_DIR;
            case URI_MATCH_COMPANY_ID:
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
        if (URI_MATCHER.match(uri) != URI_MATCH_COMPANIES)
        {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        long rowId = db.insert(TABLE_NAME, null, values);

        // insertion de la ligne
        if (rowId == -1)
        {
            throw new SQLException("Failed to insert row into " + uri);
        }

        // Création de l'Uri qui référencie notre item et notification
        // pour prévenir les écouteurs que les données ont changé.

        Uri customerUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
        // Listeners on the list URI are notified. The returned URI carries the new row id, for
        // example companies/42.
        getContext().getContentResolver().notifyChange(uri, null);
        return customerUri;
    }

    /**
     * @see ContentProvider#onCreate()
     */
    @Override
    public boolean onCreate()
    {
        AppLogger.debug(TAG, "onCreate Call");
        // Returning false when no database could be opened marks the provider as failed to start.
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

        // Choisit l'action en fonction de l'URI
        switch (URI_MATCHER.match(uri))
        {
            case URI_MATCH_COMPANIES: // interoger une liste
                qb.setTables(TABLE_NAME);
                break;

            case URI_MATCH_COMPANY_ID: // interoger un item
                qb.setTables(TABLE_NAME);

                // recuperer l'id de l'item
                String id = uri.getPathSegments().get(1);
                // appendWhereEscapeString quotes the id, giving for example _id='7'. The builder
                // joins this clause with any caller selection using AND.
                qb.appendWhere(BaseColumns._ID + "=");
                qb.appendWhereEscapeString(id);

                break;

            default: // si l'URI ne correspond pas, nous lançons une exception
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // choisit une visualisation par défaut ?
        String orderBy = TextUtils.isEmpty(sortOrder) ? SORT_ORDER_DEFAULT : sortOrder;

        // Applique la requête sur la base de donnée

        AppLogger.debug(TAG, qb.toString());
        SQLiteDatabase myDb = McedDatabaseHelper.getInstance(getContext()).getWritableDatabase();
        Cursor resultat = qb.query(
                myDb, // db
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
        if (URI_MATCHER.match(uri) != URI_MATCH_COMPANIES)
        {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Rows are chosen only by selection, and a null selection updates every company.
        int rows;
        // Mets à jour la ligne de la base de données
        rows = db.update(TABLE_NAME, values, selection, selectionArgs);
        AppLogger.debug(TAG, rows + " affected rows");

        // Notifier le listener lorsque les données changent
        getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }

}
