/*
 * Despite its name, this binds to gLSurfaceView on one GlitchManager, reading and writing that
 * field as a mutable property reference.
 */
package com.video.master.function.edit.glitch

import android.opengl.GLSurfaceView
import java.lang.ref.SoftReference
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class GlitchFilterManagerSetPreviewFilter2(receiver: GlitchManager) :
    MutablePropertyReference0Impl(receiver, GlitchManager::class.java, "gLSurfaceView", "getGLSurfaceView()Ljava/lang/ref/SoftReference;", 0) {
    override fun get(): Any? {
        return (receiver as GlitchManager).gLSurfaceView
    }

    /**
     * Null or a non-SoftReference value throws; the generic type argument is not checked.
     */
    override fun set(value: Any?) {
        (receiver as GlitchManager).gLSurfaceView =
            value as SoftReference<GLSurfaceView>
    }
}
