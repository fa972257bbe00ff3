package app.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Multi-pointer drags and flings, plus pinch scaling reported through onScale.
 */
public class TouchDetectorImpl extends MultiPointerDragDetector {
    private final ScaleGestureDetector scaleDetector;

    public TouchDetectorImpl(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // a factor of zero, infinity or NaN would break the caller's matrix
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor) || scaleFactor == 0f) {
                    // Returning false tells the detector the step was not handled, so it keeps
                    // accumulating movement into the next factor.
                    return false;
                }
                listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /** Whether a pinch is in progress. */
    @Override
    public boolean computeScrollOffset() {
        return scaleDetector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first, so a pinch is tracked even when the drag
        // handling consumes it. Its result is ignored; the superclass decides the return value.
        scaleDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
