/*
 * After a successful download, on the main thread, clears the row's progress display. In the plain
 * case it also selects the new theme as a tap would: it updates the adapter selection and item 0's
 * flag, sets the theme in VideoThemeManager and posts an EditShareThemeSelectEvent.
 */
package com.video.master.function.edit.theme.adapter;

import android.view.View;

import com.video.master.application.EventBusHelper;
import com.video.master.function.edit.download.ThemeDownloader;
import com.video.master.function.edit.download.VideoThemeManager;
import com.video.master.function.edit.resolution.EditShareThemeSelectEvent;
import com.video.master.function.shot.ShootStats;

class DownloadSuccessRunnable implements Runnable {
    final DownloadCallback callback;

    DownloadSuccessRunnable(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // This is the same recycled-holder check the other runnables use. Both branches rebind the
        // row, so state 4 takes effect either way.
        if (callback.clickListener.holder.getAdapterPosition() == callback.clickListener.position) {
            callback.clickListener.holder.progressBar.setProgress(0);
            callback.clickListener.holder.progressText.setText("0%");
            callback.clickListener.holder.progressLayout.setVisibility(View.GONE);
            if (callback.clickListener.holder.downloadIcon.getVisibility() == View.VISIBLE) {
                callback.clickListener.holder.downloadIcon.setVisibility(View.GONE);
            }
            callback.clickListener.adapter.notifyItemChanged(callback.clickListener.position);
        } else {
            callback.clickListener.adapter.notifyItemChanged(callback.clickListener.position);
        }
        // Auto-selects only when the adapter is not blocked, the downloader reports an empty queue
        // and this item was not itself queued. Example: tap A, then tap B while A downloads, so B
        // gets queued history. When A ends, B is still queued, so A is not selected. When B ends,
        // its queued flag blocks selection and is cleared below.
        if (!callback.clickListener.adapter.isBlocked() && ThemeDownloader.getInstance().isQueueEmpty() && !callback.clickListener.bean.hasQueuedHistory()) {
            callback.clickListener.bean.setSelected(true);
            // Setting item 0's flag turns off the "no theme" highlight.
            callback.clickListener.adapter.items.get(0).setSelected(true);
            callback.clickListener.adapter.notifyItemChanged(0);
            // Only positions above 0 are real themes; -1 means no theme is selected.
            if (callback.clickListener.adapter.selectedPosition > 0) {
                callback.clickListener.adapter.items.get(callback.clickListener.adapter.selectedPosition).setSelected(false);
                callback.clickListener.adapter.notifyItemChanged(callback.clickListener.adapter.selectedPosition);
            }
            callback.clickListener.adapter.selectedPosition = callback.clickListener.position;
            callback.clickListener.adapter.notifyItemChanged(callback.clickListener.position);
            VideoThemeManager.getInstance().setSelectedTheme(callback.clickListener.bean);
            EventBusHelper.post(new EditShareThemeSelectEvent(callback.clickListener.bean));
            ShootStats.reportThemePreview(callback.clickListener.bean.getId(), callback.clickListener.bean.getName());
        } else if (callback.clickListener.bean.hasQueuedHistory()) {
            callback.clickListener.bean.setQueuedHistory(false);
        }

    }
}
