/*
 * Paints time ranges as bands across a timeline bar, mapping each time to a pixel in proportion to
 * its place inside the trim window given by setTrimTime. onMeasure fixes the drawable width as the
 * measured width minus an inset on each side, and builds two gradient shaders on its first run
 * only. onDraw then draws one of two things. It either draws the single selected range with
 * dimming masks on both sides and handle bitmaps at its edges, or it draws every range in the list
 * plainly. drawRange stores leftOffset and rightOffset, and drawMasks and drawHandles read them
 * afterwards, so the selected range has to be drawn first.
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

import com.video.master.function.edit.sticker.TextTimeManager;
import com.video.master.utils.DensityUtils;
import com.zalmevik.video.master.R;

import java.util.List;

/**
 * 选择区域控件
 **/
public class StickerChooseBg extends View {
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
    private TextTimeManager.TimeRange trimTime;
    // 选中区间的开始偏移量
    private long leftOffset;
    // 选中区间的结束偏移量
    private long rightOffset;

    // 绘制区域用到的时间区间数据
    private List<TextTimeManager.TimeRange> rangeList;
    // 选取区域用到的时间区间数据
    private TextTimeManager.TimeRange selectedRange;

    private int edgeInset;

    public StickerChooseBg(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerChooseBg(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The inset is the difference of two dimension resources. All drawing is shifted right by
        // it, so content runs from edgeInset to edgeInset + contentWidth.
        edgeInset = DensityUtils.getDimensionPixelSize(context, R.dimen.os)
                - DensityUtils.getDimensionPixelSize(context, R.dimen.og);
        rangePaint = new Paint();
        rangePaint.setAntiAlias(true);

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        // An alpha of 0x4d over black gives a see-through dark overlay for the parts outside the
        // selection.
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
        // Both handles are decoded from the same drawable, so their widths match and only the left
        // width is kept.
        handleWidth = leftHandle.getWidth();
        rightHandle.getWidth();
    }

    /**
     * Selected mode wins: while selectedRange is set, rangeList is not drawn at all.
     */
    private void drawRanges(Canvas canvas) {
        if (selectedRange != null) {
            drawRange(canvas, selectedRange, true);
            drawMasks(canvas);
            drawHandles(canvas, leftHandle, rightHandle);
        } else if (rangeList != null && rangeList.size() >= 0) {
            for (TextTimeManager.TimeRange range : rangeList) {
                drawRange(canvas, range, false);
            }
        }
    }

    private void drawHandles(Canvas canvas, Bitmap leftHandle, Bitmap rightHandle) {
        // The left handle sits just outside the range, with its right edge at leftOffset. The
        // right handle starts exactly at rightOffset.
        canvas.drawBitmap(leftHandle, (leftOffset + edgeInset - handleWidth), 0, handlePaint);
        canvas.drawBitmap(rightHandle, ((int) rightOffset + edgeInset), 0, handlePaint);
    }

    private void drawMasks(Canvas canvas) {
        // The left mask runs from the content start to the range start, and the right mask from
        // the range end to the content end.
        leftMaskRect.set(edgeInset, 0, ((int) leftOffset + edgeInset), contentHeight);
        canvas.drawRect(leftMaskRect, maskPaint);

        rightMaskRect.set(((int) rightOffset + edgeInset), 0, contentWidth + edgeInset, contentHeight);
        canvas.drawRect(rightMaskRect, maskPaint);
    }

    private void drawRange(Canvas canvas, TextTimeManager.TimeRange range, boolean selected) {
        // Proportional mapping: with trim start 1000, total 4000 and content width 800, a range
        // from 2000 to 3000 gives offsets 200 and 400. This needs trimTime to be set and its total
        // time to be non-zero.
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
        // Recomputed on every measure, so offsets follow size changes. The gradients below are
        // built only once, though, and keep the endpoints from the first measure.
        contentWidth = getMeasuredWidth() - edgeInset * 2;
        contentHeight = getMeasuredHeight();
        if (selectedGradient == null) {
            // The gradient spans the whole content area, so each band shows the slice of colour at
            // its own position rather than a full gradient of its own.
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
     * Call this before any range is drawn, because drawRange divides by this range's total time.
     */
    public void setTrimTime(TextTimeManager.TimeRange trimTime) {
        this.trimTime = trimTime;
    }
}
