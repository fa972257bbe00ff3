/*
 * A compose filter that adds nothing to rendering: each filter accessor returns null, and its edit
 * data is an EditMediaItem built from the source's body info string.
 */
package com.video.master.function.magicvideo.video.region;

import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.magicvideo.video.compose.BaseComposeFilter;
import com.video.master.function.magicvideo.video.compose.VideoComposeSource;
import com.video.master.gpuimage.filter.BaseFilter;

public class EmptyEffect extends BaseComposeFilter {

    public EmptyEffect(VideoComposeSource source) {
        super(source);
    }

    @Override public BaseFilter buildFilter() {
        return null;
    }

    @Override public BaseFilter buildOverlayFilter() {
        return null;
    }

    @Override public EditMediaItem createEditData() {
        // Uses getHumanBodyInfo rather than the getHumanBodyPath accessor used by the other region
        // effects.
        String humanBodyPath = getSource().getHumanBodyInfo();
        return new EditMediaItem(humanBodyPath);
    }

    @Override public BaseFilter getFilter() {
        return null;
    }
}
