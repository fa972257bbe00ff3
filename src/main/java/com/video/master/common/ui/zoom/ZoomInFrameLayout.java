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

/**
 * Frame layout using ZoomHelper, which starts at maxDepth and comes forward to depth 0 on touch
 * down.
 */
public class ZoomInFrameLayout extends FrameLayout implements ZoomHelper.ZoomHelperTarget {
    private final ZoomHelper helper = new ZoomHelper(this);
    private boolean isReverse = false;
    private boolean needZoom = true;

    /**
     * Attribute 0 sets isReverse. Attributes 1 and 2 are read and dropped. zoomIn starts an
     * animation to maxDepth, from the starting depth of 100.
     */
    private void loadAttributes(Context context, AttributeSet attributeSet) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.ZoomInLayout, 0, 0);
        this.isReverse = obtainStyledAttributes.getBoolean(0, false);
        obtainStyledAttributes.getDimension(1, 80.0f);
        obtainStyledAttributes.getDimension(2, 100.0f);
        this.helper.zoomIn();
        DebugLog.verbose("Loger", "mIsReverse: " + this.isReverse);
        obtainStyledAttributes.recycle();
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
    protected void onSizeChanged(int i, int i2, int i3, int i4) {
        super.onSizeChanged(i, i2, i3, i4);
        this.helper.setPivot(i, i2, i3, i4);
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return this.helper.onTouch(motionEvent);
    }

    public void setMaxDepth(int i) {
        this.helper.setMaxDepth(i);
    }

    public void setNeedZoom(boolean z) {
        this.needZoom = z;
    }

    public ZoomInFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        loadAttributes(context, attributeSet);
    }

    public ZoomInFrameLayout(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        loadAttributes(context, attributeSet);
    }
}
