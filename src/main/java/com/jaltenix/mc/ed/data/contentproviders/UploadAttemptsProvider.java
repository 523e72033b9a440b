/*
 * Binds TableProvider to the upload_attempts table at CONTENT_URI; that URI is what its cursors
 * watch and what its writes notify.
 */
package com.jaltenix.mc.ed.data.contentproviders;

import android.net.Uri;

/**
 * Provider for the upload_attempts table (UploadManager, UploadAttempt, UploadAttemptRecorder).
 */
public class UploadAttemptsProvider extends TableProvider {
    private static final String AUTHORITY = "com.jaltenix.mc.ed.provider.UploadAttempt";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/upload_attempts");

    public UploadAttemptsProvider() {
        super("upload_attempts", CONTENT_URI);
    }
}
