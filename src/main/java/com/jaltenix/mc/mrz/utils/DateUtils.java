package com.jaltenix.mc.mrz.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.jaltenix.mc.ed.extensions.FileExtensionsKt;
import com.jaltenix.mc.equipment.BuildConfig;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * The app's helpers for dates, SQL placeholders, device and version facts.
 */
public final class DateUtils {

    private static final String TAG = "DateUtils";
    private static final int MAX_PHOTO_SIZE = 2160;

    private DateUtils() {
    }

    /**
     * Returns null for a null or unparseable text.
     */
    public static Date parseDate(String text, String pattern, Locale locale) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, locale).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String format(Date date, String pattern, Locale locale) {
        return new SimpleDateFormat(pattern, locale).format(date);
    }

    public static String format(long millis, String pattern, Locale locale) {
        return format(new Date(millis), pattern, locale);
    }

    /**
     * Re-writes a date text from one pattern to another; null when the text does not parse.
     */
    public static String format(String text, String fromPattern, String toPattern, Locale locale) {
        Date date = parseDate(text, fromPattern, locale);
        return date == null ? null : format(date, toPattern, locale);
    }

    /**
     * Shows a yyyyMMddHHmm text as day/month/year hours:minutes; empty when it does not parse.
     */
    public static String formatDate(String text) {
        String formatted = format(text, "yyyyMMddHHmm", "dd/MM/yyyy HH:mm", Locale.getDefault());
        return formatted == null ? "" : formatted;
    }

    /**
     * Today as day/month/year.
     */
    public static String getFormattedDate() {
        return format(new Date(), "dd/MM/yyyy", Locale.getDefault());
    }

    /**
     * The locale the app's resources are shown in.
     */
    public static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /**
     * One "?" per item, comma separated, for an SQL "IN ( ... )" whose arguments are the items.
     */
    public static StringBuilder makePlaceholders(List<?> items) {
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            placeholders.append(i == 0 ? "?" : ", ?");
        }
        return placeholders;
    }

    public static String generateGuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * True when the received version is not the stored one.
     */
    public static boolean isDifferentVersion(String stored, String received) {
        return !Objects.equals(stored, received);
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceUuid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Opens the app's store page, where the newer version is installed from.
     */
    public static void launchUpdate(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void logDuration(String label, long startMillis, long endMillis) {
        Log.d(TAG, label + " took " + (endMillis - startMillis) + " ms");
    }

    /**
     * SHA-1 of the file's bytes in lowercase hex, or an empty string when it can't be read.
     */
    public static String getFileHash(String path) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(Paths.get(path)));
            return String.format("%040x", new BigInteger(1, digest));
        } catch (IOException | NoSuchAlgorithmException e) {
            Log.e(TAG, "no hash for " + path, e);
            return "";
        }
    }

    /**
     * Scales the camera's picture at path down (longest side 2160 px) into fileName beside it, off
     * the main thread as saveDownscaledImage needs.
     */
    public static void processPhoto(Context context, String path, String fileName) {
        File source = new File(path);
        File target = new File(source.getParentFile(), fileName);
        if (!source.equals(target) && !source.renameTo(target)) {
            Log.e(TAG, "could not move " + path + " to " + fileName);
            return;
        }
        AsyncTask.execute(() -> FileExtensionsKt.saveDownscaledImage(target, context, MAX_PHOTO_SIZE));
    }

    public static char getDecimalSeparator() {
        return DecimalFormatSymbols.getInstance().getDecimalSeparator();
    }

    /**
     * Whole units from start to end, a started unit counting as one: 25 hours are 2 days.
     */
    public static long countUnits(Date start, Date end, TimeUnit unit) {
        long millis = end.getTime() - start.getTime();
        long unitMillis = unit.toMillis(1);
        return (millis + unitMillis - 1) / unitMillis;
    }
}
