/*
 * RecyclerView holder that can also be registered as a lifecycle observer through
 * LifecycleComponent.
 */
package com.video.master.function.magicvideo.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class LifecycleViewHolder extends RecyclerView.ViewHolder implements LifecycleComponent {
    protected LifecycleViewHolder(View itemView) {
        super(itemView);
    }
}
