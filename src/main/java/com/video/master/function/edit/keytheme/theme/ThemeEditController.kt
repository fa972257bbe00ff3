/*
 * Keeps two effect providers for one theme and swaps currentProvider whenever inTrim is assigned.
 * The secondary provider is built eagerly at construction, so all its components exist from the
 * start.
 */
package com.video.master.function.edit.keytheme.theme

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

open class ThemeEditController(val themeId: Int, val themeDataConverter: ThemeDataConverter, effectProvider: EffectProvider) {

    private val primaryProvider = effectProvider
    // Provider used while trimming: same theme, but with the default item component.
    private val secondaryProvider: EffectProvider = object : EffectProvider(themeId, primaryProvider.getThemeModel()) {
        override fun createItemComponent(): FrameComponent {
            return DefaultTypeComponent(getThemeId(), getThemeModel())
        }
    }

    var currentProvider = primaryProvider
        private set

    /**
     * afterChange runs on every assignment, even when the value is unchanged. true selects the
     * secondary provider and false the primary. Starts false, so currentProvider begins as
     * primary.
     */
    var inTrim: Boolean by InTrimProperty(false)

    private inner class InTrimProperty(initialValue: Boolean) : ObservableProperty<Boolean>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            if (newValue) {
                currentProvider = secondaryProvider
            } else {
                currentProvider = primaryProvider
            }
        }
    }
}
