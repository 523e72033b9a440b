package com.jaltenix.mc.ed.data.contentproviders;

import android.net.Uri;

/**
 * Read-only provider for the v_damage_position view (damage positions with their area).
 */
public class VDamagePositionProvider extends TableProvider {
    private static final String AUTHORITY = "com.jaltenix.mc.ed.provider.VDamagePosition";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/v_damage_position");

    public VDamagePositionProvider() {
        super("v_damage_position", CONTENT_URI);
    }
}
