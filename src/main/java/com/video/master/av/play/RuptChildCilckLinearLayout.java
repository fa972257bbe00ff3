/*
 * LinearLayout whose children can be cut off from touch events with one flag set by the caller.
 */
package com.video.master.av.play;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class RuptChildCilckLinearLayout extends LinearLayout {

    private boolean needInterceptTouch;

    public RuptChildCilckLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * While the flag is set every event is taken from the children, who receive a cancel for an
     * ongoing gesture, and this layout handles the touches itself.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (needInterceptTouch) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setNeedInterceptTouch(boolean needInterceptTouch) {
        this.needInterceptTouch = needInterceptTouch;
    }

}
