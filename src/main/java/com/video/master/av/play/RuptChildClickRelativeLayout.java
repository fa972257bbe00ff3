package com.video.master.av.play;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Relative layout that can take touches away from its children: while the flag is set, or when
 * the listener asks for it, the gesture goes to this layout (and its touch listener) instead.
 */
public class RuptChildClickRelativeLayout extends RelativeLayout {

    private boolean needInterceptTouch;
    private IsNeedInterceptListener interceptListener;

    public RuptChildClickRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The listener is asked for every event, so it sees touches even while the flag is set.
        if (interceptListener != null && interceptListener.isNeedIntercept(this, ev)) {
            return true;
        }
        return needInterceptTouch || super.onInterceptTouchEvent(ev);
    }

    public boolean isNeedInterceptTouch() {
        return needInterceptTouch;
    }

    public void setNeedInterceptTouch(boolean needInterceptTouch) {
        this.needInterceptTouch = needInterceptTouch;
    }

    public void setIsNeedInterceptListener(IsNeedInterceptListener interceptListener) {
        this.interceptListener = interceptListener;
    }

    public interface IsNeedInterceptListener {
        /**
         * True takes the event away from the children.
         */
        boolean isNeedIntercept(RuptChildClickRelativeLayout layout, MotionEvent motionEvent);
    }
}
