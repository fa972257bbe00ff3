package com.video.master.function.edit.glitch

import com.video.master.gpuimage.filter.BaseFilter
import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Bound property reference to filterForPreview on one GlitchManager.
 */
internal class GlitchFilterManagerSetPreviewFilter1(receiver: GlitchManager) :
    MutablePropertyReference0Impl(receiver, GlitchManager::class.java, "filterForPreview", "getFilterForPreview()Lcom/video/master/gpuimage/filter/BaseFilter;", 0) {
    override fun get(): Any? {
        return (receiver as GlitchManager).filterForPreview
    }

    /**
     * The cast is to a non-null BaseFilter, so passing null or another type throws.
     */
    override fun set(value: Any?) {
        (receiver as GlitchManager).filterForPreview = value as BaseFilter
    }
}
