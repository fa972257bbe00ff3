/*
 * Steps one animation at a time, fling or zoom, and hands each frame's values to the caller
 * through computeOffset, which must be polled once per frame. A fling leaves the physics to
 * OverScroller and reports per-frame deltas. A zoom is timed here over 300 ms along a decelerating
 * curve. Starting either animation replaces the current one, and the state returns to idle only
 * through stop or setState.
 */
package com.video.master.image.gl;

import android.content.Context;
import android.os.SystemClock;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

/**
 * Drives the two animations of {@link TileImageView}: a fling (state 2), whose points are the
 * distance moved since the last frame, and a zoom (state 3), whose points carry the current scale
 * in x and the zoom focus. State 0 is idle.
 */
class FlingScroller {
    static final int STATE_IDLE = 0;
    static final int STATE_FLING = 2;
    static final int STATE_ZOOM = 3;
    private static final long ZOOM_DURATION = 300;

    static class ScrollPoint {
        float x;
        float y;
        float centerX;
        float centerY;
    }

    private final OverScroller scroller;
    private final DecelerateInterpolator interpolator = new DecelerateInterpolator();
    /**
     * One instance is reused for every frame, so callers must read its fields before the next
     * computeOffset call.
     */
    private final ScrollPoint point = new ScrollPoint();
    private int state = STATE_IDLE;
    private int lastX;
    private int lastY;
    private long zoomStart;
    private float fromScale;
    private float toScale;
    private float focusX;
    private float focusY;
    /**
     * Starts true, so isFinished and computeOffset report nothing to do before the first zoom.
     */
    private boolean zoomFinished = true;

    FlingScroller(Context context) {
        scroller = new OverScroller(context);
    }

    int getState() {
        return state;
    }

    void setState(int state) {
        this.state = state;
    }

    boolean isFinished() {
        if (state == STATE_FLING) {
            return scroller.isFinished();
        }
        if (state == STATE_ZOOM) {
            return zoomFinished;
        }
        return true;
    }

    void stop() {
        scroller.forceFinished(true);
        zoomFinished = true;
        // Ends both animations, so computeOffset returns null until another one is started.
        state = STATE_IDLE;
    }

    void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        state = STATE_FLING;
        lastX = startX;
        // Seeding the last positions with the start makes the first delta measure from where the
        // fling began.
        lastY = startY;
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    void startZoom(float focusX, float focusY, float fromScale, float toScale) {
        state = STATE_ZOOM;
        this.focusX = focusX;
        this.focusY = focusY;
        this.fromScale = fromScale;
        this.toScale = toScale;
        zoomStart = SystemClock.uptimeMillis();
        zoomFinished = false;
    }

    /**
     * The next point of the running animation, or null once it has ended.
     */
    ScrollPoint computeOffset() {
        if (state == STATE_FLING) {
            if (!scroller.computeScrollOffset()) {
                return null;
            }
            // Reports deltas, not positions: if the scroller moves from 100 to 140, the point
            // carries x = 40 and lastX becomes 140.
            point.x = scroller.getCurrX() - lastX;
            point.y = scroller.getCurrY() - lastY;
            lastX = scroller.getCurrX();
            lastY = scroller.getCurrY();
            return point;
        }
        if (state == STATE_ZOOM && !zoomFinished) {
            // Capped at 1 so a late frame never overshoots; 150 ms in gives 0.5.
            float progress = Math.min(1f, (SystemClock.uptimeMillis() - zoomStart) / (float) ZOOM_DURATION);
            // The default DecelerateInterpolator maps 0.5 to 0.75, so a zoom from 1 to 3 reports
            // 2.5 at that moment. In this mode only x and the centre fields are written.
            point.x = fromScale + (toScale - fromScale) * interpolator.getInterpolation(progress);
            point.centerX = focusX;
            point.centerY = focusY;
            // The frame that reaches progress 1 still returns exactly toScale. The call after it
            // returns null, though state stays STATE_ZOOM.
            zoomFinished = progress >= 1f;
            return point;
        }
        return null;
    }
}
