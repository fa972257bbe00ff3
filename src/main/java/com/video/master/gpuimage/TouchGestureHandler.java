/*
 * Turns raw MotionEvents into one-finger scroll, two-finger scale and two-finger rotate callbacks
 * on a GestureListener. touchMode tracks the state: 0 no gesture, 1 one finger down, 2 a second
 * finger added. Scale and rotation are reported as changes since the last report, since the
 * baseline resets after each report, which filters out small jitter.
 */
package com.video.master.gpuimage;

import android.graphics.PointF;
import android.view.MotionEvent;

public class TouchGestureHandler {
    float startX = 0, startY = 0;
    float lastX = 0, lastY = 0;
    private GestureListener listener;

    public TouchGestureHandler(GestureListener listener) {
        this.listener = listener;
    }

    /**
     * Computed only when the second finger lands, so the rotation pivot stays fixed for the whole
     * two-finger gesture.
     */
    PointF midPoint = new PointF();
    private void computeMidPoint(PointF mid, MotionEvent event) {
        mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }
    
    /**
     * Angle of the line from pointer 1 to pointer 0, in degrees between -180 and 180; returns 0
     * when reading a pointer throws.
     */
    private float calcAngle(MotionEvent event) {
        try {
            double delta_x = (event.getX(0) - event.getX(1));
            double delta_y = (event.getY(0) - event.getY(1));
            return (float) Math.toDegrees(Math.atan2(delta_y, delta_x));
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    private float calcDistance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt(
                (x1-x2)*(x1-x2) + (y1-y2) * (y1 - y2)
        );
    }

    float initialSpacing = 1;
    float initialAngle = 0;
    /**
     * Distance between the first two pointers, or 0 if reading them throws.
     */
    private float calcSpacing(MotionEvent event) {
        try {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        } catch (Exception ex) {
            return 0;
        }
    }

    int touchMode = 0;

    /**
     * Always returns true, so every event of the gesture keeps reaching this handler.
     */
    public boolean onTouchEvent(final MotionEvent me) {
        switch (me.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchMode = 1;
                startX = me.getX();
                startY = me.getY();
                lastX = startX;
                lastY = startY;
                listener.onDown(startX, startY);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchMode = 2;
                initialSpacing = calcSpacing(me);
                initialAngle = calcAngle(me);
                computeMidPoint(midPoint, me);
                listener.onPointerDown();
                break;
            case MotionEvent.ACTION_MOVE:
                // Rotation is reported once the angle has moved more than 1 degree, and scale once
                // the ratio differs from 1 by more than 1%: spacing going from 200 to 203 gives
                // onScale(1.015) and a new baseline of 203. The boolean results of both callbacks
                // are ignored. An angle crossing from 179 to -179 reports a delta of -358.
                if (touchMode == 2) {
                    float currentAngle = calcAngle(me);
                    float angleDelta = currentAngle - initialAngle;
                    float currentSpacing = calcSpacing(me);
                    float deltaScale = (currentSpacing / initialSpacing);
                    if (Math.abs(angleDelta) > 1) {
                        initialAngle = currentAngle;
                        listener.onRotate(angleDelta, midPoint.x, midPoint.y);
                    }
                    if (Math.abs(1 - deltaScale) > 0.01) {
                        initialSpacing = currentSpacing;
                        listener.onScale(deltaScale);
                    }
                } else if (touchMode == 1) {
                    // Scroll fires only after the finger moves more than 10 px from the last
                    // reported point, and it passes the absolute position, not a delta.
                    float distance = calcDistance(lastX, lastY, me.getX(),me.getY());
                    if (distance > 10) {
                        lastX = me.getX();
                        lastY = me.getY();
                        listener.onScroll(me.getX(), me.getY());
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger ends the gesture, so the remaining finger does not scroll
                // until a new ACTION_DOWN.
                touchMode = 0;
                listener.onPointerUp();
                break;
            case MotionEvent.ACTION_UP:
                touchMode = 0;
                listener.onUp(me.getX(), me.getY());
                break;
        }
        return true;
    }

    public interface GestureListener {
        void onPointerDown();
        void onPointerUp();
        void onDown(float x, float y);
        void onUp(float x, float y);
        boolean onRotate(float delta, float cx, float cy);
        boolean onScale(float factor);
        void onScroll(float x, float y);
    }
}
