package com.video.master.gpuimage.filter;

/**
 * Overlay whose items move and fade through their animations.
 */
public class AnimatedRectFilter extends OverlayFilter {
    public AnimatedRectFilter() {
        super();
    }

    /**
     * The shaders go to OverlayFilter unchanged.
     */
    public AnimatedRectFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }
}
