/*
 * Maps a theme id to the objects that drive that theme and wraps them in a ThemeEditController.
 * Each branch builds three things: a ThemeDataConverter, a ThemeModel, and an EffectProvider
 * constructed around that model. The model carries the caller's offsets, duration and start text
 * plus a per-theme total duration. The controller receives the id, the converter and the provider;
 * the model is passed only into the provider's constructor.
 */
package com.video.master.function.edit.keytheme.theme

import com.video.master.function.edit.keytheme.shorttheme.theme1.ShortTheme1Processor
import com.video.master.function.edit.keytheme.shorttheme.theme1.ShortTheme1Template
import com.video.master.function.edit.keytheme.shorttheme.theme2.ShortTheme2DurationAdjuster
import com.video.master.function.edit.keytheme.shorttheme.theme2.ShortTheme2Factory
import com.video.master.function.edit.keytheme.shorttheme.theme3.ShortTheme3Adjuster
import com.video.master.function.edit.keytheme.shorttheme.theme3.ShortTheme3Effect
import com.video.master.function.edit.keytheme.shorttheme.theme4.ShortTheme4Adjuster
import com.video.master.function.edit.keytheme.shorttheme.theme4.ShortTheme4Pipeline
import com.video.master.function.edit.keytheme.theme.christmas.ChristmasDataConverter
import com.video.master.function.edit.keytheme.theme.christmas.ChristmasKeyTheme
import com.video.master.function.edit.keytheme.theme.easter.EasterFunctionSet
import com.video.master.function.edit.keytheme.theme.easter.EasterTheme
import com.video.master.function.edit.keytheme.theme.extreme.ExtremeDataConverter
import com.video.master.function.edit.keytheme.theme.extreme.ExtremeThemeProvider
import com.video.master.function.edit.keytheme.theme.foodies.FoodiesFunctionTypes
import com.video.master.function.edit.keytheme.theme.foodies.FoodiesKeyTheme
import com.video.master.function.edit.keytheme.theme.love.LoveThemeBase
import com.video.master.function.edit.keytheme.theme.love.SceneArranger
import com.video.master.function.edit.keytheme.theme.memories.EditInfoAssigner
import com.video.master.function.edit.keytheme.theme.memories.MemoriesTheme
import com.video.master.function.edit.keytheme.theme.wedding.WeddingTheme
import com.video.master.function.edit.keytheme.theme.wedding.WeddingTheme2
import com.video.master.function.edit.keytheme.theme.urban.UrbanSceneTheme
import com.video.master.function.edit.keytheme.theme.urban.UrbanSceneTypes

class ThemeFactory {
    companion object {
        @JvmStatic
        fun create(themeId: Int, offsetX: Int, offsetY: Int, duration: Long, startText: String)
                : ThemeEditController {
            // Declared without values and assigned once in each branch, so the compiler checks
            // that every listed id sets all three.
            val executor: ThemeDataConverter
            val model: ThemeModel
            val func: EffectProvider
            when (themeId) {
                31858 -> {
                    executor = EditInfoAssigner()
                    // The fifth argument becomes the model's totalDuration. It is 2000 here and
                    // for 31860 and 31863, 1400 for 31869, and 0 for every other listed id.
                    model = ThemeModel(offsetX, offsetY, duration, startText, 2000)
                    func = MemoriesTheme(model)
                }
                31859 -> {
                    executor = ExtremeDataConverter()
                    model = ThemeModel(offsetX, offsetY, duration, startText, 0)
                    func = ExtremeThemeProvider(model)
                }
                31860 -> {
                    executor = ChristmasDataConverter()
                    model = ThemeModel(offsetX, offsetY, duration, startText, 2000)
                    func = ChristmasKeyTheme(model)
                }
                31863 -> {
                    executor = EasterFunctionSet()
                    model = ThemeModel(offsetX, offsetY, duration, startText, 2000)
                    func = EasterTheme(model)
                }
                31866 -> {
                    executor = FoodiesFunctionTypes()
                    model = ThemeModel(offsetX, offsetY, duration, startText, 0)
                    func = FoodiesKeyTheme(model)
                }
                31867 -> {
                    // Here the converter is WeddingTheme and the provider is WeddingTheme2.
                    executor = WeddingTheme()
                    model = ThemeModel(offsetX, offsetY, duration, startText, 0)
                    func = WeddingTheme2(model)
                }
                31868 -> {
                    executor = SceneArranger()
                    model = ThemeModel(offsetX, offsetY, duration, startText, 0)
                    func = LoveThemeBase(model)
                }
                31869 -> {
                    executor = UrbanSceneTypes()
                    model = ThemeModel(offsetX, offsetY, duration, startText, 1400)
                    func = UrbanSceneTheme(model)
                }
                31870 -> {
                    // The short-theme ids pair classes from separate theme1 to theme4 packages.
                    // 31871 uses theme3, 31872 uses theme4 and 31873 uses theme2, so the id order
                    // does not follow the package numbers.
                    executor = ShortTheme1Processor()
                    model = ThemeModel(offsetX, offsetY, duration, startText, 0)
                    func = ShortTheme1Template(model)
                }
                31871 -> {
                    executor = ShortTheme3Adjuster()
                    model = ThemeModel(offsetX, offsetY, duration, startText, 0)
                    func = ShortTheme3Effect(model)
                }
                31872 -> {
                    executor = ShortTheme4Adjuster()
                    model = ThemeModel(offsetX, offsetY, duration, startText, 0)
                    func = ShortTheme4Pipeline(model)
                }
                31873 -> {
                    executor = ShortTheme2DurationAdjuster()
                    model = ThemeModel(offsetX, offsetY, duration, startText, 0)
                    func = ShortTheme2Factory(model)
                }
                else -> TODO()
            }

            // The themeId passed in is handed on unchanged with the chosen converter and provider.
            return ThemeEditController(themeId, executor, func)
        }
    }
}
