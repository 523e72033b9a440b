package com.jaltenix.mc.ed.network;

import android.content.Context;

import androidx.annotation.NonNull;

import com.jaltenix.mc.mrz.utils.AppPreferences;

/**
 * Server endpoint urls, read from the application preferences.
 */
public class NetworkUrls {
    public static final String APK_FILE_NAME = "MCED-EtatDescriptif.apk";

    /**
     * Common part to all api request
     */
    public static String getApiBaseUrl(@NonNull Context context) {
        return getHostUrl(context) + "/api/v3";
    }

    public static String getBaseUrl(@NonNull Context context) {
        return new AppPreferences(context).getBaseUrl();
    }

    public static String getHostUrl(@NonNull Context context) {
        return new AppPreferences(context).getHostUrl();
    }
}
