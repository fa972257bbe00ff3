/*
 * Shows a frame animation loaded by AnimFrameLoader inside an image view, either playing it in
 * real time or showing the frame that belongs to a given time. loadAnimation obtains the frames,
 * applies the scale type and background, and can start playback; scheduleFrames posts one
 * main-thread task per frame plus a task that restarts the cycle, and all of them are tracked in
 * pendingTasks so they can be cancelled. calculateFrameTimes turns a target time into per-frame
 * visibility windows, which showFrameAt then searches. indexHistory records the frame index at
 * each resume so showPreviousFrame can step back, and releaseResources stops playback, frees
 * bitmaps and empties the loader cache.
 */
package com.video.master.function.edit.animbackground;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.video.master.application.WowApplication;
import com.video.master.function.edit.text.view.LoadingOverlay;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AnimBgImageView extends AppCompatImageView {
    private Context context;
    // 保存加载的动画
    private AnimFrameSet frames;
    // 当前动画路径
    private String animPath;
    /**
     * Set while introduce images are on screen; cleared when the Timer in loadAnimation or
     * restartAnimation swaps in the regular bitmaps.
     */
    private boolean introPending;

    // 动画开始播放的索引
    private ArrayList<Integer> indexHistory = new ArrayList();
    /**
     * All frame tasks run on the main thread, where view calls are allowed.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    // 待执行任务集合
    private ArrayList<Runnable> pendingTasks = new ArrayList();
    /**
     * When true, releaseResources neither recycles the frame bitmaps nor drops the frame set.
     */
    private boolean framesShared = false;

    public AnimBgImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private void applyScaleAndBackground() {
        setImageDrawable(null);
        setImageBitmap(null);
        setVisibility(View.VISIBLE);

        ScaleType scaleType;
        switch (frames.getScaleTypeName()) {
            case "fit_xy":
                scaleType = ScaleType.FIT_XY;
                break;
            case "fit_start":
                scaleType = ScaleType.FIT_START;
                break;
            case "fit_end":
                scaleType = ScaleType.FIT_END;
                break;
            default:
                scaleType = ScaleType.FIT_XY;
        }
        setScaleType(scaleType);
        // A missing or recycled background bitmap clears the background rather than drawing a
        // recycled bitmap.
        if (frames.getBgBitmap() == null || frames.getBgBitmap().isRecycled()) {
            setBackground(null);
        } else {
            setBackground(new BitmapDrawable(context.getResources(), frames.getBgBitmap()));
        }
    }

    /**
     * 播放整套动画
     */
    private void scheduleFrames(int startIndex) {
        if (this.frames == null) {
            return;
        }
        // Delays accumulate frame durations: with durations 1000, 2000, 1000 and startIndex 1, the
        // second frame shows at 0 ms, the third at 2000 ms and the loop task at 3000 ms, which
        // then replays from frame 0. A startIndex past the last frame schedules nothing, so
        // playback stops.
        long totalDelay = 0L;
        final ArrayList<AnimBackgroundItem> frameList = this.frames.getFrames();
        for (int i = startIndex; i < frameList.size(); i++) {
            final AnimBackgroundItem item = (AnimBackgroundItem) frameList.get(i);
            Runnable drawTask = new Runnable() {
                public void run() {
                    setImageBitmap(null);
                    setImageDrawable(null);
                    setImageDrawable(item.getDrawable());
                    invalidate();
                    // Each task drops itself from pendingTasks after running, so the list holds
                    // only tasks still waiting.
                    pendingTasks.remove(this);
                }
            };
            handler.postDelayed(drawTask, totalDelay);
            pendingTasks.add(drawTask);

            totalDelay += (long) frameList.get(i).getDuration();

            if (i == frameList.size() - 1) {
                Runnable loopTask = new Runnable() {
                    public void run() {
                        scheduleFrames(0);
                        pendingTasks.remove(this);
                    }
                };
                handler.postDelayed(loopTask, totalDelay);
                pendingTasks.add(loopTask);
            }
        }
    }

    public String getAnimPath() {
        int visible = getVisibility();
        // An empty path here, like null from getIndexs, signals that the background is hidden.
        if (visible == View.VISIBLE) {
            return animPath;
        } else {
            return "";
        }
    }

    public Bitmap getBgBitmap() {
        return frames.getBgBitmap();
    }

    public Bitmap getCurBitmap() {
        // 当前绘制的图片
        BitmapDrawable drawable = (BitmapDrawable) getDrawable();
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap = drawable.getBitmap();
        // 返回复制的图片
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public int getCurIndex() {
        if (frames == null) {
            return 0;
        }
        int pos = 0;
        ArrayList<AnimBackgroundItem> frameList = frames.getFrames();
        for (; pos < frames.getFrames().size(); pos++) {
            AnimBackgroundItem item = frameList.get(pos);
            // Frames are matched by drawable identity; when nothing matches, the loop ends at
            // frames.size().
            if (item.getDrawable() == getDrawable()) {
                break;
            }
        }
        return pos;
    }

    public AnimFrameSet getFinalFrames() {
        return this.frames;
    }

    public ArrayList<Integer> getIndexs() {
        int visible = getVisibility();
        if (visible == View.VISIBLE) {
            return indexHistory;
        } else {
            return null;
        }
    }

    public long getIntroduceDuration() {
        long duration = 0;
        // Sums only the first frameCount frames, that is the introduce frames; loadAnimation uses
        // this total as the Timer delay.
        for (int i=0;i < frames.getFrameCount();i++) {
            AnimBackgroundItem item = frames.getFrames().get(i);
            duration += item.getDuration();
        }
        return duration;
    }

    /**
     * 计算每帧图的动画执行时间
     * @param time 时间
     */
    public void calculateFrameTimes(long time) {
        long totalDuration = this.frames.getTotalDuration();
        ArrayList<AnimBackgroundItem> frameList = this.frames.getFrames();

        // With frame durations A 1000, B 2000, C 1000 (total 4000) and time 9500, loopCount is 2.
        // The passes give A 0-1000, B 1000-3000, C 3000-4000, then 4000-8000, then A 8000-9000 and
        // B 9000-9500. B reaches time, becomes currentIndex and ends the last pass, so C keeps
        // 7000-8000.
        int loopCount = 0;
        if (time > totalDuration) {
            loopCount = (int) (time / totalDuration);
            this.frames.setLoopCount(loopCount);
        } else {
            this.frames.setLoopCount(0);
        }

        long curTime = 0L;
        for (int loopIndex=0;loopIndex<=loopCount;loopIndex++) {
            for (AnimBackgroundItem item : frameList) {
                item.setStartTime(curTime);
                if (item.getDuration() + curTime > time) {
                    item.setEndTime(time);
                    this.frames.setCurrentIndex(frameList.indexOf(item));
                    break;
                } else {
                    item.setEndTime(item.getDuration() + curTime);
                    curTime += item.getDuration();
                }
            }
        }

        // Rebuilds each frame's windows from its last-pass times by subtracting whole cycles.
        // Continuing the example, C (after currentIndex) gets loopCount windows, 3000-4000 and
        // 7000-8000, while A (before it) gets loopCount+1 windows: 0-1000, 4000-5000 and
        // 8000-9000.
        for (int i=0;i < frameList.size();i++) {
            if (i > this.frames.getCurrentIndex()) {
                long[] startTimes = new long[loopCount];
                long[] endTimes = new long[loopCount];
                int count = 0;
                for (int k=loopCount - 1;k >= 0;k--,count++) {
                    startTimes[count] = frameList.get(i).getStartTime() - (this.frames.getTotalDuration() * k);
                    endTimes[count] = frameList.get(i).getEndTime() - (this.frames.getTotalDuration() * k);
                }
                frameList.get(i).setKeyStartTimes(startTimes);
                frameList.get(i).setKeyEndTimes(endTimes);
            }else {
                if (i < this.frames.getCurrentIndex()) {
                    long[] startTimes = new long[loopCount + 1];
                    long[] endTimes = new long[loopCount + 1];
                    int count = 0;
                    for (int k=loopCount;k >= 0;k--,count++) {
                        startTimes[count] = frameList.get(i).getStartTime() - (this.frames.getTotalDuration() * k);
                        endTimes[count] = frameList.get(i).getEndTime() - (this.frames.getTotalDuration() * k);
                    }
                    frameList.get(i).setKeyStartTimes(startTimes);
                    frameList.get(i).setKeyEndTimes(endTimes);
                }else {
                    // For the current frame, the earlier windows are rebuilt at full length from
                    // the previous frame's end plus its own duration, because its last-pass end
                    // was cut at time: B gets 1000-3000, 5000-7000 and the cut 9000-9500.
                    long[] startTimes = new long[loopCount + 1];
                    long[] endTimes = new long[loopCount + 1];
                    int count = 0;
                    for (int k=loopCount;k >= 0;k--,count++) {
                        startTimes[count] = frameList.get(i).getStartTime() - (this.frames.getTotalDuration() * k);
                        if (k == 0) {
                            endTimes[count] = frameList.get(i).getEndTime();
                        }else {
                            // Frame 0 takes the previous end from the last frame instead.
                            if (i - 1 == -1) {
                                endTimes[count] = frameList.get(frameList.size() - 1).getEndTime() + frameList.get(i).getDuration() - (this.frames.getTotalDuration() * k);
                            }else {
                                endTimes[count] = frameList.get(i - 1).getEndTime() + frameList.get(i).getDuration() - (this.frames.getTotalDuration() * k);
                            }
                        }
                    }
                    frameList.get(i).setKeyStartTimes(startTimes);
                    frameList.get(i).setKeyEndTimes(endTimes);
                }
            }
        }
    }

    public boolean hasPendingAnimation() {
        int visible = getVisibility();
        if (visible != View.VISIBLE) {
            return false;
        }
        return this.pendingTasks.size() != 0;
    }

    public void recordCurrentIndex() {
        this.indexHistory.add(getCurIndex());
    }

    public void resumeFromCurrentFrame() {
        // Returns early unless the LoadingOverlay instance reports hidden; restartAnimation and
        // cancelPendingTasks use the same guard.
        if (this.frames == null || !LoadingOverlay.getInstance(WowApplication.getApp()).isHidden()) {
            return;
        }
        int pos = 0;
        ArrayList<AnimBackgroundItem> frameList = this.frames.getFrames();
        for (AnimBackgroundItem item : frameList) {
            if (item.getDrawable() == getDrawable()) {
                break;
            }
            pos = pos + 1;
        }

        // Restarts timing from the frame on screen, so it shows again for its full duration; if no
        // frame matches, pos equals the frame count and nothing is scheduled.
        scheduleFrames(pos);

        recordCurrentIndex();
    }

    /**
     * 重新设置 待执行动画
     * @param forceRestart true:没有待执行动画时不重新播放
     */
    public void restartAnimation(boolean forceRestart) {
        if (this.frames == null || !LoadingOverlay.getInstance(WowApplication.getApp()).isHidden()) {
            return;
        }
        // With no tasks waiting and forceRestart true, playback that has already stopped stays
        // stopped.
        if (this.pendingTasks.size() == 0 && forceRestart) {
            return;
        }
        for (Runnable task : this.pendingTasks) {
            this.handler.removeCallbacks(task);
        }
        this.pendingTasks.clear();
        // If introduce images are still showing, the regular bitmaps are swapped in now, ahead of
        // the Timer in loadAnimation, which then finds introPending false and does nothing.
        if (this.introPending) {
            cancelPendingTasks();
            setImageDrawable(null);
            this.frames = AnimFrameLoader.reloadCachedBitmaps();
            this.introPending = false;
        }
        scheduleFrames(0);
    }

    public synchronized void releaseResources() {
        if (this.frames == null) {
            return;
        }

        setVisibility(View.GONE);

        // 移除待执行动画
        for (Runnable task : this.pendingTasks) {
            this.handler.removeCallbacks(task);
        }
        this.pendingTasks.clear();

        // Recycles every frame bitmap and the background unless framesShared is set; clearing the
        // list also empties the set held in the loader cache when both refer to the same object.
        if ((this.frames != null) && !this.framesShared) {
            for (AnimBackgroundItem item : this.frames.getFrames()) {
                if ((item.getDrawable() != null)

                        && (item.getBitmap() != null) && (!item.getBitmap().isRecycled())) {
                    item.getBitmap().recycle();
                }
            }
            this.frames.getFrames().clear();
            if (this.frames.getBgBitmap() != null) {
                this.frames.getBgBitmap().recycle();
            }
            this.frames = null;
        }
        this.animPath = null;
        // 清除 播放动画 的开始索引
        this.indexHistory.clear();
        // 清除 预加载的动画
        AnimFrameLoader.clearCache();
        // GC 将不用的缓存清除
        System.gc();
    }

    public void showPreviousFrame() {
        // Pops the last recorded index and shows that frame; an empty history does nothing.
        int index = this.indexHistory.size() - 1;
        if (index >= 0) {
            index = this.indexHistory.get(index);
            if (index >= 0) {
                setImageDrawable(this.frames.getFrames().get(index).getDrawable());
                this.indexHistory.remove(this.indexHistory.size() - 1);
            }
        }
    }

    public void toggleVisibility() {
        if (this.frames != null) {
            // 只切换当前view显隐状态
            int visible = getVisibility();
            if (visible == VISIBLE) {
                setVisibility(View.INVISIBLE);
            }else {
                setVisibility(VISIBLE);
            }
        }
    }

    /**
     * 播放指定时间帧图
     */
    public void showFrameAt(int time) {
        if (this.frames == null) {
            return;
        }

        // Stops real-time playback before jumping to a frame.
        cancelPendingTasks();

        int pos = 0;
        boolean flag = false;
        // Needs calculateFrameTimes to have filled every frame's key arrays first. Bounds are
        // exclusive on both sides, so with the windows above, time 3000 matches no window and
        // frame 0 is shown, the same fallback used for any unmatched time.
        for (int i=0;i < this.frames.getFrames().size();i++) {
            for (int k=0;k < this.frames.getFrames().get(i).getKeyStartTimes().length;k++) {
                if ((time > this.frames.getFrames().get(i).getKeyStartTimes()[k]) && (time < this.frames.getFrames().get(i).getKeyEndTimes()[k])) {
                    flag = true;
                    pos = i;
                    break;
                }
            }
            if (flag) {
                break;
            }
        }

        setImageDrawable(this.frames.getFrames().get(pos).getDrawable());
    }


    // fromCache false:需要重新加载的动画 true:使用已缓存的动画
    public synchronized boolean loadAnimation(String animPath, boolean fromCache, boolean introPending, final int startTime, boolean isPlay) {

        // The cached path skips decoding; frame times are computed on a separate thread, so this
        // method returns before the key windows are filled.
        if (fromCache) {
            this.frames = AnimFrameLoader.getCachedFrames();
            if (this.frames == null) {
                return false;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    calculateFrameTimes(startTime);
                }
            }, "calculateFrameTime Thread").start();
        } else {
            setImageDrawable(null);
            // Switching to a different package releases the old frames and the loader cache first;
            // reloading the same path keeps them, and loadFrames then returns the cached set.
            if ((this.animPath != null) && (!this.animPath.equals(animPath))) {
                releaseResources();
            }
            this.frames = AnimFrameLoader.loadFrames(animPath, introPending, false, null);
            this.animPath = animPath;
            if (this.frames == null) {
                return false;
            }
        }

        if (this.frames == null) {
            setVisibility(GONE);
            releaseResources();
        }else {
            applyScaleAndBackground();
            if (isPlay) {
                scheduleFrames(0);
            }
        }

        // After the introduce frames' total duration, a Timer thread swaps the regular bitmaps
        // into the cached set; the introPending check lets an earlier swap in restartAnimation
        // take precedence.
        if (introPending) {
            this.introPending = true;
            new Timer().schedule(new TimerTask() {
                public void run() {
                    if (AnimBgImageView.this.introPending) {
                        synchronized (AnimBgImageView.this) {
                            AnimBgImageView.this.frames = AnimFrameLoader.reloadCachedBitmaps();
                            AnimBgImageView.this.introPending = false;
                        }
                    }
                }
            }, getIntroduceDuration());
        }

        return true;
    }



    public void setIndexs(ArrayList<Integer> indexs) {
        // Replaces the history list itself rather than copying it, so later records land in the
        // caller's list.
        this.indexHistory = indexs;
    }

    public void cancelPendingTasks() {
        if ((this.frames == null) || !LoadingOverlay.getInstance(WowApplication.getApp()).isHidden()) {
            return;
        }
        for (Runnable task : this.pendingTasks) {
            this.handler.removeCallbacks(task);
        }
        this.pendingTasks.clear();
    }
}
