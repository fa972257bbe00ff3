package com.video.master.gpuimage.filter;

import com.video.master.gpuimage.animation.GLImageView;

/**
 * Animated overlay that shows the input picture in its items. With preview off, the items that
 * would show the input picture are left out, while items with an image of their own still draw.
 */
public class DefaultFilterGroup extends AnimatedRectFilter {
    private boolean previewEnabled = true;

    public DefaultFilterGroup() {
        super();
    }

    public DefaultFilterGroup(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    public void setPreviewEnabled(boolean previewEnabled) {
        this.previewEnabled = previewEnabled;
    }

    @Override
    protected boolean isItemActive(GLImageView item, long time) {
        if (!previewEnabled && item.getLayer() <= 0 && item.getBitmap() == null) {
            return false;
        }
        return super.isItemActive(item, time);
    }
}
