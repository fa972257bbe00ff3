/*
 * Holds one frame of an animated background: its drawable, its display duration in milliseconds
 * (used as Handler delays), the image path it can be reloaded from, and the time windows that
 * AnimBgImageView.calculateFrameTimes computes for when the frame is visible.
 */
package com.video.master.function.edit.animbackground;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class AnimBackgroundItem {
    private Drawable drawable;
    // bitmap图显示的开始时间
    private long startTime;
    // bitmap图显示的结束时间
    private long endTime;
    // bitmap图可展示的时长
    private int duration;
    // bitmap图可显示的时间点集合：key开始时间 key结束时间
    private long[] keyStartTimes;
    /**
     * These are the ends of the windows in keyStartTimes, index for index, so window k runs from
     * keyStartTimes[k] to keyEndTimes[k].
     */
    private long[] keyEndTimes;
    /**
     * The loader sets this to the regular item image path, even when the drawable was decoded from
     * an introduce image, so reloadCachedBitmaps can swap the regular image in later.
     */
    private String path;
    private boolean oneTime;

    public AnimBackgroundItem() {
    }

    public Bitmap getBitmap() {
        // The cast assumes a BitmapDrawable, which is what the loader stores.
        return this.drawable == null ? null : ((BitmapDrawable) this.drawable).getBitmap();
    }

    public int getDuration() {
        return this.duration;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public long[] getKeyEndTimes() {
        return this.keyEndTimes;
    }

    public Drawable getDrawable() {
        return this.drawable;
    }

    public String getPath() {
        return this.path;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public long[] getKeyStartTimes() {
        return this.keyStartTimes;
    }

    public boolean isOneTime() {
        return oneTime;
    }

    public void setOneTime(boolean oneTime) {
        this.oneTime = oneTime;
    }

    public void setDuration(int d) {
        this.duration = d;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setKeyEndTimes(long[] keyEndTimes) {
        this.keyEndTimes = keyEndTimes;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setKeyStartTimes(long[] keyStartTimes) {
        this.keyStartTimes = keyStartTimes;
    }
}
