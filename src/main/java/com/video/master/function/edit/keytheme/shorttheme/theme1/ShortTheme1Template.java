/*
 * Creates the component for this theme, using the same theme id as ShortTheme1Info.
 */
package com.video.master.function.edit.keytheme.shorttheme.theme1;

import com.video.master.function.edit.keytheme.theme.EffectProvider;
import com.video.master.function.edit.keytheme.theme.FrameComponent;
import com.video.master.function.edit.keytheme.theme.ThemeModel;

public class ShortTheme1Template extends EffectProvider {

    public ShortTheme1Template(ThemeModel model) {
        super(31870, model);
    }

    @Override
    protected FrameComponent createItemComponent() {
        // Each call returns a new composer.
        return new ShortTheme1Composer(getThemeId(), getThemeModel());
    }
}
