/*
 * Sticker filter that draws each quad with its own animation matrix and alpha. For every active
 * item, prepareItem resets the item's matrices, lets its animation (if any) update them for the
 * current time and uploads the result. applyItemParams then sends the item's alpha. The uniform
 * locations are looked up in onInit, so it must run before drawing.
 */
package com.video.master.gpuimage.filter;

import android.opengl.GLES20;

import com.video.master.gpuimage.animation.Animation2;
import com.video.master.gpuimage.animation.GLQuadrangle;

public class AlphaAnimationFilter extends StickerFilter {

    protected int alphaLocation;

    protected int animationMatrixLocation;

    public AlphaAnimationFilter() {
        // Position is projection times animation matrix times vertex. The whole colour, alpha
        // included, is scaled by u_alpha, so under the parent's GL_ONE blending an alpha of 0 adds
        // nothing.
        this("attribute vec4 position;\n" +
                "uniform mat4 u_Matrix;\n" +
                "uniform mat4 u_Animation_Matrix;\n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = u_Matrix * u_Animation_Matrix * position;\n" +
                "}", "uniform mediump vec4 u_Color;\n" +
                "uniform mediump float u_alpha;\n" +
                "void main()\n" +
                "{\n" +
                "       gl_FragColor = u_Color * u_alpha;\n" +
                "}");
    }

    @Override
    protected void applyItemParams(GLQuadrangle item, long time) {
        super.applyItemParams(item, time);
        GLES20.glUniform1f(alphaLocation, item.getAlpha());
    }

    @Override
    protected void prepareItem(GLQuadrangle item, long time) {
        super.prepareItem(item, time);
        Animation2 animation = item.getAnimation();
        item.resetMatrices();
        if(animation != null)
            animation.applyAt(time, item);
        GLES20.glUniformMatrix4fv(animationMatrixLocation, 1, false,item.getMatrix(), 0);
    }

    @Override
    public void onInit() {
        super.onInit();
        alphaLocation = GLES20.glGetUniformLocation(program, "u_alpha");
        animationMatrixLocation = GLES20.glGetUniformLocation(program, "u_Animation_Matrix");
    }


    public AlphaAnimationFilter(String vs, String fs) {
        super(vs, fs);
    }
}
