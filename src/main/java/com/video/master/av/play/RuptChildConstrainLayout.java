/*
 * ConstraintLayout that, while a flag is set, can take touches away from its children, letting an
 * optional listener decide per event whether to do so.
 */
package com.video.master.av.play;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

public class RuptChildConstrainLayout extends ConstraintLayout {

    private boolean needInterceptTouch;
    private TouchInterceptListener interceptListener;

    public RuptChildConstrainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With the flag set and no listener every event is intercepted; with a listener its answer for
     * each event decides. With the flag clear the normal ConstraintLayout behaviour applies.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (needInterceptTouch) {
            return interceptListener == null || interceptListener.onInterceptTouch(this, ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Passing null brings back interception of every event while the flag is set.
     */
    public void setIsNeedInterceptListener(TouchInterceptListener interceptListener) {
        this.interceptListener = interceptListener;
    }

    public void setNeedInterceptTouch(boolean needInterceptTouch) {
        this.needInterceptTouch = needInterceptTouch;
    }

    public interface TouchInterceptListener {
        /**
         * 返回true表示拦截
         */
        boolean onInterceptTouch(RuptChildConstrainLayout view, MotionEvent motionEvent);
    }
}
