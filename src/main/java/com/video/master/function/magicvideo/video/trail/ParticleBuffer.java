/*
 * Keeps a fixed-capacity ring of point particles as interleaved floats, mirrors each newly written
 * record into a FloatVertexBuffer, and draws the valid records as GL_POINTS. addParticle writes
 * one 11-float record and pushes just that slice to the vertex buffer. bindAttributes then points
 * each shader attribute of a ParticleProgram at its slice of the record, using a shared 44-byte
 * stride. bindAttributes should follow the program's setUniforms and precede draw, because draw
 * uses whatever attribute state is current.
 */
package com.video.master.function.magicvideo.video.trail;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.video.master.function.magicvideo.video.particle.FloatVertexBuffer;

public class ParticleBuffer {
    private final FloatVertexBuffer vertexBuffer;
    private final int capacity;
    /**
     * CPU copy of capacity records, TOTAL_COMPONENT_COUNT floats each; the order of fields written
     * in addParticle must match the offsets built in bindAttributes.
     */
    private final float[] data;
    /**
     * Slot the next particle goes into; it wraps to 0 after the last slot, so the oldest record is
     * then overwritten.
     */
    private int writeIndex;
    /**
     * Count of valid records, saturating at capacity; slots fill from 0 upward before any wrap, so
     * records 0..drawCount-1 are the valid ones.
     */
    private int drawCount;

    public ParticleBuffer(int capacity) {
        this.capacity = capacity;
        data = new float[TOTAL_COMPONENT_COUNT * capacity];
        vertexBuffer = new FloatVertexBuffer(data);
    }

    public void addParticle(PointF startPosition, PointF endPosition,
                            float red, float green, float blue, float pointSize, float translateStartTime,
                            float translateEndTime, float appearTime) {
        // The offset is taken before the index advances; with capacity 3, the fourth call writes
        // at offset 0 again while drawCount stays 3.
        int offset = writeIndex * TOTAL_COMPONENT_COUNT;
        writeIndex++;
        if (drawCount < capacity) {
            drawCount++;
        }
        if (writeIndex == capacity) {
            writeIndex = 0;
        }
        data[offset++] = startPosition.x;
        data[offset++] = startPosition.y;

        data[offset++] = endPosition.x;
        data[offset++] = endPosition.y;

        data[offset++] = red;
        data[offset++] = green;
        data[offset++] = blue;

        data[offset++] = pointSize;
        data[offset++] = translateStartTime;
        data[offset++] = translateEndTime;
        data[offset++] = appearTime;

        // offset has moved forward exactly TOTAL_COMPONENT_COUNT, so this passes the start of the
        // record just written and its length of 11 floats.
        vertexBuffer.update(data, offset - TOTAL_COMPONENT_COUNT, TOTAL_COMPONENT_COUNT);

    }

    // a_StartPosition
    private static final int POSITION_COMPONENT_COUNT = 2;
    // a_EndPosition
    private static final int END_POSITION_COMPONENT_COUNT = 2;

    // 创建渲染需要的结构
    // 颜色信息
    private static final int COLOR_COMPONENT_COUNT = 3;
    private static final int POINT_SIZE_COMPONENT_COUNT = 1;


    private static final int TRANSLATE_START_TIME_COMPONENT_COUNT = 1;
    private static final int TRANSLATE_END_TIME_COMPONENT_COUNT = 1;
    private static final int APPEAR_TIME_COMPONENT_COUNT = 1;

    /**
     * 2+2+3+1+1+1+1 gives 11 floats per particle.
     */
    private static final int TOTAL_COMPONENT_COUNT =
            POSITION_COMPONENT_COUNT
                    + END_POSITION_COMPONENT_COUNT
                    + COLOR_COMPONENT_COUNT
                    + POINT_SIZE_COMPONENT_COUNT
                    + TRANSLATE_START_TIME_COMPONENT_COUNT
                    + TRANSLATE_END_TIME_COMPONENT_COUNT
                    + APPEAR_TIME_COMPONENT_COUNT;

    // 每个float占4字节
    private static final int STRIDE = TOTAL_COMPONENT_COUNT * 4;

    // 告诉OpenGL相关信息
    public void bindAttributes(ParticleProgram program) {
        // The offset is counted in floats and grows by each attribute's component count, giving 0,
        // 2, 4, 7, 8, 9 and 10.
        int typeOffset = 0;
        // 通知opengl如何读取数据, 为program中的a_StartPosition绑定数据
        vertexBuffer.setAttribute(typeOffset,
                program.getStartPositionLocation(),
                POSITION_COMPONENT_COUNT,
                STRIDE);
        typeOffset += POSITION_COMPONENT_COUNT;// 跳过存储的位置信息
        vertexBuffer.setAttribute(typeOffset,
                program.getEndPositionLocation(),
                END_POSITION_COMPONENT_COUNT,
                STRIDE);

        typeOffset += END_POSITION_COMPONENT_COUNT;// 跳过存储的终点位置信息
        vertexBuffer.setAttribute(typeOffset,
                program.getColorLocation(),
                COLOR_COMPONENT_COUNT,
                STRIDE);

        typeOffset += COLOR_COMPONENT_COUNT;// 跳过存储的颜色信息
        vertexBuffer.setAttribute(typeOffset,
                program.getPointSizeLocation(),
                POINT_SIZE_COMPONENT_COUNT,
                STRIDE);

        typeOffset += POINT_SIZE_COMPONENT_COUNT;// 跳过存储的缩放信息
        vertexBuffer.setAttribute(typeOffset,
                program.getTranslateStartTimeLocation(),
                TRANSLATE_START_TIME_COMPONENT_COUNT,
                STRIDE);

        typeOffset += TRANSLATE_START_TIME_COMPONENT_COUNT;// 跳过存储的开始时间信息
        vertexBuffer.setAttribute(typeOffset,
                program.getTranslateEndTimeLocation(),
                TRANSLATE_END_TIME_COMPONENT_COUNT,
                STRIDE);

        typeOffset += TRANSLATE_END_TIME_COMPONENT_COUNT;// 跳过存储的结束时间信息
        vertexBuffer.setAttribute(typeOffset,
                program.getAppearTimeLocation(),
                APPEAR_TIME_COMPONENT_COUNT,
                STRIDE);

    }

    public void draw() {
        // Drawing always starts at slot 0, so after a wrap every slot is drawn regardless of which
        // record is newest.
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, drawCount);
    }
}
