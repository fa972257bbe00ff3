/*
 * Draws one dashed straight segment from a start point to an end point, using 16 px dashes with 16
 * px gaps and an 8 px stroke. The start stays at the origin, and setEndX or setEndY moves the end
 * to 100 on that axis and redraws.
 */
package com.video.master.function.edit.text.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.zalmevik.video.master.R;

/**
 * 虚线柱
 **/
public class LineDashView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path;
    private int startX, startY;
    private int endX, endY;

    public LineDashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The intervals alternate 16 on and 16 off, and the phase of 1 shifts where the pattern
        // begins along the path.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{16, 16}, 1);
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.kz));

        paint.setPathEffect(dashPathEffect);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        path = new Path();
    }

    /**
     * Takes no argument and always sets 100; calling both setters gives a diagonal from (0,0) to
     * (100,100).
     */
    public void setEndX() {
        endX = 100;
        invalidate();
    }

    public void setEndY() {
        endY = 100;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is cleared on each draw, so segments from earlier frames do not pile up.
        path.reset();
        path.moveTo(startX, startY);
        path.lineTo(endX, endY);
        canvas.drawPath(path, paint);

    }

}
