/*
 * Registers a Glide module that keeps Glide's disk cache in the app's internal cache directory.
 * The builder is configured first, and then the base class's applyOptions runs.
 */
package com.syvinix.quanxiaworld.app;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class AppGlide extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context));
        super.applyOptions(context, builder);
    }
}
