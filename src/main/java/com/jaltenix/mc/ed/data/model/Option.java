/*
 * Stores and reads contract options through a content provider and passes them between Android
 * components by Parcel or Java serialization. Static helpers turn Option objects into
 * ContentValues rows and back. Rows are matched on option type, section type and contract. saveAll
 * and markPickedUp update rows in place, and saveAll inserts when no row matched. replaceAll
 * deletes every row of a contract and then inserts the given list. Read helpers build fresh Option
 * objects from cursor rows and close each cursor they open before returning.
 */
package com.jaltenix.mc.ed.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.google.gson.annotations.SerializedName;
import com.jaltenix.mc.ed.data.contentproviders.OptionsProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A row is identified by contract, option type and section type rather than by _id, which is
 * filled only when rows are loaded back through loadByContractAndState.
 */
public class Option implements BaseColumns, Serializable, Parcelable {
    private static final String LOG_TAG = Option.class.getSimpleName();
    private static final long serialVersionUID = -5013117551967991901L;

    public static final int INVALID      = 0;
    public static final int VALID        = 1;
    public static final int CHILD_INVALID = 2;

    public static final int STATE_PENDING = 0;
    public static final int STATE_PICKUP  = 1;
    public static final int STATE_RETURN  = 2;

    /**
     * Set from the flag_valid column or the Parcel. isValid never reads it, so an option can pass
     * isValid whatever this holds.
     */
    public int flagValid;

    private int id;
    @SerializedName("id_contract")
    private int idContract;
    @SerializedName("id_option_type")
    private int idOptionType;
    @SerializedName("id_section_type")
    private int idSectionType;
    private int state;
    private int revision;
    private String descr;
    private int type;
    private boolean checked;
    private boolean returned;

    public Option() {}

    /**
     * Reads six ints in exactly the order writeToParcel writes them. Changing one side without the
     * other shifts every later field. The id, descr, type, checked and returned fields are not
     * carried and come back as defaults.
     */
    public Option(Parcel parcel) {
        idContract = parcel.readInt();
        idOptionType = parcel.readInt();
        idSectionType = parcel.readInt();
        state = parcel.readInt();
        revision = parcel.readInt();
        flagValid = parcel.readInt();
    }

    public Option(int idContract, int idOptionType, int idSectionType, int state, int revision, int flag) {
        this.idContract = idContract;
        this.idOptionType = idOptionType;
        this.idSectionType = idSectionType;
        this.state = state;
        this.revision = revision;
        this.flagValid = flag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(idContract);
        parcel.writeInt(idOptionType);
        parcel.writeInt(idSectionType);
        parcel.writeInt(state);
        parcel.writeInt(revision);
        parcel.writeInt(flagValid);
    }

    public static final Parcelable.Creator<Option> CREATOR
            = new Parcelable.Creator<Option>() {
        public Option createFromParcel(Parcel in) {
            return new Option(in);
        }

        public Option[] newArray(int size) {
            return new Option[size];
        }
    };

    /**
     * Inserts one row per option under the given contract, ignoring each option's own idContract.
     * A null list does nothing. The first failing insert is caught and logged, and it stops the
     * loop, so earlier rows stay stored and later ones are skipped. flag_valid is not written
     * here, unlike toContentValues.
     */
    public static void insertAll(Context context, ArrayList<Option> list, String idContract) {
        if (list == null) {
            return;
        }
        try {
            for (Option option : list) {
                ContentValues values = new ContentValues();
                values.put("id_contract", idContract);
                values.put("id_option_type", option.getIdOptionType());
                values.put("id_section_type", option.getIdSectionType());
                values.put("checked", option.isChecked());
                values.put("returned", option.isReturned());
                values.put("revision", option.getRevision());
                values.put("state", option.getState());

                context.getContentResolver().insert(OptionsProvider.CONTENT_URI, values);
                values.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the stored options of a contract with the given list.
     */
    public static void replaceAll(Context context, ArrayList<Option> list, String idContract) {
        // Deleting first keeps the freshly inserted rows. With a null list the contract ends up
        // with no options, because insertAll returns without inserting.
        deleteByContract(context, idContract);
        insertAll(context, list, idContract);
    }

    /**
     * Writes each option's row (matched on option type, section type and contract), inserting it
     * when the contract has none yet.
     */
    public static void saveAll(Context context, ArrayList<Option> options) {
        // The list must not be null. update returns the number of matched rows, and only a count
        // of 0 triggers the insert.
        for (Option option : options) {
            final String[] args = {
                    Integer.toString(option.getIdOptionType()),
                    Integer.toString(option.getIdSectionType()),
                    Integer.toString(option.getIdContract())
            };
            if (context.getContentResolver().update(OptionsProvider.CONTENT_URI, option.toContentValues(),
                    "id_option_type = ? AND id_section_type = ? AND id_contract = ?", args) == 0)
                context.getContentResolver().insert(OptionsProvider.CONTENT_URI, option.toContentValues());
        }
    }

    /**
     * Maps each stored row's _id to its revision. Rows with _id of 0 or less are skipped, and a
     * null or empty cursor gives an empty map.
     */
    public static HashMap<Integer, Integer> getRevisions(Context context) {
        HashMap<Integer, Integer> options = new HashMap<>();
        Cursor cursor = context.getContentResolver().query(OptionsProvider.CONTENT_URI,
                new String[]{"_id", "revision"}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndex("_id");
                int revIndex = cursor.getColumnIndex("revision");
                do {
                    int id = cursor.getInt(idIndex);
                    int rev = cursor.getInt(revIndex);
                    if (id > 0)
                        options.put(id, rev);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return options;
    }

    /**
     * Returns the contract's options in the given state, ordered by section type and then option
     * type. The list is empty, never null, when nothing matches or the query returns null.
     */
    public static ArrayList<Option> loadByContractAndState(Context context, int idContract, int state) {
        String[] args;
        ArrayList<Option> options = new ArrayList<>();
        Cursor cursor = null;

        if (state == Option.STATE_PENDING) {
            args = new String[] { String.valueOf(idContract), String.valueOf(state)  };
            cursor = context.getContentResolver().query(OptionsProvider.CONTENT_URI, null,
                    "id_contract =? AND state =?", args,
                    "id_section_type ASC, id_option_type ASC");
        } else {
            args = new String[] { String.valueOf(idContract), String.valueOf(state) };
            cursor = context.getContentResolver().query(OptionsProvider.CONTENT_URI, null,
                    "id_contract =? AND state =?", args,
                    "id_section_type ASC, id_option_type ASC");
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Column indexes are looked up once on the first row and reused for every row of
                // the cursor.
                int idIndex = cursor.getColumnIndex("_id");
                int revIndex = cursor.getColumnIndex("revision");
                int sectionTypeIndex = cursor.getColumnIndex("id_section_type");
                int optionTypeIndex = cursor.getColumnIndex("id_option_type");
                int contractIndex = cursor.getColumnIndex("id_contract");
                int flagValidIndex = cursor.getColumnIndex("flag_valid");
                int statusIndex = cursor.getColumnIndex("state");
                int returnedIndex = cursor.getColumnIndex("returned");
                int checkedIndex = cursor.getColumnIndex("checked");
                do {
                    Option option = new Option();
                    option.setId(cursor.getInt(idIndex));
                    option.setRevision(cursor.getInt(revIndex));
                    option.setIdSectionType(cursor.getInt(sectionTypeIndex));
                    option.setIdOptionType(cursor.getInt(optionTypeIndex));
                    option.setIdContract(cursor.getInt(contractIndex));
                    option.setFlagValid(cursor.getInt(flagValidIndex));
                    option.setState(cursor.getInt(statusIndex));
                    // Booleans are stored as integers, so any non-zero value reads as true, for
                    // example 1 becomes true and 0 becomes false.
                    option.setReturned(cursor.getInt(returnedIndex) != 0);
                    option.setChecked(cursor.getInt(checkedIndex) != 0);

                    options.add(option);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return options;
    }

    /**
     * Delegates straight to loadByContractAndState with the same arguments.
     */
    public static ArrayList<Option> loadForContract(Context context, int idContract, int state) {
        return loadByContractAndState(context, idContract, state);
    }

    /**
     * Removes every row of the contract. Any exception from the provider is caught and logged, so
     * callers such as replaceAll continue after a failed delete.
     */
    public static void deleteByContract(Context context, String idContract) {
        try {
            final String[] args = {idContract};
            context.getContentResolver().delete(
                    OptionsProvider.CONTENT_URI,
                    "id_contract=?",
                    args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mutates each passed option to STATE_PICKUP before building its values, so the stored row and
     * the in-memory object both end in that state. It only updates, so an option with no matching
     * row is not inserted.
     */
    public static void markPickedUp(Context context, ArrayList<Option> options) {
        for (Option option : options) {
            final String[] args = {
                    Integer.toString(option.getIdOptionType()),
                    Integer.toString(option.getIdSectionType()),
                    Integer.toString(option.getIdContract())
            };
            option.setState(Option.STATE_PICKUP);
            context.getContentResolver()
                    .update(
                    OptionsProvider.CONTENT_URI,
                    option.toContentValues(),
                    "id_option_type = ? AND id_section_type = ? AND id_contract = ?",
                    args);
        }
    }

    /**
     * Returns true when at least one row matches option type, section type, state and contract.
     * Unlike saveAll, it also matches state, so the same option in another state counts as absent.
     * A null cursor gives false.
     */
    public static boolean exists(Context context, Option obj) {
        final String[] args = {
                Integer.toString(obj.getIdOptionType()),
                Integer.toString(obj.getIdSectionType()),
                Integer.toString(obj.getState()),
                Integer.toString(obj.getIdContract())
        };
        final String[] projection = { "_id", "revision" };
        Cursor cursor = null;

        cursor = context.getContentResolver()
                .query(OptionsProvider.CONTENT_URI,
                        projection,
                        "id_option_type = ? AND id_section_type = ? AND state =? AND id_contract = ?",
                        args,
                        null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cursor.close();
                return true;
            }
            cursor.close();
            return false;
        }
        return false;
    }

    public boolean isReturned() {
        return returned;
    }


    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setIdContract(int contract) {
        this.idContract = contract;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public void setIdOptionType(int idOptionType) {
        this.idOptionType = idOptionType;
    }

    public void setIdSectionType(int idSectionType) {
        this.idSectionType = idSectionType;
    }

    public void setReturned(boolean returned) {
        this.returned = returned;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setFlagValid(int flagValid) {
        this.flagValid = flagValid;
    }

    public boolean isChecked() {
        return checked;
    }

    public int getIdContract() {
        return idContract;
    }

    public String getDescr() {
        return descr;
    }

    public int getIdOptionType() {
        return idOptionType;
    }

    public int getIdSectionType() {
        return idSectionType;
    }

    public int getRevision() {
        return revision;
    }

    public int getState() {
        return state;
    }

    public int getFlagValid() {
        return flagValid;
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The row holds no _id, so the provider keeps or assigns it. descr and type are not stored
     * either.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("id_option_type", getIdOptionType());
        values.put("id_section_type", getIdSectionType());
        values.put("state", getState());
        values.put("id_contract", getIdContract());
        values.put("revision", getRevision());
        values.put("returned", isReturned());
        values.put("checked", isChecked());
        values.put("flag_valid", getFlagValid());

        return values;
    }

    /**
     * Checks stop at the first failure. For example id 5, option type 3, section type 2, state 2
     * and revision 1 pass, while state 3 or revision 0 fail. idContract is not checked.
     */
    public boolean isValid() {
        boolean valid = getId() > 0;
        if (valid)
            valid = getIdOptionType() > 0;
        if (valid)
            valid = getIdSectionType() > 0;
        if (valid)
            valid = getState() >= STATE_PENDING && getState() <= STATE_RETURN;
        if (valid)
            valid = getRevision() > 0;

        return valid;
    }

}
