package com.video.master.image.gl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Draws the image of a region decoder: the whole image is decoded once, sampled down so that its
 * long side stays within 2048 px, and the part asked for (in image pixels) is drawn into place.
 */
class TileRenderer {
    /**
     * 2048 caps the long side of the decoded bitmap, which is what sampleSize is derived from.
     */
    private static final int MAX_SIDE = 2048;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect scaled = new Rect();
    private BitmapRegionDecoder decoder;
    private Bitmap bitmap;
    private int sampleSize = 1;

    void setDecoder(BitmapRegionDecoder decoder) {
        this.decoder = decoder;
        // Dropping the bitmap makes the next getBitmap() decode the image of the new decoder.
        bitmap = null;
    }

    Bitmap getBitmap() {
        if (bitmap == null && decoder != null) {
            int width = decoder.getWidth();
            int height = decoder.getHeight();
            sampleSize = 1;
            // Doubles until the long side fits. For 5000 px: 1 gives 5000, 2 gives 2500, 4 gives
            // 1250, so sampleSize is 4.
            while (Math.max(width, height) / sampleSize > MAX_SIDE) {
                sampleSize *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            bitmap = decoder.decodeRegion(new Rect(0, 0, width, height), options);
        }
        return bitmap;
    }

    void draw(Canvas canvas, Rect src, RectF dst) {
        Bitmap image = getBitmap();
        if (image == null) {
            return;
        }
        // An empty src draws the whole bitmap into dst.
        if (src.isEmpty()) {
            canvas.drawBitmap(image, null, dst, paint);
            return;
        }
        // src is in full-image pixels and the bitmap is sampled down, so each edge is divided.
        // Left 1000 with sampleSize 4 becomes 250.
        scaled.set(src.left / sampleSize, src.top / sampleSize, src.right / sampleSize, src.bottom / sampleSize);
        canvas.drawBitmap(image, scaled, dst, paint);
    }
}
