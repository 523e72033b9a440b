/*
 * Keeps the app's local SQLite store and serves it through one shared helper from getInstance. The
 * schema is contracts with pickup and return readings, vehicles, customers and their documents,
 * damage photos placed by position and area, and option and section catalogues, plus five joined
 * views. onCreate runs every table and view statement; onUpgrade drops them all, rebuilds them and
 * clears the synchroStatus preferences. Read methods query one table by id and either map rows
 * through readPhoto, readOptionType or readSectionType, whose column order is tied to each query's
 * projection, or return one flag_valid value. The write methods move flag_valid from one value to
 * another and carry the change on to linked contracts.
 */
package com.jaltenix.mc.ed.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaltenix.mc.ed.data.model.OptionType;
import com.jaltenix.mc.ed.data.model.Photo;
import com.jaltenix.mc.ed.data.model.SectionType;

import java.util.ArrayList;

public class McedDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "b";

    /**
     * Application context handed in by getInstance; it is used only in onUpgrade to reach the
     * synchroStatus preferences.
     */
    private Context context;

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which drops and
     * rebuilds every table, so all local rows are lost whatever the old version was.
     */
    private static final int DATABASE_VERSION = 35;

    private static final String DATABASE_NAME = "mced.db";

    /**
     * In these text blocks a trailing backslash joins the next line without a newline, so columns
     * follow each comma directly; \s keeps a space where two words would otherwise touch.
     */
    private static final String CREATE_AGENTS_TABLE =
            """
            CREATE TABLE agents\
            (_id INTEGER PRIMARY KEY AUTOINCREMENT,\
            revision INTEGER NOT NULL,\
            username TEXT NOT NULL,\
            password TEXT,\
            idoffice INTEGER NOT NULL,\
            companyCode TEXT,\
            role TEXT NOT NULL,\
            token TEXT);""";

    private static final String CREATE_OFFICES_TABLE =
            """
            CREATE TABLE offices\
            (_id INTEGER PRIMARY KEY AUTOINCREMENT,\
            revision INTEGER NOT NULL,\
            code TEXT NOT NULL,\
            companyCode TEXT ,\
            label TEXT NOT NULL,\
            flag_valid INTEGER NOT NULL DEFAULT 1,\
            channel TEXT NOT NULL DEFAULT 'inspection');""";

    private static final String CREATE_COMPANIES_TABLE =
            """
            CREATE TABLE companies\
            (_id INTEGER PRIMARY KEY AUTOINCREMENT, \
            revision INTEGER NOT NULL, \
            credits INTEGER NOT NULL, \
            license_type TEXT NOT NULL, \
            salt TEXT NOT NULL, \
            code TEXT, \
            label TEXT NOT NULL, \
            invoice_auto_numbering INTEGER NOT NULL DEFAULT 0,\
            api_key TEXT NOT NULL, \
            vehicle_excess INTEGER, \
            new_excess_amount INTEGER, \
            contract_force_autoincrement INTEGER NOT NULL DEFAULT 0,\
            contract_force_return_same_day INTEGER NOT NULL DEFAULT 0);\s""";

    private static final String CREATE_CONTRACTS_TABLE =
            """
            CREATE TABLE contracts\
            (_id INTEGER PRIMARY KEY AUTOINCREMENT,\
            pickup_id_office INTEGER NOT NULL,\
            return_id_office INTEGER NOT NULL,\
            id_vehicle INTEGER,\
            revision INTEGER NOT NULL,\
            state INTEGER NOT NULL,\
            status INTEGER NOT NULL,\
            number TEXT NOT NULL,\
            id_customer INTEGER NOT NULL,\
            category TEXT,\
            office TEXT NOT NULL,\
            pickup_date TEXT,\
            return_date TEXT,\
            expected_pickup_date TEXT,\
            expected_return_date TEXT,\
            pickup_gaz INTEGER,\
            return_gaz INTEGER,\
            pickup_km INTEGER,\
            return_km INTEGER,\
            remote_pickup_km INTEGER,\
            pickup_comment TEXT,\
            return_comment TEXT,\
            pickup_agent INTEGER,\
            return_agent INTEGER,\
            pickup_agent_signature TEXT,\
            pickup_client_signature TEXT,\
            return_agent_signature TEXT,\
            return_client_signature TEXT,\
            pickup_adblue INTEGER, \
            return_adblue INTEGER, \
            pickup_time_meter INTEGER, \
            return_time_meter INTEGER, \
            quotation INTEGER,\
            final_amount INTEGER,\
            additional_distance_amount INTEGER,\
            allowance INTEGER,\
            allowance_accepted INTEGER,\
            has_accident INTEGER,\
            has_damage TEXT,\
            other_equipment TEXT,\
            energy TEXT,\
            flag_valid INTEGER NOT NULL DEFAULT 1,\
            is_early INTEGER NOT NULL DEFAULT 0,\
            type TEXT NOT NULL DEFAULT 'inspection');""";

    /**
     * _id here is NOT NULL but not a primary key, so ids come from the caller and nothing in the
     * schema stops two rows sharing one _id.
     */
    private static final String CREATE_VEHICLES_TABLE =
            """
            CREATE TABLE vehicles\
            (_id INTEGER NOT NULL,\
            revision INTEGER NOT NULL,\
            idoffice INTEGER NOT NULL, \
            plate_number TEXT, \
            reassigned_id_office INTEGER, \
            id_category INTEGER NOT NULL, \
            descr TEXT, \
            energy TEXT, \
            gaz INTEGER, \
            km INTEGER, \
            deductible_insurance INTEGER, \
            additional_price INTEGER, \
            package_included INTEGER, \
            equipment_profile_id INTERGER, \
            serial_number TEXT, \
            id_remote INTEGER, \
            adblue INTEGER, \
            time_meter INTEGER, \
            type TEXT NOT NULL, \
            status INTEGER NOT NULL,\
            available INTEGER NOT NULL,\
            flag_valid INTEGER NOT NULL DEFAULT 1);""";

    private static final String CREATE_PHOTOS_TABLE =
            """
            CREATE TABLE photos\
            (_id INTEGER PRIMARY KEY AUTOINCREMENT,\
            revision INTEGER NOT NULL,\
            id_vehicle INTEGER NOT NULL,\
            name TEXT NOT NULL,\
            date TEXT NOT NULL,\
            id_damage_type INTEGER NOT NULL,\
            id_damage_position INTEGER NOT NULL,\
            status INTEGER NOT NULL,\
            small TEXT,\
            note TEXT,\
            in_pickup INTEGER NOT NULL DEFAULT 0,\
            source INTEGER NOT NULL,\
            flag_valid INTEGER NOT NULL DEFAULT 1);""";

    /**
     * Links an option type and a section type to a contract through id_contract;
     * setOptionTypeFlagValid and getContractIdsByOptionType find contracts through this table.
     */
    private static final String CREATE_OPTIONS_TABLE =
            """
            CREATE TABLE options\
            (_id INTEGER PRIMARY KEY AUTOINCREMENT,\
            id_option_type INTEGER NOT NULL,\
            id_section_type INTEGER NOT NULL,\
            state INTEGER NOT NULL,\
            revision INTEGER NOT NULL,\
            id_contract INTEGER NOT NULL,\
            returned INTEGER NOT NULL DEFAULT 0,\
            checked INTEGER NOT NULL DEFAULT 0,\
            flag_valid INTEGER NOT NULL DEFAULT 1);""";

    private static final String CREATE_OPTION_TYPES_TABLE =
            """
            CREATE TABLE option_types\
            (_id INTEGER PRIMARY KEY AUTOINCREMENT,\
            revision INTEGER NOT NULL,\
            id_office INTEGER NOT NULL DEFAULT 0,\
            id_section_type INTEGER NOT NULL DEFAULT 0,\
            name TEXT NOT NULL,\
            visible INTEGER NOT NULL DEFAULT 0,\
            valid INTEGER NOT NULL DEFAULT 0,\
            flag_valid INTEGER NOT NULL DEFAULT 1,\
            fr_FR TEXT,\
            en_GB TEXT,\
            en_US TEXT,\
            sort INTEGER NOT NULL);""";

    /**
     * _id has no key or NOT NULL constraint, so rows are told apart only by the values the caller
     * stores.
     */
    private static final String CREATE_ACCESSORIES_TABLE =
            """
            CREATE TABLE accessories\
            (_id INTEGER,\
            id_contract INTEGER NOT NULL, \
            value TEXT NOT NULL, \
            is_enabled INTEGER NOT NULL DEFAULT 1);""";

    private static final String CREATE_SECTION_TYPES_TABLE =
            """
            CREATE TABLE section_types\
            (_id INTEGER PRIMARY KEY AUTOINCREMENT,\
            revision INTEGER NOT NULL,\
            name TEXT NOT NULL,\
            visible INTEGER NOT NULL DEFAULT 0,\
            valid INTEGER NOT NULL DEFAULT 0,\
            flag_valid INTEGER NOT NULL DEFAULT 1,\
            fr_FR TEXT,\
            en_GB TEXT,\
            en_US TEXT,\
            sort INTEGER NOT NULL);""";

    private static final String CREATE_DAMAGE_POSITIONS_TABLE =
            """
            CREATE TABLE damage_positions\
            (_id INTEGER PRIMARY KEY AUTOINCREMENT,\
            position TEXT,\
            position_en TEXT,\
            name TEXT NOT NULL,\
            id_area INTEGER NOT NULL,\
            enable TEXT NOT NULL, \
            is_default INTEGER NOT NULL, \
            sort INTEGER NOT NULL,\
            revision INTEGER NOT NULL);""";

    private static final String CREATE_AREAS_TABLE =
            """
            CREATE TABLE areas\
            (_id INTEGER PRIMARY KEY AUTOINCREMENT,\
            fr_FR TEXT,\
            en_GB TEXT,\
            en_US TEXT,\
            sort INTEGER NOT NULL, \
            revision INTEGER NOT NULL);""";

    private static final String CREATE_DAMAGE_TYPES_TABLE =
            """
            CREATE TABLE damage_types\
            (_id INTEGER PRIMARY KEY AUTOINCREMENT,\
            name TEXT NOT NULL,\
            fr_FR TEXT,\
            en_GB TEXT,\
            en_US TEXT,\
            enable TEXT NOT NULL,\
            sort INTEGER NOT NULL,\
            is_default INTEGER NOT NULL,\
            revision INTEGER NOT NULL);""";

    /**
     * _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases the rowid and callers may
     * set it to their own ids.
     */
    private static final String CREATE_CATEGORIES_TABLE =
            "CREATE TABLE categories(_id INTEGER PRIMARY KEY, " +
                    "name TEXT NOT NULL, " +
                    "revision INTEGER NOT NULL);";

    private static final String CREATE_CUSTOMERS_TABLE =
            """
            CREATE TABLE customers\
            (_id INTEGER PRIMARY KEY, \
            id_office INTEGER NOT NULL, \
            code TEXT NOT NULL, \
            first_name TEXT NOT NULL, \
            last_name TEXT NOT NULL, \
            email TEXT, \
            phone TEXT, \
            address TEXT, \
            city TEXT, \
            zip_code TEXT, \
            company_name TEXT, \
            birth_date TEXT, \
            birth_location TEXT, \
            birth_zip_code TEXT, \
            type TEXT NOT NULL DEFAULT 'standard', \
            revision INTEGER NOT NULL);""";

    private static final String CREATE_DOCUMENTS_TABLE =
            "CREATE TABLE documents(_id INTEGER PRIMARY KEY, " +
                    "customer_id INTEGER NOT NULL, " +
                    "type TEXT NOT NULL, " +
                    "status TEXT, " +
                    "number TEXT, " +
                    "issued_date TIMESTAMP, " +
                    "expiry_date TIMESTAMP, " +
                    "birth_date TIMESTAMP, " +
                    "creation_date TIMESTAMP, " +
                    "issued_authority TEXT, " +
                    "issued_zip_code TEXT, " +
                    "revision INTEGER NOT NULL);";

    /**
     * Only type is required; a bare insert gets both timestamps set to the current time, id_object
     * -1 and count 1.
     */
    private static final String CREATE_UPLOAD_ATTEMPTS_TABLE =
            "CREATE TABLE upload_attempts(type TEXT NOT NULL, " +
                    "last_occurrence TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " +
                    "first_occurrence TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " +
                    "id_object INTEGER DEFAULT -1, " +
                    "reason TEXT, " +
                    "response_code TEXT, " +
                    "name TEXT, " +
                    "count INTEGER DEFAULT 1);";

    private static final String CREATE_ATTACHMENTS_COMPANY_TABLE =
            "CREATE TABLE attachments_company(_id INTEGER NOT NULL, " +
                    "type TEXT NOT NULL, " +
                    "revision INTEGER NOT NULL);";

    private static final String CREATE_ATTACHMENTS_VEHICLE_TABLE =
            "CREATE TABLE attachments_vehicle(_id INTEGER NOT NULL, " +
                    "type TEXT NOT NULL, " +
                    "id_vehicle INTEGER NOT NULL, " +
                    "id_office INTEGER NOT NULL, " +
                    "revision INTEGER NOT NULL);";

    private static final String CREATE_ATTACHMENTS_VEHICLE_EXCEPTION_TABLE =
            "CREATE TABLE attachments_vehicle_exception(_id INTEGER NOT NULL, " +
                    "type TEXT NOT NULL, " +
                    "id_vehicle INTEGER NOT NULL, " +
                    "id_office INTEGER NOT NULL, " +
                    "revision INTEGER NOT NULL);";

    private static final String CREATE_EQUIPMENT_PROFILES_TABLE =
            """
            CREATE TABLE equipment_profiles\
            (_id INTEGER NOT NULL, \
            ident_immat INTEGER NOT NULL, \
            ident_serial INTEGER NOT NULL, \
            ident_id_remote INTEGER NOT NULL, \
            distance INTEGER NOT NULL, \
            time_meter INTEGER NOT NULL, \
            tank_level TEXT, \
            adblue TEXT);""";

    private static final String CREATE_INVOICES_TABLE =
            "CREATE TABLE invoices(_id INTEGER NOT NULL, contract_id INTEGER NOT NULL, number TEXT NOT NULL, revision INTEGER NOT NULL);";

    public static final String VIEW_CONTRACT = "v_contract";
    /**
     * contracts, vehicles and customers all have _id, status and revision, so the aliased columns
     * contract_category, contract_status and vehicle_status are the ones to read when the name
     * matters. The LEFT JOIN keeps contracts with no vehicle (their vehicle columns read as null),
     * while the INNER JOIN drops any contract whose id_customer has no customers row.
     */
    private static final String CREATE_CONTRACT_VIEW =
            """
            CREATE VIEW v_contract AS\s\
            SELECT contracts.category contract_category, contracts.status contract_status, contracts.*, vehicles.status vehicle_status, vehicles.*, customers.* FROM contracts\s\
            LEFT JOIN vehicles ON contracts.id_vehicle = vehicles._id\s\
            INNER JOIN customers ON contracts.id_customer = customers._id""";

    public static final String VIEW_DAMAGE_POSITION = "v_damage_position";
    /**
     * areas._id is exposed as id_area and areas.sort as area_sort, since both tables also have
     * sort and _id. A position whose id_area has no areas row is left out.
     */
    private static final String CREATE_DAMAGE_POSITION_VIEW =
            """
            CREATE VIEW v_damage_position AS\s\
            SELECT damage_positions.*, areas._id id_area, areas.sort area_sort, areas.* FROM damage_positions\s\
            INNER JOIN areas ON damage_positions.id_area = areas._id""";

    public static final String VIEW_OPTION_TYPE = "v_option_type";
    /**
     * The section's columns get a section_ prefix so they do not clash with the option type's own
     * name, fr_FR, en_GB, en_US, visible and sort. Option types whose section type row is missing
     * are left out.
     */
    private static final String CREATE_OPTION_TYPE_VIEW =
            """
            CREATE VIEW v_option_type AS\s\
            SELECT option_types.*, section_types.name section_name, section_types.fr_FR section_fr_FR, section_types.en_GB section_en_GB,\s\
            section_types.en_US section_en_US, section_types.visible section_visible, section_types.sort section_sort FROM option_types\s\
            INNER JOIN section_types ON option_types.id_section_type = section_types._id""";

    public static final String VIEW_PHOTO_POSITION = "v_photo_position";
    /**
     * Two inner joins: a photo shows only when its damage position exists and that position's area
     * exists. The two sort columns are aliased as damage_position_sort and area_sort to keep them
     * apart.
     */
    private static final String CREATE_PHOTO_POSITION_VIEW =
            """
            CREATE VIEW v_photo_position AS\s\
            SELECT photos.*, damage_positions.sort damage_position_sort, damage_positions.*, areas.sort area_sort, areas.* FROM photos\s\
            INNER JOIN damage_positions ON photos.id_damage_position = damage_positions._id\s\
            INNER JOIN areas ON damage_positions.id_area = areas._id""";

    public static final String VIEW_VEHICLE = "v_vehicle";
    /**
     * The LEFT JOIN keeps vehicles with no contract in state 1, giving a null contract_number;
     * GROUP BY vehicles._id collapses vehicles with several such contracts to one row. The inner
     * join on categories leaves out vehicles whose id_category has no row.
     */
    private static final String CREATE_VEHICLE_VIEW =
            """
             \sCREATE VIEW v_vehicle AS\s\
             SELECT vehicles.*, categories.name category_name, contracts.number contract_number FROM vehicles\s\
             INNER JOIN categories ON vehicles.id_category = categories._id\s\
             LEFT JOIN contracts ON vehicles._id = contracts.id_vehicle AND state = 1\s\
             GROUP BY vehicles._id""";

    /**
     * Shared helper created by the first getInstance call and reused afterwards.
     */
    private static McedDatabaseHelper instance;

    private McedDatabaseHelper(Context context) {
        // Opening is lazy: the file is created or upgraded on the first getReadableDatabase or
        // getWritableDatabase call, not here.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    private String getContractIdsBySectionType(int idSectionType) {
        SQLiteDatabase db = getReadableDatabase();
        int[] ids = {};
        Cursor cursor = null;
        try {
            cursor = db.query("options", new String[]{"id_contract"}, "id_section_type=?",
                    new String[]{Integer.toString(idSectionType)}, null, null, null, null);
            if (cursor.moveToFirst()) {
                int index = 0;
                do {
                    ids[index] = cursor.getInt(0);
                    index++;
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        StringBuilder builder = new StringBuilder();
        return builder.substring(0, -2);
    }

    /**
     * The first call builds the helper from the application context; every later call returns that
     * same helper and ignores its argument.
     */
    public static McedDatabaseHelper getInstance(Context context) {
        if (instance == null)
            instance = new McedDatabaseHelper(context.getApplicationContext());
        return instance;
    }

    /**
     * Reads the cursor by position, so the projection must list name, date, id_damage_type,
     * id_damage_position, status, small, note, revision and flag_valid in that order, as
     * getPhotosByVehicle does.
     */
    public static Photo readPhoto(Cursor cursor) {
        Photo photo = new Photo();

        photo.setName(cursor.getString(0));
        // date is a TEXT column that must hold a number, such as "1700000000000"; anything else
        // makes Long.parseLong throw NumberFormatException.
        photo.setDate(Long.parseLong(cursor.getString(1)));
        photo.setIdDamageType(cursor.getInt(2));
        photo.setIdDamagePosition(cursor.getInt(3));
        photo.status = cursor.getInt(4);
        photo.small = cursor.getString(5);
        photo.note = cursor.getString(6);
        photo.revision = cursor.getInt(7);
        photo.flagValid = cursor.getInt(8);

        return photo;
    }

    /**
     * Only contracts of the vehicle whose flag_valid is still flagValidFrom change; for example,
     * moving 1 to 0 leaves contracts already at 2 as they are. The vehicle row itself is not
     * touched.
     */
    public void setContractFlagValidByVehicle(int idVehicle, int flagValidFrom, int flagValidTo) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("flag_valid", flagValidTo);
        db.update("contracts", values, "id_vehicle=? AND flag_valid =?",
                new String[]{Integer.toString(idVehicle), Integer.toString(flagValidFrom)});
    }

    /**
     * Builds a comma-separated list of id_contract for options of the given type, for use in an IN
     * clause. For rows 4, 7, 7 the builder holds "4,7,7," and the last character is cut, giving
     * "4,7,7"; duplicates are kept, which IN accepts. Callers must make sure at least one option
     * matches, as setOptionTypeFlagValid does through its update count.
     */
    String getContractIdsByOptionType(int idOptionType) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<Integer> ids = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.query("options", new String[]{"id_contract"}, "id_option_type=?",
                    new String[]{Integer.toString(idOptionType)}, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    ids.add(cursor.getInt(0));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        StringBuilder builder = new StringBuilder();
        for (Integer id : ids) {
            builder.append(id);
            builder.append(",");
        }
        return builder.substring(0, builder.length() - 1);
    }

    /**
     * Returns 1 when no option has this id; since _id is the primary key, at most one row is read.
     */
    public int getOptionFlagValid(int idOption) {
        SQLiteDatabase db = getReadableDatabase();
        int flagValid = 1;
        Cursor cursor = null;
        try {
            cursor = db.query("options", new String[]{"flag_valid"}, "_id=?",
                    new String[]{Integer.toString(idOption)}, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    flagValid = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return flagValid;
    }

    /**
     * Returns null when no row matches; the early return still runs the finally block, so the
     * cursor is closed either way.
     */
    public OptionType getOptionType(int idOptionType) {
        SQLiteDatabase db = getReadableDatabase();
        OptionType optionType;
        Cursor cursor = null;
        try {
            // The projection order is the one readOptionType reads by position; changing either
            // means changing both.
            cursor = db.query("option_types", new String[]{"_id", "name", "revision", "fr_FR", "en_GB",
                            "en_US", "id_section_type", "flag_valid", "sort"}, "_id=?",
                    new String[]{Integer.toString(idOptionType)}, null, null, null, null);
            if (cursor.moveToFirst()) {
                optionType = readOptionType(cursor);
            } else {
                return null;
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return optionType;
    }

    /**
     * Returns 1 when the option type does not exist, the same value as a valid row with flag_valid
     * 1, so callers cannot tell the two apart.
     */
    public int getOptionTypeFlagValid(int idOptionType) {
        SQLiteDatabase db = getReadableDatabase();
        int flagValid = 1;
        Cursor cursor = null;
        try {
            cursor = db.query("option_types", new String[]{"flag_valid"}, "_id=?",
                    new String[]{Integer.toString(idOptionType)}, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    flagValid = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return flagValid;
    }

    /**
     * Same pattern as the other flag readers: 1 when the photo id is absent, otherwise the one
     * matching row's value.
     */
    public int getPhotoFlagValid(int idPhoto) {
        SQLiteDatabase db = getReadableDatabase();
        int flagValid = 1;
        Cursor cursor = null;
        try {
            cursor = db.query("photos", new String[]{"flag_valid"}, "_id=?",
                    new String[]{Integer.toString(idPhoto)}, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    flagValid = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return flagValid;
    }

    /**
     * Returns an empty list, never null, when the vehicle has no photos; rows come in whatever
     * order SQLite returns, since no ORDER BY is given.
     */
    public ArrayList<Photo> getPhotosByVehicle(int idVehicle) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        ArrayList<Photo> photos = new ArrayList<>();
        try {
            cursor = db.query("photos", new String[]{"name", "date", "id_damage_type", "id_damage_position",
                            "status", "small", "note", "revision", "flag_valid"}, "id_vehicle=?",
                    new String[]{Integer.toString(idVehicle)}, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    photos.add(readPhoto(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return photos;
    }

    public SectionType getSectionType(int idSectionType) {
        SQLiteDatabase db = getReadableDatabase();
        SectionType sectionType;
        Cursor cursor = null;
        try {
            // The projection order is the one readSectionType reads by position; sort is not
            // selected, so it is not filled on the result.
            cursor = db.query("section_types", new String[]{"_id", "name", "revision", "fr_FR", "en_GB",
                            "en_US", "flag_valid", "visible", "valid"}, "_id=?",
                    new String[]{Integer.toString(idSectionType)}, null, null, null, null);
            if (cursor.moveToFirst()) {
                sectionType = readSectionType(cursor);
            } else {
                return null;
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return sectionType;
    }

    /**
     * Returns 1 when no section type has this id.
     */
    public int getSectionTypeFlagValid(int idSectionType) {
        SQLiteDatabase db = getReadableDatabase();
        int flagValid = 1;
        Cursor cursor = null;
        try {
            cursor = db.query("section_types", new String[]{"flag_valid"}, "_id=?",
                    new String[]{Integer.toString(idSectionType)}, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    flagValid = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return flagValid;
    }

    /**
     * vehicles._id is not unique, so several rows may match; the loop keeps the value of the last
     * row the cursor returns, and 1 when none match.
     */
    public int getVehicleFlagValid(int idVehicle) {
        SQLiteDatabase db = getReadableDatabase();
        int flagValid = 1;
        Cursor cursor = null;
        try {
            cursor = db.query("vehicles", new String[]{"flag_valid"}, "_id=?",
                    new String[]{Integer.toString(idVehicle)}, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    flagValid = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return flagValid;
    }

    /**
     * Runs once, when the database file has no schema yet. The views are created last, after every
     * table they read.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_AGENTS_TABLE);
        db.execSQL(CREATE_OFFICES_TABLE);
        db.execSQL(CREATE_COMPANIES_TABLE);
        db.execSQL(CREATE_CONTRACTS_TABLE);
        db.execSQL(CREATE_VEHICLES_TABLE);
        db.execSQL(CREATE_PHOTOS_TABLE);
        db.execSQL(CREATE_OPTIONS_TABLE);
        db.execSQL(CREATE_OPTION_TYPES_TABLE);
        db.execSQL(CREATE_ACCESSORIES_TABLE);
        db.execSQL(CREATE_SECTION_TYPES_TABLE);
        db.execSQL(CREATE_CATEGORIES_TABLE);
        db.execSQL(CREATE_DAMAGE_POSITIONS_TABLE);
        db.execSQL(CREATE_AREAS_TABLE);
        db.execSQL(CREATE_DAMAGE_TYPES_TABLE);
        db.execSQL(CREATE_CUSTOMERS_TABLE);
        db.execSQL(CREATE_DOCUMENTS_TABLE);
        db.execSQL(CREATE_UPLOAD_ATTEMPTS_TABLE);
        db.execSQL(CREATE_ATTACHMENTS_COMPANY_TABLE);
        db.execSQL(CREATE_ATTACHMENTS_VEHICLE_TABLE);
        db.execSQL(CREATE_ATTACHMENTS_VEHICLE_EXCEPTION_TABLE);
        db.execSQL(CREATE_EQUIPMENT_PROFILES_TABLE);
        db.execSQL(CREATE_INVOICES_TABLE);
        db.execSQL(CREATE_CONTRACT_VIEW);
        db.execSQL(CREATE_DAMAGE_POSITION_VIEW);
        db.execSQL(CREATE_OPTION_TYPE_VIEW);
        db.execSQL(CREATE_PHOTO_POSITION_VIEW);
        db.execSQL(CREATE_VEHICLE_VIEW);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS agents");
        db.execSQL("DROP TABLE IF EXISTS offices");
        db.execSQL("DROP TABLE IF EXISTS companies");
        db.execSQL("DROP TABLE IF EXISTS contracts");
        db.execSQL("DROP TABLE IF EXISTS vehicles");
        db.execSQL("DROP TABLE IF EXISTS photos");
        db.execSQL("DROP TABLE IF EXISTS options");
        db.execSQL("DROP TABLE IF EXISTS option_types");
        db.execSQL("DROP TABLE IF EXISTS accessories");
        db.execSQL("DROP TABLE IF EXISTS section_types");
        db.execSQL("DROP TABLE IF EXISTS categories");
        db.execSQL("DROP TABLE IF EXISTS damage_positions");
        db.execSQL("DROP TABLE IF EXISTS damage_types");
        db.execSQL("DROP TABLE IF EXISTS areas");
        db.execSQL("DROP TABLE IF EXISTS customers");
        db.execSQL("DROP TABLE IF EXISTS documents");
        db.execSQL("DROP TABLE IF EXISTS upload_attempts");
        db.execSQL("DROP TABLE IF EXISTS attachments_company");
        db.execSQL("DROP TABLE IF EXISTS attachments_vehicle");
        db.execSQL("DROP TABLE IF EXISTS attachments_vehicle_exception");
        db.execSQL("DROP TABLE IF EXISTS equipment_profiles");
        db.execSQL("DROP TABLE IF EXISTS invoices");
        db.execSQL("DROP VIEW IF EXISTS v_contract");
        db.execSQL("DROP VIEW IF EXISTS v_damage_position");
        db.execSQL("DROP VIEW IF EXISTS v_option_type");
        db.execSQL("DROP VIEW IF EXISTS v_photo_position");
        db.execSQL("DROP VIEW IF EXISTS v_vehicle");
        onCreate(db);
        // Clearing the synchroStatus preferences after the rebuild leaves no stored value from
        // before the drop.
        SharedPreferences preferences = context.getSharedPreferences("synchroStatus", Context.MODE_PRIVATE);
        preferences.edit().clear().apply();
    }

    /**
     * Column positions follow the projection in getOptionType: _id, name, revision, fr_FR, en_GB,
     * en_US, id_section_type, flag_valid, sort.
     */
    OptionType readOptionType(Cursor cursor) {
        OptionType optionType = new OptionType();
        optionType.setId(cursor.getInt(0));
        optionType.setName(cursor.getString(1));
        optionType.setRevision(cursor.getInt(2));
        optionType.setFrFr(cursor.getString(3));
        optionType.setEnGb(cursor.getString(4));
        optionType.setEnUs(cursor.getString(5));
        optionType.setIdSectionType(cursor.getInt(6));
        optionType.setFlagValid(cursor.getInt(7));
        optionType.setSort(cursor.getInt(8));
        return optionType;
    }

    /**
     * Column positions follow the projection in getSectionType: _id, name, revision, fr_FR, en_GB,
     * en_US, flag_valid, visible, valid.
     */
    SectionType readSectionType(Cursor cursor) {
        SectionType sectionType = new SectionType();
        sectionType.setId(cursor.getInt(0));
        sectionType.setName(cursor.getString(1));
        sectionType.setRevision(cursor.getInt(2));
        sectionType.setFrFR(cursor.getString(3));
        sectionType.setEnGB(cursor.getString(4));
        sectionType.setEnUS(cursor.getString(5));
        sectionType.setFlagValid(cursor.getInt(6));
        sectionType.setVisible(cursor.getInt(7));
        sectionType.setValid(cursor.getInt(8));
        return sectionType;
    }

    /**
     * DB.contract: primary key = id
     */
    public void setContractFlagValid(int idContract, int flagValidFrom, int flagValidTo) {
        // The update matches only when the contract's flag_valid equals flagValidFrom, so a
        // contract already holding another value stays unchanged and the call has no effect.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("flag_valid", flagValidTo);
        db.update("contracts", v, "_id=? AND flag_valid =?",
                new String[]{Integer.toString(idContract), Integer.toString(flagValidFrom)});
    }

    /**
     * Sets flag_valid on the options of an option type, then on the contracts holding those options.
     */
    public void setOptionTypeFlagValid(int idOptionType, int flagValidFrom, int flagValidTo) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues v = new ContentValues();
        v.put("flag_valid", flagValidTo);

        // Only options of the type still at flagValidFrom change; the count of changed rows
        // decides whether contracts are touched.
        int optionCount = db.update("options", v, "id_option_type=? AND flag_valid =?",
                new String[]{Integer.toString(idOptionType), Integer.toString(flagValidFrom)});
        // A count above zero means at least one option of this type exists, so the id list built
        // next is not empty and the IN clause has something in it.
        if (optionCount > 0) {
            // The ids are integers read from the database, joined with commas
            db.update("contracts", v, "_id IN(" + getContractIdsByOptionType(idOptionType) + ") AND flag_valid =?",
                    new String[]{Integer.toString(flagValidFrom)});
        }
    }

    /**
     * Sets flag_valid on a vehicle, then on the contracts of that vehicle.
     */
    public void setVehicleFlagValid(int idVehicle, int flagValidFrom, int flagValidTo) {
        // Contracts follow the vehicle only when the vehicle row itself moved from flagValidFrom
        // to flagValidTo.
        SQLiteDatabase db = getWritableDatabase();

        ContentValues v = new ContentValues();
        v.put("flag_valid", flagValidTo);

        if (db.update("vehicles", v, "_id=? AND flag_valid =?",
                new String[]{Integer.toString(idVehicle), Integer.toString(flagValidFrom)}) > 0) { // Rows affected
            // Contracts are matched on their own flag_valid as well, so moving 1 to 0 skips
            // contracts that hold any other value.
            db.update("contracts", v, "id_vehicle=? AND flag_valid =?",
                    new String[]{Integer.toString(idVehicle), Integer.toString(flagValidFrom)});
        }
    }

    // Does nothing.
    public void setFlagValid(int id, int flagValidFrom, int flagValidTo) {}
}
