/*
 * Turns touch events on a view into four hooks: press, single tap, left swipe and right swipe.
 * onTouch feeds every event to a GestureDetector whose inner callback calls the matching hook.
 * Subclasses supply the hooks.
 */
package com.video.master.function.shot.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class TouchGestureListener implements View.OnTouchListener {
    private final GestureDetector gestureDetector;

    private final class GestureCallback extends GestureDetector.SimpleOnGestureListener {
        private GestureCallback() {
        }

        public boolean onDown(MotionEvent e) {
            // Raw coordinates are screen-relative, rounded to whole pixels.
            TouchGestureListener.this.onDownAt(Math.round(e.getRawX()), Math.round(e.getRawY()));
            // Returning true from onDown lets the detector go on to report the tap or fling that
            // follows.
            return true;
        }

        public boolean onSingleTapUp(MotionEvent e) {
            TouchGestureListener.this.onTapAt(Math.round(e.getRawX()), Math.round(e.getRawY()));
            return true;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            // A fling counts only if it is mostly horizontal, covers more than 100 px and moves
            // faster than 100 px/s horizontally.
            if (Math.abs(diffX) <= Math.abs(diffY) || Math.abs(diffX) <= 100.0f || Math.abs(velocityX) <= 100.0f) {
                return false;
            }
            if (diffX > 0.0f) {
                TouchGestureListener.this.onSwipeRight();
            } else {
                TouchGestureListener.this.onSwipeLeft();
            }
            return true;
        }
    }

    // meant to be overridden by subclasses
    public void onDownAt(int x, int y) {
        // A null throw raises a NullPointerException, so any hook a subclass does not override
        // ends in that exception.
        throw null;
    }

    public void onTapAt(int x, int y) {
        throw null;
    }

    public void onSwipeLeft() {
        throw null;
    }

    public void onSwipeRight() {
        throw null;
    }

    public TouchGestureListener(Context ctx) {
        this.gestureDetector = new GestureDetector(ctx, new GestureCallback());
    }

    public boolean onTouch(View view, MotionEvent event) {
        return this.gestureDetector.onTouchEvent(event);
    }
}
