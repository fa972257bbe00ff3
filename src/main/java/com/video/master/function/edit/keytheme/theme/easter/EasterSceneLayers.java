package com.video.master.function.edit.keytheme.theme.easter;

import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.keytheme.theme.FrameComponent;
import com.video.master.function.edit.keytheme.theme.KeyThemeFunctionType;
import com.video.master.function.edit.keytheme.theme.ThemeModel;
import com.video.master.function.edit.keytheme.frame.ClipTimings;
import com.video.master.gpuimage.animation.GLQuadrangle;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.StickerFilter;

import java.util.List;

/**
 * Egg scene layer
 */
public class EasterSceneLayers extends FrameComponent {

    /**
     * The list is the one from getFilters(), so clearing and filling it changes what the component
     * holds.
     */
    private List<BaseFilter> layers = getFilters();

    EasterSceneLayers(int themeId, ThemeModel themeModel) {
        super(themeId, themeModel);
    }

    @Override
    protected List<BaseFilter> buildFilters() {
        // Each build starts empty so items are not added twice.
        layers.clear();

        // background color
        GLQuadrangle quadrangle = new GLQuadrangle();
        quadrangle.setColor(0xFFFFF3F3);
        quadrangle.setWidth(getWidth());
        quadrangle.setHeight(getHeight());
        quadrangle.setStartTime(0);
        // The background runs to the end of the last item; an empty item list makes the index -1.
        quadrangle.setEndTime(ClipTimings.sumVideoDuration(getEditInfos(), getEditInfos().size() - 1));

        StickerFilter stickerFilter = new StickerFilter();
        stickerFilter.addItem(quadrangle);
        // add background layer
        layers.add(stickerFilter);
        for (int i = 0; i < getEditInfos().size(); i++) {
            addLayerForItem(i);
        }
        return layers;
    }

    /**
     * Judging by the type of target resource node, the resource layer is added.
     * @param index: Current story data node serial number
     */
    private void addLayerForItem(int index) {
        EditMediaItem itemInfo = getEditInfos().get(index);
        KeyThemeFunctionType type = itemInfo.getFunctionType();
        // A null function type throws a NullPointerException at the switch.
        switch (type) {
            case EasterPicFunctionOne:
            case EasterPicFunctionTwo:
            case EasterPicFunctionThree:
            case EasterPicFunctionFour:
            // This video type uses the single layer path, while EasterVideoFunctionOne uses the
            // split path.
            case EasterVideoFunctionTwo:
                // Single media layer
                layers.add(EasterItemFactory.createPicLayer(this, index));
                break;
            case EasterDoublePicFunctionOne:
            case EasterDoublePicFunctionTwo:
            case EasterVideoFunctionOne:
                // Split layers
                layers.addAll(ThemeSceneBuilder.buildSplitLayers(this, index));
                break;
            // Other types add no layer and are left out without any message.
            default:
                break;
        }
    }
}
