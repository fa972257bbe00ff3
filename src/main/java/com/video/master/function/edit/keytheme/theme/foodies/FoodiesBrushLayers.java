package com.video.master.function.edit.keytheme.theme.foodies;

import com.video.master.function.edit.keytheme.frame.ClipTimings;
import com.video.master.function.edit.keytheme.frame.FrameListBuilder;
import com.video.master.function.edit.keytheme.theme.DataListComponent;
import com.video.master.function.edit.keytheme.theme.ThemeModel;
import com.video.master.gpuimage.filter.AnimatedRectFilter;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.FrameAnimationFilter;
import com.video.master.gpuimage.scale.GPUImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * Brush transitions between consecutive items, with none after the last one.
 */
public class FoodiesBrushLayers extends DataListComponent {
    private List<BaseFilter> layers = new ArrayList<>();

    public FoodiesBrushLayers(int themeId, ThemeModel model) {
        super(themeId, model);
    }

    private BaseFilter brushFullEarly(int i) {
        AnimatedRectFilter filter = new FrameAnimationFilter();
        long end = ClipTimings.sumVideoDuration(getEditInfos(), i);
        // Twenty frames at 50 ms start 1000 ms before the item ends, finishing right at the
        // boundary.
        filter.addItems(FrameListBuilder.buildSequentialFrames(getThemeId(), getWidth(), getHeight(), "brush_full_000", 0, 20, 50, GPUImageScaleType.FULL, end - 1000L, false, false));
        return filter;
    }

    private BaseFilter brushFullLate(int i) {
        long transition = ClipTimings.sumVideoDuration(getEditInfos(), i);
        AnimatedRectFilter filter = new FrameAnimationFilter();
        // Plays the same frames in reverse at 100 ms each, starting at the boundary, for about
        // 2000 ms into the next item.
        filter.addItems(FrameListBuilder.buildSequentialFrames(getThemeId(), getWidth(), getHeight(), "brush_full_000", 19, -20, 100, GPUImageScaleType.FULL, transition, false, false));
        return filter;
    }

    @Override
    protected List<BaseFilter> buildFilters() {
        layers.clear();
        int size = getEditInfos().size();
        // size - 1 boundaries; zero or one item adds nothing.
        for (int i = 0; i < size - 1; i++) {
            layers.add(brushFullEarly(i));
            layers.add(brushFullLate(i));
        }
        return layers;
    }
}
