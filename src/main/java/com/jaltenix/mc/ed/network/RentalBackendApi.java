/*
 * Describes the HTTP calls a client makes to a rental backend: creating contracts, customers and
 * vehicles, uploading signatures, vehicle pictures and zip archives, polling synchronisation and
 * app-update status, and downloading files. Retrofit builds the implementation at runtime, so each
 * method only declares how its arguments become the URL, query string or request body. Create
 * calls send form fields, upload and update calls send multipart parts the caller has already
 * wrapped as RequestBody, and status calls use query parameters. Nothing runs until the caller
 * executes or enqueues the returned Call.
 */
package com.jaltenix.mc.ed.network;

import app.dto.VehicleWithPhotosDto;

import com.jaltenix.mc.ed.data.model.AppUpdate;
import com.jaltenix.mc.ed.data.model.CreateContract;
import com.jaltenix.mc.ed.data.model.CreateCustomer;
import com.jaltenix.mc.ed.data.model.CreateVehicle;
import com.jaltenix.mc.ed.data.model.synchronization.CompactStatus;
import com.jaltenix.mc.ed.data.model.synchronization.GetUpdate.GetUpdateBody;
import com.jaltenix.mc.ed.data.model.synchronization.SynchroStatus;
import com.jaltenix.mc.ed.data.model.synchronization.Update;
import com.jaltenix.mc.ed.data.model.upload.UpdateContract;
import com.jaltenix.mc.ed.data.model.upload.UploadPicture;
import com.jaltenix.mc.ed.data.model.upload.UploadZip;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Every endpoint here except getFileFromUrl builds its path under rootPath. rootPath
 * is marked encoded, so its slashes stay segment separators instead of becoming %2F; for example,
 * "api/v2" yields api/v2/contract/create. Each returned Call runs only once, so clone it to retry.
 */
public interface RentalBackendApi {

    /**
     * Form fields are sent as application/x-www-form-urlencoded. Primitive arguments are always
     * sent, with booleans written as "true" or "false". The boxed Float excessAmount may be null,
     * and Retrofit then leaves that field out of the body.
     */
    @FormUrlEncoded
    @POST("{rootPath}/contract/create")
    Call<CreateContract> createContract(
            @Path(value = "rootPath", encoded = true) String rootPath,
            @Field("auto_number") boolean autoNumber,
            @Field("number") String number,
            @Field("vehicle") int vehicle,
            @Field("customer") int customer,
            @Field("allowance") boolean allowance,
            @Field("excess_amount") Float excessAmount,
            @Field("invoice_auto_number") boolean invoiceAutoNumber,
            @Field("invoice_number") String invoiceNumber,
            @Field("expected_departure_date") String expectedDepartureDate,
            @Field("expected_return_date") String expectedReturnDate,
            @Field("quotation") double quotation,
            @Field("company") int company,
            @Field("office") int office
    );

    /**
     * Each part name becomes the quoted name in its Content-Disposition header. The two file part
     * names close that quote early and append a filename, so the header names agentSign.jpg or
     * clientSign.jpg and the part arrives as a file upload. The SHA and file-name parts travel
     * beside the files they describe.
     */
    @Multipart
    @POST("{rootPath}/contract/update")
    Call<UpdateContract> updateContract(
            @Path(value = "rootPath", encoded = true) String rootPath,
            @Part("backendVersion") RequestBody backendVersion,
            @Part("data") RequestBody contract,
            @Part("dataSHA") RequestBody dataSha,
            @Part("agentFileName") RequestBody agentFileName,
            @Part("clientFileName") RequestBody clientFileName,
            @Part("agentSignSHA") RequestBody agentSignSha,
            @Part("clientSignSHA") RequestBody clientSignSha,
            @Part("agentFile\"; filename=\"agentSign.jpg\" ") RequestBody agentSign,
            @Part("clientFile\"; filename=\"clientSign.jpg\" ") RequestBody clientSign
    );

    /**
     * Every String field that is passed as null is omitted rather than sent empty. The two ints,
     * company and office, are always present. Dates are plain strings here, so the caller must
     * format them the way the backend expects.
     */
    @FormUrlEncoded
    @POST("{rootPath}/customer/create")
    Call<CreateCustomer> createCustomer(
            @Path(value = "rootPath", encoded = true) String rootPath,
            @Field("auto_number") boolean autoNumber,
            @Field("code") String code,
            @Field("firstname") String firstname,
            @Field("lastname") String lastname,
            @Field("email") String email,
            @Field("phone") String phone,
            @Field("address") String address,
            @Field("city") String city,
            @Field("zip_code") String zipCode,
            @Field("birth_date") String birthDate,
            @Field("birth_location") String birthLocation,
            @Field("birth_zipcode") String birthZipcode,
            @Field("company_name") String companyName,
            @Field("company") int company,
            @Field("office") int office,
            @Field("document_type") String documentType,
            @Field("document_number") String documentNumber,
            @Field("document_issued_date") String documentIssuedDate,
            @Field("document_issued_authority") String documentIssuedAuthority,
            @Field("document_issued_zipcode") String documentIssuedZipcode,
            @Field("document_expiry_date") String documentExpiryDate,
            @Field("document_birth_date") String documentBirthDate
    );

    /**
     * The query key "token" is filled from the parameter apiKey, so the URL carries token=..., not
     * apiKey=.... Unlike getSynchroStatus, idOffice is a String here, so a null leaves it out of
     * the query.
     */
    @GET("{rootPath}/application/getUpdateAPK")
    Call<AppUpdate> getUpdateApk(
            @Path(value = "rootPath", encoded = true) String rootPath,
            @Query("token") String apiKey,
            @Query("appCode") String appCode,
            @Query("appGuid") String appGuid,
            @Query("idOffice") String idOffice,
            @Query("apiLevel") int apiLevel
    );

    /**
     * idOffice is a primitive int, so it is always present in the query. A null guid or license is
     * dropped from the URL rather than sent empty.
     */
    @GET("{rootPath}/application/getSynchroStatus")
    Call<SynchroStatus> getSynchroStatus(
            @Path(value = "rootPath", encoded = true) String rootPath,
            @Query("token") String apiKey,
            @Query("idOffice") int idOffice,
            @Query("guid") String guid,
            @Query("license") String license
    );

    /**
     * GetUpdateBody is serialised by whichever converter the Retrofit instance was built with, and
     * it becomes the whole POST body. No form or multipart encoding is used.
     */
    @POST("{rootPath}/application/getUpdates")
    Call<Update> getUpdates(@Path(value = "rootPath", encoded = true) String rootPath, @Body GetUpdateBody body);

    @GET
    Call<ResponseBody> getFileFromUrl(@Url String url);

    /**
     * Unlike the application endpoints, the key is sent under the query name "apiKey" rather than
     * "token".
     */
    @GET("{rootPath}/vehicle/getvehicle")
    Call<VehicleWithPhotosDto> getVehicle(
            @Path(value = "rootPath", encoded = true) String rootPath,
            @Query("apiKey") String apiKey,
            @Query("id") int vehicleId
    );

    /**
     * Returns the raw attachment bytes as a ResponseBody, which the caller must close. No key or
     * token travels in the query.
     */
    @GET("{rootPath}/attachments/getfile")
    Call<ResponseBody> getAttachmentFile(
            @Path(value = "rootPath", encoded = true) String rootPath,
            @Query("id_attachment") int idAttachment,
            @Query("type") String type
    );

    /**
     * Each of the fourteen int parameters is primitive, so every one of them is always written
     * into the query string. idOffice and office are separate keys, filled from officeId and
     * office respectively.
     */
    @GET("{rootPath}/application/getCompactStatus")
    Call<CompactStatus> getCompactStatus(
            @Path(value = "rootPath", encoded = true) String rootPath,
            @Query("token") String token,
            @Query("guid") String guid,
            @Query("idOffice") int officeId,
            @Query("company") int company,
            @Query("office") int office,
            @Query("agent") int agent,
            @Query("contract") int contract,
            @Query("vehicleCategory") int vehicleCategory,
            @Query("vehicle") int vehicle,
            @Query("optionType") int optionType,
            @Query("damage") int damage,
            @Query("customer") int customer,
            @Query("attachmentsCompany") int attachmentsCompany,
            @Query("attachmentsVehicle") int attachmentsVehicle,
            @Query("attachmentsVehicleExceptions") int attachmentsVehicleExceptions
    );

    /**
     * The boxed Float deductibleInsurance is omitted when null. Every primitive field is always
     * sent, even when its value is zero.
     */
    @FormUrlEncoded
    @POST("{rootPath}/vehicle/create")
    Call<CreateVehicle> createVehicle(
            @Path(value = "rootPath", encoded = true) String rootPath,
            @Field("platenumber") String platenumber,
            @Field("category") int category,
            @Field("description") String description,
            @Field("type") String type,
            @Field("deductible_insurance") Float deductibleInsurance,
            @Field("energy") String energy,
            @Field("tank_level") int tankLevel,
            @Field("total_distance") int totalDistance,
            @Field("package_included") int packageIncluded,
            @Field("additional_price") double additionalPrice,
            @Field("company") int company,
            @Field("office") int office
    );

    /**
     * Every argument except rootPath is a prebuilt RequestBody, so the caller sets each media
     * type. The last part name injects filename="img.jpg" into its Content-Disposition header so
     * the backend treats it as an uploaded file.
     */
    @Multipart
    @POST("{rootPath}/vehicle/uploadPicture")
    Call<UploadPicture> uploadPicture(
            @Path(value = "rootPath", encoded = true) String rootPath,
            @Part("backendVersion") RequestBody backendVersion,
            @Part("token") RequestBody token,
            @Part("guid") RequestBody guid,
            @Part("idOffice") RequestBody idOffice,
            @Part("idVehicle") RequestBody idVehicle,
            @Part("date") RequestBody date,
            @Part("idDamageType") RequestBody idDamageType,
            @Part("idDamagePosition") RequestBody idDamagePosition,
            @Part("fileName") RequestBody filename,
            @Part("fileSHA") RequestBody fileSHA,
            @Part("file\"; filename=\"img.jpg\" ") RequestBody file
    );

    /**
     * Unlike the other endpoints, this one lives under rest/ and its part names are capitalised.
     * The final name injects filename="file.zip" so Filedata arrives as a file part.
     */
    @Multipart
    @POST("{rootPath}/rest/uploadZip")
    Call<UploadZip> uploadZip(
            @Path(value = "rootPath", encoded = true) String rootPath,
            @Part("idOffice") RequestBody idOffice,
            @Part("CompanyName") RequestBody companyName,
            @Part("AppVersion") RequestBody appVersion,
            @Part("GUID") RequestBody GUID,
            @Part("Manufacturer") RequestBody manufacturer,
            @Part("Model") RequestBody model,
            @Part("Filename") RequestBody filename,
            @Part("Filedata\"; filename=\"file.zip\" ") RequestBody fileData);

    /**
     * The vehicle is sent as a single "data" part alongside backendVersion. The reply is returned
     * unparsed as a ResponseBody, which the caller must read and close.
     */
    @Multipart
    @POST("{rootPath}/vehicle/update")
    Call<ResponseBody> updateVehicle(
            @Path(value = "rootPath", encoded = true) String rootPath,
            @Part("backendVersion") RequestBody backendVersion,
            @Part("data") RequestBody vehicleData);


}
