/*
 * Puts Glide's disk cache in a glide folder under the app cache directory, capped at 250 * 1024 *
 * 1024 = 262,144,000 bytes, and registers no extra components.
 */
package com.ixberix.tiku.funds.config;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.module.GlideModule;
import com.belrefen.common.util.AppDirUtil;

public class BelrefenGlideModule implements GlideModule {

    @Override
    public void registerComponents(Context context, Glide glide) {

    }


    @Override
    public void applyOptions(final Context context, GlideBuilder builder) {
        builder.setDiskCache(new DiskCache.Factory() {
            @Override
            public DiskCache build() {
                // The directory is looked up inside build(), so it is resolved when Glide builds
                // the cache, not when the options are applied.
                return DiskLruCacheWrapper.get(AppDirUtil.getCacheDir(context, "glide"), 250 * 1024 * 1024);
            }
        });



    }

}
