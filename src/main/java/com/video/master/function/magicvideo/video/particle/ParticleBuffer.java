/*
 * Stores up to capacity particles in a ring of 13-float records mirrored into a FloatVertexBuffer,
 * binds each record field to a ParticleProgram attribute, and draws them as GL points. addParticle
 * must run before bindAttributes and draw for anything to show.
 */
package com.video.master.function.magicvideo.video.particle;

import android.graphics.PointF;
import android.opengl.GLES20;

public class ParticleBuffer {
    private final FloatVertexBuffer buffer;
    private final float[] data;
    private final int capacity;
    private int count;
    private int writeIndex;
    /**
     * Record layout in floats: start x,y at 0; end x,y at 2; r,g,b at 4; size at 7; translate
     * start and end at 8 and 9; appear time at 10; fade start and end at 11 and 12.
     */
    private final int STEP = 13;

    public ParticleBuffer(int capacity) {
        this.capacity = capacity;
        this.data = new float[capacity * STEP];
        this.buffer = new FloatVertexBuffer(data);
    }

    public void addParticle(PointF startPosition, PointF endPosition,
                             float r, float g, float b,
                             float pointSize, float translateStart, float translateEnd,
                             float appearTime, float fadeStartTime, float fadeEndTime) {
        int index = writeIndex * STEP;
        writeIndex++;
        // count stops at capacity while writeIndex wraps, so with capacity 3 the fourth particle
        // overwrites slot 0 and draw still covers 3 points.
        if (count < capacity) {
            count++;
        }

        if (writeIndex == capacity) {
            writeIndex = 0;
        }
        int i = index;
        data[i++] = startPosition.x;
        data[i++] = startPosition.y;
        data[i++] = endPosition.x;
        data[i++] = endPosition.y;
        data[i++] = r;
        data[i++] = g;
        data[i++] = b;
        data[i++] = pointSize;

        data[i++] = translateStart;
        data[i++] = translateEnd;
        data[i++] = appearTime;
        data[i++] = fadeStartTime;
        data[i++] = fadeEndTime;

        buffer.update(data, index, STEP);
    }

    public void bindAttributes(ParticleProgram program) {
        // Offsets are in floats and the stride is in bytes: 4 * 13 = 52 bytes between records.
        buffer.setAttribute(0, program.getStartPosLocation(), 2, 4 * STEP);
        buffer.setAttribute(2, program.getEndPosLocation(), 2, 4 * STEP);
        buffer.setAttribute(4, program.getColorLocation(), 3, 4 * STEP);
        buffer.setAttribute(7, program.getPointSizeLocation(), 1, 4 * STEP);
        buffer.setAttribute(8, program.getTranslateStartLocation(), 1, 4 * STEP);
        buffer.setAttribute(9, program.getTranslateEndLocation(), 1, 4 * STEP);
        buffer.setAttribute(10, program.getAppearTimeLocation(), 1, 4 * STEP);
        buffer.setAttribute(11, program.getFadeStartLocation(), 1, 4 * STEP);
        buffer.setAttribute(12, program.getFadeEndLocation(), 1, 4 * STEP);
    }

    public void draw() {
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, count);
    }
}
