/*
 * Accepts an EditMediaItem but keeps no reference to it, so instances hold no state.
 */
package com.video.master.function.edit.resolution;

import com.video.master.function.edit.data.EditMediaItem;

public class EditShareSource {
    public EditShareSource(EditMediaItem info) {
    }
}
