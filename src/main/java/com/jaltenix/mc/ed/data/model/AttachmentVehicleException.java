/*
 * Converts rows from AttachmentsVehicleExceptionProvider into attachment objects and back, with no
 * file handling of its own. fromCursor builds an object from the current cursor row, findById uses
 * it for a single id lookup, getRevisions returns an id-to-revision map of the whole table, and
 * toContentValues produces the values for an insert or update. The type strings follow the same
 * constants as the other attachment classes.
 */
package com.jaltenix.mc.ed.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.jaltenix.mc.ed.data.contentproviders.AttachmentsVehicleExceptionProvider;

import java.io.Serializable;
import java.util.HashMap;

/**
 * An object to represent a document linked to a vehicle in an exception position
 *
 */

public class AttachmentVehicleException implements BaseColumns, Serializable {
	/**
	 * Fixes the serialized form; changing it makes instances serialized earlier fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 7671968799728217203L;
	/**
	 * Known values stored in type; nothing in this class checks that type is one of them.
	 */
	public static final String TYPE_CONTRACT = "contract";
	public static final String TYPE_CGU = "cgu"; // Conditions générales d'utilisation
	public static final String TYPE_CGV = "cgv"; // Conditions générales de ventes
	public static final String TYPE_PRACTICAL_SHEET_AND_RATES = "practical_sheet_and_rates"; // Fiche pratique et tarifs

	private int id;
	private int revision;
	/**
	 * Gson reads this field from the JSON key id_vehicle, matching the database column name.
	 */
	@SerializedName("id_vehicle")
	private int idVehicle;
	private int idOffice;
	private String type;

//========================================================================================================================================== QUERIES

	public static AttachmentVehicleException fromCursor(Cursor cursor) {
		// Columns are found by name, so the cursor must contain _id, id_vehicle, type and revision
		// and already be on a row.
		int colIndexId = cursor.getColumnIndex(_ID);
		int colIndexIdVehicle = cursor.getColumnIndex("id_vehicle");
		int colIndexType = cursor.getColumnIndex("type");
		int colIndexRevision = cursor.getColumnIndex("revision");

		AttachmentVehicleException a = new AttachmentVehicleException();
		a.setId(cursor.getInt(colIndexId));
		a.setIdVehicle(cursor.getInt(colIndexIdVehicle));
		a.setType(cursor.getString(colIndexType));
		a.setRevision(cursor.getInt(colIndexRevision));
		return a;
	}

	/**
	 * Returns null when the provider gives no cursor or no row has this id; only the first
	 * matching row is read.
	 */
	@Nullable
	public static AttachmentVehicleException findById(Context context, int id) {
		AttachmentVehicleException a = null;
		String[] argsWhere = {String.valueOf(id)};
		Cursor cursor = context.getContentResolver().query(AttachmentsVehicleExceptionProvider.CONTENT_URI, null, "_id = ?", argsWhere, null);
		if (cursor != null) {
			// moveToFirst positions the cursor for fromCursor and reports whether any row exists.
			if (cursor.moveToFirst())
				a = AttachmentVehicleException.fromCursor(cursor);
			// Closed whether or not a row was found.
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

		// Only the id and revision columns are requested.
		String[] projection = {BaseColumns._ID, "revision"};
		Cursor cursor = context.getContentResolver().query(AttachmentsVehicleExceptionProvider.CONTENT_URI, projection, null, null, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int colIndexId = cursor.getColumnIndex(BaseColumns._ID);
				int colIndexRevision = cursor.getColumnIndex("revision");

				do {
					int id = cursor.getInt(colIndexId);
					int revision = cursor.getInt(colIndexRevision);
					// Ids of 0 or below are skipped; a repeated id keeps the last revision read;
					// an empty table or null cursor gives an empty map.
					if (id > 0)
						revisions.put(id, revision);
				} while(cursor.moveToNext());
			}
			cursor.close();
		}

		return revisions;
	}

//========================================================================================================================================== Getters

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

//========================================================================================================================================== Setters

	public void setId(int id) {
		this.id = id;
	}

	public void setIdOffice(int idOffice) {	this.idOffice = idOffice; }

	public void setIdVehicle(int idVehicle) { this.idVehicle = idVehicle; }

	public void setRevision(int revision) { this.revision = revision; }

	public void setType(String type) {
		this.type = type;
	}

//========================================================================================================================================== Method

	/**
	 * Returns a content values object filled with values for a database insert or update
	 * @return A new contentvalues instance
	 */
	public ContentValues toContentValues() {
		// Keys match the column names fromCursor reads, plus id_office; 5 is only the initial
		// capacity.
		ContentValues values = new ContentValues(5);
		values.put(BaseColumns._ID, getId());
		values.put("revision", getRevision());
		values.put("id_vehicle", getIdVehicle());
		values.put("id_office", getIdOffice());
		values.put("type", getType());

		return values;
	}
}
