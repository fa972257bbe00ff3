/*
 * A Runnable that clears FrameAnimationFilter's texture cache, queued onto the GL thread when the
 * surface detaches.
 */
package com.video.master.function.template.editpage.module

import com.video.master.gpuimage.filter.FrameAnimationFilter

internal object ReleaseGlRunnable : Runnable {
    override fun run() {
        FrameAnimationFilter.clearTextureCache()
    }
}
