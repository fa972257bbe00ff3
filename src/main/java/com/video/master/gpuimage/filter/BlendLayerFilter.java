package com.video.master.gpuimage.filter;

import android.opengl.GLES20;

import com.video.master.gpuimage.animation.GLImageView;

/**
 * Frame animation laid over the picture in screen blend: black in the frames leaves the picture
 * as it is and light adds to it, so effect sequences on black (light leaks, sparks, strokes)
 * need no alpha channel.
 */
public class BlendLayerFilter extends FrameAnimationFilter {

    @Override
    protected void onItemBind(GLImageView item, long time) {
        // Set per item, before the item draws. The result is source + target * (1 - source), so
        // black adds nothing; source 0.5 over target 0.5 gives 0.75.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_COLOR);
        super.onItemBind(item, time);
    }
}
