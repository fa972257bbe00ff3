/*
 * An image-backed GLView that holds its source as a path or a Bitmap. It also stores texture size,
 * crop offsets, colour index, layer, a lock flag, a timestamp, a time range and quad vertex
 * coordinates. copyImageView relies on GLView.copy and on this class's newInstance override, so
 * the copy is a GLImageView carrying both the base and the image fields.
 */
package com.video.master.gpuimage.animation;

import android.graphics.Bitmap;
import android.util.Pair;

public class GLImageView extends GLView {
    private String path;
    /**
     * May be null; copied by reference in copyImageView.
     */
    private Pair<Long, Long> timeRange;

    private int colorIndex;
    private int cropX;
    private int cropY;

    private int textureWidth;
    private int textureHeight;
    /**
     * Quad corners as (x, y) pairs at ±0.5, in the order top-left, top-right, bottom-right,
     * bottom-left.
     */
    private float[] vertexCoords = { -0.5f, 0.5f, 0.5f, 0.5f, 0.5f, -0.5f, -0.5f, -0.5f };
    private boolean locked;
    private Bitmap bitmap;
    private long timestamp;
    private int layer;

    /**
     * The Bitmap, the time range and the vertex array are passed by reference through plain
     * setters, so the copy shares them with this view. Writing into the array in place affects
     * both views.
     */
    public GLImageView copyImageView() {
        GLImageView view = super.copy();
        view.setBitmap(bitmap);
        view.setTimestamp(timestamp);
        view.setLocked(locked);
        view.setTimeRange(timeRange);
        view.setTextureHeight(textureHeight);
        view.setTextureWidth(textureWidth);
        view.setPath(path);
        view.setColorIndex(colorIndex);
        view.setVertexCoords(vertexCoords);
        view.setLayer(layer);
        view.setCropX(cropX);
        view.setCropY(cropY);
        return view;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getCropY() {
        return cropY;
    }

    public int getCropX() {
        return cropX;
    }

    /**
     * This override is what makes super.copy() create a GLImageView. Without it, the assignment in
     * copyImageView would fail with a ClassCastException.
     */
    @Override
    protected <T extends GLView> T newInstance() {
        return (T) new GLImageView();
    }

    public Pair<Long, Long> getTimeRange() {
        return timeRange;
    }

    public int getTextureHeight() {
        return textureHeight;
    }

    public int getTextureWidth() {
        return textureWidth;
    }

    public String getPath() {
        return path;
    }

    public float[] getVertexCoords() {
        return vertexCoords;
    }

    public int getLayer() {
        return layer;
    }

    /**
     * True when either source is set. A non-null path counts even when it is empty.
     */
    public boolean hasImage() {
        return path != null || bitmap != null;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setCropY(int cropY) {
        this.cropY = cropY;
    }

    public void setCropX(int cropX) {
        this.cropX = cropX;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setTimeRange(Pair<Long, Long> timeRange) {
        this.timeRange = timeRange;
    }

    public void setTextureHeight(int textureHeight) {
        this.textureHeight = textureHeight;
    }

    public void setTextureWidth(int textureWidth) {
        this.textureWidth = textureWidth;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setVertexCoords(float[] vertexCoords) {
        this.vertexCoords = vertexCoords;
    }

    /**
     * Lists the GLView fields plus the path. Crop, layer, bitmap, texture size and the lock flag
     * are not included.
     */
    @Override public String toString() {
        //noinspection StringBufferReplaceableByString
        final StringBuilder sb = new StringBuilder("GLImageView{");
        sb.append("mX=").append(posX);
        sb.append(", mY=").append(posY);
        sb.append(", mXGL=").append(glX);
        sb.append(", mYGL=").append(glY);
        sb.append(", mPath=").append(path);
        sb.append(", mWidth=").append(width);
        sb.append(", mHeight=").append(height);
        sb.append(", mWidthGL=").append(glWidth);
        sb.append(", mHeightGL=").append(glHeight);
        sb.append(", mDegree=").append(degree);
        sb.append(", mAlpha=").append(alpha);
        sb.append(", mParentWidth=").append(parentWidth);
        sb.append(", mParentHeight=").append(parentHeight);
        sb.append(", mAspectRatioX=").append(aspectRatioX);
        sb.append(", mAspectRatioY=").append(aspectRatioY);
        sb.append(", mStartTime=").append(startTime);
        sb.append(", mEndTime=").append(endTime);
        sb.append(", mGLAnimation=").append(animation);
        sb.append(", mGravity=").append(gravity);
        sb.append('}');
        return sb.toString();
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }
}
