/*
 * Reverses OvershootZoomHelper: the content rests at depth maxDepth (100); touch down animates it
 * to depth 0, and release animates it back, on an accelerate-decelerate curve. Hosts forward
 * onTouchEvent, computeScroll, draw and onSizeChanged, and supply the drawContent and
 * dispatchTouch callbacks.
 */
package com.video.master.common.ui.zoom;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Scroller;

public class ZoomHelper {
    private Camera camera;
    private int currentDepth;
    boolean enabled;
    private Matrix matrix;
    private int maxDepth;
    private int pivotX;
    private int pivotY;
    private boolean pivotFixed;
    private Scroller scroller;
    private final ZoomHelperTarget view;

    public interface ZoomHelperTarget {
        void drawContent(Canvas canvas);

        boolean dispatchTouch(MotionEvent motionEvent);
    }

    public void updateScroll() {
        // While the scroller runs, its x value becomes the depth and the view is redrawn, which
        // calls computeScroll again.
        if (this.scroller.computeScrollOffset()) {
            this.currentDepth = this.scroller.getCurrX();
            applyDepth(this.currentDepth);
            getView().invalidate();
        }
    }

    public void drawZoomed(Canvas canvas) {
        canvas.save();
        canvas.concat(this.matrix);
        this.view.drawContent(canvas);
        canvas.restore();
    }

    public int getMaxDepth() {
        return this.maxDepth;
    }

    public ZoomHelper(ZoomHelperTarget zoomHelperTarget) {
        this.maxDepth = 100;
        // The matrix stays the identity until an animation step calls applyDepth, so the rest
        // depth shows only after some scroll has run.
        this.currentDepth = this.maxDepth;
        this.pivotFixed = false;
        this.enabled = true;
        if (!View.class.isInstance(zoomHelperTarget)) {
            throw new IllegalArgumentException("view is not a View - -b, you know what I mean, don't you?");
        }
        this.view = zoomHelperTarget;
        // Needed so layouts run draw and thus drawZoomed.
        getView().setWillNotDraw(false);
        this.camera = new Camera();
        this.matrix = new Matrix();
        this.scroller = new Scroller(getView().getContext(), new AccelerateDecelerateInterpolator());
    }

    protected void setPivot(int w, int h, int oldw, int oldh) {
        if (!this.pivotFixed) {
            this.pivotX = w / 2;
            this.pivotY = h / 2;
        }
    }

    public boolean onTouch(MotionEvent motionEvent) {
        if (this.enabled) {
            int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
            // Example: at rest 100, a press scrolls from 100 with delta −100 to 0, and the release
            // scrolls from 0 with delta 100 back to 100.
            if (action != MotionEvent.ACTION_DOWN) {
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
                    zoomIn();
                }
            } else {
                zoomOut();
            }
        }
        // The event is forwarded even when enabled is false.
        return this.view.dispatchTouch(motionEvent);
    }

    public void setMaxDepth(int maxDepth) {
        if (maxDepth > 1000 || maxDepth < 0) {
            // Accepts 0 to 1000 inclusive; currentDepth is left alone, so a new value shows at the
            // next zoomIn.
            throw new IllegalArgumentException("don't do this...");
        }
        this.maxDepth = maxDepth;
    }

    public void zoomOut() {
        this.scroller.startScroll(this.currentDepth, 0, 0 - this.currentDepth, 0);
        getView().invalidate();
    }

    public void zoomIn() {
        this.scroller.startScroll(this.currentDepth, 0, this.maxDepth - this.currentDepth, 0);
        getView().invalidate();
    }

    private View getView() {
        return (View) this.view;
    }

    // Moves the content along the z axis around the view's centre.
    void applyDepth(float depth) {
        Camera camera = this.camera;
        Matrix matrix = this.matrix;
        camera.save();
        camera.translate(0.0f, 0.0f, depth);
        camera.getMatrix(matrix);
        camera.restore();
        // Shifting the pivot to the origin and back centres the depth change on the view.
        matrix.preTranslate(-this.pivotX, -this.pivotY);
        matrix.postTranslate(this.pivotX, this.pivotY);
    }
}
