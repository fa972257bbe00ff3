/*
 * Applies the same border masking as ShortThemeBorderFilter, but on top of OverlayFilter's
 * drawing. Fragments outside the normalized drawRect are discarded, and the color is zeroed on one
 * side of a border rectangle in texture coordinates. The four edges come from BorderShaderParams,
 * uploaded each frame from borderParams when it is set, otherwise from the BorderValues that a
 * BorderAnimation keeps on the view's tag.
 */
package com.video.master.function.edit.keytheme.shorttheme.base;

import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.filter.OverlayFilter;

public class ShortThemeGroupBorderFilter extends OverlayFilter {
    /**
     * Holds the uniform locations for this filter's program. Each filter needs its own because
     * locations belong to one linked program.
     */
    private BorderShaderParams borderUniforms = new BorderShaderParams();
    private BorderShaderParams.BorderValues borderParams;

    /**
     * Despite the name, true selects the shader that makes texels strictly inside the border
     * rectangle transparent and keeps those outside, while false makes texels strictly outside it
     * transparent. With the default animation edges of 0, 0, 1, 1, true clears almost everything
     * and false keeps almost everything.
     */
    public ShortThemeGroupBorderFilter(boolean clearOutside) {
        super("attribute vec4 position;\nuniform mat4 u_Matrix;\nattribute vec4 inputTextureCoordinate;\nuniform mat4 u_Animation_Matrix;\nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = u_Matrix * u_Animation_Matrix * position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}", clearOutside ?
                "precision mediump float; \nvarying highp vec2 textureCoordinate; \nuniform mediump float u_alpha; \nuniform sampler2D inputImageTexture; \nuniform mediump vec4 drawRect; \nuniform mediump float outputWidth; \nuniform mediump float outputHeight;\nuniform highp float leftBorder; \nuniform highp float rightBorder; \nuniform highp float topBorder; \nuniform highp float bottomBorder; \n\nfloat isInDrawRect() { \n   if (gl_FragCoord.x / outputWidth > drawRect.x \n   && gl_FragCoord.x / outputWidth < drawRect.y \n   && gl_FragCoord.y / outputHeight > drawRect.z \n   && gl_FragCoord.y / outputHeight < drawRect.w \n) { \nreturn 1.0; \n} \nreturn 0.0; \n} \n \nvoid main() \n{ \n  if (isInDrawRect() == 1.0) {\n    float xPosition = textureCoordinate.x;\n    float yPosition = textureCoordinate.y;\n    float y_alpha;\n    if (xPosition > leftBorder && xPosition < rightBorder && yPosition > topBorder && yPosition < bottomBorder){\n        y_alpha = 0.0;\n    }else {\n        y_alpha = 1.0;\n    }\n    gl_FragColor = y_alpha * texture2D(inputImageTexture, textureCoordinate);\n  } else {\n    discard;\n  } \n}" :
                "precision mediump float; \nvarying highp vec2 textureCoordinate; \nuniform mediump float u_alpha; \nuniform sampler2D inputImageTexture; \nuniform mediump vec4 drawRect; \nuniform mediump float outputWidth; \nuniform mediump float outputHeight;\nuniform highp float leftBorder; \nuniform highp float rightBorder; \nuniform highp float topBorder; \nuniform highp float bottomBorder; \n\nfloat isInDrawRect() { \n   if (gl_FragCoord.x / outputWidth > drawRect.x \n   && gl_FragCoord.x / outputWidth < drawRect.y \n   && gl_FragCoord.y / outputHeight > drawRect.z \n   && gl_FragCoord.y / outputHeight < drawRect.w \n) { \nreturn 1.0; \n} \nreturn 0.0; \n} \n \nvoid main() \n{ \n  if (isInDrawRect() == 1.0) {\n    float xPosition = textureCoordinate.x;\n    float yPosition = textureCoordinate.y;\n    float y_alpha;\n    if (xPosition < leftBorder || xPosition > rightBorder || yPosition < topBorder || yPosition > bottomBorder){\n        y_alpha = 0.0;\n    }else {\n        y_alpha = 1.0;\n    }\n    gl_FragColor = y_alpha * texture2D(inputImageTexture, textureCoordinate);\n  } else {\n    discard;\n  } \n}");

    }

    @Override
    protected void fillVertexBuffer(GLImageView view, long currentPosition) {
        // Border uniforms must be set after super.fillVertexBuffer, which runs the animation that
        // writes them; the program is bound by then. Fixed
        // values take precedence over the animated values stored on the view.
        super.fillVertexBuffer(view, currentPosition);
        if (borderParams != null) {
            borderUniforms.applyValues(borderParams);
        } else {
            // The tag must be a BorderValues or null. Null is skipped by applyValues, leaving the
            // earlier uniforms, while any other type fails the cast.
            borderUniforms.applyValues((BorderShaderParams.BorderValues) view.getTag());
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        // Locations can only be looked up once super.onInit has built the program; until then they are
        // not valid.
        borderUniforms.initLocations(getProgram());
    }
}
