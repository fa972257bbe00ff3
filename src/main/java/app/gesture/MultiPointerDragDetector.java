/*
 * Adds multi-touch handling to the drag detector by following one active pointer. Before each
 * event reaches the base class, it updates the active pointer id. When the tracked finger lifts,
 * it hands over to another finger. It then resolves the id to the index that the coordinate
 * getters read.
 */
package app.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public abstract class MultiPointerDragDetector extends DragGestureDetector {
    /**
     * The pointer id stays stable across events, but the index is re-resolved on every event
     * because indices shift as fingers come and go.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private int activePointerIndex = 0;
    public MultiPointerDragDetector(Context context) {
        super(context);
    }
    @Override
    float getPointerX(MotionEvent event) {
        // If the stored index is -1 or out of range, getX throws and the first pointer's X is used
        // instead.
        try {
            return event.getX(activePointerIndex);
        } catch (Exception e) {
            return event.getX();
        }
    }
    @Override
    float getPointerY(MotionEvent event) {
        try {
            return event.getY(activePointerIndex);
        } catch (Exception e) {
            return event.getY();
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        // ACTION_MASK strips the pointer index bits so that pointer-up events match their case.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = PointerUtils.getPointerIndex(event.getAction());
                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // The active pointer went up: continue with the other one
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newPointerIndex);
                    // Resetting the last position to the new finger keeps the next move's delta
                    // from jumping by the distance between the fingers. Example: if index 0 lifts,
                    // index 1 takes over.
                    lastX = event.getX(newPointerIndex);
                    lastY = event.getY(newPointerIndex);
                }
                break;
            }
        }
        // With no active pointer, the index of pointer id 0 is used.
        activePointerIndex = event.findPointerIndex(activePointerId != MotionEvent.INVALID_POINTER_ID ? activePointerId : 0);
        return super.onTouchEvent(event);
    }
}
