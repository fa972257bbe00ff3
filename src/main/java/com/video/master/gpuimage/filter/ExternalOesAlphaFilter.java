/*
 * Reuses the parent's external texture target and its drawRect clipping; only the shader changes,
 * adding the u_alpha factor.
 */
package com.video.master.gpuimage.filter;

/**
 * External overlay whose items fade: each item's alpha (which its animation may change)
 * scales its colour.
 */
public class ExternalOesAlphaFilter extends ExternalOverlayFilter {
    /**
     * Alpha scales all four components, so the output is premultiplied; e.g. u_alpha 0.5 turns (1,
     * 0.8, 0.6, 1) into (0.5, 0.4, 0.3, 0.5). Fragments outside drawRect, given as fractions of
     * the output size, are discarded.
     */
    public static final String FRAGMENT_SHADER = "" +
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform mediump float u_alpha;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "uniform mediump vec4 drawRect;\n" +
            "uniform mediump float outputWidth;\n" +
            "uniform mediump float outputHeight;\n" +
            "void main()\n" +
            "{\n" +
            "  if (gl_FragCoord.x / outputWidth > drawRect.x && gl_FragCoord.x / outputWidth < drawRect.y\n" +
            "   && gl_FragCoord.y / outputHeight > drawRect.z && gl_FragCoord.y / outputHeight < drawRect.w) {\n" +
            "    gl_FragColor = u_alpha * texture2D(inputImageTexture, textureCoordinate);\n" +
            "  } else {\n" +
            "    discard;\n" +
            "  }\n" +
            "}";

    public ExternalOesAlphaFilter() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
