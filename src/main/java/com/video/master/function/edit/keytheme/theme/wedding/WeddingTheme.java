/*
 * Supplies the wedding theme's function types to the arranger in three groups: two double-picture
 * types, four single-picture types and two video types. It also makes the first item the head clip
 * when there are no original items. In that case isSkipped marks item 0 as WeddingPicFunctionHead,
 * appends it itself and returns true; in every other case it returns false.
 */
package com.video.master.function.edit.keytheme.theme.wedding;

import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.keytheme.theme.KeyThemeFunctionType;
import com.video.master.function.edit.keytheme.theme.arranger.AbstractThemeArranger;
import com.video.master.utils.ListUtils;

import java.util.List;

public class WeddingTheme extends AbstractThemeArranger {
    @Override
    protected KeyThemeFunctionType[] provideDoubleFunctions() {
        return new KeyThemeFunctionType[] {
                KeyThemeFunctionType.WeddingDoublePicFunctionOne,
                KeyThemeFunctionType.WeddingDoublePicFunctionTwo,
        };
    }

    @Override
    protected KeyThemeFunctionType[] provideSingleFunctions() {
        return new KeyThemeFunctionType[] {
                KeyThemeFunctionType.WeddingPicFunctionOne,
                KeyThemeFunctionType.WeddingPicFunctionTwo,
                KeyThemeFunctionType.WeddingPicFunctionThree,
                KeyThemeFunctionType.WeddingPicFunctionFour
        };
    }

    @Override
    protected KeyThemeFunctionType[] provideOtherFunctions() {
        return new KeyThemeFunctionType[] {
                KeyThemeFunctionType.WeddingVideoFunctionOne,
                KeyThemeFunctionType.WeddingVideoFunctionTwo
        };
    }

    @Override
    protected boolean isSkipped(List<EditMediaItem> newEditInfos, List<? extends EditMediaItem> originItems, EditMediaItem info, int index) {
        // This applies only to index 0 with an empty original list; when original items exist,
        // index 0 takes the normal path.
        if (index == 0 && ListUtils.isEmpty(originItems)) {
            info.setFunctionType(KeyThemeFunctionType.WeddingPicFunctionHead);
            // The item is appended directly here, and true reports that it has already been
            // placed.
            appendClips(newEditInfos, info);
            return true;
        }

        return false;
    }
}
