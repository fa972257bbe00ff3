package com.video.master.gpuimage.scale;

/**
 * How an image is fitted into the output: FULL crops it to fill, FIT and NONE shrink the quad so
 * the whole image shows.
 */
public enum GPUImageScaleType {
    FULL, FIT, NONE
}
