/*
 * Final gray pass of the cartoon chain. It first runs its own Step5Filter on two input textures,
 * which the group supplies from its passes 4 and 5. It then draws a quad combining that result on
 * unit 2 with a third line texture on unit 3, plus a fixed uNum of 6.96. The overridden onInit,
 * createFramebuffer and release handle this filter and the inner pass together. render returns the
 * texture this pass drew into.
 */
package com.video.master.gpuimage.filter.art.b;

import android.opengl.GLES20;

import com.video.master.gpuimage.filter.art.ShaderFilter;

public class GrayFilter extends ShaderFilter {

    private int imageLocation;
    private int lineLocation;
    private int numLocation;

    // @formatter:off
    private int positionLocation;
    private int texCoordLocation;
    // @formatter:on

    private Step5Filter step5Filter = new Step5Filter();

    public GrayFilter() {
        super("glsl/cartoon_common_vertex_shader.glsl", "glsl/cartoon_final_gray_fragment.glsl");
    }

    @Override
    public void release() {
        super.release();

        // The inner pass owns a separate framebuffer, so it is released along with this one.
        step5Filter.release();
    }

    @Override
    protected void onInit() {
        positionLocation = getAttribLocation("position");
        texCoordLocation = getAttribLocation("inputTextureCoordinate");
        imageLocation = getUniformLocation("inputImageTexture");
        lineLocation = getUniformLocation("uLine");
        numLocation = getUniformLocation("uNum");

        // Compiling the inner pass here means one init call readies both.
        step5Filter.init();
    }

    @Override
    public void createFramebuffer(int width, int height) {
        super.createFramebuffer(width, height);

        // The inner pass gets the same size, so its output lines up pixel for pixel with this
        // pass.
        step5Filter.createFramebuffer(width, height);
    }

    public int render(int vertexTextureId1, int vertexTextureId2, int vertexTextureId3, int width, int height) {
        // Runs before glUseProgram below, so this filter's program is current when its uniforms
        // are set. The result is sampled on unit 2.
        int resultTextureId = step5Filter.render(vertexTextureId1, vertexTextureId2, width, height);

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
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        // 3. 绑定纹理单元, 纹理的各个状态(滤镜/环绕/三维/...)都是和纹理单元相关联的.
        // 目的是为了将纹理对应到纹理单元2上
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        // 将纹理Id绑定到纹理targets
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, resultTextureId);
        // 将纹理如对应到纹理单元2上, 让ShaderProgram知道它访问的纹理是哪一个
        GLES20.glUniform1i(imageLocation, 2);
        // 数值不同，效果不同
        GLES20.glUniform1f(numLocation, 6.96f);

        // Unit 3 holds the third argument, which is pass 7 in the group.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        // 将纹理Id绑定到纹理targets
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, vertexTextureId3);
        // 将纹理如对应到纹理单元3上, 让ShaderProgram知道它访问的纹理是哪一个
        GLES20.glUniform1i(lineLocation, 3);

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
