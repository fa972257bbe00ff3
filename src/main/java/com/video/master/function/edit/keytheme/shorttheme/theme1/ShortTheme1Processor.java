/*
 * Gives each image clip a fixed trim length and returns every clip as it came in.
 */
package com.video.master.function.edit.keytheme.shorttheme.theme1;

import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeItemMapper;

public class ShortTheme1Processor extends ShortThemeItemMapper {

    @Override
    public EditMediaItem createItem(EditMediaItem editMediaItem, int index) {
        // The duration is changed in place on the clip passed in; video clips are not changed.
        if (editMediaItem.isImage()) {
            // 图片时长设为4.04s
            editMediaItem.getTrimInfo()
                    .setDuration(4040000L);
        }
        return editMediaItem;
    }

}
