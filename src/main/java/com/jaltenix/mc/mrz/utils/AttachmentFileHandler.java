/*
 * Downloads a company or vehicle attachment from the rental backend into the app's external files
 * directory and opens it through an app chooser as a PDF. Each instance is bound to one
 * attachment, whose file name, id and type string come from the constructor. open() checks for a
 * local copy through isDownloaded(), which also fills the shared file field. If the copy is
 * missing, open() sets openAfterDownload and calls download(). The download callback writes the
 * body with writeResponseBody() and then calls open() once more. Every local path goes through
 * resolveInDirectory, so a name that resolves outside the directory is treated as a missing file
 * or a failed write.
 */
package com.jaltenix.mc.mrz.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.data.model.AttachmentCompany;
import com.jaltenix.mc.ed.data.model.AttachmentVehicle;
import com.jaltenix.mc.ed.network.ApiClient;
import com.jaltenix.mc.ed.network.NetworkUrls;
import com.jaltenix.mc.ed.network.RentalBackendApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AttachmentFileHandler {

    private final static String TAG = "FileHandler";
    /**
     * These strings are sent as the attachment type parameter of getAttachmentFile; the
     * constructor used picks one of them.
     */
    private final static String COMPANY_TYPE = "company";
    private final static String VEHICLE_TYPE = "vehicle";

    /**
     * Taken unchanged from the attachment and used as the local file name under the external files
     * directory.
     */
    private String fileName;
    private Context context;
    /**
     * Set by isDownloaded() and writeResponseBody(); open() builds its content URI from the value
     * that isDownloaded() left here.
     */
    private File file;
    private int attachmentId;
    private String attachmentType;
    /**
     * Set only by open() when the file is missing, and cleared by the download callback before it
     * reopens or on any failure, so it never stays set after a response.
     */
    private boolean openAfterDownload;

    /**
     * Object who is handling the downloading & opening file from server
     * @param context the context
     * @param companyAttachment detail about company attachment
     */
    public AttachmentFileHandler(Context context, AttachmentCompany companyAttachment) {
        this.context = context;
        fileName = companyAttachment.getFileName();
        attachmentId = companyAttachment.getId();
        attachmentType = COMPANY_TYPE;
    }

    /**
     * Object who is handling the downloading & opening file from server
     * @param context the context
     * @param vehicleAttachment detail about vehicle attachment
     */
    public AttachmentFileHandler(Context context, AttachmentVehicle vehicleAttachment) {
        this.context = context;
        fileName = vehicleAttachment.getFileName();
        attachmentId = vehicleAttachment.getId();
        attachmentType = VEHICLE_TYPE;
    }

    /**
     * Find in memory a file which has the same fileName
     * @return a file from memory
     */
    @Nullable
    private File findExistingFile() {
        File existingFile;
        try {
            // When getExternalFilesDir returns null, resolveInDirectory falls back to the process
            // working directory as the base.
            existingFile = resolveInDirectory(context.getExternalFilesDir(null), this.fileName);
        } catch (IOException e) {
            // A name that escapes the directory, or a path that cannot be made canonical, counts
            // as no file.
            return null;
        }
        if (existingFile.exists()) {
            return existingFile;
        }

        return null;
    }

    /**
     * Resolve a file name inside a directory, rejecting names that lead outside of it
     * @param directory the directory holding the file
     * @param name the file name
     * @return the file inside the directory
     */
    private File resolveInDirectory(@Nullable File directory, String name) throws IOException {
        File resolved = new File(directory, name);
        // Canonical paths resolve ".." and links, so "../x.pdf" under "/data/files" becomes
        // "/data/x.pdf" and fails the prefix test.
        String basePath = (directory != null ? directory : new File("")).getCanonicalPath();
        String targetPath = resolved.getCanonicalPath();
        // The separator is appended so that "/data/files2/a" is not accepted as lying inside
        // "/data/files".
        if (!targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
            throw new IOException("File name outside of directory: " + name);
        }
        return resolved;
    }

    /**
     * Write file locally
     * @param body response from server call
     */
    private boolean writeResponseBody(ResponseBody body) {
        try {
            // The file field is set here even if the copy below then fails.
            file = resolveInDirectory(context.getExternalFilesDir(null), fileName);

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                // Copies the body in 4096-byte chunks until read() returns -1 at end of stream.
                byte[] fileReader = new byte[4096];

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);

                while (true) {
                    int read = inputStream.read(fileReader);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(fileReader, 0, read);
                }
                outputStream.flush();
                return true;
            } catch (IOException e) {
                // A read or write error leaves a partial file on disk; the download callback
                // removes it through deleteExistingFile().
                return false;
            } finally {
                // If close() throws here, that exception replaces the pending return true and
                // reaches the outer catch, so the method returns false.
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Delete a already downloaded file from memory
     */
    public void deleteExistingFile() {
        File existingFile = findExistingFile();
        if (existingFile != null) {
            boolean deleted = existingFile.delete();
            // Logs only when a file was found; the delete result is included in the message.
            Log.i(TAG, "deletePreviousFileIfExist: Attachment " + this.fileName + " deleted ? " + deleted);
        }
    }

    /**
     * Contact server & download file
     */
    public void download() {
        // A new Retrofit service is built for every download from the configured base URL.
        RentalBackendApi service = ApiClient.ServiceFactory.createService(NetworkUrls.getBaseUrl(context)).create(RentalBackendApi.class);
        Call<ResponseBody> call = service.getAttachmentFile(NetworkUrls.getApiBaseUrl(context), attachmentId, attachmentType);

        // The request is asynchronous, so download() returns before the file exists.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                // Non-successful HTTP responses write nothing and cancel any pending open.
                if (response.isSuccessful()) {
                    if (!writeResponseBody(response.body())) {
                        openAfterDownload = false;
                        // Removes the partial file so a later isDownloaded() does not report it as
                        // present.
                        deleteExistingFile();
                        Log.d(TAG, "file write failed");
                    } else if (openAfterDownload) {
                        openAfterDownload = false;
                        open();
                    }
                } else {
                    openAfterDownload = false;
                    Log.d(TAG, "server contact failed");
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                openAfterDownload = false;
                Log.e(TAG, "error");
                Log.e(TAG, String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * check if file was previously downloaded in memory
     * @return boolean if file present in memory
     */
    public boolean isDownloaded() {
        try {
            // Side effect: refreshes the file field that open() uses right after this call.
            file = resolveInDirectory(context.getExternalFilesDir(null), fileName);
        } catch (IOException e) {
            return false;
        }
        return file.exists();
    }

    /**
     * Open the file from memory with available apps
     */
    public void open() {
        // When the file is missing, open() returns at once; the download callback calls open()
        // again after a successful write.
        if (!isDownloaded()) {
            openAfterDownload = true;
            this.download();
            return;
        }

        // FileProvider throws if the file lies outside the roots configured for this authority in
        // the manifest.
        Uri fileUri = FileProvider.getUriForFile(context, "com.jaltenix.mc.ed.fileprovider", file);
        Intent downloadIntent = new Intent(Intent.ACTION_VIEW);
        // The MIME type is always PDF, whatever the downloaded content is.
        downloadIntent.setDataAndType(fileUri, "application/pdf");
        // The grant flags let the chosen app read the content URI; NEW_TASK is needed when the
        // context is not an Activity.
        downloadIntent.setFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_ACTIVITY_NEW_TASK
        );
        Intent intent = Intent.createChooser(downloadIntent, context.getString(R.string.intent_title_choose_your_app));
        // The chooser intent needs NEW_TASK for the same reason, since it is started from the same
        // possibly non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
