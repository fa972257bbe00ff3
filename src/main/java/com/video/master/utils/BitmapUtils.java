/*
 * Bitmap helpers: validity checks and recycling, blank and colour bitmaps, drawing drawables and
 * views into bitmaps, decoding files with a bounds-only first pass, cropping rectangles to a
 * ratio, and writing image files. isValid is the common guard, used by areUsable, recycle and
 * saveBitmap so that a recycled bitmap is never drawn, recycled again or compressed.
 */
package com.video.master.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.video.master.utils.logging.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    public static boolean isValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * With no arguments the loop never runs and the result is true.
     */
    public static boolean areUsable(Bitmap... bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            if (!isValid(bitmap)) {
                return false;
            }
        }
        return true;
    }

    public static void recycle(Bitmap bitmap) {
        if (isValid(bitmap)) {
            bitmap.recycle();
        }
    }

    /**
     * A 1x1 transparent bitmap, for when an image cannot be read.
     */
    public static Bitmap getEmptyBitmap() {
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap createColorBitmap(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * The drawable's own bitmap, or the drawable drawn at its intrinsic size (at least 1x1).
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, and createBitmap rejects sizes below 1,
        // so each side is raised to at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, or the drawable paints into its old, possibly empty,
        // bounds.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Decodes the image scaled down by powers of two while both sides stay at least
     * {@code targetSize}.
     */
    public static Bitmap decodeBitmap(String path, int targetSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass only fills outWidth and outHeight and allocates no pixels; if the file cannot
        // be read, the sizes are not positive, the loop does not run and the sample size stays 1.
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles while halving once more still leaves both sides at or above the target:
        // 4000x3000 with target 1000 gives 2 (2000x1500), because at 4 the height 750 falls below
        // 1000.
        while (options.outWidth / (sampleSize * 2) >= targetSize && options.outHeight / (sampleSize * 2) >= targetSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Width and height of the image file, or null when it cannot be read.
     */
    public static Point getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new Point(options.outWidth, options.outHeight);
    }

    /**
     * Narrows the rectangle about its centre to the width / height {@code ratio}.
     */
    public static void fitToRatio(Rect rect, float ratio) {
        int width = rect.width();
        int height = rect.height();
        // Too wide for the ratio: the width is cut and the rest split evenly on both sides, so
        // 0,0,1000,500 with ratio 1 becomes left 250, right 750.
        if (width > height * ratio) {
            int newWidth = Math.round(height * ratio);
            rect.left += (width - newWidth) / 2;
            rect.right = rect.left + newWidth;
        } else {
            // Otherwise the height is cut the same way around the centre.
            int newHeight = Math.round(width / ratio);
            rect.top += (height - newHeight) / 2;
            rect.bottom = rect.top + newHeight;
        }
    }

    public static Bitmap captureView(View view) {
        // A view that is not laid out yet has size 0, which createBitmap rejects, so such a view
        // yields a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes PNG for a ".png" path, JPEG otherwise; false when it cannot be written.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (!isValid(bitmap)) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked; if the folder is still missing, opening the stream
            // throws and the method returns false.
            parent.mkdirs();
        }
        boolean png = path.toLowerCase().endsWith(".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value; JPEG uses quality 90. The stream is
            // closed by try-with-resources, and a false from compress is returned as it is.
            return bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, png ? 100 : 90, out);
        } catch (IOException e) {
            DebugLog.errorWithThrowable(TAG, "save failed: " + path, e);
            return false;
        }
    }
}
