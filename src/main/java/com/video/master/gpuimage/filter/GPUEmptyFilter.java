/*
 * Pass-through shader for external image textures; it samples through samplerExternalOES, which
 * needs the extension directive on its first line.
 */
package com.video.master.gpuimage.filter;

import android.opengl.GLES11Ext;

/**
 * Draws the camera or video (external OES) texture unchanged.
 */
public class GPUEmptyFilter extends BaseFilter {
    public static final String FRAGMENT_SHADER = "" +
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    public GPUEmptyFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    /**
     * FilterGroup compares this target with GL_TEXTURE_EXTERNAL_OES and then hands such a filter
     * the group's own input texture.
     */
    @Override
    protected int getTextureTarget() {
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }
}
