/*
 * FrameLayout whose children can be cut off from touch events with one flag set by the caller.
 */
package com.video.master.av.play;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RuptChildCilckFrameLayout extends FrameLayout {

    private boolean needInterceptTouch;

    public RuptChildCilckFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * While the flag is set every event is intercepted, so children get a cancel for any gesture
     * in progress and this layout's own onTouchEvent handles the rest.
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
