package com.video.master.gpuimage.filter;

import com.video.master.gpuimage.animation.Animation2;

import java.nio.FloatBuffer;

/**
 * Passes the picture through unchanged and, on every frame, applies its animation at the frame
 * time; the animation sets parameters of other filters (e.g. a ParamSetter driving a blur).
 */
public class TextureSourceFilter extends BaseFilter {
    private final Animation2 animation;

    public TextureSourceFilter(Animation2 animation) {
        this.animation = animation;
    }

    @Override
    public void onDrawFrame(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, long time) {
        // The animation runs at the frame time on every frame, before the unchanged picture is
        // drawn.
        animation.applyAt(time, null);
        super.onDrawFrame(textureId, cubeBuffer, textureBuffer, time);
    }
}
