package com.video.master.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Transparent view over the camera preview that shows the focus ring where the user tapped,
 * while the camera focuses there.
 */
public class FocusOverlay extends View {
    /**
     * Owns the ring's state and drawing; it is given this view so it can refer back to it.
     */
    private final FocusIndicator indicator;
    private final Paint paint = new Paint();
    private final Rect bounds = new Rect();

    public FocusOverlay(Context context) {
        this(context, null);
    }

    public FocusOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicator = new FocusIndicator(context, this);
    }

    /**
     * The ring shows only once a camera is bound.
     */
    public void setPreview(CameraController controller) {
        // Passing null hides the ring again.
        indicator.setEnabled(controller != null);
    }

    /**
     * Starts the ring at (x, y) in this view's pixels.
     */
    public void showFocus(int x, int y) {
        // The offset and centring are set before the state change, so the focusing animation
        // starts at the new spot and not the previous one.
        indicator.setOffset(x, y);
        indicator.setCentered(true);
        indicator.changeState(FocusIndicator.STATE_FOCUSING, System.currentTimeMillis());
    }

    public void onFocusResult(boolean focused) {
        // A failed focus still ends the ring in FINISHED, so it never stays in FOCUSING.
        indicator.changeState(focused ? FocusIndicator.STATE_FOCUSED : FocusIndicator.STATE_FINISHED,
                System.currentTimeMillis());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Refreshed on every draw so the ring follows size changes of the view.
        bounds.set(0, 0, getWidth(), getHeight());
        if (indicator.draw(canvas, paint, bounds, isPressed())) {
            // draw returns true while the ring is still animating; each frame then asks for the
            // next, and the requests stop once it is done.
            postInvalidateOnAnimation();
        }
    }
}
