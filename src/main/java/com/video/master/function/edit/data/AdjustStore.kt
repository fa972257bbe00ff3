/*
 * Keeps one value and one on/off flag for each AdjustType in a map that holds all ten types from
 * construction onward, so later lookups find an entry.
 */
package com.video.master.function.edit.data

class AdjustStore {
	val states = HashMap<AdjustType, AdjustStore.AdjustState>()

	init {
		states[AdjustType.Brightness] = AdjustState()
		states[AdjustType.Contrast] = AdjustState()
		states[AdjustType.Warmth] = AdjustState()
		states[AdjustType.Saturation] = AdjustState()
		states[AdjustType.Highlights] = AdjustState()
		states[AdjustType.Shadows] = AdjustState()
		states[AdjustType.Hue] = AdjustState()
		states[AdjustType.Vignette] = AdjustState()
		states[AdjustType.Sharpen] = AdjustState()
		states[AdjustType.Fade] = AdjustState()
	}

	/**
	 * Replaces every entry with a new AdjustState rather than zeroing the old ones, so an
	 * AdjustState reference taken earlier keeps its old values.
	 */
	fun reset() {
		states[AdjustType.Brightness] = AdjustState()
		states[AdjustType.Contrast] = AdjustState()
		states[AdjustType.Warmth] = AdjustState()
		states[AdjustType.Saturation] = AdjustState()
		states[AdjustType.Highlights] = AdjustState()
		states[AdjustType.Shadows] = AdjustState()
		states[AdjustType.Hue] = AdjustState()
		states[AdjustType.Vignette] = AdjustState()
		states[AdjustType.Sharpen] = AdjustState()
		states[AdjustType.Fade] = AdjustState()
	}

	fun setAdjustValue(adjustType: AdjustType, value: Float) {
		val state = states[adjustType]!!
		state.value = value
		// The flag follows the value: 0.3 turns the type on, and setting 0 turns it off again.
		state.enabled = value != 0f
	}

	inner class AdjustState(var value: Float = 0F,
			var enabled: Boolean = false) {
	}
}
