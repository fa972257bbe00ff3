/*
 * Loads cover images through Glide. One method draws a URL into an ImageView with a placeholder,
 * full disk caching, center crop and no animation. The other fetches the first covers of a list
 * ahead of time with the same disk strategy, so later loads can be served from cache.
 */
package com.video.master.function.superpower.f;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.video.master.function.superpower.bean.SuperPowerBean;

import java.util.List;

public class ImageLoader {

    /**
     * @param placeHolder:占位图
     * @param imageView:需要加载的imageView
     * @return 加载目标，context 或 imageView 为空时返回 null
     */
    public static Target<Drawable> loadImage(Context context ,
                                           String url , int placeHolder , ImageView imageView) {

        if (context != null && imageView != null) {
            RequestOptions options = new RequestOptions();
            options.diskCacheStrategy(DiskCacheStrategy.ALL);
            options.placeholder(placeHolder);
            options.dontAnimate();
            options.centerCrop();

            return Glide.with(context).load(url).apply(options).into(imageView);
        }

        return null;
    }


    public static void preloadImages(Context context, List<SuperPowerBean> itemDataList) {
        if (context == null) {
            return;
        }

        // 最多预加载前 8 张图片
        final int MAX_PRELOAD_ITEM_COUNT = 8;
        // The list must not be null, and an empty list runs no iterations. Example: 5 items
        // preload 5 covers, while 20 items preload 8.
        int imgCount = Math.min(MAX_PRELOAD_ITEM_COUNT, itemDataList.size());

        RequestOptions imageOptions = new RequestOptions();

        imageOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        for (int i = 0; i < imgCount; ++i) {
            SuperPowerBean superPower = itemDataList.get(i);
            // Skipped entries still count toward the limit, so fewer than eight images may be
            // fetched.
            if (superPower == null || TextUtils.isEmpty(superPower.getCoverUrl())) {
                continue;
            }
            Glide.with(context).load(superPower.getCoverUrl()).apply(imageOptions).preload();
        }
    }

}
