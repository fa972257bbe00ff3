/*
 * Turns double taps and confirmed single taps into zoom and tap callbacks on the held controller.
 * A double tap toggles between scale 1 and a zoomed-in scale around the tap point. A single tap
 * inside the displayed image is reported as fractions of its bounds, or else as raw view
 * coordinates.
 */
package app.photo.gesture;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class TapGestureListener implements GestureDetector.OnDoubleTapListener {
    private BaseModule controller;

    public TapGestureListener(BaseModule controller) {
        setController(controller);
    }

    public void setController(BaseModule controller) {
        this.controller = controller;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        if (controller == null) {
            return false;
        }
        // An ArrayIndexOutOfBoundsException from the controller calls is swallowed, and the double
        // tap is still reported as consumed.
        try {
            float minScale = controller.getMinimumScale();
            float scale = controller.getScale();
            float x = event.getX();
            float y = event.getY();
            // Zoom in when at the base scale, otherwise go back to it
            if (Math.abs(1.0f - scale) < 0.005) {
                // Base scale is matched within 0.005, so 1.003 zooms in. The target is the
                // reciprocal of the minimum scale but at least 4: minScale 0.5 gives 2, raised to
                // 4, while 0.2 gives 5 and stays.
                scale = 1.0f / minScale;
                if (!(scale >= 4.0f)) {
                    scale = 4.0f;
                }
            } else {
                scale = 1.0f;
            }
            controller.setScale(scale, x, y, true);
        } catch (ArrayIndexOutOfBoundsException ignored) {
        }
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        if (controller == null) {
            return false;
        }
        final ImageView imageView = controller.getImageView();
        if (controller.getOnPhotoTapListener() != null) {
            RectF rect = controller.getDisplayRect();
            if (rect != null) {
                float x = event.getX();
                float y = event.getY();
                if (rect.contains(x, y)) {
                    // Ratios are relative to the display rect: left 100, width 400 and x 300 give
                    // ratX 0.5.
                    float ratX = (x - rect.left) / rect.width();
                    float ratY = (y - rect.top) / rect.height();
                    controller.getOnPhotoTapListener().onPhotoTap(imageView, ratX, ratY);
                    return true;
                }
            }
        }
        // Reached when there is no photo listener, the rect is null or the tap falls outside it;
        // the event is then reported as not consumed.
        if (controller.getOnViewTapListener() != null) {
            controller.getOnViewTapListener().onViewTap(imageView, event.getX(), event.getY());
        }
        return false;
    }
}
