package com.video.master.function.edit.trim;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Range seek bar over Double values whose thumbs answer only to touches on them: the hit area of
 * each thumb can be widened (setOutSideThumbRange), and a touch elsewhere moves nothing.
 */
public class NoTouchRangeSeekbar extends RangeSeekBar<Double> {
    /**
     * Extra touch width around each thumb, in pixels.
     */
    protected float thumbTouchExtent;

    /**
     * While set, the min thumb stays where it is.
     */
    protected boolean minThumbLocked;

    public NoTouchRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Values are normalised to the range 0–1.
        absoluteMinValue = 0d;
        absoluteMaxValue = 1d;
    }

    public void setOutSideThumbRange(int extent) {
        thumbTouchExtent = extent;
    }

    @Override
    protected Thumb evalPressedThumb(float touchX) {
        // When the touch is on both thumbs and they overlap in the left half, MAX is chosen so the
        // pair can be pulled apart to the right. Otherwise MIN is chosen.
        if (isInMinThumbRange(touchX, normalizedMinValue) && isInMaxThumbRange(touchX, normalizedMaxValue)) {
            return normalizedMaxValue <= 0.5d ? Thumb.MAX : Thumb.MIN;
        } else if (isInMinThumbRange(touchX, normalizedMinValue)) {
            return Thumb.MIN;
        } else if (isInMaxThumbRange(touchX, normalizedMaxValue)) {
            return Thumb.MAX;
        }
        // A null result means no thumb was pressed.
        return null;
    }

    protected boolean isInMinThumbRange(float touchX, double normalizedThumbValue) {
        // The hit area is half a thumb plus the extent. With a 40 px thumb and an extent of 20, a
        // touch within 40 px of the thumb's centre counts.
        return Math.abs(touchX - normalizedToScreen(normalizedThumbValue)) <= thumbWidth / 2 + thumbTouchExtent;
    }

    protected boolean isInMaxThumbRange(float touchX, double normalizedThumbValue) {
        return Math.abs(touchX - normalizedToScreen(normalizedThumbValue)) <= thumbWidth / 2 + thumbTouchExtent;
    }
}
