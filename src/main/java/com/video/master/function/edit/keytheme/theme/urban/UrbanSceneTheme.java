/*
 * Assembles the urban theme by passing the same theme id and ThemeModel to five components: two
 * scene stages, the per-item UrbanSceneLayers, the video slot and the middle boundary layers. The
 * theme id given to super is repeated in each factory.
 */
package com.video.master.function.edit.keytheme.theme.urban;

import com.video.master.function.edit.keytheme.theme.DataListComponent;
import com.video.master.function.edit.keytheme.theme.EffectProvider;
import com.video.master.function.edit.keytheme.theme.FrameComponent;
import com.video.master.function.edit.keytheme.theme.HeadComponent;
import com.video.master.function.edit.keytheme.theme.OverlayComponent;
import com.video.master.function.edit.keytheme.theme.ThemeModel;
import com.video.master.function.edit.keytheme.theme.ThemeSubComponent;

public class UrbanSceneTheme extends EffectProvider {

    public UrbanSceneTheme(ThemeModel themeModel) {
        super(31869, themeModel);
    }

    @Override
    protected ThemeSubComponent createSubComponent() {
        return new DoubleSceneStage(31869, getThemeModel());
    }

    @Override
    protected HeadComponent createPicComponent() {
        return new TitleSceneStage(31869, getThemeModel());
    }

    @Override
    protected FrameComponent createItemComponent() {
        return new UrbanSceneLayers(31869, getThemeModel());
    }

    @Override
    protected OverlayComponent createVideoComponent() {
        // The video slot gets EmptyUrbanLayers, whose buildFilters returns an emptied list, so
        // this slot adds no filters.
        return new EmptyUrbanLayers(31869, getThemeModel());
    }

    @Override
    protected DataListComponent createExtraComponent() {
        return new MiddleUrbanLayers(31869, getThemeModel());
    }
}
