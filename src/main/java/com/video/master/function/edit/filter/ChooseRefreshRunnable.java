/*
 * Runs on the main thread after a chooser preview is saved. It rebinds the row only if the holder
 * still shows the position captured at bind time.
 */
package com.video.master.function.edit.filter;

class ChooseRefreshRunnable implements Runnable {
    final ChooseImageCallback callback;

    ChooseRefreshRunnable(ChooseImageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.position == callback.holder.getAdapterPosition()) {
            callback.adapter.notifyItemChanged(callback.position);
        }
    }
}
