package com.video.master.gpuimage.filter;

/**
 * A filter chain fed straight from the camera (external) texture: its first link turns the
 * camera frame into an ordinary texture for the filters added after it.
 */
public class ChainFilter extends FilterGroup {

    public ChainFilter() {
        // Stays first; filters added later run after it.
        addFilter(new GPUEmptyFilter());
    }
}
