/*
 * Runs model-based person segmentation on a bitmap and reports through SegmentCallback.
 * segmentFromPath decodes a file and passes the bitmap to segment. segment checks the bitmap,
 * creates the ImageClassifier on first use, and starts a new thread running SegmentTask for each
 * request. SegmentTask classifies while holding the detector's lock and writes the mask into the
 * cropped bitmap as alpha. It collects strong points, scales the mask to the source size and
 * combines the source colours with the mask alpha. Early failures are reported on the caller's
 * thread and later ones on the segment thread. Codes: -1 detector not created, -2 bad bitmap, -3
 * classify failed or wrong mask size, -4 decode failed. release clears the callback and closes the
 * detector under the same lock.
 */
package com.video.master.function.magicvideo.tensorflow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;

import base.framework.core.model.ModelOptions;

import com.video.master.utils.logging.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class HumanBodySegmenter {
    /**
     * Its image size is the row count a mask must have to be accepted.
     */
    private ModelOptions options;
    /**
     * Created lazily by segment and reused by later calls. release nulls it and closes it.
     */
    private ImageClassifier detector;
    private Activity activity;
    private SegmentCallback callback;

    public HumanBodySegmenter(Activity activity, SegmentCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.options = new ModelOptions();
    }

    /**
     * Every report checks callback for null, so once it is cleared no further callback fires.
     */
    public void clearCallback() {
        callback = null;
    }

    public void release() {
        clearCallback();
        // Because the field is nulled before closing, a later segment call builds a fresh detector
        // instead of using the closed one.
        ImageClassifier current = detector;
        detector = null;
        if (current != null) {
            // Waits for a classify still running on the segment thread before closing.
            synchronized (current) {
                current.close();
            }
        }
    }

    public interface SegmentCallback {
        void onDetected(float[][][] segmentBits, List<Point> points, Bitmap bitmap);
        void onDetectFailed(int errorCode);
    }

    public class SegmentTask implements Runnable {
        private Bitmap bitmap;
        private int width;
        private int height;

        SegmentTask(Bitmap bitmap) {
            // Source size. The final cutout is built at these dimensions.
            this.bitmap = bitmap;
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }

        @Override
        public void run() {
            long classifyStartTime = SystemClock.uptimeMillis();
            float[][][][] segmentBits;
            Bitmap cropBitmap;
            // Read once, so the lock, classify and crop all use the same instance even if release
            // nulls the field.
            ImageClassifier current = detector;
            try {
                // One classify at a time: the detector is shared by overlapping calls and closed by release.
                synchronized (current) {
                    segmentBits = (float[][][][]) current.classify(bitmap);
                    cropBitmap = current.getCroppedBitmap();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Rethrown so the thread wrapper in segment turns it into a -3 failure.
                throw e;
            }
            DebugLog.log("TensorFlow", "TensorFlow识别耗时:" + (SystemClock.uptimeMillis() - classifyStartTime));
            // First batch entry: a grid indexed [row][column][channel], whose channel 0 is read as
            // the foreground weight.
            float[][][] results = segmentBits[0];
            // Rejects a missing mask, or one whose row count differs from the model image size,
            // with -3.
            if (results == null || results.length != options.getImageSize()) {
                if (callback != null) {
                    callback.onDetectFailed(-3);
                }
                return;
            }

            // 处理抠图结果
            long processStartTime = SystemClock.uptimeMillis();
            // The crop is read as a fixed 256 by 256 grid of ARGB ints in row-major order.
            int[] cropPixels = new int[256 * 256];
            int maskWidth = width;
            int maskHeight = height;
            int[] maskPixels = new int[maskWidth * maskHeight];
            int[] resultPixels = new int[maskWidth * maskHeight];
            int[] sourcePixels = new int[maskWidth * maskHeight];
            List<Point> points = new ArrayList<>();
            // Read before setPixel changes alpha, so cropPixels keeps the original colours.
            cropBitmap.getPixels(cropPixels, 0, 256, 0, 0, 256, 256);
            cropBitmap.setHasAlpha(true);
            for (int x = 0; x < 256; x++) {
                for (int y = 0; y < 256; y++) {
                    float foreground = results[y][x][0];
                    int color = cropPixels[y * 256 + x];
                    int red = Color.red(color);
                    int green = Color.green(color);
                    int blue = Color.blue(color);
                    // Example: a weight of 0.5 gives alpha Math.round(127.5) = 128, with the
                    // crop's RGB kept.
                    cropBitmap.setPixel(x, y, Color.argb(Math.round(foreground * 255.0f), red, green, blue));
                    // Points are kept when the weight is above 0.7. They are in 256-grid
                    // coordinates, not source coordinates.
                    if (foreground > .7f) {
                        points.add(new Point(x, y));
                    }
                }
            }
            // Filtered scaling stretches the 256 mask to the source size. Example: a 1024-wide
            // source gives each mask pixel about 4 source pixels across.
            Bitmap maskBitmap = Bitmap.createScaledBitmap(cropBitmap, maskWidth, maskHeight, true);
            maskBitmap.setHasAlpha(true);
            maskBitmap.getPixels(maskPixels, 0, maskWidth, 0, 0, maskWidth, maskHeight);
            bitmap.getPixels(sourcePixels, 0, maskWidth, 0, 0, maskWidth, maskHeight);
            // Alpha comes from the scaled mask and RGB from the source, so pixels with high weight
            // stay visible and pixels with low weight fade out.
            for (int i = 0; i < resultPixels.length; i++) {
                resultPixels[i] = Color.argb(Color.alpha(maskPixels[i]),
                        Color.red(sourcePixels[i]),
                        Color.green(sourcePixels[i]),
                        Color.blue(sourcePixels[i]));
            }
            Bitmap resultBitmap = Bitmap.createBitmap(resultPixels, maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
            DebugLog.log("TensorFlow", "图片处理耗时:" + (SystemClock.uptimeMillis() - processStartTime));
            if (callback != null) {
                // Passes the unscaled model mask, the points and the full-size cutout.
                callback.onDetected(results, points, resultBitmap);
            }
        }
    }

    public void segment(Bitmap bitmap) {
        // A null or recycled bitmap fails with -2 before any detector is built.
        if (bitmap == null || bitmap.isRecycled()) {
            if (callback != null) {
                callback.onDetectFailed(-2);
            }
            return;
        }
        if (detector == null) {
            try {
                // Any Throwable is caught, so a construction failure ends as -1 below.
                detector = new ImageClassifier(activity, options);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        if (detector == null) {
            if (callback != null) {
                callback.onDetectFailed(-1);
            }
            return;
        }

        // Each request gets a new thread. Overlapping requests share the detector and are
        // serialized by its lock. Any Throwable from the task becomes -3.
        Thread segmentThread = new Thread(() -> {
            try {
                new SegmentTask(bitmap).run();
            } catch (Throwable throwable) {
                if (callback != null) {
                    callback.onDetectFailed(-3);
                }
            }
        });
        segmentThread.start();
    }

    /**
     * 扣图请求
     */
    public void segmentFromPath(String filePath) {
        Bitmap originBitmap = null;
        try {
            // A decode that throws or returns null is reported as -4.
            originBitmap = BitmapFactory.decodeFile(filePath);
        } catch (Throwable ignored) {
        }
        if (originBitmap == null) {
            if (callback != null) {
                callback.onDetectFailed(-4);
            }
            return;
        }
        segment(originBitmap);
    }
}
