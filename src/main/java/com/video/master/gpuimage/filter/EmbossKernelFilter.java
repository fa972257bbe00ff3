package com.video.master.gpuimage.filter;

/**
 * Emboss: a 3x3 convolution lighting the picture from the top left.
 */
public class EmbossKernelFilter extends ConvolutionFilter {

    public EmbossKernelFilter() {
        // The weights add up to 1, so flat areas keep their colour.
        super(new float[]{-2.0f, -1.0f, 0.0f, -1.0f, 1.0f, 1.0f, 0.0f, 1.0f, 2.0f});
    }
}
