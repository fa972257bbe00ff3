package com.video.master.av;

import android.graphics.SurfaceTexture;

/**
 * What the recording encoder asks of the renderer whose camera frames it records.
 */
public interface RecordSurfaceCallback {
    /**
     * The camera SurfaceTexture; its timestamp stamps each recorded frame.
     */
    SurfaceTexture getSurfaceTexture();

    /**
     * Draw the current frame into the encoder surface, which is current on the calling thread.
     * released is true once the encoder has been released and nothing may be drawn.
     */
    void onFrameReady(boolean released);

    /**
     * Called after a frame went to the encoder.
     */
    void notifyTimestamp();

    /**
     * Free what onFrameReady set up; called on the encoder thread before it ends.
     */
    void release();
}
