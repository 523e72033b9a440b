/*
 * Vehicle rows move between three forms here: a content-provider cursor row read by
 * fromCursorWithOptionalFields, a ContentValues map built by toContentValues for insert and
 * update, and a Gson JSON form whose keys come from the SerializedName annotations. Static helpers
 * query the vehicles provider or its V view by office, id, status or a search filter, either as
 * eager lists or as CursorLoaders. fetchVehicle asks the backend for one vehicle and reports back
 * through a FormListener. Instance helpers read related photos, attachments and contracts through
 * other providers, keyed by this vehicle's id, and the photos list and equipment profile are
 * filled lazily on first access and kept on the instance.
 */
package com.jaltenix.mc.ed.data.model;

import app.dto.VehicleWithPhotosDto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.CursorLoader;

import utils.Lists;

import com.google.gson.annotations.SerializedName;
import com.jaltenix.mc.equipment.FormListener;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.data.contentproviders.AttachmentsVehicleExceptionProvider;
import com.jaltenix.mc.ed.data.contentproviders.AttachmentsVehicleProvider;
import com.jaltenix.mc.ed.data.contentproviders.ContractsProvider;
import com.jaltenix.mc.ed.data.contentproviders.VContractProvider;
import com.jaltenix.mc.ed.data.contentproviders.VVehiclesProvider;
import com.jaltenix.mc.ed.data.contentproviders.VehiclesProvider;
import com.jaltenix.mc.ed.network.NetworkUrls;
import com.jaltenix.mc.ed.network.RentalBackendApi;
import com.jaltenix.mc.ed.network.ApiClient;
import com.jaltenix.mc.ed.views.PhotoPosition;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implementing BaseColumns brings the _ID column name into scope, and _ID is the key used by every
 * by-id query here and written first by toContentValues.
 */
public class Vehicle implements BaseColumns, Serializable {

    private static final long serialVersionUID = 2582712056954790116L;

    public static final String VEHICLE = "vehicle";
    public static final String TYPE_MATERIAL = "MATERIAL";
    public static final int INVALID = 0;
    public static final int VALID =  1;
    public static final int CHILD_INVALID = 2;

    /**
     * createAvailableLoader filters on the literal string "1", which is the value of AVAILABLE_OK.
     */
    public static final int AVAILABLE_NO = 0;
    public static final int AVAILABLE_OK = 1;

    /**
     * Values held in the status column. listWaitingForUpload selects rows equal to
     * WAITING_FOR_UPLOAD, and isValid accepts any status from 0 to 4. The private constructor
     * keeps this a holder of constants only.
     */
    public static class Status {
        public static final int REMOTE_AVAILABLE = 0;
        public static final int WAITING_FOR_UPLOAD = 2;

        private Status() {}
    }

    private int status;

    private int id;
    private int revision;
    private String description;
    @SerializedName("id_category")
    private int idCategory;
    private String color;
    /**
     * The JSON key "tanklevel" fills gaz, but the database column is "gaz", just as
     * "totaldistance" maps to the column "km". Renaming a field therefore means touching both the
     * annotation and the column strings in fromCursorWithOptionalFields and toContentValues.
     */
    @SerializedName("tanklevel")
    private int gaz;
    @SerializedName("totaldistance")
    private int km;
    private int available; // 0--not; 1--availible
    @SerializedName("id_office")
    private int idOffice;
    @SerializedName("id_remote")
    private int idRemote;
    @SerializedName("platenumber")
    private String plateNumber;
    @SerializedName("energy")
    private String energy;
    /**
     * Set only when fromCursorWithOptionalFields runs with the enriched flag, and never written by
     * toContentValues, so it does not survive an insert or update.
     */
    private String categoryName;

    /**
     * Boxed, so a vehicle built from JSON that lacks this key keeps null here;
     * fromCursorWithOptionalFields always sets it from getFloat.
     */
    @SerializedName(value = "deductible_insurance")
    private Float deductibleInsurance;
    private String type;
    @SerializedName("package_included")
    private int packageIncluded;
    @SerializedName("additional_price")
    private double additionalPrice;
    @SerializedName("adblue")
    private int adblue;
    @SerializedName("timemeter")
    private int timeMeter;
    @SerializedName(value = "id_equipment_profile")
    private int equipmentProfileId;
    @SerializedName(value = "serial")
    private String serialNumber;
    /**
     * Not read from or written to any provider by this class. getPhotos creates it on demand, and
     * toString prints whatever it currently holds.
     */
    private ArrayList<Photo> photos;
    private int flagValid;
    /**
     * Like categoryName, this is filled only from an enriched cursor and is left out of
     * toContentValues.
     */
    private String contractNumber;
    /**
     * Cache filled by getEquipmentProfile on its first successful lookup.
     */
    private EquipmentProfile profile;
    private int reassignedIdOffice;

    private static final String LOG_TAG = "Vehicle";

    /**
     * Set the Id category of the vehicle.
     * @param idCategory int
     */
    public void setIdCategory(int idCategory) {
        this.idCategory = idCategory;
    }

    /**
     * Get the Id that identifies this entity.
     * @return int
     */
    public int getId() {
        return id;
    }

    /**
     * Set the Id office of the vehicle.
     * @param idOffice int Id that identifies the office of the vehicle
     */
    public void setIdOffice(int idOffice) {
        this.idOffice = idOffice;
    }

    /**
     * Get the Id category of the vehicle.
     * @return int
     */
    public int getIdCategory() {
        return idCategory;
    }

    /**
     * Set the Id identifying the vehicle remotely.
     * @param idRemote int
     */
    public void setIdRemote(int idRemote) {
        this.idRemote = idRemote;
    }

    /**
     * Get the Id office of the vehicle.
     * @return int Id that identifies the office of the vehicle
     */
    public int getIdOffice() {
        return idOffice;
    }

    /**
     * Set the km of the vehicle.
     * @param km int
     */
    public void setKm(int km) {
        this.km = km;
    }

    /**
     * Get the Id identifying the vehicle remotely.
     * @return int
     */
    public int getIdRemote() {
        return idRemote;
    }

    public void setPackageIncluded(int packageIncluded) {
        this.packageIncluded = packageIncluded;
    }

    /**
     * Get the km of the vehicle.
     * @return int
     */
    public int getKm() {
        return km;
    }

    public void setPhotos(ArrayList<Photo> photos) {
        this.photos = photos;
    }

    /**
     * Set the plate number of the vehicle.
     * @param plateNumber String
     */
    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public void setReassignedIdOffice(int reassignedIdOffice) {
        this.reassignedIdOffice = reassignedIdOffice;
    }

    /**
     * Set the revision id.
     * @param revision int
     */
    public void setRevision(int revision) {
        this.revision = revision;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Get the package included.
     * @return int
     */
    public int getPackageIncluded() {
        return packageIncluded;
    }

    /**
     * Set the status of the vehicle.
     * @param status int
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Never returns null. The first call stores a new empty list on the instance, so anything a
     * caller adds to the returned list stays on this vehicle.
     */
    public ArrayList<Photo> getPhotos() {
        if (photos == null) {
            photos = new ArrayList<>();
        }
        return photos;
    }

    public void setTimeMeter(int timeMeter) {
        this.timeMeter = timeMeter;
    }

    /**
     * Get the plate number of the vehicle.
     * @return String
     */
    public String getPlateNumber() {
        return plateNumber;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Create a vehicle from a provider cursor.
     * @param cursor Cursor
     * @return Vehicle
     */
    public static Vehicle fromCursor(Cursor cursor)
    {
        return fromCursorWithOptionalFields(cursor, false);
    }

    /**
     * Reads the row at the cursor's current position and neither moves nor closes the cursor;
     * callers position it first and close it themselves. Each of the 22 base columns is looked up
     * by name, so the query projection must include all of them, and getColumnIndex returns -1 for
     * any that is absent. fromCursor passes false, so vehicles from findById, listByOffice and
     * listWaitingForUpload always have a null categoryName and contractNumber.
     */
    public static Vehicle fromCursorWithOptionalFields(Cursor cursor, boolean hasEnrichedResultset){
        final int idIndex = cursor.getColumnIndex(BaseColumns._ID);
        final int idOfficeIndex = cursor.getColumnIndex("idoffice");
        final int revisionIndex = cursor.getColumnIndex("revision");
        final int plateNumberIndex = cursor.getColumnIndex("plate_number");
        final int idCategoryIndex = cursor.getColumnIndex("id_category");
        final int descrIndex = cursor.getColumnIndex("descr");
        final int energyIndex = cursor.getColumnIndex("energy");
        final int gazIndex = cursor.getColumnIndex("gaz");
        final int gazKMIndex = cursor.getColumnIndex("km");
        final int typeIndex = cursor.getColumnIndex("type");
        final int reassignedIdOfficeIndex = cursor.getColumnIndex("reassigned_id_office");
        final int deductibleIndex = cursor.getColumnIndex("deductible_insurance");
        final int additionalPriceIndex = cursor.getColumnIndex("additional_price");
        final int packageIncludedIndex = cursor.getColumnIndex("package_included");
        final int equipmentProfileId = cursor.getColumnIndex("equipment_profile_id");
        final int serialNumberIndex = cursor.getColumnIndex("serial_number");
        final int idRemoteIndex = cursor.getColumnIndex("id_remote");
        final int adblueIndex = cursor.getColumnIndex("adblue");
        final int timeMeterIndex = cursor.getColumnIndex("time_meter");
        final int statusIndex = cursor.getColumnIndex("status");
        final int availableIndex = cursor.getColumnIndex("available");
        final int flagValidIndex = cursor.getColumnIndex("flag_valid");
        Vehicle v = new Vehicle();
        v.setId(cursor.getInt(idIndex));
        v.setIdOffice(cursor.getInt(idOfficeIndex));
        v.setRevision(cursor.getInt(revisionIndex));
        v.setPlateNumber(cursor.getString(plateNumberIndex));
        v.setIdCategory(cursor.getInt(idCategoryIndex));
        v.setDescription(cursor.getString(descrIndex));
        v.setEnergy(cursor.getString(energyIndex));
        v.setGaz(cursor.getInt(gazIndex));
        v.setKm(cursor.getInt(gazKMIndex));
        v.setType(cursor.getString(typeIndex));
        v.setReassignedIdOffice(cursor.getInt(reassignedIdOfficeIndex));
        v.setDeductibleInsurance(cursor.getFloat(deductibleIndex));
        v.setAdditionalPrice(cursor.getDouble(additionalPriceIndex));
        v.setPackageIncluded(cursor.getInt(packageIncludedIndex));
        v.setEquipmentProfileId(cursor.getInt(equipmentProfileId));
        v.setSerialNumber(cursor.getString(serialNumberIndex));
        v.setIdRemote(cursor.getInt(idRemoteIndex));
        v.setAdblue(cursor.getInt(adblueIndex));
        v.setTimeMeter(cursor.getInt(timeMeterIndex));
        v.setStatus(cursor.getInt(statusIndex));
        v.setAvailable(cursor.getInt(availableIndex));
        v.setFlagValid(cursor.getInt(flagValidIndex));

        // These two columns are looked up only when the caller says the result set carries them,
        // which keeps the base path working on plain vehicle-table cursors.
        if (hasEnrichedResultset) {
            final int categoryNameIndex = cursor.getColumnIndex("category_name");
            v.setCategoryName(cursor.getString(categoryNameIndex));
            final int contractNumberIndex = cursor.getColumnIndex("contract_number");
            v.setContractNumber(cursor.getString(contractNumberIndex));
        }

        return v;
    }

    /**
     * Create Vehicle object from a vehicle row form {@param vehicleId}
     * @param context Context current context
     * @param vehicleId int row id that identifies the vehicle
     * @return Vehicle entity object
     */
    @Nullable
    public static Vehicle findById(final Context context, final int vehicleId){
        String selection = BaseColumns._ID + " = ?";
        String[] selectionArgs = {Integer.toString(vehicleId)};
        Cursor cursor = context.getContentResolver().query(VehiclesProvider.CONTENT_URI, null, selection, selectionArgs, null);

        Vehicle v = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                v = Vehicle.fromCursor(cursor);
            }

            cursor.close();
        }

        return v;
    }

    /**
     * Returns without calling the listener at all when Company.getForAgent finds no company.
     * Otherwise the request is sent asynchronously with the company's API key, and every outcome
     * reaches the caller only through the listener callbacks below.
     */
    public static void fetchVehicle(final Context context, final int vehicleRemoteId, final FormListener listener){

        Company company = Company.getForAgent(context);

        if(company == null) {
            return;
        }

        ApiClient.ServiceFactory.createService(NetworkUrls.getBaseUrl(context))
                .create(RentalBackendApi.class)
                .getVehicle(NetworkUrls.getApiBaseUrl(context), company.getApiKey(), vehicleRemoteId)
                .enqueue(new Callback<VehicleWithPhotosDto>() {
                    @Override
                    public void onResponse(@NonNull Call<VehicleWithPhotosDto> call, @NonNull Response<VehicleWithPhotosDto> response) {
                        // A non-successful code goes to showError; only a 200 hands the body to
                        // the listener's onErrorFound. Both branches cannot run for the same
                        // response. A 404, for example, takes only the first branch and shows
                        // vehicule_get_unauth. A 204 is successful but not 200, so neither branch
                        // runs and the listener is not called.
                        if(!response.isSuccessful()){
                            showError(context, response.code());
                        }

                        if(response.code() == HttpURLConnection.HTTP_OK){
                            VehicleWithPhotosDto vehicleDto = response.body();
                            listener.onErrorFound(vehicleDto);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<VehicleWithPhotosDto> call, @NonNull Throwable t) {
                        // A transport failure, with no HTTP response at all, is reported with the
                        // generic unknown_error message under the same title that showError uses.
                        Log.d(LOG_TAG, "onFailure: " + t.getLocalizedMessage());
                        listener.onEntered(context.getString(R.string.vehicule_get_error), context.getString(R.string.unknown_error));
                    }

                    // The title is always vehicule_get_error. Only 404, 400 and 401 get specific
                    // messages, and every other code falls back to unknown_error before the
                    // listener is called once.
                    private void showError(Context context, int code){

                        String title = context.getString(R.string.vehicule_get_error);
                        String message;

                        switch (code){
                            case HttpURLConnection.HTTP_NOT_FOUND:
                                message = context.getString(R.string.vehicule_get_unauth);
                                break;
                            case HttpURLConnection.HTTP_BAD_REQUEST:
                                message = context.getString(R.string.vehicule_get_error_status);
                                break;
                            case HttpURLConnection.HTTP_UNAUTHORIZED:
                                message = context.getString(R.string.vehicule_get_comanyApiKey_error);
                                break;
                            default:
                                message = context.getString(R.string.unknown_error);
                                break;
                        }
                        listener.onEntered(title, message);
                    }
                });
    }

    /**
     * Builds a map of local _ID to revision for one office, with a projection of just those two
     * columns. For example, rows (_ID 12, revision 3) and (_ID 0, revision 1) give {12=3}. An
     * empty office or a null cursor yields an empty map, never null.
     */
    public static HashMap<Integer, Integer> mapRevisionsByOffice(Context ctx, int officeId) {
        HashMap<Integer, Integer> revisionsMap = new HashMap<>();
        Cursor cursor = ctx.getContentResolver().query(
                VehiclesProvider.CONTENT_URI,
                new String[] { BaseColumns._ID, "revision" },
                "idoffice =?",
                new String[] { Integer.toString(officeId) },
                null);

        if(cursor != null) {
            if(cursor.moveToFirst()) {
                int columnId = cursor.getColumnIndex(BaseColumns._ID);
                int columnRevision = cursor.getColumnIndex("revision");
                do {
                    int remoteId = cursor.getInt(columnId);
                    int revision = cursor.getInt(columnRevision);
                    // Rows whose id is zero or negative are left out of the map.
                    if (remoteId > 0){
                        revisionsMap.put(remoteId, revision);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return revisionsMap;
    }

    /**
     * List all vehicles of the office
     * @param ctx Context current context
     * @param officeId int Id that identifies the office of the vehicle
     * @return List List of Vehicle
     */
    public static List<Vehicle> listByOffice(Context ctx, int officeId){
        List<Vehicle> vehicles = new ArrayList<>();
        Cursor cursor = ctx.getContentResolver().query(
                VehiclesProvider.CONTENT_URI,
                null,
                "idoffice =?",
                new String[] { Integer.toString(officeId) },
                null);
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                do {
                    vehicles.add(Vehicle.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return vehicles;
    }

    /**
     * Queries the V view instead of the base table. orderBy is passed through untouched as the SQL
     * sort clause, so null leaves the order to the provider.
     */
    public static CursorLoader createVehiclesLoader(final Context context, final int officeId, final String orderBy){

        String selection = "idoffice =?";
        String[] selectionArgs = new String[] {Integer.toString(officeId)};

        return new CursorLoader(context, VVehiclesProvider.CONTENT_URI, null, selection, selectionArgs, orderBy);
    }

    /**
     * Matches vehicles of one office whose plate, serial, remote id, description or category name
     * contains the filter text. For example, the filter "AB12" binds "%AB12%" to each of the five
     * LIKE placeholders. Because the filter is bound as an argument, it is not parsed as SQL, but
     * any % or _ it contains still act as LIKE wildcards.
     */
    public static CursorLoader createSearchLoader(final Context context, final int officeId, final String filter, final String orderBy){

        String like = " LIKE ?";
        // The parentheses keep the five OR terms grouped under the office condition. Without them,
        // a match on any later column would ignore idoffice and return rows from other offices.
        String selection = "idoffice =? AND ("
                + "plate_number" + like + " OR "
                + "serial_number" + like + " OR "
                + "id_remote" + like + " OR "
                + "descr" +  like + " OR "
                + "category_name" + like + " )";

        String[] selectionArgs = new String[]{
                Integer.toString(officeId),
                "%"+filter+"%",
                "%"+filter+"%",
                "%"+filter+"%",
                "%"+filter+"%",
                "%"+filter+"%"
        };

        return new CursorLoader(context, VVehiclesProvider.CONTENT_URI, null, selection, selectionArgs, orderBy);
    }

    /**
     * List all available vehicles of the office
     * @param context Context current context
     * @param officeId int Id that identifies the office of the vehicle
     * @return CursorLoader
     */
    public static CursorLoader createAvailableLoader(Context context, int officeId){
        // Reads the base table rather than the V view and returns rows with available equal to 1,
        // sorted by category and then by plate number.
        return new CursorLoader(context, VehiclesProvider.CONTENT_URI, null,"idoffice =? AND available = ?", new String[] { Integer.toString(officeId), "1" }, "id_category ASC, plate_number ASC");
    }

    /**
     * List all waiting vehicles
     * @param context Context current context
     * @param officeId int Id that identifies the office of the vehicle
     * @return List List of Vehicle
     */
    public static List<Vehicle> listWaitingForUpload(Context context, int officeId) {
        List<Vehicle> vehicles = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(
                VehiclesProvider.CONTENT_URI,
                null,
                "idoffice = ? AND status = ?",
                new String[]{
                        Integer.toString(officeId),
                        Integer.toString(Status.WAITING_FOR_UPLOAD)
                },
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    vehicles.add(Vehicle.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return vehicles;
    }

    static String getLogTag() {
        return LOG_TAG;
    }

    /**
     * Orders photos by ascending getDate, using the sign of the difference cast to int.
     */
    private static int comparePhotos(Photo a, Photo b) {
        return (int) (a.getDate() - b.getDate());
    }

    @Nullable
    private AttachmentVehicle findAttachment(Context context, String type) {
        AttachmentVehicle output = null;
        String selection = "type = ? AND id_vehicle = ?";
        String[] selectionArgs = new String[]{type, Integer.toString(getId())};
        Cursor cursor = context.getContentResolver().query(AttachmentsVehicleProvider.CONTENT_URI, null, selection, selectionArgs, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                output = AttachmentVehicle.fromCursor(cursor);
            }

            cursor.close();
        }
        return output;
    }

    /**
     * A photo with no damage position never matches. Otherwise, matching is by equal names between
     * the photo's DamagePosition and the PhotoPosition.
     */
    private static Boolean isPhotoOfPosition(final Context context, Photo photo, PhotoPosition position) {
        DamagePosition dp = photo.getDamagePosition(context);
        return  dp != null && dp.getName().equals(position.getName());
    }

    @Nullable
    private AttachmentVehicleException findAttachmentException(Context context, String type) {
        AttachmentVehicleException output = null;
        String selection = "type = ? AND id_vehicle = ?";
        String[] selectionArgs = new String[]{type, Integer.toString(getId())};
        Cursor cursor = context.getContentResolver().query(AttachmentsVehicleExceptionProvider.CONTENT_URI, null, selection, selectionArgs, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                output = AttachmentVehicleException.fromCursor(cursor);
            }
            cursor.close();
        }
        return output;
    }

    private static Boolean isToDeletePhoto(Photo p) { return  p.getStatus() == Photo.Status.TO_DEL; }

    private static Boolean isToAddPhoto(Photo p) { return p.getStatus() == Photo.Status.TO_NEW; }

    /**
     * Counts every row the vehicles provider returns, across all offices, and returns 0 when the
     * resolver gives no cursor.
     */
    public static int count(Context ctx){
        int count = 0;
        Cursor cursor = ctx.getContentResolver().query(VehiclesProvider.CONTENT_URI,null, null, null, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Requires a non-zero id, a non-empty plate number, non-negative gaz and km, a status from 0
     * to 4 and a revision above 0. For example, id 5, plate "AB", gaz 10, km 0, status 2 and
     * revision 0 gives false because of the revision alone. When the id is 0, the other checks are
     * skipped.
     */
    public boolean isValid(){

        boolean isValid = 0 != getId();

        if(isValid){
            isValid = null != getPlateNumber() && !getPlateNumber().isEmpty()
                    && 0 <= getGaz()
                    && 0 <= getKm()
                    && 0 <= getStatus() && getStatus() <= 4
                    && 0 < getRevision();
        }

        return isValid;
    }

    public boolean isMaterial(){
        // An exact, case-sensitive comparison with "MATERIAL", evaluated on type.
        return this.type.equals(TYPE_MATERIAL);
    }

    /**
     * Checks the provider for a row whose _ID equals this instance's id; it does not compare any
     * other field.
     */
    public boolean exists(Context context) {
        boolean output = false;
        String selection = BaseColumns._ID + " = ?";
        String[] selectionArgs = new String[]{Integer.toString(id)};
        Cursor cursor = context.getContentResolver().query(VehiclesProvider.CONTENT_URI, null, selection, selectionArgs, null);
        if (cursor != null) {
            int count = cursor.getCount();
            output = (count > 0);
            cursor.close();
        }
        return output;
    }

    @NonNull
    public List<Photo> getPhotosForStatuses(Context context, Integer... statuses){

        ArrayList<Photo> vehiclePhotos = Photo.getPhotosByVehicleAndStatuses(context, id, statuses);

        Collections.sort(vehiclePhotos, (a, b) -> comparePhotos(a, b));

        // Keeps the photos that match one of the photo positions
        return Lists.filterMatchingAny(vehiclePhotos,
                Arrays.asList(PhotoPosition.values()),
                (x,y) -> isPhotoOfPosition(context, x, y));
    }

    @NonNull
    public List<Photo> getDistinctPhotos(Context context){

        List<Photo> photos = getPhotosForStatuses(context, Photo.Status.TO_NEW);
        LinkedHashMap<Integer, Photo> position2Photo = new LinkedHashMap<>();

        for(Photo ph : photos){
            position2Photo.put(ph.getIdDamagePosition(), ph);
        }

        return new ArrayList<>(position2Photo.values());
    }

    /**
     * Counts every photo of this vehicle in TO_DEL status, without the position filter that
     * getPhotosForStatuses applies.
     */
    public int countToDeletePhotos(Context context){

        ArrayList<Photo> photos =
                Photo.getPhotosByVehicle(context, (getId()));

        return Lists.filter(photos, (p) -> isToDeletePhoto(p)).size();
    }

    /**
     * Counts TO_NEW photos over all of this vehicle's photos, so it can exceed the count from
     * getPhotosForStatuses, which drops photos with no matching position.
     */
    public int countToAddPhotos(Context context){

        ArrayList<Photo> photos =
                Photo.getPhotosByVehicle(context, (getId()));

        return Lists.filter(photos, (p) -> isToAddPhoto(p)).size();
    }

    /**
     * The count comes from Photo.getPhotosExcludingDamagePositions for this vehicle's id.
     */
    public int countPhotos(Context context) {
        return Photo.getPhotosExcludingDamagePositions(context, getId()).size();
    }

    public String getCategoryName(){
        return this.categoryName;
    }

    public String getColor() {
        return color;
    }

    /**
     * Compares the number of position-matched TO_NEW photos with the number of PhotoPosition
     * values. For example, with 6 positions, exactly 6 such photos gives true.
     */
    public boolean hasAllPhotos(Context context){
        return getPhotosForStatuses(context, Photo.Status.TO_NEW).size() == PhotoPosition.values().length;
    }

    public int getAdblue() {
        return adblue;
    }

    public void setAdblue(int adblue) {
        this.adblue = adblue;
    }

    public String getContractNumber() {
        return contractNumber;
    }

    public void setContractNumber(String contractNumber) {
        this.contractNumber = contractNumber;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    @Nullable
    public AttachmentVehicle getCguAttachment(Context context) {
        return findAttachment(context, "cgu");
    }

    public double getAdditionalPrice() {
        return additionalPrice;
    }

    public void setAdditionalPrice(double additionalPrice) {
        this.additionalPrice = additionalPrice;
    }

    public int getAvailable() {
        return available;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    @Nullable
    public AttachmentVehicle getPracticalSheetAttachment(Context context) {
        return findAttachment(context, "practical_sheet_and_rates");
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Float getDeductibleInsurance() {
        return deductibleInsurance;
    }

    public void setDeductibleInsurance(Float deductibleInsurance) {
        this.deductibleInsurance = deductibleInsurance;
    }

    public void setDescription(String mDescription) {
        this.description = mDescription;
    }

    public String getDescription() {
        return description;
    }

    public String getEnergy() {
        return energy;
    }

    public void setEnergy(String energy) {
        this.energy = energy;
    }

    /**
     * Returns null and logs when context is null. A null energy or any value not listed below
     * yields the item_default string. The four known values pick indices 0 to 3 of
     * energy_types_light, so that array's order must follow this switch.
     */
    public String getEnergyLabel(Context context) {

        if (context == null){
            Log.e(LOG_TAG, "Context is null in getEnergyType");
            return null;
        }

        if (this.energy == null){
            return context.getString(R.string.item_default);
        }

        String[] types = context.getResources().getStringArray(R.array.energy_types_light);
        String label;

        switch (this.energy) {
            case "diesel":
                label = types[0];
                break;
            case "essence":
                label = types[1];
                break;
            case "electric":
                label = types[2];
                break;
            case "hybrid":
                label = types[3];
                break;
            default:
                label = context.getString(R.string.item_default);
        }
        return label;
    }


    public void setEquipmentProfileId(int equipmentProfileId) {
        this.equipmentProfileId = equipmentProfileId;
    }

    public int getEquipmentProfileId() {
        return equipmentProfileId;
    }

    public void setFlagValid(int flagValid) {
        this.flagValid = flagValid;
    }

    public int getFlagValid() {
        return flagValid;
    }

    @Nullable
    public EquipmentProfile getEquipmentProfile(Context ctx){

        if (null == profile){
            profile =  EquipmentProfile.findById(ctx, equipmentProfileId);
        }
        return profile;
    }

    public int getReassignedIdOffice() {
        return reassignedIdOffice;
    }

    public int getRevision() {
        return revision;
    }

    public void setGaz(int gaz) {
        this.gaz = gaz;
    }

    /**
     * Reads the V contract view for contracts of this vehicle whose state is 0 or 1, and builds
     * each row with Contract.fromCursorWithVehicle. It returns an empty list when there is none.
     */
    public List<Contract> getContracts(final Context context){
        final List<Contract> contracts = new ArrayList<>();
        final String selection = "id_vehicle =? AND (state =? OR state =?)";
        final String[] selectionArgs = {String.valueOf(this.id), String.valueOf(0), String.valueOf(1)};
        final Cursor cursor = context.getContentResolver().query(VContractProvider.CONTENT_URI, null, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    final Contract contract = Contract.fromCursorWithVehicle(context, cursor);
                    contracts.add(contract);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return contracts;
    }

    public int getGaz() {
        return gaz;
    }

    public int getTimeMeter() {
        return timeMeter;
    }

    /**
     * Any exception is printed and swallowed, so the caller gets no signal when the insert does
     * not happen.
     */
    public void insert(final Context context){
        try {
            final ContentValues cv = toContentValues();

            context.getContentResolver().insert(VehiclesProvider.CONTENT_URI, cv);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes every column from toContentValues to the row whose _ID equals this id, including _ID
     * itself. As in insert, exceptions are printed and swallowed.
     */
    public void update(final Context context){
        ContentValues cv;
        final String selection = BaseColumns._ID+"=?";
        String[] selectionArgs = new String[] {Integer.toString(getId())};
        try {
            cv = toContentValues();
            context.getContentResolver().update(VehiclesProvider.CONTENT_URI, cv, selection, selectionArgs);
            cv.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the same 22 columns that fromCursorWithOptionalFields reads, under the same names, so
     * a round trip keeps them. color, categoryName, contractNumber, photos and profile are not
     * included. The 18 passed to the constructor is only an initial capacity, and the map grows
     * past it.
     */
    public ContentValues toContentValues() {
        final ContentValues cv = new ContentValues(18);
        cv.put(BaseColumns._ID, getId());
        cv.put("idoffice", getIdOffice());
        cv.put("revision", getRevision());
        cv.put("plate_number", getPlateNumber());
        cv.put("descr", getDescription());
        cv.put("id_category", getIdCategory());
        cv.put("energy", getEnergy());
        cv.put("gaz", getGaz());
        cv.put("km", getKm());
        cv.put("type", getType());
        cv.put("reassigned_id_office", getReassignedIdOffice());
        cv.put("deductible_insurance", getDeductibleInsurance());
        cv.put("additional_price", getAdditionalPrice());
        cv.put("package_included", getPackageIncluded());
        cv.put("equipment_profile_id", getEquipmentProfileId());
        cv.put("serial_number", getSerialNumber());
        cv.put("id_remote", getIdRemote());
        cv.put("adblue", getAdblue());
        cv.put("time_meter", getTimeMeter());
        cv.put("status", getStatus());
        cv.put("flag_valid", getFlagValid());
        cv.put("available", getAvailable());
        return cv;
    }

    public int getStatus() {
        return status;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Queries the contracts provider itself, not the V view used by getContracts, for contracts of
     * this vehicle with status 3. Only the row count is used, and the method returns false when
     * the resolver gives no cursor.
     */
    public boolean hasSignedContract(final Context context){
        final String selection = "id_vehicle = ? AND status = ?";
        final String[] args = { String.valueOf(this.id), String.valueOf(3) };

        final Cursor cursor = context.getContentResolver().query(ContractsProvider.CONTENT_URI, null, selection,args, null);
        if (null != cursor) {
            final int count = cursor.getCount();
            cursor.close();
            return count > 0;
        }

        return false;
    }

    /**
     * True when the attachment-exception provider holds a practical_sheet_and_rates entry for this
     * vehicle.
     */
    public boolean hasPracticalSheet(Context ctx) {

        return null != findAttachmentException(ctx, "practical_sheet_and_rates");
    }

    public String getType(){
        return this.type;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "Vehicle{" +
                "status=" + status +
                ", id=" + id +
                ", revision=" + revision +
                ", description='" + description + '\'' +
                ", color='" + color + '\'' +
                ", gaz=" + gaz +
                ", km=" + km +
                ", available=" + available +
                ", idOffice=" + idOffice +
                ", plateNumber='" + plateNumber + '\'' +
                ", energy='" + energy + '\'' +
                ", deductibleInsurance=" + deductibleInsurance +
                ", type='" + type + '\'' +
                ", idCategory=" + idCategory +
                ", packageIncluded=" + packageIncluded +
                ", additionalPrice=" + additionalPrice +
                ", adblue=" + adblue +
                ", timeMeter=" + timeMeter +
                ", equipmentProfileId=" + equipmentProfileId +
                ", serialNumber='" + serialNumber + '\'' +
                ", photos=" + photos +
                ", flagValid=" + flagValid +
                ", contractNumber='" + contractNumber + '\'' +
                ", categoryName='" + categoryName + '\'' +
                ", reassignedIdOffice=" + reassignedIdOffice +
                ", profile=" + profile +
                '}';
    }
}
