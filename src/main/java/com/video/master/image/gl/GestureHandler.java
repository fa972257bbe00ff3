/*
 * Adapts Android's GestureDetector and ScaleGestureDetector to a GestureListener that takes plain
 * coordinates instead of MotionEvents; only onFling passes the events through. The owner hands
 * every touch event to handleTouch. The scale detector sees each event, while the tap and drag
 * detector is fed only when no pinch is in progress. onPressUp is reported on each up or cancel.
 * The boolean results of the listener are returned to the platform detectors as their own.
 */
package com.video.master.image.gl;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Turns touch events into taps, drags, flings and pinches for {@link TileImageView}.
 */
class GestureHandler {

    interface GestureListener {
        boolean onSingleTapUp(float x, float y);

        boolean onScale(float focusX, float focusY, float scale);

        /**
         * Returning false means the detector does not treat the pinch as in progress, so onScale
         * is not called and handleTouch keeps feeding the tap and drag detector.
         */
        boolean onScaleBegin(float focusX, float focusY);

        boolean onDoubleTap(float x, float y);

        void onDown(float x, float y);

        void onPressUp();

        boolean onSingleTapConfirmed(float x, float y);

        void onScaleEnd();

        /**
         * dx and dy are the platform's distance since the previous scroll event (previous minus
         * current position), while totalX and totalY run from the down event to now, with the
         * opposite sign.
         */
        boolean onScroll(float dx, float dy, float totalX, float totalY);

        boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy);
    }

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final GestureListener listener;

    GestureHandler(Context context, final GestureListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                listener.onDown(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return listener.onSingleTapUp(e.getX(), e.getY());
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return listener.onSingleTapConfirmed(e.getX(), e.getY());
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return listener.onDoubleTap(e.getX(), e.getY());
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // The first event may be null, and then both totals fall back to 0; for example,
                // down at x=100 and current x=160 gives totalX=60.
                float totalX = e1 == null ? 0 : e2.getX() - e1.getX();
                float totalY = e1 == null ? 0 : e2.getY() - e1.getY();
                return listener.onScroll(dx, dy, totalX, totalY);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                return listener.onFling(e1, e2, vx, vy);
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return listener.onScaleBegin(detector.getFocusX(), detector.getFocusY());
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return listener.onScale(detector.getFocusX(), detector.getFocusY(), detector.getScaleFactor());
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                listener.onScaleEnd();
            }
        });
    }

    void handleTouch(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Skipping the tap and drag detector during a pinch keeps two fingers from also producing
        // scrolls or taps.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        // Sent whether or not a pinch was in progress.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            listener.onPressUp();
        }
    }
}
