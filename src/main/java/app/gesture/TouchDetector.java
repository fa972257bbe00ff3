/*
 * Contract for objects that take touch events, report gestures and step scrolling.
 */
package app.gesture;

import android.view.MotionEvent;

public interface TouchDetector {
    void setListener(GestureCallback listener);
    boolean onTouchEvent(MotionEvent event);
    boolean computeScrollOffset();
}
