/*
 * Shows one progress value on a row from the main thread. It skips the update when the holder now
 * shows another item; the bean keeps the value for the next bind.
 */
package com.video.master.function.edit.theme.adapter;

class ProgressUpdateRunnable implements Runnable {
    final int progress;
    final DownloadCallback callback;

    ProgressUpdateRunnable(DownloadCallback callback, int progress) {
        this.callback = callback;
        this.progress = progress;
    }

    @Override
    public void run() {
        if (callback.clickListener.holder.getAdapterPosition() == callback.clickListener.position) {
            callback.clickListener.holder.showProgress(progress);
        }
    }
}
