/*
 * Gives a View press feedback: touch down pushes the content along the camera's z axis to
 * maxDepth, and release springs it back to depth 0 with an overshoot. The host forwards
 * onTouchEvent, computeScroll, draw and onSizeChanged here. In return it gets drawContent and
 * dispatchTouch callbacks, so it keeps its normal drawing and touch handling. A Scroller serves as
 * a one-dimensional animator whose x value is the current depth.
 */
package com.video.master.common.ui.zoom;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Scroller;

public class OvershootZoomHelper {
    private Camera camera;
    private int currentDepth;
    /**
     * When false, onTouch starts no animation but still forwards the event.
     */
    boolean enabled;
    private Matrix matrix;
    private int maxDepth;
    private int pivotX;
    private int pivotY;
    private boolean pivotFixed;
    private Scroller scroller;
    private final OvershootZoomTarget view;

    public interface OvershootZoomTarget {
        void drawContent(Canvas canvas);

        boolean dispatchTouch(MotionEvent motionEvent);
    }

    public OvershootZoomHelper(OvershootZoomTarget overshootZoomTarget) {
        this.maxDepth = 50;
        this.currentDepth = 0;
        this.pivotFixed = false;
        this.enabled = true;
        // The target must be a View, because invalidation, the context and drawing all go through
        // the cast in getView.
        if (!View.class.isInstance(overshootZoomTarget)) {
            throw new IllegalArgumentException("view is not a View - -b, you know what I mean, don't you?");
        }
        this.view = overshootZoomTarget;
        // Layouts skip draw by default; clearing the flag makes sure draw, and so drawZoomed,
        // runs.
        getView().setWillNotDraw(false);
        this.camera = new Camera();
        this.matrix = new Matrix();
        this.scroller = new Scroller(getView().getContext(), new OvershootInterpolator());
    }

    // Moves the content along the z axis around the view's centre.
    private void applyDepth(float depth) {
        Camera camera = this.camera;
        Matrix matrix = this.matrix;
        camera.save();
        camera.translate(0.0f, 0.0f, depth);
        camera.getMatrix(matrix);
        camera.restore();
        // Moving the pivot to the origin for the camera transform and back keeps the depth change
        // centred instead of anchored at the top-left corner.
        matrix.preTranslate(-this.pivotX, -this.pivotY);
        matrix.postTranslate(this.pivotX, this.pivotY);
    }

    private View getView() {
        return (View) this.view;
    }

    public void updateScroll() {
        // While an animation runs this is true; invalidate then triggers another draw and
        // computeScroll, repeating until it ends.
        if (this.scroller.computeScrollOffset()) {
            this.currentDepth = this.scroller.getCurrX();
            applyDepth(this.currentDepth);
            getView().invalidate();
        }
    }

    public void drawZoomed(Canvas canvas) {
        canvas.save();
        // Until the first animation step the matrix is the identity, so the content draws
        // unchanged.
        canvas.concat(this.matrix);
        this.view.drawContent(canvas);
        canvas.restore();
    }

    public int getMaxDepth() {
        return this.maxDepth;
    }

    protected void setPivot(int w, int h, int oldw, int oldh) {
        if (!this.pivotFixed) {
            // Example: a 300x200 view gets pivot (150, 100).
            this.pivotX = w / 2;
            this.pivotY = h / 2;
        }
    }

    public boolean onTouch(MotionEvent motionEvent) {
        if (this.enabled) {
            int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
            if (action != MotionEvent.ACTION_DOWN) {
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
                    zoomOut();
                }
            } else {
                zoomIn();
            }
        }
        return this.view.dispatchTouch(motionEvent);
    }

    public void resetScroller() {
        // A running animation is dropped, but currentDepth is kept, so the next zoom starts from
        // the last applied depth.
        this.scroller = new Scroller(getView().getContext(), new DecelerateInterpolator());
    }

    public void setMaxDepth(int maxDepth) {
        // Accepts 0 to 1000 inclusive; the new value shows from the next zoomIn.
        if (maxDepth > 1000 || maxDepth < 0) {
            throw new IllegalArgumentException("don't do this...");
        }
        this.maxDepth = maxDepth;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void zoomOut() {
        // Example: released at depth 20, the scroll starts at 20 with delta −20 and ends at 0.
        this.scroller.startScroll(this.currentDepth, 0, 0 - this.currentDepth, 0);
        getView().invalidate();
    }

    public void zoomIn() {
        // Example: from rest with maxDepth 50, the scroll starts at 0 with delta 50.
        this.scroller.startScroll(this.currentDepth, 0, this.maxDepth - this.currentDepth, 0);
        getView().invalidate();
    }
}
