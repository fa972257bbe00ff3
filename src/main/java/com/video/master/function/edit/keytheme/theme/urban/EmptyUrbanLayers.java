/*
 * Supplies an empty layer list: buildFilters clears the list that getFilters() returned during
 * field initialisation, which runs after the superclass constructor, and returns that same list.
 */
package com.video.master.function.edit.keytheme.theme.urban;

import com.video.master.function.edit.keytheme.theme.OverlayComponent;
import com.video.master.function.edit.keytheme.theme.ThemeModel;
import com.video.master.gpuimage.filter.BaseFilter;

import java.util.List;

public class EmptyUrbanLayers extends OverlayComponent {

    private List<BaseFilter> layers = getFilters();

    public EmptyUrbanLayers(int themeId, ThemeModel themeModel) {
        super(themeId, themeModel);
    }

    @Override
    protected List<BaseFilter> buildFilters() {

        layers.clear();

        return layers;
    }
}
