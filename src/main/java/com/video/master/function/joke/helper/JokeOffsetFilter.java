/*
 * Adds to the keyframe animation a vertical shift taken from each frame's mouthY, blended between
 * the current and next frame like the other properties.
 */
package com.video.master.function.joke.helper;

import android.opengl.Matrix;

import com.video.master.function.joke.entity.FaceTransformData;
import com.video.master.gpuimage.animation.GLView;

import java.util.List;

public class JokeOffsetFilter extends JokeFrameFilter {
    public JokeOffsetFilter(List<FaceTransformData> frames, float scaleX, float scaleY, int offsetMs, boolean loop) {
        super(frames, scaleX, scaleY, offsetMs, loop);
    }

    @Override
    protected void applyExtraTransform(FaceTransformData currentFrame, FaceTransformData nextFrame, float interpolatedTime, GLView glView) {
        float mouthBaseDis = currentFrame.getMouthY();
        // For example, mouthY going from 10 to 20 at fraction 0.25 gives 12.5.
        float mouthOffset = mouthBaseDis + (nextFrame.getMouthY() - mouthBaseDis) * interpolatedTime;
        // An offset of exactly zero adds no translation. Otherwise the view's own position,
        // shifted by the offset in y, is applied in the frame's local space.
        if (Float.compare(mouthOffset, 0f) != 0) {
            Matrix.translateM(glView.getMatrix(), 0, glView.toGlX(glView.getPosX()), glView.toGlY(glView.getPosY() + mouthOffset), 0);
        }
    }
}
