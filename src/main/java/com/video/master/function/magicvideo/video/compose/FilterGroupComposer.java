/*
 * Builds one FilterGroup from the effect builder's layers, added in this order: the main image or
 * empty filter, the effect filter, the provider's filter, and the logo overlay when the source
 * asks for a watermark.
 */
package com.video.master.function.magicvideo.video.compose;

import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.function.edit.data.EditMediaItem;

/**
 * 简单实现图片-视频合成
 *
 */
public class FilterGroupComposer extends BaseComposer {

    public FilterGroupComposer(VideoComposeSource source) {
        super(source);
    }

    @Override
    public BaseFilter compose() {
        FilterGroup group = new FilterGroup();

        BaseFilter bg = mFilterBuilder.buildMainFilter();
        BaseFilter filter = mFilterBuilder.buildFilter();
        BaseFilter provider = mFilterBuilder.getFilter();

        // Any builder result that is null is skipped rather than added; the overlay below is added
        // without such a check.
        if (bg != null) {
            group.addFilter(bg);
        }
        if (filter != null) {
            group.addFilter(filter);
        }
        if (provider != null) {
            group.addFilter(provider);
        }

        if (mSource.isUseWatermark()) {
            group.addFilter(mFilterBuilder.buildOverlayFilter());
        }
        return group;
    }

    public EditMediaItem getEditData() {
        return mFilterBuilder.getEditData();
    }
}
