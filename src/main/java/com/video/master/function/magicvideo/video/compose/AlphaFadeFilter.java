/*
 * Draws each bound image item with a horizontal alpha wipe whose edge follows the item's alpha.
 * The constructor fixes one of two fragment shaders: fade-in hides texels left of a moving edge,
 * and fade-out hides texels right of it, each with a linear ramp 0.2 of the texture width wide on
 * the visible side. onInit caches the location of the alphaPosition uniform and onItemBind writes
 * it for every item, so onInit must have run before any item is bound. Both shaders discard
 * fragments whose screen position, normalized by outputWidth and outputHeight, lies outside
 * drawRect.
 */
package com.video.master.function.magicvideo.video.compose;

import android.opengl.GLES20;

import com.video.master.gpuimage.filter.DefaultFilterGroup;
import com.video.master.gpuimage.animation.GLImageView;

/**
 *
 * 淡入/淡出动画
 */
public class AlphaFadeFilter extends DefaultFilterGroup {
    /**
     * Vertices are transformed by the item's animation matrix first and then by u_Matrix, since
     * the rightmost factor applies first; texture coordinates pass through unchanged.
     */
    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "uniform mat4 u_Matrix;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat4 u_Animation_Matrix;\n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = u_Matrix * u_Animation_Matrix * position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    /**
     * Fade-in: texels left of alphaPosition are transparent, alpha ramps linearly over the next
     * 0.2 of the texture width, and everything to the right is opaque. Example: with alphaPosition
     * 0.3, x = 0.4 gives 0.5. Fragments outside drawRect are discarded. drawRect holds
     * normalized x-min, x-max, y-min, y-max.
     */
    private static final String FRAGMENT_SHADER_FInE = "" +
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform mediump float u_alpha;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform mediump vec4 drawRect;\n" +
            "uniform mediump float outputWidth;\n" +
            "uniform mediump float outputHeight;\n" +
            "uniform highp float alphaPosition;" +
            "float isInDrawRect() {" +
            "   if (gl_FragCoord.x / outputWidth > drawRect.x" +
            "   && gl_FragCoord.x / outputWidth < drawRect.y" +
            "   && gl_FragCoord.y / outputHeight > drawRect.z" +
            "   && gl_FragCoord.y / outputHeight < drawRect.w) {" +
            "return 1.0;" +
            "}" +
            "return 0.0;" +
            "}\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "  if (isInDrawRect() == 1.0) {" +
            "    highp float xPosition;\n" +
            "    mediump float y_alpha;\n" +
            "    xPosition = textureCoordinate.x;\n" +
            "    if (xPosition <= alphaPosition){\n" +
            "        y_alpha = 0.0;\n" +
            "    }else if (xPosition <= alphaPosition + 0.2){\n" +
            "        y_alpha = (xPosition - alphaPosition) / 0.2;\n" +
            "    }else {\n" +
            "        y_alpha = 1.0;\n" +
            "    }" +
            "    gl_FragColor = y_alpha * texture2D(inputImageTexture, textureCoordinate);" +
            "  } else {\n" +
            "    discard;\n" +
            "  }\n" +
            "}";
    /**
     * Fade-out mirror of the shader above: texels at or right of alphaPosition are transparent,
     * alpha ramps up over the 0.2 to their left, and the rest is opaque, all then scaled by
     * u_alpha. Example: with alphaPosition 0.5, x = 0.4 gives 0.5 times u_alpha.
     */
    private static final String FRAGMENT_SHADER_OUT = "" +
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform mediump float u_alpha;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform mediump vec4 drawRect;\n" +
            "uniform mediump float outputWidth;\n" +
            "uniform mediump float outputHeight;\n" +
            "uniform highp float alphaPosition;" +
            "float isInDrawRect() {" +
            "   if (gl_FragCoord.x / outputWidth > drawRect.x" +
            "   && gl_FragCoord.x / outputWidth < drawRect.y" +
            "   && gl_FragCoord.y / outputHeight > drawRect.z" +
            "   && gl_FragCoord.y / outputHeight < drawRect.w) {" +
            "return 1.0;" +
            "}" +
            "return 0.0;" +
            "}\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "  if (isInDrawRect() == 1.0) {" +
            "    highp float xPosition;\n" +
            "    mediump float y_alpha;\n" +
            "    xPosition = textureCoordinate.x;\n" +
            "    if (xPosition >= alphaPosition){\n" +
            "        y_alpha = 0.0;\n" +
            "    }else if (xPosition >= alphaPosition - 0.2){\n" +
            "        y_alpha = (alphaPosition - xPosition) / 0.2;\n" +
            "    }else {\n" +
            "        y_alpha = 1.0;\n" +
            "    }" +
            "    gl_FragColor = u_alpha * y_alpha * texture2D(inputImageTexture, textureCoordinate);" +
            "  } else {\n" +
            "    discard;\n" +
            "  }\n" +
            "}";

    /**
     * Uniform location cached by onInit; it stays 0 until then.
     */
    private int alphaPositionLocation;
    /**
     * Selects both the shader program and how item alpha maps to the wipe edge; it is set only in
     * the constructor.
     */
    private boolean fadeIn = false;

    public AlphaFadeFilter() {
        this(false);
    }

    public AlphaFadeFilter(boolean fadeIn) {
        // The program is chosen here once, so an instance's fade direction cannot change later.
        super(VERTEX_SHADER, fadeIn ? FRAGMENT_SHADER_FInE : FRAGMENT_SHADER_OUT);
        this.fadeIn = fadeIn;
    }

    @Override
    protected void onItemBind(GLImageView item, long currentTimeMs) {
        super.onItemBind(item, currentTimeMs);
        // Fade-in passes 1 - alpha: alpha 0 puts the edge at 1 and hides the whole width, and
        // alpha 0.7 puts it at 0.3, so the visible area grows from the right as alpha rises.
        // Fade-out passes alpha directly: alpha 0.6 hides x from 0.6 up, so the visible area
        // shrinks toward the left as alpha falls.
        GLES20.glUniform1f(alphaPositionLocation, fadeIn ? 1.f - item.getAlpha() : item.getAlpha());
    }

    @Override
    public void onInit() {
        super.onInit();
        alphaPositionLocation = GLES20.glGetUniformLocation(getProgram(), "alphaPosition");
    }
}
