/*
 * Configures Glide for the whole app: larger memory cache and bitmap pool, a bounded internal disk
 * cache, and RGB_565 decoding as the default for every request; registerComponents only defers to
 * the base class.
 */
package com.video.master.function.videolist.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

public class VideoGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        super.registerComponents(context, glide, registry);
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        MemorySizeCalculator.Builder calculatorBuilder =
                new MemorySizeCalculator.Builder(context);
        //将缓存内存和BitmapPool内存扩大到目前计算大小的1.3倍
        calculatorBuilder.setMemoryCacheScreens(2f);
        // The calculator's sizes already reflect the two-screen setting, so the caches below get
        // 1.3 times those two-screen values.
        MemorySizeCalculator calculator = calculatorBuilder.build();
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();
        // The int cast truncates, so a 20,000,000-byte default becomes 26,000,000 bytes and any
        // fraction is dropped.
        builder.setMemoryCache(new LruResourceCache((int)(1.3 * defaultMemoryCacheSize)));
        builder.setBitmapPool(new LruBitmapPool((int)(1.3 * defaultBitmapPoolSize)));
        //磁盘缓存设为50M
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, 50 * 1024 * 1024));
        //位图格式使用RGB_565
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_RGB_565));
    }
}
