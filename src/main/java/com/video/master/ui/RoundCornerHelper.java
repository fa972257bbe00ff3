/*
 * Rounds the corners of a view that implements ContentDrawer, and the host view must forward its
 * onSizeChanged and draw calls here. updateMask renders a white rounded rectangle into a
 * view-sized bitmap. draw paints the view's content into an off-screen layer and masks it with
 * that bitmap, so only the rounded area survives. The default radius is 10 dp scaled by display
 * density, and setCornerRadius rebuilds the mask and invalidates the view.
 */
package com.video.master.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.view.View;

public class RoundCornerHelper {
   private ContentDrawer target;
   private float cornerRadius;
   private Bitmap maskBitmap;
   private Xfermode maskXfermode;
   private Paint contentPaint;
   private final Paint maskPaint = new Paint();

   public RoundCornerHelper(ContentDrawer target) {
      this.maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
      // The target must also be a View, since size, resources and invalidation come from it;
      // otherwise construction fails with IllegalArgumentException.
      if(!(target instanceof View)) {
         throw new IllegalArgumentException("view is not a View - -b, you know what I mean, don't you?");
      } else {
         this.target = target;
         // Lets the view's onDraw run even when it has no background.
         this.getTargetView().setWillNotDraw(false);
         this.contentPaint = new Paint();
         this.contentPaint.setAntiAlias(true);
         this.contentPaint.setFilterBitmap(true);
         this.contentPaint.setColor(-1); // 白色矩形 + Mode.DST_IN模式，可获取到 DST 层的内容(内容的透明图)，而后在绘制到 Canvas 标识符为 1 那层中，最终实现图片绘制为矩形圆角效果
         this.cornerRadius = this.getTargetView().getResources().getDisplayMetrics().density * 10.0F;
      }
   }

   private View getTargetView() {
      return (View)this.target;
   }

   private void updateMask() {
      View targetView = this.getTargetView();
      // A zero width or height skips the rebuild, so before the first sized layout no mask exists
      // and draw paints plain content.
      if(targetView.getWidth() != 0 && targetView.getHeight() != 0) {
         if(this.cornerRadius <= 0.0F) {
            return;
         }

         // The old mask is recycled before allocating, so two full-size bitmaps are not held at
         // once.
         if(this.maskBitmap != null && !this.maskBitmap.isRecycled()) {
            this.maskBitmap.recycle();
            this.maskBitmap = null;
         }

         // Allocation failures are caught; the old mask is already gone, so maskBitmap stays null
         // and draw renders without rounding.
         try {
            this.maskBitmap = Bitmap.createBitmap(targetView.getWidth(), targetView.getHeight(), Bitmap.Config.ARGB_8888);
         } catch (OutOfMemoryError e) {
            e.printStackTrace();
         } catch (Throwable t) {
            t.printStackTrace();
         }

         if(this.maskBitmap != null) {
            Canvas canvas = new Canvas(this.maskBitmap);
            RectF rect = new RectF(0.0F, 0.0F, (float)this.maskBitmap.getWidth(), (float)this.maskBitmap.getHeight());
            canvas.drawRoundRect(rect, this.cornerRadius, this.cornerRadius, this.contentPaint);
         }

      }
   }

   public void draw(Canvas canvas) {
      if(this.maskBitmap != null) {
         View targetView = this.getTargetView();
         int saveLayer = canvas.saveLayer(0.0F, 0.0F, (float)targetView.getWidth(), (float)targetView.getHeight(), this.maskPaint, Canvas.ALL_SAVE_FLAG); // Laye(1),离屏缓存
         this.target.drawContent(canvas); // 先绘制原始内容, 源图片图层(2)
         // 离屏缓存会新建新的 Canvas(标识符为1), 并绘制到新的 Canvas 初始状态为全透明，
         // 而后将源图片绘制到两个离屏缓存canvas中：标识符为{1,2}的Canvas
         this.contentPaint.setXfermode(this.maskXfermode); // 设置前景颜色的混合模式(白色矩形)
         // contentPaint is shared with updateMask, so its DST_IN mode is cleared right after this
         // draw. Left set, the next mask would be drawn with DST_IN onto an empty bitmap and stay
         // transparent.
         canvas.drawBitmap(this.maskBitmap, 0.0F, 0.0F, this.contentPaint);
         // Paint mask(白色矩形)模式为 Mode.DST_IN, 该规则中的最终输出为： (d, da), 取源图像前景区域内的像素点， 即前景白色矩形区域外的部分都会被过滤掉(变成透明)
         // 前景 mask 被 Mode.DST_IN 混合模式处理后，会将内容与目标图层(标识符为1的Canvas)取交集
         // 最终通过 Laye(1) 将该 Canvas 绘制到新的缓存中，即新的 Canvas 内容为(圆角矩形图实现)
         this.contentPaint.setXfermode((Xfermode)null);
         // restoreToCount composites the masked layer back onto the view's canvas.
         canvas.restoreToCount(saveLayer);
      } else {
         this.target.drawContent(canvas); // 若没有背景遮罩(白色矩形)，就直接绘制内容
      }

   }

   public void onSizeChanged(int w, int h, int oldw, int oldh) {
      this.updateMask();
   }

   public void setCornerRadius(float radius) {
      // Equal radii return early, which avoids a mask rebuild and a redraw.
      if(this.cornerRadius != radius) {
         this.cornerRadius = radius;
         this.updateMask();
         this.getTargetView().invalidate();
      }

   }

   public interface ContentDrawer {
      /**
       * Called by draw to paint the view's own content, either into the masking layer or straight
       * onto the canvas.
       */
      void drawContent(Canvas canvas);
   }
}
