package com.jaltenix.mc.ed.data.contentproviders;

import android.net.Uri;

/**
 * Read-only provider for the v_contract view (contracts with their customer and vehicle).
 */
public class VContractProvider extends TableProvider {
    private static final String AUTHORITY = "com.jaltenix.mc.ed.provider.VContract";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/v_contract");

    public VContractProvider() {
        super("v_contract", CONTENT_URI);
    }
}
