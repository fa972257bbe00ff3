/*
 * An image view that rounds its corners by erasing them after the image is drawn. onSizeChanged
 * rebuilds a mask path: the full bounds minus a rounded rectangle, which leaves only the four
 * corner slivers. onDraw draws the image into an offscreen layer and paints the mask there with
 * DST_OUT. That clears the corner pixels before the layer is composited.
 */
package com.video.master.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.cs.bd.commerce.util.DrawUtils;

public class CycleImage extends AppCompatImageView {
    private float[] radii = new float[8];
    /**
     * The rounded cutout uses this radius for all four corners.
     */
    private int cornerRadius = DrawUtils.dip2px(6);
    private PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

    private Path maskPath = new Path();
    private Paint maskPaint = new Paint();
    private Path cutoutPath = new Path();
    private float[] cutoutRadii = new float[8];
    private float[] outerRadii = new float[8];

    private int width, height;
    private RectF bounds = new RectF();

    public CycleImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CycleImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRadii();
    }

    private void initRadii() {
        for (int i = 0; i < radii.length; i++) {
            radii[i] = cornerRadius;
            cutoutRadii[i] = cornerRadius;
            // Zero outer radii make the outer shape a plain rectangle, so subtracting the rounded
            // cutout leaves exactly the corner regions.
            outerRadii[i] = 0;
        }
    }

    private void buildMask() {
        bounds.set(0, 0, width, height);
        cutoutPath.reset();
        maskPath.reset();
        cutoutPath.addRoundRect(bounds, cutoutRadii, Path.Direction.CCW);
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setXfermode(clearMode);
        maskPaint.setColor(0xFFFFFFFF);
        maskPath.addRoundRect(bounds, outerRadii, Path.Direction.CCW);
        // DIFFERENCE keeps the parts of the rectangle that lie outside the rounded cutout.
        maskPath.op(cutoutPath, Path.Op.DIFFERENCE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 31: all legacy save flags combined
        canvas.saveLayer(bounds, null, 31);

        super.onDraw(canvas);

        // An opaque fill under DST_OUT fully clears the destination wherever the path covers.
        canvas.drawPath(maskPath, maskPaint);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        buildMask();
    }
}
