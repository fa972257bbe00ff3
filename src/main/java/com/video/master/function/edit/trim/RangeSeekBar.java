/*
 * Lets the user drag one of two thumbs to pick a sub-range of the absolute bounds. The selection
 * is held as two doubles in [0, 1], and setNormalizedMinValue and setNormalizedMaxValue keep them
 * ordered. Reads convert these fractions to T through the bounds, and screen positions map to them
 * through the width less a padding on each side. onTouchEvent picks a thumb on the down event and
 * moves it with the active pointer. It reports to the listener on release, and on every move too
 * when notifyWhileDragging is set.
 */
package com.video.master.function.edit.trim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * Seek bar with two thumbs choosing a range [min, max] inside absolute bounds. Values are kept
 * normalized to [0, 1] and converted to T (Long, Integer, Double, ...) when read.
 */
public class RangeSeekBar<T extends Number> extends View {

    /**
     * The thumb a touch is moving; a null pressedThumb means none.
     */
    public enum Thumb {MIN, MAX}

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    protected T absoluteMinValue;
    protected T absoluteMaxValue;
    /**
     * Selection as fractions of the absolute span, where 0 and 1 select the whole bounds; the
     * setters keep both in [0, 1] with min never above max.
     */
    protected double normalizedMinValue = 0d;
    protected double normalizedMaxValue = 1d;
    protected Thumb pressedThumb;
    /**
     * When true, the listener hears every move, not only the release.
     */
    protected boolean notifyWhileDragging;
    /**
     * True while a thumb follows the pointer; onStartTrackingTouch sets it and onStopTrackingTouch
     * clears it.
     */
    protected boolean isDragging;
    protected float thumbWidth;
    protected float padding;
    /**
     * X of the latest down or pointer-down, the reference for the touch-slop test before a drag
     * starts.
     */
    protected float downMotionX;
    /**
     * Id of the pointer whose X moves the thumb; ids stay fixed while indexes shift as pointers
     * come and go.
     */
    protected int activePointerId = MotionEvent.INVALID_POINTER_ID;
    protected int scaledTouchSlop;
    private OnRangeSeekBarChangeListener<T> listener;

    @SuppressWarnings("unchecked")
    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Thumb diameter of 12 dp, e.g. 24 px at density 2. Half of it as padding keeps a thumb at
        // 0 or 1 fully inside the view.
        thumbWidth = 12 * density;
        padding = thumbWidth / 2;
        scaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Default bounds are the Integers 0..100. normalizedToValue takes the returned number type
        // from absoluteMinValue, so reads yield Integer until other bounds are set.
        absoluteMinValue = (T) Integer.valueOf(0);
        absoluteMaxValue = (T) Integer.valueOf(100);
        setFocusable(true);
    }

    /**
     * Only the bounds change and the normalized selection stays, so the same fractions map to new
     * values; e.g. a selection of 0.25..0.5 over new bounds 0..2000 reads 500..1000.
     */
    public void setRangeValues(T minValue, T maxValue) {
        absoluteMinValue = minValue;
        absoluteMaxValue = maxValue;
        invalidate();
    }

    public T getAbsoluteMinValue() {
        return absoluteMinValue;
    }

    public T getAbsoluteMaxValue() {
        return absoluteMaxValue;
    }

    public T getSelectedMinValue() {
        return normalizedToValue(normalizedMinValue);
    }

    public T getSelectedMaxValue() {
        return normalizedToValue(normalizedMaxValue);
    }

    public void setSelectedMinValue(T value) {
        // A zero span would make valueToNormalized divide by zero, so the min goes to 0 then.
        // Otherwise the setter clamps the value to [0, normalizedMaxValue].
        setNormalizedMinValue(absoluteSpan() == 0 ? 0d : valueToNormalized(value));
    }

    public void setSelectedMaxValue(T value) {
        // On a zero span the max goes to 1; otherwise the setter keeps it from dropping below the
        // min.
        setNormalizedMaxValue(absoluteSpan() == 0 ? 1d : valueToNormalized(value));
    }

    public void setNotifyWhileDragging(boolean flag) {
        notifyWhileDragging = flag;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar reports the event as not handled.
        if (!isEnabled()) {
            return false;
        }
        int pointerIndex;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(event.getPointerCount() - 1);
                downMotionX = event.getX(event.findPointerIndex(activePointerId));
                pressedThumb = evalPressedThumb(downMotionX);
                // A down away from both thumbs goes to View's default handling, and no thumb
                // moves.
                if (pressedThumb == null) {
                    return super.onTouchEvent(event);
                }
                setPressed(true);
                invalidate();
                onStartTrackingTouch();
                // The thumb jumps to the down position at once, and the parent is then asked not
                // to take the following moves.
                trackTouchEvent(event);
                attemptClaimDrag();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    if (isDragging) {
                        trackTouchEvent(event);
                    } else {
                        // Before a drag has started, the pointer must move more than the touch
                        // slop from downMotionX. Tracking then starts the same way as on a down.
                        pointerIndex = event.findPointerIndex(activePointerId);
                        if (Math.abs(event.getX(pointerIndex) - downMotionX) > scaledTouchSlop) {
                            setPressed(true);
                            invalidate();
                            onStartTrackingTouch();
                            trackTouchEvent(event);
                            attemptClaimDrag();
                        }
                    }
                    if (notifyWhileDragging) {
                        notifyListener();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    trackTouchEvent(event);
                    onStopTrackingTouch();
                    setPressed(false);
                } else {
                    // A release without a drag still runs one start, track and stop cycle, so a
                    // pressed thumb lands on the release point.
                    onStartTrackingTouch();
                    trackTouchEvent(event);
                    onStopTrackingTouch();
                }
                // The thumb is cleared before the redraw so it is no longer drawn highlighted, and
                // the listener always hears the final values.
                pressedThumb = null;
                invalidate();
                notifyListener();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The newest pointer takes over, and its X becomes the new reference for the slop
                // test.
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
                // A cancel ends any drag but reports nothing to the listener.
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

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    protected void onSecondaryPointerUp(MotionEvent event) {
        // The pointer index is packed into the action bits, so it is masked and shifted out.
        int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        if (event.getPointerId(pointerIndex) == activePointerId) {
            // The lifted pointer was the active one: continue with another.
            int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            downMotionX = event.getX(newPointerIndex);
            activePointerId = event.getPointerId(newPointerIndex);
        }
    }

    protected void trackTouchEvent(MotionEvent event) {
        // X is read for the active pointer through its id, because its index can change as
        // pointers are added or removed.
        float x = event.getX(event.findPointerIndex(activePointerId));
        if (Thumb.MIN.equals(pressedThumb)) {
            // The setters clamp, so a MIN thumb dragged past MAX stops on it rather than passing
            // it.
            setNormalizedMinValue(screenToNormalized(x));
        } else if (Thumb.MAX.equals(pressedThumb)) {
            setNormalizedMaxValue(screenToNormalized(x));
        }
    }

    protected void attemptClaimDrag() {
        ViewParent parent = getParent();
        if (parent != null) {
            // Keeps a scrolling parent from intercepting the rest of the gesture.
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    protected void onStartTrackingTouch() {
        isDragging = true;
    }

    protected void onStopTrackingTouch() {
        isDragging = false;
    }

    /**
     * The thumb under touchX, MIN first when both are hit; null when neither is.
     */
    protected Thumb evalPressedThumb(float touchX) {
        boolean minPressed = isInThumbRange(touchX, normalizedMinValue);
        boolean maxPressed = isInThumbRange(touchX, normalizedMaxValue);
        if (minPressed && maxPressed) {
            // Both thumbs overlap: take the one that can still move towards the touch.
            return touchX / getWidth() > 0.5f ? Thumb.MIN : Thumb.MAX;
        } else if (minPressed) {
            return Thumb.MIN;
        } else if (maxPressed) {
            return Thumb.MAX;
        }
        return null;
    }

    protected boolean isInThumbRange(float touchX, double normalizedThumbValue) {
        // The hit zone reaches a full thumb width on each side of the centre; e.g. a 24 px thumb
        // at x 112 is hit from 88 to 136.
        return Math.abs(touchX - normalizedToScreen(normalizedThumbValue)) <= thumbWidth;
    }

    protected void setNormalizedMinValue(double value) {
        // Clamped into [0, normalizedMaxValue] within [0, 1]; e.g. with max 0.4, a value of 0.7
        // gives 0.4 and -0.2 gives 0.
        normalizedMinValue = Math.max(0d, Math.min(1d, Math.min(value, normalizedMaxValue)));
        invalidate();
    }

    protected void setNormalizedMaxValue(double value) {
        // Clamped into [normalizedMinValue, 1]; e.g. with min 0.3, a value of 0.1 gives 0.3.
        normalizedMaxValue = Math.max(0d, Math.min(1d, Math.max(value, normalizedMinValue)));
        invalidate();
    }

    private double absoluteSpan() {
        return absoluteMaxValue.doubleValue() - absoluteMinValue.doubleValue();
    }

    @SuppressWarnings("unchecked")
    protected T normalizedToValue(double normalized) {
        // Linear map onto the bounds, then rounded or narrowed to the type of absoluteMinValue;
        // e.g. Integer bounds 0..100 and 0.333 give 33.3, rounded to 33. Any other Number type
        // comes back as Double.
        double v = absoluteMinValue.doubleValue() + normalized * absoluteSpan();
        if (absoluteMinValue instanceof Long) {
            return (T) Long.valueOf(Math.round(v));
        } else if (absoluteMinValue instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(v));
        } else if (absoluteMinValue instanceof Float) {
            return (T) Float.valueOf((float) v);
        }
        return (T) Double.valueOf(v);
    }

    protected double valueToNormalized(T value) {
        // Inverse of normalizedToValue. The result is not clamped and is divided by the span,
        // which the callers here check for zero.
        return (value.doubleValue() - absoluteMinValue.doubleValue()) / absoluteSpan();
    }

    protected float normalizedToScreen(double normalizedCoord) {
        // E.g. padding 12 and width 224 map 0 to 12, 0.5 to 112 and 1 to 212.
        return (float) (padding + normalizedCoord * (getWidth() - 2 * padding));
    }

    protected double screenToNormalized(float screenCoord) {
        int width = getWidth();
        // A view no wider than both paddings has no track, so 0 is returned instead of dividing by
        // zero or by a negative width.
        if (width <= 2 * padding) {
            return 0d;
        }
        double result = (screenCoord - padding) / (width - 2 * padding);
        // Touches past either end clamp to that end.
        return Math.min(1d, Math.max(0d, result));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the offered width unless the mode is unspecified, then 200 px. Height is three
        // thumb widths, cut to the offered size when one is given.
        int width = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
                ? MeasureSpec.getSize(widthMeasureSpec) : 200;
        int height = (int) (thumbWidth * 3);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        // The track is a third of the thumb width thick.
        float lineHalf = thumbWidth / 6;
        paint.setColor(Color.GRAY);
        // A grey track across the full span comes first, then the selected part in white between
        // the thumbs, then the two thumbs on top.
        rect.set(padding, centerY - lineHalf, getWidth() - padding, centerY + lineHalf);
        canvas.drawRect(rect, paint);
        float minX = normalizedToScreen(normalizedMinValue);
        float maxX = normalizedToScreen(normalizedMaxValue);
        paint.setColor(Color.WHITE);
        rect.set(minX, centerY - lineHalf, maxX, centerY + lineHalf);
        canvas.drawRect(rect, paint);
        drawThumb(canvas, minX, centerY, Thumb.MIN.equals(pressedThumb));
        drawThumb(canvas, maxX, centerY, Thumb.MAX.equals(pressedThumb));
    }

    private void drawThumb(Canvas canvas, float x, float centerY, boolean pressed) {
        // The thumb being dragged is drawn light grey.
        paint.setColor(pressed ? Color.LTGRAY : Color.WHITE);
        canvas.drawCircle(x, centerY, thumbWidth / 2, paint);
    }
}
