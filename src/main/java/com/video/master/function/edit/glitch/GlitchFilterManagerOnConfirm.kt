/*
 * Bound mutable property reference to curRecord on one GlitchManager, reading and writing that
 * field directly.
 */
package com.video.master.function.edit.glitch

import com.video.master.function.edit.glitch.data.GlitchRecord
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class GlitchFilterManagerOnConfirm(receiver: GlitchManager) :
    MutablePropertyReference0Impl(receiver, GlitchManager::class.java, "curRecord", "getCurRecord()Lcom/video/master/function/edit/glitch/data/GlitchRecord;", 0) {
    override fun get(): Any? {
        return (receiver as GlitchManager).curRecord
    }

    /**
     * Casting to non-null GlitchRecord means null or another type throws here.
     */
    override fun set(value: Any?) {
        (receiver as GlitchManager).curRecord = value as GlitchRecord
    }
}
