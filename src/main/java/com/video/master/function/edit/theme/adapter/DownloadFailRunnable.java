/*
 * Resets a failed download's row on the main thread and tells the user with a toast.
 */
package com.video.master.function.edit.theme.adapter;

import android.view.View;

import com.zalmevik.video.master.R;

class DownloadFailRunnable implements Runnable {
    final DownloadCallback callback;

    DownloadFailRunnable(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // The holder may have been recycled for another item since the click. Its views are
        // touched only if it still shows this position; otherwise the row is rebound from the
        // bean, which onFail already reset to state 1.
        if (callback.clickListener.holder.getAdapterPosition() == callback.clickListener.position) {
            callback.clickListener.holder.progressText.setText("0%");
            callback.clickListener.holder.progressBar.setProgress(0);
            callback.clickListener.holder.progressLayout.setVisibility(View.GONE);
            callback.clickListener.holder.downloadIcon.setVisibility(View.VISIBLE);
        } else {
            callback.clickListener.adapter.notifyItemChanged(callback.clickListener.position);
        }
        // The toast shows in both cases, even when the row is off screen.
        com.video.master.utils.ToastUtils.showToast(callback.clickListener.adapter.context, callback.clickListener.adapter.context.getResources().getString(R.string.download_failed));
    }
}
