/*
 * Animates the view's alpha between a start value and an end value using the interpolated
 * progress. With the absolute flag set, the end value is applied on every frame instead.
 */
package com.video.master.gpuimage.animation;

public class FloatAnimation extends Animation2 {
    private float startValue;
    private float endValue;

    public float getStartValue() {
        return startValue;
    }

    public float getEndValue() {
        return endValue;
    }

    public void setStartValue(float param) {
        startValue = param;
    }

    public void setEndValue(float param) {
        endValue = param;
    }

    @Override protected void applyTransform(float t, GLView view) {
        super.applyTransform(t, view);
        if (absolute) {
            view.setAlpha(endValue);
        } else {
            // Linear blend; for example, start 0, end 1 and t 0.25 give 0.25. GLView.setAlpha
            // throws when the result leaves 0..1, which can happen with such values or with
            // interpolators that overshoot.
            float alpha = startValue + (endValue - startValue) * t;
            view.setAlpha(alpha);
        }
    }

    public FloatAnimation setValues(float startValue, float endValue) {
        setStartValue(startValue);
        setEndValue(endValue);
        return this;
    }
}
