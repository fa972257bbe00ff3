/*
 * Draws a layer with a rectangular cut-out or crop. One vertex shader applies u_Matrix and
 * u_Animation_Matrix. The fragment shader, chosen by the constructor flag, first discards any
 * fragment whose gl_FragCoord, divided by outputWidth and outputHeight, falls outside drawRect,
 * which it reads as x min, x max, y min, y max. It then zeroes the whole color, alpha included, on
 * one side of a border rectangle given in texture coordinates. The border comes from setBorder if
 * that was called, otherwise from the BorderValues that BorderAnimation left on the view's tag.
 * onInit must look up the border uniforms before any frame fills them.
 */
package com.video.master.function.edit.keytheme.shorttheme.base;

import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.filter.AnimatedRectFilter;

public class ShortThemeBorderFilter extends AnimatedRectFilter {
    private BorderShaderParams borderUniforms = new BorderShaderParams();
    private BorderShaderParams.BorderValues borderParams;

    /**
     * When bCleanSide is true, texels strictly inside the border rectangle become transparent and
     * the rest are kept. When it is false, texels strictly outside the rectangle become
     * transparent. A texel exactly on an edge is kept in both modes.
     */
    public ShortThemeBorderFilter(boolean bCleanSide) {
        super("attribute vec4 position;\nuniform mat4 u_Matrix;\nattribute vec4 inputTextureCoordinate;\nuniform mat4 u_Animation_Matrix;\nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = u_Matrix * u_Animation_Matrix * position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}", bCleanSide ?
                "precision mediump float; \nvarying highp vec2 textureCoordinate; \nuniform mediump float u_alpha; \nuniform sampler2D inputImageTexture; \nuniform mediump vec4 drawRect; \nuniform mediump float outputWidth; \nuniform mediump float outputHeight;\nuniform highp float leftBorder; \nuniform highp float rightBorder; \nuniform highp float topBorder; \nuniform highp float bottomBorder; \n\nfloat isInDrawRect() { \n   if (gl_FragCoord.x / outputWidth > drawRect.x \n   && gl_FragCoord.x / outputWidth < drawRect.y \n   && gl_FragCoord.y / outputHeight > drawRect.z \n   && gl_FragCoord.y / outputHeight < drawRect.w \n) { \nreturn 1.0; \n} \nreturn 0.0; \n} \n \nvoid main() \n{ \n  if (isInDrawRect() == 1.0) {\n    float xPosition = textureCoordinate.x;\n    float yPosition = textureCoordinate.y;\n    float y_alpha;\n    if (xPosition > leftBorder && xPosition < rightBorder && yPosition > topBorder && yPosition < bottomBorder){\n        y_alpha = 0.0;\n    }else {\n        y_alpha = 1.0;\n    }\n    gl_FragColor = y_alpha * texture2D(inputImageTexture, textureCoordinate);\n  } else {\n    discard;\n  } \n}" :
                "precision mediump float; \nvarying highp vec2 textureCoordinate; \nuniform mediump float u_alpha; \nuniform sampler2D inputImageTexture; \nuniform mediump vec4 drawRect; \nuniform mediump float outputWidth; \nuniform mediump float outputHeight;\nuniform highp float leftBorder; \nuniform highp float rightBorder; \nuniform highp float topBorder; \nuniform highp float bottomBorder; \n\nfloat isInDrawRect() { \n   if (gl_FragCoord.x / outputWidth > drawRect.x \n   && gl_FragCoord.x / outputWidth < drawRect.y \n   && gl_FragCoord.y / outputHeight > drawRect.z \n   && gl_FragCoord.y / outputHeight < drawRect.w \n) { \nreturn 1.0; \n} \nreturn 0.0; \n} \n \nvoid main() \n{ \n  if (isInDrawRect() == 1.0) {\n    float xPosition = textureCoordinate.x;\n    float yPosition = textureCoordinate.y;\n    float y_alpha;\n    if (xPosition < leftBorder || xPosition > rightBorder || yPosition < topBorder || yPosition > bottomBorder){\n        y_alpha = 0.0;\n    }else {\n        y_alpha = 1.0;\n    }\n    gl_FragColor = y_alpha * texture2D(inputImageTexture, textureCoordinate);\n  } else {\n    discard;\n  } \n}");

    }

    /**
     * Once this is called, these fixed values override the animated tag values for every later
     * frame. Each call makes a fresh object.
     */
    public void setBorder(float left, float top, float right, float bottom) {
        borderParams = new BorderShaderParams.BorderValues();
        borderParams.left = left;
        borderParams.top = top;
        borderParams.right = right;
        borderParams.bottom = bottom;
    }

    @Override
    protected void fillVertexBuffer(GLImageView view, long currentPosition) {
        super.fillVertexBuffer(view, currentPosition);
        if (borderParams != null) {
            borderUniforms.applyValues(borderParams);
        } else {
            // A missing tag gives null, which applyValues skips, so the last uploaded border stays
            // in effect.
            borderUniforms.applyValues((BorderShaderParams.BorderValues) view.getTag());
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        borderUniforms.initLocations(getProgram());
    }

}
