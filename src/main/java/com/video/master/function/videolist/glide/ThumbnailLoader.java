/*
 * Loads video thumbnails into image views through Glide, and warms Glide ahead of time for the
 * first entries of a list. Both methods share one static square size, computed once by
 * DensityUtils on whichever call runs first and then reused. loadThumbnail decodes at that size
 * with no animation, while preloadThumbnails requests the same size with center cropping for
 * eligible items among the first 18.
 */
package com.video.master.function.videolist.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.video.master.function.home.ThumbnailBean;
import com.video.master.function.home.home2.HomeFunction2Activity;
import com.video.master.utils.DensityUtils;

import java.util.List;

public class ThumbnailLoader {

    /**
     * Zero means not yet computed; once set it is never recomputed, even for a different context.
     */
    private static int imageSize;

    public static Target<Drawable> loadThumbnail(Context context, String path, ImageView imageView) {
        if (imageSize == 0) {
            imageSize = DensityUtils.calculateItemSize(context, 8, 3);
        }
        RequestOptions options = new RequestOptions();
        options.override(imageSize, imageSize);
        options.dontAnimate();
        return Glide.with(context).load(path).apply(options).into(imageView);
    }


    public static void preloadThumbnails(HomeFunction2Activity activity, List<ThumbnailBean> mData) {
        if (activity != null) {
            if (imageSize == 0) {
                imageSize = DensityUtils.calculateItemSize(activity, 8, 3);
            }
            // At most 18 entries are examined; a list of 5 examines indexes 0 to 4.
            int maxPreload = Math.min(18, mData.size());
            RequestOptions options = new RequestOptions();
            options.centerCrop();
            for (int i = 0; i < maxPreload; i++) {
                // Checked before each item, so preloading stops as soon as the activity is being
                // or has been destroyed.
                if (activity != null && activity.isDestroying() ||
                        activity.isDestroyed()) {
                    return;
                }
                ThumbnailBean bean = mData.get(i);
                // Only entries of type 4 with a non-empty path are preloaded; skipped entries
                // still count toward the 18.
                if (bean != null && bean.getType() == 4
                        && !TextUtils.isEmpty(bean.getPath())) {
                    Glide.with(activity).load(bean.getPath()).apply(options).preload(imageSize, imageSize);
                }
            }
        }
    }

}
