/*
 * Animates shader effects over time: it pairs a pass-through vertex shader with a subclass's
 * fragment shader and feeds that shader the uniforms iTime, width, height, touchX and touchY.
 * onInit looks up the uniform locations, onPostInit uploads the stored touch point, and
 * onOutputSizeChanged pushes the output size. On each frame, onDrawFrame measures the time since
 * the current cycle began and restarts the cycle once delay plus duration has passed. It then lets
 * updatePhase, which subclasses override, turn that elapsed time into iTime.
 */
package com.video.master.gpuimage.effect.shader;

import android.opengl.GLES20;

import com.video.master.gpuimage.filter.BaseFilter;

import java.nio.FloatBuffer;
import java.util.Random;

public abstract class AnimatedFilter extends BaseFilter {
    /**
     * Uniform handles filled by onInit; every setter below writes through them, so they must be
     * looked up before setTouch or onOutputSizeChanged can take effect.
     */
    protected int timeLocation;
    protected int widthLocation;
    protected int heightLocation;
    protected int touchXLocation;
    protected int touchYLocation;
    /**
     * Frame time at which the current cycle started; it begins at 0, so the first cycle is
     * measured from time 0.
     */
    protected long lastTime;
    protected Random random = new Random();
    /**
     * Gap after each run; a cycle lasts delay + duration, and during the gap updatePhase receives
     * values above duration.
     */
    protected int delay = 0;
    /**
     * Length of the animated part of a cycle, in the same units as the frame time; subclass
     * constructors overwrite it.
     */
    protected int duration = 600;
    /**
     * Touch point kept so onPostInit can upload it; the shaders divide it by width and height, so
     * it is in output-size units.
     */
    protected float initialX;
    protected float initialY;

    public AnimatedFilter(float x, float y, String frag) {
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
        initialX = x;
        initialY = y;
    }

    public void setTouch(float x, float y) {
        initialX = x;
        initialY = y;
        // These uploads go through locations that onInit sets, so calling this earlier only stores
        // the point.
        setUniform1f(touchXLocation, initialX);
        setUniform1f(touchYLocation, initialY);
    }

    // Maps the elapsed time of the current cycle to the shader's iTime value.
    protected void updatePhase(long timeElapsed) {
        float t;
        // Beyond duration, iTime is held at a fixed value; otherwise it grows linearly, e.g. 300
        // of 600 gives 300/600*2*3.14159*0.05 ≈ 0.157, reaching ≈ 0.314 at 600.
        if (timeElapsed > duration) {
            t = 0.031415902f;
        } else {
            t = timeElapsed / (float) (duration) * 2.0f * 3.14159f * 0.05f;
        }
        setUniform1f(timeLocation, t);
    }

    @Override
    public void onDrawFrame(final int textureId, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer, final long time) {
        super.onDrawFrame(textureId, cubeBuffer, textureBuffer, time);
        // Pulls the cycle start back if time ever goes below it, so timeElapsed is never negative.
        lastTime = Math.min(lastTime, time);
        long timeElapsed = time - lastTime;
        // The frame that crosses delay + duration still uses its own elapsed value; the next frame
        // counts from this time.
        if (timeElapsed > delay + duration) {
            lastTime = time;
        }
        updatePhase(timeElapsed);
    }

    @Override
    public boolean isSingleShot() {
        // Fixed answer for every subclass shown; none of them overrides it.
        return true;
    }

    @Override
    public void onInit() {
        super.onInit();

        // Names must match the uniforms the subclass shader declares; every shader shown declares
        // all five.
        timeLocation = GLES20.glGetUniformLocation(getProgram(), "iTime");
        widthLocation = GLES20.glGetUniformLocation(getProgram(), "width");
        heightLocation = GLES20.glGetUniformLocation(getProgram(), "height");
        touchXLocation = GLES20.glGetUniformLocation(getProgram(), "touchX");
        touchYLocation = GLES20.glGetUniformLocation(getProgram(), "touchY");
    }

    @Override
    public void onPostInit() {
        super.onPostInit();
        // Relies on onInit having filled the touch locations.
        setTouch(initialX, initialY);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Width and height back the shaders' iResolution, which divides both pixel positions and
        // the touch point.
        setUniform1f(widthLocation, width);
        setUniform1f(heightLocation, height);
    }
}
