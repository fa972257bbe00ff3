/*
 * Keeps every touch from reaching its child views: interception always returns true, so each
 * gesture goes to this layout's own touch handling instead.
 */
package com.video.master.function.recommend.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 广告卡片
 */
public class AdCardRelativeLayout extends RelativeLayout {

    public AdCardRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }
}
