/*
 * An image view that can dim itself with a translucent black circle drawn over its content,
 * switched on and off by showShadow and hideShadow, each of which redraws.
 */
package com.video.master.function.edit.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class ShadowImageView extends AppCompatImageView {

    private Paint shadowPaint;
    private boolean shadowVisible;

    public ShadowImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        shadowPaint = new Paint();
    }

    public void showShadow() {
        shadowVisible = true;
        invalidate();
    }

    public void hideShadow() {
        shadowVisible = false;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (shadowVisible) {
            // The alpha is 130 of 255. The circle's centre and radius come from the view height,
            // so it covers a square view exactly and leaves the sides of a wider view uncovered.
            shadowPaint.setARGB(130, 0, 0, 0);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getHeight() / 2, shadowPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
