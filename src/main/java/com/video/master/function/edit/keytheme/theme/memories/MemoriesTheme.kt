/*
 * Ties the component classes of one theme together under the fixed theme id 31858. Each factory
 * call creates a new instance and passes on the same id and model. The sub component is
 * EndHaloTheme, the pic component is OrnamentTheme, the item component is MemoriesPV, and the
 * video component is GentleFilterTheme.
 */
package com.video.master.function.edit.keytheme.theme.memories

import com.video.master.function.edit.keytheme.theme.EffectProvider
import com.video.master.function.edit.keytheme.theme.FrameComponent
import com.video.master.function.edit.keytheme.theme.HeadComponent
import com.video.master.function.edit.keytheme.theme.OverlayComponent
import com.video.master.function.edit.keytheme.theme.ThemeModel
import com.video.master.function.edit.keytheme.theme.ThemeSubComponent

class MemoriesTheme(themeModel: ThemeModel)
    : EffectProvider(31858, themeModel) {

    override fun createSubComponent(): ThemeSubComponent {
        return EndHaloTheme(getThemeId(), getThemeModel())
    }

    override fun createPicComponent(): HeadComponent {
        return OrnamentTheme(getThemeId(), getThemeModel())
    }

    override fun createItemComponent(): FrameComponent {
       return MemoriesPV(getThemeId(), getThemeModel())
    }

    override fun createVideoComponent(): OverlayComponent {
        return GentleFilterTheme(getThemeId(), getThemeModel())
    }
}
