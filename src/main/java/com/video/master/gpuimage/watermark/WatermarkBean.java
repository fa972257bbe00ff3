/*
 * Mutable holder of one overlay's bitmap, placement and show times, filled through setters and
 * read back by the drawing side. The visible intervals live in two parallel arrays, and the offset
 * getters derive one value per interval from them. The single startTime and endTime are stored
 * separately and are never combined with those arrays here.
 */
package com.video.master.gpuimage.watermark;

import android.graphics.Bitmap;

import java.util.List;

/**
 * One image layer placed over the video in output pixels. It shows in each [startTimes[i],
 * endTimes[i]) range.
 */
public class WatermarkBean {
    /**
     * Kept by reference; this class neither copies nor recycles it.
     */
    private Bitmap bitmap;
    private int x;
    private int y;
    private int width;
    private int height;
    private long startTime;
    private long endTime;
    /**
     * Both start empty, so a bean with no ranges set gives zero-length offset arrays rather than
     * null.
     */
    private long[] startTimes = new long[0];
    private long[] endTimes = new long[0];
    private List<String> frames;
    private int frameDuration;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long[] getStartTimes() {
        return startTimes;
    }

    public void setStartTimes(long[] startTimes) {
        // Stores the caller's array itself, not a copy, and does not check that its length matches
        // endTimes. Passing null here makes the offset getters throw NullPointerException.
        this.startTimes = startTimes;
    }

    public long[] getEndTimes() {
        return endTimes;
    }

    public void setEndTimes(long[] endTimes) {
        this.endTimes = endTimes;
    }

    /**
     * The layer's x for each time range.
     */
    public float[] getXOffsets() {
        // Example: x = 40 with three ranges gives {40, 40, 40}; the length follows startTimes
        // alone.
        return filled(x);
    }

    public float[] getYOffsets() {
        return filled(y);
    }

    private float[] filled(int value) {
        float[] values = new float[startTimes.length];
        java.util.Arrays.fill(values, value);
        return values;
    }

    public void setFrames(List<String> frames) {
        this.frames = frames;
    }

    public void setFrameDuration(int frameDuration) {
        this.frameDuration = frameDuration;
    }
}
