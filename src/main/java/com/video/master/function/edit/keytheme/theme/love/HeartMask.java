/*
 * Cuts a bitmap into a heart shape with a white outline. The source is scaled to cover a canvas
 * whose size comes from the requested width and the heart path's bounds. Everything outside the
 * heart is then erased, and the outline is stroked along a slightly shrunk copy of the same path.
 * createHeartMask wraps drawHeartMask and returns BitmapUtils.getEmptyBitmap() on any Throwable.
 */
package com.video.master.function.edit.keytheme.theme.love;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.video.master.utils.BitmapUtils;
import com.video.master.utils.generate.PathBuilder;

public class HeartMask {

    public static Bitmap createHeartMask(Bitmap bitmap, int width, int strokeWidth) {
        try{
            return drawHeartMask(bitmap, width, strokeWidth);
        } catch (Throwable t) {
            return BitmapUtils.getEmptyBitmap();
        }
    }

    public static Bitmap drawHeartMask(Bitmap bitmap, int width, int strokeWidth) {
        // The width is enlarged to offset the 97% canvas shrink applied further down, so the
        // visible heart is close to the requested size; for example, 300 becomes (int) 309.27 =
        // 309.
        width = (int) (width / 0.97f);
        Path path = PathBuilder.parsePathData("M375,580c670.6-299.4,295.4-758,0-508.1C79.6-178-295.6,280.6,375,580z");
        RectF rectF = new RectF();
        path.computeBounds(rectF, true);
        // An inverse fill covers everything outside the heart, so the DST_OUT draw below erases
        // the surroundings and keeps the inside.
        path.setFillType(Path.FillType.INVERSE_EVEN_ODD);

        // The same scale also sets the bitmap height, so the mask's aspect follows the path's
        // bounds rather than any size the caller gives.
        float scale = width * 1f / (int) (rectF.bottom * 1.2931034483f);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        path.transform(matrix);

        // ARGB_4444 keeps an alpha channel, which the erased area outside the heart needs.
        Bitmap commonMask = Bitmap.createBitmap(width, (int) (scale * (int) rectF.bottom),
                Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(commonMask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Matrix matrix1 = new Matrix();
        float shareWidth = 0.97f;
        matrix1.setScale(shareWidth, shareWidth, commonMask.getWidth()/2f,commonMask.getHeight()/2f);
        canvas.concat(matrix1);

        //画背景图
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        int canvasWidth = commonMask.getWidth();
        int canvasHeight = commonMask.getHeight();
        float paramScale;
        int paddingX = 0;
        int paddingY = 0;
        // Center-crop: the bitmap is scaled to fill the canvas on its tighter side and shifted by
        // half the overflow. For a 300x300 canvas and a 600x400 bitmap, 1 < 1.5 selects the else
        // branch: scale 0.75, scaled width 450, paddingX 75.
        if (canvasWidth * 1f / canvasHeight > bmpWidth * 1f / bmpHeight) {
            paramScale = canvasWidth * 1f / bmpWidth;
            paddingY = ((int) (bmpHeight * paramScale) - canvasHeight) / 2;
        } else {
            paramScale = canvasHeight * 1f / bmpHeight;
            paddingX = ((int) (bmpWidth * paramScale) - canvasWidth) / 2;
        }
        Matrix matrixBitmapScale = new Matrix();
        matrixBitmapScale.setScale(paramScale, paramScale);
        matrixBitmapScale.postTranslate(-paddingX, -paddingY);
        canvas.drawBitmap(bitmap, matrixBitmapScale, paint);

        //裁切出心形图片
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // DST_OUT removes the already drawn pixels wherever the inverse path covers them.
        canvas.drawPath(path, paint);
        // The xfermode is cleared so the outline is painted normally and does not erase.
        paint.setXfermode(null);

        //画边框
        path.setFillType(Path.FillType.WINDING);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // Shrinking by (width - strokeWidth) / width and shifting by half the stroke keeps the
        // stroke's outer edge inside the mask; for width 309 and stroke 6 this gives a scale of
        // 303/309 and an offset of 3.
        scale = (width - strokeWidth) / (width * 1f);
        matrix.setScale(scale, scale);
        matrix.postTranslate(strokeWidth/2f, strokeWidth/2f);
        path.transform(matrix);
        canvas.drawPath(path, paint);

        return commonMask;
    }
}
