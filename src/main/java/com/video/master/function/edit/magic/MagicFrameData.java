/*
 * Holds the frame timing arrays, cover bitmap and scale for one piece of magic-pen output; the
 * arrays and the bitmap are kept by reference, as passed in.
 */
package com.video.master.function.edit.magic;

import android.graphics.Bitmap;

public class MagicFrameData {


    private long[] stamps;
    private int[] frameTimes;
    private int[] frameOffsets;
    private Bitmap cover;
    private float scale;

    private long[] times;

    public long[] getTimes() {
        return times;
    }

    public void setTimes(long[] times) {
        this.times = times;
    }

    public Bitmap getCover() {
        return cover;
    }

    public void setCover(Bitmap cover) {
        this.cover = cover;
    }

    public void setSource(String source) {
        // The source is not stored.
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public long[] getStamps() {
        return stamps;
    }

    public void setStamps(long[] stamps) {
        this.stamps = stamps;
    }

    /**
     * The indices are stored in the field named frameTimes; these two accessors are the only code
     * that reads or writes it.
     */
    public int[] getIndices() {
        return frameTimes;
    }

    public void setIndices(int[] indices) {
        this.frameTimes = indices;
    }

    public int[] getOffsets() {
        return frameOffsets;
    }

    public void setOffsets(int[] offsets) {
        this.frameOffsets = offsets;
    }

}
