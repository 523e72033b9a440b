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

public class CustomerProvider extends ContentProvider
{
    private static final String TAG = "CustomerProvider";

    public static final String TABLE_NAME = "customers";

    public static final String COLUMN_ID_OFFICE = "id_office";
    public static final String COLUMN_CODE = "code";
    public static final String COLUMN_FIRST_NAME = "first_name";
    public static final String COLUMN_LAST_NAME = "last_name";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_PHONE = "phone";
    public static final String COLUMN_ADDRESS = "address";
    public static final String COLUMN_CITY = "city";
    public static final String COLUMN_ZIP_CODE = "zip_code";
    public static final String COLUMN_COMPANY_NAME = "company_name";
    public static final String COLUMN_BIRTH_DATE = "birth_date";
    public static final String COLUMN_BIRTH_LOCATION = "birth_location"; // lieu de naissance
    public static final String COLUMN_BIRTH_ZIP_CODE = "birth_zip_code"; // department de naissance
    public static final String COLUMN_REVISION = "revision";
    public static final String COLUMN_TYPE = "type";

    public static final String AUTHORITY = "com.jaltenix.mc.ed.provider.Customer";

    /**
     * The path segment reuses TABLE_NAME, so renaming the table also changes this URI and the
     * matcher patterns.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    /**
     * le type MIME utilisé pour une liste de costumers
     */
    public static final String MIME_TYPE_DIR = "vnd.android.cursor.dir/vnd.mcontract.customers";

    /**
     * le type MIME utilisé pour un customer
     */
    public static final String MIME_TYPE_ITEM = "vnd.android.cursor.item/vnd.mcontract.customer";

    /**
     * L'ordre de présentation par défaut
     */
    public static final String SORT_ORDER_DEFAULT = BaseColumns._ID + " DESC";

    /**
     * Le code retourné lorsque le service reçoit un Uri correspondant à la liste des customers
     */
    private static final int URI_MATCH_CUSTOMERS = 1;

    /**
     * Le code retourné lorsque le service reçoit un Uri correspondant à un customer donné
     */
    private static final int URI_MATCH_CUSTOMER_ID = 2;

    // Classe utilitaire qui permet d'associer un Uri à un code
    private static final UriMatcher URI_MATCHER;

    // Initialise les valeurs qui seront associées aux URIs
    static
    {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH); // une nouvelle instance où nous ajoutons les différents paternes d'URI que nous allons accepter

        // /customers pour un accès à toutes les customers de la base de données
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME, URI_MATCH_CUSTOMERS);

        // /customers/* permet un accès à un customer donné
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME + "/*", URI_MATCH_CUSTOMER_ID);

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
        // anUri must be an item URI customers/<id>. A list URI would report true as soon as the
        // table holds any row.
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

        // validation de l'URI
        if (URI_MATCHER.match(uri) != URI_MATCH_CUSTOMERS)
        {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        //Begin the transaction
        db.beginTransaction();

        // All rows go into one transaction, so either the whole array is written or none of it is.
        for (long i = 0; i < contentValues.length; i++)
        {
            // CONFLICT_REPLACE makes a row whose key already exists replace the stored one instead
            // of failing or being skipped.
            ContentValues values = contentValues[(int) i];
                // insertion ou remplacement d'une ligne existante
                try
                {
                    rowId = db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
                catch (RuntimeException e)
                {
                    db.endTransaction();
                    throw e;
                }
                //insertion sinon, envoi d'une exception
                if (rowId == -1)
                {
                    // Ending without setTransactionSuccessful rolls back every row of this batch
                    // before the exception leaves.
                    db.endTransaction();
                    throw new SQLException("Failed to insert row into " + uri);
                }
        }

        db.setTransactionSuccessful();
        db.endTransaction();

        getContext().getContentResolver().notifyChange(uri, null);
        getContext().getContentResolver().notifyChange(VContractProvider.CONTENT_URI, null);

        // Returns the array length, which counts replaced rows as well as new ones. An empty array
        // commits an empty transaction, still notifies and returns 0.
        return contentValues.length;
    }

    /**
     * @see ContentProvider#delete(Uri, String, String[])
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs)
    {
        int deleteCount;

        // Test l'URI
        switch (URI_MATCHER.match(uri))
        {
            case URI_MATCH_CUSTOMERS:
                // A null selection deletes every customer.
                deleteCount = db.delete(TABLE_NAME, selection, selectionArgs);
                // Only the VContractProvider URI is notified on delete, not the customers URI.
                getContext().getContentResolver().notifyChange(VContractProvider.CONTENT_URI, null);
                return deleteCount;

            case URI_MATCH_CUSTOMER_ID: // recuperer l'id du customer (indice = 1 dans la table)
                String id = uri.getPathSegments().get(1);
                deleteCount = db.delete(TABLE_NAME, BaseColumns._ID + " = ?", new String[]{id});
                getContext().getContentResolver().notifyChange(VContractProvider.CONTENT_URI, null);
                return deleteCount;
            default: // si l'URI ne correspond pas, nous lançons une exception
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * @see ContentProvider#getType(Uri)
     */
    @Override
    public @Nullable String getType(@NonNull Uri uri)
    {
        switch (URI_MATCHER.match(uri)) {
            case URI_MATCH_CUSTOMERS:
                return MIME_TYPE_DIR;
            case URI_MATCH_CUSTOMER_ID:
                return MIME_TYPE_ITEM;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * @see ContentProvider#insert(Uri, ContentValues)
     */
    @Override
    public @Nullable Uri insert(@NonNull Uri uri, @Nullable ContentValues values)
    {
        // validation de l'URI
        if (URI_MATCHER.match(uri) != URI_MATCH_CUSTOMERS)
        {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        long rowId = db.insert(TABLE_NAME, null, values);
        if (rowId == -1)
        {
            throw new SQLException("Failed to insert row into " + uri);
        }

        // Création de l'Uri qui référencie notre item et notification
        // pour prévenir les écouteurs que les données ont changé.

        Uri customerUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
        // The returned URI carries the new row id, for example customers/42.
        getContext().getContentResolver().notifyChange(uri, null);
        getContext().getContentResolver().notifyChange(VContractProvider.CONTENT_URI, null);
        return customerUri;
    }

    /**
     * @see ContentProvider#onCreate()
     */
    @Override
    public boolean onCreate()
    {
        db = McedDatabaseHelper.getInstance(getContext()).getWritableDatabase();
        return db != null;
    }

    /**
     * @see ContentProvider#query(Uri, String[], String, String[], String)
     */
    @Override
    public @Nullable Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder)
    {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // Choisit l'action en fonction de l'URI
        switch (URI_MATCHER.match(uri))
        {
            case URI_MATCH_CUSTOMERS: // interoger une liste
                qb.setTables(TABLE_NAME);
                break;

            case URI_MATCH_CUSTOMER_ID: // interoger un item
                qb.setTables(TABLE_NAME);

                // recuperer l'id de l'item
                String id = uri.getPathSegments().get(1);
                // The id is quoted, for example _id = '7', and joined with any caller selection
                // using AND.
                qb.appendWhere(BaseColumns._ID + " = ");
                qb.appendWhereEscapeString(id);

                break;

            default: // si l'URI ne correspond pas, nous lançons une exception
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // choisit une visualisation par défaut ?
        String orderBy = TextUtils.isEmpty(sortOrder) ? SORT_ORDER_DEFAULT : sortOrder;

        // Applique la requête sur la base de donnée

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
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs)
    {
        // vérification de l'URI
        if (URI_MATCHER.match(uri) != URI_MATCH_CUSTOMERS)
        {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // selection and selectionArgs are ignored, and the row is the one named by _ID. values
        // must hold _ID, or unboxing null throws NullPointerException. Because _ID stays in
        // values, the id column is set to its own value.
        long id = values.getAsLong(BaseColumns._ID);

        int rowUpdateCount = db.update(TABLE_NAME, values, BaseColumns._ID + " = ?",
                new String[]{Long.toString(id)});
        // Listeners hear about the item URI, for example customers/7, and about the
        // VContractProvider URI.
        Uri customerUri = ContentUris.withAppendedId(CONTENT_URI, id);
        // Notifier le listener lorsque les données changent
        getContext().getContentResolver().notifyChange(customerUri, null);
        getContext().getContentResolver().notifyChange(VContractProvider.CONTENT_URI, null);

        return rowUpdateCount;
    }

}
