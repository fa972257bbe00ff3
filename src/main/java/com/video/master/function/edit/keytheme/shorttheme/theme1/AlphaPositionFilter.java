/*
 * Fragment-shader filter that shows the source only inside the draw rectangle. Within it, a
 * vertical band around the horizontal texture centre is fully opaque and fades linearly to
 * transparent on both sides. The band width comes from each item's alpha, which onItemBind writes
 * into the alphaPosition uniform after onInit has looked up its location. Pixels outside the
 * rectangle are discarded.
 */
package com.video.master.function.edit.keytheme.shorttheme.theme1;

import android.opengl.GLES20;

import com.video.master.gpuimage.filter.AnimatedRectFilter;
import com.video.master.gpuimage.animation.GLImageView;

public class AlphaPositionFilter extends AnimatedRectFilter {
    // 按alphaPosition从x轴中心向两侧渐隐
    private int alphaPositionLocation;

    /**
     * The vertex shader applies the projection and per-item animation matrices. The fragment
     * shader tests the pixel against drawRect in normalised output coordinates (x between
     * drawRect.x and .y, y between .z and .w) and scales the whole colour, alpha included, by the
     * band factor.
     */
    public AlphaPositionFilter() {
        // With alphaPosition 0.4 the opaque half-width is 0.2 and the fade width is min(0.4, 0.15)
        // = 0.15. A texel at x 0.25 (distance 0.25) gets 1 - 0.05/0.15 ≈ 0.67, and one at x 0.1
        // gets 0. At alphaPosition 0 the fade width is 0, so only the exact centre column stays
        // visible.
        super("attribute vec4 position;\n" +
                        "uniform mat4 u_Matrix;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        "uniform mat4 u_Animation_Matrix;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = u_Matrix * u_Animation_Matrix * position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}",
                "precision mediump float; \n" +
                        "varying highp vec2 textureCoordinate; \n" +
                        "uniform mediump float u_alpha; \n" +
                        "uniform sampler2D inputImageTexture; \n" +
                        "uniform mediump vec4 drawRect; \n" +
                        "uniform mediump float outputWidth; \n" +
                        "uniform mediump float outputHeight; \n" +
                        "uniform highp float alphaPosition; \n" +
                        "float isInDrawRect() { \n" +
                        "   if (gl_FragCoord.x / outputWidth > drawRect.x \n" +
                        "   && gl_FragCoord.x / outputWidth < drawRect.y \n" +
                        "   && gl_FragCoord.y / outputHeight > drawRect.z \n" +
                        "   && gl_FragCoord.y / outputHeight < drawRect.w \n" +
                        ") { \n" +
                        "return 1.0; \n" +
                        "} \n" +
                        "return 0.0; \n" +
                        "} \n" +
                        " \n" +
                        "void main() \n" +
                        "{ \n" +
                        "  if (isInDrawRect() == 1.0) {\n" +
                        "    float xPosition = textureCoordinate.x;\n" +
                        "    float expandAlpha = alphaPosition / 2.0;\n" +
                        "    float y_alpha;\n" +
                        "    float diff = abs(0.5 - xPosition);\n" +
                        "    float fadeArea = alphaPosition < 0.15? alphaPosition : 0.15;\n" +
                        "    if (diff <= expandAlpha){\n" +
                        "        y_alpha = 1.0;\n" +
                        "    }else if (diff <= expandAlpha + fadeArea && fadeArea > 0.0){\n" +
                        "        y_alpha = 1.0 - (diff - expandAlpha) / fadeArea;\n" +
                        "    }else {\n" +
                        "        y_alpha = 0.0;\n" +
                        "    }\n" +
                        "    gl_FragColor = y_alpha * texture2D(inputImageTexture, textureCoordinate);\n" +
                        "  } else {\n" +
                        "    discard;\n" +
                        "  } \n" +
                        "}");
    }

    /**
     * Runs for each bound item and reuses the item's alpha as the reveal width. Animating alpha
     * from 0 to 1 widens the band until, at 1, it covers the full 0 to 1 texture width.
     */
    @Override
    protected void onItemBind(GLImageView imageView, long currentTime) {
        GLES20.glUniform1f(alphaPositionLocation, imageView.getAlpha());
    }

    @Override
    public void onInit() {
        super.onInit();
        // Must follow super.onInit(), which provides the program. Until this runs the field holds
        // its default 0, and onItemBind would write to that location.
        alphaPositionLocation = GLES20.glGetUniformLocation(getProgram(), "alphaPosition");
    }
}
