/*
 * Adds a texture overlay over each clip's window, chosen by the clip's function type. buildFilters
 * clears the list shared with getFilters() and visits clips in order. addTextureLayers adds
 * texture.png for every Foodies type, and line.png as well for FoodiesPicFunctionTwo.
 */
package com.video.master.function.edit.keytheme.theme.foodies;

import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.keytheme.frame.ClipTimings;
import com.video.master.function.edit.keytheme.frame.FrameListBuilder;
import com.video.master.function.edit.keytheme.theme.OverlayComponent;
import com.video.master.function.edit.keytheme.theme.ThemeModel;
import com.video.master.function.edit.keytheme.theme.easter.LayoutUtils;
import com.video.master.function.edit.keytheme.theme.animation.AnimationFilters;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.FrameAnimationFilter;
import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.scale.GPUImageScaleType;

import java.util.List;

public class FoodiesTextureLayers extends OverlayComponent {
    private List<BaseFilter> layers = getFilters();

    public FoodiesTextureLayers(int themeId, ThemeModel model) {
        super(themeId, model);
    }

    private void addTextureLayers(int i) {
        // Types without a case add nothing. A null function type makes the switch throw
        // NullPointerException.
        switch (getEditInfos().get(i).getFunctionType()) {
            case FoodiesPicFunctionOne:
            case FoodiesPicFunctionThree:
            case FoodiesPicFunctionFour:
            case FoodiesDoublePicFunctionOne:
            case FoodiesDoublePicFunctionTwo:
            case FoodiesVideoFunctionOne:
            case FoodiesVideoFunctionTwo:
                layers.add(textureLayer(i, "texture.png", true));
                break;
            case FoodiesPicFunctionTwo:
                layers.add(textureLayer(i, "texture.png", true));
                // Built with animated false, so line.png shows for the whole window without the
                // fade.
                layers.add(textureLayer(i, "line.png", false));
                break;
            default:
                break;
        }
    }

    /**
     * Builds one image frame timed from getSplitStart to the clip's end, reading clips from the
     * model's getVideoInfoList(). The filter's time range is set to the same pair. When animated
     * is true, a fade with alpha 1.1 is added over that window.
     */
    private BaseFilter textureLayer(int i, String fileName, boolean animated) {
        FrameAnimationFilter animationFilter = new FrameAnimationFilter();
        List<EditMediaItem> infos = getThemeModel().getVideoInfoList();
        long start = LayoutUtils.getSplitStart(infos, i, getThemeModel());
        long end = ClipTimings.sumVideoDuration(infos, i);
        GLImageView imageView = FrameListBuilder.buildSingleFrame(getThemeId(), getOutputWidth(), getOutputHeight(), fileName, GPUImageScaleType.FULL, start, end, false);
        if (animated) {
            imageView.addAnimation(AnimationFilters.createFadeFilter(start, end, 1.1f));
        }
        animationFilter.addItem(imageView);
        animationFilter.addTimeRange(start, end);
        return animationFilter;
    }

    @Override
    protected List<BaseFilter> buildFilters() {
        layers.clear();
        for (int i = 0; i < getEditInfos().size(); i++) {
            addTextureLayers(i);
        }
        return layers;
    }
}
