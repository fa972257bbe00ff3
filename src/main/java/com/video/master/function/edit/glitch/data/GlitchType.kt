/*
 * Lists every glitch effect the editor offers. Each constant pairs a numeric id, a name string
 * resource, a logo drawable, a theme color resource, a premium flag and the WowFunction2 that
 * applies the effect. The selection adapter takes values() as its items, so declaration order is
 * display order, and reordering constants reorders the strip. isPremium and function are vars on
 * shared enum constants, so a runtime change to either is seen by every user of that constant.
 */
package com.video.master.function.edit.glitch.data

import com.video.master.function.WowFunction
import com.video.master.function.WowFunction2
import com.zalmevik.video.master.R

/**
 * id is the value reported to statistics on a long press, and it is not the ordinal. Ids run 1 to
 * 21 and then 23 to 25, so look an effect up by its id and never index an array with it.
 */
enum class GlitchType(
    val id: Int, val nameRes: Int,
    val logoRes: Int,
    val colorRes: Int, // 颜色主题.
    public var isPremium: Boolean, // 是否是会员效果.
    var function: WowFunction2, // 特效方法
) {

    /**
     * As the first constant, this is the first item in the selection strip unless the adapter
     * filters the list.
     */
    GlitchGlitchFilter(
        1,
        R.string.glitch_glitch,
        R.drawable.yi,
        R.color.ec,
        false,
        WowFunction.GlitchGlitchFilter
    ),  // 故障
    GlitchGlitch2Filter(
        2,
        R.string.glitch_glitch2,
        R.drawable.yw,
        R.color.ed,
        false,
        WowFunction.GlitchGlitch2Filter
    ),  // 故障2
    GlitchLinesFilter(
        3,
        R.string.glitch_lines,
        R.drawable.yo,
        R.color.ej,
        true,
        WowFunction.GlitchLinesFilter
    ),  // 线条
    GlitchColorize(4, R.string.glitch_colorize,
        R.drawable.yg,
        R.color.e_,
        true,
        WowFunction.GlitchColorize
    ),
    GlitchInterferenceFilter(
        5,
        R.string.glitch_interference,
        R.drawable.yk,
        R.color.eg,
        false,
        WowFunction.GlitchInterferenceFilter
    ),  // 干扰
    GlitchSpectrumFilter(
        6,
        R.string.glitch_spectrum,
        R.drawable.yj,
        R.color.et,
        true,
        WowFunction.GlitchSpectrumFilter
    ),  // 彩虹
    GlitchLensFilter(
        7,
        R.string.glitch_lens,
        R.drawable.yn,
        R.color.ei,
        true,
        WowFunction.GlitchLensFilter
    ),
    GlitchPlazaFilter(
        8,
        R.string.glitch_plaza,
        R.drawable.yp,
        R.color.ek,
        true,
        WowFunction.GlitchPlazaFilter
    ),
    GlitchGb(9, R.string.glitch_gb,
        R.drawable.ye,
        R.color.eb,
        false,
        WowFunction.GlitchGb
    ),
    GlitchShamPainFilter(
        10,
        R.string.glitch_sham_pain,
        R.drawable.yx,
        R.color.eq,
        true,
        WowFunction.GlitchShamPainFilter
    ),
    /**
     * GlitchRgb is the default type for both GlitchRecord and the adapter's mCurType.
     */
    GlitchRgb(11, R.string.glitch_rgb,
        R.drawable.yt,
        R.color.eo,
        true,
        WowFunction.GlitchRgb
    ),  // RGB
    GlitchRb(12, R.string.glitch_rb,
        R.drawable.yr,
        R.color.em,
        false,
        WowFunction.GlitchRb
    ),
    GlitchHotLineFilter(
        13,
        R.string.glitch_hot_line,
        R.drawable.z1,
        R.color.ef,
        true,
        WowFunction.GlitchHotLineFilter
    ),
    /**
     * This is one of three constants the adapter can drop from the list for some users during
     * their first day. Renaming or removing it changes that filter.
     */
    GlitchVaporFilter(
        14,
        R.string.glitch_vapor,
        R.drawable.z0,
        R.color.ev,
        true,
        WowFunction.GlitchVaporFilter
    ),
    /**
     * This is the second constant in the adapter's first-day filter.
     */
    GlitchCrt1(15, R.string.glitch_crt1,
        R.drawable.yh,
        R.color.ea,
        false,
        WowFunction.GlitchCrt1
    ),
    GlitchArtifacts(
        16,
        R.string.glitch_artifacts,
        R.drawable.yd,
        R.color.e8,
        true,
        WowFunction.GlitchArtifacts
    ),
    GlitchRg(17, R.string.glitch_rg,
        R.drawable.ys,
        R.color.en,
        true,
        WowFunction.GlitchRg
    ),
    GlitchRippleFilter(
        18,
        R.string.glitch_ripple,
        R.drawable.yu,
        R.color.ep,
        false,
        WowFunction.GlitchRippleFilter
    ),  // 涟漪
    GlitchSinWaveFilter(
        19,
        R.string.glitch_sin_wave,
        R.drawable.z2,
        R.color.er,
        true,
        WowFunction.GlitchSinWaveFilter
    ),  // 正弦波
    /**
     * This is the third constant in the adapter's first-day filter.
     */
    GPUImageCGAColorspaceFilter(
        20,
        R.string.glitch_cga,
        R.drawable.yf,
        R.color.e9,
        true,
        WowFunction.GPUImageCGAColorspaceFilter
    ),
    GPUImageColorInvertFilter(
        21,
        R.string.glitch_invert,
        R.drawable.yl,
        R.color.eh,
        true,
        WowFunction.GPUImageColorInvertFilter
    ),
    /**
     * The id jumps here from 21 to 23, because no constant uses 22.
     */
    GPUImagePosterizeFilter(
        23,
        R.string.glitch_posterize,
        R.drawable.yq,
        R.color.el,
        true,
        WowFunction.GPUImagePosterizeFilter
    ),
    GPUImageSobelEdgeDetection(
        24,
        R.string.glitch_sobel,
        R.drawable.yy,
        R.color.es,
        true,
        WowFunction.GPUImageSobelEdgeDetection
    ),
    GPUImageSwirlFilter(
        25,
        R.string.glitch_swirl,
        R.drawable.yz,
        R.color.eu,
        true,
        WowFunction.GPUImageSwirlFilter
    );

    /**
     * The empty companion gives GlitchType.Companion as a receiver for extension members, and none
     * is declared in this file.
     */
    companion object
}
