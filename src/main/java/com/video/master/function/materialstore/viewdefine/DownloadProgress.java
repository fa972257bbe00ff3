/*
 * Draws a horizontal progress bar: a translucent white track across the full width with a blue
 * segment over the fraction set by setProgress. onSizeChanged stores the size and creates both
 * paints with a stroke width equal to the view height. draw then paints both lines along the top
 * edge after the normal view drawing.
 */
package com.video.master.function.materialstore.viewdefine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class DownloadProgress extends View {
    private Paint progressPaint;
    private Paint backgroundPaint;
    private float progress;//0到1
    private int height;
    private int width;

    public DownloadProgress(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.drawLine(0, 0, width, 0, backgroundPaint);
        // Example: a width of 300 and progress 0.4 end the blue line at x 120. The progress value
        // is used as given, so it is expected to be from 0 to 1.
        canvas.drawLine(0, 0, width * progress, 0, progressPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // The paints are created on the first size change only, so later height changes keep the
        // first stroke width.
        if(backgroundPaint == null){
            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            backgroundPaint.setStyle(Paint.Style.FILL);
            backgroundPaint.setColor(0x99ffffff);
            backgroundPaint.setStrokeWidth(height);
        }
        if(progressPaint == null){
            progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            progressPaint.setStyle(Paint.Style.FILL);
            progressPaint.setColor(0xff2592ff);
            progressPaint.setStrokeWidth(height);
        }
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }
}
