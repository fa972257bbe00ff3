/*
 * FrameLayout that shrinks while pressed through OvershootZoomHelper and can tell a ZoomListener
 * when a press starts and ends. A touch goes to helper.onTouch, which animates and then calls
 * dispatchTouch. That notifies the listener and runs the normal FrameLayout handling.
 * setNeedZoom(false) draws without the depth matrix, though the animation still runs.
 */
package com.video.master.common.ui.zoom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class ZoomFrameLayout extends FrameLayout implements OvershootZoomHelper.OvershootZoomTarget {
    /**
     * Created during field initialization, after the FrameLayout constructor, so the helper's View
     * check and context lookup succeed.
     */
    private final OvershootZoomHelper helper = new OvershootZoomHelper(this);
    private boolean needZoom = true;
    private ZoomListener zoomListener;

    public interface ZoomListener {
        void onZoom(boolean zoomingIn);
    }

    @Override
    public void drawContent(Canvas canvas) {
        // Calls super.draw, not draw, so drawing under the matrix does not recurse into this
        // override.
        super.draw(canvas);
    }

    @Override
    public boolean dispatchTouch(MotionEvent motionEvent) {
        if (this.zoomListener != null) {
            int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
            // The listener hears true on down and false on up, cancel or outside; moves are
            // ignored.
            if (action != MotionEvent.ACTION_DOWN) {
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
                    this.zoomListener.onZoom(false);
                }
            } else {
                this.zoomListener.onZoom(true);
            }
        }
        return super.onTouchEvent(motionEvent);
    }

    public void resetAnimator() {
        this.helper.resetScroller();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Advances the depth animation once per frame.
        this.helper.updateScroll();
    }

    @Override
    public void draw(Canvas canvas) {
        if (this.needZoom) {
            this.helper.drawZoomed(canvas);
        } else {
            super.draw(canvas);
        }
    }

    public int getMaxDepth() {
        return this.helper.getMaxDepth();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the zoom pivot at the centre of the new size.
        this.helper.setPivot(w, h, oldw, oldh);
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return this.helper.onTouch(motionEvent);
    }

    public void setMaxDepth(int maxDepth) {
        this.helper.setMaxDepth(maxDepth);
    }

    public void setNeedZoom(boolean needZoom) {
        this.needZoom = needZoom;
    }

    public void setZoomListener(ZoomListener zoomListener) {
        this.zoomListener = zoomListener;
    }

    public ZoomFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ZoomFrameLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
