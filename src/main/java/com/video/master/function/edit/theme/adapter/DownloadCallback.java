/*
 * Relays one clicked theme's download events into that item's bean, the adapter's shared download
 * fields and the stats, then posts view work to the adapter's main-looper handler. Each posted
 * runnable reaches the row through the same ItemClickListener. onStart marks the bean as
 * downloading (state 2). onProgress, onFail and onSuccess set bean fields directly and post the
 * view changes. onFinish marks the adapter idle and posts the step that moves the download queue
 * on.
 */
package com.video.master.function.edit.theme.adapter;

import com.video.master.function.edit.download.ThemeDownloader;
import com.video.master.function.shot.ShootStats;
import com.video.master.utils.logging.DebugLog;

class DownloadCallback implements ThemeDownloader.DownloadListener {
    final ItemClickListener clickListener;

    DownloadCallback(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onStart() {
        // downloadIdle stays false until onFinish, so cancelPendingWork can tell that a download
        // was left unfinished.
        clickListener.adapter.downloadIdle = false;
        // The start time gives the elapsed milliseconds reported in onSuccess.
        clickListener.adapter.downloadStartTime = System.currentTimeMillis();
        ShootStats.reportThemeDown(clickListener.bean.getId(), clickListener.bean.getName());
        DebugLog.verbose("VideoThemeFragment", "start download theme item : " + clickListener.bean.toString());
        clickListener.bean.setDownloadState(2);
    }

    @Override
    public void onProgress(int progress) {
        // Progress is also kept on the bean, so a row bound later in state 2 shows the latest
        // value even when the posted update is skipped.
        clickListener.bean.setDownloadProgress(progress);
        clickListener.adapter.mainHandler.post(new ProgressUpdateRunnable(this, progress));
    }

    @Override
    public void onFail() {
        // In onBindViewHolder, state 1 brings back the download icon.
        clickListener.bean.setDownloadState(1);
        clickListener.bean.setDownloadProgress(0);
        clickListener.adapter.mainHandler.post(new DownloadFailRunnable(this));
        DebugLog.verbose("VideoThemeFragment", "download theme item: " + clickListener.bean.getId() + clickListener.bean.getName() + "fail...");
    }

    @Override
    public void onSuccess(String path) {
        clickListener.bean.setDownloadState(4);
        // The archive is unpacked before the success runnable is posted, so that runnable can
        // select a theme that is already on disk.
        clickListener.bean.unpackTheme(path);
        clickListener.bean.setDownloadedRecently(true);
        DebugLog.verbose("VideoThemeFragment", "video theme download success  " + clickListener.bean.toString());
        clickListener.adapter.mainHandler.post(new DownloadSuccessRunnable(this));
        ShootStats.reportThemeDownOk(System.currentTimeMillis() - clickListener.adapter.downloadStartTime);
    }

    @Override
    public void onFinish() {
        clickListener.adapter.downloadIdle = true;
        DebugLog.verbose("VideoThemeFragment", "finisn video theme download....");
        clickListener.adapter.mainHandler.post(new DownloadFinishRunnable(this));
    }
}
