package app.gesture;

import android.view.MotionEvent;

public final class PointerUtils {
    private PointerUtils() {
    }

    /** Index of the pointer an ACTION_POINTER_DOWN/UP action is about. */
    public static int getPointerIndex(int action) {
        // Masking then shifting: e.g. action 0x0105 (ACTION_POINTER_DOWN) gives index 1.
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
}
