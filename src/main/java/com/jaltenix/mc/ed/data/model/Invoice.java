/*
 * Describes an invoice that links a number and a revision to a contract, stored through
 * InvoiceProvider. getRevisionMap builds a map from invoice id to revision for one office in two
 * steps. It first collects the ids of contracts whose pickup or return office matches through
 * ContractsProvider, then runs one invoice query per contract id. save inserts a row, update
 * rewrites the row with the same _id, and exists checks whether that row is present.
 */
package com.jaltenix.mc.ed.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.jaltenix.mc.ed.data.contentproviders.ContractsProvider;
import com.jaltenix.mc.ed.data.contentproviders.InvoiceProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Invoice implements BaseColumns, Serializable {
    private static final long serialVersionUID = -233095110089281656L;
    private long id;
    private long contractId;
    private long revision;
    private String number;

    /**
     * The parameter order (id, revision, contractId, number) differs from the field order;
     * fromCursor passes its values in the same order.
     */
    public Invoice(long id, long revision, long contractId, String number) {
        this.id = id;
        this.contractId = contractId;
        this.number = number;
        this.revision = revision;
    }

    public long getContractId() {
        return contractId;
    }

    public long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public long getRevision() {
        return revision;
    }

    public void save(Context context) {
        context.getContentResolver().insert(InvoiceProvider.CONTENT_URI, toContentValues());
    }

    /**
     * These column names must match the ones read by fromCursor and getRevisionMap.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(_ID, id);
        contentValues.put("contract_id", contractId);
        contentValues.put("number", number);
        contentValues.put("revision", revision);
        return contentValues;
    }

    /**
     * Builds an Invoice instance from the cursor
     *
     * @param cursor
     * @return Invoice
     */
    public static Invoice fromCursor(Cursor cursor) {
        // All four columns must be in the cursor, since a missing one gives index -1 and is still
        // read.
        int colId = cursor.getColumnIndex(_ID);
        int colRevision = cursor.getColumnIndex("revision");
        int colContractId = cursor.getColumnIndex("contract_id");
        int colNumber = cursor.getColumnIndex("number");
        return new Invoice(
                cursor.getLong(colId),
                cursor.getLong(colRevision),
                cursor.getLong(colContractId),
                cursor.getString(colNumber));
    }

    /**
     * Liste des ids de contrats connus pour un agence
     * @param context
     * @param officeId
     */
    private static List<Integer> findOfficeContractIds(Context context, int officeId) {
        List<Integer> ids = new ArrayList<>();

        Uri contractUri = ContractsProvider.CONTENT_URI;
        String contractProjection[] = {_ID};
        // Each contract row appears once even when both its pickup and return office match,
        // because the two tests are joined with OR in a single query.
        String contractSelection = "pickup_id_office = ? OR return_id_office = ?";
        String[] contractSelectionArgs = {Integer.toString(officeId), Integer.toString(officeId)};

        // Goes through the application context's resolver. The result is empty when the cursor is
        // null or has no rows.
        Cursor contractCursor = context.getApplicationContext().getContentResolver().query(contractUri, contractProjection, contractSelection, contractSelectionArgs, null);
        if (contractCursor != null) {
            if (contractCursor.moveToFirst()) {
                int colIdContract = contractCursor.getColumnIndex(_ID);
                do {
                    int idContract = contractCursor.getInt(colIdContract);
                    // Contract ids of zero or below are skipped.
                    if (idContract > 0) {
                        ids.add(idContract);
                    }
                } while (contractCursor.moveToNext());
            }
            contractCursor.close();
        }

        return ids;
    }

    /**
     * Map id, revision des factures saisies pour une agence
     * @param context
     * @param officeId
     */
    public static HashMap<Integer, Integer> getRevisionMap(Context context, int officeId) {
        // Example: office 5 has contracts 10 and 11, holding invoice 100 at revision 3 and invoice
        // 101 at revision 1; the result is {100=3, 101=1}. An office with no contracts gives an
        // empty map without any invoice query.
        List<Integer> ids = findOfficeContractIds(context, officeId);
        HashMap<Integer, Integer> idRevisionMap = new HashMap<Integer, Integer>();

        long id;
        long revision;
        for (int idContract : ids) {
            Uri invoiceUri = InvoiceProvider.CONTENT_URI;
            String invoiceProjection[] = {_ID, "revision"};
            String invoiceSelection = "contract_id = ?";
            String[] invoiceSelectionArgs = {Integer.toString(idContract)};
            Cursor invoiceCursor = context.getContentResolver().query(invoiceUri, invoiceProjection, invoiceSelection, invoiceSelectionArgs, null);

            if (invoiceCursor != null) {
                if (invoiceCursor.moveToFirst()) {
                    int colId = invoiceCursor.getColumnIndex(_ID);
                    int colRevision = invoiceCursor.getColumnIndex("revision");

                    do {
                        id = invoiceCursor.getLong(colId);
                        revision = invoiceCursor.getLong(colRevision);
                        if (id > 0) {
                            // Both the long id and the long revision are narrowed to int for the
                            // map. A later row with the same id overwrites the earlier entry.
                            idRevisionMap.put((int) id, (int) revision);
                        }
                    } while (invoiceCursor.moveToNext());
                }
                invoiceCursor.close();
            }
        }

        return idRevisionMap;
    }

    /**
     * True only when the query on this id returns a row; a null cursor yields false.
     */
    public boolean exists(Context context) {
        boolean hasResult;

        Uri uri = InvoiceProvider.CONTENT_URI;
        String selection = "_id = ?";
        String[] selectionArgs = {Long.toString(getId())};

        Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
        if (cursor != null) {
            hasResult = cursor.moveToFirst();
            cursor.close();
            return hasResult;
        }

        return false;
    }

    /**
     * Rewrites only the row whose _id equals getId(); no row is created when none matches.
     */
    public void update(Context context) {
        Uri uri = InvoiceProvider.CONTENT_URI;
        String selection = "_id = ?";
        String[] selectionArgs = {Long.toString(getId())};

        context.getContentResolver().update(uri, toContentValues(), selection, selectionArgs);
    }
}
