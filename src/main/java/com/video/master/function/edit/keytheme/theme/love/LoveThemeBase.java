/*
 * Supplies the love theme by overriding each EffectProvider component factory to return a new
 * love-theme component. Each component is built from this provider's theme id and model, and the
 * constructor passes a fixed id to the superclass.
 */
package com.video.master.function.edit.keytheme.theme.love;

import com.video.master.function.edit.keytheme.theme.DataListComponent;
import com.video.master.function.edit.keytheme.theme.EffectProvider;
import com.video.master.function.edit.keytheme.theme.FrameComponent;
import com.video.master.function.edit.keytheme.theme.HeadComponent;
import com.video.master.function.edit.keytheme.theme.OverlayComponent;
import com.video.master.function.edit.keytheme.theme.ThemeModel;
import com.video.master.function.edit.keytheme.theme.ThemeSubComponent;

public class LoveThemeBase extends EffectProvider {

    public LoveThemeBase(ThemeModel themeModel) {
        super(31868, themeModel);
    }

    @Override
    protected ThemeSubComponent createSubComponent() {
        return new LoveEffectLayer(getThemeId(), getThemeModel());
    }

    /**
     * The factory names do not match the types returned: the picture slot returns the intro text
     * scene, and the video slot returns the scene layout overlay.
     */
    @Override
    protected HeadComponent createPicComponent() {
        return new IntroTextScene(getThemeId(), getThemeModel());
    }

    @Override
    protected FrameComponent createItemComponent() {
        return new LoveSceneTimeline(getThemeId(), getThemeModel());
    }

    @Override
    protected OverlayComponent createVideoComponent() {
        return new LoveSceneLayout(getThemeId(), getThemeModel());
    }

    @Override
    protected DataListComponent createExtraComponent() {
        return new LoveSceneLayer(getThemeId(), getThemeModel());
    }
}
