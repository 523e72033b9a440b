/*
 * Uploads vehicles and contracts to the backend, each after the new photos of its vehicle. Each
 * public entry point first sends, one at a time, every photo whose status is NEW through
 * uploadPicture, and records a failed attempt for each photo that fails. Only when no photo has
 * failed does it send the vehicle or contract as a multipart request; a failed send is recorded
 * too. The private upload methods run Retrofit calls synchronously with execute(). They return
 * null on success and an ApiResult describing the failure otherwise, so callers must run them off
 * the main thread.
 */
package com.jaltenix.mc.ed.network;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaltenix.mc.equipment.MainApplication;
import com.jaltenix.mc.ed.data.contentproviders.UploadAttemptsProvider;
import com.jaltenix.mc.ed.data.model.Agent;
import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.model.Office;
import com.jaltenix.mc.ed.data.model.Option;
import com.jaltenix.mc.ed.data.model.Photo;
import com.jaltenix.mc.ed.data.model.Vehicle;
import com.jaltenix.mc.ed.data.model.upload.Accessory;
import com.jaltenix.mc.ed.data.model.upload.UpdateContract;
import com.jaltenix.mc.ed.data.model.upload.UploadAttempt;
import com.jaltenix.mc.ed.data.model.upload.UploadPicture;
import com.jaltenix.mc.ed.data.synchronization.UploadJsonBuilder;
import com.jaltenix.mc.mrz.utils.DateUtils;
import com.jaltenix.mc.mrz.utils.UploadHashTask;
import com.jaltenix.mc.mrz.utils.UploadAttemptRecorder;
import api.ApiResult;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class UploadManager {

    private static final String LOG_TAG = "b";

    public static final long CONNECT_TIMEOUT = 20L;
    public static final long WRITE_TIMEOUT = 20L;
    public static final long READ_TIMEOUT = 45L;

    /**
     * Used for content resolver and preference access in recordAttempt, in uploadContract and in
     * the success branch of uploadVehicle, and as the context of every UploadAttemptRecorder, even
     * where a method also receives its own context.
     */
    private Context context;

    public UploadManager(Context context) {
        this.context = context;
    }

    private void recordContractAttempt(UploadAttempt.Type type, Contract contract) {
        recordAttempt(type, null, contract, null);
    }

    private void recordPhotoAttempt(UploadAttempt.Type type, Photo photo) {
        recordAttempt(type, photo, null, null);
    }

    /**
     * Add or update an upload attempt in contentProvider
     * @param type Upload attempt type
     * @param photo If photo attempt
     * @param contract If contract attempt
     * @param vehicle If vehicle attempt
     */
    private void recordAttempt (UploadAttempt.Type type, Photo photo, Contract contract, Vehicle vehicle){
        // photoName stays empty and idObject stays 0 for the types that do not use them. The
        // insert branch uses only the field that matches the type.
        String selection, photoName = "";
        int idObject = 0;
        String[] selectionArgs;

        // Photo attempts are keyed by photo name; contract and vehicle attempts are keyed by the
        // object's id in the id_object column. A null type throws NullPointerException at this
        // switch.
        switch (type) {
            case PHOTO:
                photoName = photo.getName();
                selection = "name = ? ";
                selectionArgs = new String[]{photoName};
                break;

            case CONTRACT:
                idObject = contract.getId();
                selection = "id_object = ?";
                selectionArgs = new String[]{Integer.toString(idObject)};
                break;

            case VEHICLE:
                idObject = vehicle.getId();
                selection = "id_object = ?";
                selectionArgs = new String[]{Integer.toString(idObject)};
                break;

            default:
                throw new IllegalArgumentException("Unknown Type " + type);
        }

        UploadAttempt uploadAttempt = null;

        //check if attempt already exist for item
        Cursor cursor = context.getContentResolver().query(UploadAttemptsProvider.CONTENT_URI, null, selection, selectionArgs, null);
        if(cursor != null)
        {
            // Only the first matching row is read. It is enough to tell whether an attempt exists
            // and to take its current count.
            if(cursor.moveToFirst())
            {
                uploadAttempt = UploadAttempt.fromCursor(cursor);
            }
            cursor.close();
        }

        //attempt already exists, update its information
        if(uploadAttempt != null)
        {
            ContentValues values = new ContentValues();
            // Existing attempt: last_occurrence is set to now and count goes up by one, so a count
            // of 2 becomes 3. first_occurrence is left as it was.
            values.put("last_occurrence", System.currentTimeMillis());
            values.put("count", uploadAttempt.getCount() + 1);
            // The same selection as the query is used, so every row matching the name or id is
            // updated, not only the first.
            context.getContentResolver().update(UploadAttemptsProvider.CONTENT_URI, values, selection, selectionArgs);
        }
        else //create it
        {
            // New attempt: only the key field matching the type is set, together with the type and
            // first_occurrence. The other columns get whatever UploadAttempt puts into its content
            // values.
            uploadAttempt = new UploadAttempt();
            if(type == UploadAttempt.Type.PHOTO)
            {
                uploadAttempt.setName(photoName);
            }
            else
            {
                uploadAttempt.setIdObject(idObject);
            }
            uploadAttempt.setType(type);
            uploadAttempt.setFirstOccurrence(System.currentTimeMillis());

            context.getContentResolver().insert(UploadAttemptsProvider.CONTENT_URI, uploadAttempt.toContentValues());
        }
    }

    private void recordVehicleAttempt(UploadAttempt.Type type, Vehicle vehicle) {
        recordAttempt(type, null, null, vehicle);
    }

    @Nullable
    private ApiResult uploadContract(Contract contract, String accessToken, String picturePath) {
        // Start time for the duration logged once the response arrives.
        long startDate = System.currentTimeMillis();

        UploadJsonBuilder uploadJsonBuilder = new UploadJsonBuilder();
        // The access token goes to the JSON builder, so the credentials travel inside the contract
        // JSON part rather than as a separate part.
        String contractInfoJson = uploadJsonBuilder.buildContractJson(context, contract, accessToken);


        // Retrofit is built on the base URL from preferences. The actual endpoint is passed as the
        // first argument of the call further down.
        Retrofit retrofit = ApiClient.ServiceFactory.createService(NetworkUrls.getBaseUrl(context));

        RentalBackendApi rentalBackendInterface = retrofit.create(RentalBackendApi.class);

        // An empty string is sent when no backend version has been stored.
        String backendVersion = PreferenceManager.getDefaultSharedPreferences(context).getString("BackendVersion", "");

        //Encode ContractInfo + signatures for multipart
        RequestBody requestVersionFile = RequestBody.create(MediaType.parse("multipart/form-data"), backendVersion);
        // Signature files are resolved under picturePath by the names stored on the contract. Each
        // file is sent together with its hash so the server can check it.
        File agentSignatureFile = new File(picturePath + "/" + contract.getAgentSignature());
        RequestBody requestAgentSignatureFile = RequestBody.create(MediaType.parse("multipart/form-data"), agentSignatureFile);
        RequestBody requestAgentSigHash = RequestBody.create(MediaType.parse("multipart/form-data"), DateUtils.getFileHash(agentSignatureFile.getPath()));

        File clientSignatureFile = new File(picturePath + "/" + contract.getClientSignature());
        RequestBody requestClientSignatureFile = RequestBody.create(MediaType.parse("multipart/form-data"), clientSignatureFile);
        RequestBody requestClientSigHash = RequestBody.create(MediaType.parse("multipart/form-data"), DateUtils.getFileHash(clientSignatureFile.getPath()));

        RequestBody requestContract = RequestBody.create(MediaType.parse("multipart/form-data"), contractInfoJson);
        // The hash of the contract JSON lets the server check the JSON part separately from the
        // signature files.
        RequestBody requestContractHash = RequestBody.create(MediaType.parse("multipart/form-data"), UploadHashTask.sha1Hex(contractInfoJson));
        RequestBody requestAgentSignatureName = RequestBody.create(MediaType.parse("multipart/form-data"), contract.getAgentSignature());
        RequestBody requestClientSignatureName = RequestBody.create(MediaType.parse("multipart/form-data"), contract.getClientSignature());

        // Argument order must follow the parameter order of updateContract in RentalBackendApi,
        // since every part is a RequestBody and a swap would not cause a compile error.
        Call<UpdateContract> call = rentalBackendInterface.updateContract(
                NetworkUrls.getApiBaseUrl(context),
                requestVersionFile,
                requestContract,
                requestContractHash,
                requestAgentSignatureName,
                requestClientSignatureName,
                requestAgentSigHash,
                requestClientSigHash,
                requestAgentSignatureFile,
                requestClientSignatureFile);
        try {

            // Blocking call. Network failures and conversion failures below surface as IOException
            // and are caught at the end.
            Response<UpdateContract> response = call.execute();

            ApiResult result;

            // The duration is logged before the status code is examined, so failed responses are
            // timed too.
            DateUtils.logDuration("updateContract", startDate, System.currentTimeMillis());

            switch (response.code()) {

                // 503 also tells in-app listeners about maintenance through a local
                // ACTION_MAINTENANCE broadcast.
                case 503:
                    //Maintenance
                    Intent maintenanceIntent = new Intent("ACTION_MAINTENANCE");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(maintenanceIntent);
                    result = new ApiResult("Server is in maintenance", 503);
                    break;

                case 402:
                    //No credits left
                    Log.w(LOG_TAG, "Contract upload - 402 Error no credits");

                    // On 402, the error body is parsed as an UpdateContract with the converter of
                    // the same Retrofit instance, because response.body() is null for error codes.
                    if(response.errorBody() != null) {
                        retrofit2.Converter<ResponseBody, UpdateContract> converter =
                                retrofit.responseBodyConverter(UpdateContract.class, new Annotation[0]);

                        UpdateContract contractResponse = converter.convert(response.errorBody());

                        // Status 5 is set and saved only once. A repeated 402 for a contract
                        // already at 5 neither saves it again nor repeats the broadcast.
                        if (contract.getStatus() != 5) {
                            contract.setStatus(5);
                            contract.updateInDatabase(context);

                            //Broadcast the action returned by the server
                            if (contractResponse != null) {
                                // The server's error string is used directly as the broadcast
                                // action, so local receivers must register for that exact value.
                                Intent messageIntent = new Intent(contractResponse.getError());
                                LocalBroadcastManager.getInstance(context).sendBroadcast(messageIntent);
                            }
                        }
                    }

                    result = new ApiResult("Out of credit", 402);
                    break;

                case 401:
                    //authorization problem
                    Log.w(LOG_TAG, "Contract upload - 401 Error token");
                    result = new ApiResult("Invalid token", 401);
                    break;

                case 400:
                    Log.w(LOG_TAG, "Contract upload - 400");
                    if(response.errorBody() != null){
                        // string() consumes the error body, so the server's text becomes the
                        // message and can be read only once.
                        result = new ApiResult(response.errorBody().string(), 400);
                    }
                    else {
                        result = new ApiResult("Error param", 400);
                    }
                    break;

                //Update ok
                case 200:
                    // On success, every NEW photo of the contract's vehicle is marked OLD, and any
                    // upload attempt stored under its name is deleted.
                    List<Photo> photoList = Photo.getPhotosByVehicle(context, contract.getVehicle().getId());

                    for(Photo photo : photoList)
                    {
                        if(photo.getStatus() == Photo.Status.NEW)
                        {
                            Photo.updateStatusByName(context, photo.getName(), Photo.Status.OLD);

                            //delete its uploadAttempt if existing
                            if(UploadAttempt.findByName(context, photo.getName()) != null)
                            {
                                String selection = "name = ? ";
                                String[] selectionArgs = new String[]{photo.getName()};
                                context.getContentResolver().delete(UploadAttemptsProvider.CONTENT_URI, selection, selectionArgs);
                            }
                        }
                    }

                    //delete its uploadAttempt if existing
                    List<UploadAttempt> attempts = UploadAttempt.findAllByObjectId(context, contract.getId());
                    if(!attempts.isEmpty())
                    {
                        String selection = "id_object = ? ";
                        String[] selectionArgs = new String[]{Integer.toString(contract.getId())};
                        context.getContentResolver().delete(UploadAttemptsProvider.CONTENT_URI, selection, selectionArgs);
                    }

                    // Options are marked picked up on every successful contract upload, whether it
                    // is the pickup or the return.
                    Option.markPickedUp(context, contract.getOptions());

                    // Update accessory ids
                    if(!contract.isPickedUp()) {
                        UpdateContract updateContract = response.body();

                        if(updateContract != null) {
                            List<Accessory> accessoryList = updateContract.getAccessories();
                            if(accessoryList != null) {

                                com.jaltenix.mc.ed.data.model.Accessory.deleteAll(context);

                                List<com.jaltenix.mc.ed.data.model.Accessory> accessories = contract.loadAccessories(null);
                                for(int i = 0; i < accessories.size(); i++) {
                                    Accessory accessory = accessoryList.get(i);

                                    com.jaltenix.mc.ed.data.model.Accessory accessor = accessories.get(i);
                                    accessor.setId(accessory.getId());
                                    accessor.save(context);
                                }
                            }
                        }
                    }

                    // Null signals success to uploadContractAndPhotos.
                    result = null;
                    break;

                default:
                    result = new ApiResult("Unhandled server response code", response.code());
            }

            return result;
        }
        catch(IOException e) {
            e.printStackTrace();
            // A null code marks a transport or parsing failure, as distinct from any HTTP status.
            return new ApiResult(e.getMessage(), null);
        }
    }

    /**
     * Vehicle counterpart of uploadContract. The request uses the context parameter, while the
     * database updates on success use the instance context.
     */
    @Nullable
    private ApiResult uploadVehicle(Context context, Vehicle vehicle, String accessToken) {
        long startTime = System.currentTimeMillis();

        UploadJsonBuilder uploadJsonBuilder = new UploadJsonBuilder();
        // As for contracts, the access token is embedded in the vehicle JSON.
        String vehicleInfoJson = uploadJsonBuilder.buildVehicleJson(context, vehicle, accessToken);

        Retrofit retrofit = ApiClient.ServiceFactory.createService(NetworkUrls.getBaseUrl(context));

        RentalBackendApi rentalBackendInterface = retrofit.create(RentalBackendApi.class);

        String backendVersion = PreferenceManager.getDefaultSharedPreferences(context).getString("BackendVersion", "");

        //Encode vehicle info for multipart
        RequestBody requestVersionFile = RequestBody.create(MediaType.parse("multipart/form-data"), backendVersion);
        RequestBody requestVehicle = RequestBody.create(MediaType.parse("multipart/form-data"), vehicleInfoJson);

        // The version and vehicle JSON parts follow the URL, in the order the interface declares.
        Call<ResponseBody> call = rentalBackendInterface.updateVehicle(NetworkUrls.getApiBaseUrl(context), requestVersionFile, requestVehicle);
        try {

            Response<ResponseBody> response = call.execute();

            ApiResult result;

            DateUtils.logDuration("updateVehicle", startTime, System.currentTimeMillis());

            switch (response.code()) {

                case 503:
                    //Maintenance
                    Intent maintenanceIntent = new Intent("ACTION_MAINTENANCE");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(maintenanceIntent);
                    result = new ApiResult("Server is in maintenance", 503);
                    break;

                case 400:
                    // Unlike the contract upload, a 400 here ignores any error body and always
                    // reports the fixed message.
                    Log.w(LOG_TAG, "Vehicle upload - 400 Error params missing");
                    result = new ApiResult("Error param", 400);
                    break;

                case 401:
                    //authorization problem
                    Log.w(LOG_TAG, "Vehicle upload - 401 Error token");
                    result = new ApiResult("Invalid token", 401);
                    break;

                //Update ok
                case 200:
                    // Same cleanup as a successful contract upload: NEW photos become OLD and
                    // their name-keyed attempts are removed, then the vehicle's id-keyed attempts.
                    List<Photo> photoList = Photo.getPhotosByVehicle(context, vehicle.getId());

                    for(Photo photo : photoList)
                    {
                        if(photo.getStatus() == Photo.Status.NEW)
                        {
                            Photo.updateStatusByName(this.context, photo.getName(), Photo.Status.OLD);

                            //delete its uploadAttempt if existing
                            if(UploadAttempt.findByName(this.context, photo.getName()) != null)
                            {
                                String selection = "name = ? ";
                                String[] selectionArgs = new String[]{photo.getName()};
                                this.context.getContentResolver().delete(UploadAttemptsProvider.CONTENT_URI, selection, selectionArgs);
                            }
                        }
                    }

                    //delete its uploadAttempt if existing
                    List<UploadAttempt> attempts = UploadAttempt.findAllByObjectId(this.context, vehicle.getId());
                    if(!attempts.isEmpty())
                    {
                        String selection = "id_object = ? ";
                        String[] selectionArgs = new String[]{Integer.toString(vehicle.getId())};
                        this.context.getContentResolver().delete(UploadAttemptsProvider.CONTENT_URI, selection, selectionArgs);
                    }

                    //Move the vehicle to its reassigned office, if any
                    if(vehicle.getReassignedIdOffice() != 0)
                    {
                        vehicle.setIdOffice(vehicle.getReassignedIdOffice());
                    }

                    // Status and any office change are set in memory first and written together by
                    // the single update call.
                    vehicle.setStatus(Vehicle.Status.REMOTE_AVAILABLE);

                    vehicle.update(this.context);

                    result = null;
                    break;

                default:
                     // Any other status, including 500, is reported with its code and a generic
                     // message.
                     result = new ApiResult("Unhandled server response code", response.code());
            }

            return result;
        }
        catch(IOException e) {
            e.printStackTrace();
            return new ApiResult(e.getMessage(), null);
        }
    }

    /**
     * Sends one photo file with its metadata, and on success stores the server-assigned id on the
     * local photo. Returns null only in that case.
     */
    @Nullable
    private ApiResult uploadPicture(Context context, Agent agent, Photo photo, Vehicle vehicle) {
        long startTime = System.currentTimeMillis();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing app GUID is sent as the literal fallback value rather than failing the upload.
        String appGuid = sharedPreferences.getString("appGuid", "noAppGuid");

        Retrofit retrofit = ApiClient.ServiceFactory.createService(NetworkUrls.getBaseUrl(context));

        RentalBackendApi rentalBackendInterface = retrofit.create(RentalBackendApi.class);

        // The file is looked up in the app's external pictures directory by display name, and that
        // name is also sent as the name part.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), photo.getDisplayName());
        String backendVersion = sharedPreferences.getString("BackendVersion", "");

        //Encode pictureInfo + image for multipart
        RequestBody requestVersionFile = RequestBody.create(MediaType.parse("multipart/form-data"), backendVersion);
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // The file hash is sent alongside the file so the server can check the upload.
        RequestBody requestSigHash = RequestBody.create(MediaType.parse("multipart/form-data"), DateUtils.getFileHash(file.getPath()));
        RequestBody accessTokenRequest = RequestBody.create(MediaType.parse("multipart/form-data"), agent.getToken());
        RequestBody appGuidRequest = RequestBody.create(MediaType.parse("multipart/form-data"), appGuid);
        RequestBody idVehicleRequest = RequestBody.create(MediaType.parse("multipart/form-data"), Integer.toString(vehicle.getId()));
        RequestBody dateRequest = RequestBody.create(MediaType.parse("multipart/form-data"), Long.toString(photo.getDate()));
        RequestBody damageTypeRequest = RequestBody.create(MediaType.parse("multipart/form-data"), Long.toString(photo.getIdDamageType()));
        RequestBody damagePositionRequest = RequestBody.create(MediaType.parse("multipart/form-data"), Long.toString(photo.getIdDamagePosition()));
        RequestBody nameRequest = RequestBody.create(MediaType.parse("multipart/form-data"), photo.getDisplayName());
        // The office part is the current office at upload time, not an office stored with the
        // photo.
        RequestBody officeRequest = RequestBody.create(MediaType.parse("multipart/form-data"), Integer.toString(Office.getCurrent(context).getId()));

        Call<UploadPicture> call = rentalBackendInterface.uploadPicture(
                NetworkUrls.getApiBaseUrl(context),
                requestVersionFile,
                accessTokenRequest,
                appGuidRequest,
                officeRequest,
                idVehicleRequest,
                dateRequest,
                damageTypeRequest,
                damagePositionRequest,
                nameRequest,
                requestSigHash,
                requestFile);
        try {

            Response<UploadPicture> response = call.execute();

            DateUtils.logDuration("uploadPicture", startTime, System.currentTimeMillis());

            switch (response.code()) {
                // 201 counts as success only if a body was returned and it carries a non-zero id.
                // A missing body or an id of 0 is reported as a failure, even though the status is
                // 201.
                case 201:
                    UploadPicture uploadPicture = response.body();

                    if(uploadPicture == null)
                    {
                        return new ApiResult("Response body is null", 201);
                    }

                    if(uploadPicture.getId() != 0)
                    {
                        Log.d(LOG_TAG, "uploadPicture: picture name = " + photo.getName());

                        // The server id is written to the photo matched by display name, the same
                        // name used to find the file.
                        Photo.updateIdByName(context, photo.getDisplayName(), Integer.toString(uploadPicture.getId()));

                        return null;
                    }
                    else
                    {
                        return new ApiResult("Upload picture id is 0", 201);
                    }

                case 503:
                    //Maintenance
                    Intent maintenanceIntent = new Intent("ACTION_MAINTENANCE");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(maintenanceIntent);
                    return new ApiResult("Server is in maintenance", 503);

                case 400:
                    //Wrong param
                    return new ApiResult("Error param", 400);

                // Unlike the other two upload methods, 500 gets its own message here.
                case 500:
                    return new ApiResult("Server error", 500);

                default:
                    return new ApiResult("Unhandled server response code", response.code());
            }
        }
        catch(IOException e) {
            e.printStackTrace();
            return new ApiResult(e.getMessage(), null);
        }
    }

    /**
     * Uploads the NEW photos of the contract's vehicle, then the contract if none of them failed.
     * Returns true only when the contract itself was accepted.
     */
    public boolean uploadContractAndPhotos(Contract contract, String accessToken, String picturePath) {

        long startTime = System.currentTimeMillis();

        // A contract already picked up is being returned, so the return agent's token is used for
        // the photos; otherwise the pickup agent's.
        Agent agent = contract.isPickedUp() ? contract.getReturnAgent() : contract.getPickupAgent();

        ArrayList<Photo> uploadPhotos = Photo.getPhotosByVehicle(context, contract.getVehicle().getId());


        ArrayList<Boolean> isPictureUploadedList = new ArrayList<>();
        boolean isContractUploaded = false;
        // Every NEW photo is attempted even after one fails, so each failure gets its own recorded
        // attempt in one pass.
        for(Photo picture : uploadPhotos)
        {
            if(picture.status == Photo.Status.NEW)
            {
                ApiResult result = uploadPicture(context, agent, picture, contract.getVehicle());
                boolean isUploadPictureOk = result == null;
                Log.d(LOG_TAG, "isPictureUploaded = " + isUploadPictureOk);

                if(!isUploadPictureOk) {
                    // Failures are recorded through UploadAttemptRecorder, with the ApiResult
                    // attached, so retries can take the reason into account.
                    UploadAttemptRecorder record = new UploadAttemptRecorder(context, UploadAttempt.Type.PHOTO, picture);
                    record.setResult(result);
                    record.recordAttempt();
                }

                isPictureUploadedList.add(isUploadPictureOk);
            }
        }

        // The contract is sent only if no photo failed. With no NEW photos the list is empty and
        // the contract is still sent.
        if (!isPictureUploadedList.contains(false)) {
            ApiResult result = uploadContract(contract, accessToken, picturePath);
            boolean isUploadContractOk = result == null;

            if(!isUploadContractOk) {
                UploadAttemptRecorder record = new UploadAttemptRecorder(context, UploadAttempt.Type.CONTRACT, contract);
                record.setResult(result);
                record.recordAttempt();
            }

            isContractUploaded = isUploadContractOk;
        }

        Log.d(LOG_TAG, "isContractUploaded = " + isContractUploaded);

        DateUtils.logDuration("complete contract upload", startTime, System.currentTimeMillis());

        // False covers both a photo failure, where the contract is never sent, and a failed
        // contract upload.
        return isContractUploaded;
    }

    /**
     * Upload of the picture is in charge of the vehicle upload
     *
     * @param application MainApplication used as context
     * @param vehicle the vehicle to upload
     * @param accessToken The current user token
     * @param agent The agent uploading the pictures
     * @return True if upload is OK, false otherwise
     */
    public boolean uploadVehicleAndPhotos(MainApplication application, Vehicle vehicle, String accessToken, Agent agent) {

        long startTime = System.currentTimeMillis();

        // Photos are looked up through the application's base context, while the instance context
        // is still used for recording attempts.
        ArrayList<Photo> uploadPhotos = Photo.getPhotosByVehicle(application.getBaseContext(), vehicle.getId());


        ArrayList<Boolean> isPictureUploadedList = new ArrayList<>();
        boolean isUploadVehicleOk = false;
        for(Photo picture : uploadPhotos)
        {
            // Only NEW photos are uploaded; photos already marked OLD by an earlier success are
            // skipped.
            if(picture.status == Photo.Status.NEW)
            {
                ApiResult result = uploadPicture(application, agent, picture, vehicle);
                boolean isUploadPictureOk = result == null;
                Log.d(LOG_TAG, "isPictureUploaded = " + isUploadPictureOk);

                if(!isUploadPictureOk) {
                    UploadAttemptRecorder record = new UploadAttemptRecorder(context, UploadAttempt.Type.PHOTO, picture);
                    record.setResult(result);
                    record.recordAttempt();
                }

                isPictureUploadedList.add(isUploadPictureOk);
            }
        }

        // Same rule as for contracts: a single photo failure keeps the vehicle from being sent in
        // this pass, and an empty list still lets it go.
        if (!isPictureUploadedList.contains(false)) {
            // The vehicle request uses the application context, while the database updates on
            // success use the instance context.
            ApiResult result = uploadVehicle(application.getApplicationContext(), vehicle, accessToken);
            boolean isUploadVehicleOk_ = result == null;

            if(!isUploadVehicleOk_) {
                UploadAttemptRecorder record = new UploadAttemptRecorder(context, UploadAttempt.Type.VEHICLE, vehicle);
                record.setResult(result);
                record.recordAttempt();
            }

            isUploadVehicleOk = isUploadVehicleOk_;
        }

        Log.d(LOG_TAG, "isUploadVehicleOk = " + isUploadVehicleOk);

        DateUtils.logDuration("complete vehicle upload", startTime, System.currentTimeMillis());

        // True only when every NEW photo and then the vehicle itself were accepted.
        return isUploadVehicleOk;
    }
}
