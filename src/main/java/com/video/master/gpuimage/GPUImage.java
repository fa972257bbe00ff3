package com.video.master.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLSurfaceView;

import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.GPUEmptyFilter;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.gpuimage.util.Rotation;

import java.util.List;

/**
 * Shows a GPUImageRenderer in a GLSurfaceView that draws on request, and passes the player's
 * state (time, range, sizes, rotation) on to it.
 */
public class GPUImage {
    /**
     * Told on the GL thread once a new filter is set up.
     */
    public interface FilterListener {
        void onFilterChanged();
    }

    private final GPUImageRenderer renderer;
    private GLSurfaceView glSurfaceView;

    /**
     * The renderer starts with the pass-through filter for the video texture.
     */
    public GPUImage(Context context) {
        renderer = new GPUImageRenderer(new GPUEmptyFilter());
    }

    /**
     * Draws the bitmap through the filter off screen, at the bitmap's size, and returns the
     * result. Runs on the calling thread with a GL context of its own; the filter is destroyed
     * afterwards.
     */
    public static Bitmap applyFilter(Bitmap bitmap, BaseFilter filter) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(display, version, 0, version, 1);
        int[] configAttribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        EGL14.eglChooseConfig(display, configAttribs, 0, configs, 0, 1, numConfigs, 0);
        EGLContext eglContext = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(display, surface, surface, eglContext);
        try {
            GPUImageRenderer renderer = new GPUImageRenderer(filter);
            final Bitmap[] result = new Bitmap[1];
            renderer.setFrameCaptureListener(new FrameCaptureListener() {
                @Override
                public boolean shouldCapture() {
                    return result[0] == null;
                }

                @Override
                public void onFrameCaptured(Bitmap captured) {
                    result[0] = captured;
                }
            });
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, width, height);
            renderer.setImage(bitmap, false);
            renderer.onDrawFrame(null);
            renderer.destroy();
            renderer.getSurfaceTexture().release();
            return result[0];
        } finally {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, eglContext);
        }
    }

    /**
     * The view gets a GLES 2 context with alpha and draws only when asked (requestRender).
     */
    public void setGLSurfaceView(GLSurfaceView view) {
        glSurfaceView = view;
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        glSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        glSurfaceView.setRenderer(renderer);
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        glSurfaceView.requestRender();
    }

    public void requestRender() {
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
    }

    /**
     * Colour (0..1 per channel) that the output is cleared to before drawing.
     */
    public void setBackgroundColor(float red, float green, float blue) {
        renderer.setBackgroundColor(red, green, blue);
        requestRender();
    }

    public void setFilter(BaseFilter filter) {
        renderer.setFilter(filter);
        requestRender();
    }

    public void setFilterWithCallback(BaseFilter filter, FilterListener listener) {
        renderer.setFilterWithCallback(filter, listener);
        requestRender();
    }

    /**
     * The filters are destroyed on the GL thread at the next frame.
     */
    public void destroyFilters(List<BaseFilter> filters) {
        renderer.destroyFilters(filters);
    }

    /**
     * Colour (0..1 each) the frame is cleared to, seen where the picture does not cover it.
     */
    public void setBackgroundColor(float red, float green, float blue) {
        renderer.setBackgroundColor(red, green, blue);
        requestRender();
    }

    /**
     * Runs the task on the GL thread before the next frame.
     */
    public void runOnDraw(Runnable runnable) {
        renderer.runOnDraw(runnable);
    }

    public void setRenderListener(GpuRenderListener listener) {
        renderer.setRendererListener(listener);
    }

    /**
     * With forced, the scaling is worked out again at the next frame even if the type is the same.
     */
    public void setScaleType(GPUImageScaleType scaleType, boolean forced) {
        renderer.setScaleTypeForced(scaleType, forced);
    }

    /**
     * Size of the picture drawn (the video frame); the scaling follows at the next frame.
     */
    public void setImageSize(int width, int height) {
        renderer.setInputSize(width, height);
        renderer.setScaleTypeForced(renderer.getScaleType(), true);
    }

    /**
     * Size drawn into until the surface reports its own.
     */
    public void setOutputSize(int width, int height) {
        renderer.outputWidth = width;
        renderer.outputHeight = height;
        renderer.setScaleTypeForced(renderer.getScaleType(), true);
    }

    public void setRotation(Rotation rotation) {
        renderer.setRotation(rotation);
    }

    /**
     * Frame times are kept inside (start, end).
     */
    public void setTimeRange(long start, long end) {
        renderer.setTimeRange(start, end);
    }

    /**
     * The player's position in ms; while playing, the frame time runs on from it by the clock.
     */
    public void updatePlayState(long position, boolean playing) {
        renderer.setTimestamp(position, playing);
    }
}
