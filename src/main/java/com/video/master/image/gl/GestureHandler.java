package com.video.master.image.gl;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Turns touch events into taps, drags, flings and pinches for {@link TileImageView}.
 */
class GestureHandler {

    /**
     * dx and dy are GestureDetector's distances since the last event, previous position minus
     * current. totalX and totalY run from the down event.
     */
    interface GestureListener {
        boolean onSingleTapUp2(float x, float y);

        boolean onScale2(float focusX, float focusY, float scale);

        boolean onScaleBegin2(float focusX, float focusY);

        boolean onDoubleTap2(float x, float y);

        void onDown2(float x, float y);

        void onPressUp();

        boolean onSingleTapConfirmed2(float x, float y);

        void onScaleEnd2();

        boolean onScroll2(float dx, float dy, float totalX, float totalY);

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
                listener.onDown2(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return listener.onSingleTapUp2(e.getX(), e.getY());
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return listener.onSingleTapConfirmed2(e.getX(), e.getY());
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return listener.onDoubleTap2(e.getX(), e.getY());
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // With no down event, the totals are 0.
                float totalX = e1 == null ? 0 : e2.getX() - e1.getX();
                float totalY = e1 == null ? 0 : e2.getY() - e1.getY();
                return listener.onScroll2(dx, dy, totalX, totalY);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                return listener.onFling(e1, e2, vx, vy);
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return listener.onScaleBegin2(detector.getFocusX(), detector.getFocusY());
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor since the previous scale event, not since the pinch began.
                return listener.onScale2(detector.getFocusX(), detector.getFocusY(), detector.getScaleFactor());
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                listener.onScaleEnd2();
            }
        });
    }

    void handleTouch(MotionEvent event) {
        // The scale detector sees every event first. While a pinch runs, the gesture detector gets
        // nothing, so a pinch never also scrolls or flings.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        // Fires on every up or cancel, pinch or not, after both detectors have seen the event.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            listener.onPressUp();
        }
    }
}
