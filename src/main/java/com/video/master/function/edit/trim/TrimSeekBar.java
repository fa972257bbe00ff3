/*
 * Seek bar whose progress is offset by a start point, so callers read and write absolute track
 * positions while the bar itself stores positions relative to the trim start. It also has helpers
 * that set the thumb's alpha, and an animator configured to make the thumb blink.
 */
package com.video.master.function.edit.trim;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * 裁剪进度条.
 */

public class TrimSeekBar extends AppCompatSeekBar {
    private int startPoint;
    private int endPoint;
    private ValueAnimator blinkAnimator;

    public TrimSeekBar(Context context, AttributeSet attrs) {
        super (context, attrs);
        startBlinkAnimation();
    }

    /**
     * Configures the animator to swing the thumb alpha from 120 to 255 and back, 600 ms each way,
     * repeating without end and redrawing on each frame.
     */
    private void startBlinkAnimation() {
        blinkAnimator = ValueAnimator.ofInt(120, 255);
        blinkAnimator.setDuration(600);
        blinkAnimator.setRepeatMode(ValueAnimator.REVERSE);
        blinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
        blinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (Integer) animation.getAnimatedValue();
                getThumb().setAlpha(alpha);
                invalidate();
            }
        });
    }

    public void resetThumbAlpha() {
        getThumb().setAlpha(255);
        invalidate();
    }

    public void dimThumb() {
        getThumb().setAlpha(130);
        invalidate();
    }

    /**
     * 设置滑动范围.
     *
     * @param startPoint 在视频轨道上的位置.
     * @param endPoint   在视频轨道上的位置.
     */
    public void setTrimRange(int startPoint, int endPoint) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        // With start 2000 and end 8000, max becomes 6000; setProgress(5000) stores 3000 and
        // getProgress returns 5000. A position below the start is clamped by the bar to 0 and
        // reads back as 2000.
        setMax(endPoint - startPoint);
    }

    public int getEndPoint() {
        return this.endPoint;
    }

    @Override
    public synchronized int getProgress() {
        return super.getProgress() + startPoint;
    }

    public int getStartPoint() {
        return this.startPoint;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress - startPoint);
    }
}
