/*
 * Builds the decoration overlays drawn over each media item of the Easter theme. buildFilters
 * walks the edit items in order and picks at most one animated scene per item from its function
 * type, delegating to EasterItemFactory and ThemeSceneBuilder. The overlays go into the list taken
 * from getFilters() when the object is created, which is cleared and refilled on each build.
 */
package com.video.master.function.edit.keytheme.theme.easter;

import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.keytheme.theme.KeyThemeFunctionType;
import com.video.master.function.edit.keytheme.theme.OverlayComponent;
import com.video.master.function.edit.keytheme.theme.ThemeModel;
import com.video.master.gpuimage.filter.BaseFilter;

import java.util.List;

public class EasterPicSceneLayers extends OverlayComponent {
    /**
     * Taken once at construction and reused by every build; the clear in buildFilters keeps
     * rebuilds from appending duplicate overlays.
     */
    private List<BaseFilter> layers = getFilters();

    public EasterPicSceneLayers(int themeId, ThemeModel themeModel) {
        super(themeId, themeModel);
    }

    @Override
    protected List<BaseFilter> buildFilters() {
        layers.clear();

        // Item index i is passed on so each scene can look up its own start time and duration from
        // the same edit list.
        for (int i = 0; i < getEditInfos().size(); i++) {
            addLayerForType(i);
        }
        return layers;
    }

    /**
     * Adds the decoration layer for the item's function type
     * @param index: Current story data node serial number
     */
    private void addLayerForType(int index) {
        EditMediaItem info = getEditInfos().get(index);
        KeyThemeFunctionType type = info.getFunctionType();
        // Some types share a scene: PicFunctionThree and VideoFunctionTwo both get the bottom
        // eggs, and DoublePicFunctionTwo and VideoFunctionOne both get the purple bunny. Any other
        // type falls to default and adds nothing, so that item has no overlay.
        switch (type) {
            case EasterPicFunctionOne:
                layers.add(EasterItemFactory.buildEggsHangScene(this, index));
                break;
            case EasterPicFunctionTwo:
                layers.add(EasterItemFactory.buildBunnyPinkScene(this, index));
                break;
            case EasterPicFunctionThree:
            case EasterVideoFunctionTwo:
                layers.add(EasterItemFactory.buildEggsBottomScene(this, index));
                break;
            case EasterPicFunctionFour:
                layers.add(EasterItemFactory.buildBunnyYellowScene(this, index));
                break;
            case EasterDoublePicFunctionOne:
                layers.add(ThemeSceneBuilder.buildEggsScene(this, index));
                break;
            case EasterDoublePicFunctionTwo:
            case EasterVideoFunctionOne:
                layers.add(ThemeSceneBuilder.buildBunnyPurpleScene(this, index));
                break;
            default:
                break;
        }
    }
}
