/*
 * Packages the pending contracts of an office into one zip and uploads it. sendContracts drives
 * the flow: collectFilesByContract writes each contract's JSON and gathers its signatures and new
 * photos. createZipFile adds a checksum JSON per contract and writes the files under one folder
 * per contract id. uploadZip then posts the archive as a multipart request. zipName and zipPath
 * are instance state set by createZipFile and read by uploadZip, so the zip must be built before
 * uploading; zipPath is null after a failed build.
 */
package com.jaltenix.mc.mrz.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.jaltenix.mc.equipment.MainApplication;
import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.model.Office;
import com.jaltenix.mc.ed.data.model.Photo;
import com.jaltenix.mc.ed.data.model.upload.CheckSum;
import com.jaltenix.mc.ed.data.model.upload.UploadZip;
import com.jaltenix.mc.ed.data.synchronization.UploadJsonBuilder;
import com.jaltenix.mc.ed.network.NetworkUrls;
import com.jaltenix.mc.ed.network.RentalBackendApi;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ContractSender {

    public static String TAG = "O";

    /**
     * Timeouts for the upload client; the write limit covers sending the zip in the request body.
     */
    private final static long CONNECT_TIMEOUT_SECONDS = 20L;
    private final static long READ_TIMEOUT_SECONDS = 20L;
    private final static long WRITE_TIMEOUT_SECONDS = 45L;

    /**
     * Chunk size for copying each file into the zip, and also the size of each
     * BufferedInputStream.
     */
    private final static int BUFFER_SIZE = 2048;

    /**
     * Start of every zip name; createZipFile appends an underscore, the current time in
     * milliseconds and .zip, giving zip_contract_<millis>.zip.
     */
    private final static String ZIP_PREFIX = "zip_contract";

    /**
     * Set by createZipFile and read by uploadZip; zipPath is reset to null when zipping throws,
     * and sendContracts checks for that before uploading.
     */
    private String zipPath;
    private String zipName;

    /**
     * Must be the MainApplication instance, since collectFilesByContract casts it; it also
     * supplies the files directory and preferences.
     */
    private Context context;

    /**
     * Constructor.
     *
     * @param context the context of this instance.
     */
    public ContractSender(Context context) {
        this.context = context;
    }

    /**
     * Write the check sum json file of the given files.
     *
     * @return the path of the check sum json file.
     */
    private String writeChecksumJson(List<String> files) throws IOException {
        List<CheckSum> checkSums = new ArrayList<>();
        String checkSum;
        // Concatenation of every file hash in list order; its SHA-1 hex becomes a final entry, so
        // for hashes h1 and h2 the list ends with (filesSHASum, sha1Hex(h1 + h2)).
        String filesSHASum = "";
        for (String file : files) {
            checkSum = DateUtils.getFileHash(file);
            filesSHASum += "" + checkSum;
            // Entries use the bare file name, the same part after the last slash that
            // createZipFile puts in the zip entry name.
            file = file.substring(file.lastIndexOf("/") + 1);
            checkSums.add(new CheckSum(file, checkSum));
        }
        checkSums.add(new CheckSum("filesSHASum", UploadHashTask.sha1Hex(filesSHASum)));

        Gson converter = new Gson();
        String json = converter.toJson(checkSums);

        Log.d(TAG, "buildCheckSumJson: " + json);

        // One fixed name is reused for every contract; createZipFile copies it into the zip right
        // after it is written, before the next contract overwrites it.
        File checksumJson = new File(context.getFilesDir(), "checksum.json");
        // Replace the check sum file left by a previous contract
        checksumJson.delete();
        if (checksumJson.createNewFile()) {
            FileOutputStream fos = new FileOutputStream(checksumJson);
            fos.write(json.getBytes());
            fos.close();
        }

        return checksumJson.getPath();
    }

    /**
     * Write the json file of a contract.
     *
     * @return the path of the file, or null if it could not be created.
     */
    private String writeContractJson(Contract contract) throws IOException {
        UploadJsonBuilder jsonBuilder = new UploadJsonBuilder();
        // The JSON is built with the default locale string of the device, for example en_US.
        String json = jsonBuilder.buildContractJson(context, contract, Locale.getDefault().toString());

        // Write the Json file with TimeStamp
        File contractJson = new File(context.getFilesDir(), contract.getId() + "_" + System.currentTimeMillis() + ".json");
        // The name joins contract id and current milliseconds, so each call normally gets a new
        // file. createNewFile returns false if that name already exists; null is then returned and
        // no JSON is zipped for the contract.
        if (contractJson.createNewFile()) {
            FileOutputStream fos = new FileOutputStream(contractJson);
            fos.write(json.getBytes());
            fos.close();
            return contractJson.getPath();
        } else {
            Log.e(TAG, "buildJson: file not created");
            return null;
        }
    }

    /**
     * Build a list of files per contract to send.
     *
     * @param contracts the list of contracts.
     * @return a hashmap of the contracts ant the files.
     */
    private HashMap<String, List<String>> collectFilesByContract(List<Contract> contracts) {
        // Throws ClassCastException unless the context given to the constructor is the
        // MainApplication.
        MainApplication application = (MainApplication) context;
        HashMap<String, List<String>> fileByContract = new HashMap<>();
        List<String> files;
        for (Contract contract : contracts) {
            files = new ArrayList<>();
            String cId = Integer.toString(contract.getId());
            String jsonPath = null;
            try {
                // A failed write is only logged; the contract still gets its signatures and
                // photos.
                jsonPath = writeContractJson(contract);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (jsonPath != null) {
                files.add(jsonPath);
            }
            // Add agent & client signatures
            files.add(application.getPhotosDir() + "/" + contract.getAgentSignature());
            // Both signature paths are added without checking that the files exist; a missing one
            // makes FileInputStream throw in createZipFile, which aborts the whole zip.
            files.add(application.getPhotosDir() + "/" + contract.getClientSignature());
            // Add photos
            List<Photo> photos = Photo.getPhotosByVehicle(context, contract.getVehicle().getId());
            // Only photos of the contract's vehicle with status NEW are sent, read from the app's
            // external pictures directory rather than from getPhotosDir.
            for (Photo photo : photos) {
                if (photo.getStatus() == Photo.Status.NEW)
                    files.add(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + photo.getName());
            }

            // Add fileBuildByContract list into new map
            fileByContract.put(cId, files);
        }

        // Keys are contract ids as strings, so two contracts with the same id leave only the last
        // one's list.
        return fileByContract;
    }

    /**
     * Zip files.
     *
     * @param fileByContract the files to zip
     */
    private void createZipFile(HashMap<String, List<String>> fileByContract) {
        // Create Unique Zip Name according to current time
        zipName = ZIP_PREFIX + "_" + System.currentTimeMillis() + ".zip";
        // Create String with Zip Path
        zipPath = new File(context.getFilesDir(), zipName).getPath();

        Log.d(TAG, "makeZipFile: FilesToZip.size = " + fileByContract.size());

        ZipOutputStream out = null;

        try {
            BufferedInputStream origin;
            FileOutputStream dest = new FileOutputStream(zipPath);
            out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte data[] = new byte[BUFFER_SIZE];

            List<String> files;

            // for each contract
            for (Map.Entry<String, List<String>> file : fileByContract.entrySet()) {
                String contractId = file.getKey();
                files = file.getValue();

                // add the checksum file into zip
                String checkSumPath = writeChecksumJson(files);
                files.add(checkSumPath);

                for (String path : files) {
                    FileInputStream fi = new FileInputStream(path);
                    origin = new BufferedInputStream(fi, BUFFER_SIZE);

                    // Groups entries in one folder per contract; for example, contract 42 with
                    // photo a.jpg gives 42/a.jpg.
                    String fileName = contractId + "/" + path.substring(path.lastIndexOf("/") + 1);

                    ZipEntry entry = new ZipEntry(fileName);

                    out.putNextEntry(entry);

                    int count;
                    while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) out.write(data, 0, count);

                    origin.close();
                }
            }
            // Closing finishes the last entry and writes the central directory; the file is not a
            // readable zip before this.
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A null zipPath makes sendContracts skip the upload, so one unreadable file stops
            // every contract in the batch from being sent.
            zipPath = null;
        }
    }

    /**
     * Upload the zip to the server.
     */
    private void uploadZip() {
        OkHttpClient client = new OkHttpClient();
        // The base URL comes from the stored zip upload URL, while the API call also receives
        // NetworkUrls.getApiBaseUrl as its first argument.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(new AppPreferences(context).getZipUploadUrl())
                .client(client.newBuilder()
                        .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                        .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                        .writeTimeout(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                        .build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RentalBackendApi rentalBackendApi = retrofit.create(RentalBackendApi.class);
        // Get office id
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The office id sent here comes from Office.getCurrent, whereas sendContracts picks
        // contracts by the idOffice preference.
        Office office = Office.getCurrent(context);
        int idOffice = office.getId();
        String offID = Integer.toString(idOffice);

        // Each text field becomes its own multipart part; the type is fixed to Multitenants.
        RequestBody idOfficeBody = RequestBody.create(MediaType.parse("multipart/form-data"), offID);
        RequestBody typeBody = RequestBody.create(MediaType.parse("multipart/form-data"), "Multitenants");
        RequestBody versionBody = RequestBody.create(MediaType.parse("multipart/form-data"), MainApplication.getInstance().getAppVersionName());
        // Retrieve appGuid stored in the user preferences
        String appGuid = preferences.getString("appGuid", "noAppGuid");
        // A device with no stored appGuid sends the placeholder noAppGuid.
        RequestBody guidBody = RequestBody.create(MediaType.parse("multipart/form-data"), appGuid);
        RequestBody manufacturerBody = RequestBody.create(MediaType.parse("multipart/form-data"), Build.MANUFACTURER);
        RequestBody modelBody = RequestBody.create(MediaType.parse("multipart/form-data"), Build.MODEL);
        RequestBody zipNameBody = RequestBody.create(MediaType.parse("multipart/form-data"), zipName);
        // Relies on createZipFile having set zipPath and zipName; the whole archive is sent as a
        // single part.
        File file = new File(zipPath);
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);

        Call<UploadZip> uploadZipCall = rentalBackendApi.uploadZip(NetworkUrls.getApiBaseUrl(context),
                idOfficeBody, typeBody, versionBody,
                guidBody, manufacturerBody, modelBody, zipNameBody, fileBody);

        // Runs asynchronously; the outcome is only logged, and the zip and JSON files stay on disk
        // either way.
        uploadZipCall.enqueue(new Callback<UploadZip>() {
            @Override
            public void onFailure(Call<UploadZip> call, Throwable t) {
                if (t.getMessage() != null) Log.d(TAG, "onFailure: " + t.getMessage());
            }

            @Override
            public void onResponse(Call<UploadZip> call, Response<UploadZip> response) {
                Log.d(TAG, "onResponse: " + response.code());
                // body() is null for a non-2xx response, so the status is logged only on success.
                UploadZip uploadZipResponse = response.body();
                if (uploadZipResponse != null) {
                    Log.d(TAG, "onResponse: " + uploadZipResponse.getStatus());
                }
            }
        });
    }

    /**
     * Zips the pending contracts of the current office and uploads them to the server.
     */
    public void sendContracts() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Get office id
        int idOffice = preferences.getInt("idOffice", 0);
        // The office comes from the idOffice preference, 0 when it is unset.
        List<Contract> pendingContracts = Contract.getPendingContractsForOffice(context, idOffice);
        // With no pending contracts, nothing is written or sent.
        if (pendingContracts.size() > 0) {
            HashMap<String, List<String>> filesToZip = collectFilesByContract(pendingContracts);
            createZipFile(filesToZip);
            if (zipPath != null) {
                uploadZip();
            }
        } else {
            Log.d(TAG, "send: No contracts to send...");
        }
    }
}
