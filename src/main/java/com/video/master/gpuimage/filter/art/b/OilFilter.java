/*
 * Oil-paint style pass that draws straight into whatever framebuffer is bound, unlike the other
 * passes here, which render into their own. onInit looks up locations and turns two drawable
 * resources into GL textures, one used as a lookup table and one as a watercolor texture. render
 * binds the input on unit 2, the lookup table on unit 3 and the watercolor texture on unit 4. It
 * then sets a one-pixel offset and an integer radius from strength and draws one quad. It returns
 * nothing.
 */
package com.video.master.gpuimage.filter.art.b;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.video.master.application.WowApplication;
import com.video.master.gpuimage.filter.art.ShaderFilter;
import com.video.master.gpuimage.util.GlUtils;
import com.zalmevik.video.master.R;

public class OilFilter extends ShaderFilter {

    private int radiusLocation;
    private int offsetLocation;
    private int lutLocation;
    private int watercolorLocation;
    private int watercolorTextureId;
    private int lutTextureId;

    // @formatter:off
    private int positionLocation;
    private int texCoordLocation;
    private int imageLocation;
    // @formatter:on

    private float strength = 1.0f;

    /**
     * Strength sets the radius, since render passes (int)(strength * 5): 1.0 gives 5 and 0.5 gives
     * 2.
     */
    public OilFilter(float strength) {
        super("glsl/cartoon_common_vertex_shader.glsl", "glsl/cartoon_oil_fragment.glsl");

        this.strength = strength;
    }

    @Override
    public void release() {
        super.release();

        // An id of 0 or below means no texture was loaded, so nothing is deleted.
        if (watercolorTextureId > 0) {
            GLES20.glDeleteTextures(1, new int[]{watercolorTextureId}, 0);
        }
        if (lutTextureId > 0) {
            GLES20.glDeleteTextures(1, new int[]{lutTextureId}, 0);
        }
    }

    @Override
    protected void onInit() {
        positionLocation = getAttribLocation("position");
        texCoordLocation = getAttribLocation("inputTextureCoordinate");
        imageLocation = getUniformLocation("inputImageTexture");
        watercolorLocation = getUniformLocation("watercolorTexture");
        lutLocation = getUniformLocation("uLut");
        radiusLocation = getUniformLocation("radius");
        offsetLocation = getUniformLocation("uOffset");

        // waterColorTexture
        Bitmap watercolorBitmap = BitmapFactory.decodeResource(WowApplication.getApp().getResources(), R.drawable.ajx);
        // The id stored here is what both the release check and the render guard test.
        watercolorTextureId = GlUtils.loadTexture(watercolorBitmap, GlUtils.NO_TEXTURE);

        // lut
        Bitmap lutBitmap = BitmapFactory.decodeResource(WowApplication.getApp().getResources(), R.drawable.ajw);
        lutTextureId = GlUtils.loadTexture(lutBitmap, GlUtils.NO_TEXTURE);
    }

    public void render(int vertexTextureId, int width, int height) {
        // Both ids start at 0. This check keeps render from drawing until onInit has produced both
        // textures.
        if (lutTextureId <= 0 || watercolorTextureId <= 0) {
            return;
        }

        // 使用ShaderProgram
        GLES20.glUseProgram(programId);
        // No bindFramebuffer call here, so the quad goes to the caller's current target.
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        // One texel step in each direction; a 1080x1920 frame gives (1/1080, 1/1920).
        GLES20.glUniform2f(offsetLocation, 1.0f / width, 1.0f / height);
        // The cast truncates; a strength of 0.3 gives 1, and any strength below 0.2 gives 0.
        GLES20.glUniform1i(radiusLocation, (int) (strength * 5.0f));

        // 不绑定FrameBuffer, 直接输出到当前绑定的目标
        // 设置背景颜色
        GLES20.glClearColor(0, 0, 0, 0);
        // Clears the caller's bound target, so its earlier contents are replaced by this draw.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // 3. 绑定纹理单元, 纹理的各个状态(滤镜/环绕/三维/...)都是和纹理单元相关联的.
        // 目的是为了将纹理对应到纹理单元2上
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        // 将纹理Id绑定到纹理targets
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, vertexTextureId);
        // 将纹理如对应到纹理单元2上, 让ShaderProgram知道它访问的纹理是哪一个
        GLES20.glUniform1i(imageLocation, 2);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        // 将纹理Id绑定到纹理targets
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lutTextureId);

        // 将纹理如对应到纹理单元3上, 让ShaderProgram知道它访问的纹理是哪一个
        GLES20.glUniform1i(lutLocation, 3);

        // The third texture takes unit 4 so units 2 and 3 stay bound to the input and lookup
        // table.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, watercolorTextureId);
        GLES20.glUniform1i(watercolorLocation, 4);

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
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }
}
