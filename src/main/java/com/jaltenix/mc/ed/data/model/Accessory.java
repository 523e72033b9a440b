package com.jaltenix.mc.ed.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.jaltenix.mc.ed.data.contentproviders.AccessoryProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Accessory implements BaseColumns, Serializable, Parcelable {

	private static final long serialVersionUID = -4066175989735037765L;
	private long id;
	private long idContract;
	private String value;
	private boolean isEnabled;

	/**
	 * Delete the accessories whose id is 0.
	 * @param context {@link Context}
	 */
	public static void deleteAll(Context context) {
		String selection = "_id = ?";
		String[] selectionArgs = new String[] {"0"};
		context.getContentResolver().delete(
				AccessoryProvider.CONTENT_URI,
				selection,
				selectionArgs
		);
	}

	/**
	 * Get the list of all accessories for a contract
	 * @param context {@link Context}
	 * @return {@link List} of {@link Accessory}
	 */
	public static List<Accessory> getAllForContract(Context context, int idContract) {
		List<Accessory> accessoryList = new ArrayList<>();
		String selection = "id_contract = ?";
		String[] selectionArgs = new String[] {Integer.toString(idContract)};

		Cursor accessoriesCursor = context.getContentResolver().query(
				AccessoryProvider.CONTENT_URI,
				null,
				selection, // where statement
				selectionArgs, // where parameters
				null
		);

		Accessory accessory;
		if(accessoriesCursor != null) {
			if(accessoriesCursor.moveToFirst()) {
				do {
					accessory = fromCursor(accessoriesCursor);
					accessoryList.add(accessory);
				} while(accessoriesCursor.moveToNext());
			}
			accessoriesCursor.close();
		}
		return accessoryList;
	}

	/**
	 * Convert the current {@link Cursor} row to {@link Accessory} object.<br/>
	 * The {@link Cursor} needs to be moved at the right position with {@link Cursor#moveToFirst()} or one of its equivalent first.
	 * @param accessoriesCursor {@link Cursor}
	 * @return {@link Accessory}
	 */
	private static Accessory fromCursor(Cursor accessoriesCursor) {
		Accessory accessory = new Accessory();
		
		int idxId = accessoriesCursor.getColumnIndex(
				"_id");

		int idxIdContract = accessoriesCursor.getColumnIndex(
				"id_contract");

		int idxValue = accessoriesCursor.getColumnIndex(
				"value");

		int idxIsEnabled = accessoriesCursor.getColumnIndex(
				"is_enabled");
		
		accessory.setId(accessoriesCursor.getLong(idxId));
		accessory.setIdContract(accessoriesCursor.getLong(idxIdContract));
		accessory.setValue(accessoriesCursor.getString(idxValue));
		accessory.setEnabled(accessoriesCursor.getInt(idxIsEnabled) == 1);
		
		return accessory;
	}

	/**
	 * Check if the current object exists in database.
	 * @param context {@link Context}
	 * @return true if exists or false otherwise.
	 */
	public boolean exists(Context context) {
		String selection = "_id = ?";
		String[] selectionArgs = new String[]{Long.toString(id)};
		Cursor accessoriesCursor = context.getContentResolver().query(
				AccessoryProvider.CONTENT_URI,
				null,
				selection, // where statement
				selectionArgs, // where parameters
				null
		);
		boolean returnValue = false;
		if(accessoriesCursor != null) {
			returnValue = accessoriesCursor.moveToFirst();
			accessoriesCursor.close();
		}
		return returnValue;
	}

	public Accessory() {
	}

	public Accessory(long id, long idContract, String value, boolean isEnabled) {
		this.id = id;
		this.idContract = idContract;
		this.value = value;
		this.isEnabled = isEnabled;
	}
	
	public Accessory(String value, long idContract) {
		this.value = value;
		this.idContract = idContract;
	}

	public Accessory(String value, boolean isEnabled, long idContract) {
		this.value = value;
		this.isEnabled = isEnabled;
		this.idContract = idContract;
	}

	private Accessory(Parcel in) {
		id = in.readLong();
		idContract = in.readLong();
		value = in.readString();
		isEnabled = in.readByte() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeLong(this.idContract);
		dest.writeString(this.value);
		dest.writeByte((byte) (this.isEnabled ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Accessory> CREATOR = new Creator<Accessory>() {
		@Override
		public Accessory createFromParcel(Parcel in) {
			return new Accessory(in);
		}

		@Override
		public Accessory[] newArray(int size) {
			return new Accessory[size];
		}
	};

	public boolean isEnabled() {
		return isEnabled;
	}

	public void setEnabled(boolean enabled) {
		isEnabled = enabled;
	}

	@Override
	public String toString() {
		return "Accessory{" +
				"id=" + id +
				", idContract=" + idContract +
				", value='" + value + '\'' +
				", isEnabled=" + isEnabled +
				'}';
	}

	public long getId() {
		return id;
	}

	public long getIdContract() {
		return idContract;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Save this accessory into database
	 * @param context {@link Context}
	 */
	public void save(Context context) {
		ContentValues updateValues = toContentValues();
		context.getContentResolver().insert(
				AccessoryProvider.CONTENT_URI,
				updateValues
		);
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Set the id of the contract
	 * @param idContract long
	 */
	public void setIdContract(long idContract) {
		this.idContract = idContract;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/** 
	 * Convert the {@link Accessory} in {@link ContentValues} object. 
	 * @return The content value
	 **/
	public ContentValues toContentValues() {
		ContentValues accessoryContentValues = new ContentValues();
		accessoryContentValues.put("_id", id);
		accessoryContentValues.put("id_contract", idContract);
		accessoryContentValues.put("value", value);
		accessoryContentValues.put("is_enabled", isEnabled);
		return accessoryContentValues;
	}

	/**
	 * Update accessory in database
	 * @param context {@link Context}
	 */
	public void updateById(Context context) {
		String where = "_id = ?";
		String[] whereArgs = new String[]{Long.toString(id)};
		context.getContentResolver().update(
				AccessoryProvider.CONTENT_URI,
				toContentValues(),
				where,
				whereArgs
		);
	}

	/**
	 * Update the accessory with id 0 matching this contract and value with the values of this object
	 * @param context {@link Context}
	 */
	public void updateByContractAndValue(Context context) {
		String where = "_id = ? AND id_contract = ? AND value = ?";
		String[] whereArgs = new String[]{"0", Long.toString(idContract), value};
		context.getContentResolver().update(
				AccessoryProvider.CONTENT_URI,
				toContentValues(),
				where,
				whereArgs
		);
	}

}
