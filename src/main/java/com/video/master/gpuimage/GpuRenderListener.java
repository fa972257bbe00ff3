/*
 * Callbacks from GPUImageRenderer for frame timestamps, output size changes and camera
 * SurfaceTexture creation.
 */
package com.video.master.gpuimage;

import android.graphics.SurfaceTexture;

public interface GpuRenderListener {
    void onFrameTimestamp(long timestamp);

    void onSurfaceSizeChanged(int outputWidth, int outputHeight);

    void onTextureReady(SurfaceTexture surfaceTexture);
}
