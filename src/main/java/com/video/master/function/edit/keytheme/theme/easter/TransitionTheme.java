package com.video.master.function.edit.keytheme.theme.easter;

import com.video.master.function.edit.keytheme.frame.ClipTimings;
import com.video.master.function.edit.keytheme.frame.FrameListBuilder;
import com.video.master.function.edit.keytheme.theme.DataListComponent;
import com.video.master.function.edit.keytheme.theme.ThemeModel;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.FrameAnimationFilter;
import com.video.master.gpuimage.filter.AnimatedRectFilter;
import com.video.master.gpuimage.scale.GPUImageScaleType;

import java.util.ArrayList;
import java.util.List;

/*转场层：在相邻片段之间交替加入两种转场帧动画*/
public class TransitionTheme extends DataListComponent {

    /**
     * Reused on every build; buildFilters clears it and returns this same list instance.
     */
    private List<BaseFilter> layers = new ArrayList<>();

    public TransitionTheme(int themeId, ThemeModel model) {
        super(themeId, model);
    }

    private void addLayer(boolean brushType, int audioId) {
        BaseFilter layer;
        if (brushType) {
            layer = createBrushLayer(audioId);
        } else {
            layer = createEggsLayer(audioId);
        }
        layers.add(layer);
    }

    private BaseFilter createBrushLayer(int audioId) {
        // Start is taken from ClipTimings.sumVideoDuration for clip index audioId, then moved
        // earlier so the animation spans the boundary.
        long startTime = ClipTimings.sumVideoDuration(getEditInfos(), audioId);
        AnimatedRectFilter elements = new FrameAnimationFilter();
        // Begins 1200 ms before the computed time.
        elements.addItems(FrameListBuilder.buildSequentialFrames(getDataIndex(), getDataWidth(), getDataHeight(),
                "transition_brush_000", 0, 23, 92, GPUImageScaleType.FULL, startTime -
                1200L, false, false));
        return elements;
    }

    private BaseFilter createEggsLayer(int audioId) {
        long startTime = ClipTimings.sumVideoDuration(getEditInfos(), audioId);
        AnimatedRectFilter eggs = new FrameAnimationFilter();
        eggs.addItems(FrameListBuilder.buildSequentialFrames(getDataIndex(), getDataWidth(), getDataHeight(), "transition_eggs_000",
                 0, 12, 66, GPUImageScaleType.FULL, startTime - 400L, false, false));
        return eggs;
    }

    @Override
    protected List<BaseFilter> buildFilters() {
        // Clear first so rebuilding does not pile up layers from earlier builds.
        layers.clear();
        int size = getEditInfos().size();
        boolean brushType = false;
        // With n clips there are n-1 boundaries, so zero or one clip gives no layers.
        for (int i = 0; i < size - 1; i++) {
            // Flips before adding, so index 0 gets brush, 1 eggs, 2 brush, and so on.
            brushType = !brushType;
            addLayer(brushType, i);
        }
        return layers;
    }
}
