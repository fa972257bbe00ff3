/*
 * Callbacks for removing an item and for moving one between positions.
 */
package com.video.master.function.videolist.adapter;

public interface ItemMoveDismissListener {
    void onItemDismiss(int position);

    boolean onItemMove(int fromPosition, int toPosition);
}
