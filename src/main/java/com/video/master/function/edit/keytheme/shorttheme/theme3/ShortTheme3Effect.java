/*
 * Supplies the effect for theme 31871: the id and model go to EffectProvider, and each
 * createItemComponent call returns a new ShortTheme3Renderer built from getThemeId() and
 * getThemeModel().
 */
package com.video.master.function.edit.keytheme.shorttheme.theme3;

import com.video.master.function.edit.keytheme.theme.EffectProvider;
import com.video.master.function.edit.keytheme.theme.FrameComponent;
import com.video.master.function.edit.keytheme.theme.ThemeModel;

public class ShortTheme3Effect extends EffectProvider {

    public ShortTheme3Effect(ThemeModel themeModel) {
        super(31871, themeModel);
    }

    @Override
    protected FrameComponent createItemComponent() {
        return new ShortTheme3Renderer(getThemeId(), getThemeModel());
    }
}
