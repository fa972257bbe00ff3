/*
 * Second pass of the cartoon chain. It draws the step 1 result through the step 2 fragment shader
 * into its own framebuffer texture, passing the size of one pixel as uOffset. It returns that
 * texture id, which the third pass reads.
 */
package com.video.master.gpuimage.filter.art.b;

import android.opengl.GLES20;

import com.video.master.gpuimage.filter.art.ShaderFilter;

public class Step2Filter extends ShaderFilter {

    private int imageLocation;
    private int offsetLocation;

    // @formatter:off
    private int positionLocation;
    private int texCoordLocation;
    // @formatter:on

    public Step2Filter() {
        super("glsl/cartoon_common_vertex_shader.glsl", "glsl/cartoon_step_2_fragment.glsl");
    }

    @Override
    protected void onInit() {
        positionLocation = getAttribLocation("position");
        texCoordLocation = getAttribLocation("inputTextureCoordinate");
        imageLocation = getUniformLocation("inputImageTexture");
        offsetLocation = getUniformLocation("uOffset");
    }

    /**
     * Width and height set both the framebuffer size on first use and the offset below, so they
     * should match the size given to createFramebuffer.
     */
    public int render(int vertexTextureId, int width, int height) {
        // 使用ShaderProgram
        GLES20.glUseProgram(programId);

        // 1. 绑定Framebuffer, 目的是将输出指定到我们创建的Texture上:
        // 把渲染结果输出到FrameBuffer
        bindFramebuffer(width, height);

        // 设置背景颜色
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // 2. 启用顶点、纹理属性
        GLES20.glEnableVertexAttribArray(positionLocation);
        // The offset set next is one texel in each direction; a 720x1280 frame gives (1/720,
        // 1/1280). It is set after glUseProgram because uniforms go to the program in use.
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        // 单个像素的纹理坐标偏移
        GLES20.glUniform2f(offsetLocation, 1.0f / width, 1.0f / height);

        // 3. 绑定纹理单元, 纹理的各个状态(滤镜/环绕/三维/...)都是和纹理单元相关联的.
        // 目的是为了将纹理对应到纹理单元2上
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        // 将纹理Id绑定到纹理targets
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, vertexTextureId);
        // 将纹理如对应到纹理单元2上, 让ShaderProgram知道它访问的纹理是哪一个
        GLES20.glUniform1i(imageLocation, 2);

        // 把顶点着色器里的position字段与vertexBuffer关联起来
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        // 把顶点着色器里的inputTextureCoordinate字段与textureBuffer关联起来
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0,
                textureBuffer);

        // 4. 绘制
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // 5. 关闭顶点、纹理属性暴露
        GLES20.glDisableVertexAttribArray(positionLocation);
        // Disabling the attributes leaves no arrays enabled for the next filter.
        GLES20.glDisableVertexAttribArray(texCoordLocation);

        // 6. 解绑FrameBuffer
        unbindFramebuffer();

        // 返回输出纹理Id
        return getOutputTexture();
    }
}
