/*
 * Combines two textures drawn at the same size into an ink-on-paper edge image in this filter's
 * framebuffer, and returns its texture. The blurred tone is read as inputImageTexture on unit 2
 * and the sharper one as uDetail on unit 3. The comparison itself happens in the step-5 fragment
 * shader loaded from glsl/.
 */
package com.video.master.gpuimage.filter.art.b;

import android.opengl.GLES20;

import com.video.master.gpuimage.filter.art.ShaderFilter;

/**
 * Difference of Gaussians: the first texture is the blurred tone, the second the sharper one;
 * where the sharp one is darker there is an edge. The output is ink (black) on paper (white).
 */
public class Step5Filter extends ShaderFilter {

    /**
     * This receives the blurred tone in render.
     */
    private int imageLocation;
    /**
     * This receives the sharper image in render.
     */
    private int detailLocation;
    private int positionLocation;
    private int texCoordLocation;

    public Step5Filter() {
        super("glsl/cartoon_common_vertex_shader.glsl", "glsl/cartoon_step_5_fragment.glsl");
    }

    @Override
    protected void onInit() {
        positionLocation = getAttribLocation("position");
        texCoordLocation = getAttribLocation("inputTextureCoordinate");
        imageLocation = getUniformLocation("inputImageTexture");
        detailLocation = getUniformLocation("uDetail");
    }

    /**
     * Both texture ids must already hold frames at width × height, since they are sampled over the
     * same quad.
     */
    public int render(int blurredTextureId, int detailTextureId, int width, int height) {
        GLES20.glUseProgram(programId);
        bindFramebuffer(width, height);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        // The two inputs use separate units, 2 and 3, because both must stay bound during one
        // draw. Each glUniform1i points a sampler at its unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, blurredTextureId);
        GLES20.glUniform1i(imageLocation, 2);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, detailTextureId);
        GLES20.glUniform1i(detailLocation, 3);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        // One quad of four strip vertices covers the output once.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        // This is unbound before returning, so the caller can sample the result in the next step.
        unbindFramebuffer();
        return getOutputTexture();
    }
}
