/*
 * Replaces Glide's default disk cache with one in the app's internal cache directory, capped at
 * 400 MB.
 */
package com.jaltenix.mc.mrz.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class CustomGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        // creates a custom size cache
        int cacheSize = 400 * 1024 * 1024;
        // 400 * 1024 * 1024 is 419,430,400 bytes, which still fits in an int.
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, cacheSize));

    }
}
