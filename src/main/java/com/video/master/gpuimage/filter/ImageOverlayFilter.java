/*
 * Overlay filter for watermarks: addItemData copies a bean's position, size, bitmap and times into
 * a WatermarkHolder and adds it. Each draw checks the item against the bean's time windows,
 * uploads its bitmap as a fresh texture in place of the previous one, and positions the quad with
 * the offsets of the matching window.
 */
package com.video.master.gpuimage.filter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.util.DisplayMetrics;

import com.video.master.application.WowApplication;
import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.watermark.WatermarkBean;
import com.video.master.gpuimage.watermark.WatermarkHolder;
import com.video.master.gpuimage.util.GlUtils;

/**
 * 图片叠层滤镜
 */
public class ImageOverlayFilter extends OverlayFilter {

    @Override
    public void addItemData(WatermarkBean bean) {
        WatermarkHolder holder = new WatermarkHolder();
        holder.setX(bean.getX());
        holder.setY(bean.getY());
        holder.setWidth(bean.getWidth());
        holder.setHeight(bean.getHeight());
        holder.setBitmap(bean.getBitmap());
        holder.setStartTime(bean.getStartTime());
        holder.setEndTime(bean.getEndTime());
        holder.setWatermark(bean);
        super.addItem(holder);
    }

    @Override
    protected void drawItem(long time, GLImageView imageView) {
        if(!isItemActive(imageView,time))
            return;

        Bitmap bitmap = null;
        // Decodes only when the item has no usable bitmap. The file is treated as 720 dpi and
        // scaled to screen density, so a 100-pixel-wide image on a 480 dpi screen ends up about 67
        // pixels wide.
        if(imageView.getBitmap() == null || imageView.getBitmap().isRecycled()) {
            // 只有Bitmap没有预先创建的情况下负责
            DisplayMetrics metrics = WowApplication.getApp().getResources().getDisplayMetrics();
            //设置图像格式
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            options.inDensity = 720;
            options.inScreenDensity = options.inTargetDensity = metrics.densityDpi;
            options.inScaled = true;

            try {
                bitmap = BitmapFactory.decodeFile(imageView.getPath(),options);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        // 加载前先清除之前的纹理
        if(imageView.getLayer() > 0) {
            int[] cleanTexture = new int[1];
            cleanTexture[0] = imageView.getLayer();
            GLES20.glDeleteTextures(cleanTexture.length, cleanTexture, 0);
            imageView.setLayer(-1);
        }

        int layer = GlUtils.loadBitmapTexture(bitmap == null ? imageView.getBitmap() : bitmap, GlUtils.NO_TEXTURE, false);
        imageView.setLayer(layer);

        // A bitmap decoded here is recycled after upload; one owned by the item is kept.
        if(bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();

        if(layer != -1)
            super.drawItem(time, imageView);
    }

    /**
     * Window i matches when startTimes[i] <= time < endTimes[i], with the end exclusive. Other
     * item types use the parent check.
     */
    @Override
    protected boolean isItemActive(GLImageView item, long time) {

        if(!(item instanceof WatermarkHolder)){
            return super.isItemActive(item,time);
        }

        WatermarkBean watermarkBean = ((WatermarkHolder)item).getWatermark();
        for (int i = 0; i < watermarkBean.getStartTimes().length; i++){
            if(time >= watermarkBean.getStartTimes()[i] && time < watermarkBean.getEndTimes()[i]) {
                return true;
            }
        }

        return false;
    }

    /**
     * For a watermark, every matching window rewrites the vertices, so when windows overlap the
     * last one wins.
     */
    @Override
    protected void fillVertexBuffer(GLImageView imageView, long time) {
        if(!(imageView instanceof WatermarkHolder)){
            return;
        }
        WatermarkBean watermark = ((WatermarkHolder)imageView).getWatermark();

        for (int i = 0; i < watermark.getStartTimes().length; i++){
            if(time >= watermark.getStartTimes()[i] && time < watermark.getEndTimes()[i]) {
                updateVertices(imageView, watermark.getXOffsets()[i], watermark.getYOffsets()[i], watermark.getWidth(), watermark.getHeight());
            }
        }
    }
}
