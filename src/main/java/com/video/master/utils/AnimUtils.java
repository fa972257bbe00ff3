/*
 * Starts ObjectAnimators on a view's translationY or alpha and hands them back already running, so
 * callers can cancel them or read their state. Each public method builds its animator and passes
 * it to one private helper, which applies duration, start delay and an optional listener before
 * starting it.
 */
package com.video.master.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Short view animations: vertical moves (translationY, in pixels) and fades.
 */
public class AnimUtils {

    public static ObjectAnimator translate(View view, float fromY, float toY, long duration, long delay, Animator.AnimatorListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, fromY, toY);
        return start(animator, duration, delay, listener);
    }

    /**
     * Fades the view from transparent to opaque.
     */
    public static ObjectAnimator animateIn(View view, long duration, long delay, Animator.AnimatorListener listener) {
        return start(ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f), duration, delay, listener);
    }

    /**
     * Fades the view from its current alpha to {@code toAlpha}.
     */
    public static ObjectAnimator animateOut(View view, long duration, long delay, int toAlpha, Animator.AnimatorListener listener) {
        // The fade begins from the alpha the view has at call time, so an interrupted earlier fade
        // carries on without a jump.
        return start(ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(), toAlpha), duration, delay, listener);
    }

    private static ObjectAnimator start(ObjectAnimator animator, long duration, long delay, Animator.AnimatorListener listener) {
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        // A null listener is skipped; a given one is added before start() so it also hears the
        // start event.
        if (listener != null) {
            animator.addListener(listener);
        }
        // The start delay counts from this call.
        animator.start();
        return animator;
    }
}
