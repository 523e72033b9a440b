package com.jaltenix.mc.ed.data.contentproviders;

import android.net.Uri;

/**
 * Read-only provider for the v_option_type view (option types with their section).
 */
public class VOptionTypeProvider extends TableProvider {
    private static final String AUTHORITY = "com.jaltenix.mc.ed.provider.VOptionType";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/v_option_type");

    public VOptionTypeProvider() {
        super("v_option_type", CONTENT_URI);
    }
}
