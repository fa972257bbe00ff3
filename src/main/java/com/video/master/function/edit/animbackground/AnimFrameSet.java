/*
 * Groups the loaded frames of one animation with its background bitmap and scale type name, plus
 * playback bookkeeping that calculateFrameTimes writes: the loop count, the frame where the
 * requested time falls, and the total length of one cycle.
 */
package com.video.master.function.edit.animbackground;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Iterator;

public class AnimFrameSet {
    private int loopCount;
    private ArrayList<AnimBackgroundItem> frames;
    private long totalDuration;
    private int currentIndex;
    // 背景图
    private Bitmap bgBitmap;
    // 缩放类型
    private String scaleTypeName;
    /**
     * Number of leading frames decoded from introduce images; these are the frames that
     * reloadCachedBitmaps replaces and getIntroduceDuration sums.
     */
    private int frameCount;

    public AnimFrameSet(ArrayList<AnimBackgroundItem> animFrames) {
        // With a null or empty list, the set keeps frames null and a total duration of zero.
        if ((animFrames == null) || (animFrames.size() == 0)) {
            return;
        }

        this.frames = animFrames;

        // Sums every frame duration, e.g. 1000 + 2000 + 1000 gives a 4000 ms cycle.
        Iterator iterator = this.frames.iterator();
        while (iterator.hasNext()) {
            AnimBackgroundItem frame = (AnimBackgroundItem) iterator.next();
            long duration = this.totalDuration;
            this.totalDuration = (duration + frame.getDuration());
        }
    }

    public Bitmap getBgBitmap() {
        return this.bgBitmap;
    }

    public ArrayList<AnimBackgroundItem> getFrames() {
        return this.frames;
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    public long getTotalDuration() {
        return this.totalDuration;
    }

    public int getFrameCount() {
        return this.frameCount;
    }

    public int getLoopCount() {
        return this.loopCount;
    }

    public String getScaleTypeName() {
        return this.scaleTypeName;
    }

    public void setBgBitmap(Bitmap bitmap) {
        this.bgBitmap = bitmap;
    }

    public void setCurrentIndex(int index) {
        this.currentIndex = index;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public void setFrames(ArrayList<AnimBackgroundItem> frames) {
        // Does not recompute totalDuration.
        this.frames = frames;
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public void setScaleTypeName(String scaleTypeName) {
        this.scaleTypeName = scaleTypeName;
    }
}
