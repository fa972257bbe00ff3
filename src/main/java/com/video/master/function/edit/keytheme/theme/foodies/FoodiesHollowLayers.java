package com.video.master.function.edit.keytheme.theme.foodies;

import com.video.master.function.edit.keytheme.frame.FrameListBuilder;
import com.video.master.function.edit.keytheme.theme.ThemeModel;
import com.video.master.function.edit.keytheme.theme.ThemeSubComponent;
import com.video.master.gpuimage.filter.AnimatedRectFilter;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.FrameAnimationFilter;
import com.video.master.gpuimage.scale.GPUImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * Looping overlay for the main part of an item: one brush_hollow sequence before the item ends,
 * another near its end, plus a fork animation.
 */
public class FoodiesHollowLayers extends ThemeSubComponent {
    public FoodiesHollowLayers(int themeId, ThemeModel model) {
        super(themeId, model);
    }

    private BaseFilter brushHollowLate() {
        AnimatedRectFilter filter = new FrameAnimationFilter();
        // Plays brush_hollow frames backwards from index 19 in 20 steps, 50 ms each (about 1000
        // ms), starting 2600 ms before the item ends.
        filter.addItems(FrameListBuilder.buildSequentialFrames(getThemeId(), getWidth(), getHeight(), "brush_hollow_000", 19, -20, 50, GPUImageScaleType.FULL, getItemDuration() - 2600L, false, false));
        return filter;
    }

    private BaseFilter forkLayer() {
        AnimatedRectFilter filter = new FrameAnimationFilter();
        // Forty fork frames at 50 ms each span 2000 ms, so this sequence finishes right as the
        // item ends.
        filter.addItems(FrameListBuilder.buildSequentialFrames(getThemeId(), getWidth(), getHeight(), "fork_000", 0, 40, 50, GPUImageScaleType.FULL, getItemDuration() - 2000L, false, false));
        return filter;
    }

    private BaseFilter brushHollowEarly() {
        AnimatedRectFilter filter = new FrameAnimationFilter();
        // A single brush_hollow frame held 1600 ms, from 1600 ms before the end until the end.
        filter.addItems(FrameListBuilder.buildSequentialFrames(getThemeId(), getWidth(), getHeight(), "brush_hollow_000", 0, 1, 1600, GPUImageScaleType.FULL, getItemDuration() - 1600L, false, false));
        return filter;
    }

    @Override
    protected List<BaseFilter> buildFilters() {
        // The layer order sets the draw order.
        List<BaseFilter> filters = new ArrayList<>();
        filters.add(brushHollowLate());
        filters.add(brushHollowEarly());
        filters.add(forkLayer());
        return filters;
    }
}
