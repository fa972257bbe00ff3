/*
 * Draws a filled vector path on a light background, with a gray rectangle marking the path's
 * bounding box behind it. The constructor sets up the shared paint, path and bounds, onSizeChanged
 * rescales the path in place to fill the view, and onDraw recomputes the bounds every frame before
 * painting.
 */
package com.video.master.utils.generate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class BitmapTestView extends View {

    private Paint paint;
    private Path path;
    private RectF bounds;

    /**
     * Passes a zero default style attribute so both constructors share one setup.
     */
    public BitmapTestView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Must run after paint is created; it replaces the empty path with the parsed one.
     */
    private void initPath() {
        paint.setColor(0xff123456);
        path = PathBuilder.parsePathData("M90.1,173.3c0,0-48.9-20.1-70.9-65.4C9.1,87.1,9,59.2,28.7,39.5c19.6-19.7,51.5-19.8,71.2,0c19.6-19.7,51.5-19.7,71.2,0c19.7,19.8,20.2,50,9.5,68.4c-26.5,45.8-69.2,65-69.2,65C105.6,176.1,96,176.2,90.1,173.3z");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xfff2f3f4);

        path.computeBounds(bounds, true);

        // The single paint is shared by both shapes, so its color is set again before each draw.
        paint.setColor(0xFFCCCCCC);
        canvas.drawRect(bounds, paint);

        paint.setColor(0xff123456);
        canvas.drawPath(path, paint);

    }

    public BitmapTestView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        new Paint(1);

        paint = new Paint(1);
        path = new Path();
        bounds = new RectF();
        initPath();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        path.computeBounds(bounds, true);
        Matrix matrix = new Matrix();
        float bw = bounds.width(), bh = bounds.height();
        // Example: bounds at left 9 and top 19, 180 wide and 160 high, in a 360 by 320 view give
        // sx 2 and sy 2; the translation of -18 and -38 then moves the scaled top-left corner to
        // the origin.
        float sx = w / bw, sy = h / bh;

        RectF bounds = this.bounds;

        float bx = bounds.left, by = bounds.top;

        matrix.setScale(sx, sy);
        matrix.postTranslate(-bx * sx, -by * sy);
        path.transform(matrix);
    }
}
