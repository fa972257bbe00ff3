/*
 * Draws one sticker's timeline row: a filled bar for the sticker's time range clipped to a base
 * range, a handle bitmap at each end, a border when the sticker is not selected, and a
 * play-position line. contentWidth is the measured width minus two bitmap widths, leaving a handle
 * slot on each side, and a time t maps to x as (t - baseStart) * contentWidth / baseTotal.
 * drawRange runs first because it sets startOffset and endOffset, which drawBitmaps and drawBorder
 * read. setStickerAndRange must be called before the first draw, because onDraw reads both the
 * item and the base range, and setSticker changes only the item.
 */
package com.video.master.function.edit.sticker.view;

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

import com.video.master.function.edit.sticker.TextTimeManager;
import com.zalmevik.video.master.R;

public class StickerDetailBg extends View {

    private Paint fillPaint;
    private Paint borderPaint;

    private int bitmapWidth;


    private Bitmap bitmap;
    private Bitmap flippedBitmap;

    private int contentWidth;
    private int contentHeight;

    private long startOffset;
    private long endOffset;

    /**
     * The item's own time range is clipped against range, the shared base range for every row.
     */
    private TextTimeManager.TextTimeItem stickerItem;
    private TextTimeManager.TimeRange range;
    private long playTime = -1;

    private Paint bitmapPaint;
    private Rect clipRect;


    private int flippedBitmapWidth;

    public StickerDetailBg(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerDetailBg(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(ContextCompat.getColor(context, R.color.kr));

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(ContextCompat.getColor(context, R.color.ks));

        bitmapPaint = new Paint();
        clipRect = new Rect(0, 0, 0, 0);


        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.a3f);
        Matrix matrix = new Matrix();
        matrix.postRotate(180);
        // The right-hand handle is the left bitmap rotated 180 degrees.
        flippedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmapWidth = bitmap.getWidth();
        bitmapWidth = bitmap.getWidth();
        flippedBitmapWidth = flippedBitmap.getWidth();
    }

    private void drawContent(Canvas canvas) {
        drawRange(canvas, stickerItem.getRange());
        drawBitmaps(canvas, bitmap, flippedBitmap);
        if (!stickerItem.isSelected()) {
            drawBorder(canvas);
        }
        drawPlayLine(canvas);
    }

    /**
     * A line at the play position when it lies inside the base range.
     */
    private void drawPlayLine(Canvas canvas) {
        // The line is drawn only when the play time lies within the base range, ends included; the
        // default of -1 hides it when the base range starts at 0 or later.
        if (playTime < range.getStartTime() || playTime > range.getEndTime()) {
            return;
        }
        // bitmapWidth is added to skip the left handle slot; the line is 2 px wide and centred on
        // x.
        int x = (int) ((playTime - range.getStartTime()) * contentWidth / range.getTotalTime()) + bitmapWidth;
        clipRect.set(x - 1, 0, x + 1, contentHeight);
        canvas.drawRect(clipRect, borderPaint);
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
        invalidate();
    }

    private void drawBitmaps(Canvas canvas, Bitmap bitmapLeft, Bitmap bitmapRight) {
        canvas.drawBitmap(bitmapLeft, startOffset, 0, bitmapPaint);
        // The right handle is drawn one bitmap width past endOffset, so it sits after the slot
        // taken by the left handle.
        canvas.drawBitmap(bitmapRight, (int) endOffset + flippedBitmapWidth, 0, bitmapPaint);
    }

    private void drawBorder(Canvas canvas) {
        // The border runs from the left handle's edge to the right handle's far edge.
        clipRect.set((int) startOffset,
                0,
                (int) endOffset + bitmapWidth * 2,
                contentHeight);
        canvas.drawRect(clipRect, borderPaint);
    }

    private void drawRange(Canvas canvas, TextTimeManager.TimeRange itemRange) {
        long start, end;

        // An item that ends before the base range collapses to the base start, and one that starts
        // after it collapses to the base end. Otherwise both edges are clamped into the base
        // range.
        if (itemRange.getEndTime() < range.getStartTime()) {
            start = range.getStartTime();
            end = range.getStartTime();
        } else if (itemRange.getStartTime() > range.getEndTime()) {
            start = range.getEndTime();
            end = range.getEndTime();
        } else {
            start = itemRange.getStartTime() < range.getStartTime() ? range.getStartTime() : itemRange.getStartTime();
            end = itemRange.getEndTime() > range.getEndTime() ? range.getEndTime() : itemRange.getEndTime();
        }

        // Example: base 0 to 10000, contentWidth 500, item 2000 to 4000 give startOffset 100 and
        // endOffset 200. The fill then covers x 100 + bitmapWidth/2 to 200 + 3*bitmapWidth/2.
        startOffset = (start - range.getStartTime()) * contentWidth / range.getTotalTime();
        endOffset = (end - range.getStartTime()) * contentWidth / range.getTotalTime();

        clipRect.set((int) startOffset + bitmapWidth / 2,
                0,
                (int) endOffset + bitmapWidth * 3 / 2,
                contentHeight);
        canvas.drawRect(clipRect, fillPaint);
    }

    public void setSticker(TextTimeManager.TextTimeItem item) {
        stickerItem = item;
        invalidate();
    }

    public void setStickerAndRange(TextTimeManager.TextTimeItem item, TextTimeManager.TimeRange baseRange) {
        stickerItem = item;
        range = baseRange;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawContent(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Two bitmap widths are kept out of the content width for the handles.
        contentWidth = getMeasuredWidth() - bitmapWidth * 2;
        contentHeight = getMeasuredHeight();
    }
}
