/*
 * Sets the trim duration of each image clip for this theme, 2640000 for the clip at index 0 and
 * 2160000 for any later one; video items come back unchanged.
 */
package com.video.master.function.edit.keytheme.shorttheme.theme3;

import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeItemMapper;

public class ShortTheme3Adjuster extends ShortThemeItemMapper {

    @Override
    public EditMediaItem createItem(EditMediaItem item, int index) {
        if (item.isImage()) {
            // the first image is shown longer than the following ones
            long imageDuration = index == 0 ? 2640000L : 2160000L;
            // The given item is changed in place, so the returned object is the same instance that
            // was passed in.
            item.getTrimInfo().setDuration(imageDuration);
        }
        return item;
    }
}
