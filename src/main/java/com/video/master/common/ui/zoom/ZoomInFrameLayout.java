/*
 * FrameLayout driven by ZoomHelper: it rests at depth 100 and grows back to full size while
 * pressed. Construction reads the ZoomInLayout attributes and starts a zero-length zoomIn, so the
 * rest depth is applied on the first frames. After that, touch, scroll, size and draw calls go to
 * the helper as in the other zoom views.
 */
package com.video.master.common.ui.zoom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

public class ZoomInFrameLayout extends FrameLayout implements ZoomHelper.ZoomHelperTarget {
    private final ZoomHelper helper = new ZoomHelper(this);
    private boolean isReverse = false;
    private boolean needZoom = true;

    private void loadAttributes(Context context, AttributeSet attributeSet) {
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.ZoomInLayout, 0, 0);
        // Index 0 of the ZoomInLayout styleable, defaulting to false.
        this.isReverse = attributes.getBoolean(0, false);
        attributes.getDimension(1, 80.0f);
        attributes.getDimension(2, 100.0f);
        // Example: currentDepth and maxDepth are both 100, so startScroll gets delta 0; while it
        // runs, computeScroll applies depth 100 in place of the identity matrix.
        this.helper.zoomIn();
        DebugLog.verbose("Loger", "mIsReverse: " + this.isReverse);
        // The TypedArray must be recycled once read.
        attributes.recycle();
    }

    @Override
    public void drawContent(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    public boolean dispatchTouch(MotionEvent motionEvent) {
        return super.onTouchEvent(motionEvent);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        this.helper.updateScroll();
    }

    @Override
    public void draw(Canvas canvas) {
        // With needZoom false the depth matrix is skipped, but touches still animate the depth.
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

    public ZoomInFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        loadAttributes(context, attributeSet);
    }

    public ZoomInFrameLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        loadAttributes(context, attributeSet);
    }
}
