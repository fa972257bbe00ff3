/*
 * A GPU filter that draws the base frame and then overlays a burst of coloured particles spreading
 * outward from a detected human body. On init it creates the program and an 801-slot buffer.
 * spawnParticles then reads the last body points and mask from HumanBodyDetectManager, samples
 * colours from the body result image, and writes up to 800 particles once. Each frame,
 * updateDrawRect records the time, and onDrawArrays draws the base and then the blended particles,
 * which the shader animates from that time. Positions are converted to the [-1,1] range on the
 * CPU.
 */
package com.video.master.function.magicvideo.video.trail;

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

public class ParticleTrailRenderer extends BaseFilter {
    private ParticleProgram program;
    private ParticleBuffer particleBuffer;
    private long timeMs;
    private int viewWidth;
    private int viewHeight;
    private VideoComposeSource context;
    protected float[] projectionMatrix = new float[]{
            1, 0f, 0f, 0f,
            0f, 1, 0f, 0f,
            0f, 0f, 1, 0f,
            0f, 0f, 0f, 1
    };
    protected float scaleX, scaleY;
    private Rect region;

    public ParticleTrailRenderer(VideoComposeSource context, int viewWidth, int viewHeight, EditMediaItem editData, Rect region) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.context = context;
        this.region = region;
    }

    /**
     * Converts an ARGB int to 0..1 channels and drops alpha; 0xFF8040 gives r 1.0, g about 0.50
     * and b about 0.25.
     */
    private void addParticle(float sx, float sy, float ex, float ey, int color, float pointSize, float translateStartTime, float translateEndTime, float appearTime) {
        PointF start = new PointF();
        start.x = sx;
        start.y = sy;

        PointF end = new PointF();
        end.x = ex;
        end.y = ey;

        float r = Color.red(color) / 255f;
        float g = Color.green(color) / 255f;
        float b = Color.blue(color) / 255f;
        particleBuffer.addParticle(start, end, r, g, b, pointSize, translateStartTime, translateEndTime, appearTime);
    }

    /**
     * Adds nothing when there are no body points, no mask, or no view size.
     */
    private void spawnParticles() {
        List<Point> humanPoints = HumanBodyDetectManager.getLastPoints();
        float[][][] heatmap = HumanBodyDetectManager.getLastMask();
        int maxParticles = 800;
        if (ListUtils.isEmpty(humanPoints)
                || heatmap == null
                || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }

        //根据比例找到中心点
        long totalY = 0;
        long totalX = 0;
        int count = 0;
        for (int y = 0; y < 256; ++y) {
            for (int x = 0; x < 256; ++x) {
                if (heatmap[x][y][0] > 0.9f) {
                    count++;
                    totalY += y;
                    totalX += x;
                }
            }
        }
        // The average of the heatmap's first index becomes center.y and the average of its second
        // index becomes center.x.
        PointF center = new PointF();
        center.x = totalY / (float) count;
        center.y = totalX / (float) count;

        //根据中心点计算在纹理图片上的坐标
        Bitmap bitmap = BitmapFactory.decodeFile(context.getHumanBodyData().getResultPath());
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        float p[] = new float[2];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // matrix maps the 256 grid to bitmap pixels, and m maps bitmap pixels into region. With a
        // 512x512 bitmap and a 256x256 region at (100,50), grid point (128,128) becomes pixel
        // (256,256), then screen (228,178).
        Matrix matrix = new Matrix();
        matrix.setScale((float) width / 256, (float) height / 256);
        Matrix m = new Matrix();
        m.setScale((float) region.width() / width, (float) region.height() / height);
        m.postTranslate(region.left, region.top);
        p[0] = center.x;
        p[1] = center.y;
        matrix.mapPoints(p);
        m.mapPoints(p);
        center.x = p[0];
        center.y = p[1];

        for (int i = 0; i < maxParticles; ++i) {
            float pointSize;
            // One particle in ten gets a ceiling of 41, the rest 22; the size is then uniform
            // between 14 and that ceiling.
            if (Math.random() < 0.1f) {
                pointSize = 41;
            } else {
                pointSize = 22;
            }
            pointSize = (float) (14 + (pointSize - 14) * Math.random());
            // Rounding yields 0..size-1, with the first and last points picked about half as often
            // as the others.
            int index = (int) Math.round((humanPoints.size() - 1) * Math.random());
            Point p0 = humanPoints.get(index);
            p[0] = p0.x;
            p[1] = p0.y;
            matrix.mapPoints(p);
            int pixelX = (int) p[0];
            int pixelY = (int) p[1];
            int pixelIndex = pixelX + pixelY * width;
            // Points that map past the end of the pixel array are skipped, so fewer than 800
            // particles can be added.
            if (pixelIndex < pixels.length) {
                int color = pixels[pixelIndex];
                m.mapPoints(p);
                float sx = p[0];
                float sy = p[1];
                // Shifts the start by half the point size.
                sx -= pointSize / 2;
                sy -= pointSize / 2;

                // 终点在中心点到起点连线的延长线上
                float scale = (float) (Math.random() * -2.9f + 5);
                scale = -scale;
                float ex = center.x + sx * scale;
                float ey = center.y + scale * sy;
                ex = ex / (1.0f + scale);
                ey = ey / (1.0f + scale);

                // Truncation gives 500..699 ms. The particle appears and starts moving at this
                // time, its move spans 2500 ms, and the shader fades every particle out between
                // 1500 and 2000.
                int appearTime = (int) (Math.random() * 200 + 500);
                //GL顶点坐标的范围是[-1,1]
                //所以先要正规化一下。
                float nsx = sx / viewWidth;
                nsx = nsx * 2 - 1;
                float nsy = sy / viewHeight;
                nsy = 1 - nsy * 2;
                float nex = (ex) / viewWidth;
                nex = nex * 2 - 1;
                float ney = ey / viewHeight;
                ney = 1 - ney * 2;
                addParticle(nsx, nsy, nex, ney, color, pointSize, appearTime, appearTime + 2500, appearTime);
            }
        }
    }

    @Override
    protected void updateDrawRect(long timeMs) {
        // Stored before super so onDrawArrays can pass it to the shader as u_Time.
        this.timeMs = timeMs;
        super.updateDrawRect(timeMs);
    }

    @Override
    public void onDrawArrays(int textureId, FloatBuffer drawVertices, FloatBuffer drawCoord) {
        // The base is drawn first, then the particles on top; blending is turned off afterwards so
        // later draws are not blended.
        super.onDrawArrays(textureId, drawVertices, drawCoord);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        program.setUniforms(projectionMatrix, timeMs);
        particleBuffer.bindAttributes(program);
        particleBuffer.draw();
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    @Override
    public void onPostInit() {
        program = new ParticleProgram();
        // 801 slots against at most 800 particles from one spawn, so that call never wraps the
        // ring.
        particleBuffer = new ParticleBuffer(801);
        program.loadProgram();
        spawnParticles();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        GLES20.glViewport(0, 0, width, height);
        if (width > height) {
            // scaleX/scaleY hold the aspect ratio of the long side, e.g. 1920x1080 gives scaleX
            // about 1.78.
            scaleX = (float) width / height;
            scaleY = 1;
        } else {
            scaleX = 1;
            scaleY = (float) height / width;
        }
        // 顶点已按整个视图正规化到[-1,1]，正交投影保持[-1,1]
        android.opengl.Matrix.orthoM(projectionMatrix, 0, -1, 1, -1, 1, -1, 1);
    }
}
