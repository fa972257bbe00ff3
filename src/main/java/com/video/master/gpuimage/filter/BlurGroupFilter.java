/*
 * Two BlurPass filters share one shader and differ only in the direction of texelOffset, one
 * stepping along x and one along y. setProgress stores the shared progress and queues a new offset
 * on both passes; each pass also recomputes its offset after init and whenever its output size
 * changes, since the offset is in texture units and depends on that size.
 */
package com.video.master.gpuimage.filter;

import android.opengl.GLES20;

/**
 * Gaussian blur of the whole picture in two passes, horizontal then vertical. The progress,
 * 0..100, sets how far the taps spread: 0 leaves the picture sharp, 100 spreads them
 * MAX_SPREAD pixels apart.
 */
public class BlurGroupFilter extends FilterGroup {
    private static final float MAX_SPREAD = 4.0f;
    /**
     * Nine taps, the centre plus four on each side; the weights add up to 1.000001, so a flat area
     * keeps its brightness and at zero offset the output equals the input.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp vec2 texelOffset;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 sum = texture2D(inputImageTexture, textureCoordinate) * 0.227027;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate + texelOffset) * 0.194595;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate - texelOffset) * 0.194595;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate + texelOffset * 2.0) * 0.121622;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate - texelOffset * 2.0) * 0.121622;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate + texelOffset * 3.0) * 0.054054;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate - texelOffset * 3.0) * 0.054054;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate + texelOffset * 4.0) * 0.016216;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate - texelOffset * 4.0) * 0.016216;\n" +
            "    gl_FragColor = sum;\n" +
            "}";

    private final BlurPass horizontal = new BlurPass(true);
    private final BlurPass vertical = new BlurPass(false);
    private float progress = 100;

    public BlurGroupFilter() {
        addFilter(horizontal);
        addFilter(vertical);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        horizontal.updateOffset();
        vertical.updateOffset();
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Inner class, not static, so updateOffset reads the group's progress.
     */
    private class BlurPass extends BaseFilter {
        private final boolean alongX;
        private int texelOffsetLocation;

        BlurPass(boolean alongX) {
            super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
            this.alongX = alongX;
        }

        @Override
        public void onInit() {
            super.onInit();
            texelOffsetLocation = GLES20.glGetUniformLocation(program, "texelOffset");
        }

        @Override
        public void onPostInit() {
            super.onPostInit();
            updateOffset();
        }

        @Override
        public void onOutputSizeChanged(int width, int height) {
            super.onOutputSizeChanged(width, height);
            updateOffset();
        }

        void updateOffset() {
            // Width and height stay 0 until a size arrives; returning avoids dividing by zero, and
            // onOutputSizeChanged calls this again.
            if (width == 0 || height == 0) {
                return;
            }
            // E.g. progress 50 on a 1080-pixel-wide output: spread 2, offset 2/1080 along x, so
            // the outermost taps sit 8 pixels from the centre.
            float spread = MAX_SPREAD * progress / 100f;
            setUniform2fv(texelOffsetLocation,
                    alongX ? new float[]{spread / width, 0f} : new float[]{0f, spread / height});
        }
    }
}
