/*
 * A uniform scale animation that is created with fill-after on and that also holds the from-scale
 * before its start time. setScale and setScaleAll give both axes the same from and to values.
 * setTimeRange goes through setFillTimeRange so the range is set in a fixed order.
 */
package com.video.master.gpuimage.animation;

/**
 * @see #setScale(float, float)
 */
public class FillScaleAnimation extends ScaleAnimation2 {
    public FillScaleAnimation() {
        fillAfter = true;
    }

    @Override
    public ScaleAnimation2 setScale(float from, float to) {
        setScaleAll(from, to);
        return this;
    }

    /**
     * The start must be set before the end, because setEndTime derives duration from the current
     * start. For example, start 1000 then end 1500 gives duration 500.
     */
    public FillScaleAnimation setFillTimeRange(long start, long end) {
        setStartTime(start);
        setEndTime(end);
        return this;
    }

    public FillScaleAnimation setScaleAll(float from, float to) {
        //noinspection SuspiciousNameCombination
        setFromScaleX(from);
        //noinspection SuspiciousNameCombination
        setFromScaleY(from);
        //noinspection SuspiciousNameCombination
        setToScaleX(to);
        //noinspection SuspiciousNameCombination
        setToScaleY(to);
        return this;
    }

    /**
     * Before the start, the from-scale is applied with t = 0 and true is returned. No listener is
     * notified, whether or not fillBoth was called.
     */
    @Override public boolean applyAt(long time, GLView view) {
        if (time < startTime) {
            applyFrame(0, time, view);
            return true;
        }
        return super.applyAt(time, view);
    }

    @Override public Animation2 setTimeRange(long start, long end) {
        setFillTimeRange(start, end);
        return this;
    }
}
