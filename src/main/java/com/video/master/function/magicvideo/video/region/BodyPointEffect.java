/*
 * Base for effects that scatter points over a detected body. spawnPoints picks random body points,
 * maps them from the 256 by 256 detection space to the body image's pixel size and then into
 * bounds, and hands each one to the subclass's drawPoint with its loop index. Subclasses supply
 * the count, the handling of each point, per-frame rendering through renderPoints, and GL setup
 * through initRender, which onInit calls after the parent's setup.
 */
package com.video.master.function.magicvideo.video.region;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.keytheme.frame.BitmapLoader;
import com.video.master.function.magicvideo.tensorflow.HumanBodyDetectManager;
import com.video.master.function.magicvideo.video.compose.VideoComposeSource;
import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.filter.AnimatedRectFilter;
import com.video.master.utils.ListUtils;

import java.util.List;

public abstract class BodyPointEffect extends AnimatedRectFilter {

    protected VideoComposeSource source;
    protected EditMediaItem inputData;
    protected Rect bounds;
    protected int targetWidth, targetHeight;

    public BodyPointEffect(VideoComposeSource source, int width, int height, EditMediaItem inputData, Rect bounds) {
        this.source = source;
        this.inputData = inputData;
        inputData.getMediaInfo().getDuration();
        inputData.getMediaInfo().getDuration();
        targetWidth = width;
        targetHeight = height;
        this.bounds = bounds;
    }

    @Override protected void updateTexture(GLImageView viewData) {
        if (viewData.getLayer() > 0) return;   //只渲染背景

        renderPoints(viewData);
    }

    public void spawnPoints() {
        List<Point> points = getBodyPoints();
        if (ListUtils.isEmpty(points)) return;

        // Only the image's dimensions are read here; its pixels are not decoded.
        BitmapFactory.Options options = BitmapLoader.Companion.decodeBounds(source.getHumanBodyPath());
        int width = options.outWidth;
        int height = options.outHeight;

        float[] point = new float[2];
        Matrix matrix = new Matrix();
        Matrix matrix2 = new Matrix();
        // body points are given in a 256x256 space
        matrix.setScale(width / 256.0f, height / 256.0f);
        matrix2.setScale(bounds.width() / (float) width, bounds.height() / (float) height);
        matrix2.postTranslate(bounds.left, bounds.top);
        int pointCount = getPointCount();
        for (int i = 0; i < pointCount; i++) {
            // Rounding gives the first and last points half the chance of the others, and points
            // may repeat; with one point, index is always 0.
            int index = (int) Math.round(Math.random() * (points.size() - 1));
            int x = points.get(index).x;
            int y = points.get(index).y;
            point[0] = x;
            point[1] = y;
            matrix.mapPoints(point);
            // Both matrices apply in order: a point (128, 128) on a 512 by 512 image becomes (256,
            // 256), then is scaled and shifted into bounds.
            matrix2.mapPoints(point);
            drawPoint((int) point[0], (int) point[1], i);
        }
    }

    public abstract void renderPoints(GLImageView imageView);

    public abstract void drawPoint(int x, int y, int index);

    public List<Point> getBodyPoints() {
        return HumanBodyDetectManager.getLastPoints();
    }

    public abstract int getPointCount();

    @Override public void onInit() {
        super.onInit();
        initRender();
    }

    public abstract void initRender();
}
