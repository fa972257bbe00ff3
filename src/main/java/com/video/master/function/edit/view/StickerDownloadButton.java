/*
 * View that holds paints for a background, a progress fill and a finished fill, along with a
 * progress value, a state code and rectangles computed during measurement. The constructor creates
 * the paints once. draw only delegates to the superclass.
 */
package com.video.master.function.edit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class StickerDownloadButton extends View {
    private int state = 0;
    private Paint bgPaint, progressPaint, finishPaint;
    private int bgColor = 0xfc5575;
    private int progressColor = 0x494949;
    private int finishColor = 0xfe7a57;
    private float progress;

    public StickerDownloadButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerDownloadButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * This is called from the constructor, so the paints exist before any measure or draw.
     */
    private void initPaints() {
        progress = 0f;
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(bgColor);
        finishPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        finishPaint.setColor(finishColor);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(progressColor);
    }

    //设置progress的同时更新state
    private void setProgress(float progress) {
        //根据原来的进度设置state：0为未开始，2为已完成，其余为1
        if (this.progress == 0) {
            this.state = 0;
        } else if (this.progress == 1) {
            this.state = 2;
        } else {
            this.state = 1;
        }
        // The new value is stored only after the state is chosen, so the state lags one call
        // behind. Going from 0 to 0.5 leaves the state at 0, and the next call, starting from 0.5,
        // sets it to 1.
        this.progress = progress;
        invalidate();
    }

    private int viewWidth, viewHeight;
    private Rect rect;
    private RectF leftHalf, rightHalf;

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = widthMeasureSpec;
        viewHeight = heightMeasureSpec;
        // The rectangles are built only on the first measure. Later measures update viewWidth and
        // viewHeight but leave the rectangles as they were first computed.
        if (rect == null) {
            rect = new Rect(viewWidth - viewHeight / 2, 0, viewWidth - viewHeight, viewHeight);
        }
        if (leftHalf == null) {
            // leftHalf and rightHalf are each viewHeight / 2 wide (integer division) and full
            // height, one at each end.
            leftHalf = new RectF(0, 0, viewHeight / 2, viewHeight);
        }
        if (rightHalf == null) {
            rightHalf = new RectF(viewWidth - viewHeight / 2, 0, viewWidth, viewHeight);
        }
    }


}
