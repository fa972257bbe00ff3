/*
 * Keeps a step between 0 and 20. Touch down, move and up map the x position to the nearest step on
 * the padded track. setThumbLocation clamps the step and redraws without notifying. onDraw draws
 * the track, a tick for each step and the thumb.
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
 * A slider of whole steps 0..20 drawn as a scale of ticks; dragging or tapping moves the thumb to
 * the nearest step and reports it.
 */
public class ScaledSeekView extends View {
    private static final int MAX_STEP = 20;

    public interface OnSeekListener {
        void onSeek(int progress);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSeekListener listener;
    private int step;

    public ScaledSeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setOnSeekListener(OnSeekListener listener) {
        this.listener = listener;
    }

    public void setThumbLocation(int step) {
        this.step = Math.max(0, Math.min(MAX_STEP, step));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float track = getWidth() - getPaddingLeft() - getPaddingRight();
            // For example, a 400 px track touched 130 px past the left padding gives 130 / 400 ×
            // 20 = 6.5, which rounds to 7; a zero-width track gives 0.
            int touched = track <= 0 ? 0 : Math.round((event.getX() - getPaddingLeft()) / track * MAX_STEP);
            touched = Math.max(0, Math.min(MAX_STEP, touched));
            // An up event is reported even when the step is unchanged, so the listener also hears
            // where each gesture ends.
            if (touched != step || action == MotionEvent.ACTION_UP) {
                setThumbLocation(touched);
                if (listener != null) {
                    listener.onSeek(step);
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float track = getWidth() - getPaddingLeft() - getPaddingRight();
        float centerY = getHeight() / 2f;
        canvas.drawLine(left, centerY, left + track, centerY, paint);
        for (int i = 0; i <= MAX_STEP; i++) {
            // i runs from 0 to 20 inclusive, giving 21 ticks with the first and last at the ends
            // of the track.
            float x = left + track * i / MAX_STEP;
            // Steps 0, 10 and 20 get ticks twice as long as the others.
            float tick = i % 10 == 0 ? getHeight() / 4f : getHeight() / 8f;
            canvas.drawLine(x, centerY - tick, x, centerY + tick, paint);
        }
        canvas.drawCircle(left + track * step / MAX_STEP, centerY, getHeight() / 4f, paint);
    }
}
