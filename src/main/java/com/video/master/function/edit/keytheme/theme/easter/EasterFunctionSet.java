/*
 * Hands the Easter theme's function types to the arranger base class through three overrides, one
 * per group: double-picture, single-picture and other (video) types.
 */
package com.video.master.function.edit.keytheme.theme.easter;

import com.video.master.function.edit.keytheme.theme.KeyThemeFunctionType;
import com.video.master.function.edit.keytheme.theme.arranger.AbstractThemeArranger;

/**
 * Easter Theme Function Set
 *
 */
public class EasterFunctionSet extends AbstractThemeArranger {

    @Override
    protected KeyThemeFunctionType[] provideDoubleFunctions() {
        // Two double-picture types; EasterSceneLayers routes both to the split layers, which cut
        // an image item into two halves.
        return new KeyThemeFunctionType[]{KeyThemeFunctionType.EasterDoublePicFunctionOne, KeyThemeFunctionType.EasterDoublePicFunctionTwo};
    }

    @Override
    protected KeyThemeFunctionType[] provideSingleFunctions() {
        // Four single-picture types, each drawn by EasterSceneLayers as one full-frame media
        // layer.
        return new KeyThemeFunctionType[]{KeyThemeFunctionType.EasterPicFunctionOne, KeyThemeFunctionType.EasterPicFunctionTwo,
                KeyThemeFunctionType.EasterPicFunctionThree, KeyThemeFunctionType.EasterPicFunctionFour};
    }

    @Override
    protected KeyThemeFunctionType[] provideOtherFunctions() {
        // Each call builds a new array, so a caller that changes it does not affect later calls.
        return new KeyThemeFunctionType[]{KeyThemeFunctionType.EasterVideoFunctionOne, KeyThemeFunctionType.EasterVideoFunctionTwo};
    }
}
