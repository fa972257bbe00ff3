/*
 * Draws a four-vertex textured triangle strip from an input texture, using 2D positions and
 * texture coordinates from the given buffers and sampling through texture unit 0.
 */
package com.video.master.gpuimage.filter;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * 渲染离屏FBO的Filter
 */
public class FramebufferFilter extends BaseFilter {
    
    public int framebufferId = -1;

    protected void drawTexture(FloatBuffer vertexBuffer, FloatBuffer inVertexBuffer, int inputTexId) {
        GLES20.glUseProgram(program);
        // At -1 the draw goes to whatever framebuffer is bound. Otherwise that FBO receives the
        // draw, and the default framebuffer is bound again afterwards.
        if(framebufferId != -1)
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,framebufferId);

        GLES20.glEnableVertexAttribArray(aPositionLocation);
        GLES20.glEnableVertexAttribArray(aTexCoordLocation);
        GLES20.glVertexAttribPointer(aPositionLocation, 2, GLES20.GL_FLOAT,
                false, 0, vertexBuffer);
        GLES20.glVertexAttribPointer(aTexCoordLocation, 2, GLES20.GL_FLOAT,
                false, 0, inVertexBuffer);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexId);
        GLES20.glUniform1i(inputTextureLocation, 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        if(framebufferId != -1)
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,GLES20.GL_NONE);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(aPositionLocation);
        GLES20.glDisableVertexAttribArray(aTexCoordLocation);
        // Unbinding leaves no texture on unit 0 for the next filter.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, GLES20.GL_NONE);
    }
}
