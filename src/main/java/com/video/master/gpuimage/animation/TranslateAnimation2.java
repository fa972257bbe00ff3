/*
 * Moves a view by post-multiplying a translation onto its matrix, with positions worked out in
 * pixels. If either delta is non-zero, the target is the view's current position plus the delta
 * times progress. Otherwise the target is interpolated between the from and to points, and in
 * relative mode it is shifted by a crop offset computed from the global merge parameters. toGlX
 * and toGlY measure from the view's posX and posY, so the translation is the displacement from the
 * laid-out position.
 */
package com.video.master.gpuimage.animation;

import android.graphics.PointF;
import android.opengl.Matrix;
import app.media.MediaParams;
import com.video.master.av.edit.VideoCropCalculator;
import com.video.master.av.edit.VideoEditDataManager;

public class TranslateAnimation2 extends Animation2 {
    private float fromX, fromY;
    private float toX;
    private float toY;
    private float deltaX;
    private float deltaY;
    /**
     * Adds the crop offset to interpolated from/to positions; ignored when a delta is set.
     */
    private boolean relative;

    public float getFromY() {
        return fromY;
    }

    public Animation2 setDelta(float deltaX, float deltaY) {
        this.deltaX = deltaX;
        this.deltaY = deltaY;
        return this;
    }

    public TranslateAnimation2 setYRange(float fromY, float toY) {
        this.fromY = fromY;
        this.toY = toY;
        return this;
    }

    public void setFromX(float fromX) {
        this.fromX = fromX;
    }

    public void setFromY(float fromY) {
        this.fromY = fromY;
    }

    public void setRelative(boolean relative) {
        this.relative = relative;
    }

    public void setDeltaX(float deltaX) {
        this.deltaX = deltaX;
    }

    public void setDeltaY(float deltaY) {
        this.deltaY = deltaY;
    }

    public boolean getRelative() {
        return relative;
    }

    public float getDeltaX() {
        return deltaX;
    }

    public float getDeltaY() {
        return deltaY;
    }

    public float getToX() {
        return toX;
    }

    public float getToY() {
        return toY;
    }

    public void setToX(float toX) {
        this.toX = toX;
    }

    public void setToY(float toY) {
        this.toY = toY;
    }

    @Override protected void applyTransform(float t, GLView view) {
        super.applyTransform(t, view);
        float x;
        float y;
        // The delta mode wins whenever either delta is non-zero. For example, delta (100, 0), posX
        // 50 and t 0.5 give x = 100, a 50-pixel displacement.
        if (deltaX == 0 && deltaY == 0) {
            x = fromX + (toX - fromX) * t;
            y = fromY + (toY - fromY) * t;
            if (relative) {
                // Read from the singleton on every frame, so changing the merge crop settings
                // moves the view on its next frame.
                MediaParams params = VideoEditDataManager.getInstance().getMergeParams();
                PointF point = VideoCropCalculator.computeCropOffset(view.getWidth(), view.getHeight(), params.cropRatio,
                        params.cropType, view.getParentWidth(), view.getParentHeight());
                x += point.x;
                y += point.y;
            }
        } else {
            x = view.getPosX() + deltaX * t;
            y = view.getPosY() + deltaY * t;
        }
        // Because toGlX and toGlY subtract the view's own position, a target equal to posX and
        // posY gives no translation.
        Matrix.translateM(view.getMatrix(), 0, view.toGlX(x), view.toGlY(y), 0);
    }

    public float getFromX() {
        return fromX;
    }
}
