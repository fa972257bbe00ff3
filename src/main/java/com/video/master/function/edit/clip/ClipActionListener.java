/*
 * Callbacks the clip strip raises when clips are swapped by dragging, tapped, long-pressed or
 * enter the drag state.
 */
package com.video.master.function.edit.clip;

import androidx.recyclerview.widget.RecyclerView;

public interface ClipActionListener {
    void onClipsSwapped(int fromPosition, int toPosition);

    void onClipSelected(int displayOffset, int position, boolean isVideoClip);

    void onClipLongPressed(RecyclerView.ViewHolder viewHolder);

    void onClipHovered();
}
