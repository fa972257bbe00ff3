/*
 * Draws a detail strip for one timeline item within a visible time window. It draws a filled band
 * for the item's time range clipped to the window, handle bitmaps at both ends, an overlay when
 * the item is not selected, and a thin play-position line. setDetailAndRange must supply both the
 * item and the window before the first draw, because drawFrame reads both; setDetail and
 * setPlayTime each change one value and redraw. drawRange stores leftX and rightX, which
 * drawHandles and drawMask then reuse, so drawFrame's order matters.
 */
package com.video.master.function.edit.text.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.video.master.function.edit.sticker.TextTimelineManager;
import com.zalmevik.video.master.R;

/**
 * 选择区域控件
 **/
public class TextDetailBg extends View {
    private Paint selectedPaint;
    private Paint handlePaint;
    private Paint maskPaint;

    private Rect rangeRect;

    private Bitmap leftHandle;
    private Bitmap rightHandle;

    private int handleWidth;
    private int viewWidth;
    private int viewHeight;

    // 选中区间的开始偏移量(绘制边框左侧的偏移量)
    private long leftX;
    // 选中区间的结束偏移量 (绘制边框右侧的偏移量)
    private long rightX;

    private TextTimelineManager.TimeRange range;
    private TextTimelineManager.TimelineItem detail;
    /**
     * The line is drawn only while playTime lies inside the window, so -1 hides it for any window
     * that starts at 0 or later.
     */
    private long playTime = -1;
    private int handleInset;

    public TextDetailBg(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextDetailBg(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        selectedPaint = new Paint();
        selectedPaint.setAntiAlias(true);
        selectedPaint.setColor(ContextCompat.getColor(context, R.color.kr));

        handlePaint = new Paint();
        handlePaint.setAntiAlias(true);
        handlePaint.setColor(ContextCompat.getColor(context, R.color.ks));

        maskPaint = new Paint();

        rangeRect = new Rect(0, 0, 0, 0);

        leftHandle = BitmapFactory.decodeResource(getResources(), R.drawable.a3f);
        Matrix matrix = new Matrix();
        matrix.postRotate(180);
        // The right handle is the left bitmap rotated 180 degrees, so handleInset equals
        // handleWidth.
        rightHandle = Bitmap.createBitmap(leftHandle, 0, 0,
                leftHandle.getWidth(), leftHandle.getHeight(), matrix, true);
        handleWidth = leftHandle.getWidth();
        leftHandle.getWidth();
        handleInset = rightHandle.getWidth();
    }

    private void drawFrame(Canvas canvas) {
        drawRange(canvas, detail.getTimeRange());
        drawHandles(canvas, leftHandle, rightHandle);
        if (!detail.isSelected()) {
            drawMask(canvas);
        }
        drawPlayLine(canvas);
    }

    /**
     * A line at the play position when it lies inside the visible range.
     */
    private void drawPlayLine(Canvas canvas) {
        if (playTime < range.getStartTime() || playTime > range.getEndTime()) {
            return;
        }
        // Example: window 0 to 10000, viewWidth 500, handleWidth 20 and playTime 4000 give x = 200
        // + 20 = 220, and the line is 2 px wide. rangeRect is reused here as a scratch rectangle
        // after drawRange.
        int x = (int) ((playTime - range.getStartTime()) * viewWidth / range.getTotalTime()) + handleWidth;
        rangeRect.set(x - 1, 0, x + 1, viewHeight);
        canvas.drawRect(rangeRect, handlePaint);
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
        invalidate();
    }

    private void drawHandles(Canvas canvas, Bitmap leftHandle, Bitmap rightHandle) {
        canvas.drawBitmap(leftHandle, leftX, 0, maskPaint);
        // The left handle starts at leftX, and the right handle starts one handle width after
        // rightX.
        canvas.drawBitmap(rightHandle, ((int) rightX + handleInset), 0, maskPaint);
    }

    private void drawMask(Canvas canvas) {
        // The overlay spans from the left handle's start to the right handle's end.
        rangeRect.set((int) leftX, 0, (int) rightX + handleWidth * 2, viewHeight);
        canvas.drawRect(rangeRect, handlePaint);
    }

    private void drawRange(Canvas canvas, TextTimelineManager.TimeRange range) {
        long timelineStartTime;
        long timelineEndTime;
        // An item that ends before the window collapses to the window start, and one that starts
        // after the window collapses to its end. Otherwise both ends are clamped into the window;
        // for a window 1000 to 5000, an item from 500 to 3000 becomes 1000 to 3000.
        if (range.getEndTime() < this.range.getStartTime()) {
            timelineStartTime = this.range.getStartTime();
            timelineEndTime = this.range.getStartTime();
        } else if (range.getStartTime() > this.range.getEndTime()) {
            timelineStartTime = this.range.getEndTime();
            timelineEndTime = this.range.getEndTime();
        } else {
            timelineStartTime = (range.getStartTime() < this.range.getStartTime()) ?
                    this.range.getStartTime() : range.getStartTime();

            timelineEndTime = (range.getEndTime() > this.range.getEndTime()) ? this.range.getEndTime() :
                    range.getEndTime();
        }

        leftX = (timelineStartTime - this.range.getStartTime()) * viewWidth / this.range.getTotalTime();
        rightX = (timelineEndTime - this.range.getStartTime()) * viewWidth / this.range.getTotalTime();
        // The band runs from half a handle past leftX to one and a half handles past rightX, so it
        // begins and ends in the middle of the two handles.
        rangeRect.set((int) leftX + handleWidth / 2, 0, (int) rightX + handleWidth * 3 / 2, viewHeight);
        canvas.drawRect(rangeRect, selectedPaint);
    }

    public void setDetail(TextTimelineManager.TimelineItem item) {
        this.detail = item;
        invalidate();
    }

    public void setDetailAndRange(TextTimelineManager.TimelineItem item, TextTimelineManager.TimeRange range) {
        this.detail = item;
        this.range = range;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFrame(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both handle widths are removed, so the time window maps onto the space between the
        // handles.
        viewWidth = getMeasuredWidth() - handleWidth * 2;
        viewHeight = getMeasuredHeight();
    }
}
