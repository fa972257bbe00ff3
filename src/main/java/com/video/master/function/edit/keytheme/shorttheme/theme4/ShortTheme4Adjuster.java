/*
 * Maps each media item for this theme. Image items get a fixed trim duration of 2960000, and video
 * items pass through unchanged. The same item object is changed and returned.
 */
package com.video.master.function.edit.keytheme.shorttheme.theme4;

import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeItemMapper;

public class ShortTheme4Adjuster extends ShortThemeItemMapper {

    @Override
    public EditMediaItem createItem(EditMediaItem entity, int index) {
        if (entity.isImage()) {
            entity.getTrimInfo().setDuration(2960000);
        }
        return entity;
    }

}
