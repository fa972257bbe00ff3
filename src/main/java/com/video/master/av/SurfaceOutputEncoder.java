package com.video.master.av;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.view.Surface;

/**
 * An EGL window surface over an encoder's input surface: what is drawn while it is current goes
 * to the encoder on each swap, stamped with the last presentation time set.
 */
public class SurfaceOutputEncoder {
    private final EglCore eglCore;
    private Surface surface;
    private EGLSurface eglSurface;

    public SurfaceOutputEncoder(EglCore eglCore, Surface surface) {
        this.eglCore = eglCore;
        this.surface = surface;
        eglSurface = eglCore.createWindowSurface(surface);
    }

    /**
     * Makes the surface current and the viewport cover it, ready for the first frame.
     */
    public void setup() {
        makeCurrent();
        // glViewport applies to the current context, so it is set after makeCurrent, sized to the
        // encoder surface.
        GLES20.glViewport(0, 0, eglCore.querySurface(eglSurface, EGL14.EGL_WIDTH),
                eglCore.querySurface(eglSurface, EGL14.EGL_HEIGHT));
    }

    public void makeCurrent() {
        eglCore.makeCurrent(eglSurface);
    }

    public boolean swapBuffers() {
        return eglCore.swapBuffers(eglSurface);
    }

    /**
     * @param nsecs presentation time of the next swapped frame, in nanoseconds
     */
    public void setPresentationTime(long nsecs) {
        // Must come before swapBuffers, since the swap hands the frame to the encoder.
        eglCore.setPresentationTime(eglSurface, nsecs);
    }

    /**
     * Frees the EGL surface and the encoder's input surface under it.
     */
    public void release() {
        // Fields are nulled so a second release does nothing; the EglCore itself stays with the
        // caller.
        if (eglSurface != null) {
            eglCore.releaseSurface(eglSurface);
            eglSurface = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }
}
