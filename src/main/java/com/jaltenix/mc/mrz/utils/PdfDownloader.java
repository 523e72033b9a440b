/*
 * Downloads a contract PDF, saves it as contract.pdf in the app's external files directory, and
 * opens a chooser to view it. downloadContract enqueues the request, and its callback writes the
 * body through writeBodyToFile and then shares the file through a FileProvider URI. The
 * downloading flag and loading bar are set before the request and reset on success, error and
 * failure. One shared instance holds the file and flag, so a second download replaces the first
 * one's file.
 */
package com.jaltenix.mc.mrz.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.core.widget.ContentLoadingProgressBar;

import com.jaltenix.mc.ed.network.ApiClient;
import com.jaltenix.mc.ed.network.NetworkUrls;
import com.jaltenix.mc.ed.network.ProgressResponseBody;
import com.jaltenix.mc.ed.network.RentalBackendApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

public class PdfDownloader {

    private static final String TAG = "PDFDownloader";

    private static final String MIME_TYPE_PDF = "application/pdf";
    private static final String FILE_NAME = "contract.pdf";

    /**
     * Created eagerly; the constructor is private, so getInstance is the only way to reach it.
     */
    private static final PdfDownloader INSTANCE = new PdfDownloader();

    /**
     * Set by writeBodyToFile and read by the response callback to build the share URI.
     */
    private File file;
    /**
     * True from the start of downloadContract until its callback finishes; callers can poll it
     * through getDownloading.
     */
    private Boolean downloading = false;
    private ProgressResponseBody.ProgressListener progressListener;

    private PdfDownloader() {

    }

    public static PdfDownloader getInstance() {
        return INSTANCE;
    }

    public Boolean getDownloading() {
        return downloading;
    }

    public PdfDownloader setProgressListener(ProgressResponseBody.ProgressListener progressListener) {
        this.progressListener = progressListener;
        // Returns the same singleton, so calls can be chained.
        return INSTANCE;
    }

    /**
     * Save pdf file in to user storage.
     *
     * @param body response body containing pdf to store.
     * @return true if file is stored.
     */
    private boolean writeBodyToFile(Context context, ResponseBody body) {
        try {
            // Same name every time, so each download overwrites the previous PDF.
            file = new File(context.getExternalFilesDir(null), FILE_NAME);

            byte[] fileReader = new byte[4096];

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);

                // Copies in 4 KB chunks until read returns -1 at the end of the stream.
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
                // A read or write error returns false, so the callback does not open a viewer.
                return false;
            } finally {
                // Both streams are closed even after an error; an IOException while closing is
                // caught by the outer try and also yields false.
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

    public void downloadContract(final Context context, String url, ContentLoadingProgressBar loadingBar) {
        // Set before the request is enqueued, so getDownloading reports true at once.
        downloading = true;

        loadingBar.show();

        String baseUrl = NetworkUrls.getBaseUrl(context);
        Retrofit retrofit = ApiClient.ServiceFactory.createService(baseUrl);
        RentalBackendApi rentalBackendApi = retrofit.create(RentalBackendApi.class);

        rentalBackendApi.getFileFromUrl(url)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull final Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                        // A non-2xx status or missing body is only logged; the bar and flag are
                        // still reset below.
                        if (response.isSuccessful() && response.body() != null) {
                            if (writeBodyToFile(context, response.body())) {
                                // The authority must match a FileProvider declared for the app,
                                // otherwise getUriForFile throws.
                                Uri path = FileProvider.getUriForFile(context, "com.jaltenix.mc.ed.fileprovider", file);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(path, MIME_TYPE_PDF);
                                // NEW_TASK allows starting the chooser from a context that is not
                                // an Activity; the grant flags let the chosen viewer open the
                                // content URI.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                context.startActivity(Intent.createChooser(intent, context.getString(2132017250)));
                            }
                        } else {
                            Log.d(TAG, "server contact failed");
                        }

                        loadingBar.hide();
                        downloading = false;
                    }

                    @Override
                    public void onFailure(@NonNull final Call<ResponseBody> call, @NonNull Throwable t) {
                        // String.valueOf turns a null message into text, since Log rejects a null
                        // message.
                        Log.e(TAG, String.valueOf(t.getMessage()));

                        loadingBar.hide();
                        downloading = false;
                    }
                });
    }

    /**
     * Builds a client with a 20-minute read timeout; when a listener is given, each response body
     * is wrapped in a ProgressResponseBody with that listener.
     */
    private OkHttpClient.Builder buildClient(final ProgressResponseBody.ProgressListener progressListener) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.connectTimeout(20L, TimeUnit.SECONDS);
        builder.writeTimeout(10L, TimeUnit.SECONDS);
        builder.readTimeout(20, TimeUnit.MINUTES);

        builder.addInterceptor(chain -> {
            // Without a listener, the response passes through unchanged.
            if (progressListener == null) {
                return chain.proceed(chain.request());
            }

            // Intercept for the progress
            Response originalResponse = chain.proceed(chain.request());
            return originalResponse.newBuilder()
                    .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                    .build();
        });

        return builder;
    }
}
