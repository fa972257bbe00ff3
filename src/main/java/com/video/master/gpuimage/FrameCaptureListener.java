package com.video.master.gpuimage;

import android.graphics.Bitmap;

/**
 * Asked after each drawn frame whether to read it back; a yes hands over the frame as a bitmap.
 */
public interface FrameCaptureListener {
    /**
     * Asked once per drawn frame; false skips reading the frame back.
     */
    boolean shouldCapture();

    void onFrameCaptured(Bitmap bitmap);
}
