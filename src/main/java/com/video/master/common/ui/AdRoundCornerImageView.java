/*
 * Draws the view's image clipped to rounded corners. Once the view has been measured and has a
 * drawable, createRoundBitmap paints a rounded rectangle into an offscreen bitmap of the view's
 * size. It then draws the image over it with SRC_IN, so only pixels inside the rounded shape
 * remain. onDraw blits that bitmap instead of running ImageView's own drawing. onMeasure,
 * setImageBitmap and setImageResource all try to build it, but each skips the build once
 * roundBitmap exists, so the first image and size seen are kept.
 */
package com.video.master.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.video.master.application.WowApplication;
import com.video.master.utils.DensityUtils;

public class AdRoundCornerImageView extends ImageView {

    /**
     * Computed from the application context when the class loads, so every instance shares one
     * pixel radius.
     */
    private static final int cornerRadius = DensityUtils.dpToPx(WowApplication.getApp(), 10);

    private Paint paint;
    private Bitmap roundBitmap;  //圆角位图
    private Rect srcRect = new Rect(); //原位图和显示位置
    private Rect dstRect = new Rect();
    private int viewWidth;
    private int viewHeight;

    public AdRoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
    }

    private void createRoundBitmap() {
        if (roundBitmap != null) {
            return;
        }
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }

        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        // A drawable that is not a BitmapDrawable throws at the cast before anything is allocated,
        // so roundBitmap stays null and the view draws nothing.
        try {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            roundBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(roundBitmap);

            Rect rect = new Rect(0, 0, viewWidth, viewHeight);
            RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xff424242);
            // The grey colour only marks coverage; under SRC_IN the image keeps its own colours
            // wherever this shape has alpha.
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // A null source rect scales the whole bitmap to fill the view, whatever the view's
            // scale type is.
            canvas.drawBitmap(bitmap, null, rect, paint);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is never called, so the view stays blank until the rounded bitmap exists.
        if (roundBitmap != null) {
            paint.reset();
            canvas.drawBitmap(roundBitmap, srcRect, dstRect, paint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        dstRect.set(0, 0, getWidth(), getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        // srcRect spans the stored bitmap at its measured size, while dstRect from onLayout is the
        // laid-out size, so a later size change stretches the stored bitmap instead of rebuilding
        // it.
        srcRect.set(0, 0, viewWidth, viewHeight);

        if (roundBitmap == null) {
            createRoundBitmap();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (roundBitmap == null) {
            if (bm != null) {
                createRoundBitmap();
            }
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (roundBitmap == null) {
            createRoundBitmap();
        }
    }
}
