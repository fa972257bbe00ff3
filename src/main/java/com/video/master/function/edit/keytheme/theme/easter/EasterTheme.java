/*
 * Assembles the Easter theme under theme id 31863. It answers each EffectProvider factory method
 * with one of this package's components, each built from the same theme id and ThemeModel.
 */
package com.video.master.function.edit.keytheme.theme.easter;

import com.video.master.function.edit.keytheme.theme.DataListComponent;
import com.video.master.function.edit.keytheme.theme.EffectProvider;
import com.video.master.function.edit.keytheme.theme.FrameComponent;
import com.video.master.function.edit.keytheme.theme.HeadComponent;
import com.video.master.function.edit.keytheme.theme.OverlayComponent;
import com.video.master.function.edit.keytheme.theme.ThemeModel;
import com.video.master.function.edit.keytheme.theme.ThemeSubComponent;

public class EasterTheme extends EffectProvider {
    public EasterTheme(ThemeModel themeModel) {
        super(31863, themeModel);
    }

    @Override
    protected ThemeSubComponent createSubComponent() {
        // The sub-component's brush, white overlay and eggs all run in the final part of its item
        // duration.
        return new EasterIntroScene(getThemeId(), getThemeModel());
    }

    @Override
    protected HeadComponent createPicComponent() {
        return new EasterTitleScene(getThemeId(), getThemeModel());
    }

    @Override
    protected FrameComponent createItemComponent() {
        // EasterSceneLayers draws the media itself (background, full-frame or split pictures).
        return new EasterSceneLayers(getThemeId(), getThemeModel());
    }

    @Override
    protected OverlayComponent createVideoComponent() {
        // EasterPicSceneLayers adds per-item decorations such as eggs and bunnies on top of that
        // media.
        return new EasterPicSceneLayers(getThemeId(), getThemeModel());
    }

    @Override
    protected DataListComponent createExtraComponent() {
        return new TransitionTheme(getThemeId(), getThemeModel());
    }
}
