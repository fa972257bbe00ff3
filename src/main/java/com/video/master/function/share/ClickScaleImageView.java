/*
 * An image view that tells an optional listener about presses and releases, and fires its click as
 * soon as the finger goes down. The constructor prepares animations whose end also triggers a
 * click. onTouchEvent drives the listener, which may be set or cleared at any time because each
 * call checks for null.
 */
package com.video.master.function.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatImageView;

import com.zalmevik.video.master.R;

public class ClickScaleImageView extends AppCompatImageView {
    private Context context;
    private TouchListener touchListener;
    private Animation clickAnimation;

    public interface TouchListener {
        void onPress();

        void onRelease();
    }


    public ClickScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        Animation pressAnimation = AnimationUtils.loadAnimation(context, R.anim.a7);
        clickAnimation = AnimationUtils.loadAnimation(context, R.anim.a8);
        // When this animation ends it calls performClick, which passes the end of the animation on
        // to the view's click listeners.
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
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (touchListener != null) {
                    touchListener.onPress();
                }
                // onPress fires before this check, so the listener hears presses even on a
                // non-clickable view, while returning false drops the rest of that gesture.
                if (!isClickable()) {
                    return false;
                }
                performClick();
                break;
            case MotionEvent.ACTION_UP:
                if (touchListener != null) {
                    touchListener.onRelease();
                }
                break;
        }
        // Consuming the down event keeps the up event of the same gesture coming here, so
        // onRelease can fire.
        return true;
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

}
