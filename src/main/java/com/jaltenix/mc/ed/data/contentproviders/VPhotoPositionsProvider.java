package com.jaltenix.mc.ed.data.contentproviders;

import android.net.Uri;

/**
 * Read-only provider for the v_photo_position view (photos with their damage position and area).
 */
public class VPhotoPositionsProvider extends TableProvider {
    private static final String AUTHORITY = "com.jaltenix.mc.ed.provider.VPhotoPosition";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/v_photo_position");

    public VPhotoPositionsProvider() {
        super("v_photo_position", CONTENT_URI);
    }
}
