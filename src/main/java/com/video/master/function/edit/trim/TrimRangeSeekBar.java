/*
 * Two-thumb range bar for trimming that hit-tests, drags and clamps its own min and max thumbs,
 * and reports each stage of a gesture to one TrimRangeChangeListener. On touch down the pressed
 * thumb is chosen and onThumbPressed fires. A move past the touch slop starts a drag that rewrites
 * that thumb's normalized value. On release, onRangeChanged fires and then onThumbReleased.
 * Normalized values stay in 0..1, and the two setters keep them at least minTrimLength apart.
 */
package com.video.master.function.edit.trim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

/**
 * 裁剪界面的SeekBar.
 */

public class TrimRangeSeekBar extends NoTouchRangeSeekbar {
    private TrimRangeSeekBar.TrimRangeChangeListener trimListener;

    /**
     * Minimum gap between the selected values, in the same units as the absolute max value; it
     * starts at zero, which lets the thumbs meet.
     */
    private double minTrimLength;

    public TrimRangeSeekBar(Context context, AttributeSet attrs) {
        super (context, attrs);
    }

    /**
     * Breaks a tie when a touch falls in both hit zones by choosing the nearer thumb, measuring
     * the max thumb from its position plus thumbWidth. With min at 90, max at 80, thumbWidth 20
     * and a touch at 100, the distances are 10 and 0, so MAX wins; equal distances pick MIN.
     */
    private Thumb pickThumb(float touchX, double normalizedMinValue, double normalizedMaxValue) {
        final float minThumbPressDistance = Math.abs(touchX - normalizedToScreen(normalizedMinValue));
        final float maxThumbPressDistance = Math.abs(touchX - thumbWidth - normalizedToScreen(normalizedMaxValue));

        return (minThumbPressDistance <= maxThumbPressDistance) ? Thumb.MIN : Thumb.MAX;
    }

    @Override
    protected Thumb evalPressedThumb(final float touchX) {
        final boolean pressedMin = isInMinThumbRange(touchX, normalizedMinValue);
        final boolean pressedMax = isInMaxThumbRange(touchX, normalizedMaxValue);

        final Thumb pressedThumb;
        // Overlapping zones go to pickThumb; a touch outside both zones yields null, which makes
        // onTouchEvent decline the gesture.
        if (pressedMin && pressedMax) {
            pressedThumb = pickThumb(touchX, normalizedMinValue, normalizedMaxValue);
        } else if (pressedMin) {
            pressedThumb = Thumb.MIN;
        } else if (pressedMax) {
            pressedThumb = Thumb.MAX;
        } else {
            pressedThumb = null;
        }

        return pressedThumb;
    }

    @Override
    protected boolean isInMaxThumbRange(float touchX, double normalizedThumbValue) {
        // The zone is skewed to the right of the thumb position: with thumbWidth 20 and
        // thumbTouchExtent 20 it covers touch x from pos - 20 to pos + 40.
        float posMaxThumb = normalizedToScreen(normalizedThumbValue);
        return Math.abs(touchX - thumbWidth - posMaxThumb + thumbTouchExtent / 2) <= thumbWidth + thumbTouchExtent / 2;
    }

    @Override
    protected boolean isInMinThumbRange(float touchX, double normalizedThumbValue) {
        // Mirror of the max test, skewed to the left: with the same sizes it covers pos - 40 to
        // pos + 20.
        float posMinThumb = normalizedToScreen(normalizedThumbValue);
        return Math.abs(touchX - posMinThumb + thumbTouchExtent / 2) <= thumbWidth + thumbTouchExtent / 2;
    }

    @Override
    protected double screenToNormalized(float screenCoord) {
        // Divides by the whole width, with no padding offset, and clamps to 0..1; for width 500, a
        // coordinate of 250 gives 0.5 and 600 gives 1. A view no wider than twice the padding maps
        // everything to 0.
        float width = getWidth();
        if (width <= padding * 2) {
            return 0;
        } else {
            return Math.min(1, Math.max(0, screenCoord / width));
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        int pointerIndex;

        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                // Ends any tracking left over from an earlier gesture before a new one starts; the
                // latest pointer becomes the active one.
                onStopTrackingTouch();
                activePointerId = event.getPointerId(event.getPointerCount() - 1);
                downMotionX = event.getX(event.findPointerIndex(activePointerId));
                pressedThumb = evalPressedThumb(downMotionX);

                // Returning false on ACTION_DOWN means the view gets no further events of this
                // gesture, so touches away from both thumbs pass through.
                if (pressedThumb == null) {
                    return false;
                } else {
                    if (trimListener != null) {
                        if (pressedThumb == Thumb.MIN) {
                            // The ratio is the thumb's selected value over the absolute max; a
                            // selected min of 3000 with an absolute max of 12000 reports 0.25.
                            trimListener.onThumbPressed(true, this.getSelectedMinValue(), this.getSelectedMinValue()
                                    .doubleValue() / this.getAbsoluteMaxValue().doubleValue());
                        } else {
                            trimListener.onThumbPressed(false, this.getSelectedMaxValue(), this.getSelectedMaxValue()
                                    .doubleValue() / this.getAbsoluteMaxValue().doubleValue());
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    if (isDragging) {
                        trackTouchEvent(event);
                    } else {
                        // 检测是否要拖动滑块
                        pointerIndex = event.findPointerIndex(activePointerId);
                        // A drag starts only after the finger moves more than scaledTouchSlop from
                        // where it went down; until then the thumb value stays put.
                        if (Math.abs(event.getX(pointerIndex) - downMotionX) > scaledTouchSlop) {
                            setPressed(true);
                            invalidate();
                            onStartTrackingTouch();
                            trackTouchEvent(event);
                            attemptClaimDrag();
                        }
                    }

                    // This notification sits outside the drag check, so with notifyWhileDragging
                    // set it fires on every move while a thumb is pressed, even before the slop is
                    // passed.
                    if (notifyWhileDragging && trimListener != null) {
                        // this code for register trim position change
                        if (pressedThumb == Thumb.MIN) {
                            trimListener.onRangeChanged(true, this, this.getSelectedMinValue(), this.getSelectedMaxValue(),
                                    this.getSelectedMinValue().doubleValue() / this.getAbsoluteMaxValue().doubleValue());
                        } else { // point==MAX
                            trimListener.onRangeChanged(false, this, this.getSelectedMinValue(), this.getSelectedMaxValue(),
                                    this.getSelectedMaxValue().doubleValue() / this.getAbsoluteMaxValue().doubleValue());
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    trackTouchEvent(event);
                    onStopTrackingTouch();
                    setPressed(false);
                }
                // Captured before pressedThumb is cleared; only MIN is reported as the start end,
                // so a max thumb or no thumb is reported as the end.
                boolean pressed = pressedThumb == Thumb.MIN;
                pressedThumb = null;
                invalidate();

                if (trimListener != null) {
                    if (pressed) {
                        trimListener.onRangeChanged(true, this, this.getSelectedMinValue(), this.getSelectedMaxValue(),
                                this.getSelectedMinValue().doubleValue() / this.getAbsoluteMaxValue().doubleValue());
                        trimListener.onThumbReleased(true, this.getSelectedMinValue().doubleValue() / this.getAbsoluteMaxValue().doubleValue());
                    } else { // point==MAX
                        trimListener.onRangeChanged(false, this, this.getSelectedMinValue(), this.getSelectedMaxValue(),
                                this.getSelectedMaxValue().doubleValue() / this.getAbsoluteMaxValue().doubleValue());
                        trimListener.onThumbReleased(false, this.getSelectedMaxValue().doubleValue() / this.getAbsoluteMaxValue().doubleValue());
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A new finger takes over as the active pointer and resets the down position that
                // the slop test uses.
                pointerIndex = event.getPointerCount() - 1;
                downMotionX = event.getX(pointerIndex);
                activePointerId = event.getPointerId(pointerIndex);
                invalidate();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(event);
                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
                // Cancel stops a drag but sends no listener callback and leaves pressedThumb
                // unchanged.
                if (isDragging) {
                    onStopTrackingTouch();
                    setPressed(false);
                }
                invalidate();
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    protected void trackTouchEvent(MotionEvent event) {
        // The min thumb moves only while minThumbLocked is false. The max thumb reads the pointer
        // shifted left by half of thumbWidth, so x 300 with thumbWidth 40 on a bar 500 wide gives
        // 280 / 500 = 0.56.
        if (Thumb.MIN.equals(pressedThumb) && !minThumbLocked) {
            setNormalizedMinValue(screenToNormalized(event.getX(event.findPointerIndex(activePointerId))));
        } else if (Thumb.MAX.equals(pressedThumb)) {
            setNormalizedMaxValue(screenToNormalized(event.getX(event.findPointerIndex(activePointerId)) - thumbWidth / 2.0F));
        }
    }

    /**
     * Set the internal trim range listener callback.
     */
    public void setTrimRangeSeekBarChangedListener(TrimRangeSeekBar.TrimRangeChangeListener trimRangeListener) {
        this.trimListener = trimRangeListener;
    }

    /**
     * For registering trim seek bar slide value change.
     * Use onRangeChanged() function.
     */
    public interface TrimRangeChangeListener {
        /**
         * currentValue is the pressed thumb's selected value, and pressedMin is true for the start
         * thumb.
         */
        void onThumbPressed(boolean pressedMin, Double currentValue, Double ratio);

        /**
         * ratio belongs to the dragged thumb, while minValue and maxValue are both selected
         * values.
         */
        void onRangeChanged(boolean draggedMin, TrimRangeSeekBar seekBar, Double minValue, Double maxValue, Double ratio);

        void onThumbReleased(boolean released, Double ratio);
    }

    public void setMinTrimLength(double minTrimLength) {
        this.minTrimLength = minTrimLength;
    }

    @Override
    protected void setNormalizedMinValue(double value) {
        // Caps the min at the max minus the gap, taken as a fraction of the absolute max, then
        // clamps to 0..1. With max 0.8, minTrimLength 1000 and absolute max 10000, a request of
        // 0.75 becomes 0.7.
        normalizedMinValue = Math.max(0, Math.min(1, Math.min(value, normalizedMaxValue - minTrimLength / this.getAbsoluteMaxValue().doubleValue())));
        invalidate();
    }

    @Override
    protected void setNormalizedMaxValue(double value) {
        // Mirror rule: with min 0.2 and the same gap, the max cannot go below 0.3.
        normalizedMaxValue = Math.max(0, Math.min(1, Math.max(value, normalizedMinValue + minTrimLength / this.getAbsoluteMaxValue().doubleValue())));
        invalidate();
    }
}
