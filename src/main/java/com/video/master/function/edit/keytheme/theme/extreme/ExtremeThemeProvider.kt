/*
 * Ties the theme's four components to one theme id and model. Each factory method returns a new
 * component built from the provider's id and model. StartLineTheme serves as the picture
 * component, ExtremeHeadTheme as the video component, ExtremeTheme for items and EndingTheme as
 * the sub-component.
 */
package com.video.master.function.edit.keytheme.theme.extreme

import com.video.master.function.edit.keytheme.theme.EffectProvider
import com.video.master.function.edit.keytheme.theme.FrameComponent
import com.video.master.function.edit.keytheme.theme.HeadComponent
import com.video.master.function.edit.keytheme.theme.OverlayComponent
import com.video.master.function.edit.keytheme.theme.ThemeModel
import com.video.master.function.edit.keytheme.theme.ThemeSubComponent

class ExtremeThemeProvider(themeModel: ThemeModel) : EffectProvider(31859, themeModel) {

    override fun createSubComponent(): ThemeSubComponent {
        return EndingTheme(getThemeId(), getThemeModel())
    }

    override fun createPicComponent(): HeadComponent {
        return StartLineTheme(getThemeId(), getThemeModel())
    }

    override fun createItemComponent(): FrameComponent {
        return ExtremeTheme(getThemeId(), getThemeModel())
    }

    override fun createVideoComponent(): OverlayComponent {
        return ExtremeHeadTheme(getThemeId(), getThemeModel())
    }

}
