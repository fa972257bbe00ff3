/*
 * Wires up the Christmas theme: the provider is constructed with 31860 and the theme model, and
 * each factory builds one Christmas component from getThemeId() and getThemeModel().
 */
package com.video.master.function.edit.keytheme.theme.christmas

import com.video.master.function.edit.keytheme.theme.DataListComponent
import com.video.master.function.edit.keytheme.theme.EffectProvider
import com.video.master.function.edit.keytheme.theme.FrameComponent
import com.video.master.function.edit.keytheme.theme.HeadComponent
import com.video.master.function.edit.keytheme.theme.OverlayComponent
import com.video.master.function.edit.keytheme.theme.ThemeModel
import com.video.master.function.edit.keytheme.theme.ThemeSubComponent

/**
 * @description : 圣诞
 */
class ChristmasKeyTheme(themeModel: ThemeModel) : EffectProvider(31860, themeModel) {

    override fun createSubComponent(): ThemeSubComponent = ChristmasOverlayDecorate(getThemeId(), getThemeModel())

    /**
     * The pic component is the intro theme, the item component is ChristmasPicTheme, the video
     * component is ChristmasPVDecorate and the extra component is the timeline builder.
     */
    override fun createPicComponent(): HeadComponent = ChristmasIntroTheme(getThemeId(), getThemeModel())

    override fun createItemComponent(): FrameComponent = ChristmasPicTheme(getThemeId(), getThemeModel())

    override fun createVideoComponent(): OverlayComponent = ChristmasPVDecorate(getThemeId(), getThemeModel())

    override fun createExtraComponent(): DataListComponent = ChristmasTimelineBuilder(getThemeId(), getThemeModel())

}
