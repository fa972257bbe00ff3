/*
 * Alternates two ImageViews in a container with a 3D flip. One view rotates out to 90 degrees
 * around Y while shrinking slightly, then the other rotates in from -90, each over 400 ms. The
 * back view's drawable must be an AnimationDrawable; it plays once at creation, stops when that
 * view flips out and restarts when it flips back in. A main-looper Handler drives the cycle:
 * scheduleFlip posts a delayed message, each handled message flips and posts the next one, and
 * stopFlip clears all pending messages.
 */
package com.video.master.function.home.home2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

/**
 * 支持转换翻转 {@link ImageView}
 */
public class ImageFlipper implements Handler.Callback {

    public static ImageFlipper create(View container, int frontImage, int backImage, int flipDelay) {
        return new ImageFlipper(container, frontImage, backImage, flipDelay);
    }

    private static final int MSG_FLIP = 10086;

    private int flipDelay = 5200;
    private boolean autoFlip = true;
    private Handler handler;
    private ImageView frontImage;
    private ImageView backImage;
    /**
     * Toggles between 0 and 1 on each flip, starting at 0.
     */
    private int flipState;
    private AnimationDrawable frameAnimation;

    private ImageFlipper(View container, int frontImage, int backImage, int flipDelay) {
        this.flipDelay = flipDelay;
        handler = new Handler(Looper.getMainLooper(), this);
        this.frontImage = (ImageView) container.findViewById(frontImage);
        this.backImage = (ImageView) container.findViewById(backImage);
        frameAnimation = (AnimationDrawable) this.backImage.getDrawable();
        frameAnimation.setOneShot(true);
        // Posted to the view's message queue, so the frame animation starts after the constructor
        // has returned rather than during it.
        this.backImage.post(() -> frameAnimation.start());
    }

    private Animator buildFlipOutAnimator(View target) {
        ObjectAnimator rotY = ObjectAnimator.ofFloat(target, View.ROTATION_Y, 0f, 90f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, View.SCALE_X, 1f, 0.9f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, View.SCALE_Y, 1f, 0.9f);
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(400);
        animatorSet.playTogether(rotY, scaleX, scaleY);
        animatorSet.start();
        return animatorSet;
    }

    private Animator buildFlipInAnimator(View target) {
        ObjectAnimator rotY = ObjectAnimator.ofFloat(target, View.ROTATION_Y, -90f, 0f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, View.SCALE_X, 0.9f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, View.SCALE_Y, 0.9f, 1f);
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(400);
        animatorSet.playTogether(rotY, scaleX, scaleY);
        animatorSet.start();

        return animatorSet;
    }

    private void toggleFlip() {
        // Moving to state 1 flips the back view out and the front view in. Moving back to 0 does
        // the reverse.
        int flipState = this.flipState == 0 ? 1 : 0;
        boolean showBackImage = flipState == 1;
        if (flipState == 1) {
            this.flipState = flipState;
            flip(showBackImage);
        } else {
            this.flipState = flipState;
            flip(showBackImage);
        }
        scheduleFlip();
    }

    private void flip(final boolean showBack) {
        View flipOutView = showBack ? backImage : frontImage;
        Animator flipOut = buildFlipOutAnimator(flipOutView);
        flipOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The frame animation is stopped before it is restarted, so it replays from its
                // first frame as the back view comes back in.
                if (showBack) {
                    frameAnimation.stop();
                } else {
                    frameAnimation.stop();
                    frameAnimation.start();
                }
                View flipInView = showBack ? frontImage : backImage;
                buildFlipInAnimator(flipInView).start();
            }
        });
        flipOut.start();
    }


    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != MSG_FLIP) {
            return false;
        }
        // autoFlip is false only between scheduleFlip and stopFlip, so a flip message handled
        // after stopFlip does nothing.
        if (!autoFlip) {
            toggleFlip();
        }
        return true;
    }

    public void scheduleFlip() {
        // Each call queues another delayed message without removing earlier ones. toggleFlip calls
        // this after every flip, which keeps the cycle going until stopFlip.
        autoFlip = false;
        handler.sendEmptyMessageDelayed(MSG_FLIP, flipDelay);
    }

    public void stopFlip() {
        autoFlip = true;
        handler.removeMessages(MSG_FLIP);
        frameAnimation.stop();
    }
}
