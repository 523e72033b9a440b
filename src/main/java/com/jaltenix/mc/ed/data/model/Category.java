/*
 * Reads vehicle categories from CategoriesProvider and writes them back. getAll, findById and
 * findByName run a query and turn each returned row into a Category through the private
 * fromCursor, which reads id, name and revision. getRevisions builds an id-to-revision map from
 * only those two columns, and toContentValues writes the same three columns for an insert or
 * update.
 */
package com.jaltenix.mc.ed.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import androidx.annotation.Nullable;

import com.jaltenix.mc.ed.data.contentproviders.CategoriesProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Classe plain pour stocker les données d'une catégorie de véhicule
 */

public class Category implements BaseColumns, Serializable {
	private static final String LOG_TAG = "Category";
	/**
	 * Fixes the serialized form; changing it makes instances serialized earlier fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 4147652162104544231L;
	private int id;
	private int revision;
	private String name;

	public static List<Category> getAll(Context context) {
		List<Category> list = new ArrayList<Category>();
		// Rows come back sorted by name ascending; a null cursor or an empty table gives an empty
		// list, never null.
		Cursor cursor = context.getContentResolver().query(CategoriesProvider.CONTENT_URI, null, null, null, "name ASC");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					Category category = Category.fromCursor(cursor);
					list.add(category);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return list;
	}

	/**
	 * Returns null when the provider gives no cursor or no row has this id.
	 */
	@Nullable
	public static Category findById(Context context, int id) {
		Category category = null;
			// Valeurs à rechercher
		String[] argsWhere = {Integer.toString(id)};
		Cursor cursor = context.getContentResolver().query(CategoriesProvider.CONTENT_URI, null, BaseColumns._ID + " = ?", argsWhere, null);

		if (cursor != null) {
			if (cursor.moveToFirst())
				category = Category.fromCursor(cursor);
			cursor.close();
		}

		return category;
	}

	@Nullable
	public static Category findByName(Context context, String name) {
		Category category = null;
		// Valeurs à recherche
		String[] argsWhere = {name};
		Cursor cursor = context.getContentResolver().query(CategoriesProvider.CONTENT_URI, null, "name = ?", argsWhere, null);
		if (cursor != null) {
			if (cursor.moveToFirst())
				category = Category.fromCursor(cursor);
			cursor.close();
		}

		return category;
	}

	/**
	 * Returns a list of revisions
	 *
	 * @param context
	 * @return HashMap <ID, revision>
	 */
	public static Map<Integer, Integer> getRevisions(Context context) {
		// Only the id and revision columns are requested, so the resulting map holds no names.
		Map<Integer, Integer> revisions = new HashMap<Integer, Integer>();
		Cursor cursor = context.getContentResolver().query(CategoriesProvider.CONTENT_URI, new String[]{BaseColumns._ID, "revision"}, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int colIndexId = cursor.getColumnIndex(BaseColumns._ID);
				int colIndexRevision = cursor.getColumnIndex("revision");

				do {
					int id = cursor.getInt(colIndexId);
					int revision = cursor.getInt(colIndexRevision);
					// Ids of 0 or below are skipped and a repeated id keeps the last revision
					// read, e.g. rows (3, 1) and (3, 4) give 3 → 4.
					if (id > 0)
						revisions.put(id, revision);
				} while(cursor.moveToNext());
			}
			cursor.close();
		}
		return revisions;
	}

	/**
	 * Return category object from query cursor in a valid position
	 *
	 * @param cursor Cursor in a valid position
	 * @return Category
	 */
	private static Category fromCursor(Cursor cursor) {
		// Private, so callers get categories only through the query methods; the cursor must
		// already be on a row and contain _id, name and revision.
		Category m = new Category();
		int colIndexId = cursor.getColumnIndex(BaseColumns._ID);
		int colIndexName = cursor.getColumnIndex("name");
		int colIndexRevision = cursor.getColumnIndex("revision");

		m.setId(cursor.getInt(colIndexId));
		m.setName(cursor.getString(colIndexName));
		m.setRevision(cursor.getInt(colIndexRevision));

		return m;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getRevision() {
		return revision;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}

	/**
	 * Returns a content values object filled with values for a database insert or update
	 *
	 * @return A new contentvalues instance
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues(7);

		// Keys match the columns fromCursor reads, so a stored category reads back with the same
		// id, revision and name.
		values.put(BaseColumns._ID, getId());
		values.put("revision", getRevision());
		values.put("name", getName());

		return values;
	}
}
