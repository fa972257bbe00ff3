package com.video.master.gpuimage.watermark;

import com.video.master.gpuimage.animation.GLImageView;

/**
 * Overlay item that keeps the watermark it was made from, for its time ranges and offsets.
 */
public class WatermarkHolder extends GLImageView {
    private WatermarkBean watermark;

    public void setX(float x) {
        setPosX(x);
    }

    public void setY(float y) {
        setPosY(y);
    }

    public WatermarkBean getWatermark() {
        return watermark;
    }

    /**
     * Kept as given, so later changes to the bean show through getWatermark.
     */
    public void setWatermark(WatermarkBean watermark) {
        this.watermark = watermark;
    }
}
