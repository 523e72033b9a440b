package com.jaltenix.mc.mrz.utils;

import android.util.Log;

/**
 * The app's log: each call writes one line to the Android log under the caller's tag.
 */
public final class AppLogger {

    private AppLogger() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }
}
