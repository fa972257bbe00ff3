/*
 * RelativeLayout that shrinks while pressed via OvershootZoomHelper. Touches, scroll steps and
 * size changes go to the helper. It redraws the layout through drawContent under its depth matrix
 * and hands events back through dispatchTouch.
 */
package com.video.master.common.ui.zoom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class ZoomRelativeLayout extends RelativeLayout implements OvershootZoomHelper.OvershootZoomTarget {
    private final OvershootZoomHelper helper = new OvershootZoomHelper(this);

    @Override
    public void drawContent(Canvas canvas) {
        // super.draw keeps drawContent from recursing into draw.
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
    @SuppressLint({"MissingSuperCall"})
    public void draw(Canvas canvas) {
        // The base drawing still runs, reached through drawZoomed and drawContent, which is why
        // the super-call lint check is suppressed.
        this.helper.drawZoomed(canvas);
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
        // After the helper reacts, the result of the RelativeLayout touch handling is returned.
        return this.helper.onTouch(motionEvent);
    }

    public void setMaxDepth(int maxDepth) {
        this.helper.setMaxDepth(maxDepth);
    }

    public ZoomRelativeLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ZoomRelativeLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
