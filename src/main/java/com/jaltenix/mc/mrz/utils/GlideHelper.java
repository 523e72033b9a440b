/*
 * Static pass-throughs to Glide, so callers get the singleton, its photo cache directories and
 * RequestManagers without calling Glide directly. Each method forwards its arguments unchanged.
 * The test-only methods install or tear down the process-wide Glide instance and therefore affect
 * every caller. The getRequestManager overloads choose the lifecycle that Glide binds requests to
 * from the argument type: Activity, Fragment, View or Context.
 */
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
import com.bumptech.glide.RequestManager;

import java.io.File;

/**
 * Static wrappers around Glide.
 */
public final class GlideHelper {

    /**
     * The private constructor prevents instances; all members are static.
     */
    private GlideHelper() {
        // do nothing
    }

    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void tearDownForTests() {
        com.bumptech.glide.Glide.tearDown();
    }

    @NonNull
    public static Glide getGlide(@NonNull Context context) {
        return Glide.get(context);
    }

    @Nullable
    public static File getPhotoCacheDirectory(@NonNull Context context) {
        // Returns null when Glide cannot provide a cache directory, as the annotation states.
        return com.bumptech.glide.Glide.getPhotoCacheDir(context);
    }

    @Nullable
    public static File getPhotoCacheDirectory(@NonNull Context context, @NonNull String cacheName) {
        return com.bumptech.glide.Glide.getPhotoCacheDir(context, cacheName);
    }

    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void initializeGlide(
            @NonNull Context context, @NonNull GlideBuilder builder) {
        // Builds the global Glide instance from the given builder, for use in tests.
        Glide.init(context, builder);
    }

    @SuppressLint("VisibleForTests")
    @Deprecated
    @VisibleForTesting
    public static void initializeGlide(Glide glide) {
        Glide.init(glide);
    }

    /**
     * Releases the global Glide instance so the next call to get() or with() creates a new one.
     */
    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void tearDown() {
        Glide.tearDown();
    }

    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void tearDownAll() {
        Glide.tearDown();
    }

    @Deprecated
    @SuppressWarnings("deprecation")
    @NonNull
    public static RequestManager getRequestManager(@NonNull Activity activity) {
        return Glide.with(activity);
    }

    @Deprecated
    @SuppressWarnings({"deprecation", "DeprecatedIsStillUsed"})
    @NonNull
    public static RequestManager getRequestManager(@NonNull Fragment fragment) {
        return Glide.with(fragment);
    }

    @NonNull
    public static RequestManager getRequestManager(@NonNull Context context) {
        return Glide.with(context);
    }

    @NonNull
    public static RequestManager getRequestManager(@NonNull View view) {
        return Glide.with(view);
    }

    /**
     * Takes the androidx Fragment, unlike the deprecated overload that takes android.app.Fragment.
     */
    @NonNull
    public static RequestManager getRequestManager2(@NonNull androidx.fragment.app.Fragment fragment) {
        return Glide.with(fragment);
    }

    @NonNull
    public static RequestManager getRequestManager(@NonNull FragmentActivity activity) {
        return Glide.with(activity);
    }
}
