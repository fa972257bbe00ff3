/*
 * Base class for single GL passes that each draw one full-screen quad. The constructor reads both
 * shader sources from assets and fills two direct buffers with a four-vertex strip and matching
 * texture coordinates. init compiles the program and then calls the subclass's onInit to look up
 * locations. Subclasses call bindFramebuffer before drawing, which lazily creates one framebuffer
 * with an RGBA color texture, call unbindFramebuffer after drawing, and return getOutputTexture.
 * release deletes that pair. Every GLES20 call here needs a current GL context.
 */
package com.video.master.gpuimage.filter.art;

import android.opengl.GLES20;

import com.video.master.gpuimage.util.GlUtils;
import com.video.master.utils.file.FileUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Shader滤镜基类
 * <p>
 * 封装了shader编写通用逻辑
 */
public abstract class ShaderFilter {
    /**
     * Order is bottom-left, bottom-right, top-left, top-right, which GL_TRIANGLE_STRIP draws as
     * two triangles covering the whole viewport.
     */
    private static final float[] VERTEX_COORDS = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Texture corners are in the same order as the vertices, so the input maps one to one with no
     * flip.
     */
    private static final float[] TEXTURE_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    // 顶点坐标, 纹理线坐标
    // @formatter:off
    protected final FloatBuffer vertexBuffer;
    protected final FloatBuffer textureBuffer;
    // @formatter:on

    protected int programId = -1;

    /**
     * Holds the shader source text read from assets, not a path; init compiles it.
     */
    private String vertexShaderPath;
    private String fragmentShaderPath;

    /**
     * Null until the first bindFramebuffer or createFramebuffer call, and set back to null by
     * release.
     */
    private int[] framebufferIds = null;

    private int[] textureIds = null;

    public ShaderFilter(String vertexShaderId, String fragmentShaderId) {
        vertexShaderPath = FileUtils.readAssetText(vertexShaderId);
        fragmentShaderPath = FileUtils.readAssetText(fragmentShaderId);

        // The buffer is direct and in native byte order, as glVertexAttribPointer needs: 8 floats
        // at 4 bytes each. The position is reset to 0 so GL reads from the start.
        vertexBuffer = ByteBuffer.allocateDirect(VERTEX_COORDS.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        ((Buffer) vertexBuffer.put(VERTEX_COORDS)).position(0);

        // 32 bytes holds the 8 texture floats.
        textureBuffer = ByteBuffer.allocateDirect(32)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        ((Buffer) textureBuffer.put(TEXTURE_COORDS)).position(0);
    }

    /**
     * 绑定FrameBuffer, 把渲染结果输出到FrameBuffer
     *
     * @param width  期望输出FrameBuffer的宽
     * @param height 期望输出FrameBuffer的高
     */
    protected void bindFramebuffer(int width, int height) {
        // The pair is created only at the size of the first call. Later calls with another size
        // keep the old texture unless createFramebuffer runs again.
        if (framebufferIds == null) {
            createFramebuffer(width, height);
        }
        // 绑定FrameBuffer
        // 把渲染结果输出到FrameBuffer
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[0]);
    }

    /**
     * Each array is set to null after deletion, so a second call does nothing.
     */
    public void release() {
        if (textureIds != null) {
            GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
            textureIds = null;
        }

        if (framebufferIds != null) {
            GLES20.glDeleteFramebuffers(framebufferIds.length, framebufferIds, 0);
            framebufferIds = null;
        }
    }

    public int getAttribLocation(String name) {
        return GLES20.glGetAttribLocation(programId, name);
    }

    public int getOutputTexture() {
        // Returns -1 when no framebuffer has been made yet.
        return textureIds == null ? -1 : textureIds[0];
    }

    public int getUniformLocation(String name) {
        return GLES20.glGetUniformLocation(programId, name);
    }

    /**
     * shader program创建后调用, 用于获取shader变量位置等初始化
     */
    protected abstract void onInit();

    public void init() {
        // Must run while a GL context is current. The locations looked up in onInit are valid only
        // once this program exists.
        programId = GlUtils.createProgram(vertexShaderPath, fragmentShaderPath);
        onInit();
    }

    /**
     * 创建FrameBuffer及其输出纹理
     *
     * @param width
     * @param height
     */
    public void createFramebuffer(int width, int height) {
        // Deletes any earlier framebuffer and texture first, so resizing reallocates instead of
        // keeping the old pair.
        release();

        framebufferIds = new int[1];
        textureIds = new int[1];

        // 对应fbo
        GLES20.glGenFramebuffers(1, framebufferIds, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[0]);

        // 生成纹理, 纹理ID保存到textureIds
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glGenTextures(1, textureIds, 0);
        // The glTexImage2D call with null data that follows allocates width x height RGBA storage,
        // 4 bytes a pixel, as the color attachment.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
        // 用来设置纹理过滤为线性过滤
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_LINEAR);
        // Linear filtering without mipmaps keeps the texture complete, since only level 0 is ever
        // allocated.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR);
        // 用来设置环绕方向
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);
        // Clamp-to-edge avoids wrap-around sampling at the borders and is required for
        // non-power-of-two sizes in GLES 2.0.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);

        // 作用在这个纹理ID上
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
        // 生成默认图像（以后可以更改图像数据）
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);
        // glFramebufferTexture2D把该纹理附加到FBO上作为颜色附件
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textureIds[0], 0);

        // 解绑纹理
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * 解绑FrameBuffer
     */
    protected void unbindFramebuffer() {
        // Binding 0 sends later drawing back to the default framebuffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }
}
