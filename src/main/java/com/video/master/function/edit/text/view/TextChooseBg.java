/*
 * Paints the text items' time ranges as bands on a timeline bar, scaling each time in proportion
 * to the trim window set by setTrimTime. onMeasure sets the drawable width to the measured width
 * minus an inset on both sides, and creates the two gradient shaders only the first time. onDraw
 * draws one of two things. It draws either the selected range with dark masks on both sides and
 * handle bitmaps at its ends, or each listed range without masks. drawMasks and drawHandles use
 * the leftOffset and rightOffset fields that drawRange has just written, which is why the selected
 * range is drawn before them.
 */
package com.video.master.function.edit.text.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.video.master.function.edit.sticker.TextTimelineManager;
import com.video.master.utils.DensityUtils;
import com.zalmevik.video.master.R;

import java.util.List;

/**
 * 字幕大背景框
 **/
public class TextChooseBg extends View {
    private Paint rangePaint;
    private Paint maskPaint;
    private Paint handlePaint;
    private Paint selectedPaint;

    private Rect rangeRect;
    private Rect leftMaskRect;
    private Rect rightMaskRect;

    private Bitmap leftHandle;
    private Bitmap rightHandle;

    private int handleWidth;

    private int contentWidth;
    private int contentHeight;

    private Shader selectedGradient;
    private Shader unselectedGradient;

    private String selectedStartColor = "#99fe7a57";
    private String selectedEndColor = "#99fc4e7b";

    private String unselectedStartColor = "#e6fe7a57";
    private String unselectedEndColor = "#e6fc4e7b";

    // 时间轴总时长
    private TextTimelineManager.TimeRange trimTime;
    // 选中区间的开始偏移量
    private long leftOffset;
    // 选中区间的结束偏移量
    private long rightOffset;

    // 绘制区域用到的时间区间数据
    private List<TextTimelineManager.TimeRange> rangeList;
    // 选取区域用到的时间区间数据
    private TextTimelineManager.TimeRange selectedRange;

    private int edgeInset;

    public TextChooseBg(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextChooseBg(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Pixel inset from the difference of two dimensions. It offsets every rectangle and
        // bitmap, so the content area runs from edgeInset to edgeInset + contentWidth.
        edgeInset = DensityUtils.getDimensionPixelSize(context, R.dimen.os)
                - DensityUtils.getDimensionPixelSize(context, R.dimen.og);
        rangePaint = new Paint();
        rangePaint.setAntiAlias(true);

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        // A black fill with 0x4d alpha dims the timeline outside the selection.
        maskPaint.setColor(0x4d000000);

        handlePaint = new Paint();
        maskPaint.setAntiAlias(true);

        selectedPaint = new Paint();
        selectedPaint.setAntiAlias(true);

        rangeRect = new Rect(0, 0, 0, 0);
        leftMaskRect = new Rect(0, 0, 0, 0);
        rightMaskRect = new Rect(0, 0, 0, 0);

        leftHandle = BitmapFactory.decodeResource(getResources(), R.drawable.a38);
        rightHandle = BitmapFactory.decodeResource(getResources(), R.drawable.a38);
        // Both handle bitmaps come from one drawable and share a width, so only the left width is
        // stored.
        handleWidth = leftHandle.getWidth();
        rightHandle.getWidth();
    }

    /**
     * When selectedRange is non-null, only it is drawn and the list is skipped.
     */
    private void drawRanges(Canvas canvas) {
        if (selectedRange != null) {
            drawRange(canvas, selectedRange, true);
            drawMasks(canvas);
            drawHandles(canvas, leftHandle, rightHandle);
        } else if (rangeList != null && rangeList.size() >= 0) {
            for (TextTimelineManager.TimeRange range : rangeList) {
                drawRange(canvas, range, false);
            }
        }
    }

    private void drawHandles(Canvas canvas, Bitmap leftHandle, Bitmap rightHandle) {
        // The left handle is placed so its right edge touches the range start. The right handle's
        // left edge is at the range end.
        canvas.drawBitmap(leftHandle, (leftOffset + edgeInset - handleWidth), 0, handlePaint);
        canvas.drawBitmap(rightHandle, ((int) rightOffset + edgeInset), 0, handlePaint);
    }

    private void drawMasks(Canvas canvas) {
        // The masks fill the gap from the content start to the range start and from the range end
        // to the content end, both at full height.
        leftMaskRect.set(edgeInset, 0, ((int) leftOffset + edgeInset), contentHeight);
        canvas.drawRect(leftMaskRect, maskPaint);

        rightMaskRect.set(((int) rightOffset + edgeInset), 0, contentWidth + edgeInset, contentHeight);
        canvas.drawRect(rightMaskRect, maskPaint);
    }

    private void drawRange(Canvas canvas, TextTimelineManager.TimeRange range, boolean selected) {
        // Example: trim start 0, total 10000 and content width 1000 put a range from 2500 to 5000
        // at offsets 250 and 500. trimTime must be set and its total time must not be zero.
        leftOffset = (range.getStartTime() - trimTime.getStartTime()) * contentWidth / trimTime.getTotalTime();
        rightOffset = (range.getEndTime() - trimTime.getStartTime()) * contentWidth / trimTime.getTotalTime();
        rangeRect.set((int) leftOffset + edgeInset, 0, (int) rightOffset + edgeInset, contentHeight);
        if (selected) {
            canvas.drawRect(rangeRect, selectedPaint);
        } else {
            canvas.drawRect(rangeRect, rangePaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRanges(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Content size is refreshed on each measure, but the gradients below keep the endpoints
        // from the first measure because they are created only while still null.
        contentWidth = getMeasuredWidth() - edgeInset * 2;
        contentHeight = getMeasuredHeight();
        if (selectedGradient == null) {
            // One gradient covers the full content width, so a band shows the part of the colour
            // ramp under its own position.
            selectedGradient = new LinearGradient(edgeInset, 0,
                    contentWidth + edgeInset, contentHeight,
                    new int[]{Color.parseColor(selectedStartColor), Color.parseColor(selectedEndColor)}, null,
                    Shader.TileMode.REPEAT);
            rangePaint.setShader(selectedGradient);
        }
        if (unselectedGradient == null) {
            unselectedGradient = new LinearGradient(edgeInset, 0,
                    contentWidth + edgeInset, contentHeight,
                    new int[]{Color.parseColor(unselectedStartColor), Color.parseColor(unselectedEndColor)}, null,
                    Shader.TileMode.REPEAT);
            selectedPaint.setShader(unselectedGradient);
        }
    }

    /**
     * Must be set before drawing, since every offset is divided by this range's total time.
     */
    public void setTrimTime(TextTimelineManager.TimeRange trimTime) {
        this.trimTime = trimTime;
    }
}
