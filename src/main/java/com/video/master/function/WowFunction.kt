/*
 * Defines a fixed catalogue of editing functions, each with a string id, a display name and an
 * optional parent. The entries form a two-level tree: category roots such as Theme, Filter or
 * Glitch have ids ending in "_0", and child entries point back to their root. Display names come
 * either from a literal string or from a string resource, resolved once through the application
 * context while the enum class is initialized. Every entry, and every object returned by create,
 * is exposed through the WowFunction2 interface, so callers can treat built-in and ad hoc
 * functions alike.
 */
package com.video.master.function

import androidx.annotation.StringRes
import com.video.master.application.WowApplication
import com.video.master.utils.getStringResourceId
import com.zalmevik.video.master.R

@Suppress("EnumEntryName", "unused")
enum class WowFunction(override val funcId: String, var nameStr: String, override val parentFunc: WowFunction2? = null) : WowFunction2 {

    /**
     * Category roots pass no parent, so parentFunc stays null. Each parent is declared above its
     * children, so it is already constructed when a child passes it in.
     */
    Theme("theme_0", R.string.subscribe_opp_func_style),
    /**
     * Ids do not follow ordinals: ThemeTender has ordinal 1 but id "theme_2", and no entry uses
     * "theme_1". Look entries up by funcId rather than computing an id from position.
     */
    ThemeTender("theme_2", "Tender", Theme),
    ThemeFresh("theme_3", "FRESH", Theme),
    ThemeRising("theme_4", "RISING", Theme),
    ThemeJolly("theme_5", "JOLLY", Theme),
    ThemePast("theme_6", "PAST", Theme),
    ThemeActive("theme_7", "ACTIVE", Theme),
    ThemeMemory("theme_8", "MEMORY", Theme),
    ThemeChristmas("theme_9", "CHRISTMAS", Theme),
    ThemeExtreme("theme_10", "EXTREME", Theme),
    ThemeEaster("theme_11", "EASTER", Theme),
    ThemeFoodies("theme_12", "FOODIES", Theme),
    ThemeWedding("theme_13", "WEDDING", Theme),
    ThemeLove("theme_14", "LOVE", Theme),
    ThemeUrban("theme_15", "URBAN", Theme),

    ThemeShort1("theme_16", "SHORT1", Theme),
    ThemeShort2("theme_17", "SHORT2", Theme),
    ThemeShort3("theme_18", "SHORT3", Theme),
    ThemeShort4("theme_19", "SHORT4", Theme),

    Filter("filter_0", R.string.subscribe_opp_func_filter),
    /**
     * These entries pass the result of getStringResourceId, and Kotlin picks the String
     * constructor or the resource-id constructor by that call's return type. The lookup runs once
     * per entry, during enum initialization.
     */
    FilterLips("filter_2", getStringResourceId("filter_lips"), Filter),
    Filter1970s("filter_3", getStringResourceId("filter_1970s"), Filter),
    FilterMovieStar("filter_4", getStringResourceId("filter_movie_star"), Filter),
    FilterVintage("filter_5", getStringResourceId("filter_vintage"), Filter),
    FilterGentle("filter_6", getStringResourceId("filter_gentle"), Filter),
    FilterHighEnd("filter_7", getStringResourceId("filter_high_end"), Filter),
    FilterProPortrait("filter_8", getStringResourceId("filter_pro_portrait"), Filter),
    FilterVampire("filter_9", getStringResourceId("filter_vampire"), Filter),
    FilterTanned("filter_10", getStringResourceId("filter_tanned"), Filter),

    FilterVast("filter_11", getStringResourceId("filter_vast"), Filter),
    FilterOcean("filter_12", getStringResourceId("filter_ocean"), Filter),
    FilterCinerama("filter_13", getStringResourceId("filter_cinerama"), Filter),
    FilterProColor("filter_14", getStringResourceId("filter_pro_color"), Filter),
    FilterPolariod("filter_15", getStringResourceId("filter_polaroid"), Filter),
    FilterCountry("filter_16", getStringResourceId("filter_country"), Filter),
    FilterProBw("filter_17", getStringResourceId("filter_pro_bw"), Filter),
    FilterSunny("filter_18", getStringResourceId("filter_sunny"), Filter),

    FilterBlueOnly("filter_19", getStringResourceId("filter_blue_only"), Filter),
    FilterHulk("filter_20", getStringResourceId("filter_hulk"), Filter),
    FilterYellow("filter_21", getStringResourceId("filter_yellow_only"), Filter),
    FilterAllure("filter_22", getStringResourceId("filter_allure"), Filter),
    FilterDevil("filter_23", getStringResourceId("filter_devil"), Filter),
    FilterThriller("filter_24", getStringResourceId("filter_thriller"), Filter),
        FilterHorror("filter_25", getStringResourceId("filter_horror"), Filter),

        FilterAlien("filter_26", getStringResourceId("filter_alien"), Filter),
        FilterCyan("filter_27", getStringResourceId("filter_cyan"), Filter),
        FilterFilmR1("filter_28", getStringResourceId("filter_film_r1"), Filter),
        FilterSubtleFade("filter_29", getStringResourceId("filter_subtle_fade"), Filter),
        FilterFilmR2("filter_30", getStringResourceId("filter_film_r2"), Filter),
        FilterColorFilm("filter_31", getStringResourceId("filter_color_film"), Filter),
        FilterCinemaR3("filter_32", getStringResourceId("filter_cinema_r3"), Filter),
        FilterFilmR3("filter_33", getStringResourceId("filter_film_r3"), Filter),

        FilterCoffee("filter_34", getStringResourceId("filter_coffee"), Filter),
        FilterMemory("filter_35", getStringResourceId("filter_memory"), Filter),
        FilterField("filter_36", getStringResourceId("filter_field"), Filter),
        FilterBlueSky("filter_37", getStringResourceId("filter_blue_sky"), Filter),
        FilterCinemaR2("filter_38", getStringResourceId("filter_cinema_r2"), Filter),
        FilterNatural("filter_39", getStringResourceId("filter_natural"), Filter),
        FilterSweetPink("filter_40", getStringResourceId("filter_sweet_pink"), Filter),
        FilterTint("filter_41", getStringResourceId("filter_tint"), Filter),

        FilterVibrantOg("filter_42", getStringResourceId("filter_vibrant_og"), Filter),
        FilterImpression("filter_43", getStringResourceId("filter_impression"), Filter),
        FilterStreet("filter_44", getStringResourceId("filter_street"), Filter),
        FilterVibrant("filter_45", getStringResourceId("filter_vibrant"), Filter),
        FilterBrown("filter_46", getStringResourceId("filter_brown"), Filter),
        FilterMint("filter_47", getStringResourceId("filter_mint"), Filter),
        FilterAnalogStory("filter_48", getStringResourceId("filter_analog_story"), Filter),
        FilterClean("filter_49", getStringResourceId("filter_clean"), Filter),

        FilterAlchemy("filter_50", getStringResourceId("filter_alchemy"), Filter),


    /**
     * ArtFilter children start at suffix 1 ("art_filter_1"), while Theme and Filter children start
     * at suffix 2. Code that parses the numeric suffix cannot assume the same first child index in
     * every category.
     */
    ArtFilter("art_filter_0", R.string.edit_art),
    ArtFilterSmoothToon("art_filter_1", getStringResourceId("art_filter_smoothtoon"), ArtFilter),
        ArtFilterToon("art_filter_2", getStringResourceId("art_filter_toon"), ArtFilter),
        ArtFilterKuwahara("art_filter_3", getStringResourceId("art_filter_kuwahara"), ArtFilter),

        ArtFilterSketch("art_filter_4", getStringResourceId("art_filter_sketch"), ArtFilter),
        ArtFiltersobelEdge("art_filter_5", getStringResourceId("art_filter_sobel_edge"), ArtFilter),
        ArtFilterthresholdEdge("art_filter_6", getStringResourceId("art_filter_threshold_edge"), ArtFilter),
        ArtFilterPosterize("art_filter_7", getStringResourceId("art_filter_posterize"), ArtFilter),

        ArtFilterEmboss("art_filter_8", getStringResourceId("art_filter_emboss"), ArtFilter),
        ArtFilterConvolution("art_filter_9", getStringResourceId("art_filter_convolution"), ArtFilter),

    Adjust("adjust_0", R.string.subscribe_opp_func_adjust),
        AdjustBrightness("adjust_1", R.string.adjust_brightness, Adjust),
        AdjustContrast("adjust_2", R.string.adjust_contrast, Adjust),
        AdjustWarmth("adjust_3", R.string.adjust_warmth, Adjust),
        AdjustSaturation("adjust_4", R.string.adjust_saturation, Adjust),
        AdjustShadows("adjust_5", R.string.adjust_shadows, Adjust),
        AdjustHighlights("adjust_6", R.string.adjust_highlights, Adjust),
        AdjustHue("adjust_7", R.string.adjust_hue, Adjust),
        AdjustVignette("adjust_8", R.string.adjust_vignette, Adjust),
        AdjustSharpen("adjust_9", R.string.adjust_sharpen, Adjust),
        AdjustFade("adjust_10", R.string.adjust_fade, Adjust),


    Glitch("glitch_0", R.string.subscribe_opp_func_glitch),
        GlitchGlitchFilter("glitch_1", R.string.glitch_glitch, Glitch),
        GlitchGlitch2Filter("glitch_2", R.string.glitch_glitch2, Glitch),
        GlitchLinesFilter("glitch_3", R.string.glitch_lines, Glitch),
        GlitchColorize("glitch_4", R.string.glitch_colorize, Glitch),
        GlitchInterferenceFilter("glitch_5", R.string.glitch_interference, Glitch),
        GlitchSpectrumFilter("glitch_6", R.string.glitch_spectrum, Glitch),
        GlitchLensFilter("glitch_7", R.string.glitch_lens, Glitch),
        GlitchPlazaFilter("glitch_8", R.string.glitch_plaza, Glitch),
        GlitchGb("glitch_9", R.string.glitch_gb, Glitch),
        GlitchShamPainFilter("glitch_10", R.string.glitch_sham_pain, Glitch),
        GlitchRgb("glitch_11", R.string.glitch_rgb, Glitch),
        GlitchRb("glitch_12", R.string.glitch_rb, Glitch),
        GlitchHotLineFilter("glitch_13", R.string.glitch_hot_line, Glitch),
        GlitchVaporFilter("glitch_14", R.string.glitch_vapor, Glitch),
        GlitchCrt1("glitch_15", R.string.glitch_crt1, Glitch),
        GlitchArtifacts("glitch_16", R.string.glitch_artifacts, Glitch),
        GlitchRg("glitch_17", R.string.glitch_rg, Glitch),
        GlitchRippleFilter("glitch_18", R.string.glitch_ripple, Glitch),
        GlitchSinWaveFilter("glitch_19", R.string.glitch_sin_wave, Glitch),//怪异扭曲

        GPUImageCGAColorspaceFilter("glitch_20", R.string.glitch_sin_wave, Glitch),//CGA

        GPUImageColorInvertFilter("glitch_21", R.string.glitch_sin_wave, Glitch),
        GPUImageCrosshatchFilter("glitch_22", R.string.glitch_sin_wave, Glitch),

        GPUImagePosterizeFilter("glitch_23", R.string.glitch_sin_wave, Glitch),
        GPUImageSobelEdgeDetection("glitch_24", R.string.glitch_sin_wave, Glitch),//边缘检测

        GPUImageSwirlFilter("glitch_25", R.string.glitch_sin_wave, Glitch),

    AgeCamera("old_0", R.string.age_camera),
        AgeCameraLow("old_1", R.string.age_camera),
        AgeCameraMedium("old_2", R.string.age_camera),
        AgeCameraHigh("old_3", R.string.age_camera),

    /**
     * BgBlur and BgColor take resource names, while BgPhoto uses the literal "Photo". Only the
     * first two follow the app's locale.
     */
    Bg("bg_0", R.string.bg_video_pre_edit),
        BgBlur("bg_1", R.string.frag_edit_background_blur, Bg),
        BgColor("bg_2", R.string.frag_edit_background_color, Bg),
        BgPhoto("bg_3", "Photo", Bg),

    /**
     * The entries from here to Speed are standalone functions. None of them passes a parent, so
     * each has a null parentFunc and acts as its own root.
     */
    Sticker("sticker_0", R.string.subscribe_opp_func_sticker),
    Water("water_0", R.string.subscribe_opp_func_watermark),
    Volume("volume_0", "volume"),
    Camera("camera_0", "shoot"),
    Debug("debug_0", "Debug"),
    Magic("magic_0", R.string.subscribe_opp_func_magic),
    Music("music_0", R.string.edit_music),
    FXCamera("fx_camera_0", R.string.home_power),
    Ratio("ratio_0", "ratio"),
    Trim("trim_0", "trim"),
    Dura("dura_0", "dura"),
    Text("text_0", "text"),

    Split("split_0", "split"),
    StickerFont("sticker_font_0", "sticker_font"),
    FaceJoke("joke_0", "joke"),
    MagicVideo("magic_video_0", "magicVideo"),
    Template("template_0", "template"),
    /**
     * The semicolon ends the entry list. It is required because the class declares a constructor
     * and members after the entries.
     */
    Speed("speed_0", R.string.video_edit_speed_content);

    // Name stays empty when the string resource cannot be loaded
    constructor(funcId: String, @StringRes nameId: Int, parentFunc: WowFunction2? = null) : this(funcId, "", parentFunc) {
        // This runs inside the enum's static initialization. An exception escaping here would fail
        // initialization of the whole class, leaving every constant unusable rather than just this
        // one name.
        try {
            // getString throws for an unknown resource id. The name is fixed with the context's
            // configuration at the enum's first use, so later locale changes do not update it
            // unless code reassigns nameStr.
            this.nameStr = WowApplication.getAppContext().getString(nameId)
        } catch (e: Exception) {
        }
    }

    /**
     * The getter reads nameStr on every access. Because each enum entry is a single shared
     * instance, assigning nameStr anywhere changes funcName for every holder of that constant.
     */
    override val funcName: String
        get() = nameStr

    /**
     * Returns the same value as funcId.
     */
    val id: String
        get() = funcId

    /**
     * Returns the same value as parentFunc, which is null for category roots and standalone
     * entries.
     */
    val parentFunction: WowFunction2?
        get() = parentFunc

    companion object {
        // Builds a function entry that is not one of the enum constants
        @JvmStatic
        fun create(id: String, nameStr: String, function: WowFunction?): WowFunction2 {
            // Each call returns a new anonymous object whose values are fixed at creation. It does
            // not override equals, so two calls with the same id produce objects that compare
            // unequal. These objects also never appear in values() or valueOf lookups.
            return object : WowFunction2 {
                override val funcId: String = id
                override val funcName: String = nameStr
                /**
                 * The parent must be a WowFunction constant or null. An ad hoc entry can therefore
                 * sit under a built-in category, but not under another object made by create.
                 */
                override val parentFunc: WowFunction2? = function
            }
        }
    }

}
