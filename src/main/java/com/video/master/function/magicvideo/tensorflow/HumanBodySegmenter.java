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

/**
 * Runs the segmentation model on a background thread and reports through SegmentCallback. Error
 * codes: -1 model not created, -2 null or recycled bitmap, -3 classify failure or bad result, -4
 * decode failure.
 */
public class HumanBodySegmenter {
    private ModelOptions options;
    private ImageClassifier detector;
    private Activity activity;
    private SegmentCallback callback;

    public HumanBodySegmenter(Activity ctx, SegmentCallback callback) {
        this.activity = ctx;
        this.callback = callback;
        this.options = new ModelOptions();
    }

    public void clearCallback() {
        callback = null;
    }

    public void release() {
        clearCallback();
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
            this.bitmap = bitmap;
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }

        @Override
        public void run() {
            long classifyStartTime = SystemClock.uptimeMillis();
            float[][][][] segmentBits;
            Bitmap mCropCopyBitmap;
            ImageClassifier current = detector;
            try {
                // One classify at a time: the detector is shared by overlapping calls and closed by release.
                synchronized (current) {
                    segmentBits = (float[][][][]) current.classify(bitmap);
                    mCropCopyBitmap = current.getCroppedBitmap();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Rethrown so that the thread wrapper in segment() reports -3.
                throw e;
            }
            DebugLog.log("TensorFlow", "TensorFlow识别耗时:" + (SystemClock.uptimeMillis() - classifyStartTime));
            float[][][] results = segmentBits[0];
            // Only the first dimension is checked against the model input size.
            if (results == null || results.length != options.getImageSize()) {
                if (callback != null) {
                    callback.onDetectFailed(-3);
                }
                return;
            }

            // 处理抠图结果
            long processStartTime = SystemClock.uptimeMillis();
            // The crop is read as a fixed 256 x 256 grid, matching how results are indexed.
            int[] cropPixels = new int[256 * 256];
            int process_maskWidth = width;
            int process_maskHeight = height;
            int[] process_originalMask = new int[process_maskWidth * process_maskHeight];
            int[] process_filledMask = new int[process_maskWidth * process_maskHeight];
            int[] process_srcPixels = new int[process_maskWidth * process_maskHeight];
            List<Point> points = new ArrayList<>();
            mCropCopyBitmap.getPixels(cropPixels, 0, 256, 0, 0, 256, 256);
            mCropCopyBitmap.setHasAlpha(true);
            for (int i_x = 0; i_x < 256; i_x++) {
                for (int j_y = 0; j_y < 256; j_y++) {
                    // The mask is indexed [y][x], and channel 0 is the foreground probability.
                    float f_transparency = results[j_y][i_x][0];
                    int color = cropPixels[j_y * 256 + i_x];
                    int red = Color.red(color);
                    int green = Color.green(color);
                    int blue = Color.blue(color);
                    // Probability becomes alpha: 0.5 gives round(127.5) = 128.
                    mCropCopyBitmap.setPixel(i_x, j_y, Color.argb(Math.round(f_transparency * 255.0f), red, green, blue));
                    // Points are kept in 256 x 256 crop coordinates, not source coordinates.
                    if (f_transparency > .7f) {
                        points.add(new Point(i_x, j_y));
                    }
                }
            }
            // The mask is scaled up to the source size, so only its alpha is used, together with
            // the full-resolution source colors.
            Bitmap maskBitmap = Bitmap.createScaledBitmap(mCropCopyBitmap, process_maskWidth, process_maskHeight, true);
            maskBitmap.setHasAlpha(true);
            maskBitmap.getPixels(process_originalMask, 0, process_maskWidth, 0, 0, process_maskWidth, process_maskHeight);
            Bitmap raw = bitmap;
            raw.getPixels(process_srcPixels, 0, process_maskWidth, 0, 0, process_maskWidth, process_maskHeight);
            for (int i_x = 0; i_x < process_filledMask.length; i_x++) {
                // Alpha comes from the scaled mask and RGB from the original pixel at the same
                // index.
                process_filledMask[i_x] = Color.argb(Color.alpha(process_originalMask[i_x]),
                        Color.red(process_srcPixels[i_x]),
                        Color.green(process_srcPixels[i_x]),
                        Color.blue(process_srcPixels[i_x]));
            }
            Bitmap resultBitmap = Bitmap.createBitmap(process_filledMask, process_maskWidth, process_maskHeight, Bitmap.Config.ARGB_8888);
            DebugLog.log("TensorFlow", "图片处理耗时:" + (SystemClock.uptimeMillis() - processStartTime));
            if (callback != null) {
                callback.onDetected(results, points, resultBitmap);
            }
        }
    }

    public void segment(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            if (callback != null) {
                callback.onDetectFailed(-2);
            }
            return;
        }
        // Created on first use and reused while it exists. A failure leaves it null, which gives
        // -1.
        if (detector == null) {
            try {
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

        // Any throwable from the task, including one rethrown from classify, is reported as -3.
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
            originBitmap = BitmapFactory.decodeFile(filePath);
        } catch (Throwable ignored) {
        }
        // A failed or throwing decode both end here with -4.
        if (originBitmap == null) {
            if (callback != null) {
                callback.onDetectFailed(-4);
            }
            return;
        }
        segment(originBitmap);
    }
}
