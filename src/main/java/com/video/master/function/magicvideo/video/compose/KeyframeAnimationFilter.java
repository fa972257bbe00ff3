/*
 * Animates a GL view through a list of keyframes played at a fixed rate, 7.5 per second by
 * default. On each frame it finds the pair of keyframes around the current time, blends position,
 * rotation, scale and alpha between them, and applies the results to the target's matrix and
 * alpha. The target is hidden before the delayed start and after the last pair. Once the raw time
 * passes the limit, alpha is capped so that it fades to zero over 500 ms.
 */
package com.video.master.function.magicvideo.video.compose;

import android.opengl.Matrix;

import com.video.master.gpuimage.animation.Animation2;
import com.video.master.gpuimage.animation.GLView;

import java.util.List;

public class KeyframeAnimationFilter extends Animation2 {
    protected List<KeyframePoint> keyframes;
    protected long currentTimeMs;
    protected int currentIndex;
    private boolean interpolate = true;
    /**
     * Added to the animation time, so a negative value keeps the target hidden until that much
     * time has passed.
     */
    private int delayMs;
    /**
     * Holds the constructor's limitTimeMs; applyAlpha starts the 500 ms fade-out from this time.
     */
    private int startTimeMs;

    private float frameRate;
    private int frameIntervalMs;

    private float translateScaleX;
    private float translateScaleY;
    private float baseX;
    private float baseY;
    private float offsetX;
    private float offsetY;

    /**
     * keyframes must contain at least one point, because the first one becomes the base for
     * translation; startTimeInMs goes into delayMs and limitTimeMs into startTimeMs.
     */
    public KeyframeAnimationFilter(List<KeyframePoint> keyframes,
                                   float translateScaleX, float translateScaleY, float offsetX, float offsetY,
                                   int startTimeInMs, int limitTimeMs, boolean interpolate, int direction) {
        this.keyframes = keyframes;
        this.translateScaleX = translateScaleX;
        this.translateScaleY = translateScaleY;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.interpolate = interpolate;
        this.startTimeMs = limitTimeMs;
        delayMs = startTimeInMs;
        baseX = keyframes.get(0).getX();
        baseY = keyframes.get(0).getY();
        setFillAfter(true);
        setFrameRate(7.5f);
    }

    /**
     * Rotates about the negative z axis by the interpolated angle in degrees.
     */
    private void applyRotation(GLView target, float fromDegrees, float toDegrees, float interpolatedTime) {
        float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
        Matrix.rotateM(target.getMatrix(), 0, degrees, 0, 0, -1f);
    }

    private void applyScale(GLView target, float startScaleX, float startScaleY,
                            float endScaleX, float endScaleY, float interpolatedTime) {
        float scaleX = startScaleX + ((endScaleX - startScaleX) * interpolatedTime);
        float scaleY = startScaleY + ((endScaleY - startScaleY) * interpolatedTime);
        Matrix.scaleM(target.getMatrix(), 0, scaleX, scaleY, 1);
    }

    /**
     * Positions are taken relative to the first keyframe, scaled by translateScale / 750 and
     * shifted by the offset before conversion to GL units. Example: translateScaleX 1500 and x 10
     * beyond baseX give 20 + offsetX.
     */
    private void applyTranslation(GLView target, float fromX, float fromY, float toX, float toY, float interpolatedTime) {
        float x = fromX + ((toX - fromX) * interpolatedTime);
        float y = fromY + ((toY - fromY) * interpolatedTime);
        x = translateScaleX / 750 * (x - baseX) + offsetX;
        y = translateScaleY / 750 * (y - baseY) + offsetY;
        Matrix.translateM(target.getMatrix(), 0, target.toGlX(x), target.toGlY(y), 0);
    }

    /**
     * The blended keyframe alpha is applied first. From startTimeMs on, it is capped by a linear
     * fade: 250 ms past that time the cap is 1 - 250 / 500 = 0.5, and beyond 500 ms the target is
     * fully transparent.
     */
    private void applyAlpha(GLView target, float fromAlpha, float toAlpha, float interpolatedTime, int currentTimeMs) {
        float alpha = fromAlpha + ((toAlpha - fromAlpha) * interpolatedTime);
        target.setAlpha(alpha);
        final int fadeMs = 500;

        int res = currentTimeMs - startTimeMs;
        if (res >= 0) {
            if (res <= fadeMs) {
                float a = 1 - res / (float) fadeMs;
                target.setAlpha(alpha > a ? a : alpha);
            } else {
                target.setAlpha(0.f);
            }
        }
    }

    public void setFrameRate(float rate) {
        frameRate = rate;
        // The cast truncates: a rate of 7.5 gives 1000 / 7.5 = 133 ms per keyframe step.
        frameIntervalMs = (int) (1000 / frameRate);
    }

    @Override
    protected void applyFrame(float interpolatedTime, long currentTimeMs, GLView target) {
        super.applyFrame(interpolatedTime, currentTimeMs, target);
        this.currentTimeMs = currentTimeMs;
        if (keyframes.isEmpty()) {
            return;
        }
        this.currentTimeMs += delayMs;
        float fromX, fromY, toX, toY, fromRotate, toRotate, fromScaleX, fromScaleY, toScaleX, toScaleY, fromAlpha, toAlpha;
        if (this.currentTimeMs < 0) {
            target.setAlpha(0);
            return;
        }
        // Each keyframe lasts frameIntervalMs: at 400 ms with a 133 ms interval the index is 3.
        // The target is hidden once no following keyframe exists.
        currentIndex = (int) (this.currentTimeMs / frameIntervalMs);
        if (currentIndex + 1 >= keyframes.size()) {
            target.setAlpha(0);
            return;
        }
        KeyframePoint fromPoint = keyframes.get(currentIndex);
        KeyframePoint toPoint = keyframes.get(currentIndex + 1);
        // Fraction of the way from fromPoint to toPoint: in the example above it is (400 - 399) /
        // 133, about 0.0075.
        interpolatedTime = (float) (this.currentTimeMs - (currentIndex * frameIntervalMs)) / (frameIntervalMs);
        if (interpolatedTime < 0 || interpolatedTime > 1) {
            interpolatedTime = 1;
        }
        // Without interpolation the target holds each keyframe's values for the whole step.
        if (!interpolate) {
            interpolatedTime = 0;
        }
        fromX = fromPoint.getX();
        fromY = fromPoint.getY();
        toX = toPoint.getX();
        toY = toPoint.getY();
        fromRotate = fromPoint.getRotate();
        toRotate = toPoint.getRotate();
        // Scale and alpha are stored in percent, so 100 means unscaled or opaque.
        fromScaleX = fromPoint.getScaleX() / 100;
        fromScaleY = fromPoint.getScaleY() / 100;
        toScaleX = toPoint.getScaleX() / 100;
        toScaleY = toPoint.getScaleY() / 100;
        fromAlpha = fromPoint.getAlpha() / 100;
        toAlpha = toPoint.getAlpha() / 100;
        // android.opengl.Matrix multiplies each step onto the right of the target matrix, so
        // vertices are scaled first, then rotated, then translated.
        applyTranslation(target, fromX, fromY, toX, toY, interpolatedTime);
        applyRotation(target, fromRotate, toRotate, interpolatedTime);
        applyScale(target, fromScaleX, fromScaleY, toScaleX, toScaleY, interpolatedTime);
        // This passes the method parameter, not the field, so the fade-out time ignores delayMs.
        applyAlpha(target, fromAlpha, toAlpha, interpolatedTime, (int) currentTimeMs);
    }
}
