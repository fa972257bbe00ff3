/*
 * Callbacks for the start and end of a drag on a list item.
 */
package com.video.master.function.videolist.adapter;

public interface DragStateListener {
    void onItemSelected();

    void onItemClear();
}
