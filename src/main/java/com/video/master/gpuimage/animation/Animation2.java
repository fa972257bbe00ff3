package com.video.master.gpuimage.animation;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Base timed animation. The three time fields are linked: setting the start or the duration moves
 * the end time, and setting the end time recomputes the duration.
 */
public class Animation2 {
    public static FloatAnimation createFloatAnimation() {
        return new FloatAnimation();
    }

    public static ScaleAnimation2 createScaleAnimation() {
        return new ScaleAnimation2();
    }

    public static FillScaleAnimation createFillScaleAnimation() {
        return new FillScaleAnimation();
    }

    public static TranslateAnimation2 createTranslateAnimation() {
        return new TranslateAnimation2();
    }

    protected long startTime;
    protected long endTime;
    protected long duration;

    protected boolean started;
    protected boolean ended;

    protected boolean fillAfter = false;
    private boolean fillBefore;
    protected boolean absolute = false;

    protected AnimationListener listener;

    private Interpolator interpolator = new LinearInterpolator();

    /**
     * Adds this animation to the view, where it may be merged into an AnimationSet2 with one
     * already there.
     */
    public void applyTo(GLView view) {
        view.addAnimation(this);
    }

    protected void applyFrame(float t, long time, GLView view) {
        applyTransform(t, view);
    }

    /**
     * Keeps the last frame applied after the animation has ended.
     *
     * @return this animation
     */
    public Animation2 fillAfter() {
        setFillAfter(true);
        return this;
    }

    public long getDuration() {
        return duration;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean getFillAfter() {
        return fillAfter;
    }

    public Interpolator getInterpolator() {
        return interpolator;
    }

    /**
     * Returns false only once time is past endTime. onEnd fires once, and onStart fires once on
     * the first in-range frame. Before startTime with no fillBefore, nothing is applied and it
     * still returns true.
     */
    public boolean applyAt(long time, GLView view) {
        if (fillBefore && time < startTime) {
            applyFrame(0, time, view);
            return true;
        } else if (time > endTime) {
            if (!ended) {
                ended = true;
                notifyEnd();
            }
            if (fillAfter) {
                applyFrame(1, time, view);
                notifyUpdate(1);
            }
            return false;
        } else if (time >= startTime) {
            if (!started) {
                started = true;
                notifyStart();
            }
            // Raw progress, e.g. start 1000, duration 500, time 1250 gives 0.5. A zero duration
            // counts as complete, giving 1.
            float t = duration == 0 ? 1f : ((time - startTime) * (1.0f) / duration);
            applyFrame(interpolator.getInterpolation(t), time, view);
            // Listeners receive the uninterpolated progress, while the frame uses the interpolated
            // value.
            notifyUpdate(t);
        }
        return true;
    }

    /**
     * Applies the first frame before the start time and the last frame after the end time.
     *
     * @return this animation
     */
    public Animation2 fillBoth() {
        fillBefore = true;
        fillAfter = true;
        return this;
    }

    protected void notifyEnd() {
        if (listener != null) {
            listener.onEnd();
        }
    }

    protected void notifyUpdate(float t) {
        if (listener != null) {
            listener.onUpdate(t);
        }
    }

    protected void notifyStart() {
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * Sets the start time and the end time of the animation.
     *
     * @return this animation
     */
    public Animation2 setTimeRange(long start, long end) {
        setStartTime(start);
        setEndTime(end);
        return this;
    }

    public void setDuration(long duration) {
        this.duration = duration;
        this.updateEndTime();
    }

    /**
     * Duration is taken from the current startTime, so set the start before the end. setTimeRange
     * relies on this order.
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
        this.duration = endTime - startTime;
    }

    /**
     * Sets whether the last frame stays applied after the animation has ended.
     */
    public void setFillAfter(boolean fillAfter) {
        this.fillAfter = fillAfter;
    }

    public Animation2 setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    /**
     * Sets whether or not the value in the animation is the absolute final value
     *
     * @param absolute true if this value should be applied as an absolute
     */
    public Animation2 setAbsolute(boolean absolute) {
        this.absolute = absolute;
        return this;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
        this.updateEndTime();
    }

    protected void updateEndTime() {
        this.endTime = this.startTime + this.duration;
    }

    /**
     * Unlike setEndTime, this clamps an inverted or empty range to a zero duration and leaves
     * endTime unchanged.
     */
    public void setTimes(long start, long end) {
        this.startTime = start;
        this.endTime = end;
        if (start >= end) {
            this.duration = 0;
        } else {
            this.duration = end - start;
        }
    }

    /**
     * Hook for subclasses. The base animation changes nothing.
     */
    protected void applyTransform(float t, GLView view){

    }
}
