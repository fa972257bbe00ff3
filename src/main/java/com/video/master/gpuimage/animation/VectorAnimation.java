/*
 * Interpolates four values between startValues and endValues on each applied frame and exposes
 * them through getValues for other code to read. It does not change the view. With the default
 * equal start and end arrays, applied frames always produce {0, 1, 0, 1}.
 */
package com.video.master.gpuimage.animation;

public class VectorAnimation extends Animation2 {
    protected float[] startValues = {0, 1, 0, 1};
    protected float[] endValues = {0, 1, 0, 1};
    protected float[] values = {0, 1, 0, 1};

    public VectorAnimation() {
    }

    /**
     * Sets only the current values. Start and end keep their defaults, so the next applied frame
     * overwrites what was set here.
     */
    public VectorAnimation(float x, float y, float z, float w) {
        values[0] = x;values[1] = y;values[2] = z;values[3] = w;
    }

    public void setValues(float x, float y, float z, float w){
        values[0] = x;values[1] = y;values[2] = z;values[3] = w;
    }

    @Override protected void applyTransform(float t, GLView view) {
        super.applyTransform(t, view);
        for (int i = 0; i < values.length; i++) {
            values[i] = startValues[i] + (endValues[i] - startValues[i]) * t;
        }
    }

    /**
     * With start, end and duration all zero, nothing runs and true is returned, so the current
     * values stay as set. Otherwise the normal timing in Animation2 applies.
     */
    @Override public boolean applyAt(long time, GLView view) {
        if (startTime==0&&endTime==0&&duration==0) {
            return true;
        }
        return super.applyAt(time, view);
    }

    public float[] getValues() {
        return values;
    }
}
