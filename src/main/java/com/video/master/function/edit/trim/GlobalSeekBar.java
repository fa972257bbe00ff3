/*
 * Draws a translucent band over the seek bar's track to mark a part of its 0..max scale. setRange
 * stores the bounds and redraws. onDraw paints the band before the normal bar, so the track and
 * thumb stay on top of it.
 */
package com.video.master.function.edit.trim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * Seek bar over the whole edit time line; the part [rangeStart, rangeEnd] (the clip being worked
 * on) is marked on the track.
 */
public class GlobalSeekBar extends AppCompatSeekBar {
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int rangeStart;
    private int rangeEnd;

    public GlobalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // White at alpha 96 of 255, so the track shows through the band.
        rangePaint.setColor(Color.argb(96, 255, 255, 255));
    }

    public void setRange(int start, int end) {
        rangeStart = start;
        rangeEnd = end;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int max = getMax();
        // Nothing is drawn when max is 0, which would divide by zero, or when the range is empty
        // or reversed.
        if (max > 0 && rangeEnd > rangeStart) {
            int left = getPaddingLeft();
            int track = getWidth() - left - getPaddingRight();
            float centerY = getHeight() / 2f;
            float half = getResources().getDisplayMetrics().density * 2;
            // Range values map linearly onto the track between the paddings; e.g. max 1000, track
            // 400 px and range 250..500 give x from left+100 to left+200. The end is clamped to
            // max, and the band is 4 dp tall.
            canvas.drawRect(left + track * (float) rangeStart / max, centerY - half,
                    left + track * (float) Math.min(rangeEnd, max) / max, centerY + half, rangePaint);
        }
        super.onDraw(canvas);
    }
}
