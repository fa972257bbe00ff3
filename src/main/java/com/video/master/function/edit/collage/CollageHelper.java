/*
 * Turns photos picked for a collage into sticker beans and hands them to the editor.
 * compressThumbnails collects the picked paths and runs compressImages on an IO thread, where each
 * image gets a display size and is compressed into a TextBean. Back on the main thread,
 * finishAndPost finishes the picking activity and posts the beans as a CollageBeansEvent on the
 * event bus. setCollageEnabled adds or removes the collage entry in the function manager.
 */
package com.video.master.function.edit.collage;

import android.app.Activity;
import android.graphics.Point;
import android.text.TextUtils;

import com.video.master.application.EventBusHelper;
import com.video.master.application.WowApplication;
import com.video.master.function.WowFunction;
import com.video.master.function.WowFunctionManager;
import com.video.master.function.edit.text.bean.TextBean;
import com.video.master.function.home.ThumbnailBean;
import com.video.master.function.videolist.VideoListFragmentActivity;
import com.video.master.utils.BitmapUtils;
import com.video.master.utils.ListUtils;
import com.video.master.utils.logging.DebugLog;
import com.video.master.utils.luban.Luban;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CollageHelper {
    /**
     * 判断时间轴是否已打开
     */
    public static boolean timePanelOpen = false;

    /**
     * Tags the bean with "collage" as both sticker type and category; width and height are the
     * scaled size from compressImages, not the size of the compressed file.
     */
    private static TextBean createBean(final String path, final int width, final int height) {
        TextBean bean = new TextBean();
        bean.setWidth(width);
        bean.setHeight(height);
        bean.setImagePath(path);
        bean.setStickerType("collage");
        bean.setStickerCategory("collage");
        return bean;
    }

    /**
     * Compresses one image through the Luban builder and returns the first file it produces; any
     * failure, including an empty result list at get(0), surfaces as a Throwable that
     * compressImages catches.
     */
    public static File compressImage(final String path) throws Throwable {
        Luban.Builder builder = Luban.with(WowApplication.getApp());
        builder.load(path);
        builder.ignoreBy(100);
        // The predicate accepts only non-empty paths whose lowercased name does not end in .gif.
        builder.filter(filepath -> !TextUtils.isEmpty(filepath) && (!filepath.toLowerCase().endsWith(".gif")));
        return (File) builder.get().get(0);
    }

    /**
     * Runs on the IO thread; a path is skipped when its size can't be read or its compression
     * throws or yields null, so the result can be shorter than the input or empty.
     */
    private static List<TextBean> compressImages(List<String> paths) {
        final List<TextBean> beans = new ArrayList<>();
        for (String path : paths) {
            Point point = BitmapUtils.getImageSize(path);
            if (point == null) {
                continue;
            }
            // The longer side is scaled to 469 and the other keeps the aspect ratio: a 938x469
            // image gives scale 2, so the size becomes 469x234 after truncation.
            final float scale = (float) Math.max(point.x, point.y) / 469;
            int width = point.x;
            int height = point.y;
            // Square images take the else branch and come out as 469 by 469.
            if (width > height) {
                point.x = 469;
                point.y = (int) (height / scale);
            } else {
                point.y = 469;
                point.x = (int) (width / scale);
            }
            File file;
            // Catching Throwable keeps one failed image from stopping the rest of the batch.
            try {
                file = compressImage(path);
            } catch (Throwable throwable) {
                continue;
            }
            if (file == null) {
                continue;
            }
            beans.add(createBean(file.getPath(), point.x, point.y));
            DebugLog.verbose("Collage", "生成图片贴图成功:" + file.getPath());
        }
        return beans;
    }

    /**
     * Runs on the main thread; if the activity has been collected, nothing is finished and nothing
     * is posted. The activity is finished even for an empty list, but an empty list is never
     * posted.
     */
    private static void finishAndPost(WeakReference<Activity> activityRef, List<TextBean> beans) {
        if (activityRef == null || activityRef.get() == null)
            return;
        activityRef.get().finish();
        if (!ListUtils.isEmpty(beans)) {
            CollageBeansEvent.postBeans(beans);
        }
    }

    /**
     * Null thumbnails and ones without a path are dropped; if none remain, no work starts and the
     * activity stays open.
     */
    public static void compressThumbnails(VideoListFragmentActivity activity, List<ThumbnailBean> thumbnails) {
        final List<String> paths = new ArrayList<>();
        for (ThumbnailBean item : thumbnails) {
            if (item == null || TextUtils.isEmpty(item.getPath())) {
                continue;
            }
            paths.add(item.getPath());
        }
        if (paths.isEmpty()) {
            return;
        }
        // The background chain holds the activity only weakly, so it does not keep the activity
        // alive; finishAndPost checks whether it still exists.
        WeakReference<Activity> activityRef = new WeakReference<>(activity);
        // The path list is compressed on the IO scheduler and the result is delivered on the
        // Android main thread, where the activity can be finished and the event posted.
        io.reactivex.Flowable.just(paths)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(CollageHelper::compressImages)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(beans -> {
                    DebugLog.verbose("Collage", "图片压缩完成");
                    finishAndPost(activityRef, beans);
                });
    }

    /**
     * Both branches use the same id, so the entry added here is the one the other branch removes.
     */
    public static void setCollageEnabled(boolean enabled) {
        if (enabled) {
            WowFunctionManager.addVipUsageDefault(WowFunction.create("10086", "Collage", WowFunction.Sticker));
        } else {
            WowFunctionManager.removeById("10086");
        }
    }

    /**
     * Event carrying the compressed beans; VideoCollageTimePanelFragment subscribes to it on the
     * main thread.
     */
    public static class CollageBeansEvent {
        public List<TextBean> beans;

        /**
         * Private to this nesting, so it is reached only through finishAndPost after compression
         * has completed.
         */
        private static void postBeans(List<TextBean> beans) {
            CollageBeansEvent event = new CollageBeansEvent();
            event.beans = beans;
            EventBusHelper.post(event);
        }
    }
}
