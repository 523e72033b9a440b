package com.jaltenix.mc.mrz.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.h_2;
import com.bumptech.glide.module.AppGlideModule;

@z0.c_2
public class CustomGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        // creates a custom size cache
        int cacheSize = 400 * 1024 * 1024;
        builder.k(new h_2(context, cacheSize));

    }
}
