/*
 * Receives the outcome of a detail video download and passes it to the detail fragment. The
 * fragment is held through a weak reference, so this callback does not keep a closed fragment
 * alive. Success and error are logged and forwarded with the video URL given at construction,
 * while start, progress and finish do nothing.
 */
package com.video.master.function.superpower.d;

import com.video.master.function.superpower.SuperPowerDetailFragment;
import com.video.master.utils.logging.DebugLog;
import com.video.master.wowhttp.DownloadCallback;

import java.lang.ref.WeakReference;

public class DetailDownloadCallback implements DownloadCallback {

    WeakReference<SuperPowerDetailFragment> detailRef;
    String videoUrl;

    public DetailDownloadCallback(WeakReference<SuperPowerDetailFragment> detailRef, String videoUrl) {
        this.detailRef = detailRef;
        this.videoUrl = videoUrl;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(float progress) {
    }

    @Override
    public void onDownloaded(long totalTime) {
        DebugLog.warn("VideoDownload PowerDetail", "video download success totalTime="+totalTime);

        if (detailRef.get() != null) {
            detailRef.get().onDownloadSucceeded(totalTime, videoUrl);
        }
    }

    @Override
    public void onError(int code) {
        DebugLog.warn("VideoDownload PowerDetail", "video download fail type="+code);

        if (detailRef.get() != null) {
            detailRef.get().logDownloadError(code, videoUrl);
        }
    }

    @Override
    public void onFinish() {
    }
}
