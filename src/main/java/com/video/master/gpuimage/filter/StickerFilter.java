/*
 * Draws coloured quads over the frame with premultiplied-alpha blending. Items are laid out from
 * pixel position and size into clip coordinates once the output size is known: at addItem if
 * minSize is set, and again on every onOutputSizeChanged. Each draw uploads a projection, then for
 * each item active at the timestamp calls prepareItem, loads four vertices, calls applyItemParams,
 * sets the colour, draws and calls finishItem; subclasses hook those three calls.
 */
package com.video.master.gpuimage.filter;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.video.master.gpuimage.animation.GLQuadrangle;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class StickerFilter extends BaseFilter {

    private int matrixLocation;

    protected List<GLQuadrangle> items = new ArrayList<>();

    protected float scaleX;
    protected float scaleY;

    /**
     * Identity until onOutputSizeChanged replaces it with the aspect-preserving orthographic
     * projection.
     */
    protected float[] projectionMatrix = new float[]{
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f
    };

    /**
     * Shorter output side in pixels. It stays 0 until the size is known, and addItem defers layout
     * while it does.
     */
    protected int minSize;

    protected int colorLocation;


    public StickerFilter() {
        this(
                "attribute vec4 position;\n" +
                        "uniform mat4 u_Matrix;\n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = u_Matrix * position;\n" +
                        "}",
                "uniform mediump vec4 u_Color;\n\n" +
                        "void main()\n" +
                        "{\n" +
                        "   gl_FragColor = u_Color;\n" +
                        "}");
    }

    @Override
    public boolean isBlendEnabled() {
        return true;
    }

    @Override
    public boolean isSingleShot() {
        return true;
    }

    private void drawItems(long presentationTimesMs){
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, projectionMatrix, 0);
        GLES20.glEnable(GLES20.GL_BLEND);
        // GL_ONE with GL_ONE_MINUS_SRC_ALPHA expects colours already multiplied by alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        for (GLQuadrangle item : items) {
            if(!isActiveAt(item,presentationTimesMs))
                continue;
            prepareItem(item,presentationTimesMs);
            vertexBuffer.clear();
            vertexBuffer.put(item.getVertexCoords()).position(0);
            vertexBuffer.position(0);
            GLES20.glVertexAttribPointer(aPositionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
            GLES20.glEnableVertexAttribArray(aPositionLocation);
            applyItemParams(item, presentationTimesMs);
            GLES20.glUniform4f(colorLocation, item.getRed(), item.getGreen(), item.getBlue(), item.getAlpha());
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            finishItem(item,presentationTimesMs);
        }

        GLES20.glDisable(GLES20.GL_BLEND);
    }

    protected void applyItemParams(GLQuadrangle item, long time) {

    }

    protected void prepareItem(GLQuadrangle item, long time) {

    }

    protected void finishItem(GLQuadrangle item, long time) {

    }

    /**
     * Maps the centre to 0 and the edges to ±scaleX. On 1920x1080 (scaleX 1.78), x=0 gives
     * (0-960)/960*1.78 = -1.78.
     */
    private float toClipX(float x){
        return (x - width / 2) * 1.0f / (width / 2) * scaleX;
    }

    /**
     * Flips y, since pixel y grows downward: y=0 gives +scaleY and y=height gives -scaleY.
     */
    private float toClipY(float y){
        return (height - y * 2.0f) * 1.0f / height * scaleY;
    }

    private void updateItemQuad(GLQuadrangle item){
        setQuad(item,item.getPosX(), item.getPosY(),item.getWidth(), item.getHeight());
    }

    /**
     * 转换为Clip坐标单位,设置NDC
     */
    private void layoutItem(GLQuadrangle item){
        item.setGlX(toClipX(item.getPosX()));
        item.setGlY(toClipY(item.getPosY()));
        // Size is measured against half the shorter side, so a 540-pixel item on a 1080-high
        // output gets a GL width of 1.0.
        item.setGlWidth(item.getWidth() / (minSize / 2.0f));
        item.setGlHeight(item.getHeight() / (minSize / 2.0f));
        item.resetMatrices();
        Matrix.scaleM(item.getMatrix(),0, item.getGlWidth(), item.getGlHeight(), 1.0f);
        item.layout(width, height, scaleX, scaleY);
    }

    protected FloatBuffer vertexBuffer;

    public void addItem(GLQuadrangle item){
        if (minSize > 0) {
            layoutItem(item);
            updateItemQuad(item);
        }
        items.add(item);
    }

    /**
     * Without timestamp lists, an item is active when start and end are both 0, or when start <
     * time <= end. With lists, any i where timeStamps[i] <= time <= timeSpans[i] activates it.
     */
    protected boolean isActiveAt(GLQuadrangle item, long time) {
        if(item.getTimeStamps() == null){
            if((item.getStartTime() != 0 || item.getEndTime() != 0) &&
                    (time <= item.getStartTime() || time > item.getEndTime()))
                return false;
        } else {
            boolean activate = false;
            for (int i = 0; i < item.getTimeStamps().length; i++){
                if(time < item.getTimeStamps()[i] || time > item.getTimeSpans()[i])
                    continue;
                activate = true;
                break;
            }
            if(!activate)
                return false;
        }
        return true;
    }

    /**
     * Vertices go bottom-left, bottom-right, top-left, top-right, in triangle strip order. y2 is
     * below y1 because clip y grows upward.
     */
    protected void setQuad(GLQuadrangle item, float x, float y, float w, float h){
        float x1 = toClipX(x);
        float y1 = toClipY(y);
        float x2 = x1 + (w / (this.width / 2.0f) * scaleX);
        float y2 = y1 - (h / (this.height / 2.0f) * scaleY);
        item.setVertexCoords(new float[]{
                x1, y2,
                x2, y2,
                x1, y1,
                x2, y1,
        });
    }

    @Override
    public void onDrawFrame(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, long presentationTimeUs) {
        GLES20.glUseProgram(program);
        runPendingOnDraw();
        if (!initialized) {
            return;
        }
        drawItems(presentationTimeUs);
        GLES20.glDisableVertexAttribArray(aPositionLocation);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteProgram(getProgram());
        program = GLES20.GL_NONE;
    }

    @Override
    public void onInit() {
        super.onInit();
        matrixLocation = GLES20.glGetUniformLocation(getProgram(), "u_Matrix");
        colorLocation = GLES20.glGetUniformLocation(getProgram(), "u_Color");
        // 4 vertices × 2 floats × 4 bytes = 32 bytes, exactly one quad.
        vertexBuffer = ByteBuffer.allocateDirect(4 * 2 * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();

    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        GLES20.glViewport(0, 0, width, height);

        // 1920x1080 gives minSize 1080, scaleX 1.78 and scaleY 1. A square output gives both
        // scales 1.
        if (width > height) {
            minSize = height;
            scaleX = (float) width / height;
            scaleY = 1.0f;
        } else {
            minSize = width;
            scaleX = 1.0f;
            scaleY = (float) height / width;
        }

        Matrix.orthoM(projectionMatrix, 0, -scaleX, scaleX, -scaleY, scaleY, -1.f, 1f);
        // Items are laid out again because their clip coordinates depend on width, height and the
        // scales.
        for (int i = 0; i < items.size(); i++){
            GLQuadrangle item = items.get(i);
            layoutItem(item);
            updateItemQuad(item);
        }

    }


    public StickerFilter(String vs, String fs) {
        super(vs, fs);
    }
}
