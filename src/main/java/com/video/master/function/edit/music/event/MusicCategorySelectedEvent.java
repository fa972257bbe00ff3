/*
 * Event that carries one MusicCategoryBean to its receivers.
 */
package com.video.master.function.edit.music.event;

import com.video.master.function.edit.music.bean.MusicCategoryBean;

public class MusicCategorySelectedEvent {

    private MusicCategoryBean category;

    /**
     * Stores the reference, not a copy, so receivers see later changes to that bean.
     */
    public MusicCategorySelectedEvent(MusicCategoryBean category) {
        this.category = category;
    }

    public MusicCategoryBean getCategory() {
        return this.category;
    }
}
