/*
 * Receiver for drag deltas, scale changes and fling starts from a detector.
 */
package app.gesture;

public interface GestureCallback {
    void onDrag(float dx, float dy);
    void onScale(float scaleFactor, float focusX, float focusY);
    void onFling(float startX, float startY, float velocityX, float velocityY);
}
