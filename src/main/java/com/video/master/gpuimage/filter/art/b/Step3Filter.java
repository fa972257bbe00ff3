/*
 * Runs one blur pass of the cartoon chain into its own framebuffer and returns that framebuffer's
 * texture for the next step. The blur kernel comes from the shared step-2 fragment shader. This
 * class only sets how far apart its taps sit, in texels, through uOffset. A subclass changes only
 * the spread.
 */
package com.video.master.gpuimage.filter.art.b;

import android.opengl.GLES20;

import com.video.master.gpuimage.filter.art.ShaderFilter;

/**
 * Blurs the previous step again with the step-2 kernel, its taps twice as far apart, so the
 * picture gets a wider Gaussian for the difference of Gaussians in step 5.
 */
public class Step3Filter extends ShaderFilter {

    /**
     * This is in texels. It is turned into texture-space units per call in render, using the size
     * passed in.
     */
    private final float spread;
    private int imageLocation;
    private int offsetLocation;
    private int positionLocation;
    private int texCoordLocation;

    /**
     * The default spread of 2 texels; Step4Filter passes 3.
     */
    public Step3Filter() {
        this(2.0f);
    }

    /**
     * @param spread distance between the kernel's taps in texels
     */
    protected Step3Filter(float spread) {
        super("glsl/cartoon_common_vertex_shader.glsl", "glsl/cartoon_step_2_fragment.glsl");
        this.spread = spread;
    }

    @Override
    protected void onInit() {
        // These names must match the GLSL files loaded in the constructor. A name the shader lacks
        // gives location -1.
        positionLocation = getAttribLocation("position");
        texCoordLocation = getAttribLocation("inputTextureCoordinate");
        imageLocation = getUniformLocation("inputImageTexture");
        offsetLocation = getUniformLocation("uOffset");
    }

    public int render(int vertexTextureId, int width, int height) {
        GLES20.glUseProgram(programId);
        // Everything drawn until unbindFramebuffer goes into this filter's framebuffer at the
        // given size. The clear then empties any previous frame there.
        bindFramebuffer(width, height);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        // With spread 2 and width 720, the x offset is 2 / 720 ≈ 0.00278, which is two pixels in
        // texture coordinates.
        GLES20.glUniform2f(offsetLocation, spread / width, spread / height);
        // The input texture is bound to unit 2 and the sampler is told to read unit 2. The two
        // numbers must match.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, vertexTextureId);
        GLES20.glUniform1i(imageLocation, 2);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        // Four vertices as a triangle strip cover the whole quad held in vertexBuffer.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        // The framebuffer must be unbound before its texture is handed on, so the next pass can
        // sample from it.
        unbindFramebuffer();
        return getOutputTexture();
    }
}
