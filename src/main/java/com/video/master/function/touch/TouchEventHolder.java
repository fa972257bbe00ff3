/*
 * Carries a MotionEvent in a public field so it can be passed along and replaced; the view
 * argument is not kept.
 */
package com.video.master.function.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * 触碰事件持有器，用于传递触碰事件
 */
public class TouchEventHolder {
    /** 当前触碰到的事件 */
    public MotionEvent event;

    public TouchEventHolder(View view, MotionEvent event) {
        this.event = event;
    }
}
