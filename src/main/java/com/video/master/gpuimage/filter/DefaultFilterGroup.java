package com.video.master.gpuimage.filter;

import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.animation.VectorAnimation;

/**
 * Animated overlay that shows the input picture in its items. With preview off, the items that
 * would show the input picture are left out, while items with an image of their own still draw.
 */
public class DefaultFilterGroup extends AnimatedRectFilter {
    private boolean previewEnabled = true;
    private float imageWidth;
    private float imageHeight;

    public DefaultFilterGroup() {
        super();
    }

    public DefaultFilterGroup(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    /**
     * Size (or aspect) of the picture the input frame shows fitted into the output. Once both the
     * picture and the output size are known, the items sample only the picture's part of the
     * frame, not the bars around it.
     */
    public void setImageSize(float imageWidth, float imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        updatePictureTransform();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        updatePictureTransform();
    }

    private void updatePictureTransform() {
        // Until both sizes are known, the previous transform stays.
        if (imageWidth <= 0 || imageHeight <= 0 || width <= 0 || height <= 0) {
            return;
        }
        float imageRatio = imageWidth / imageHeight;
        float outputRatio = (float) width / height;
        // For example, a 16:9 picture in a square output gives part = 1 / 1.78 = 0.5625, so the
        // items sample 0.219..0.781 vertically.
        if (imageRatio > outputRatio) {
            // Full width, bars above and below.
            float part = outputRatio / imageRatio;
            setTextureTransform(new VectorAnimation(0f, 1f, (1 - part) / 2, (1 + part) / 2));
        } else {
            // Full height, bars left and right.
            float part = imageRatio / outputRatio;
            setTextureTransform(new VectorAnimation((1 - part) / 2, (1 + part) / 2, 0f, 1f));
        }
    }

    public void setPreviewEnabled(boolean previewEnabled) {
        this.previewEnabled = previewEnabled;
    }

    @Override
    protected boolean isItemActive(GLImageView item, long time) {
        // An item on layer 0 or below with no bitmap is taken as one that shows the input picture.
        if (!previewEnabled && item.getLayer() <= 0 && item.getBitmap() == null) {
            return false;
        }
        return super.isItemActive(item, time);
    }
}
