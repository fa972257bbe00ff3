/*
 * Supplies the urban theme's function types to the shared arranger in three groups: two double
 * types, four single types and two video types.
 */
package com.video.master.function.edit.keytheme.theme.urban;

import com.video.master.function.edit.keytheme.theme.KeyThemeFunctionType;
import com.video.master.function.edit.keytheme.theme.arranger.AbstractThemeArranger;

/**
 * Function type arranger for urban scene theme.
 */
public class UrbanSceneTypes extends AbstractThemeArranger {

    @Override
    protected KeyThemeFunctionType[] provideDoubleFunctions() {
        // Each call returns a new array, so a caller can change it without affecting later calls.
        return new KeyThemeFunctionType[] { KeyThemeFunctionType.UrbanSceneDoubleOne,
                KeyThemeFunctionType.UrbanSceneDoubleTwo };
    }

    @Override
    protected KeyThemeFunctionType[] provideSingleFunctions() {
        return new KeyThemeFunctionType[] { KeyThemeFunctionType.UrbanSceneSingleOne,
                KeyThemeFunctionType.UrbanSceneSingleTwo, KeyThemeFunctionType.UrbanSceneSingleThree,
                KeyThemeFunctionType.UrbanSceneSingleFour };
    }

    @Override
    protected KeyThemeFunctionType[] provideOtherFunctions() {
        // The other group holds only the two video types.
        return new KeyThemeFunctionType[] { KeyThemeFunctionType.UrbanSceneVideoOne,
                KeyThemeFunctionType.UrbanSceneVideoTwo };
    }

}
