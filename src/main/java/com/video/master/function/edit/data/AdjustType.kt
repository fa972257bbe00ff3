/*
 * Lists the ten adjustment kinds, each with a numeric id, label and icon resources, a seekbar
 * display kind, a value range, a trim range and the WowFunction it applies; fromId turns a stored
 * id back into its entry.
 */
package com.video.master.function.edit.data

import com.video.master.function.WowFunction
import com.video.master.function.edit.adjust.SeekbarType
import com.zalmevik.video.master.R

/**
 * valueLower and valueUpper are in each effect's own units, such as 2000 to 8000 for Warmth or
 * -180 to 180 for Hue, while trimLower and trimUpper lie between 0 and 1 in every entry.
 */
enum class AdjustType(val id: Int,
					  val nameRes: Int,
					  val logoRes: Int,
					  val logoSelectedRes: Int,
					  val progressType: SeekbarType, // 百分比显示类型
					  val valueLower: Float, // 值下限
					  val valueUpper: Float, // 值上限
					  val trimLower: Float,  // 值裁剪下限
					  val trimUpper: Float,  // 值裁剪上限
					  val function: WowFunction // 什么效果
) {
	// 亮度
	Brightness(0, R.string.adjust_brightness,
			R.drawable.re,
			R.drawable.rf,
			SeekbarType.FROM_HALF, -1F, 1F, 0.35f, 0.65f, WowFunction.AdjustBrightness),

	// 对比度
	Contrast(1, R.string.adjust_contrast,
			R.drawable.s9,
			R.drawable.s_,
			SeekbarType.FROM_HALF, 0F, 2F, 0.25f, 0.75f, WowFunction.AdjustContrast),

	// 色温
	Warmth(2, R.string.adjust_warmth,
			R.drawable.ahf,
			R.drawable.ahg,
			SeekbarType.FROM_HALF, 2000F, 8000F, 0.25f, 0.75f, WowFunction.AdjustWarmth),

	// 饱和度
	Saturation(3, R.string.adjust_saturation,
			R.drawable.aau,
			R.drawable.aav,
			SeekbarType.FROM_HALF, 0F, 2F, 0F, 1F, WowFunction.AdjustSaturation),

	// 阴影
	Shadows(4, R.string.adjust_shadows,
			R.drawable.abb,
			R.drawable.abc,
			SeekbarType.FROM_HALF, -200F, 200F, 0f, 1f, WowFunction.AdjustShadows),

	// 高光
	Highlights(5, R.string.adjust_highlights,
			R.drawable.a02,
			R.drawable.a03,
			SeekbarType.FROM_HALF, -200F, 200F, 0f, 1f, WowFunction.AdjustHighlights),

	// 色相
	Hue(6, R.string.adjust_hue,
			R.drawable.a15,
			R.drawable.a16,
			SeekbarType.FROM_HALF, -180F, 180F, 0.05f, 0.95f, WowFunction.AdjustHue),

	// 暗角
	Vignette(7, R.string.adjust_vignette,
			R.drawable.ah1,
			R.drawable.ah2,
			SeekbarType.FROM_ZERO, 0F, 1F, 0F, 0.75f, WowFunction.AdjustVignette),

	// 锐化
	Sharpen(8, R.string.adjust_sharpen,
			R.drawable.abl,
			R.drawable.abm,
			SeekbarType.FROM_ZERO, -4F, 4F, 0.5f, 0.75f, WowFunction.AdjustSharpen),

	// 淡化
	Fade(9, R.string.adjust_fade,
			R.drawable.vb,
			R.drawable.vc,
			SeekbarType.FROM_ZERO, -0.3F, 0.3F, 0.5f, 1f, WowFunction.AdjustFade);

	companion object {
		/**
		 * Ids 0 to 9 follow declaration order, so fromId(id) gives the same entry as values()[id];
		 * any other id, such as -1 or 10, throws IllegalAccessException instead of returning null.
		 */
		fun fromId(id: Int) = when (id) {
			0 -> Brightness
			1 -> Contrast
			2 -> Warmth
			3 -> Saturation
			4 -> Shadows
			5 -> Highlights
			6 -> Hue
			7 -> Vignette
			8 -> Sharpen
			9 -> Fade
			else -> throw IllegalAccessException("没有这个（" + id + "）滤镜")
		}
	}
}
