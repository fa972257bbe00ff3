/*
 * ZoomFrameLayout variant that keeps the whole gesture by claiming every touch event.
 */
package com.video.master.common.ui.zoom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ZoomItemLayout extends ZoomFrameLayout {
    public ZoomItemLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ZoomItemLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Returning true even when the FrameLayout is not clickable keeps the later move and up
        // events coming here, so the helper sees the release and zooms back out.
        super.onTouchEvent(motionEvent);
        return true;
    }
}
