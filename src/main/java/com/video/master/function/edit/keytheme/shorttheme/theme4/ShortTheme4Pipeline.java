/*
 * Ties theme id 31872, the same value ShortTheme4Info reports, to a ShortTheme4Renderer, which
 * EffectProvider obtains through createItemComponent.
 */
package com.video.master.function.edit.keytheme.shorttheme.theme4;

import com.video.master.function.edit.keytheme.theme.EffectProvider;
import com.video.master.function.edit.keytheme.theme.FrameComponent;
import com.video.master.function.edit.keytheme.theme.ThemeModel;

public class ShortTheme4Pipeline extends EffectProvider {

    public ShortTheme4Pipeline(ThemeModel themeModel) {
        super(31872, themeModel);
    }

    @Override
    protected FrameComponent createItemComponent() {
        return new ShortTheme4Renderer(getThemeId(), getThemeModel());
    }

}
