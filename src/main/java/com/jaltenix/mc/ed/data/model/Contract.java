/*
 * Contract model that carries one rental contract between the local content providers, Gson JSON
 * and the screens. Static readers turn a cursor row into a Contract: fromCursor reads the
 * contracts table and looks up the agent, vehicle and customer by id; the two joined readers build
 * the vehicle and customer from the row itself; fromCursorFull also reads return data, signatures
 * and damages. Static queries and CursorLoader factories select contracts by office, state and
 * status. Writes go through toContentValues, insertIntoDatabase and updateInDatabase. The state is
 * held as a string and converted to and from the integer code stored in the state column, so
 * setStateFromCode must succeed before getStateCode or isPickedUp is called.
 */
package com.jaltenix.mc.ed.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.CursorLoader;

import com.google.gson.annotations.SerializedName;
import com.jaltenix.mc.ed.data.contentproviders.ContractsProvider;
import com.jaltenix.mc.ed.data.contentproviders.VContractProvider;
import com.jaltenix.mc.mrz.utils.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Classe métier (core)
 */

public class Contract implements BaseColumns, Serializable {
    /**
     * Fixed serial version, so a serialized Contract stays readable after recompiling. Serializing
     * a Contract also serializes any non-null Vehicle, Customer, Agent, Option, Invoice or
     * Accessory it holds, and Java requires each of those to be Serializable as well.
     */
    private static final long serialVersionUID = 5177468585714742591L;

    public static final String VEHICLE = "vehicle";
    public static final String CONTRACT = "contract";

    public static final int INVALID = 0;
    public static final int VALID = 1;
    public static final int CHILD_INVALID = 2;

    /**
     * Integer codes stored in the state column. setStateFromCode maps them to the strings PENDING,
     * PICKEDUP and RETURNED, and getStateCode maps the strings back to codes.
     */
    public static final int STATE_PENDING = 0;
    public static final int STATE_PICKUP = 1;
    public static final int STATE_RETURN = 2;

    /**
     * Sync status codes stored in the status column. isValid accepts only 0 to 4, so a contract at
     * STATUS_WAITING_FOR_CREDITS fails it. getPendingContractsForOffice selects status 3 or 5, and
     * each pickup or return loader filters on its own subset of these codes.
     */
    public static final int STATUS_REMOTE_NEW = 0;
    public static final int STATUS_LOCAL_NEW = 1;
    public static final int STATUS_EDITING = 2;
    public static final int STATUS_WAITING_FOR_UPLOAD = 3;
    public static final int STATUS_UPLOADED = 4;
    public static final int STATUS_WAITING_FOR_CREDITS = 5;

    @SuppressWarnings("unused")
    private static final String LOG_TAG = "Contract";

    // Identifiant du contrat dans la BDD
    private int id;

    /**
     * Revision kept with the row. getRevisionsByOffice returns it per contract id, and isValid
     * requires it to be above zero.
     */
    private int revision;

    /**
     * SerializedName values are the JSON keys Gson reads and writes for these fields. Fields
     * without one, such as id, number and flagValid, use their field name as the key.
     */
    @SerializedName("id_vehicle")
    private int idVehicle;
    /**
     * Resolved Vehicle object, kept beside idVehicle. toContentValues and updateInDatabase write
     * idVehicle, not this object. loadVehicle rebuilds the object from idVehicle.
     */
    private Vehicle vehicle;
    /**
     * Energy chosen for the vehicle during pickup. updateInDatabase writes it to the energy column
     * only in the pending state, and only when it differs from the vehicle's own energy.
     */
    private String vehicleGaz;
    /**
     * Set and read only through its accessors. No reader or writer in this class changes it.
     */
    private boolean vehiclesLoaded;
    @SerializedName("id_customer")
    private int idCustomer;
    /**
     * Resolved customer. updateInDatabase writes id_customer from this object's id, while
     * toContentValues writes idCustomer instead.
     */
    private Customer customer;
    private String category;
    private String type;

    @SerializedName("other_equipments")
    private String otherEquipment;
    private String number;

    /**
     * Office ids for the two ends of the rental. getRevisionsByOffice and
     * getPendingContractsForOffice match a contract when either id equals the office. The pickup
     * loaders test only pickupIdOffice, and the return loaders test only returnIdOffice.
     */
    @SerializedName("pickup_id_office")
    private int pickupIdOffice;
    @SerializedName("return_id_office")
    private int returnIdOffice;
    private String office; // nom de l'agence/office
    /**
     * Agent objects and raw agent ids are held separately. fromCursorFull sets both, while
     * fromCursor and the joined readers set only the objects. toContentValues writes the ids, and
     * updateInDatabase writes the id taken from the object.
     */
    private Agent pickupAgent;
    private Agent returnAgent;
    @SerializedName("pickup_agent")
    private int idPickupAgent;
    @SerializedName("return_agent")
    private int idReturnAgent;

    // Signatures
    private String pickupAgentSign;
    private String pickupClientSign;
    private String returnAgentSign;
    private String returnClientSign;
    // Signature courante (pickup ou retour)
    private String agentSignature;
    /**
     * Signatures for the step in progress. fromCursorFull loads them from the pickup columns when
     * the contract is pending and from the return columns when it is picked up. updateInDatabase
     * writes them back to the pair chosen by the same state. Example: a pending contract saves
     * agentSignature into pickup_agent_signature.
     */
    private String clientSignature;

    private int flagValid;
    // Etat d'un contrat parmi PENDING, PICKEDUP ou RETURNED
    private String state; // Etat sous forme de chaîne de caractères
    /**
     * One of the STATUS_ codes. setStatus stores any int without checking it.
     */
    private int status;

    @SerializedName("pickup_adblue")
    private int pickupAdBlue;
    @SerializedName("pickup_timemeter")
    private int pickupTimeMeter;
    @SerializedName("pickup_gaz")
    private int pickupGaz;
    @SerializedName("pickup_km")
    private int pickupKm;
    @SerializedName("pickup_comment")
    private String pickupComment;
    @SerializedName("pickup_date")
    private String pickupDate;

    @SerializedName("return_adblue")
    private int returnAdBlue;
    @SerializedName("return_timemeter")
    private int returnTimeMeter;
    @SerializedName("return_km")
    private int returnKm;
    @SerializedName("return_date")
    private String returnDate;
    @SerializedName("return_gaz")
    private int returnGaz;
    @SerializedName("return_comment")
    private String returnComment;
    @SerializedName("has_accident")
    private boolean hasAccident;
    /**
     * Damage level. Null means not recorded, and updateInDatabase saves that as NO_DAMAGE. The
     * has_damage column holds the enum text, which fromCursorFull parses back with valueOf.
     */
    @SerializedName("has_damages")
    private Damages hasDamages;
    /**
     * Expected dates are kept as text in the yyyyMMddHHmm pattern that the formatted getters
     * parse. The JSON key for the pickup side is expected_departure_date, while the database
     * column is expected_pickup_date.
     */
    @SerializedName("expected_departure_date")
    private String expectedPickupDate;
    @SerializedName("expected_return_date")
    private String expectedReturnDate;
    @SerializedName("final_amount")
    private double finalAmount;
    @SerializedName("quotation")
    private double quotation; // devis
    @SerializedName("allowance_accepted")
    private int allowanceAccepted;      // si l'allocation est acceptée
    /**
     * Stored in remote_pickup_km. All four cursor readers copy it, and toContentValues writes it
     * back.
     */
    private int remotePickedUpKM;
    /**
     * Mileage check flags held only in memory. No cursor reader or database writer in this class
     * touches them. The two ok flags start true and the others start false.
     */
    private boolean isPickupKmOk = true;
    private boolean isPickupKmWarning = false;
    private boolean isReturnKmOk = true;
    private boolean isReturnKMLower = false;
    private boolean isReturnKMEmpty = false;
    private boolean isDialogReturnKMDismiss;
    /**
     * Stored as is_early. Every reader sets it true only when the column equals 1.
     */
    private boolean isEarly;

    // Montant du déplacement additionnel
    @SerializedName("additional_distance_amount")
    private double additionalDistanceAmount;
    /**
     * Boxed so it can be null. A null allowance is put into ContentValues as null by both writers.
     */
    private Float allowance;
    /**
     * Null until getOrCreateInvoices creates the list, so getInvoices can return null.
     */
    private List<Invoice> invoices;
    /**
     * Cache filled by loadAccessories or setAccessories. Null means it has not been loaded yet.
     */
    private List<Accessory> accessories;

    // Timers timings
    private long timingEdlStart;
    /**
     * Start and stop times are only stored and returned through their accessors. The class
     * computes nothing from them.
     */
    private long timingEdlStop;

    // Liste des options du contrat
    private ArrayList<Option> options = new ArrayList<>();

    /**
     * Renvoie les révisions à jour des contrats qui concernent une agence donnée.
     *
     * @param context   le context applicatif
     * @param agenceId  l'identifiant de l'agence
     * @return une map de révision, indexée par identifiant de contrat
     */
    public static HashMap<Integer, Integer> getRevisionsByOffice(Context context, int agenceId) {
        // Returned empty when the resolver gives no cursor or the query has no rows.
        HashMap<Integer, Integer> revisions = new HashMap<>();
        // The projection is limited to the id and the revision, the only values the map needs.
        final String[] columns = {Contract._ID, "revision"};
        final String selection = "pickup_id_office = ? OR return_id_office = ?";
        final String[] values = {Integer.toString(agenceId), Integer.toString(agenceId)};

        // The application context's resolver is used, so the caller's context only serves to reach
        // it.
        Cursor cursor = context.getApplicationContext().getContentResolver()
                               .query(ContractsProvider.CONTENT_URI, columns, selection, values, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Column indexes are resolved once, before the loop, rather than for each row.
                int idxId = cursor.getColumnIndex(Contract._ID), idxRevision = cursor.getColumnIndex("revision");
                int idContract, revision;
                do {
                    idContract = cursor.getInt(idxId);
                    revision = cursor.getInt(idxRevision);
                    // Rows with a zero or negative id are left out. Example: for office 7, rows
                    // (12, 3) and (0, 1) give the map {12=3}. A repeated id keeps the revision of
                    // the last row read.
                    if (idContract > 0) {
                        revisions.put(idContract, revision);
                    }
                } while (cursor.moveToNext());
            }
            // Closed after all rows are read. The map holds only integers, so nothing refers to
            // the cursor afterwards.
            cursor.close();
        }
        return revisions;
    }

    /**
     * Constructeur non vide à partir d'une requête
     * @param context   le context applicatif
     * @param cursor  le résultat de la requête SQLite
     * @return le contrat initialisé depuis le résultat de la requête
     */
    public static Contract fromCursor(Context context, Cursor cursor) {
        // Reads the contracts table row at the cursor's current position; the caller positions the
        // cursor and closes it. Every column named below must be in the projection, since
        // getColumnIndex returns -1 for a missing one. Mostly the pickup side is read. Return km,
        // gaz, comment, meters, signatures, damages, quotation and options keep their defaults,
        // although return_date and return_id_office are read.
        Contract contract = new Contract();
        int idxId = cursor.getColumnIndex(Contract._ID);
        int idxPickupIdOffice = cursor.getColumnIndex("pickup_id_office");
        int idxReturnIdOffice = cursor.getColumnIndex("return_id_office");
        int idxExpectedPickupDate = cursor.getColumnIndex("expected_pickup_date");
        int idxExpectedReturnDate = cursor.getColumnIndex("expected_return_date");
        int idxIdVehicle = cursor.getColumnIndex("id_vehicle");
        int idxNumber = cursor.getColumnIndex("number");
        int idxState = cursor.getColumnIndex("state");
        int idxStatus = cursor.getColumnIndex("status");
        int idxType = cursor.getColumnIndex("type");
        int idxCategory = cursor.getColumnIndex("category");
            int idxOffice = cursor.getColumnIndex("office");
        int idxIdCustomer = cursor.getColumnIndex("id_customer");
        int idxPickupGaz = cursor.getColumnIndex("pickup_gaz");
        int idxPickupKm = cursor.getColumnIndex("pickup_km");
        int idxRemotePickupKm = cursor.getColumnIndex("remote_pickup_km");
        int idxPickupAgent = cursor.getColumnIndex("pickup_agent");
        int idxPickupComment = cursor.getColumnIndex("pickup_comment");
        int idxPickupDate = cursor.getColumnIndex("pickup_date");
        int idxReturnDate = cursor.getColumnIndex("return_date");
        int idxAllowance = cursor.getColumnIndex("allowance");
        int idxAllowanceGranted = cursor.getColumnIndex("allowance_accepted");
        int idxOtherEquipment = cursor.getColumnIndex("other_equipment");
            int idxFlagValid = cursor.getColumnIndex("flag_valid");
        int idxIsEarly = cursor.getColumnIndex("is_early");
        int idxRevision = cursor.getColumnIndex("revision");
        contract.setId(cursor.getInt(idxId));
        contract.setPickupIdOffice(cursor.getInt(idxPickupIdOffice));
        contract.setReturnIdOffice(cursor.getInt(idxReturnIdOffice));
        contract.setExpectedPickupDate(cursor.getString(idxExpectedPickupDate));
        contract.setExpectedReturnDate(cursor.getString(idxExpectedReturnDate));
        contract.setNumber(cursor.getString(idxNumber));
        // The stored integer becomes the state string. A code outside 0 to 2 leaves state null on
        // this new Contract.
        contract.setStateFromCode(cursor.getInt(idxState));
        contract.setStatus(cursor.getInt(idxStatus));
        contract.setType(cursor.getString(idxType));
        contract.setCategory(cursor.getString(idxCategory));
        contract.setOffice(cursor.getString(idxOffice));
        // Any is_early value other than 1 reads as false.
        contract.setEarly(cursor.getInt(idxIsEarly) == 1);

        // Quelques objets joints
        if (!cursor.isNull(idxPickupAgent)) {
            contract.setPickupAgent(Agent.getById(context, cursor.getInt(idxPickupAgent)));
        }
        if (!cursor.isNull(idxIdVehicle)) {
            // The id is kept beside the Vehicle object, as the other readers keep it.
            contract.setIdVehicle(cursor.getInt(idxIdVehicle));
            // If findById yields no vehicle, idVehicle is still set, so loadVehicle can look the
            // vehicle up again later.
            contract.setVehicle(Vehicle.findById(context, cursor.getInt(idxIdVehicle)));
        }
        // A zero id is treated as absent: idCustomer and customer are both left unset, so
        // getCustomer returns null.
        int idCustomer = cursor.getInt(idxIdCustomer);
        if (idCustomer != 0) {
            contract.setIdCustomer(idCustomer);
            contract.setCustomer(Customer.getById(context, idCustomer));
        }

        // États des différents éléments à enregistrer
        contract.setAllowance(cursor.getFloat(idxAllowance));
        contract.setAllowanceAccepted(cursor.getInt(idxAllowanceGranted));
        contract.setPickupDate(cursor.getString(idxPickupDate));
        contract.setPickupGaz(cursor.getInt(idxPickupGaz));
        contract.setPickupKm(cursor.getInt(idxPickupKm));
        contract.setReturnDate(cursor.getString(idxReturnDate));
        contract.setRemotePickedUpKM(cursor.getInt(idxRemotePickupKm));
        contract.setPickupComment(cursor.getString(idxPickupComment));
        // Champs textuels
        contract.setOtherEquipment(cursor.getString(idxOtherEquipment));

        contract.setFlagValid(cursor.getInt(idxFlagValid));
        contract.setRevision(cursor.getInt(idxRevision));
        return contract;
    }

    /**
     * Constructeur non vide à partir d'une jointure véhicule et contrat (résultat d'une requête)
     * @param context   le context applicatif
     * @param cursor  le résultat de la requête SQLite
     * @return le contrat initialisé depuis le résultat de la requête
     */
    public static Contract fromCursorWithVehicle(Context context, Cursor cursor) {
        // Reads one row of a contract joined with its vehicle and customer. Columns that exist in
        // more than one table are addressed with a ":1" suffix for the vehicle and ":2" for the
        // customer, while unsuffixed names refer to the contract. Unlike fromCursor, this reader
        // loads options. It also reads the pickup agent with no NULL check, so
        // a NULL pickup_agent is looked up as id 0.
        Contract contract = new Contract();
        // Création des objects
        int idx = cursor.getColumnIndex("_id:1");
        int idxVehicleRevision = cursor.getColumnIndex("revision:1");
        int idxIdOffice = cursor.getColumnIndex("idoffice");
        int idxPlateNumber = cursor.getColumnIndex("plate_number");
        int idxIdCategory = cursor.getColumnIndex("id_category");
        int idxVehicleDescription = cursor.getColumnIndex("descr");
        int idxEnergy = cursor.getColumnIndex("energy");
        int idxGaz = cursor.getColumnIndex("gaz");
        int idxKm = cursor.getColumnIndex("km");
        int idxVehicleType = cursor.getColumnIndex("type:1");
        int idxSerialNumber = cursor.getColumnIndex("serial_number");
        int idxDeductibleInsurance = cursor.getColumnIndex("deductible_insurance");

        int idxVehicleStatus  = cursor.getColumnIndex("status:1");
        int idxVehicleAvailableStatus = cursor.getColumnIndex("available");
        int idxVehicleFlagValid = cursor.getColumnIndex("flag_valid:1");
        // The vehicle is built from the joined row, not looked up, so it reflects the row exactly
        // as read. Unlike fromCursorWithVehicleMeters, it also receives the serial number.
        Vehicle vehicle = new Vehicle();
        vehicle.setId(cursor.getInt(idx));
        vehicle.setIdOffice(cursor.getInt(idxIdOffice));
        vehicle.setRevision(cursor.getInt(idxVehicleRevision));
        vehicle.setPlateNumber(cursor.getString(idxPlateNumber));
        vehicle.setIdCategory(cursor.getInt(idxIdCategory));
        vehicle.setDescription(cursor.getString(idxVehicleDescription));
        vehicle.setEnergy(cursor.getString(idxEnergy));
        vehicle.setGaz(cursor.getInt(idxGaz));
        vehicle.setKm(cursor.getInt(idxKm));
        vehicle.setType(cursor.getString(idxVehicleType));
        vehicle.setSerialNumber(cursor.getString(idxSerialNumber));
        vehicle.setDeductibleInsurance(cursor.getFloat(idxDeductibleInsurance));
        vehicle.setStatus(cursor.getInt(idxVehicleStatus));
        vehicle.setAvailable(cursor.getInt(idxVehicleAvailableStatus));
        vehicle.setFlagValid(cursor.getInt(idxVehicleFlagValid));
        contract.setVehicle(vehicle);

        // Création du client associé
        int idxCustomerId = cursor.getColumnIndex("_id:2");
        // The customer id comes from the suffixed _id:2 column.
        int idCustomer = cursor.getInt(idxCustomerId);
        // A customer found by id is used as is. Only when the lookup gives null is one built from
        // the joined columns below.
        Customer customer = Customer.getById(context, idCustomer);
        if (customer == null) {
            // The customer's office column is id_office and the vehicle's is idoffice, so both fit
            // in the same row without a suffix.
            int idxCustomerIdOffice = cursor.getColumnIndex("id_office");
            int idxCustomerCode = cursor.getColumnIndex("code");
            int idxCustomerFirstName = cursor.getColumnIndex("first_name");
            int idxCustomerLastName = cursor.getColumnIndex("last_name");
            int idxCustomerEmail = cursor.getColumnIndex("email");
            int idxCustomerPhone = cursor.getColumnIndex("phone");
            int idxCustomerAddress = cursor.getColumnIndex("address");
            int idxCustomerCity = cursor.getColumnIndex("city");
            int idxCustomerZipCode = cursor.getColumnIndex("zip_code");
            int idxCustomerCompanyName = cursor.getColumnIndex("company_name");
            int idxCustomerBirthDate = cursor.getColumnIndex("birth_date");
            int idxCustomerBirthLocation = cursor.getColumnIndex("birth_location");
            int idxCustomerBirthZipCode = cursor.getColumnIndex("birth_zip_code");
            int idxCustomerRevision = cursor.getColumnIndex("revision:2");
            int idxCustomerType = cursor.getColumnIndex("type:2");
            customer = new Customer();
            customer.setId(idCustomer);
            customer.setIdOffice(cursor.getInt(idxCustomerIdOffice));
            customer.setCode(cursor.getString(idxCustomerCode));
            customer.setFirstName(cursor.getString(idxCustomerFirstName));
            customer.setLastName(cursor.getString(idxCustomerLastName));
            customer.setEmail(cursor.getString(idxCustomerEmail));
            customer.setPhone(cursor.getString(idxCustomerPhone));
            customer.setAddress(cursor.getString(idxCustomerAddress));
            customer.setCity(cursor.getString(idxCustomerCity));
            customer.setZipCode(cursor.getString(idxCustomerZipCode));
            customer.setCompanyName(cursor.getString(idxCustomerCompanyName));
            // birth_date is read as epoch milliseconds, and a Date object is always built,
            // whatever the column holds.
            customer.setBirthDate(new Date(cursor.getLong(idxCustomerBirthDate)));
            customer.setBirthLocation(cursor.getString(idxCustomerBirthLocation));
            customer.setBirthZipCode(cursor.getString(idxCustomerBirthZipCode));
            customer.setRevision(cursor.getInt(idxCustomerRevision));
            customer.setType(Customer.CustomerType.fromValue(cursor.getString(idxCustomerType)));
        }
        contract.setCustomer(customer);

        int idxId = cursor.getColumnIndex(Contract._ID), idxState = cursor.getColumnIndex("state");
        int idxPickupIdOffice = cursor.getColumnIndex("pickup_id_office");
        int idxReturnIdOffice = cursor.getColumnIndex("return_id_office");
        int idxExpectedPickupDate = cursor.getColumnIndex("expected_pickup_date");
        int idxExpectedReturnDate = cursor.getColumnIndex("expected_return_date");
        int idxIdVehicle = cursor.getColumnIndex("id_vehicle");
        int idxQuotation = cursor.getColumnIndex("quotation");
        int idxNumber = cursor.getColumnIndex("number"), idxStatus = cursor.getColumnIndex("status");
        int idxCategory = cursor.getColumnIndex("category");
            int idxOffice = cursor.getColumnIndex("office");
            int idxPickupAgent = cursor.getColumnIndex("pickup_agent");
        int idxPickupGaz = cursor.getColumnIndex("pickup_gaz");
        int idxPickupKm = cursor.getColumnIndex("pickup_km");
            int idxRemotePickupKm = cursor.getColumnIndex("remote_pickup_km");
        int idxPickupComment = cursor.getColumnIndex("pickup_comment");
        int idxPickupDate = cursor.getColumnIndex("pickup_date");
            int idxReturnDate = cursor.getColumnIndex("return_date");
        int idxAllowance = cursor.getColumnIndex("allowance");
        int idxAllowanceGranted = cursor.getColumnIndex("allowance_accepted");
        int idxOtherEquipment = cursor.getColumnIndex("other_equipment");
            int idxFlagValid = cursor.getColumnIndex("flag_valid");
        int idxIsEarly = cursor.getColumnIndex("is_early");
        int idxType = cursor.getColumnIndex("type");
        int idxRevision = cursor.getColumnIndex("revision");
        contract.setId(cursor.getInt(idxId));
        // idVehicle comes from the contract's own id_vehicle column, separate from the vehicle's
        // _id:1 set above.
        contract.setIdVehicle(cursor.getInt(idxIdVehicle));
        contract.setNumber(cursor.getString(idxNumber));
        contract.setStateFromCode(cursor.getInt(idxState));
        contract.setStatus(cursor.getInt(idxStatus));
        contract.setType(cursor.getString(idxType));
        contract.setCategory(cursor.getString(idxCategory));
        contract.setOffice(cursor.getString(idxOffice));
        contract.setEarly(cursor.getInt(idxIsEarly) == 1);
        contract.setQuotation(cursor.getDouble(idxQuotation));

        // Options (produits associés)
        contract.replaceOptions(Option.loadByContractAndState(context, cursor.getInt(idxId), cursor.getInt(idxState)));

        // Quelques objets joints
        contract.setPickupAgent(Agent.getById(context, cursor.getInt(idxPickupAgent)));

        // États des différents éléments à enregistrer
        contract.setPickupComment(cursor.getString(idxPickupComment));
        contract.setPickupDate(cursor.getString(idxPickupDate));
        contract.setReturnDate(cursor.getString(idxReturnDate));
        contract.setAllowance(cursor.getFloat(idxAllowance));
        contract.setAllowanceAccepted(cursor.getInt(idxAllowanceGranted));
        contract.setPickupDate(cursor.getString(idxPickupDate));
        contract.setPickupGaz(cursor.getInt(idxPickupGaz));
        contract.setPickupKm(cursor.getInt(idxPickupKm));
        contract.setRemotePickedUpKM(cursor.getInt(idxRemotePickupKm));
        contract.setPickupComment(cursor.getString(idxPickupComment));

        // Champs textuels
        contract.setOtherEquipment(cursor.getString(idxOtherEquipment));

        contract.setFlagValid(cursor.getInt(idxFlagValid));
        contract.setRevision(cursor.getInt(idxRevision));
        contract.setPickupIdOffice(cursor.getInt(idxPickupIdOffice));
        contract.setReturnIdOffice(cursor.getInt(idxReturnIdOffice));
        contract.setExpectedPickupDate(cursor.getString(idxExpectedPickupDate));
        contract.setExpectedReturnDate(cursor.getString(idxExpectedReturnDate));
        return contract;
    }

    /**
     * Constructeur non vide à partir d'une jointure véhicule et contrat (résultat d'une requête)
     * @param context   le context applicatif
     * @param cursor  le résultat de la requête SQLite
     * @return le contrat initialisé depuis le résultat de la requête
     */
    public static Contract fromCursorWithVehicleMeters(Context context, Cursor cursor) {
        // Builds the same contract, vehicle and customer as fromCursorWithVehicle from the same
        // suffixed join, with these differences: no serial number, no return date, and a NULL
        // check before the pickup agent lookup. Options are not loaded and keep their initial
        // empty list. The pickup AdBlue and time meter counters are read in addition.
        Contract contract = new Contract();
        // Création des objects
        int idx = cursor.getColumnIndex("_id:1");
        int idxVehicleRevision = cursor.getColumnIndex("revision:1");
        int idxIdOffice = cursor.getColumnIndex("idoffice");
        int idxPlateNumber = cursor.getColumnIndex("plate_number");
        int idxIdCategory = cursor.getColumnIndex("id_category");
        int idxVehicleDescription = cursor.getColumnIndex("descr");
        int idxEnergy = cursor.getColumnIndex("energy");
        int idxGaz = cursor.getColumnIndex("gaz");
        int idxKm = cursor.getColumnIndex("km");
        int idxVehicleType = cursor.getColumnIndex("type:1");
        int idxDeductibleInsurance = cursor.getColumnIndex("deductible_insurance");

        int idxVehicleStatus  = cursor.getColumnIndex("status:1");
        int idxVehicleAvailableStatus = cursor.getColumnIndex("available");
        int idxVehicleFlagValid = cursor.getColumnIndex("flag_valid:1");
        Vehicle vehicle = new Vehicle();
        vehicle.setId(cursor.getInt(idx));
        vehicle.setIdOffice(cursor.getInt(idxIdOffice));
        vehicle.setRevision(cursor.getInt(idxVehicleRevision));
        vehicle.setPlateNumber(cursor.getString(idxPlateNumber));
        vehicle.setIdCategory(cursor.getInt(idxIdCategory));
        vehicle.setDescription(cursor.getString(idxVehicleDescription));
        vehicle.setEnergy(cursor.getString(idxEnergy));
        vehicle.setGaz(cursor.getInt(idxGaz));
        vehicle.setKm(cursor.getInt(idxKm));
        vehicle.setType(cursor.getString(idxVehicleType));
        vehicle.setDeductibleInsurance(cursor.getFloat(idxDeductibleInsurance));

        vehicle.setStatus(cursor.getInt(idxVehicleStatus));
        vehicle.setAvailable(cursor.getInt(idxVehicleAvailableStatus));
        vehicle.setFlagValid(cursor.getInt(idxVehicleFlagValid));
        contract.setVehicle(vehicle);

        // Création du client associé
        int idxCustomerId = cursor.getColumnIndex("_id:2");
        int idCustomer = cursor.getInt(idxCustomerId);
        // Same fallback as fromCursorWithVehicle: the joined customer columns are read only when
        // the lookup by id gives null.
        Customer customer = Customer.getById(context, idCustomer);
        if (customer == null) {
            int idxCustomerIdOffice = cursor.getColumnIndex("id_office");
            int idxCustomerCode = cursor.getColumnIndex("code");
            int idxCustomerFirstName = cursor.getColumnIndex("first_name");
            int idxCustomerLastName = cursor.getColumnIndex("last_name");
            int idxCustomerEmail = cursor.getColumnIndex("email");
            int idxCustomerPhone = cursor.getColumnIndex("phone");
            int idxCustomerAddress = cursor.getColumnIndex("address");
            int idxCustomerCity = cursor.getColumnIndex("city");
            int idxCustomerZipCode = cursor.getColumnIndex("zip_code");
            int idxCustomerCompanyName = cursor.getColumnIndex("company_name");
            int idxCustomerBirthDate = cursor.getColumnIndex("birth_date");
            int idxCustomerBirthLocation = cursor.getColumnIndex("birth_location");
            int idxCustomerBirthZipCode = cursor.getColumnIndex("birth_zip_code");
            int idxCustomerRevision = cursor.getColumnIndex("revision:2");
            int idxCustomerType = cursor.getColumnIndex("type:2");
            customer = new Customer();
            customer.setId(idCustomer);
            customer.setIdOffice(cursor.getInt(idxCustomerIdOffice));
            customer.setCode(cursor.getString(idxCustomerCode));
            customer.setFirstName(cursor.getString(idxCustomerFirstName));
            customer.setLastName(cursor.getString(idxCustomerLastName));
            customer.setEmail(cursor.getString(idxCustomerEmail));
            customer.setPhone(cursor.getString(idxCustomerPhone));
            customer.setAddress(cursor.getString(idxCustomerAddress));
            customer.setCity(cursor.getString(idxCustomerCity));
            customer.setZipCode(cursor.getString(idxCustomerZipCode));
            customer.setCompanyName(cursor.getString(idxCustomerCompanyName));
            customer.setBirthDate(new Date(cursor.getLong(idxCustomerBirthDate)));
            customer.setBirthLocation(cursor.getString(idxCustomerBirthLocation));
            customer.setBirthZipCode(cursor.getString(idxCustomerBirthZipCode));
            customer.setRevision(cursor.getInt(idxCustomerRevision));
            customer.setType(Customer.CustomerType.fromValue(cursor.getString(idxCustomerType)));
        }
        contract.setCustomer(customer);

        int idxId = cursor.getColumnIndex(Contract._ID), idxState = cursor.getColumnIndex("state");
        int idxPickupIdOffice = cursor.getColumnIndex("pickup_id_office");
        int idxReturnIdOffice = cursor.getColumnIndex("return_id_office");
        int idxExpectedPickupDate = cursor.getColumnIndex("expected_pickup_date");
        int idxExpectedReturnDate = cursor.getColumnIndex("expected_return_date");
        int idxIdVehicle = cursor.getColumnIndex("id_vehicle");
        int idxQuotation = cursor.getColumnIndex("quotation");
        int idxNumber = cursor.getColumnIndex("number");
        int idxStatus = cursor.getColumnIndex("status");
        int idxCategory = cursor.getColumnIndex("category");
        int idxOffice = cursor.getColumnIndex("office");
        int idxPickupAgent = cursor.getColumnIndex("pickup_agent");
        int idxPickupGaz = cursor.getColumnIndex("pickup_gaz");
        int idxPickupKm = cursor.getColumnIndex("pickup_km");
        int idxRemotePickupKm = cursor.getColumnIndex("remote_pickup_km");
        int idxPickupComment = cursor.getColumnIndex("pickup_comment");
        int idxPickupDate = cursor.getColumnIndex("pickup_date");
        int idxPickupAdBlue = cursor.getColumnIndex("pickup_adblue");
        // The database column is pickup_time_meter, while the JSON key of this field is
        // pickup_timemeter.
        int idxPickupTimeMeter = cursor.getColumnIndex("pickup_time_meter");
        int idxAllowance = cursor.getColumnIndex("allowance");
        int idxAllowanceGranted = cursor.getColumnIndex("allowance_accepted");
        int idxOtherEquipment = cursor.getColumnIndex("other_equipment");
        int idxFlagValid = cursor.getColumnIndex("flag_valid");
        int idxIsEarly = cursor.getColumnIndex("is_early");
        int idxType = cursor.getColumnIndex("type");
        int idxRevision = cursor.getColumnIndex("revision");
        contract.setId(cursor.getInt(idxId));
        contract.setIdVehicle(cursor.getInt(idxIdVehicle));
        contract.setPickupIdOffice(cursor.getInt(idxPickupIdOffice));
        contract.setReturnIdOffice(cursor.getInt(idxReturnIdOffice));
        contract.setExpectedPickupDate(cursor.getString(idxExpectedPickupDate));
        contract.setExpectedReturnDate(cursor.getString(idxExpectedReturnDate));
        contract.setNumber(cursor.getString(idxNumber));
        contract.setStateFromCode(cursor.getInt(idxState));
        contract.setStatus(cursor.getInt(idxStatus));
        contract.setCategory(cursor.getString(idxCategory));
        contract.setOffice(cursor.getString(idxOffice));
        contract.setEarly(cursor.getInt(idxIsEarly) == 1);
        contract.setType(cursor.getString(idxType));
        contract.setQuotation(cursor.getDouble(idxQuotation));

        // Quelques objets joints
        if (!cursor.isNull(idxPickupAgent)) {
            contract.setPickupAgent(Agent.getById(context, cursor.getInt(idxPickupAgent)));
        }

        // États des différents éléments à enregistrer
        contract.setAllowance(cursor.getFloat(idxAllowance));
        contract.setAllowanceAccepted(cursor.getInt(idxAllowanceGranted));
        contract.setPickupDate(cursor.getString(idxPickupDate));
        contract.setPickupGaz(cursor.getInt(idxPickupGaz));
        contract.setPickupKm(cursor.getInt(idxPickupKm));
        contract.setRemotePickedUpKM(cursor.getInt(idxRemotePickupKm));
        contract.setPickupComment(cursor.getString(idxPickupComment));

        // Compteurs
        contract.setPickupAdBlue(cursor.getInt(idxPickupAdBlue));
        contract.setPickupTimeMeter(cursor.getInt(idxPickupTimeMeter));

        // Champs textuels
        contract.setOtherEquipment(cursor.getString(idxOtherEquipment));

        contract.setFlagValid(cursor.getInt(idxFlagValid));
        contract.setRevision(cursor.getInt(idxRevision));
        return contract;
    }

    /**
     * Returns a CursorLoader over the contract view. It selects returned contracts at the given
     * return office whose number, plate, or customer first or last name contains q. Each term is
     * wrapped as %q%, so % and _ inside q act as LIKE wildcards, and a null q searches for the
     * text null. No status filter applies here. orderBy goes straight into the sort clause.
     */
    public static CursorLoader createReturnedSearchLoader(Context context, int agenceId,
                                                          String orderBy, String q) {
        final String selection = "state=? AND (number LIKE ? OR plate_number LIKE ? OR first_name LIKE ? " +
                "OR last_name LIKE ?) AND return_id_office=?";
        // Arguments follow the order of the ? marks: state code, four search patterns, then the
        // office id.
        final String[] args = new String[] {
                Integer.toString(Contract.STATE_RETURN),
                "%" + q + "%",
                "%" + q + "%",
                "%" + q + "%",
                "%" + q + "%",
                Integer.toString(agenceId),
        };
        return new CursorLoader(context, VContractProvider.CONTENT_URI, null, selection, args, orderBy);
    }

    /**
     * Returns the number of a picked-up contract for the vehicle. It keeps the initial empty
     * string when no row matches or the resolver gives no cursor. With several matches, the first
     * row returned wins, since no sort order is given.
     */
    public static String getActiveNumberForVehicle(Context context, int idVehicle) {
        final String columns[] = { "number" };
        final String selection = "id_vehicle =? AND state =?";
        final String values[] = {Integer.toString(idVehicle), Integer.toString(Contract.STATE_PICKUP)};
        String number = "";
        Cursor cursor = context.getContentResolver()
                .query(ContractsProvider.CONTENT_URI, columns, selection, values, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                number = cursor.getString(cursor.getColumnIndex("number"));
            }
            cursor.close();
        }
        return number;
    }

    /**
     * Collects the contracts of one office that are waiting for upload or for credits, where the
     * office is either the pickup or the return office. Each row goes through fromCursorFull,
     * which runs further lookups per row for agents, vehicle, customer and options. Example: for
     * office 4, contracts at status 3 and 4 give a list holding only the first.
     */
    public static List<Contract> getPendingContractsForOffice(Context context, int agenceId) {
        List<Contract> contracts = new ArrayList<>();
        // The parentheses group the office test apart from the status test. Without them AND binds
        // first, and every contract picked up at the office would match whatever its status.
        final String selection = "( pickup_id_office = ? OR return_id_office = ? ) AND ( status = ? OR status = ? )";
        final String values[] = {Integer.toString(agenceId), Integer.toString(agenceId),
                Integer.toString(STATUS_WAITING_FOR_UPLOAD),
                Integer.toString(STATUS_WAITING_FOR_CREDITS),
        };
        // All columns are requested because fromCursorFull reads nearly every contract column.
        Cursor cursor = context.getContentResolver()
                .query(ContractsProvider.CONTENT_URI, null, selection, values, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    contracts.add(fromCursorFull(context, cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return contracts;
    }

    /**
     * Loader for contracts still pending pickup at an office whose status is remote new, local
     * new, waiting for upload or waiting for credits. Editing and uploaded contracts are left out.
     * The view names the status column contract_status, while the contracts table calls it status.
     */
    public static CursorLoader createPendingPickupLoader(Context context, int agenceId, String orderBy) {
        final String selection = "state=? AND" +
                " ( contract_status =?" +
                " OR contract_status =?" +
                " OR contract_status =?" +
                " OR contract_status =?" +
                ") AND pickup_id_office=?";
        final String[] args = new String[] {
                Integer.toString(Contract.STATE_PENDING),
                Integer.toString(STATUS_REMOTE_NEW),
                Integer.toString(STATUS_LOCAL_NEW),
                Integer.toString(STATUS_WAITING_FOR_UPLOAD),
                Integer.toString(STATUS_WAITING_FOR_CREDITS),
                Integer.toString(agenceId),
        };
        return new CursorLoader(context, VContractProvider.CONTENT_URI, null, selection, args, orderBy);
    }

    /**
     * Counts every row by running an unfiltered query and reading the cursor size. Returns 0 when
     * the resolver gives no cursor.
     */
    public static int countContracts(Context context) {
        Cursor cursor = context.getContentResolver().query(ContractsProvider.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            int count = cursor.getCount();
            cursor.close();
            return count;
        } else {
            return 0;
        }
    }

    /**
     * Same filter as createPendingPickupLoader plus a search over number, plate, serial number,
     * id_remote, description and customer names. Parameters here come as q then orderBy, whereas
     * createReturnedSearchLoader takes orderBy then q.
     */
    public static CursorLoader createPendingPickupSearchLoader(Context context, int agenceId,
                                                               String q, String orderBy) {
        final String selection = "state=? AND" +
                " ( contract_status =?" +
                " OR contract_status =?" +
                " OR contract_status =?" +
                " OR contract_status =?" +
                ") AND (" +
                "number LIKE ? OR " +
                "plate_number LIKE ? OR " +
                "serial_number LIKE ? OR " +
                "id_remote LIKE ? OR " +
                "descr LIKE ? OR " +
                "first_name LIKE ? OR " +
                "last_name LIKE ? " +
                ") AND " +
                "pickup_id_office=?";
        // Arguments line up with the ? marks: state, four status codes, seven copies of the %q%
        // pattern, then the office id.
        final String[] args = new String[] {
                Integer.toString(Contract.STATE_PENDING),
                Integer.toString(STATUS_REMOTE_NEW),
                Integer.toString(STATUS_LOCAL_NEW),
                Integer.toString(STATUS_WAITING_FOR_UPLOAD),
                Integer.toString(STATUS_WAITING_FOR_CREDITS),
                "%" + q + "%",
                "%" + q + "%",
                "%" + q + "%",
                "%" + q + "%",
                "%" + q + "%",
                "%" + q + "%",
                "%" + q + "%",
                Integer.toString(agenceId),
        };
        return new CursorLoader(context, VContractProvider.CONTENT_URI, null, selection, args, orderBy);
    }

    /**
     * Loader for picked-up contracts due back at an office whose status is waiting for upload,
     * waiting for credits or remote new. The three codes sit in one OR group, so their order in
     * the args does not matter.
     */
    public static CursorLoader createPickedUpReturnLoader(Context context, int agenceId, String orderBy) {
        final String selection = "state=? AND" +
                " ( contract_status =?" +
                " OR contract_status =?" +
                " OR contract_status =?" +
                " ) AND return_id_office=?";
        final String[] args = new String[] {
                Integer.toString(Contract.STATE_PICKUP),
                Integer.toString(STATUS_WAITING_FOR_UPLOAD),
                Integer.toString(STATUS_WAITING_FOR_CREDITS),
                Integer.toString(STATUS_REMOTE_NEW),
                Integer.toString(agenceId),
        };
        return new CursorLoader(context, VContractProvider.CONTENT_URI, null, selection, args, orderBy);
    }

    /**
     * Search version of createPickedUpReturnLoader, using the same seven LIKE terms as the pending
     * pickup search.
     */
    public static CursorLoader createPickedUpReturnSearchLoader(Context context, int agenceId,
                                                                String q, String orderBy) {
        final String selection = "state=? AND" +
                " ( contract_status =?" +
                " OR contract_status =?" +
                " OR contract_status =?" +
                " ) AND (" +
                "number LIKE ? OR " +
                "plate_number LIKE ? OR " +
                "serial_number LIKE ? OR " +
                "id_remote LIKE ? OR " +
                "descr LIKE ? OR " +
                "first_name LIKE ? OR " +
                "last_name LIKE ? " +
                ") AND " +
                "return_id_office=?";
        // Arguments: state, three status codes, seven search patterns, then the office id.
        final String[] args = new String[] {
                Integer.toString(Contract.STATE_PICKUP),
                Integer.toString(STATUS_WAITING_FOR_UPLOAD),
                Integer.toString(STATUS_WAITING_FOR_CREDITS),
                Integer.toString(STATUS_REMOTE_NEW),
                "%" + q + "%",
                "%" + q + "%",
                "%" + q + "%",
                "%" + q + "%",
                "%" + q + "%",
                "%" + q + "%",
                "%" + q + "%",
                Integer.toString(agenceId),
        };
        return new CursorLoader(context, VContractProvider.CONTENT_URI, null, selection, args, orderBy);
    }

    /**
     * Reads every stored contract field of one row, including return values, both agent ids,
     * signatures, meters and damages. It then loads the agents, vehicle, customer and options by
     * id. getPendingContractsForOffice calls it for each row.
     */
    private static Contract fromCursorFull(Context context, Cursor cursor) {
        Contract contract = new Contract();
        int idxId = cursor.getColumnIndex(Contract._ID);
        int idxPickupIdOffice = cursor.getColumnIndex("pickup_id_office");
        int idxReturnIdOffice = cursor.getColumnIndex("return_id_office");
        int idxIdVehicle = cursor.getColumnIndex("id_vehicle");
        int idxNumber = cursor.getColumnIndex("number");
        int idxState = cursor.getColumnIndex("state");
        int idxStatus = cursor.getColumnIndex("status");
        int idxType = cursor.getColumnIndex("type");
        int idxCategory = cursor.getColumnIndex("category");
        int idxOffice = cursor.getColumnIndex("office");
        int idxPickupIdAgent = cursor.getColumnIndex("pickup_agent");
        int idxReturnIdAgent = cursor.getColumnIndex("return_agent");
        int idxCustomer = cursor.getColumnIndex("id_customer");
        int idxPickupGaz = cursor.getColumnIndex("pickup_gaz");
        int idxReturnGaz = cursor.getColumnIndex("return_gaz");
        int idxPickupKm = cursor.getColumnIndex("pickup_km");
        int idxReturnKm = cursor.getColumnIndex("return_km");
        int idxRemotePickupKm = cursor.getColumnIndex("remote_pickup_km");
        int idxPickupComment = cursor.getColumnIndex("pickup_comment");
        int idxReturnComment = cursor.getColumnIndex("return_comment");
        int idxPickupAdBlue = cursor.getColumnIndex("pickup_adblue");
        int idxReturnAdBlue = cursor.getColumnIndex("return_adblue");
        int idxPickupTimeMeter = cursor.getColumnIndex("pickup_time_meter");
        int idxReturnTimeMeter = cursor.getColumnIndex("return_time_meter");
        int idxPickupDate = cursor.getColumnIndex("pickup_date");
        int idxReturnDate = cursor.getColumnIndex("return_date");
        int idxAllowance = cursor.getColumnIndex("allowance");
        int idxAllowanceGranted = cursor.getColumnIndex("allowance_accepted");
        int idxHasAccident = cursor.getColumnIndex("has_accident");
        // The column is has_damage, singular, while the JSON key of the field is has_damages.
        int idxHasDamages = cursor.getColumnIndex("has_damage");
        int idxOtherEquipment = cursor.getColumnIndex("other_equipment");
        int idxPickupAgentSign = cursor.getColumnIndex("pickup_agent_signature");
        int idxPickupClientSign = cursor.getColumnIndex("pickup_client_signature");
        int idxReturnAgentSign = cursor.getColumnIndex("return_agent_signature");
        int idxReturnClientSign = cursor.getColumnIndex("return_client_signature");
        int idxFlagValid = cursor.getColumnIndex("flag_valid");
        int idxIsEarly = cursor.getColumnIndex("is_early");
            int idxRevision = cursor.getColumnIndex("revision");

        contract.setId(cursor.getInt(idxId));
        contract.setPickupIdOffice(cursor.getInt(idxPickupIdOffice));
        contract.setReturnIdOffice(cursor.getInt(idxReturnIdOffice));
        contract.setIdVehicle(cursor.getInt(idxIdVehicle));
        contract.setNumber(cursor.getString(idxNumber));
        // State is set here, before the option and signature steps below, because both read it
        // back through getStateCode.
        contract.setStateFromCode(cursor.getInt(idxState));
        contract.setStatus(cursor.getInt(idxStatus));
        contract.setType(cursor.getString(idxType));
        contract.setCategory(cursor.getString(idxCategory));
        contract.setOffice(cursor.getString(idxOffice));
        contract.setEarly(cursor.getInt(idxIsEarly) == 1);

        // Quelques objets joints
        if (!cursor.isNull(idxPickupIdAgent)) {
            int tempId = cursor.getInt(idxPickupIdAgent);
            contract.setIdPickupAgent(tempId);
            contract.setPickupAgent(Agent.getById(context, tempId));
        }
        if (!cursor.isNull(idxReturnIdAgent)) {
            int tempId = cursor.getInt(idxReturnIdAgent);
            contract.setIdReturnAgent(tempId);
            contract.setReturnAgent(Agent.getById(context, tempId));
        }
        if (!cursor.isNull(idxIdVehicle)) {
            contract.setVehicle(Vehicle.findById(context, cursor.getInt(idxIdVehicle)));
        }
        if (!cursor.isNull(idxCustomer)) {
            contract.setCustomer(Customer.getById(context, cursor.getInt(idxCustomer)));
        }
        // Options (produits associés)
        contract.replaceOptions(Option.loadByContractAndState(context, contract.getId(), contract.getStateCode()));

        // États des différents éléments à enregistrer
        contract.setIdCustomer(cursor.getInt(idxCustomer));
        contract.setAllowance(cursor.getFloat(idxAllowance));
        contract.setAllowanceAccepted(cursor.getInt(idxAllowanceGranted));
        contract.setPickupDate(cursor.getString(idxPickupDate));
        contract.setReturnDate(cursor.getString(idxReturnDate));
        contract.setPickupGaz(cursor.getInt(idxPickupGaz));
        contract.setReturnGaz(cursor.getInt(idxReturnGaz));
        contract.setPickupKm(cursor.getInt(idxPickupKm));
        contract.setReturnKm(cursor.getInt(idxReturnKm));
        contract.setRemotePickedUpKM(cursor.getInt(idxRemotePickupKm));
        contract.setPickupComment(cursor.getString(idxPickupComment));
        contract.setReturnComment(cursor.getString(idxReturnComment));
        // Champs textuels
        contract.setOtherEquipment(cursor.getString(idxOtherEquipment));
        contract.setPickupAdBlue(cursor.getInt(idxPickupAdBlue));
        contract.setReturnAdBlue(cursor.getInt(idxReturnAdBlue));
        contract.setPickupTimeMeter(cursor.getInt(idxPickupTimeMeter));
        contract.setReturnTimeMeter(cursor.getInt(idxReturnTimeMeter));
        // Signatures
        if (contract.getStateCode() == Contract.STATE_PENDING) {
            contract.setAgentSignature(cursor.getString(idxPickupAgentSign));
            contract.setClientSignature(cursor.getString(idxPickupClientSign));
        } else if (contract.getStateCode() == Contract.STATE_PICKUP) {
            contract.setAgentSignature(cursor.getString(idxReturnAgentSign));
            contract.setClientSignature(cursor.getString(idxReturnClientSign));
        }

        // Damages flags
        contract.setHasAccident(cursor.getInt(idxHasAccident) == 1);
        String stringDamages = cursor.getString(idxHasDamages);
        if (stringDamages != null) {
            // valueOf matches the text against a constant name and throws IllegalArgumentException
            // for any other text. A NULL column leaves hasDamages null.
            Damages damages = Damages.valueOf(stringDamages);
            contract.setHasDamages(damages);
        }

        // Divers éléments
        contract.setFlagValid(cursor.getInt(idxFlagValid));
        contract.setRevision(cursor.getInt(idxRevision));

        return contract;
    }

    /**
     * Renvoie les factures du contrat.
     */
    @Nullable
    public List<Invoice> getInvoices() {
        return invoices;
    }

    public boolean isPickupKmWarning() {
        return isPickupKmWarning;
    }

    public void setReturnClientSign(String returnClientSign) {
        this.returnClientSign = returnClientSign;
    }

    /**
     * Creates the list on the first call and keeps it. The caller can therefore add invoices to
     * the returned list and later see them through getInvoices.
     */
    @NonNull
    public List<Invoice> getOrCreateInvoices(Context context) {
        if (invoices == null) {
            invoices = new ArrayList<>();
        }
        return invoices;
    }

    /**
     * Compares the state string, so it is true only for the STATE_PICKUP code and throws
     * NullPointerException while state is null.
     */
    public boolean isPickedUp() {
        return state.equals("PICKEDUP");
    }

    public void setReturnComment(String returnComment) {
        this.returnComment = returnComment;
    }

    public boolean isReturnKMEmpty() {
        return isReturnKMEmpty;
    }

    public void setReturnDate(String returnDate) {
        this.returnDate = returnDate;
    }

    public String getNumber() {
        return number;
    }

    public boolean isReturnKMLower() {
        return isReturnKMLower;
    }

    public void setReturnGaz(int returnGaz) {
        this.returnGaz = returnGaz;
    }

    public String getOffice() {
        return office;
    }

    public boolean isReturnKmOk() {
        return isReturnKmOk;
    }

    public void setReturnIdOffice(int returnIdOffice) {
        this.returnIdOffice = returnIdOffice;
    }

    /**
     * Returns the live list. Changes made by the caller change this contract's options and what
     * updateInDatabase saves.
     */
    public ArrayList<Option> getOptions() {
        return options;
    }

    public boolean isVehiclesLoaded() {
        return vehiclesLoaded;
    }

    public void setReturnKm(int returnKm) {
        this.returnKm = returnKm;
    }

    public String getOtherEquipment() {
        return otherEquipment;
    }

    /**
     * Charge le véhicule associé au contrat.
     *
     * @param context   le context applicatif
     */
    public void loadVehicle(Context context) {
        // Uses idVehicle as currently set. The result replaces vehicle even when the lookup gives
        // null.
        vehicle =  Vehicle.findById(context, idVehicle);
    }

    public void setReturnKmOk(boolean returnKmOk) {
        isReturnKmOk = returnKmOk;
    }

    public int getPickupAdBlue() {
        return pickupAdBlue;
    }

    /**
     * Removes the option whose id equals the given value; with several matches, the last one in
     * the list is chosen. The list is changed only after the loop, so the for-each iteration
     * cannot fail with ConcurrentModificationException.
     */
    public void removeOption(int position) {
        Option option = new Option();
        for (Option tempOption : options) {
            if (tempOption.getId() == position) {
                option = tempOption;
            }
        }
        options.remove(option);
    }

    public void setReturnTimeMeter(int returnTimeMeter) {
        this.returnTimeMeter = returnTimeMeter;
    }

    public Agent getPickupAgent() {
        return pickupAgent;
    }

    public void setAccessories(List<Accessory> accessories) {
        this.accessories = accessories;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public String getPickupAgentSign() {
        return pickupAgentSign;
    }

    public void setAdditionalDistanceAmount(double amount) {
        this.additionalDistanceAmount = amount;
    }

    /**
     * Change l'état du contrat à partir de son code.
     *
     * @param stateCode   STATE_PENDING, STATE_PICKUP ou STATE_RETURN
     */
    public void setStateFromCode(int stateCode) {
        // Codes other than 0, 1 and 2 match no case and leave state as it was.
        switch (stateCode) {
            case STATE_PENDING: state = "PENDING"; break;
            case STATE_PICKUP: state = "PICKEDUP"; break;
            case STATE_RETURN: state = "RETURNED"; break;
        }
    }

    public String getPickupClientSign() {
        return pickupClientSign;
    }

    public void setAgentSignature(String agentSignature) {
        this.agentSignature = agentSignature;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPickupComment() {
        return pickupComment;
    }

    /**
     * Accepts null, and both database writers then store a null allowance.
     */
    public void setAllowance(Float allowance) {
        this.allowance = allowance;
    }

    public void setTimingEdlStart(long timingEdlStart) {
        this.timingEdlStart = timingEdlStart;
    }

    public String getPickupDate() {
        return pickupDate;
    }

    public void setAllowanceAccepted(int allowanceGranted) {
        this.allowanceAccepted = allowanceGranted;
    }

    public void setTimingEdlStop(long timingEdlStop) {
        this.timingEdlStop = timingEdlStop;
    }

    public int getPickupGaz() {
        return pickupGaz;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Stores the list as given, unlike replaceOptions. Passing null makes addOption throw
     * NullPointerException and makes updateInDatabase skip its option step.
     */
    public void setOptions(ArrayList<Option> options) {
        this.options = options;
    }

    public int getPickupIdOffice() {
        return pickupIdOffice;
    }

    public void setClientSignature(String clientSignature) {
        this.clientSignature = clientSignature;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPickupKm() {
        return pickupKm;
    }

    /**
     * Only the object is set. idCustomer, which toContentValues writes, is a separate field.
     */
    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public int getPickupTimeMeter() {
        return pickupTimeMeter;
    }

    public void setDialogReturnKMDismiss(boolean dialogReturnKMDismiss) {
        isDialogReturnKMDismiss = dialogReturnKMDismiss;
    }

    public void setVehicleGaz(String vehicleGaz) {
        this.vehicleGaz = vehicleGaz;
    }

    public void setEarly(boolean early) {
        isEarly = early;
    }

    public void setVehiclesLoaded(boolean vehiclesLoaded) {
        this.vehiclesLoaded = vehiclesLoaded;
    }

    public double getQuotation() {
        return quotation;
    }

    public void setExpectedPickupDate(String expectedPickupDate) {
        this.expectedPickupDate = expectedPickupDate;
    }

    public int getRemotePickedUpKM() {
        return remotePickedUpKM;
    }

    public void setExpectedReturnDate(String expectedReturnDate) {
        this.expectedReturnDate = expectedReturnDate;
    }

    /**
     * Builds the full column set for inserting a row: ids and foreign keys, state code, status,
     * counters, dates, pickup comment and agent ids. Signatures, return comment, accident flag,
     * damages and energy are not included; updateInDatabase writes those. Up to 34 keys are put,
     * one fewer when type is null, so the capacity of 33 is only an initial size.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues(33);

        values.put("_id", getId()); // identifiant
        // Foreign keys
        values.put("pickup_id_office", getPickupIdOffice());
        values.put("return_id_office", getReturnIdOffice());
        values.put("id_vehicle", getIdVehicle());

        values.put("revision", getRevision());

        values.put("category", getCategory());
        values.put("office", getOffice());

        values.put("status", getStatus());
        // The state string is turned back into its code, so state must not be null here.
        values.put("state", getStateCode());

        // When type is null, the key is left out entirely rather than set to NULL.
        if (getType() != null) {
            values.put("type", getType());
        }

        values.put("number", getNumber());

        values.put("pickup_date", getPickupDate());
        values.put("expected_pickup_date", getExpectedPickupDate());
        values.put("pickup_gaz", getPickupGaz());
        values.put("pickup_km", getPickupKm());

        values.put("return_date", getReturnDate());
        values.put("expected_return_date", getExpectedReturnDate());
        values.put("return_gaz", getReturnGaz());
        values.put("return_km", getReturnKm());

        values.put("pickup_adblue", getPickupAdBlue());
        values.put("return_adblue", getReturnAdBlue());
        values.put("pickup_time_meter", getPickupTimeMeter());
        values.put("return_time_meter", getReturnTimeMeter());
        values.put("remote_pickup_km", getRemotePickedUpKM());

        values.put("pickup_comment", getPickupComment());

        // Customer and agent columns come from the stored ids, not from the Customer and Agent
        // objects.
        values.put("id_customer", getIdCustomer());
        values.put("pickup_agent", getIdPickupAgent());
        values.put("return_agent", getIdReturnAgent());

        values.put("allowance", getAllowance());
        // allowance_accepted and is_early are put as Boolean values, and the readers compare these
        // columns with 1.
        values.put("allowance_accepted", isAllowanceAccepted());

        values.put("other_equipment", getOtherEquipment());

        values.put("flag_valid", getFlagValid());

        values.put("is_early", isEarly());
        values.put("quotation", getQuotation());

        return values;
    }

    public int getReturnAdBlue() {
        return returnAdBlue;
    }

    /**
     * finalAmount is written by neither toContentValues nor updateInDatabase. It lives only in
     * memory and under the Gson key final_amount.
     */
    public void setFinalAmount(double finalAmount) {
        this.finalAmount = finalAmount;
    }

    public Agent getReturnAgent() {
        return returnAgent;
    }

    public void setFlagValid(int flagValid) {
        this.flagValid = flagValid;
    }

    public String getReturnAgentSign() {
        return returnAgentSign;
    }

    public void setHasAccident(boolean hasAccident) {
        this.hasAccident = hasAccident;
    }

    public String getReturnClientSign() {
        return returnClientSign;
    }

    public void setHasDamages(Damages hasDamages) {
        this.hasDamages = hasDamages;
    }

    /**
     * Updates the row whose _id equals this contract's id. It writes the common fields plus either
     * the pickup step or the return step, chosen by state, then replaces the stored options. Any
     * exception is printed and swallowed, so the caller gets no sign of failure.
     */
    public void updateInDatabase(Context context) {
        try {
            ContentValues values = new ContentValues();
            values.put("_id", getId());
            values.put("number", getNumber());
            values.put("id_vehicle", getIdVehicle());
            values.put("state", getStateCode());
            values.put("status", getStatus());
            values.put("type", getType());
            values.put("category", getCategory());
            values.put("office", getOffice());
            values.put("pickup_id_office", getPickupIdOffice());
            values.put("return_id_office", getReturnIdOffice());
            // The customer id is taken from the Customer object. A null customer raises an
            // exception here, caught below, before anything is written.
            values.put("id_customer", getCustomer().getId());

            values.put("flag_valid", getFlagValid());
            values.put("is_early", isEarly());
            values.put("quotation", getQuotation());

            values.put("pickup_adblue", getPickupAdBlue());
            values.put("return_adblue", getReturnAdBlue());
            values.put("pickup_time_meter", getPickupTimeMeter());
            values.put("return_time_meter", getReturnTimeMeter());

            // EDL de pickup
            if (getStateCode() == Contract.STATE_PENDING) {
                values.put("allowance", getAllowance());
                values.put("allowance_accepted", isAllowanceAccepted());
                // A null agent leaves pickup_agent out of the update, so the stored value is kept.
                if (getPickupAgent() != null) {
                    values.put("pickup_agent", getPickupAgent().getId());
                }
                values.put("pickup_date", getPickupDate());
                values.put("pickup_gaz", getPickupGaz());
                values.put("pickup_km", getPickupKm());
                values.put("pickup_agent_signature", getAgentSignature());
                values.put("pickup_client_signature", getClientSignature());
                if (getPickupComment() != null) {
                    values.put("pickup_comment", getPickupComment());
                }

                if (getOtherEquipment() != null) {
                    values.put("other_equipment", getOtherEquipment());
                }
                // Energy is written only when a vehicle gas choice exists and differs from the
                // vehicle's energy. getVehicle must then be non-null, or the whole update ends in
                // the catch block.
                if (getVehicleGaz() != null && !getVehicleGaz().equals(getVehicle().getEnergy())) {
                    values.put("energy", getVehicleGaz());
                }
            } else {
                // EDL de return
                if (getReturnAgent() != null) {
                    values.put("return_agent", getReturnAgent().getId());
                }
                values.put("return_id_office", getReturnIdOffice());
                values.put("return_date", getReturnDate());
                values.put("return_gaz", getReturnGaz());
                values.put("return_km", getReturnKm());
                values.put("return_agent_signature", getAgentSignature());
                values.put("return_client_signature", getClientSignature());
                if (getReturnComment() != null) {
                    values.put("return_comment", getReturnComment());
                }

                // Accident et dommages
                values.put("has_accident", isHasAccident());
                // A missing damage level is saved as NO_DAMAGE, and fromCursorFull later parses
                // this text back.
                Damages hasDamages = getHasDamages();
                if (hasDamages == null) {
                    hasDamages = Damages.NO_DAMAGE;
                }
                values.put("has_damage", hasDamages.toString());
            }

            final String selection = "_id=?";
            final String values1[] = {Integer.toString(getId())};
            // The count of updated rows is not checked. If no row has this id, nothing changes and
            // the option step below still runs.
            context.getContentResolver().update(ContractsProvider.CONTENT_URI, values, selection, values1);
            values.clear();

            // Gestion des options dans le contrat (produits associés)
            ArrayList<Option> options = getOptions();
            if (options != null) {
                Option.deleteByContract(context, Integer.toString(getId()));
                Option.insertAll(context, options, Integer.toString(getId()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getReturnComment() {
        return returnComment;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getReturnDate() {
        return returnDate;
    }

    public void setIdCustomer(int idCustomer) {
        this.idCustomer = idCustomer;
    }

    /**
     * Appends without checking for an existing option with the same id.
     */
    public void addOption(Option option) {
        options.add(option);
    }

    public int getReturnGaz() {
        return returnGaz;
    }

    public void setIdPickupAgent(int idPickupAgent) {
        this.idPickupAgent = idPickupAgent;
    }

    /**
     * Checks fields in order and stops at the first failure: positive id and vehicle id; non-empty
     * category, number and office; status 0 to 4; state code 0 to 2; positive revision. Example: a
     * contract at STATUS_WAITING_FOR_CREDITS (5) returns false, and so does one with revision 0.
     */
    public boolean isValid() {
        boolean ok = getId() > 0;
        if (ok) {
            ok = getIdVehicle() > 0;
        }
        if (ok) {
            ok = getCategory() != null && !getCategory().isEmpty();
        }
        if (ok) {
            ok = getNumber() != null && !getNumber().isEmpty();
        }
        if (ok) {
            ok = getOffice() != null && !getOffice().isEmpty();
        }
        if (ok) {
            ok = getStatus() >= Contract.STATUS_REMOTE_NEW && getStatus() <= Contract.STATUS_UPLOADED;
        }
        if (ok) {
            // getStateCode can only return 0, 1 or 2, so this step passes whenever state is set.
            ok = getStateCode() >= Contract.STATE_PENDING && getStateCode() <= Contract.STATE_RETURN;
        }
        if (ok) {
            ok = getRevision() > 0;
        }
        return ok;
    }

    public int getReturnIdOffice() {
        return returnIdOffice;
    }

    public void setIdReturnAgent(int idReturnAgent) {
        this.idReturnAgent = idReturnAgent;
    }

    /**
     * True when at least one stored row has the same number. Once this contract has been inserted,
     * its own row counts too.
     */
    public boolean isNumberRegistered(Context context) {
        boolean registered = false;
        final String selection = "number = ?";
        final String[] values = {number};
        Cursor cursor = context.getContentResolver()
                .query(ContractsProvider.CONTENT_URI, null, selection, values, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) registered = true;
            cursor.close();
        }
        return registered;
    }

    public int getReturnKm() {
        return returnKm;
    }

    /**
     * Changing the id does not refresh vehicle; loadVehicle resolves the new one.
     */
    public void setIdVehicle(int idVehicle) {
        this.idVehicle = idVehicle;
    }

    /**
     * Charge (si possible) et renvoie la liste des accessoires du contrat en cours.
     * Le cache est mis à jour pour les accessoires si besoin.
     *
     * @param context   le context applicatif
     * @return la liste des accessoires, ou null si elle n'a pas pu être chargée
     */
    public List<Accessory> loadAccessories(@Nullable Context context) {
        // Loads only once. Later calls return the cached list even if the stored accessories
        // changed, and a null context returns the cache as it is, which may be null.
        if (context != null && accessories == null) {
            accessories = Accessory.getAllForContract(context, id);
        }
        return accessories;
    }

    public int getReturnTimeMeter() {
        return returnTimeMeter;
    }

    public void setPickupKmWarning(boolean pickupKmWarning) {
        isPickupKmWarning = pickupKmWarning;
    }

    public double getAdditionalDistanceAmount() {
        return additionalDistanceAmount;
    }

    public int getRevision() {
        return revision;
    }

    public void setReturnKMEmpty(boolean returnKMEmpty) {
        isReturnKMEmpty = returnKMEmpty;
    }

    public String getAgentSignature() {
        return agentSignature;
    }

    /**
     * PENDING maps to STATE_PENDING and PICKEDUP to STATE_PICKUP. Any other string, including
     * RETURNED, maps to STATE_RETURN, and a null state makes the switch throw
     * NullPointerException.
     */
    public int getStateCode() {
        switch (state) {
            case "PENDING": return STATE_PENDING;
            case "PICKEDUP": return STATE_PICKUP;
            default: return  STATE_RETURN;
        }
    }

    public void setReturnKMLower(boolean returnKMLower) {
        isReturnKMLower = returnKMLower;
    }

    public Float getAllowance() {
        return allowance;
    }

    public int getStatus() {
        return status;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * True only when the stored value is 1, so a value such as 2 reads as false.
     * isAllowanceGranted gives the same answer.
     */
    public boolean isAllowanceAccepted() {
        return allowanceAccepted == 1;
    }

    public long getTimingEdlStart() {
        return timingEdlStart;
    }

    public void setOffice(String office) {
        this.office = office;
    }

    public String getCategory() {
        return category;
    }

    /**
     * A null list becomes a new empty list, so options stays non-null for addOption and
     * removeOption.
     */
    public void replaceOptions(ArrayList<Option> options) {
        this.options = options == null ? new ArrayList<Option>() : options;
    }

    public String getClientSignature() {
        return clientSignature;
    }

    public long getTimingEdlStop() {
        return timingEdlStop;
    }

    public void setOtherEquipment(String otherEquipment) {
        this.otherEquipment = otherEquipment;
    }

    /**
     * Returns the same live list as getOptions.
     */
    public ArrayList<Option> getOptionsList() {
        return options;
    }

    public void setPickupAdBlue(int pickupAdBlue) {
        this.pickupAdBlue = pickupAdBlue;
    }

    public String getType() {
        return type;
    }

    /**
     * Only the object is set. idPickupAgent, which toContentValues writes, is a separate field.
     */
    public void setPickupAgent(Agent pickupAgent) {
        this.pickupAgent = pickupAgent;
    }

    public void setPickupAgentSign(String pickupAgentSign) {
        this.pickupAgentSign = pickupAgentSign;
    }

    public void setPickupClientSign(String pickupClientSign) {
        this.pickupClientSign = pickupClientSign;
    }

    /**
     * May be null, for instance after fromCursor reads a zero id_customer. updateInDatabase
     * requires it to be non-null.
     */
    public Customer getCustomer() {
        return customer;
    }

    public void setPickupComment(String pickupComment) {
        this.pickupComment = pickupComment;
    }

    public String getExpectedPickupDate() {
        return expectedPickupDate;
    }

    public void setPickupDate(String pickupDate) {
        this.pickupDate = pickupDate;
    }

    /**
     * Reparses the stored yyyyMMddHHmm text into the day and full month name in the given locale,
     * dropping the year and time. A null date gives null; any other input is handled by
     * DateUtils.format.
     */
    public String getFormattedExpectedPickupDate(Locale locale) {
        return null != expectedPickupDate ? DateUtils.format(expectedPickupDate,
                "yyyyMMddHHmm", "dd MMMM", locale) : null;
    }

    public void setPickupGaz(int pickupGaz) {
        this.pickupGaz = pickupGaz;
    }

    public String getExpectedReturnDate() {
        return expectedReturnDate;
    }

    /**
     * Null until set or loaded, or when the lookup found nothing. updateInDatabase dereferences it
     * only in the pending state when vehicleGaz is set.
     */
    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setPickupIdOffice(int pickupIdOffice) {
        this.pickupIdOffice = pickupIdOffice;
    }

    /**
     * Same conversion as getFormattedExpectedPickupDate, applied to the expected return date.
     */
    public String getFormattedExpectedReturnDate(Locale locale) {
        return null != expectedReturnDate ? DateUtils.format(expectedReturnDate,
                "yyyyMMddHHmm", "dd MMMM", locale) : null;
    }

    public String getVehicleGaz() {
        return vehicleGaz;
    }

    public void setPickupKm(int pickupKm) {
        this.pickupKm = pickupKm;
    }

    public double getFinalAmount() {
        return finalAmount;
    }

    public boolean isHasAccident() {
        return hasAccident;
    }

    public void setPickupKmOk(boolean pickupKmOk) {
        isPickupKmOk = pickupKmOk;
    }

    /**
     * Shows the state string rather than its code, and the raw agent ids rather than the Agent
     * objects. It also calls toString on the vehicle, the customer and the options list.
     */
    @Override
    public String toString() {
        return "Contract{id=" + id + ", number='" + number + "', state='" + state + "', category='" + category
                + "', allowance=" + allowance + ", office='" + office + "', idVehicle=" + idVehicle
                + ", pickupIdOffice=" + pickupIdOffice + ", pickupDate='" + pickupDate + "', pickupGaz=" + pickupGaz
                + ", pickupKm=" + pickupKm + ", pickupComment='" + pickupComment + "', returnIdOffice=" + returnIdOffice
                + ", returnDate='" + returnDate + "', returnGaz=" + returnGaz + ", returnKm=" + returnKm
                + ", returnComment='" + returnComment + "', allowanceAccepted=" + allowanceAccepted
                + ", otherEquipment='" + otherEquipment + "', revision=" + revision + ", hasAccident=" + hasAccident
                + ", idCustomer=" + idCustomer + ", pickupAgent=" + idPickupAgent + ", returnAgent=" + idReturnAgent
                + ", vehicle=" + vehicle + ", customer=" + customer + ", agentSignature='" + agentSignature
                + "', clientSignature='" + clientSignature + "', pickupAgentSign='" + pickupAgentSign
                + "', pickupClientSign='" + pickupClientSign + "', returnAgentSign='" + returnAgentSign
                + "', returnClientSign='" + returnClientSign + "', pickupAdBlue='" + pickupAdBlue + "', returnAdBlue='"
                + returnAdBlue + "', pickupTimeMeter='" + pickupTimeMeter + "', returnTimeMeter='" + returnTimeMeter
                + "', options=" + options + ", vehicleGaz='" + vehicleGaz + "', status=" + status + ", flagValid="
                + flagValid + ", isEarly=" + isEarly + ", quotation=" + quotation + ", type=" + type + "}";
    }

    public int getFlagValid() {
        return flagValid;
    }

    @Nullable
    public Damages getHasDamages() {
        return hasDamages;
    }

    public void setPickupTimeMeter(int pickupTimeMeter) {
        this.pickupTimeMeter = pickupTimeMeter;
    }

    public int getId() {
        return id;
    }

    /**
     * Inserts the toContentValues row, so signatures, return comment, accident flag and damages
     * are not saved here. The returned uri is dropped, and any exception is printed, leaving the
     * caller no sign of failure.
     */
    public void insertIntoDatabase(Context context) {
        try {
            context.getContentResolver().insert(ContractsProvider.CONTENT_URI, toContentValues());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setQuotation(double quotation) {
        this.quotation = quotation;
    }

    public int getIdCustomer() {
        return idCustomer;
    }

    public boolean isAllowanceGranted() {
        return allowanceAccepted == 1;
    }

    public void setRemotePickedUpKM(int pickedUpKM) {
        this.remotePickedUpKM = pickedUpKM;
    }

    public int getIdPickupAgent() {
        return idPickupAgent;
    }

    public boolean isDialogReturnKMDismiss() {
        return isDialogReturnKMDismiss;
    }

    public void setReturnAdBlue(int returnAdBlue) {
        this.returnAdBlue = returnAdBlue;
    }

    public int getIdReturnAgent() {
        return idReturnAgent;
    }

    public boolean isEarly() {
        return isEarly;
    }

    public void setReturnAgent(Agent returnAgent) {
        this.returnAgent = returnAgent;
    }

    public int getIdVehicle() {
        return idVehicle;
    }

    public boolean isPickupKmOk() {
        return isPickupKmOk;
    }

    public void setReturnAgentSign(String returnAgentSign) {
        this.returnAgentSign = returnAgentSign;
    }

    /**
     * Damage levels whose text equals the constant name. The toString value that updateInDatabase
     * saves is therefore parsed back by valueOf in fromCursorFull. Renaming a constant or its text
     * stops rows saved with the earlier text from being read.
     */
    public enum Damages {
        NO_DAMAGE("NO_DAMAGE"),
        ONE_DAMAGE("ONE_DAMAGE"),
        MULTIPLE_DAMAGES("MULTIPLE_DAMAGES");
        private final String text;

        Damages(final String text) {
            this.text = text;
        }

        @Override
        @NonNull
        public String toString() {
            return text;
        }
    }
}
