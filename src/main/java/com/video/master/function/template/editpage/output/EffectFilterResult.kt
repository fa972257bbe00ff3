/*
 * Pairs an optional filter with the status that produced it; both default to null.
 */
package com.video.master.function.template.editpage.output

import com.video.master.function.template.repo.entity.Status
import com.video.master.gpuimage.filter.BaseFilter

data class EffectFilterResult(
    val filter: BaseFilter? = null, val effectResult: Status? = null
)
