/*
 * Draws a list of positioned image items over whatever the bound framebuffer already holds, each
 * as a textured quad with its own alpha. When the output size changes, onOutputSizeChanged builds
 * an orthographic projection and lays out every item again, turning its pixel rectangle into quad
 * vertices. In each onDrawFrame the frame-wide uniforms (projection, output size, clip rectangle,
 * texture transform) are set once. Then every item active at that time gets its bitmap uploaded on
 * first use and its animation matrix applied, and is drawn with premultiplied-alpha blending.
 * Subclasses hook in through onItemBind, onItemDrawn, onSkipItem and the protected vertex and
 * texture steps.
 */
package com.video.master.gpuimage.filter;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.video.master.gpuimage.animation.Animation2;
import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.animation.VectorAnimation;
import com.video.master.gpuimage.util.GlUtils;
import com.video.master.gpuimage.watermark.WatermarkBean;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Draws image items (GLImageView) over the target with blending. An item with a texture of its
 * own (layer above 0) shows that texture; otherwise it shows the input texture. Items are laid
 * out in output pixels; each is drawn only inside drawRect, (left, right, bottom, top) of the
 * output in 0..1, which an animation set by setAnimation may move.
 */
public class OverlayFilter extends BaseFilter {
    /**
     * The per-item animation matrix moves the quad first, then the projection maps it from the
     * scaled space into clip space.
     */
    public static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "uniform mat4 u_Matrix;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat4 u_Animation_Matrix;\n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = u_Matrix * u_Animation_Matrix * position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    /**
     * gl_FragCoord divided by the output size gives 0..1 positions, tested strictly against (left,
     * right, bottom, top), so pixels exactly on an edge are discarded. u_alpha scales all four
     * channels, which gives the premultiplied colour that the ONE, ONE_MINUS_SRC_ALPHA blend
     * expects.
     */
    public static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform mediump float u_alpha;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform mediump vec4 drawRect;\n" +
            "uniform mediump float outputWidth;\n" +
            "uniform mediump float outputHeight;\n" +
            "void main()\n" +
            "{\n" +
            "  if (gl_FragCoord.x / outputWidth > drawRect.x && gl_FragCoord.x / outputWidth < drawRect.y\n" +
            "   && gl_FragCoord.y / outputHeight > drawRect.z && gl_FragCoord.y / outputHeight < drawRect.w) {\n" +
            "    gl_FragColor = u_alpha * texture2D(inputImageTexture, textureCoordinate);\n" +
            "  } else {\n" +
            "    discard;\n" +
            "  }\n" +
            "}";

    protected final List<GLImageView> items = new CopyOnWriteArrayList<>();
    protected FloatBuffer vertexBuffer;
    protected FloatBuffer texCoordBuffer;
    protected int programHandle;
    /**
     * Texture this filter created and owns, -1 when none.
     */
    protected int outputTexture = -1;
    protected int matrixLocation;
    protected int animationMatrixLocation;
    protected int alphaLocation;
    protected int drawRectLocation;
    protected int outputWidthLocation;
    protected int outputHeightLocation;
    /**
     * Stays identity until the first onOutputSizeChanged.
     */
    protected float[] projectionMatrix = new float[16];
    /**
     * Half-extents of the projection along x and y; one of the two is always 1.
     */
    protected float scaleX = 1;
    protected float scaleY = 1;
    private VectorAnimation drawRect;
    /**
     * Texture passed to the last onDrawFrame; items without a texture of their own show it.
     */
    private int inputTexture = GlUtils.NO_TEXTURE;

    public OverlayFilter() {
        this(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public OverlayFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        Matrix.setIdentityM(projectionMatrix, 0);
    }

    /**
     * Because of this, FilterGroup first draws the picture so far into the same target, and the
     * items land on top of it.
     */
    @Override
    public boolean isBlendEnabled() {
        return true;
    }

    public void addItem(GLImageView item) {
        items.add(item);
        // With a zero size, updateVertices would divide by zero, so early items wait to be laid
        // out in onOutputSizeChanged.
        if (width > 0 && height > 0) {
            layoutItem(item);
        }
    }

    public void addImageView(GLImageView item) {
        addItem(item);
    }

    public void addItems(List<? extends GLImageView> list) {
        for (GLImageView item : list) {
            addItem(item);
        }
    }

    /**
     * Replaces all items with the given ones.
     */
    public void setItems(List<? extends GLImageView> list) {
        items.clear();
        addItems(list);
    }

    /**
     * Makes the view the only item.
     */
    public void bindView(GLImageView item) {
        items.clear();
        addItem(item);
    }

    /**
     * Adds the watermark's bitmap as an item at its place and time.
     */
    public void addItemData(WatermarkBean bean) {
        // Only the bitmap is stored here; the GL texture is created later, on first draw, by
        // updateTexture.
        GLImageView item = new GLImageView();
        item.setPosX(bean.getX());
        item.setPosY(bean.getY());
        item.setWidth(bean.getWidth());
        item.setHeight(bean.getHeight());
        item.setBitmap(bean.getBitmap());
        item.setStartTime(bean.getStartTime());
        item.setEndTime(bean.getEndTime());
        addItem(item);
    }

    public List<GLImageView> getItems() {
        return items;
    }

    public void setAnimation(VectorAnimation drawRect) {
        this.drawRect = drawRect;
    }

    @Override
    public void onInit() {
        super.onInit();
        programHandle = program;
        matrixLocation = GLES20.glGetUniformLocation(program, "u_Matrix");
        animationMatrixLocation = GLES20.glGetUniformLocation(program, "u_Animation_Matrix");
        alphaLocation = GLES20.glGetUniformLocation(program, "u_alpha");
        drawRectLocation = GLES20.glGetUniformLocation(program, "drawRect");
        outputWidthLocation = GLES20.glGetUniformLocation(program, "outputWidth");
        outputHeightLocation = GLES20.glGetUniformLocation(program, "outputHeight");
        // 8 floats is 4 vertices of 2 coordinates at 4 bytes each; both buffers are null until
        // onInit, so drawing needs init first.
        vertexBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (outputTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{outputTexture}, 0);
            outputTexture = -1;
        }
    }

    /**
     * The shorter output side spans -1..1 in the projection, so items keep their aspect.
     */
    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Example 1920x1080: scaleX = 1.7778 and scaleY = 1, so the projection spans
        // -1.7778..1.7778 by -1..1.
        if (width > height) {
            scaleX = (float) width / height;
            scaleY = 1.0f;
        } else {
            scaleX = 1.0f;
            scaleY = (float) height / width;
        }
        Matrix.orthoM(projectionMatrix, 0, -scaleX, scaleX, -scaleY, scaleY, -1f, 1f);
        // The pixel-to-projection mapping just changed, so every quad is rebuilt.
        for (GLImageView item : items) {
            layoutItem(item);
        }
    }

    private void layoutItem(GLImageView item) {
        // The item receives the output size and scale before its quad is recomputed from its
        // position and size.
        item.layout(width, height, scaleX, scaleY);
        updateItem(item);
    }

    protected void updateItem(GLImageView item) {
        updateVertices(item, item.getPosX(), item.getPosY(), item.getWidth(), item.getHeight());
    }

    /**
     * Sets the item's quad from a top-left point and a size in output pixels.
     */
    protected void updateVertices(GLImageView item, float x, float y, float w, float h) {
        // Example at 1920x1080 with scaleX 1.7778, item at (960, 540) sized 192x108: x1 = 0 and y1
        // = 0, x2 = 0.2 * 1.7778 = 0.3556, y2 = -0.2. Pixel y grows downward, so y1 is the top
        // edge.
        float x1 = (x - width / 2f) / (width / 2f) * scaleX;
        float y1 = (height - y * 2f) / height * scaleY;
        float x2 = x1 + w / (width / 2f) * scaleX;
        float y2 = y1 - h / (height / 2f) * scaleY;
        // Order is bottom-left, bottom-right, top-left, top-right, the order a four-vertex
        // triangle strip needs.
        item.setVertexCoords(new float[]{x1, y2, x2, y2, x1, y1, x2, y1});
    }

    @Override
    public void onDrawFrame(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, long time) {
        // The program is made current before the queued tasks run, so they act on this filter's
        // program.
        GLES20.glUseProgram(program);
        runPendingOnDraw();
        if (!initialized || !isInTimeRange(time)) {
            return;
        }
        inputTexture = textureId;
        drawItems(time);
        // Leaves attribute arrays off and no texture bound, so the next pass starts from a known
        // state.
        GLES20.glDisableVertexAttribArray(aPositionLocation);
        GLES20.glDisableVertexAttribArray(aTexCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    protected void drawItems(long time) {
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, projectionMatrix, 0);
        GLES20.glUniform1f(outputWidthLocation, width);
        GLES20.glUniform1f(outputHeightLocation, height);
        // Default clip covers the whole output: left 0, right 1, bottom 0, top 1.
        float[] rect = {0f, 1f, 0f, 1f};
        if (drawRect != null) {
            drawRect.applyAt(time, null);
            rect = drawRect.getValues();
        }
        GLES20.glUniform4f(drawRectLocation, rect[0], rect[1], rect[2], rect[3]);
        if (textureTransform != null) {
            // Evaluated once per frame; textureCoords then reads its values for every item.
            textureTransform.applyAt(time, null);
        }
        GLES20.glEnable(GLES20.GL_BLEND);
        // Premultiplied blend: result = src + dst * (1 - src.a). An opaque white item at u_alpha
        // 0.5 gives src 0.5 in every channel, so a black destination becomes 0.5 gray.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        for (int i = 0; i < items.size(); i++) {
            GLImageView item = items.get(i);
            // Skipped items still reach onSkipItem with their index, so subclasses can follow
            // every item.
            if (!isItemActive(item, time)) {
                onSkipItem(item, i, time);
                continue;
            }
            drawItem(time, item);
        }
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    protected void drawItem(long time, GLImageView item) {
        updateTexture(item);
        GLES20.glUseProgram(program);
        onItemBind(item, time);
        fillVertexBuffer(item, time);
        // put advanced the position, and the attribute pointer must start reading at 0.
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(aPositionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(aPositionLocation);
        texCoordBuffer.clear();
        texCoordBuffer.put(textureCoords(item)).position(0);
        GLES20.glVertexAttribPointer(aTexCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(aTexCoordLocation);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // A layer above 0 is the item's own texture id; otherwise the item shows the input
        // texture.
        GLES20.glBindTexture(getTextureTarget(), item.getLayer() > 0 ? item.getLayer() : inputTexture);
        GLES20.glUniform1i(inputTextureLocation, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        onItemDrawn(item, time);
    }

    /**
     * The item's coordinates, narrowed to the texture transform when one is set.
     */
    private float[] textureCoords(GLImageView item) {
        // Works on a copy, so narrowing never changes the coordinates stored in the item.
        float[] coords = item.getTexCoordsBuffer().clone();
        if (textureTransform != null) {
            float[] t = textureTransform.getValues();
            for (int i = 0; i < coords.length; i += 2) {
                // Maps 0..1 into t[0]..t[1] on x and t[2]..t[3] on y; with t = {0.25, 0.75, 0, 1},
                // x 0 becomes 0.25 and x 1 becomes 0.75.
                coords[i] = t[0] + (t[1] - t[0]) * coords[i];
                coords[i + 1] = t[2] + (t[3] - t[2]) * coords[i + 1];
            }
        }
        return coords;
    }

    /**
     * Without time stamps an item with start and end 0 always shows, otherwise in (start, end];
     * with time stamps, in any [timeStamps[i], timeSpans[i]].
     */
    protected boolean isItemActive(GLImageView item, long time) {
        if (item.getTimeStamps() == null) {
            // With start 1000 and end 3000, time 1000 is hidden and 3000 is shown.
            return (item.getStartTime() == 0 && item.getEndTime() == 0)
                    || (time > item.getStartTime() && time <= item.getEndTime());
        }
        for (int i = 0; i < item.getTimeStamps().length; i++) {
            // Both ends are inclusive here, and timeSpans[i] is read as the end of the i-th
            // window, so it must be at least as long as timeStamps.
            if (time >= item.getTimeStamps()[i] && time <= item.getTimeSpans()[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uploads the item's bitmap as its texture when it has none yet.
     */
    protected void updateTexture(GLImageView item) {
        // A recycled or missing bitmap leaves the layer at 0 or below, and the item then draws the
        // input texture.
        if (item.getLayer() <= 0 && item.getBitmap() != null && !item.getBitmap().isRecycled()) {
            item.setLayer(GlUtils.loadBitmapTexture(item.getBitmap(), GlUtils.NO_TEXTURE, false));
        }
    }

    protected void onItemBind(GLImageView item, long time) {
        GLES20.glUniform1f(alphaLocation, item.getAlpha());
    }

    /**
     * Applies the item's animation to its matrix and puts its quad in vertexBuffer.
     */
    protected void fillVertexBuffer(GLImageView item, long time) {
        Animation2 animation = item.getAnimation();
        // Each frame's animation starts from the item's reset matrix, not from the previous
        // frame's result.
        item.resetMatrices();
        if (animation != null) {
            animation.applyAt(time, item);
        }
        GLES20.glUniformMatrix4fv(animationMatrixLocation, 1, false, item.getMatrix(), 0);
        vertexBuffer.clear();
        vertexBuffer.put(item.getVertexCoords());
    }

    /**
     * Empty hook, called for each item that is not active at this time.
     */
    protected void onSkipItem(GLImageView item, int index, long time) {
    }

    /**
     * Empty hook, called right after each item is drawn.
     */
    protected void onItemDrawn(GLImageView item, long time) {
    }
}
