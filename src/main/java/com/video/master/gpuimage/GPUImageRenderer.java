/*
 * Renders camera preview frames or an uploaded bitmap through a swappable BaseFilter onto a
 * GLSurfaceView, and can pass the camera texture to a VideoEncoder while recording. Callers on
 * other threads queue GL work as Runnables on runOnDraw or runOnDrawEnd, and onDrawFrame drains
 * these on the GL thread before and after the filter draws. onSurfaceCreated makes the camera
 * texture and its SurfaceTexture, and onSurfaceChanged records the output size. adjustImageScaling
 * rebuilds the quad and texture coordinates after output size, image size, rotation or scale type
 * change. startRecording queues a RecordTask that builds the encoder on the GL thread, and
 * stopRecording tears it down under the same runOnDraw monitor.
 */
package com.video.master.gpuimage;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.media.CamcorderProfile;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;

import com.video.master.application.WowApplication;
import com.video.master.av.MediaConfig;
import com.video.master.av.RecordSurfaceCallback;
import com.video.master.av.VideoEncoder;
import com.video.master.camera.CameraController;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.ChainFilter;
import com.video.master.gpuimage.filter.ExternalOesAlphaFilter;
import com.video.master.gpuimage.filter.ExternalOverlayFilter;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.GPUEmptyFilter;
import com.video.master.gpuimage.filter.older.OldFilterCallback;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.gpuimage.util.GlUtils;
import com.video.master.gpuimage.util.Rotation;
import com.video.master.gpuimage.util.TextureCoords;
import com.video.master.utils.ListUtils;
import com.video.master.utils.PreviewFilter;
import com.video.master.utils.logging.DebugLog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GPUImageRenderer implements GLSurfaceView.Renderer,Camera.PreviewCallback {
    /**
     * Full-screen quad in normalized device coordinates, as x,y pairs ordered bottom-left,
     * bottom-right, top-left, top-right; adjustImageScaling divides copies of it to letterbox the
     * image.
     */
    public static final float CUBE_VERTICES[] = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f};
    /**
     * Notified by onSurfaceChanged, so a thread waiting on it resumes once outputWidth and
     * outputHeight hold the surface size.
     */
    public final Object lock = new Object();
    /**
     * Tasks drained at the start of each non-paused onDrawFrame; its monitor also guards
     * recording, recordTask and encoder in startRecording, stopRecording and isRecording.
     */
    private final Queue<Runnable> runOnDraw;
    /**
     * Tasks drained after the filter has drawn, so they see the frame that was just rendered.
     */
    private final Queue<Runnable> runOnDrawEnd;
    /**
     * Vertex and texture coordinate buffers are direct and in native byte order because GL reads
     * them; adjustImageScaling rewrites both in place.
     */
    private final FloatBuffer cubeBuffer;
    private final FloatBuffer textureBuffer;
    /**
     * onDrawFrame clamps every timestamp to lie strictly between these two values.
     */
    private long timeRangeStart;
    private long timeRangeEnd;
    private BaseFilter filter;
    private FrameCaptureListener frameCaptureListener;
    /**
     * When non-zero, passed to the filter instead of the computed timestamp.
     */
    private long forcedTimestamp;
    private PreviewFilter previewFilter;
    private IntBuffer previewBuffer;

    /**
     * Source size used for the aspect ratio; set by setImage, setInputSize and the first preview
     * frame of a new size.
     */
    private int imageWidth;
    private int imageHeight;
    int outputWidth;
    int outputHeight;
    /**
     * 1 when setImage added a transparent column to an odd-width bitmap, otherwise 0.
     */
    private int widthPadding;
    /**
     * -1 means no bitmap texture is allocated; GlUtils receives the current id so it can reuse it.
     */
    private int bitmapTextureId = -1;
    /**
     * Texture name backing surfaceTexture, generated in onSurfaceCreated; destroy sets it to -1.
     */
    int cameraTextureId = 0;
    SurfaceTexture surfaceTexture = null;
    private GPUImageScaleType scaleType = GPUImageScaleType.NONE;
    Rotation rotation;
    boolean flipHorizontal;
    boolean flipVertical;
    /**
     * Set by setScaleTypeForced and consumed at the start of the next drawn frame, which calls
     * adjustImageScaling.
     */
    private boolean sizeDirty = false;
    private float clearRed = 0.0f;
    private float clearGreen = 0.0f;
    private float clearBlue = 0.0f;
    /**
     * Fixed timestamp used when useSystemTime is false.
     */
    private long timeStamp = 0;
    /**
     * When useSystemTime is true, each frame's timestamp is the current wall-clock millis minus
     * this base.
     */
    private long timeStampBase = 0;
    private boolean useSystemTime = false;
    private boolean recording;

    BaseFilter recordingFilter;
    VideoEncoder encoder;
    FloatBuffer recordCubeBuffer;
    FloatBuffer recordTextureBuffer;
    private Runnable recordTask;

    /**
     * wasPaused keeps the black-frame path for one frame after resuming: with paused true the
     * frame clears to black and sets wasPaused; after setPaused(false) the next frame still clears
     * to black and resets wasPaused, and only the frame after that draws the filter.
     */
    private boolean paused, wasPaused;
    GpuRenderListener rendererListener;

    /**
     * textureBuffer is filled by the setRotationAndFlip call, which reaches adjustImageScaling; at
     * that point image and output sizes are zero, so the zero-size guard there shrinks the quad
     * until real sizes arrive.
     */
    public GPUImageRenderer(BaseFilter filter) {
        this.filter = filter;
        runOnDraw = new LinkedList();
        runOnDrawEnd = new LinkedList();
        cubeBuffer = ByteBuffer.allocateDirect(CUBE_VERTICES.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        cubeBuffer.put(CUBE_VERTICES).position(0);

        textureBuffer = ByteBuffer.allocateDirect(TextureCoords.TEXTURE_COORDS.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        setRotationAndFlip(Rotation.NORMAL, false, false);
    }

    /**
     * Runs on the GL thread at the next drawn frame; resetting the id to -1 makes the next upload
     * allocate a new texture.
     */
    public void deleteBitmapTexture() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glDeleteTextures(1, new int[]{bitmapTextureId}, 0);
                bitmapTextureId = -1;
            }
        });
    }

    /**
     * The filter is destroyed on the GL thread, where its GL objects can be released.
     */
    public void destroyFilter(final BaseFilter filter) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                System.out.println("Destroy filter in render....");
                filter.destroy();
            }
        });
    }

    /**
     * Returns without queueing anything when ListUtils reports the list empty; otherwise all
     * filters are destroyed in one GL-thread task.
     */
    void destroyFilters(final List<BaseFilter> filters) {
        if (ListUtils.isEmpty(filters)) {
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                for (BaseFilter filter : filters) {
                    filter.destroy();
                }
            }
        });
    }

    protected int getOutputHeight() {
        return outputHeight;
    }

    protected int getOutputWidth() {
        return outputWidth;
    }

    public GPUImageScaleType getScaleType() {
        return scaleType;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /**
     * Reads the flag under the runOnDraw monitor, which startRecording and stopRecording also hold
     * while changing it.
     */
    public boolean isRecording() {
        synchronized (runOnDraw) {
            return recording;
        }
    }

    /**
     * Issues GL calls directly, so it needs the GL context current on the calling thread; the
     * display filter is destroyed first, then both textures, each marked -1 afterwards.
     */
    public void destroy() {
        filter.destroy();

        if (cameraTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{cameraTextureId}, 0);
            cameraTextureId = -1;
        }

        if (bitmapTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{bitmapTextureId}, 0);
            bitmapTextureId = -1;
        }
    }

    /**
     * Enqueueing blocks while runAll is draining this queue, because both lock the queue itself.
     */
    protected void runOnDraw(final Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.add(runnable);
        }
    }

    protected void runOnDrawEnd(final Runnable runnable) {
        synchronized (runOnDrawEnd) {
            runOnDrawEnd.add(runnable);
        }
    }

    /**
     * The color is stored as well as queued, so onSurfaceCreated applies it again when the GL
     * context is recreated.
     */
    public void setBackgroundColor(float red, float green, float blue) {
        clearRed = red;
        clearGreen = green;
        clearBlue = blue;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glClearColor(clearRed, clearGreen, clearBlue, 1);
            }
        });
    }

    public void setFilter(final BaseFilter filter) {
        setFilterWithCallback(filter, null);
    }

    /**
     * The swap runs on the GL thread before the frame draws: the old filter is destroyed, the new
     * one is initialized, bound and given the current output size, so it is ready for that same
     * frame's draw; the callback then runs on the GL thread.
     */
    public void setFilterWithCallback(final BaseFilter filter, final GPUImage.FilterListener callback) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                final BaseFilter oldFilter = GPUImageRenderer.this.filter;
                GPUImageRenderer.this.filter = filter;
                if (oldFilter != null) {
                    oldFilter.destroy();
                }

                GPUImageRenderer.this.filter.init();
                GLES20.glUseProgram(GPUImageRenderer.this.filter.getProgram());
                GPUImageRenderer.this.filter.onOutputSizeChanged(outputWidth, outputHeight);

                if (callback != null) {
                    callback.onFilterChanged();
                }
            }
        });
    }

    public void setFrameCaptureListener(FrameCaptureListener listener) {
        frameCaptureListener = listener;
    }

    /**
     * A null bitmap is ignored. For a 101x50 bitmap the upload uses a 102x50 copy, but imageWidth
     * stays 101, so scaling follows the original size; the padded copy is recycled right after
     * upload.
     */
    public void setImage(final Bitmap bitmap, final boolean recycle) {
        if (bitmap == null) {
            return;
        }

        runOnDraw(new Runnable() {
            @Override
            public void run() {
                Bitmap resizedBitmap = null;
                // odd widths are padded by one transparent column
                if (bitmap.getWidth() % 2 == 1) {
                    resizedBitmap =
                            Bitmap.createBitmap(bitmap.getWidth() + 1, bitmap.getHeight(), Bitmap.Config.ARGB_8888);

                    Canvas can = new Canvas(resizedBitmap);
                    can.drawARGB(0, 0, 0, 0);
                    can.drawBitmap(bitmap, 0, 0, null);
                    widthPadding = 1;
                } else {
                    widthPadding = 0;
                }

                bitmapTextureId =
                        GlUtils.loadBitmapTexture((resizedBitmap != null ? resizedBitmap : bitmap), bitmapTextureId,
                                recycle);
                if (resizedBitmap != null) {
                    resizedBitmap.recycle();
                }
                imageWidth = bitmap.getWidth();
                imageHeight = bitmap.getHeight();
                adjustImageScaling();
            }
        });
    }

    public void setInputSize(int w, int h) {
        imageWidth = w;
        imageHeight = h;
    }

    /**
     * Recomputes the coordinates at once on the caller's thread rather than through the draw
     * queue.
     */
    public void setRotation(final Rotation rotation) {
        this.rotation = rotation;
        adjustImageScaling();
    }

    public void setRotationAndFlip(final Rotation rotation, final boolean flipHorizontal, final boolean flipVertical) {
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        setRotation(rotation);
    }

    /**
     * The arguments are crossed over: x becomes the vertical flip and y the horizontal flip.
     */
    public void setRotationFlipped(final Rotation rotation, final boolean x, final boolean y) {
        setRotationAndFlip(rotation, y, x);
    }

    public void setForcedTimestamp(final long timestamp) {
        forcedTimestamp = timestamp;
    }

    public void setScaleType(GPUImageScaleType scaleType) {
        setScaleTypeForced(scaleType, false);
    }

    /**
     * Only marks the coordinates stale when forced or the type really changes; the rebuild happens
     * on the next drawn frame.
     */
    public void setScaleTypeForced(GPUImageScaleType scaleType, boolean forced) {
        sizeDirty = (forced || this.scaleType != scaleType);
        this.scaleType = scaleType;
    }

    public void setRendererListener(GpuRenderListener rendererListener) {
        this.rendererListener = rendererListener;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setTimeRange(long start, long end) {
        timeRangeStart = start;
        timeRangeEnd = end;
        if (DebugLog.enabled) {
            DebugLog.verbose("TimeManager_Gpu", "Update TimeRange:[" + start + ", " + end + "]");
        }
    }

    /**
     * Holds the controller's monitor while it opens the camera, points its preview at
     * surfaceTexture and starts it. Any failure is printed and the unlock task is still queued.
     * Because paused frames return before draining runOnDrawEnd, that task runs only at the end of
     * the first frame drawn after resuming.
     */
    public void startPreview(final CameraController cameraController) {
        synchronized (cameraController) {
            try {
                if (bitmapTextureId != -1) {
                    deleteBitmapTexture();
                }

                if (previewFilter == null) {
                    previewFilter = new PreviewFilter(WowApplication.getApp());
                }

                cameraController.prepareCamera();
                Camera cam = cameraController.getCamera();
                cam.setPreviewTexture(surfaceTexture);
                Camera.Size s = cam.getParameters().getPreviewSize();
                // Three callback buffers are queued, each sized for one NV21 frame at 12 bits per
                // pixel; a 1280x720 preview gets 1280*720*12/8 = 1,382,400 bytes each.
                for (int i = 0; i < 3; i++) {
                    cam.addCallbackBuffer(new byte[(int) (s.width * s.height
                            * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8.0f)]);
                }
                cam.setPreviewCallbackWithBuffer(this);
                cam.startPreview();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (paused) {
                runOnDrawEnd(new Runnable() {
                    @Override
                    public void run() {
                        cameraController.lockPreview();
                        cameraController.unlockPreview();
                    }
                });
            } else {
                runOnDrawEnd(new Runnable() {
                    @Override
                    public void run() {
                        cameraController.unlockPreview();
                    }
                });
            }
        }
    }

    /**
     * recordingFilter keeps the current display filter so the encoder's first frame can be drawn
     * with it. recording turns true at once, but encoder stays null until the queued RecordTask
     * runs on the GL thread, so code that checks recording also checks encoder.
     */
    public void startRecording(BaseFilter overlayFilter, int rotation, boolean flip, File file, CamcorderProfile profile,
            Location location, boolean with_audio) {
        synchronized (runOnDraw) {
            recordingFilter = filter;
            runOnDraw(recordTask = new RecordTask(this, profile, rotation, flip, file, with_audio , location,
                    overlayFilter));
            recording = true;
        }
    }


    /**
     * If the RecordTask has not run yet, removing it from the queue means no encoder is ever
     * built; otherwise the existing encoder is ended, signalled once more and released.
     */
    public void stopRecording() {
        synchronized (runOnDraw) {
            runOnDraw.remove(recordTask);
            recordTask = null;
            if (encoder != null) {
                encoder.signalEnd();
                encoder.runOnEncoder(null);
                encoder.release();
                encoder = null;
            }
            recording = false;
        }
    }

    /**
     * With system time, the base makes later frames report elapsed time from the given value:
     * timeStamp 500 set at wall clock 10000 gives base 9500, and a frame drawn at 10200 reports
     * 700.
     */
    public void setTimestamp(long timeStamp, boolean useSystemTime) {
        this.useSystemTime = useSystemTime;
        if (useSystemTime) {
            this.timeStampBase = System.currentTimeMillis() - timeStamp;
            DebugLog.verbose("TimeManager_Gpu", "update TimeStamp:" + timeStampBase);
        } else {
            this.timeStamp = timeStamp;
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // While paused, the frame is cleared to black and the newest camera frame is still latched
        // so the SurfaceTexture keeps advancing; queued tasks wait in both queues until drawing
        // resumes.
        if (paused || wasPaused) {
            gl.glClearColor(0, 0, 0, 1);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
            wasPaused = paused;
            try {
                if (surfaceTexture != null) {
                    surfaceTexture.updateTexImage();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return;
        }

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        if (sizeDirty) {
            adjustImageScaling();
        }
        // Queued tasks run after the clear and any rescale but before the texture update and draw,
        // so filter swaps and uploads take effect in this frame; tasks they enqueue on the GL
        // thread are drained in the same pass.
        runAll(runOnDraw);

        if (surfaceTexture != null) {
            surfaceTexture.updateTexImage();
        }
        long timeStamp;
        if (useSystemTime) {
            timeStamp = System.currentTimeMillis() - timeStampBase;
        } else {
            timeStamp = this.timeStamp;
        }
        // timestamp时间戳在区间:[timeRangeStart, timeRangeEnd] 外的需要修改
        if (timeStamp <= timeRangeStart) {
            timeStamp = timeRangeStart + 1;
        }
        if (timeStamp >= timeRangeEnd) {
            timeStamp = timeRangeEnd - 1;
        }

        if (DebugLog.enabled) {
            DebugLog.verbose("TimeManager_Gpu", "Gpu Render TimeStamp:" + timeStamp);
        }

        // Pass-through filters sample the camera texture; every other filter samples the bitmap
        // texture.
        int cameraTexture = isPassThrough(filter) ? cameraTextureId : bitmapTextureId;
        filter.onDrawFrame(cameraTexture, cubeBuffer, textureBuffer, forcedTimestamp == 0 ? timeStamp : forcedTimestamp);

        runAll(runOnDrawEnd);

        // Reads back the framebuffer the filter just drew at the full output size.
        if (frameCaptureListener != null && frameCaptureListener.shouldCapture()) {
            frameCaptureListener.onFrameCaptured(readBitmapFromGL(outputWidth, outputHeight));
        }

    }

    // filters that sample the camera texture directly instead of the bitmap texture
    private boolean isPassThrough(BaseFilter f) {
        if (f == null) {
            return false;
        }

        if (f.getClass() == GPUEmptyFilter.class
                || f.getClass() == ChainFilter.class
                || f.getClass() == ExternalOverlayFilter.class
                || f.getClass() == ExternalOesAlphaFilter.class) {
            return true;
        }

        if (f instanceof FilterGroup) {
            FilterGroup group = (FilterGroup) f;
            return group.getFilterList().size() > 0 &&
                    isPassThrough(group.getFilterList().get(0));
        }

        return false;
    }

    /**
     * glReadPixels returns rows bottom-up, so the loop flips them vertically: with height 4,
     * source row 0 lands in row 3. Each call allocates two width*height int arrays.
     */
    private static Bitmap readBitmapFromGL(int width, int height) {
        int pixelBuffer[] = new int[width * height];
        IntBuffer buffer = IntBuffer.allocate(width * height);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        int pixelArray[] = buffer.array();
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                pixelBuffer[(height - i - 1) * width + j] = pixelArray[i * width + j];
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(IntBuffer.wrap(pixelBuffer));
        return bitmap;
    }

    /**
     * The preview size is read from the camera on each frame, and the frame is dropped if reading
     * it throws.
     */
    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
        if (DebugLog.enabled) {
            DebugLog.verbose("FaceDetect", "onPreviewFrame");
        }
        Camera.Size s;
        try {
            s = camera.getParameters().getPreviewSize();
        } catch (Exception e) {
            return;
        }

        // Allocated once, at the size of the first preview frame.
        if (previewBuffer == null) {
            previewBuffer = IntBuffer.allocate(s.width * s.height);
        }
        // 将视频的预览数据返回buffer以循环使用，不然会出现只能接收到一定数量的预览帧数据
        camera.addCallbackBuffer(data);
        // Uploads previewBuffer into the bitmap texture and, when the preview size differs from
        // the current image size, rescales the coordinates.
        Runnable task = () -> {
            bitmapTextureId =GlUtils.loadTextureFromBuffer(previewBuffer, s, bitmapTextureId);
            if (imageWidth != s.width || imageHeight != s.height) {
                imageWidth = s.width;
                imageHeight = s.height;
                adjustImageScaling();
            }
        };
        // The encoder is read into a local once, so a concurrent stopRecording setting it to null
        // cannot break the check and the call that follows.
        final VideoEncoder currentEncoder = encoder;
        if (isRecording() && currentEncoder != null) {
            currentEncoder.runOnEncoder(task);
        } else {
            // When tasks are already pending, this frame's upload is skipped rather than queued,
            // so preview frames cannot pile up behind a slow GL thread.
            if (runOnDraw.isEmpty()) {
                runOnDraw(task);
            }
            if (rendererListener != null) {
                rendererListener.onFrameTimestamp(0);
            }
        }
    }

    /**
     * Runs on the GL thread: sets the viewport, passes the new size to the filter, rebuilds the
     * coordinates, then wakes threads waiting on lock before telling the listener.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        outputWidth = width;
        outputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(filter.getProgram());
        filter.onOutputSizeChanged(width, height);
        adjustImageScaling();
        synchronized (lock) {
            lock.notifyAll();
        }
        if (rendererListener != null) {
            rendererListener.onSurfaceSizeChanged(width, height);
        }
    }

    /**
     * The camera texture and SurfaceTexture are created before the listener receives them; the
     * filter's init here needs the context that was just created.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        createSurfaceTexture();
        GLES20.glClearColor(clearRed, clearGreen, clearBlue, 1);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        filter.init();

        if (rendererListener != null) {
            rendererListener.onTextureReady(surfaceTexture);
        }
    }

    /**
     * Picks the larger of the two scale factors so the scaled image covers the output. Example:
     * output 1080x1920 with ROTATION_90 becomes 1920x1080; image 640x480 gives ratios 3 and 2.25,
     * so 1920x1440, ratioWidth 1 and ratioHeight 1.333.
     */
    private void adjustImageScaling() {
        sizeDirty = false;
        float outputWidth = this.outputWidth;
        float outputHeight = this.outputHeight;
        // output dimensions are swapped for 90 and 270 degree rotations
        if (isRotated90()) {
            outputWidth = this.outputHeight;
            outputHeight = this.outputWidth;
        }

        float ratio1 = outputWidth / imageWidth;
        float ratio2 = outputHeight / imageHeight;

        float ratioMax = Math.max(ratio1, ratio2);
        int imageWidthNew = Math.round(imageWidth * ratioMax);
        int imageHeightNew = Math.round(imageHeight * ratioMax);
        float ratioWidth = imageWidthNew / outputWidth;
        float ratioHeight = imageHeightNew / outputHeight;
        // With no image size yet, ratios of 10000 collapse the quad to nearly a point in the
        // non-FULL branch instead of stretching an unknown image.
        if (imageWidth == 0 && imageHeight == 0) {
            ratioHeight = 10000;
            ratioWidth = 10000;
        }

        float[] cubeBall = CUBE_VERTICES;
        float[] textureCords = TextureCoords.getCoords(rotation, flipHorizontal, flipVertical);

        // FULL crops the texture to fill the output: in the example, the vertical inset is (1 -
        // 1/1.333)/2 = 0.125, so texture coordinates run from 0.125 to 0.875 on that axis.
        if (scaleType == GPUImageScaleType.FULL) {
            float distHorizontal = (1 - 1 / ratioWidth) / 2;
            float distVertical = (1 - 1 / ratioHeight) / 2;
            textureCords = new float[]{
                    pickCoordinate(textureCords[0], distHorizontal),
                    pickCoordinate(textureCords[1], distVertical),
                    pickCoordinate(textureCords[2], distHorizontal),
                    pickCoordinate(textureCords[3], distVertical),
                    pickCoordinate(textureCords[4], distHorizontal),
                    pickCoordinate(textureCords[5], distVertical),
                    pickCoordinate(textureCords[6], distHorizontal),
                    pickCoordinate(textureCords[7], distVertical),
            };
        } else {
            // Other scale types shrink the quad instead; after the swap for rotation, the example
            // gives x = ±1 and y = ±1/1.333 = ±0.75, leaving bars above and below.
            if (isRotated90()) {
                float temp = ratioWidth;
                ratioWidth = ratioHeight;
                ratioHeight = temp;
            }
            cubeBall = new float[8];

            cubeBall[0] = CUBE_VERTICES[0] / ratioHeight;
            cubeBall[1] = CUBE_VERTICES[1] / ratioWidth;
            cubeBall[2] = CUBE_VERTICES[2] / ratioHeight;
            cubeBall[3] = CUBE_VERTICES[3] / ratioWidth;
            cubeBall[4] = CUBE_VERTICES[4] / ratioHeight;
            cubeBall[5] = CUBE_VERTICES[5] / ratioWidth;
            cubeBall[6] = CUBE_VERTICES[6] / ratioHeight;
            cubeBall[7] = CUBE_VERTICES[7] / ratioWidth;
        }
        DebugLog.info("GPUImage", "顶点坐标: " + Arrays.toString(cubeBall));
        DebugLog.info("GPUImage", "纹理坐标: " + Arrays.toString(textureCords));
        // Each buffer is cleared, refilled and rewound to position 0 so the filter reads all eight
        // values from the start.
        cubeBuffer.clear();
        cubeBuffer.put(cubeBall).position(0);
        textureBuffer.clear();
        textureBuffer.put(textureCords).position(0);
    }

    /**
     * Any non-zero coordinate is treated as the far edge: with inset 0.125, 0 becomes 0.125 and 1
     * becomes 0.875.
     */
    private float pickCoordinate(float coordinate, float ratio) {
        return coordinate != 0.0f ? 1 - ratio : ratio;
    }

    private boolean isRotated90() {
        return rotation == Rotation.ROTATION_270 ||
                rotation == Rotation.ROTATION_90;
    }

    /**
     * Holds the queue's monitor for the whole drain, so other threads block on enqueueing
     * meanwhile; tasks that the GL thread adds while draining run in the same pass.
     */
    private void runAll(Queue<Runnable> queue) {
        synchronized (queue) {
            while (!queue.isEmpty()) {
                queue.poll().run();
            }
        }
    }

    /**
     * While recording with a live encoder, each camera frame signals the encoder; otherwise the
     * listener receives the SurfaceTexture timestamp, which is in nanoseconds.
     */
    private void createSurfaceTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        cameraTextureId = textures[0];
        surfaceTexture = new SurfaceTexture(cameraTextureId);
        surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture st) {
                final VideoEncoder currentEncoder = encoder;
                if (isRecording() && currentEncoder != null) {
                    currentEncoder.runOnEncoder(null);
                } else if (rendererListener != null) {
                    rendererListener.onFrameTimestamp(st.getTimestamp());
                }
            }
        });
    }

    public void setLegacyFilter(OldFilterCallback callback) {

    }

    /**
     * Runs once on the GL thread through runOnDraw: it builds the recording coordinate buffers and
     * media config, then creates the encoder whose callback draws each recorded frame with the
     * overlay filter.
     */
    class RecordTask implements Runnable {

        final GPUImageRenderer renderer;
        final CamcorderProfile profile;
        final int uiRotation;
        final boolean flip;
        final File outputFile;
        final boolean enableAudio;
        final Location location;
        final BaseFilter filter;

        RecordTask(GPUImageRenderer renderer, CamcorderProfile profile, int uiRotation, boolean flip,
                File outputFile, boolean enableAudio, Location location, BaseFilter overlayFilter) {
            this.renderer = renderer;
            this.profile = profile;
            this.uiRotation = uiRotation;
            this.flip = flip;
            this.outputFile = outputFile;
            this.enableAudio = enableAudio;
            this.location = location;
            this.filter = overlayFilter;
        }

        @Override
        public void run() {
            final int videoFrameWidth = profile.videoFrameWidth;
            final int videoFrameHeight = profile.videoFrameHeight;

            DebugLog.verbose("Renderer", "mRotation=" + renderer.rotation.asInt() + " uiRotation=" + uiRotation);
            DebugLog.verbose("Renderer", "profile width=" + videoFrameWidth + " height=" + videoFrameHeight);
            DebugLog.verbose("Renderer", "Output width=" + renderer.outputWidth + " height=" + renderer.outputHeight);
            DebugLog.verbose("Renderer", "是否需要180°翻转 : " + flip);

            // The recording quad is never letterboxed, and its texture coordinates come from the
            // rotation and flips in effect when the task runs; later rotation changes do not
            // update them.
            renderer.recordCubeBuffer = ByteBuffer.allocateDirect(CUBE_VERTICES.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
            renderer.recordCubeBuffer.put(CUBE_VERTICES).position(0);

            renderer.recordTextureBuffer = ByteBuffer.allocateDirect(TextureCoords.TEXTURE_COORDS.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();

            final float[] textureCoords = TextureCoords.getCoords(renderer.rotation, renderer.flipHorizontal,
                    renderer.flipVertical);
            renderer.recordTextureBuffer.clear();
            renderer.recordTextureBuffer.put(textureCoords).position(0);

            boolean withAudio = enableAudio;
            MediaConfig.Builder builder = new MediaConfig.Builder(outputFile.getAbsolutePath(), withAudio);
            // Width and height are passed swapped relative to the profile, and the overlay filter
            // below is sized the same way.
            builder.setVideoSize(videoFrameHeight, videoFrameWidth);
            builder.setOrientation(0);
            builder.setVideoBitRate(profile.videoBitRate);
            builder.setAudioBitRate(profile.audioBitRate);
            builder.setAudioSampleRate(profile.audioSampleRate);
            if (location != null) {
                float latitude = (float) location.getLatitude();
                float longitude = (float) location.getLongitude();
                builder.setLocation(latitude, longitude);
            }

            final MediaConfig config = builder.build();
            try {
                renderer.encoder = new VideoEncoder(config, new RecordSurfaceCallback(){
                    private boolean started;

                    @Override
                    public SurfaceTexture getSurfaceTexture() {
                        return renderer.surfaceTexture;
                    }

                    @Override
                    public void onFrameReady(boolean released) {
                        if (released) {
                            return;
                        }
                        // Once started or already initialized, each frame is drawn with the
                        // overlay filter; no timestamp is passed.
                        if (started || filter.isInitialized()) {
                            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                            filter.onDrawFrame(renderer.cameraTextureId, renderer.recordCubeBuffer, renderer.recordTextureBuffer, 0);
                        } else {
                            // first frame: set up the overlay filter and draw with the previous one
                            started = true;
                            filter.init();
                            filter.onOutputSizeChanged(videoFrameHeight, videoFrameWidth);
                            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                            // recordingFilter here is the display filter captured by
                            // startRecording, used for this frame only; it is then replaced by the
                            // overlay filter.
                            if (recordingFilter != null) {
                                recordingFilter.onDrawFrame(renderer.cameraTextureId, renderer.recordCubeBuffer, renderer.recordTextureBuffer, 0);
                            }
                            recordingFilter = filter;
                        }
                    }

                    @Override
                    public void notifyTimestamp() {
                        if (rendererListener != null) {
                            rendererListener.onFrameTimestamp(getSurfaceTexture().getTimestamp());
                        }
                    }

                    @Override
                    public void release() {
                        filter.destroy();
                        recordingFilter = null;
                    }
                });
                renderer.encoder.start();
                renderer.encoder.stop();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }
}
