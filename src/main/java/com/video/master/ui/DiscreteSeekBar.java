/*
 * A custom slider whose value is kept in seconds and is always snapped to the 0.1 s grid within
 * 0.5 to 10. Touch down, move and up map the x position on the padded track to a value. The
 * listener is told only when the snapped value changes. setCurrentValue places the thumb from
 * microseconds without notifying. onDraw draws a line and a thumb circle at the value's fraction
 * of the track.
 */
package com.video.master.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider of seconds from 0.5 to 10 in steps of 0.1 s; each change of value while dragging is
 * reported.
 */
public class DiscreteSeekBar extends View {
    private static final float MIN = 0.5f;
    private static final float MAX = 10f;
    private static final float STEP = 0.1f;

    public interface OnValueChangeListener {
        void onValueChanged(float value);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnValueChangeListener callBack;
    private float value = MIN;

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setCallBack(OnValueChangeListener callBack) {
        this.callBack = callBack;
    }

    /** The value in seconds. */
    public float getCurrentValue() {
        return value;
    }

    /** Places the thumb at a duration given in microseconds. */
    public void setCurrentValue(long durationMicros) {
        // For example, 2,345,000 µs is 2.345 s and snaps to 2.3; 20 s clamps to 10.
        value = snap(durationMicros / 1_000_000f);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float track = getWidth() - getPaddingLeft() - getPaddingRight();
            // A track of zero width gives fraction 0; touches beyond either end are clamped by
            // snap.
            float fraction = track <= 0 ? 0 : (event.getX() - getPaddingLeft()) / track;
            // For example, a 950 px track touched 500 px past the left padding gives fraction
            // 0.526, and 0.5 + 0.526 × 9.5 ≈ 5.5.
            float touched = snap(MIN + fraction * (MAX - MIN));
            if (touched != value) {
                value = touched;
                invalidate();
                if (callBack != null) {
                    callBack.onValueChanged(value);
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private static float snap(float seconds) {
        float clamped = Math.max(MIN, Math.min(MAX, seconds));
        // The result is rounded to a whole number of steps, then multiplied back, so it can differ
        // from the decimal literal in its last float bits.
        return Math.round(clamped / STEP) * STEP;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float track = getWidth() - getPaddingLeft() - getPaddingRight();
        float centerY = getHeight() / 2f;
        canvas.drawLine(left, centerY, left + track, centerY, paint);
        canvas.drawCircle(left + track * (value - MIN) / (MAX - MIN), centerY, getHeight() / 4f, paint);
    }
}
