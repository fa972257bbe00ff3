package com.video.master.function.edit.keytheme.theme.love;

import com.video.master.function.edit.keytheme.frame.FrameListBuilder;
import com.video.master.function.edit.keytheme.theme.ThemeModel;
import com.video.master.function.edit.keytheme.theme.ThemeSubComponent;
import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.FrameAnimationFilter;
import com.video.master.gpuimage.scale.GPUImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds the trans_1_ transition frames, 0 to 20, over the last 1000 time units of the item
 * duration.
 */
public class LoveEffectLayer extends ThemeSubComponent {

    public LoveEffectLayer(int componentId, ThemeModel themeModel) {
        super(componentId, themeModel);
    }

    @Override
    protected List<BaseFilter> buildFilters() {
        long recommendTime = getItemDuration();
        List<BaseFilter> subLayers = new ArrayList<>();
        // An item duration under 1000 gives a start time before zero.
        List<GLImageView> sceneFilters = FrameListBuilder.buildFrameList(getComponentId(), getCanvasWidth(), getCanvasHeight(), "trans_1_", 0, 20, 50, GPUImageScaleType.FULL, recommendTime - 1000, recommendTime, true);
        FrameAnimationFilter base = new FrameAnimationFilter();
        base.setRecycleBitmaps(true);
        base.addItems(sceneFilters);
        base.addTimeRange(recommendTime - 1000,recommendTime);
        subLayers.add(base);
        return subLayers;
    }
}
