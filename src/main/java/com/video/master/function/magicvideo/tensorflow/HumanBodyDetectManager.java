/*
 * Turns a picked photo into a body cutout and opens the magic-video screen with it. compressImage
 * passes the image to Luban, and this class listens for the result. onSuccess decodes the image
 * and counts faces on a pool thread, and only an image with exactly one face goes to the
 * segmenter. The segmenter calls onDetected, which stores the mask and points in static fields,
 * saves the cutout as a PNG, starts MagicVideoActivity and finishes the current activity. Every
 * failure goes through onDetectFailed, which reports a stat, shows a toast on the UI thread and
 * posts a HumanBodyPlaceholder event. The manager observes the activity lifecycle, and on destroy
 * it releases the segmenter and nulls its references, which later callbacks check.
 */
package com.video.master.function.magicvideo.tensorflow;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.stats.StatReporter;

import com.video.master.application.EventBusHelper;
import com.video.master.application.WowApplication;
import com.video.master.function.magicvideo.MagicVideoActivity;
import com.video.master.function.magicvideo.entity.MagicConfig;
import com.video.master.utils.BitmapUtils;
import com.video.master.utils.ToastUtils;
import com.video.master.utils.luban.CompressListener;
import com.video.master.utils.luban.Luban;
import com.zalmevik.video.master.R;

import java.io.File;
import java.util.List;

public class HumanBodyDetectManager implements HumanBodySegmenter.SegmentCallback,
        LifecycleObserver,
        CompressListener {
    private FragmentActivity activity;
    /**
     * Evaluated once, when the class loads. Cutout PNGs are written under this directory.
     */
    private static final String CACHE_DIR = MagicConfig.getMagicDir();
    private HumanBodySegmenter segmenter;
    private String sourceTag;
    /**
     * Static, so they outlive the instance. Each successful detection overwrites them.
     */
    private static float[][][] lastMask;
    private static List<Point> lastPoints;

    private HumanBodyDetectManager(FragmentActivity ctx, String statSource) {
        activity = ctx;
        sourceTag = statSource;
        ctx.getLifecycle().addObserver(this);
        Intent intent = ctx.getIntent();
        // Defaults to 0 when the launching intent has no id. The value is forwarded to
        // MagicVideoActivity on success.
        magicId = intent.getIntExtra("key_click_from_magic_id", 0);
        segmenter = new HumanBodySegmenter(ctx, this);
    }

    public static HumanBodyDetectManager create(FragmentActivity ctx, String statSource) {
        // Runs on the caller's thread before the manager is constructed.
        FaceSdkWrapper.INSTANCE.awaitInit();
        return new HumanBodyDetectManager(ctx, statSource);
    }

    public static List<Point> getLastPoints() {
        return lastPoints;
    }

    public static float[][][] getLastMask() {
        return lastMask;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void OnDestroy() {
        // With the activity and segmenter nulled, callbacks that arrive later see null and stop
        // early.
        activity.getLifecycle().removeObserver(this);
        segmenter.release();
        activity = null;
        segmenter = null;
    }

    private String imagePath;
    private int magicId;

    @Override
    public void onSuccess(File imageFile) {
        // Decoded on the calling thread. A failed decode gives null, which counts as zero faces
        // below.
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            // Error -100 means no face and -101 means more than one face. Only exactly one face
            // proceeds to segmentation.
            int countFaces = bitmap == null ? 0 : FaceSdkWrapper.INSTANCE.countFaces(bitmap);
            if (countFaces == 0) {
                onDetectFailed(-100);
            } else if (countFaces > 1) {
                onDetectFailed(-101);
            } else {
                StatReporter.report(
                        "f000_funny_magic_photo_sure",
                        sourceTag,
                        "2",
                        "1",
                        ""
                );
                // Kept for onDetected, which pairs it with the cutout path.
                imagePath = imageFile.getAbsolutePath();
                // Read into a local because OnDestroy may null the field on the main thread in the
                // meantime.
                HumanBodySegmenter currentSegmenter = segmenter;
                if (currentSegmenter != null) {
                    currentSegmenter.segmentFromPath(imagePath);
                }
            }
        });
    }

    @Override
    public void onDetectFailed(int errorCode) {
        // The fourth argument is "2" here and "1" on the success path. The other arguments are the
        // same.
        StatReporter.report(
                "f000_funny_magic_photo_sure",
                sourceTag,
                "2",
                "2",
                ""
        );
        FragmentActivity currentActivity = activity;
        if (currentActivity != null) {
            // This may run on the pool thread or the segment thread, so the toast is posted to the
            // UI thread.
            currentActivity.runOnUiThread(() -> ToastUtils.showToastResId(currentActivity, getErrorMessageRes(errorCode)));
        }
        // Posted even when the activity is gone, so subscribers still learn that the pick failed.
        EventBusHelper.post(new HumanBodyPlaceholder());
    }

    @Override
    public void onDetected(float[][][] mask,
                           List<Point> points,
                           Bitmap bitmap) {
        FragmentActivity currentActivity = activity;
        // Runs on the segment thread. If the activity is already destroyed, the result is dropped
        // and nothing is saved.
        if (currentActivity == null) {
            return;
        }
        lastMask = mask;
        lastPoints = points;
        // The current millis in the name gives each cutout its own file: directory, then millis,
        // then "_human.png".
        String humanBodyFile = CACHE_DIR + System.currentTimeMillis() + "_human.png";
        BitmapUtils.saveBitmap(bitmap, humanBodyFile);
        HumanBodyData data = new HumanBodyData(imagePath, humanBodyFile);
        MagicVideoActivity.start(currentActivity, magicId, data);
        // Finishing the activity triggers ON_DESTROY, which releases the segmenter.
        currentActivity.finish();
    }

    public void compressImage(String path) {
        Luban.Builder builder = Luban.with(WowApplication.getApp());
        builder.load(path);
        builder.ignoreBy(500);
        // Returns false for an empty path or a name ending in .gif in any case, and true
        // otherwise.
        builder.filter(s -> {
            if (TextUtils.isEmpty(s)) {
                return false;
            }
            return !s.toLowerCase().endsWith(".gif");
        });
        builder.setCompressListener(this);
        builder.launch();
    }

    @Override
    public void onError(Throwable exception) {
        // A compression error takes the failure path with code 0.
        onDetectFailed(0);
    }

    @Override
    public void onStart() {
    }

    @StringRes
    private int getErrorMessageRes(int errorCode) {
        // Every error code maps to the same message.
        return R.string.no_portrait_detected;
    }
}
