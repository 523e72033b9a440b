/*
 * Converts company attachment rows from AttachmentsCompanyProvider into objects and back, and
 * hands an attachment to AttachmentFileHandler to fetch or show its PDF. findById reads one row
 * through fromCursor, getRevisions builds an id-to-revision map from the whole table, and
 * toContentValues writes the same three columns that fromCursor reads. download and open work on
 * the local file that getFileName names from id and type.
 */
package com.jaltenix.mc.ed.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaltenix.mc.ed.data.contentproviders.AttachmentsCompanyProvider;
import com.jaltenix.mc.ed.network.NetworkUrls;
import com.jaltenix.mc.mrz.utils.AttachmentFileHandler;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Attachment linked to a company
 */

public class AttachmentCompany implements BaseColumns, Serializable {
	/**
	 * Fixes the serialized form; changing it makes instances serialized earlier fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 111126305842226201L;
	/**
	 * Known values of type; the type also becomes part of the local file name, e.g. TYPE_CGV with
	 * id 12 gives "12_cgv.pdf".
	 */
	public static final String TYPE_CONTRACT = "contract";
	public static final String TYPE_CGU = "cgu"; // Conditions générales d'utilisation
	public static final String TYPE_CGV = "cgv"; // Conditions générales de ventes
	public static final String TYPE_PRACTICAL_SHEET_AND_RATES = "practical_sheet_and_rates"; // Fiche pratique et tarifs

	private int id;
	private int revision;
	private String type;

//========================================================================================================================================== Queries

	/**
	 * Return a linked object
	 * @param cursor A valid cursor
	 * @return AttachmentCompany
	 */
	public static AttachmentCompany fromCursor(Cursor cursor) {
		// Columns are found by name, so the cursor must include _id, type and revision and already
		// sit on a row.
		int colIndexId = cursor.getColumnIndex(_ID);
		int colIndexType = cursor.getColumnIndex("type");
		int colIndexRevision = cursor.getColumnIndex("revision");

		AttachmentCompany a = new AttachmentCompany();
		a.setId(cursor.getInt(colIndexId));
		a.setType(cursor.getString(colIndexType));
		a.setRevision(cursor.getInt(colIndexRevision));
		return a;
	}

	/**
	 * Returns null when the provider gives no cursor or no row matches; if several rows match,
	 * only the first is read.
	 */
	@Nullable
	public static AttachmentCompany findById(Context context, int id) {
		AttachmentCompany a = null;
		String[] argsWhere = {String.valueOf(id)};
		Cursor cursor = context.getContentResolver().query(AttachmentsCompanyProvider.CONTENT_URI, null, "_id = ?", argsWhere, null);
		if (cursor != null) {
			// moveToFirst both positions the cursor for fromCursor and reports whether any row
			// exists.
			if (cursor.moveToFirst())
				a = AttachmentCompany.fromCursor(cursor);
			cursor.close();
		}
		return a;
	}

	/**
	 * Returns a list of revisions
	 * @param context
	 * @return HashMap <ID, revision>
	 */
	public static HashMap<Integer, Integer> getRevisions(Context context) {
		HashMap<Integer, Integer> revisions = new HashMap<Integer, Integer>();
		Cursor cursor = context.getContentResolver().query(AttachmentsCompanyProvider.CONTENT_URI, new String[]{_ID, "revision"}, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int colIndexId = cursor.getColumnIndex(_ID);
				int colIndexRevision = cursor.getColumnIndex("revision");

				do {
					int id = cursor.getInt(colIndexId);
					int revision = cursor.getInt(colIndexRevision);
					// Ids of 0 or below are left out, a repeated id keeps the last revision read,
					// and an empty table or null cursor gives an empty map.
					if (id > 0)
						revisions.put(id, revision);
				} while(cursor.moveToNext());
			}
			cursor.close();
		}
		return revisions;
	}

//========================================================================================================================================== Getters setters

	public void download(Context context) {
		// The current local copy is deleted first, then the download is started.
		AttachmentFileHandler afh = new AttachmentFileHandler(context, this);
		afh.deleteExistingFile();
		afh.download();
	}

	public String getFileName() {
		// Built only from id and type, e.g. id 7 and "contract" give "7_contract.pdf"; a null type
		// gives "7_null.pdf".
		return id + "_" + type + ".pdf";
	}

	public int getId() {
		return id;
	}

	public int getRevision() {
		return revision;
	}

	public String getType() {
		return type;
	}

	public String getDownloadUrl(@NonNull Context context) {
		// The result is the API base URL plus a fixed path and does not depend on this
		// attachment's fields.
		String url = NetworkUrls.getApiBaseUrl(context);
		url += "/attachments/getfile";

		return url;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}

	public void setType(String type) {
		this.type = type;
	}

//========================================================================================================================================== Method

	public void open(Context context) {
		AttachmentFileHandler afh = new AttachmentFileHandler(context, this);
		afh.open();
	}

	/**
	 * Returns a content values object filled with values for a database insert or update
	 * @return A new contentvalues instance
	 */
	public ContentValues toContentValues() {
		// Keys match the columns fromCursor reads, so a stored object reads back with the same id,
		// revision and type; 3 is only the initial capacity.
		ContentValues values = new ContentValues(3);
		values.put(_ID, getId());
		values.put("revision", getRevision());
		values.put("type", getType());

		return values;
	}
}
