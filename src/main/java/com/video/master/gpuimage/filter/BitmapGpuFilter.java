/*
 * Keeps the last bitmap given to setBitmap and turns it into a GL texture only on the GL thread:
 * setBitmap queues the upload once the program exists, and onPostInit repeats the call so a bitmap
 * set earlier is uploaded then. Each draw sets the strength uniform directly, binds the table to
 * unit 3 and leaves unit 0 and the quad to the base draw.
 */
package com.video.master.gpuimage.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.video.master.gpuimage.util.GlUtils;

import java.nio.FloatBuffer;

/**
 * Colour filter from a lookup bitmap: a 512x512 table of 8x8 squares, one per blue level, each
 * mapping red (x) and green (y) to the new colour. The opacity mixes the looked-up colour over
 * the original. Without a bitmap the picture passes unchanged.
 */
public class BitmapGpuFilter extends BaseFilter {
    /**
     * Blue, scaled to 0..63, picks two neighbouring squares (floor and ceil) and blends them by
     * its fraction; e.g. b = 0.5 gives 31.5, square 31 at column 7 row 3 and square 32 at column 0
     * row 4, mixed half and half. The half-texel offset and the 0.125 - 1/512 span keep red and
     * green sampling between the centres of a square's first and last texels.
     */
    public static final String LOOKUP_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform lowp float intensity;\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    highp float blueColor = textureColor.b * 63.0;\n" +
            "    highp vec2 quad1;\n" +
            "    quad1.y = floor(floor(blueColor) / 8.0);\n" +
            "    quad1.x = floor(blueColor) - (quad1.y * 8.0);\n" +
            "    highp vec2 quad2;\n" +
            "    quad2.y = floor(ceil(blueColor) / 8.0);\n" +
            "    quad2.x = ceil(blueColor) - (quad2.y * 8.0);\n" +
            "    highp vec2 texPos1;\n" +
            "    texPos1.x = (quad1.x * 0.125) + 0.5 / 512.0 + ((0.125 - 1.0 / 512.0) * textureColor.r);\n" +
            "    texPos1.y = (quad1.y * 0.125) + 0.5 / 512.0 + ((0.125 - 1.0 / 512.0) * textureColor.g);\n" +
            "    highp vec2 texPos2;\n" +
            "    texPos2.x = (quad2.x * 0.125) + 0.5 / 512.0 + ((0.125 - 1.0 / 512.0) * textureColor.r);\n" +
            "    texPos2.y = (quad2.y * 0.125) + 0.5 / 512.0 + ((0.125 - 1.0 / 512.0) * textureColor.g);\n" +
            "    lowp vec4 newColor1 = texture2D(inputImageTexture2, texPos1);\n" +
            "    lowp vec4 newColor2 = texture2D(inputImageTexture2, texPos2);\n" +
            "    lowp vec4 newColor = mix(newColor1, newColor2, fract(blueColor));\n" +
            "    gl_FragColor = mix(textureColor, vec4(newColor.rgb, textureColor.w), intensity);\n" +
            "}";

    private int lookupTextureLocation;
    private int intensityLocation;
    /**
     * NO_TEXTURE until the first upload; afterwards the current id is handed back to
     * loadBitmapTexture and replaced by what it returns.
     */
    private int lookupTexture = GlUtils.NO_TEXTURE;
    private Bitmap bitmap;
    private float opacity = 1.0f;

    public BitmapGpuFilter() {
        super(NO_FILTER_VERTEX_SHADER, LOOKUP_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        lookupTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture2");
        intensityLocation = GLES20.glGetUniformLocation(program, "intensity");
    }

    @Override
    public void onPostInit() {
        super.onPostInit();
        // init sets initialized before this runs, so the stored bitmap, which setBitmap skipped
        // earlier, is now queued for upload.
        setBitmap(bitmap);
    }

    /**
     * The table is uploaded on the GL thread at the next draw, replacing the previous one; before
     * init, init uploads it.
     */
    public void setBitmap(final Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap == null || !initialized) {
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The upload runs at a later draw; a bitmap recycled by then is skipped and the
                // previous table stays.
                if (bitmap.isRecycled()) {
                    return;
                }
                lookupTexture = GlUtils.loadBitmapTexture(bitmap, lookupTexture, false);
            }
        });
    }

    /**
     * Applied at each draw.
     */
    @Override
    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (lookupTexture != GlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{lookupTexture}, 0);
            lookupTexture = GlUtils.NO_TEXTURE;
        }
    }

    @Override
    public void onDrawArrays(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // glUniform applies to the program in use, so it is selected before the uniforms are set.
        GLES20.glUseProgram(program);
        // Intensity 0 makes the shader's final mix return the original colour, so nothing depends
        // on the unbound table.
        if (lookupTexture == GlUtils.NO_TEXTURE) {
            GLES20.glUniform1f(intensityLocation, 0f);
        } else {
            GLES20.glUniform1f(intensityLocation, opacity);
            // Unit 3 keeps the table apart from unit 0, where the base draw binds the input
            // texture.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTexture);
            GLES20.glUniform1i(lookupTextureLocation, 3);
        }
        super.onDrawArrays(textureId, cubeBuffer, textureBuffer);
    }
}
