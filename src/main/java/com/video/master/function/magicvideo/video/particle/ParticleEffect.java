/*
 * Renders a particle burst over a body image. At setup it samples random detected body points,
 * takes each point's colour from the body bitmap, and queues a particle that appears, drifts left
 * and fades according to its horizontal position. Each frame it stores the frame timestamp, draws
 * the base filter, then draws the particles through ParticleProgram with premultiplied-alpha
 * blending, using that timestamp as the shader's time. onPostInit must have run before
 * onDrawArrays, since it creates the program and the buffer.
 */
package com.video.master.function.magicvideo.video.particle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLES20;

import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.magicvideo.tensorflow.HumanBodyDetectManager;
import com.video.master.function.magicvideo.video.compose.VideoComposeSource;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.utils.ListUtils;

import java.nio.FloatBuffer;
import java.util.List;

public class ParticleEffect extends BaseFilter {
    private int viewWidth, viewHeight;
    private VideoComposeSource source;
    private Rect bounds;
    private EditMediaItem data;
    private ParticleBuffer renderer;
    private ParticleProgram program;
    private float aspectX;
    private float aspectY;
    /**
     * Last frame time from updateDrawRect; the shader compares it as u_Time against each
     * particle's times.
     */
    private long timestamp;

    private float[] matrix = new float[] {
        1, 0, 0, 0,
        0, 1, 0, 0,
        0, 0, 1, 0,
        0, 0, 0 , 1
    };

    public ParticleEffect(VideoComposeSource source, int width, int height, EditMediaItem inputData, Rect bounds) {
        this.viewWidth = width;
        this.viewHeight = height;
        this.source = source;
        this.data = inputData;
        this.bounds = bounds;
    }

    private void emitParticle(float x, float y, float destX, float destY, int color,
                              int pointSize, float startTime, float endTime,
                              float appearTime, float fadeStart, float fadeEnd) {
        PointF startPosition = new PointF();
        startPosition.x = x;
        startPosition.y = y;
        PointF endPosition = new PointF();
        endPosition.x = destX;
        endPosition.y = destY;
        // Channels are scaled from 0..255 to 0..1, and the colour's alpha is dropped.
        float r = Color.red(color) / 255.0f;
        float g = Color.green(color) / 255.0f;
        float b = Color.blue(color) / 255.0f;

        renderer.addParticle(startPosition, endPosition, r, g, b, pointSize, startTime, endTime, appearTime, fadeStart, fadeEnd);
    }

    /**
     * Returns 0 at the right edge of bounds and 1 at the left; with bounds from 100 to 300, x =
     * 250 gives (300 - 250) / 200 = 0.25.
     */
    private float normalizeX(float x) {
        return (bounds.right - x) / bounds.width();
    }

    @Override protected void updateDrawRect(long timestamp) {
        this.timestamp = timestamp;
        super.updateDrawRect(timestamp);
    }

    public void spawnParticles() {

        List<Point> points = HumanBodyDetectManager.getLastPoints();
        if (ListUtils.isEmpty(points)) return;

        Bitmap resource = BitmapFactory.decodeFile(source.getHumanBodyData().getResultPath());

        if (resource == null) return;
        int width = resource.getWidth();
        int height = resource.getHeight();
        float[] point = new float[2];
        int pixels[] = new int[width * height];
        resource.getPixels(pixels, 0, width, 0, 0, width, height);
        Matrix matrix = new Matrix();
        Matrix matrix2 = new Matrix();
        // body points are given in a 256x256 space
        matrix.setScale(width / 256.0f, height / 256.0f);
        // matrix2 takes bitmap pixels to view pixels inside bounds.
        matrix2.setScale(bounds.width() / (float) width, bounds.height() / (float) height);
        matrix2.postTranslate(bounds.left, bounds.top);
        int allTime = (int) data.getTrimInfo().getDuration();
        // 1500 particles fit the 1501-slot buffer created in onPostInit, so none wraps over
        // another.
        for (int i = 0; i < 1500; i++) {
            // Size is 10 or 11, since the cast truncates a value in [10, 12).
            int size = (int) (10 + Math.random() * 2);
            int index = (int) Math.round(Math.random() * (points.size() - 1));
            int x = points.get(index).x;
            int y = points.get(index).y;
            point[0] = x;
            point[1] = y;
            matrix.mapPoints(point);
            // Row-major index into pixels; a point whose index reaches past the array is skipped.
            int pixelIndex  = (int) point[0] + (int) point[1] * width;
            if (pixelIndex < pixels.length) {
                int color = pixels[pixelIndex];
                matrix2.mapPoints(point);
                // Particles further left start earlier: at normalizeX 0.25, fade is 0.75 * 3600 =
                // 2700, and at the left edge it is 0.
                int fade = (int) ((1.0f - normalizeX(point[0])) * 3600.0f);

                // xOffset lies in (-400, -200], so each particle drifts left; yOffset lies in
                // [-100, 100).
                float xOffset = (float) (-200 + Math.random() * -200);
                float yOffset = (float) (-100 + Math.random() * 200);
                float startX = point[0];
                float startY = point[1];
                float endX = startX + xOffset;
                float endY = startY + yOffset;
                // View pixels to clip space: x from 0..viewWidth becomes -1..1, and y is flipped
                // so the top row maps to 1.
                float endGLX = endX / viewWidth * 2 - 1;
                float endGLY = 1 - endY / viewHeight * 2;
                // The particle appears and starts moving at fade, reaches its end at allTime, and
                // fades out from fade to fade + 2000.
                emitParticle(startX / viewWidth * 2 - 1, 1- startY / viewHeight * 2,
                    endGLX, endGLY, color, size, fade, allTime, fade, fade, fade + 2000);
            }
        }
    }

    @Override public void onDrawArrays(int count, FloatBuffer vertex, FloatBuffer texture) {
        super.onDrawArrays(count, vertex, texture);
        GLES20.glEnable(GLES20.GL_BLEND);
        // These blend factors suit the fragment shader's output, whose colour is already
        // multiplied by its alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // Binds the program and its uniforms, which must come before bindAttributes and draw.
        program.draw(matrix, timestamp);
        renderer.bindAttributes(program);
        renderer.draw();
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    @Override public void onPostInit() {
        program = new ParticleProgram();
        // The buffer is built before spawnParticles fills it, and init runs before onDrawArrays
        // reads any attribute locations.
        renderer = new ParticleBuffer(1501);
        program.init();
        spawnParticles();
    }

    @Override public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        GLES20.glViewport(0, 0, width, height);

        // aspectX/aspectY hold the aspect ratio of the long side, e.g. 1280x720 gives aspectX
        // about 1.78.
        if (width > height) {
            aspectX = (float) width / height;
            aspectY = 1;
        } else {
            aspectX = 1;
            aspectY = (float) height / width;
        }
        // Particle positions are already normalised to the whole view, so the projection stays [-1,1].
        android.opengl.Matrix.orthoM(matrix, 0,
               -1, 1,
               -1, 1, -1, 1);
    }
}
