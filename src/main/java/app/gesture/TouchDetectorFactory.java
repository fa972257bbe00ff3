/*
 * Builds a TouchDetectorImpl and attaches the listener before returning it, so callers receive a
 * ready detector.
 */
package app.gesture;

import android.content.Context;

public final class TouchDetectorFactory {
    public static TouchDetector create(Context context, GestureCallback listener) {
        TouchDetector detector = new TouchDetectorImpl(context);
        detector.setListener(listener);
        return detector;
    }
}
