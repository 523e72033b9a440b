package com.jaltenix.mc.mrz.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Tells whether some installed app handles an action (mail, dialer, map...).
 */
public class IntentChecker {

    private final Context context;
    private final String action;

    public IntentChecker(Context context, String action) {
        this.context = context;
        this.action = action;
    }

    public boolean isAvailable() {
        return !context.getPackageManager().queryIntentActivities(new Intent(action), 0).isEmpty();
    }
}
