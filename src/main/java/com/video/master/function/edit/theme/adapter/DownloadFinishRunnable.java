/*
 * Runs on the main thread after a download ends, whether it succeeded or failed. It puts a row
 * still marked queued back to its plain state and starts the next queued download.
 */
package com.video.master.function.edit.theme.adapter;

import android.view.View;

import com.video.master.function.edit.download.ThemeDownloader;

class DownloadFinishRunnable implements Runnable {
    final DownloadCallback callback;

    DownloadFinishRunnable(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // A bean still in state 3 (queued) when the download finishes goes back to state 1, so its
        // row shows the download icon again.
        if (callback.clickListener.bean.getDownloadState() == 3) {
            callback.clickListener.bean.setDownloadState(1);
            if (callback.clickListener.holder.getAdapterPosition() == callback.clickListener.position) {
                callback.clickListener.holder.progressBar.setProgress(0);
                callback.clickListener.holder.progressText.setText("0%");
                callback.clickListener.holder.progressLayout.setVisibility(View.GONE);
                callback.clickListener.holder.downloadIcon.setVisibility(View.VISIBLE);
            }
        }
        // The row is always rebound, so it reflects the state set by onSuccess or onFail.
        callback.clickListener.adapter.notifyItemChanged(callback.clickListener.position);
        // Starting the next download only from here keeps downloads running one after another.
        ThemeDownloader.getInstance().downloadNext();
    }
}
