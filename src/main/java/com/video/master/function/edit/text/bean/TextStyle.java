/*
 * Holds one text overlay's look, timing and placement as plain mutable fields, read and written
 * through getters and setters that only assign, so any value, including null arrays or a null
 * bitmap, is accepted. copy() builds a new instance by passing every field through its setter. The
 * numbers end up duplicated, but the bitmap and the frames and ids arrays are the same objects in
 * both instances.
 */
package com.video.master.function.edit.text.bean;

import android.graphics.Bitmap;

/**
 * 文字效果
 */
public class TextStyle {
    /**
     * 样式文件名
     */
    String fontName;
    /**
     * 样式图片
     */
    Bitmap bitmap;
    /**
     * 字体大小
     */
    float fontSize;
    /**
     * 行高
     */
    float lineHeight;
    /**
     * 文字大小
     */
    float textSize;
    /**
     * 模糊半径
     */
    float shadowRadius;
    int order;
    /**
     * 图层
     */
    int layerIndex;
    /**
     * 时间区间
     */
    long[] frames;
    float strokeWidth;

    /**
     * 字间距
     */
    float letterSpacing;
    long ids[];

    float posY;
    float posX;
    float scaleX;
    float rotation;
    float alpha;
    /**
     * Top-left corner on the preview surface, and the sizes the position refers to.
     */
    float x;
    float y;
    /**
     * The video and surface sizes travel with x and y in copy(), so a copy keeps its position
     * together with the sizes that position refers to.
     */
    int videoWidth;
    int videoHeight;
    int surfaceWidth;
    int surfaceHeight;

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public void setSurfaceWidth(int surfaceWidth) {
        this.surfaceWidth = surfaceWidth;
    }

    public void setSurfaceHeight(int surfaceHeight) {
        this.surfaceHeight = surfaceHeight;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getSurfaceWidth() {
        return surfaceWidth;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * Returns a field-by-field duplicate. Because each setter only assigns, calling
     * copy.setAlpha(0.5f) leaves the source's alpha untouched. Writing copy.getFrames()[0] = 100,
     * however, also changes the source's frames, since both hold one array.
     */
    public TextStyle copy() {
        TextStyle textStyle = new TextStyle();
        textStyle.setFontName(fontName);
        textStyle.setFontSize(fontSize);
        textStyle.setLineHeight(lineHeight);
        textStyle.setTextSize(textSize);
        textStyle.setShadowRadius(shadowRadius);
        // frames and ids are handed over as the same array objects, not clones.
        textStyle.setFrames(frames);
        textStyle.setIds(ids);
        textStyle.setLayerIndex(layerIndex);
        textStyle.setOrder(order);
        textStyle.setScaleX(scaleX);
        textStyle.setPosY(posY);
        textStyle.setPosX(posX);
        textStyle.setLetterSpacing(letterSpacing);
        textStyle.setStrokeWidth(strokeWidth);
        textStyle.setRotation(rotation);
        textStyle.setAlpha(alpha);
        textStyle.setX(x);
        textStyle.setY(y);
        textStyle.setVideoWidth(videoWidth);
        textStyle.setVideoHeight(videoHeight);
        textStyle.setSurfaceWidth(surfaceWidth);
        textStyle.setSurfaceHeight(surfaceHeight);
        // The same Bitmap object is shared, so recycling or drawing into it through either
        // instance affects both.
        textStyle.setBitmap(bitmap);
        return textStyle;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public long[] getIds() {
        return ids;
    }

    public String getFontName() {
        return fontName;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public long[] getFrames() {
        return frames;
    }

    public int getOrder() {
        return order;
    }

    public int getLayerIndex() {
        return layerIndex;
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getRotation() {
        return rotation;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Keeps the caller's array itself, so later edits to that array are seen here.
     */
    public void setIds(long[] ids) {
        this.ids = ids;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    /**
     * Stores the array reference as given; a copy made earlier or later shares it.
     */
    public void setFrames(long[] frames) {
        this.frames = frames;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setLayerIndex(int layerIndex) {
        this.layerIndex = layerIndex;
    }

    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
    }
}
