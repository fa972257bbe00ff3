/*
 * Wraps a VideoThemeItemBean given at construction. The field is package-visible, so other code in
 * this package can replace it.
 */
package com.video.master.function.edit.resolution;

import com.video.master.function.edit.theme.bean.VideoThemeItemBean;

public class EditShareThemeEvent {
    VideoThemeItemBean themeItem;
    public EditShareThemeEvent(VideoThemeItemBean videoThemeItemBean) {
        themeItem = videoThemeItemBean;
    }

    public VideoThemeItemBean getThemeItem() {
        return themeItem;
    }
}
