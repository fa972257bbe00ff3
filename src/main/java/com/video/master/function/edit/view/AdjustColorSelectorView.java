/*
 * Splits the width into equal cells, one per entry of COLORS, and draws a dot in each. chooseNum
 * decides which dot gets a ring. A release picks the cell under it, sets chooseNum and passes that
 * colour to the listener. setChooseColor and setChooseNum set the ring without any callback.
 */
package com.video.master.function.edit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of colour dots; a tap picks one and tells the listener. The chosen dot gets a ring.
 */
public class AdjustColorSelectorView extends View {
    public static final int[] COLORS = {
            Color.WHITE, Color.BLACK, 0xFFFF3B30, 0xFFFF9500, 0xFFFFCC00, 0xFF4CD964,
            0xFF5AC8FA, 0xFF007AFF, 0xFF5856D6, 0xFFFF2D55
    };

    public interface ColorChooseListener {
        void onColorChoose(int color);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ColorChooseListener listener;
    /**
     * Index into COLORS of the ringed dot; -1 rings none.
     */
    private int chooseNum = -1;
    private int contentWidth;
    private int contentHeight;

    public AdjustColorSelectorView(Context context) {
        super(context);
    }

    public AdjustColorSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorChooseListener(ColorChooseListener listener) {
        this.listener = listener;
    }

    /**
     * Size of the row in pixels; 0 keeps the size the layout gives.
     */
    public void setViewSize(int width, int height) {
        contentWidth = width;
        contentHeight = height;
        requestLayout();
    }

    public void setChooseNum(int index) {
        chooseNum = index;
        invalidate();
    }

    /**
     * Rings the dot of this colour, or none when the colour is not in the row.
     */
    public void setChooseColor(int color) {
        chooseNum = -1;
        // The loop has no early exit, so if a colour appeared twice the last match would win.
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == color) {
                chooseNum = i;
            }
        }
        invalidate();
    }

    public void clearChooseColor() {
        setChooseNum(-1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure mode is ignored: an explicit size wins, otherwise the offered size is used
        // as it is.
        int width = contentWidth > 0 ? contentWidth : MeasureSpec.getSize(widthMeasureSpec);
        int height = contentHeight > 0 ? contentHeight : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private float cellWidth() {
        return getWidth() / (float) COLORS.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cellWidth();
        // E.g. cell 60 px and height 80 give radius 21, and a ring of radius 26.25 with a 4.2 px
        // stroke.
        float radius = Math.min(cell, getHeight()) * 0.35f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < COLORS.length; i++) {
            float cx = cell * i + cell / 2f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(COLORS[i]);
            canvas.drawCircle(cx, cy, radius, paint);
            if (i == chooseNum) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(radius * 0.2f);
                paint.setColor(Color.LTGRAY);
                canvas.drawCircle(cx, cy, radius * 1.25f, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release picks a colour. Returning true for every event lets the view receive
        // the rest of the gesture after the down. The width check avoids a zero cell width.
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            // The cell is x over the cell width, clamped so a release past either edge picks the
            // first or last dot; e.g. width 600 and x 130 give cells of 60 and index 2.
            int index = Math.min(COLORS.length - 1, Math.max(0, (int) (event.getX() / cellWidth())));
            setChooseNum(index);
            if (listener != null) {
                listener.onColorChoose(COLORS[index]);
            }
        }
        return true;
    }
}
