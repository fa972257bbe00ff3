/*
 * Supplies one extra filter layer, which FilterGroupComposer adds after the effect filter unless
 * it is null.
 */
package com.video.master.function.magicvideo.video.compose;

import com.video.master.gpuimage.filter.BaseFilter;

public interface FilterProvider {
    BaseFilter getFilter();
}
