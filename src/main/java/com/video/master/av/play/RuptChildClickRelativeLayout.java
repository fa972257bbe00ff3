package com.video.master.av.play;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.view.MotionEvent;

/**
 * Relative layout that can keep touches from its children, with an optional listener deciding
 * per event.
 */
public class RuptChildClickRelativeLayout extends RelativeLayout {

    private boolean needInterceptTouch;
    private IsNeedInterceptListener interceptListener;

    public RuptChildClickRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends this and the rest of the gesture to this layout's onTouchEvent, and
        // the children get ACTION_CANCEL.
        if (needInterceptTouch) {
            // With the flag set and no listener, every event is intercepted; with a listener, its
            // answer decides.
            return interceptListener == null || interceptListener.isNeedIntercept(this, ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    public boolean isNeedInterceptTouch() {
        return needInterceptTouch;
    }

    public void setNeedInterceptTouch(boolean needInterceptTouch) {
        // Takes effect from the next event; a gesture already taken from the children stays with
        // this layout.
        this.needInterceptTouch = needInterceptTouch;
    }

    /**
     * Only consulted while needInterceptTouch is true.
     */
    public void setIsNeedInterceptListener(IsNeedInterceptListener interceptListener) {
        this.interceptListener = interceptListener;
    }

    public interface IsNeedInterceptListener {
        /**
         * true keeps the event from the children.
         */
        boolean isNeedIntercept(RuptChildClickRelativeLayout layout, MotionEvent motionEvent);
    }
}
