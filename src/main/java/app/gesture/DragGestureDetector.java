/*
 * Turns a raw touch stream into drag and fling callbacks on a GestureCallback. A down event starts
 * a VelocityTracker and records the start point. Move events stay silent until the finger has
 * travelled touchSlop from that point; after that, each move reports its delta and advances
 * lastX/lastY. An up event turns the tracked speed into a fling if it reaches the system minimum.
 * Pointer coordinates come from getPointerX/getPointerY, which a subclass supplies, and
 * setListener must be called before the first drag.
 */
package app.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public abstract class DragGestureDetector implements TouchDetector {
    protected GestureCallback listener;
    private VelocityTracker velocityTracker;
    /**
     * Both thresholds come from ViewConfiguration, in pixels scaled for screen density.
     */
    final float minFlingVelocity;
    final float touchSlop;
    /**
     * Holds the last reported position. It is package-private so the multi-pointer subclass can
     * reset it when the tracked finger changes.
     */
    float lastX;
    float lastY;
    private boolean dragging;
    public DragGestureDetector(Context context) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
    }
    @Override
    public void setListener(GestureCallback listener) {
        this.listener = listener;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The raw action is compared here, so pointer down/up actions, which carry index bits,
        // match no case and are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                velocityTracker = VelocityTracker.obtain();
                if (null != velocityTracker) {
                    velocityTracker.addMovement(event);
                }
                lastX = getPointerX(event);
                lastY = getPointerY(event);
                dragging = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float curX = getPointerX(event);
                float curY = getPointerY(event);
                float dx = curX - lastX;
                float dy = curY - lastY;
                // Until the slop is crossed, lastX/lastY stay at the down point, so the test
                // measures total distance. Example: with slop 8, dx 6 and dy 6 give about 8.49, so
                // dragging starts and the first onDrag receives the whole (6, 6).
                if (!dragging) {
                    dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }
                if (dragging) {
                    listener.onDrag(dx, dy);
                    lastX = curX;
                    lastY = curY;
                    // Only moves after the slop is crossed are fed to the tracker.
                    if (null != velocityTracker) {
                        velocityTracker.addMovement(event);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (dragging && null != velocityTracker) {
                    lastX = getPointerX(event);
                    lastY = getPointerY(event);
                    velocityTracker.addMovement(event);
                    // Passing 1000 gives velocities in pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);
                    final float vX = velocityTracker.getXVelocity();
                    final float vY = velocityTracker.getYVelocity();
                    // The faster axis decides: vX -300 and vY 60 against a minimum of 50 produce a
                    // fling. Velocities are negated, so a rightward swipe reports a negative X
                    // velocity.
                    if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                        listener.onFling(lastX, lastY, -vX, -vY);
                    }
                }
                // The tracker is recycled on every up, whether or not a drag happened, and a fresh
                // one is obtained on the next down.
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }
        }
        // Every event is consumed so the view keeps receiving the rest of the gesture.
        return true;
    }
    /**
     * This base version throws, so a subclass has to override both coordinate getters.
     */
    float getPointerX(MotionEvent event) {
        throw null;
    }
    float getPointerY(MotionEvent event) {
        throw null;
    }
}
