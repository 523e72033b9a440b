package com.jaltenix.mc.ed.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.annotations.SerializedName;
import com.jaltenix.mc.ed.data.contentproviders.AreasProvider;

import java.io.Serializable;
import java.util.Locale;

/**
 * Row of the areas table. BaseColumns is implemented for the _ID constant, which the "_id = ?"
 * selection below spells out as a literal.
 */
public class Area implements BaseColumns, Serializable {
	private static final String LOG_TAG = "Area";
	private static final long serialVersionUID = -6827980738378255808L;

	private int id;
	private int revision;
	/**
	 * The JSON key "order" fills this field, while the table column is named "sort".
	 */
	@SerializedName("order")
	private int sort;
	private String name;
	@SerializedName("fr_FR")
	private String frFR;
	/**
	 * The JSON key is "en_EN", but the table column read and written for this field is "en_GB".
	 */
	@SerializedName("en_EN")
	private String enGB;
	@SerializedName("en_US")
	private String enUS;

	public Area() { }

	/**
	 * Return the area object in the current cursor position
	 * @param cursor The cursor in a valid position
	 * @return An area
	 */
	public static Area fromCursor(Cursor cursor) {
		Area area = new Area();

		// Columns index
		int colIndexId = cursor.getColumnIndex(_ID);
		// The cursor must hold every column read here, because getColumnIndex returns -1 for a
		// missing one. The name field is not read, so it stays null.
		int colIndexFrFR = cursor.getColumnIndex("fr_FR");
		int colIndexEnGB = cursor.getColumnIndex("en_GB");
		int colIndexEnUS = cursor.getColumnIndex("en_US");
		int colIndexRevision = cursor.getColumnIndex("revision");
		int colIndexOrder = cursor.getColumnIndex("sort");

		int id = cursor.getInt(colIndexId);
		String frFR = cursor.getString(colIndexFrFR);
		String enGB = cursor.getString(colIndexEnGB);
		String enUS = cursor.getString(colIndexEnUS);
		int order = cursor.getInt(colIndexOrder);
		int revision = cursor.getInt(colIndexRevision);

		area.setId(id);
		area.setFrFR(frFR);
		area.setEnGB(enGB);
		area.setEnUS(enUS);
		area.setSort(order);
		area.setRevision(revision);

		return area;
	}

	/**
	 * Vérifie si la zone existe déjà
	 * @param context
	 * @return true si un élément avec cet identifant existe déjà
	 */
	public boolean exists (Context context) {
		// Only the row count matters. A null cursor from the resolver gives false.
		boolean exists = false;
		String[] args = { Integer.toString(this.id)};
		Cursor cursor = context.getContentResolver().query(AreasProvider.CONTENT_URI, null, "_id = ?", args, null);

		if (cursor != null) {
			if (cursor.getCount() > 0)
				exists = true;
			cursor.close();
		}

		return exists;
	}

	public String getEnGB() { return enGB; }

	public String getEnUS() { return enUS; }

	public String getFrFR() { return frFR; }

	public int getId() {
		return id;
	}

	/**
	 * Returns the appropriate name since translations : enGB, enUS, frFR
	 * @return The localized name eg "Grue"
	 */
	public String getLocalizedName () {
		// Locale toString gives forms such as "fr_FR". Only exact matches pick frFR or enGB, so
		// "fr_BE" or plain "fr" get the enUS text.
		String currentLanguage = Locale.getDefault().toString();
		String name = "";

		switch (currentLanguage) {
			case "fr_FR":
				name =  frFR;
				break;

			case "en_GB":
				name = enGB;
				break;

			// The default case falls through into en_US, so the result is null if that translation
			// was never set.
			default:
			case "en_US":
				name = enUS;
		}

		return  name;
	}

	public int getRevision() {
		return revision;
	}

	public int getSort() {
		return sort;
	}

	public void setEnGB(String enGB) { this.enGB = enGB; }

	public void setEnUS(String enUS) { this.enUS = enUS; }

	public void setFrFR(String frFR) { this.frFR = frFR; }

	public void setId(int id) { this.id = id; }

	public void setName(String name) { this.name = name; }

	public void setRevision(int revision) { this.revision = revision; }

	public void setSort(int sort) { this.sort = sort; }

	/**
	 * Returns a content values object filled with values for a database insert or update
	 * @return A new contentvalues instance
	 */
	public ContentValues toContentValues() {
		// The name field is not written, so it is lost on a round trip through the table.
		ContentValues values = new ContentValues();
		values.put(_ID, this.getId());
		values.put("revision", this.getRevision());
		values.put("fr_FR", this.getFrFR());
		values.put("en_GB", this.getEnGB());
		values.put("en_US", this.getEnUS());
		values.put("sort", this.getSort());
		return values;
	}

	@Override
	public String toString() {
		return "Area{" +
				"id=" + id +
				", revision=" + revision +
				", sort=" + sort +
				", name='" + name + '\'' +
				", frFR='" + frFR + '\'' +
				", enGB='" + enGB + '\'' +
				", enUS='" + enUS + '\'' +
				'}';
	}
}
