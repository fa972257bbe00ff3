/*
 * Drives a periodic zoom pulse for channel-split shaders: onDrawFrame tracks a cycle of duration
 * plus period and turns its first duration into a triangle-shaped iTime from 0 up to 0.25 and
 * back. It holds iTime at 0 for the rest of the cycle. The subclass fragment shader reads iTime
 * and the effectOffset vector, which the constructor stores and onPostInit uploads through the
 * location found in onInit; setOffset can change it later.
 */
package com.video.master.gpuimage.effect.shader;

import android.opengl.GLES20;

import com.video.master.gpuimage.filter.BaseFilter;

import java.nio.FloatBuffer;

/**
 * Base for filters that zoom colour channels apart in a short repeating pulse.
 */
public class ChromaticPulseFilter extends BaseFilter {
    private int effectOffsetLocation;

    private long lastTime;
    /**
     * Quiet time after each pulse; a cycle restarts once elapsed exceeds period + duration, 600 by
     * default.
     */
    protected int period = 360;
    protected int duration = 240;

    private float offsetX;
    private float offsetY;

    private int timeLocation;

    public ChromaticPulseFilter(float offsetX, float offsetY, String frag) {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", frag);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;

        setUniform2fv(effectOffsetLocation, new float[]{x, y});
    }

    @Override
    public synchronized void onDrawFrame(final int textureId, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer, final long time) {
        super.onDrawFrame(textureId, cubeBuffer, textureBuffer, time);

        // Resets the start if time runs backwards, keeping elapsed non-negative.
        lastTime = Math.min(lastTime, time);
        long timeElapsed = time - lastTime;
        if (timeElapsed > period + duration) {
            lastTime = time;
        }
        float t;
        // Triangle over the pulse: elapsed 60 and 180 both give 60, the peak is 120 at elapsed
        // 120, and past 240 the value is 0.
        if (timeElapsed > duration / 2.0f) {
            t = duration - timeElapsed;
        } else {
            t = timeElapsed;
        }
        if (timeElapsed > duration) {
            t = 0.0f;
        }
        // Peak 120/240/2 = 0.25, the largest iTime the shaders receive.
        setUniform1f(timeLocation, t / duration / 2.0f);

    }

    @Override
    public void onInit() {
        super.onInit();

        effectOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "effectOffset");
        timeLocation = GLES20.glGetUniformLocation(getProgram(), "iTime");
    }

    @Override
    public void onPostInit() {
        super.onPostInit();
        setOffset(offsetX, offsetY);
    }
}
