package com.video.master.gpuimage.filter;

import android.opengl.GLES11Ext;

import com.video.master.gpuimage.animation.GLImageView;

/**
 * Animated overlay whose items show the camera or video frame (external OES texture), each in
 * its own place and time, drawn opaque. Items never take a texture of their own here: a bitmap
 * texture cannot be sampled as an external one.
 */
public class ExternalOverlayFilter extends AnimatedRectFilter {
    /**
     * The sampler must be samplerExternalOES to match getTextureTarget. There is no u_alpha, so
     * items draw opaque. drawRect holds (left, right, bottom, top) as fractions of the output.
     */
    public static final String FRAGMENT_SHADER = "" +
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "uniform mediump vec4 drawRect;\n" +
            "uniform mediump float outputWidth;\n" +
            "uniform mediump float outputHeight;\n" +
            "void main()\n" +
            "{\n" +
            "  if (gl_FragCoord.x / outputWidth > drawRect.x && gl_FragCoord.x / outputWidth < drawRect.y\n" +
            "   && gl_FragCoord.y / outputHeight > drawRect.z && gl_FragCoord.y / outputHeight < drawRect.w) {\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "  } else {\n" +
            "    discard;\n" +
            "  }\n" +
            "}";

    public ExternalOverlayFilter() {
        this(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public ExternalOverlayFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    @Override
    protected int getTextureTarget() {
        // FilterGroup checks this target and always hands such a filter the group's own input
        // texture.
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    @Override
    protected void updateTexture(GLImageView item) {
    }
}
