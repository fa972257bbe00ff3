/*
 * Main-thread refresh after a preview is saved. The row is notified only when the holder's adapter
 * position still matches the one captured at bind time.
 */
package com.video.master.function.edit.filter;

class VideoRefreshRunnable implements Runnable {

    final VideoImageCallback callback;

    VideoRefreshRunnable(VideoImageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.position == callback.holder.getAdapterPosition()) {
            callback.adapter.notifyItemChanged(callback.position);
        }
    }
}
