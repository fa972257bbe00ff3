/*
 * Fits the body image inside the target size, keeping its aspect ratio, and centres it. It then
 * builds a GLImageView of the full bitmap, sized and placed at that region, and passes it to the
 * subclass's applyFilter.
 */
package com.video.master.function.magicvideo.video.region;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.video.master.function.edit.keytheme.frame.BitmapLoader;
import com.video.master.function.magicvideo.video.compose.BaseComposeFilter;
import com.video.master.function.magicvideo.video.compose.VideoComposeSource;
import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.filter.BaseFilter;

public abstract class CenterFitEffect extends BaseComposeFilter {

    private Rect rect;

    public CenterFitEffect(VideoComposeSource source) {
        super(source);
        rect = new Rect();
        // Runs during construction, so the source and target size must be available right after
        // super.
        computeRegion();
    }

    private void computeRegion() {
        BitmapFactory.Options option = BitmapLoader.Companion.decodeBounds(getSource().getHumanBodyPath());
        float ratio = (float) option.outWidth / option.outHeight;
        boolean limitByWidth =
            ratio > ((float) getTargetWidth() / getTargetHeight());
        int w;
        int h;
        // Example: a 1000 by 500 image (ratio 2) fitted into 720 by 1280 is width-limited, giving
        // 720 by 360 placed at top 460, so rect is (0, 460, 720, 820).
        if (limitByWidth) {
            w = getTargetWidth();
            h = (int) (w / ratio);
        } else {
            h = getTargetHeight();
            w = (int) (ratio * h);
        }

        int startX = (getTargetWidth() - w) / 2;
        int startY = (getTargetHeight() - h) / 2;

        rect.set(startX, startY, startX + w, startY + h);
    }

    @Override public BaseFilter buildFilter() {
        // Decodes the whole bitmap, whereas computeRegion read only its bounds.
        Bitmap bitmap = BitmapFactory.decodeFile(getSource().getHumanBodyPath());
        GLImageView view = new GLImageView();
        view.setBitmap(bitmap);
        view.setTextureWidth(bitmap.getWidth());
        view.setTextureHeight(bitmap.getHeight());
        view.setWidth(rect.width());
        view.setHeight(rect.height());
        view.setCropX(rect.left);
        view.setCropY(rect.top);
        view.setPath(getSource().getHumanBodyPath());
        return applyFilter(view);
    }

    protected abstract BaseFilter applyFilter(GLImageView imageView);

    protected Rect getRegion() {
        return rect;
    }
}
