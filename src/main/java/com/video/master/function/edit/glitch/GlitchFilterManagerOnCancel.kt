/*
 * Bound mutable property reference to curRecordBak on one GlitchManager, reading and writing that
 * field directly.
 */
package com.video.master.function.edit.glitch

import com.video.master.function.edit.glitch.data.GlitchRecord
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class GlitchFilterManagerOnCancel(receiver: GlitchManager) :
    MutablePropertyReference0Impl(receiver, GlitchManager::class.java, "curRecordBak", "getCurRecordBak()Lcom/video/master/function/edit/glitch/data/GlitchRecord;", 0) {
    override fun get(): Any? {
        return (receiver as GlitchManager).curRecordBak
    }

    /**
     * The cast targets a non-null GlitchRecord, so null or any other type throws.
     */
    override fun set(value: Any?) {
        (receiver as GlitchManager).curRecordBak = value as GlitchRecord
    }
}
