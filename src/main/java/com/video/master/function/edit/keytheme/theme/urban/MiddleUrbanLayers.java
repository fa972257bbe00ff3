/*
 * Places a short "middle_000" frame sequence at chosen item boundaries of the urban theme.
 * buildFilters walks the edit items and decides, by index and function type, whether the boundary
 * after each item gets one. buildMiddleLayer then starts the sequence 250 before that item's end,
 * as given by sumTrimDuration(i).
 */
package com.video.master.function.edit.keytheme.theme.urban;

import com.video.master.function.edit.keytheme.frame.FrameListBuilder;
import com.video.master.function.edit.keytheme.theme.DataListComponent;
import com.video.master.function.edit.keytheme.theme.KeyThemeFunctionType;
import com.video.master.function.edit.keytheme.theme.ThemeModel;
import com.video.master.gpuimage.filter.AnimatedRectFilter;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.FrameAnimationFilter;
import com.video.master.gpuimage.scale.GPUImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class MiddleUrbanLayers extends DataListComponent {

    private List<BaseFilter> layers = new ArrayList<>();

    public MiddleUrbanLayers(int themeId, ThemeModel themeModel) {
        super(themeId, themeModel);
    }

    private BaseFilter buildMiddleLayer(int i) {
        long end = sumTrimDuration(i);
        AnimatedRectFilter filter = FrameAnimationFilter.create();
        filter.addItems(
                FrameListBuilder.buildSequentialFrames(getThemeId(), getOutputWidth(), getOutputHeight(), "middle_000", 0, 10, 50, GPUImageScaleType.FULL, end - 250, false, true));
        return filter;
    }

    @Override
    protected List<BaseFilter> buildFilters() {
        layers.clear();
        layers.add(buildMiddleLayer(0));
        layers.clear();
        // Item 0 gets a layer only when another item follows it. UrbanSceneVideoOne items always
        // get one, even the last item. UrbanSceneSingleThree items get one only when they are not
        // last, and other types get none. For types [any, SingleThree, VideoOne], all three
        // indices add a layer.
        for (int i = 0, size = getEditInfos().size(); i < size; i++) {
            if (i == 0) {
                if (size > 1) {
                    layers.add(buildMiddleLayer(0));
                }
            } else {
                KeyThemeFunctionType type = getEditInfos().get(i).getFunctionType();
                if (type == KeyThemeFunctionType.UrbanSceneVideoOne) {
                    layers.add(buildMiddleLayer(i));
                } else if (type == KeyThemeFunctionType.UrbanSceneSingleThree) {
                    if (i != size - 1) {
                        layers.add(buildMiddleLayer(i));
                    }
                }
            }
        }
        return layers;
    }
}
