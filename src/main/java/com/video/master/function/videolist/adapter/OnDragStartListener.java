package com.video.master.function.videolist.adapter;

import androidx.recyclerview.widget.RecyclerView;

public interface OnDragStartListener {
    /**
     * Called when a view is requesting a start of a drag.
     *
     * @param viewHolder The holder of the view to drag.
     */
    void startDrag(RecyclerView.ViewHolder viewHolder);
}
