package com.jaltenix.mc.mrz.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

/**
 * Static wrappers around Glide. The casts assume Glide.with returns AppRequestManager instances;
 * otherwise they throw ClassCastException.
 */
public final class GlideHelper {

    /**
     * Not instantiable; all members are static.
     */
    private GlideHelper() {
        // do nothing
    }

    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void tearDownForTests() {
        com.bumptech.glide.Glide.d();
    }

    @NonNull
    public static Glide getGlide(@NonNull Context context) {
        return Glide.get(context);
    }

    @Nullable
    public static File getPhotoCacheDirectory(@NonNull Context context) {
        // May return null, as annotated.
        return com.bumptech.glide.Glide.getPhotoCacheDir(context);
    }

    @Nullable
    public static File getPhotoCacheDirectory(@NonNull Context context, @NonNull String cacheName) {
        return com.bumptech.glide.Glide.getPhotoCacheDir(context, cacheName);
    }

    /**
     * For tests only: sets up Glide with a custom builder.
     */
    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void initializeGlide(
            @NonNull Context context, @NonNull GlideBuilder builder) {
        Glide.init(context, builder);
    }

    @SuppressLint("VisibleForTests")
    @Deprecated
    @VisibleForTesting
    public static void initializeGlide(Glide glide) {
        // Deprecated test variant taking a ready Glide instance.
        Glide.init(glide);
    }

    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void tearDown() {
        Glide.u();
    }

    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void tearDownAll() {
        Glide.z();
    }

    @Deprecated
    @SuppressWarnings("deprecation")
    @NonNull
    public static AppRequestManager getRequestManager(@NonNull Activity activity) {
        return (AppRequestManager) Glide.with(activity);
    }

    @Deprecated
    @SuppressWarnings({"deprecation", "DeprecatedIsStillUsed"})
    @NonNull
    public static AppRequestManager getRequestManager(@NonNull Fragment fragment) {
        return (AppRequestManager) Glide.with(fragment);
    }

    @NonNull
    public static AppRequestManager getRequestManager(@NonNull Context context) {
        return (AppRequestManager) Glide.with(context);
    }

    @NonNull
    public static AppRequestManager getRequestManager(@NonNull View view) {
        return (AppRequestManager) Glide.with(view);
    }

    /**
     * Takes an androidx Fragment; getRequestManager(Fragment) above takes android.app.Fragment.
     */
    @NonNull
    public static AppRequestManager getRequestManager2(@NonNull androidx.fragment.app.Fragment fragment) {
        return (AppRequestManager) Glide.with(fragment);
    }

    @NonNull
    public static AppRequestManager getRequestManager(@NonNull FragmentActivity activity) {
        return (AppRequestManager) Glide.with(activity);
    }
}
