package com.jaltenix.mc.ed.data.contentproviders;

import android.net.Uri;

/**
 * Read-only provider for the v_vehicle view (vehicles with their category and pickup contract).
 */
public class VVehiclesProvider extends TableProvider {
    private static final String AUTHORITY = "com.jaltenix.mc.ed.provider.VVehicle";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/v_vehicle");

    public VVehiclesProvider() {
        super("v_vehicle", CONTENT_URI);
    }
}
