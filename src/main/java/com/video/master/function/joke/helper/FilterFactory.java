/*
 * Builds GLImageView items and an overlay filter for the GPU image pipeline from a bitmap, an
 * image file or a bundled logo drawable. Each item takes its texture size from the source image
 * and a drawn size that may be scaled. The logo builder also offsets the item toward a frame
 * corner and wraps it in an AnimatedRectFilter.
 */
package com.video.master.function.joke.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.content.ContextCompat;

import com.cs.bd.commerce.util.DrawUtils;
import com.video.master.application.WowApplication;
import com.video.master.gpuimage.filter.AnimatedRectFilter;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.OverlayFilter;
import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.utils.BitmapUtils;
import com.zalmevik.video.master.R;

public class FilterFactory {
    /**
     * Texture size stays the bitmap's own, and only the drawn size is scaled. A 200×100 bitmap
     * with scales 1.5 and 2 draws at 300×200. No start or end time is set here, unlike the other
     * two builders.
     */
    public static GLImageView createBitmapFilter(Bitmap bitmap, float scaleX, float scaleY) {
        GLImageView filterView = new GLImageView();
        filterView.setGravity(1.0F);
        filterView.setBitmap(bitmap);
        filterView.setTextureWidth(bitmap.getWidth());
        filterView.setTextureHeight(bitmap.getHeight());
        filterView.setWidth(bitmap.getWidth() * scaleX);
        filterView.setHeight(bitmap.getHeight() * scaleY);
        return filterView;
    }

    public static GLImageView createFileFilter(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the options matter here. decodeFile writes the image's pixel width and height into
        // outWidth and outHeight, and the returned bitmap is discarded because the item loads its
        // pixels from the path.
        BitmapFactory.decodeFile(path, options);
        GLImageView filterView = new GLImageView();
        filterView.setPath(path);
        filterView.setGravity(1.0F);
        filterView.setTextureWidth(options.outWidth);
        filterView.setTextureHeight(options.outHeight);
        filterView.setWidth(options.outWidth);
        filterView.setHeight(options.outHeight);
        filterView.setStartTime(0);
        // A start of 0 and an end of Integer.MAX_VALUE keep the item active for the whole clip.
        filterView.setEndTime(Integer.MAX_VALUE);
        return filterView;
    }

    public static BaseFilter createLogoFilter(int width, int height, float density) {
        // The margin is scaled by density together with the logo, so the two keep their
        // proportions.
        int margin = (int) (DrawUtils.dip2px(10) * density);

        Bitmap bitmap = BitmapUtils.drawableToBitmap(ContextCompat.getDrawable(WowApplication.getApp(), R.drawable.a42));
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        //logo
        OverlayFilter logoFilter = new AnimatedRectFilter();
        GLImageView imageView = new GLImageView();
        imageView.setTextureWidth(bitmap.getWidth());
        imageView.setTextureHeight(bitmap.getHeight());
        bitmapWidth = (int) (bitmapWidth * density);
        imageView.setWidth(bitmapWidth);
        bitmapHeight = (int) (bitmapHeight * density);
        imageView.setHeight(bitmapHeight);
        imageView.setBitmap(bitmap);
        imageView.setGravity(1.0F);
        // Each offset is half the frame minus half the scaled logo minus the margin. A 720-wide
        // frame with a 100-wide logo gives 360 − 50 − margin, that is 310 − margin. Height works
        // the same way with the frame and logo heights.
        imageView.setOffsetX((int) ((width / 2f) - (bitmapWidth / 2f) - margin));
        imageView.setOffsetY((int) ((height / 2f) - (bitmapHeight / 2f) - margin));
        imageView.setStartTime(0);
        imageView.setEndTime(Long.MAX_VALUE);
        logoFilter.addItem(imageView);
        return logoFilter;
    }
}
