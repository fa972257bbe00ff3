package com.video.master.function.magicvideo.base;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder that can also be registered as a lifecycle observer.
 */
public abstract class LifecycleViewHolder extends RecyclerView.ViewHolder implements LifecycleComponent {
    protected LifecycleViewHolder() {
        super(null);
    }
}
