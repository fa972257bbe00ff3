/*
 * Tracks the magic-pen overlay views placed over the video while editing, and the pen config
 * loaded for each paint. selectPaint either reuses a config cached by paint id and posts it again
 * through applyConfig, or starts MagicPenLoadTask on the shared executor. applyConfig caches the
 * config, makes it current and posts a MagicShowRequest on the event bus. createView then builds
 * views from the current config and paint and appends them to the list, which the visibility,
 * frame, layout and removal methods walk. saveViewCount marks a checkpoint for
 * removeViewsSinceSave and hasUnsavedViews.
 */
package com.video.master.function.edit.magic;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.video.master.application.EventBusHelper;
import com.video.master.application.WowApplication;
import com.video.master.function.edit.VideoEditBitmapManager;
import com.video.master.function.edit.magic.load.MagicPenLoadTask;
import com.video.master.function.edit.magic.load.MagicPenPreloadTask;
import com.video.master.utils.ListUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MagicViewManager {

    private boolean enabled = true;
    private int savedCount = 0;
    private static MagicViewManager instance;
    /**
     * Set by showLastViewOnly and cleared by showAllViews; while it is set, applyAlpha updates
     * only the newest view that is not at its start.
     */
    private boolean mShowingLastAlphaOnly;
    private Executor executor;
    /**
     * Preload tasks started by loadPreviewImages, kept so that release can cancel them.
     */
    private Set<MagicPenPreloadTask> mLoadingTasks;
    private ArrayList<MagicGifImageView> views = new ArrayList();
    /**
     * Pen configs keyed by the paint id parsed as an int; a paint id that is not a decimal integer
     * makes Integer.parseInt throw here and in the scale methods.
     */
    private SparseArray<MagicPenConfig> imageSavePaths = new SparseArray();
    private MagicPenConfig currentConfig;
    private MagicPaintBean paintBean;
    private boolean reversed;
    private boolean mirrored; //镜像
    /**
     * Views added by createView since the last reset, release or buildViewDescriptions; the
     * removal methods lower it.
     */
    private int viewCount;
    /**
     * Scale per paint id, stored by setCurrentScale and read back by getCurrentScale.
     */
    private SparseArray<Float> currentScales;

    /**
     * The holder creates the instance when it is first touched; getInstance then runs init while
     * its own field is still null, so the executor, task set and scale map exist before use.
     */
    private static class InstanceHolder {
        private static MagicViewManager INSTANCE = new MagicViewManager();
    }

    public static MagicViewManager getInstance() {
        if (instance == null) {
            instance = InstanceHolder.INSTANCE;
            instance.init();
        }
        return instance;
    }

    private MagicViewManager() {
    }

    private void init() {
        WowApplication.getApp();
        // With an unbounded queue, ThreadPoolExecutor adds threads beyond the core only when the
        // queue refuses a task, so loads run on at most three threads and the rest wait.
        executor = new ThreadPoolExecutor(3, 200, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        mLoadingTasks = new HashSet<>();
        currentScales = new SparseArray<Float>();
    }

    public boolean showAllViews() {
        if (views.size() != 0) {
            for (int i = 0; i < views.size() - 1; i++) {
                MagicGifImageView v = views.get(i);
                v.setVisibility(View.VISIBLE);
            }
        } else {
            return false;
        }
        mShowingLastAlphaOnly = false;
        return true;
    }

    /**
     * Maps each view's position on screen into video pixels. The margins are half the gap between
     * screen size and surface size, read once from the first view. Example: a 1080x1920 screen and
     * a 1080x1440 surface give marginY 240; a view at (540, 960) sits at (540, 720) on the
     * surface, and for a 720x960 video it moves to (540*720/1080, 720*960/1440) = (360, 480).
     * Integer division truncates.
     */
    public void layoutViews(int videoWidth, int videoHeight) {
        int marginX = 0, marginY = 0;
        int surfaceViewWidth = 0, surfaceViewHeight = 0;
        MagicGifImageView view;
        for (int i = 0; i < views.size(); i++) {
            int[] loc = new int[2];
            view = views.get(i);
            if (surfaceViewWidth == 0) {
                surfaceViewWidth = view.getSurfaceViewWidth();
                surfaceViewHeight = view.getSurfaceViewHeight();
                int screenWidth = view.getScreenWidth();
                int screenHeight = view.getScreenHeight();
                marginX = (screenWidth - surfaceViewWidth) / 2;
                marginY = (screenHeight - surfaceViewHeight) / 2;
            }
            view.getLocationOnScreen(loc);
            int x = loc[0] - marginX;
            int y = loc[1] - marginY;
            x = x * videoWidth / surfaceViewWidth;
            y = y * videoHeight / surfaceViewHeight;
            view.setX(x);
            view.setY(y);
            view.rescaleFrames(videoWidth, videoHeight);
        }
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        MagicGifImageView view;
        for (int i = 0; i < views.size(); i++) {
            view = views.get(i);
            view.setVideoWidth(videoWidth);
            view.setVideoHeight(videoHeight);
        }
    }

    /**
     * Views leave the list but stay attached to their parents, and savedCount and mLoadingTasks
     * are kept; release is the method that detaches views.
     */
    public void reset() {
        paintBean = null;
        currentConfig = null;
        imageSavePaths.clear();
        currentScales.clear();
        views.clear();
        mirrored = false;
        viewCount = 0;
    }

    /**
     * Walks the newest viewCount views, newest first, joining paint names and ids with '*';
     * viewCount must not exceed the list size. viewCount is reset to 0 whether or not any view was
     * walked.
     */
    public void buildViewDescriptions(boolean backup) {
        if (viewCount != 0) {
            int total = viewCount;
            StringBuilder histories = new StringBuilder();

            StringBuilder scales = new StringBuilder();
            for (int i = 1; i <= total; i++) {
                MagicGifImageView view = views.get(views.size() - i);
                if (i != 1) {
                    histories.append("*");
                    scales.append("*");
                }
                histories.append(view.getMagicPenViewBean().getPaintName());
                scales.append(view.getMagicPenViewBean().getPaintId());
            }
        }
        viewCount = 0;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    /**
     * INVISIBLE or GONE hides every view; any other value leaves visibility as it is and moves
     * each view to the frame for timeMs.
     */
    public void applyViewState(int type, int timeMs, boolean shouldStep) {
        for (int i = 0; i < views.size(); i++) {
            if (type == View.INVISIBLE ||
                    type == View.GONE) {
                views.get(i).setVisibility(type);
            } else {
                views.get(i).updateFrameAt(timeMs, shouldStep);
            }
        }
    }

    /**
     * Does nothing without a current paint. The request carries the paint id in its path field,
     * and isChange tells listeners whether the current paint object changed.
     */
    public void applyConfig(MagicPenConfig config, boolean isChange) {
        if (paintBean == null) {
            return;
        }
        imageSavePaths.put(Integer.parseInt(paintBean.getPaintId()), config);
        currentConfig = config;
        EventBusHelper.post(new MagicShowRequest(paintBean.getPaintName(), paintBean.getPaintId(), isChange));
    }

    public void selectPaint(MagicPaintBean config, ViewGroup container) {

        // Reuse a config loaded earlier for this paint, otherwise load it
        if (imageSavePaths.get(Integer.parseInt(config.getPaintId())) != null) {
            currentConfig = imageSavePaths.get(Integer.parseInt(config.getPaintId()));
            // Compared by reference, so a different bean object with the same id still counts as a
            // change.
            if (paintBean != config) {
                paintBean = config;
                MagicViewManager.getInstance().applyConfig(currentConfig, true);
            } else {
                MagicViewManager.getInstance().applyConfig(currentConfig, false);
            }
        } else {
            paintBean = config;
            // A new paint becomes current at once, but its config is not cached here; the load
            // task receives the container, the paint and the frame directory path.
            new MagicPenLoadTask(container, config, null).executeOnExecutor(this.executor, new String[]{config.getGifFramePath()});
        }
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public void setPaused(boolean isPause) {
    }

    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * If every view is at its start, all views stay hidden, since findLastActiveIndex then
     * returns -1.
     */
    public boolean showLastViewOnly() {
        if (views.size() != 0) {
            for (int i = 0; i < views.size(); i++) {
                MagicGifImageView v = views.get(i);
                v.setVisibility(View.GONE);
            }
            int index = findLastActiveIndex();
            if (index >= 0) {
                views.get(index).setVisibility(View.VISIBLE);
            }
        } else {
            return false;
        }
        // Set even when no view could be shown, so later applyAlpha calls still target only the
        // newest active view.
        mShowingLastAlphaOnly = true;
        return true;
    }

    /**
     * Asks each view to drop its pending work through cancelPending; nothing is redrawn here.
     */
    public void refreshViews() {
        for (int i = 0; i < views.size(); i++) {
            views.get(i).cancelPending();
        }
    }

    public void saveViewCount() {
        // Checkpoint used by removeViewsSinceSave and hasUnsavedViews.
        savedCount = views.size();
    }

    public void cacheBitmap(String path, Bitmap bitmap) {
        VideoEditBitmapManager.Instance.put(path, bitmap);
    }

    /**
     * cancel(false) lets tasks that are already running finish, and the whole
     * VideoEditBitmapManager cache is cleared, not only the magic-pen entries.
     */
    public void release() {
        if (mLoadingTasks != null){
            for (MagicPenPreloadTask task : mLoadingTasks) {
                task.cancel(false);
            }
        }
        VideoEditBitmapManager.Instance.clear();
        for (int i = 0; i < views.size(); i++) {
            ViewGroup parent = (ViewGroup) views.get(i).getParent();
            MagicGifImageView v = views.get(i);
            if (v != null && parent != null) {
                parent.removeView(v);
            }
        }
        views.clear();
        viewCount = 0;
    }

    public void clearCurrent() {
        currentConfig = null;
        paintBean = null;
    }

    public void clearScaleCache() {
        currentScales.clear();
    }

    public boolean applyOpacity(int opacity) {
        if (views.size() != 0) {
            for (int i = 0; i < views.size(); i++) {
                views.get(i).updateAtStart(opacity);
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Example: with savedCount 2 and five views, views 2 to 4 are detached and dropped, and
     * viewCount falls by up to three but never below zero. A view without a parent stays in the
     * list.
     */
    public void removeViewsSinceSave() {
        int i = savedCount;
        if (!ListUtils.isValidIndex(views, i)) {
            return;
        }
        List<MagicGifImageView> toDelete = new ArrayList<>();
        for (; i < views.size(); i++) {
            MagicGifImageView v = views.get(i);
            View parent =  (View) v.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(v);
                toDelete.add(v);
                if (viewCount > 0) {
                    viewCount--;
                }
            }
        }
        views.removeAll(toDelete);
    }



    /**
     * Removes the newest active view, if any, then every view that is at its start. A view with
     * no parent is only dropped from the list.
     */
    public boolean removeLastView() {
        if (views.size() != 0) {
            int index = findLastActiveIndex();
            if (index >= 0) {
                MagicGifImageView v = views.get(index);
                views.remove(index);
                viewCount--;
                if (v.getParent() != null) {
                    ((ViewGroup) v.getParent()).removeView(v);
                }
            }
            List<MagicGifImageView> right = new ArrayList<>();
            for (int i = 0; i < views.size(); i++) {
                MagicGifImageView view = views.get(i);
                if (view.isAtStart()) {
                    right.add(view);
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    viewCount--;
                }
            }

            for (int i = 0; i < right.size(); i++) {
                views.removeAll(right);
            }
            right.clear();
            // Returns true for any non-empty list, even when nothing was removed.
            return true;
        }
        return false;
    }

    /**
     * Returns -1 when the list is empty or every view is at its start; callers check it before
     * indexing.
     */
    private int findLastActiveIndex() {
        if (!views.isEmpty()) {
            for (int i = views.size() - 1; i >= 0; i--) {
                if (!views.get(i).isAtStart()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Counts the views that are not at their start, whatever their visibility setting.
     */
    public int countVisibleViews() {
        int count = 0;
        for (int i = 0; i < views.size(); i++) {
            if (!views.get(i).isAtStart()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Joins each view's frame data in list order, oldest view first.
     */
    public ArrayList<MagicFrameData> collectPenBeans() {
        ArrayList<MagicFrameData> beanList = new ArrayList<>();
        for (int i = 0; i < views.size(); i++) {
            MagicGifImageView v = views.get(i);
            beanList.addAll(v.buildFrames());
        }
        return beanList;
    }

    public Bitmap getBitmap(String key) {
        return VideoEditBitmapManager.Instance.get(key);
    }

    public MagicPenConfig getCurrentConfig() {
        return currentConfig;
    }

    public MagicPaintBean getCurrentPaint() {
        return paintBean;
    }

    /**
     * Returns null until a config is current. A preview view is neither tracked nor counted, so
     * the caller owns it, and reset, release and the removal methods never touch it.
     */
    MagicGifImageView createView(boolean isPreviewImage) {
        if (currentConfig == null) {
            return null;
        }

        Application app = WowApplication.getApp();

        MagicGifImageView view = new MagicGifImageView(app);
        view.setPaintData(currentConfig, paintBean);
        view.showFrame(0);
        if (!isPreviewImage) {
            views.add(view);
            viewCount++;
        }
        return view;
    }

    public int getSavedCount() {
        return savedCount;
    }

    /**
     * Null when no paint is current or no scale was stored for its id, since SparseArray.get
     * returns null for a missing key.
     */
    public Float getCurrentScale() {
        if (paintBean == null) {
            return null;
        }
        return currentScales.get(Integer.parseInt(paintBean.getPaintId()));
    }

    public boolean isMirrored() {
        return mirrored;
    }

    /**
     * True whenever the list size differs from the checkpoint, so removing views below the
     * checkpoint counts as well.
     */
    public boolean hasUnsavedViews() {
        return !(savedCount == views.size());
    }

    public boolean isReversed() {
        return reversed;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setCurrentScale(float scale) {
        if (paintBean != null) {
            currentScales.put(Integer.parseInt(paintBean.getPaintId()), scale);
        }
    }

    /**
     * In last-only mode the method updates a single view and returns during the first pass;
     * otherwise each view records the value and then moves its frame with it. An empty list does
     * nothing.
     */
    public void applyAlpha(int alpha) {

        for (int i = 0; i < views.size(); i++) {
            if (mShowingLastAlphaOnly) {
                int index = findLastActiveIndex();
                if (index >= 0) {
                    views.get(index).updateFrameAt(alpha, true);
                }
                return;
            }
            views.get(i).recordFrame(alpha);
            views.get(i).updateFrameAt(alpha, true);
        }
    }

    public void clearState() {
    }

    /**
     * Picks the three paths after start, wrapping around: with six paths and start 4 they are
     * indices 5, 0 and 1. paths must not be empty, because a size of zero makes the modulo throw
     * ArithmeticException. The task runs with the preview list and a one-element save list, and is
     * tracked so that release can cancel it.
     */
    void loadPreviewImages(int start, ArrayList<String> paths, String savePath, MagicPaintBean config) {
        ArrayList<String> previews = new ArrayList<>(3);
        for (int i = 1; i <= 3; i++) {
            previews.add(paths.get((start + i) % paths.size()));
        }
        ArrayList<String> save = new ArrayList<>(1);
        save.add(savePath);
        MagicPenPreloadTask previewTask = new MagicPenPreloadTask(null, null, config);
        mLoadingTasks.add(previewTask);
        previewTask.executeOnExecutor(executor, new ArrayList[]{previews, save});
    }
    /**
     * Inner event posted by applyConfig; path holds the paint id and isChanged holds the flag that
     * applyConfig was given.
     */
    public class MagicShowRequest {
        private String name;
        private String path;
        private boolean isChanged;

        MagicShowRequest(String name, String path, boolean isChanged) {
            this.name = name;
            this.path = path;
            this.isChanged = isChanged;
        }

        public String getPath() {
            return this.path;
        }

        public String getName() {
            return this.name;
        }

        public boolean isChanged() {
            return this.isChanged;
        }
    }
}
