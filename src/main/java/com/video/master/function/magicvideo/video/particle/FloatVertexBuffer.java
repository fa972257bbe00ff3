/*
 * Holds floats in a direct, native-order buffer so GLES20 can read them as client-side vertex
 * attributes. setAttribute points one attribute at a float offset, and update overwrites a range
 * in place; both leave the position at zero.
 */
package com.video.master.function.magicvideo.video.particle;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FloatVertexBuffer {
    private FloatBuffer buffer;

    public FloatVertexBuffer(float[] bufferData) {
        buffer = ByteBuffer.allocateDirect(bufferData.length * 4)
                 .order(ByteOrder.nativeOrder())
                 .asFloatBuffer()
                 .put(bufferData);
    }

    public void setAttribute(int offset, int programHandle, int dataSize, int stride) {
        buffer.position(offset);
        GLES20.glVertexAttribPointer(programHandle, dataSize, GLES20.GL_FLOAT, false, stride, buffer);

        GLES20.glEnableVertexAttribArray(programHandle);

        buffer.position(0);
    }

    public void update(float[] data, int offset, int count) {
        buffer.position(offset);
        // The same offset indexes both the source array and the buffer, so data must share the
        // buffer's layout.
        buffer.put(data, offset, count);
        buffer.position(0);
    }
}
