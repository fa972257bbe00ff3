/*
 * Draws one pass over the ink image with the base tone alongside, into this filter's framebuffer,
 * and returns its texture. The base goes to inputImageTexture on unit 2 and the ink to uLine on
 * unit 3. uOffset carries one texel's size so the shader can look at neighbouring pixels. The
 * step-6 shader is the default, and the protected constructor lets a subclass swap in another
 * shader with the same uniforms.
 */
package com.video.master.gpuimage.filter.art.b;

import android.opengl.GLES20;

import com.video.master.gpuimage.filter.art.ShaderFilter;

/**
 * Works on the ink drawing (second texture) with the base tone (first texture) beside it: this
 * step thickens the ink and lifts it out of blown-out areas.
 */
public class Step6Filter extends ShaderFilter {

    /**
     * This receives the base tone.
     */
    private int imageLocation;
    /**
     * This receives the ink drawing.
     */
    private int lineLocation;
    /**
     * This is set to exactly one texel on each draw.
     */
    private int offsetLocation;
    private int positionLocation;
    private int texCoordLocation;

    public Step6Filter() {
        this("glsl/cartoon_step_6_fragment.glsl");
    }

    /**
     * The fragment shader passed here must declare inputImageTexture, uLine and uOffset. Otherwise
     * onInit gets -1 and those inputs are silently dropped.
     */
    protected Step6Filter(String fragmentShader) {
        super("glsl/cartoon_common_vertex_shader.glsl", fragmentShader);
    }

    @Override
    protected void onInit() {
        positionLocation = getAttribLocation("position");
        texCoordLocation = getAttribLocation("inputTextureCoordinate");
        imageLocation = getUniformLocation("inputImageTexture");
        lineLocation = getUniformLocation("uLine");
        offsetLocation = getUniformLocation("uOffset");
    }

    public int render(int baseTextureId, int lineTextureId, int width, int height) {
        GLES20.glUseProgram(programId);
        bindFramebuffer(width, height);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        // For a 1280 × 720 output, this is (0.00078, 0.00139), which is one pixel in each
        // direction.
        GLES20.glUniform2f(offsetLocation, 1.0f / width, 1.0f / height);
        // The base and ink textures go on separate units so both can be sampled in one draw.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, baseTextureId);
        GLES20.glUniform1i(imageLocation, 2);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lineTextureId);
        GLES20.glUniform1i(lineLocation, 3);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        unbindFramebuffer();
        return getOutputTexture();
    }
}
