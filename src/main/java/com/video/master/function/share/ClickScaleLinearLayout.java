/*
 * A linear layout that takes every touch on itself and its children. It plays a press animation on
 * finger down and a release animation on finger up, and fires the layout's click only once the
 * release animation ends.
 */
package com.video.master.function.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.zalmevik.video.master.R;

public class ClickScaleLinearLayout extends LinearLayout {
    private Context context;

    public ClickScaleLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // A view group skips its own drawing by default, and clearing that flag lets this layout
        // draw.
        this.setWillNotDraw(false);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both animations are loaded anew on each touch event, and fill-after keeps the final
        // transformed state on screen instead of snapping back.
        Animation pressAnimation = AnimationUtils.loadAnimation(context, R.anim.a7);
        Animation clickAnimation = AnimationUtils.loadAnimation(context, R.anim.a8);
        pressAnimation.setFillAfter(true);
        clickAnimation.setFillAfter(true);
        clickAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                performClick();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startAnimation(pressAnimation);
                break;
            case MotionEvent.ACTION_UP:
                startAnimation(clickAnimation);
                break;
        }
        return true;

    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Always intercepting sends every touch to this layout's onTouchEvent, so children never
        // get touches or clicks of their own.
        return true;
    }
}
