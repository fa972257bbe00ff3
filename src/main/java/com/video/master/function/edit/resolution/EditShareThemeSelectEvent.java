package com.video.master.function.edit.resolution;

import com.video.master.function.edit.theme.bean.VideoThemeItemBean;

/**
 * Wraps a theme item bean fixed at construction. Its private field has no setter, unlike the
 * package-visible field in EditShareThemeEvent.
 */
public class EditShareThemeSelectEvent {
    private VideoThemeItemBean themeItem;

    public EditShareThemeSelectEvent(VideoThemeItemBean bean) {
        themeItem = bean;
    }

    public VideoThemeItemBean getThemeItem() {
        return themeItem;
    }
}
