/*
 * Converts vehicle attachment rows from AttachmentsVehicleProvider into objects and back, and
 * passes an attachment to AttachmentFileHandler to fetch or open its PDF. findById reads one row
 * through fromCursor, getRevisions returns an id-to-revision map of the whole table, and
 * toContentValues produces the columns for an insert or update. The local file is named from id
 * and type by getFileName, and download and open both rely on it through the handler.
 */
package com.jaltenix.mc.ed.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.jaltenix.mc.ed.data.contentproviders.AttachmentsVehicleProvider;
import com.jaltenix.mc.ed.network.NetworkUrls;
import com.jaltenix.mc.mrz.utils.AttachmentFileHandler;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A plain object to store data from vehicle attachment table
 */

public class AttachmentVehicle implements BaseColumns, Serializable {
	/**
	 * Fixes the serialized form; changing it makes instances serialized earlier fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 4996594490542716107L;
	/**
	 * Known values of type; with id 5, TYPE_CGU gives the local file name "5_cgu.pdf".
	 */
	public static final String TYPE_CONTRACT = "contract";
	public static final String TYPE_CGU = "cgu"; // Conditions générales d'utilisation
	public static final String TYPE_CGV = "cgv"; // Conditions générales de ventes
	public static final String TYPE_PRACTICAL_SHEET_AND_RATES = "practical_sheet_and_rates"; // Fiche pratique et tarifs

	private int id;
	private int revision;
	/**
	 * Gson reads this field from the JSON key id_vehicle, the same name as the database column.
	 */
	@SerializedName("id_vehicle")
	private int idVehicle;
	private int idOffice;
	private String type;

//========================================================================================================================================== Queries

	public static AttachmentVehicle fromCursor(Cursor cursor) {
		// Columns are found by name, so the cursor must contain _id, id_vehicle, type and revision
		// and already sit on a row.
		int colIndexId = cursor.getColumnIndex(_ID);
		int colIndexIdVehicle = cursor.getColumnIndex("id_vehicle");
		int colIndexType = cursor.getColumnIndex("type");
		int colIndexRevision = cursor.getColumnIndex("revision");

		AttachmentVehicle a = new AttachmentVehicle();
		a.setId(cursor.getInt(colIndexId));
		a.setIdVehicle(cursor.getInt(colIndexIdVehicle));
		a.setType(cursor.getString(colIndexType));
		a.setRevision(cursor.getInt(colIndexRevision));
		return a;
	}

	/**
	 * Returns null when the provider gives no cursor or no row matches; only the first matching
	 * row is read.
	 */
	@Nullable
	public static AttachmentVehicle findById(Context context, int id) {
		AttachmentVehicle a = null;
		String[] argsWhere = {String.valueOf(id)};
		Cursor cursor = context.getContentResolver().query(AttachmentsVehicleProvider.CONTENT_URI, null, "_id = ?", argsWhere, null);
		if (cursor != null) {
			if (cursor.moveToFirst())
				a = AttachmentVehicle.fromCursor(cursor);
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

		// Only the two columns the map needs are requested from the provider.
		String[] projection = {BaseColumns._ID, "revision"};
		Cursor cursor = context.getContentResolver().query(AttachmentsVehicleProvider.CONTENT_URI, projection, null, null, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int colIndexId = cursor.getColumnIndex(BaseColumns._ID);
				int colIndexRevision = cursor.getColumnIndex("revision");

				do {
					int id = cursor.getInt(colIndexId);
					int revision = cursor.getInt(colIndexRevision);
					// Ids of 0 or below are skipped, a repeated id keeps the last revision read,
					// and an empty table or null cursor yields an empty map.
					if (id > 0)
						revisions.put(id, revision);
				} while(cursor.moveToNext());
			}
			cursor.close();
		}

		return revisions;
	}

//========================================================================================================================================== Getters Setters

	public void download(Context context) {
		// The current local copy is deleted first, then the download is started.
		AttachmentFileHandler afh = new AttachmentFileHandler(context, this);
		afh.deleteExistingFile();
		afh.download();
	}

	public String getFileName() {
		// Built only from id and type, e.g. id 9 and "contract" give "9_contract.pdf"; a null type
		// gives "9_null.pdf".
		return id + "_" + type + ".pdf";
	}

	public int getId() {
		return id;
	}

	public int getIdOffice() {
		return idOffice;
	}

	public int getIdVehicle() { return idVehicle; }

	public int getRevision() {
		return revision;
	}

	public String getType() {
		return type;
	}

	public String getDownloadUrl(@NonNull Context context) {
		// The result is the API base URL plus a fixed path and is the same for every attachment.
		String url = NetworkUrls.getApiBaseUrl(context);
		url += "/attachments/getfile";

		return url;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIdOffice(int idOffice) { this.idOffice = idOffice; }

	public void setIdVehicle(int idVehicle) { this.idVehicle = idVehicle; }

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
		// Writes five columns, including id_office, which fromCursor does not read back; 5 is only
		// the initial capacity.
		ContentValues values = new ContentValues(5);
		values.put(BaseColumns._ID, getId());
		values.put("revision", getRevision());
		values.put("id_vehicle", getIdVehicle());
		values.put("id_office", getIdOffice());
		values.put("type", getType());

		return values;
	}
}
