/*
 * Assembles the Foodies theme by filling each EffectProvider slot with a Foodies class: hollow
 * brush for the sub component, title for the head, per-clip pictures for items, textures for the
 * video slot and cut brushes for the extra slot. Every factory builds a new instance that shares
 * this theme's id and model.
 */
package com.video.master.function.edit.keytheme.theme.foodies;

import com.video.master.function.edit.keytheme.theme.DataListComponent;
import com.video.master.function.edit.keytheme.theme.EffectProvider;
import com.video.master.function.edit.keytheme.theme.FrameComponent;
import com.video.master.function.edit.keytheme.theme.HeadComponent;
import com.video.master.function.edit.keytheme.theme.OverlayComponent;
import com.video.master.function.edit.keytheme.theme.ThemeModel;
import com.video.master.function.edit.keytheme.theme.ThemeSubComponent;

public class FoodiesKeyTheme extends EffectProvider {
    public FoodiesKeyTheme(ThemeModel model) {
        // Theme id that each component passes to the frame builders.
        super(31866, model);
    }

    @Override
    protected ThemeSubComponent createSubComponent() {
        return new FoodiesHollowLayers(getThemeId(), getThemeModel());
    }

    @Override
    protected HeadComponent createPicComponent() {
        return new FoodiesTitleLayers(getThemeId(), getThemeModel());
    }

    @Override
    protected FrameComponent createItemComponent() {
        return new FoodiesPicLayers(getThemeId(), getThemeModel());
    }

    @Override
    protected OverlayComponent createVideoComponent() {
        return new FoodiesTextureLayers(getThemeId(), getThemeModel());
    }

    @Override
    protected DataListComponent createExtraComponent() {
        return new FoodiesBrushLayers(getThemeId(), getThemeModel());
    }
}
