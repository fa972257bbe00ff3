package app.photo.gesture;

import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

/**
 * The zoomable image that TapGestureListener drives: its scale, displayed rect and tap listeners.
 */
public interface BaseModule {

    interface OnPhotoTapListener {
        /** x and y run from 0 to 1 across the displayed image. */
        void onPhotoTap(View view, float x, float y);
    }

    interface OnViewTapListener {
        /** x and y in view pixels. */
        void onViewTap(View view, float x, float y);
    }

    float getMinimumScale();

    float getScale();

    void setScale(float scale, float focalX, float focalY, boolean animate);

    ImageView getImageView();

    /**
     * The displayed image's rect. The 0..1 coordinates given to onPhotoTap run across this rect.
     */
    RectF getDisplayRect();

    OnPhotoTapListener getOnPhotoTapListener();

    /**
     * View taps report view pixels, so they do not depend on the display rect.
     */
    OnViewTapListener getOnViewTapListener();
}
