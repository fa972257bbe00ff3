package com.video.master.function.edit.glitch

import com.video.master.gpuimage.filter.BaseFilter
import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Bound property reference to filterForPreview, which goes through static accessors on
 * GlitchManager instead of the receiver's members.
 */
internal class GlitchFilterManagerSetPreviewFilter1(receiver: GlitchManager) :
    MutablePropertyReference0Impl(receiver, GlitchManager::class.java, "filterForPreview", "getFilterForPreview()Lcom/video/master/gpuimage/filter/BaseFilter;", 0) {
    override fun get(): Any? {
        return GlitchManager.getFilterForPreview((receiver as GlitchManager))
    }

    /**
     * The cast is to a non-null BaseFilter, so passing null or another type throws.
     */
    override fun set(value: Any?) {
        GlitchManager.setFilterForPreview((receiver as GlitchManager), value as BaseFilter)
    }
}
