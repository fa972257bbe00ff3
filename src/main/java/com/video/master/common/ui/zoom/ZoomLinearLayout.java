/*
 * LinearLayout that shrinks while pressed via OvershootZoomHelper and always draws through its
 * depth matrix; it has only the two-argument constructor that XML inflation uses.
 */
package com.video.master.common.ui.zoom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class ZoomLinearLayout extends LinearLayout implements OvershootZoomHelper.OvershootZoomTarget {
    private final OvershootZoomHelper helper = new OvershootZoomHelper(this);

    public ZoomLinearLayout(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void drawContent(Canvas canvas) {
        // super.draw avoids recursing into the overridden draw.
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
        this.helper.drawZoomed(canvas);
    }

    public int getMaxDepth() {
        return this.helper.getMaxDepth();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Re-centres the zoom pivot on the new size.
        this.helper.setPivot(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The helper animates, then dispatchTouch runs the plain LinearLayout handling, whose
        // result is returned.
        return this.helper.onTouch(motionEvent);
    }

    public void setMaxDepth(int maxDepth) {
        this.helper.setMaxDepth(maxDepth);
    }
}
