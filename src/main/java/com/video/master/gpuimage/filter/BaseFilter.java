package com.video.master.gpuimage.filter;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.Pair;

import com.video.master.gpuimage.animation.VectorAnimation;
import com.video.master.gpuimage.util.GlUtils;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Base of every GPU filter: one shader program that draws the input texture over the given quad.
 * Uniform setters are queued and applied on the GL thread at the next draw.
 */
public class BaseFilter {
    public static final String NO_FILTER_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    /**
     * Filled from any thread and drained on the GL thread at the start of each draw, first in
     * first out, so of two settings of one uniform the later one wins.
     */
    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    private final String vertexShader;
    private final String fragmentShader;
    protected int program;
    protected int aPositionLocation;
    protected int aTexCoordLocation;
    protected int inputTextureLocation;
    protected int width;
    protected int height;
    protected boolean initialized;
    protected boolean enabled = true;
    /**
     * Closed [start, end] ranges in which the filter draws. Empty means always.
     */
    private final List<long[]> timeRanges = new ArrayList<>();
    /**
     * Part of the input texture to sample, as (left, right, bottom, top) in 0..1; null for all.
     */
    protected VectorAnimation textureTransform;

    public BaseFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public BaseFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /**
     * Builds the program on the GL thread; onPostInit runs once it is usable.
     */
    public final void init() {
        onInit();
        // Set before onPostInit so that setters called from it, which skip their work while
        // uninitialized, queue their uniforms.
        initialized = true;
        onPostInit();
    }

    public void onInit() {
        program = GlUtils.createProgram(vertexShader, fragmentShader);
        aPositionLocation = GLES20.glGetAttribLocation(program, "position");
        inputTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        aTexCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        initialized = true;
    }

    public void onPostInit() {
    }

    public final void destroy() {
        // Cleared first so that a later onDrawFrame returns without drawing. The program is
        // already deleted when onDestroy runs.
        initialized = false;
        GLES20.glDeleteProgram(program);
        onDestroy();
    }

    public void onDestroy() {
    }

    public void onOutputSizeChanged(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Draws only when initialized and inside a time range.
     */
    public void onDrawFrame(final int textureId, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer,
            final long time) {
        // The program must be current before the queue runs, because glUniform calls act on the
        // current program. Queued values are applied even on frames where the filter then draws
        // nothing.
        GLES20.glUseProgram(program);
        runPendingOnDraw();
        if (!initialized || !isInTimeRange(time)) {
            return;
        }
        updateDrawRect(time);
        onDrawArrays(textureId, cubeBuffer, textureBuffer);
    }

    /**
     * Hook called with the frame time before drawing, for filters whose geometry follows the time.
     */
    protected void updateDrawRect(long time) {
    }

    /**
     * Draws the texture over the quad with this filter's program.
     */
    public void onDrawArrays(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(program);
        // The attribute pointer reads from the buffer's position, so the buffer is rewound. Each
        // vertex is two floats, and the strip has four vertices.
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(aPositionLocation, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(aPositionLocation);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(aTexCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(aTexCoordLocation);
        // With no texture, unit 0 keeps whatever is already bound there.
        if (textureId != GlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(getTextureTarget(), textureId);
            GLES20.glUniform1i(inputTextureLocation, 0);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(aPositionLocation);
        GLES20.glDisableVertexAttribArray(aTexCoordLocation);
        // Unbound so the next filter does not inherit this texture.
        GLES20.glBindTexture(getTextureTarget(), 0);
    }

    /**
     * GL_TEXTURE_2D; filters reading a camera (external) texture return GL_TEXTURE_EXTERNAL_OES.
     */
    protected int getTextureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    /**
     * A range whose start is above its end matches no time.
     */
    public void addTimeRange(long start, long end) {
        timeRanges.add(new long[]{start, end});
    }

    /**
     * Replaces all ranges with the given [start, end] pairs.
     */
    public void setTimeRanges(List<Pair<Long, Long>> ranges) {
        timeRanges.clear();
        for (Pair<Long, Long> range : ranges) {
            addTimeRange(range.first, range.second);
        }
    }

    /**
     * This is the live list, so changing it changes when the filter draws.
     */
    public List<long[]> getTimeRanges() {
        return timeRanges;
    }

    /**
     * Earliest start over all ranges: [100, 200] and [50, 80] give 50. With no ranges this is 0,
     * although the filter then draws at every time.
     */
    public long getStartTime() {
        long start = Long.MAX_VALUE;
        for (long[] range : timeRanges) {
            start = Math.min(start, range[0]);
        }
        return timeRanges.isEmpty() ? 0 : start;
    }

    /**
     * Latest end: the same ranges give 200. With no ranges this is 0.
     */
    public long getEndTime() {
        long end = Long.MIN_VALUE;
        for (long[] range : timeRanges) {
            end = Math.max(end, range[1]);
        }
        return timeRanges.isEmpty() ? 0 : end;
    }

    /**
     * A disabled filter is never in range; with no ranges an enabled one always is.
     */
    protected boolean isInTimeRange(long time) {
        if (!enabled) {
            return false;
        }
        if (timeRanges.isEmpty()) {
            return true;
        }
        for (long[] range : timeRanges) {
            // Both ends count, so a time equal to start or end draws.
            if (time >= range[0] && time <= range[1]) {
                return true;
            }
        }
        return false;
    }

    public VectorAnimation getTextureTransform() {
        return textureTransform;
    }

    public void setTextureTransform(VectorAnimation textureTransform) {
        this.textureTransform = textureTransform;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * True for filters that draw over what is already in the target instead of replacing it.
     */
    public boolean isBlendEnabled() {
        return false;
    }

    /**
     * True for filters that draw one timed effect or their own items in a single pass per frame.
     */
    public boolean isSingleShot() {
        return false;
    }

    /**
     * Strength of the filter, 0..1. This base draws at full strength only; filters with a
     * strength override it.
     */
    public void setOpacity(float opacity) {
    }

    public boolean isInitialized() {
        return initialized;
    }

    public int getProgram() {
        return program;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The location is captured when the setter is called, so it must already come from onInit. The
     * GL call itself runs at the next draw.
     */
    protected void setInteger(final int location, final int intValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1i(location, intValue);
            }
        });
    }

    protected void setUniform1f(final int location, final float floatValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(location, floatValue);
            }
        });
    }

    protected void setUniform2fv(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The array is read at draw time, so any change made to it before then is what
                // gets sent.
                GLES20.glUniform2fv(location, 1, arrayValue, 0);
            }
        });
    }

    protected void setPointUniform(final int location, final PointF point) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The point's x and y are likewise read at draw time.
                GLES20.glUniform2fv(location, 1, new float[]{point.x, point.y}, 0);
            }
        });
    }

    protected void runOnDraw(final Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    protected void runPendingOnDraw() {
        synchronized (runOnDraw) {
            // The lock is reentrant, so a runnable queued from a running one runs in this same
            // pass. Other threads that queue wait until the pass ends.
            while (!runOnDraw.isEmpty()) {
                runOnDraw.removeFirst().run();
            }
        }
    }
}
