/*
 * Groups a SwirlFilter followed by a plain BaseFilter, added in that order.
 */
package com.video.master.gpuimage.effect.shader

import com.video.master.gpuimage.filter.BaseFilter
import com.video.master.gpuimage.filter.FilterGroup

class SwirlFilterGroup : FilterGroup() {
    init {
        addFilter(SwirlFilter())
        addFilter(BaseFilter())
    }
}
