/*
 * A page that reports its selected magic id and scrolls to an id.
 */
package com.video.master.function.magicvideo.base;

public interface MagicPage {
    int getSelectedMagicId();
    void scrollToPosition(int magicId);
}
