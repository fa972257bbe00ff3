/*
 * Supplies the arranger with the Foodies function types in three groups: two double-picture, four
 * single-picture and two video types. Each call returns a new array, and FoodiesPicLayers and
 * FoodiesTextureLayers each have a case for all eight types.
 */
package com.video.master.function.edit.keytheme.theme.foodies;

import com.video.master.function.edit.keytheme.theme.KeyThemeFunctionType;
import com.video.master.function.edit.keytheme.theme.arranger.AbstractThemeArranger;

public class FoodiesFunctionTypes extends AbstractThemeArranger {
    @Override
    protected KeyThemeFunctionType[] provideDoubleFunctions() {
        return new KeyThemeFunctionType[]{KeyThemeFunctionType.FoodiesDoublePicFunctionOne, KeyThemeFunctionType.FoodiesDoublePicFunctionTwo};
    }

    @Override
    protected KeyThemeFunctionType[] provideSingleFunctions() {
        return new KeyThemeFunctionType[]{KeyThemeFunctionType.FoodiesPicFunctionOne, KeyThemeFunctionType.FoodiesPicFunctionTwo, KeyThemeFunctionType.FoodiesPicFunctionThree, KeyThemeFunctionType.FoodiesPicFunctionFour};
    }

    @Override
    protected KeyThemeFunctionType[] provideOtherFunctions() {
        return new KeyThemeFunctionType[]{KeyThemeFunctionType.FoodiesVideoFunctionOne, KeyThemeFunctionType.FoodiesVideoFunctionTwo};
    }
}
