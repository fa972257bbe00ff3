/*
 * Draws a 90° arc inside the padded bounds. While spinning, each draw advances the start angle by
 * 8° and requests the next animation frame, so the loop goes on as long as the view keeps being
 * drawn.
 */
package com.video.master.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A loading indicator: an arc that turns round while spinning.
 */
public class ProgressWheel extends View {
    private static final float SWEEP = 90f;
    private static final float DEGREES_PER_FRAME = 8f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float angle;
    private boolean spinning;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void startSpinning() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        angle = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The half-stroke inset keeps the thick line from being clipped at the view's edges.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        // Subtracting 90 puts angle 0 at the top, since Canvas angles start at three o'clock.
        canvas.drawArc(bounds, angle - 90, SWEEP, false, paint);
        if (spinning) {
            // The angle wraps at 360; stopSpinning resets it to 0 so the arc restarts at the top.
            angle = (angle + DEGREES_PER_FRAME) % 360;
            postInvalidateOnAnimation();
        }
    }
}
