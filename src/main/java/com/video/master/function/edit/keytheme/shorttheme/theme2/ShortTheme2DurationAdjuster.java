/*
 * Mapper that sets the duration of still images by their list position, leaves video items
 * unchanged, and returns the same instance it was given.
 */
package com.video.master.function.edit.keytheme.shorttheme.theme2;

import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeItemMapper;

public class ShortTheme2DurationAdjuster extends ShortThemeItemMapper {
    @Override
    public EditMediaItem createItem(EditMediaItem edit, int index) {
        if (edit.isImage()) {
            // The first item gets 2080 and every later one 4080, each multiplied by 1000.
            long duration = index == 0 ? 2080 * 1000 : 4080 * 1000;
            edit.getTrimInfo().setDuration(duration);
        }

        return edit;
    }
}
