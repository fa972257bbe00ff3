/*
 * Effect provider registered under theme id 31873 that supplies a ShortTheme2Renderer as its item
 * component.
 */
package com.video.master.function.edit.keytheme.shorttheme.theme2;

import com.video.master.function.edit.keytheme.theme.EffectProvider;
import com.video.master.function.edit.keytheme.theme.FrameComponent;
import com.video.master.function.edit.keytheme.theme.ThemeModel;

public class ShortTheme2Factory extends EffectProvider {
    public ShortTheme2Factory(ThemeModel themeModel) {
        // Same id that ShortTheme2Info reports from getOneKeyThemeId.
        super(31873, themeModel);
    }

    @Override
    protected FrameComponent createItemComponent() {
        // A new renderer is built on each call, sharing this provider's id and model.
        return new ShortTheme2Renderer(getThemeId() , getThemeModel());
    }

}
