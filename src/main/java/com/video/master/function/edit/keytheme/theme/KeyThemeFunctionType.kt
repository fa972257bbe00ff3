/*
 * Lists every theme function an edit item can carry, pairing each with the media kind it applies
 * to and a fixed duration. Entries are grouped per theme family, with picture, double-picture and
 * video variants. Every VIDEO entry carries a duration of 0, and every PIC and DOUBLE_PIC entry
 * carries a positive one. ThemeDataConverter.expandEditInfo only ever assigns DefaultPic or
 * DefaultVideo.
 */
package com.video.master.function.edit.keytheme.theme

/**
 * duration is a plain Long fixed per entry. The same value is shared by every use of that function
 * type.
 */
enum class KeyThemeFunctionType(val defaultType: DefaultType, val duration: Long) {
    /**
     * DefaultPic goes to image items and to the children split out of them, DefaultVideo to every
     * non-image item. DefaultDoublePic is not assigned by the converter shown.
     */
    DefaultPic(DefaultType.PIC, 3000),
    DefaultDoublePic(DefaultType.DOUBLE_PIC, 3000),
    DefaultVideo(DefaultType.VIDEO, 0),
    VideoFunctionOne(DefaultType.VIDEO, 0),
    VideoFunctionTwo(DefaultType.VIDEO, 0),

    ExtremeVideoFunctionOne(DefaultType.VIDEO, 0),
    ExtremeVideoFunctionTwo(DefaultType.VIDEO, 0),

    ChristmasVideoSnow(DefaultType.VIDEO, 0),
    ChristmasVideoStart(DefaultType.VIDEO, 0),
    ChristmasVideoHalo(DefaultType.VIDEO, 0),

    PicFunctionOne(DefaultType.PIC, 3000),
    PicFunctionTwo(DefaultType.PIC, 3000),
    PicFunctionThree(DefaultType.PIC, 3000),
    PicFunctionFour(DefaultType.PIC, 4000),

    /**
     * All four Extreme picture functions share the same 1870 duration, as does
     * ExtremeDoublePicFunctionTwo.
     */
    ExtremePicFunctionOne(DefaultType.PIC, 1870),
    ExtremePicFunctionTwo(DefaultType.PIC, 1870),
    ExtremePicFunctionThree(DefaultType.PIC, 1870),
    ExtremePicFunctionFour(DefaultType.PIC, 1870),


    ChristmasPicFunctionSnow(DefaultType.PIC, 4000),
    ChristmasPicFunctionStart(DefaultType.PIC, 4000),
    ChristmasPicFunctionHalo(DefaultType.PIC, 4000),

    /**
     * The two DoublePic functions differ in length: One is 5000 and Two is 3000.
     */
    DoublePicFunctionOne(DefaultType.DOUBLE_PIC, 5000),
    DoublePicFunctionTwo(DefaultType.DOUBLE_PIC, 3000),

    ExtremeDoublePicFunctionOne(DefaultType.DOUBLE_PIC, 3730),
    ExtremeDoublePicFunctionTwo(DefaultType.DOUBLE_PIC, 1870),

    EasterPicFunctionOne(DefaultType.PIC, 4000),
    EasterPicFunctionTwo(DefaultType.PIC, 4000),
    EasterPicFunctionThree(DefaultType.PIC, 4000),
    EasterPicFunctionFour(DefaultType.PIC, 4000),

    EasterDoublePicFunctionOne(DefaultType.DOUBLE_PIC, 4000),
    EasterDoublePicFunctionTwo(DefaultType.DOUBLE_PIC, 4000),
    EasterVideoFunctionOne(DefaultType.VIDEO, 0),
    EasterVideoFunctionTwo(DefaultType.VIDEO, 0),

    FoodiesPicFunctionOne(DefaultType.PIC, 5000),
    FoodiesPicFunctionTwo(DefaultType.PIC, 5000),
    FoodiesPicFunctionThree(DefaultType.PIC, 5000),
    FoodiesPicFunctionFour(DefaultType.PIC, 5000),

    FoodiesDoublePicFunctionOne(DefaultType.DOUBLE_PIC, 5000),
    FoodiesDoublePicFunctionTwo(DefaultType.DOUBLE_PIC, 5000),
    FoodiesVideoFunctionOne(DefaultType.VIDEO, 0),
    FoodiesVideoFunctionTwo(DefaultType.VIDEO, 0),

    /**
     * Wedding has a fifth picture entry, Head, alongside One to Four, and all five share 4000.
     */
    WeddingPicFunctionHead(DefaultType.PIC, 4000),
    WeddingPicFunctionOne(DefaultType.PIC, 4000),
    WeddingPicFunctionTwo(DefaultType.PIC, 4000),
    WeddingPicFunctionThree(DefaultType.PIC, 4000),
    WeddingPicFunctionFour(DefaultType.PIC, 4000),

    WeddingDoublePicFunctionOne(DefaultType.DOUBLE_PIC, 4000),
    WeddingDoublePicFunctionTwo(DefaultType.DOUBLE_PIC, 4000),
    WeddingVideoFunctionOne(DefaultType.VIDEO, 0),
    WeddingVideoFunctionTwo(DefaultType.VIDEO, 0),

    /**
     * Love scenes have individual durations. Only Four1 and Four2 match each other, at 3550.
     */
    LoveSceneOne(DefaultType.PIC, 4000),
    LoveSceneTwo(DefaultType.PIC, 4650),
    LoveSceneThree(DefaultType.PIC, 3650),
    LoveSceneFour1(DefaultType.PIC, 3550),
    LoveSceneFour2(DefaultType.PIC, 3550),
    LoveSceneFive(DefaultType.PIC, 3700),

    /**
     * Urban scenes mix single and double picture entries, each with its own duration, plus two
     * video entries at 0.
     */
    UrbanSceneSingleOne(DefaultType.PIC, 4600),
    UrbanSceneSingleTwo(DefaultType.PIC, 4300),
    UrbanSceneSingleThree(DefaultType.PIC, 5500),
    UrbanSceneSingleFour(DefaultType.PIC, 5400),
    UrbanSceneDoubleOne(DefaultType.DOUBLE_PIC, 4600),
    UrbanSceneDoubleTwo(DefaultType.DOUBLE_PIC, 4700),
    UrbanSceneVideoOne(DefaultType.VIDEO, 0),
    UrbanSceneVideoTwo(DefaultType.VIDEO, 0),
}
