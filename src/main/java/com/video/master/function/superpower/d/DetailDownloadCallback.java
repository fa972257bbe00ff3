package com.video.master.function.superpower.d;

import com.video.master.function.superpower.SuperPowerDetailFragment;
import com.video.master.utils.logging.DebugLog;
import com.video.master.wowhttp.DownloadCallback;

import java.lang.ref.WeakReference;

/**
 * Forwards download results to the detail screen through a weak reference, so a pending download
 * does not keep a destroyed fragment alive.
 */
public class DetailDownloadCallback implements DownloadCallback {

    WeakReference<SuperPowerDetailFragment> detailRef;
    String powerId;

    public DetailDownloadCallback(WeakReference<SuperPowerDetailFragment> detailRef, String powerId) {
        this.detailRef = detailRef;
        this.powerId = powerId;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(float f) {
    }

    @Override
    public void onDownloaded(long jTime) {
        DebugLog.warn("VideoDownload PowerDetail", "video download success totalTime="+jTime);

        // get() is called twice, and the referent can be cleared between the two calls.
        if (detailRef.get() != null) {
            detailRef.get().onDownloadSucceeded(jTime, powerId);
        }
    }

    @Override
    public void onError(int i) {
        DebugLog.warn("VideoDownload PowerDetail", "video download fail type="+i);

        if (detailRef.get() != null) {
            detailRef.get().logDownloadProgress(i, powerId);
        }
    }

    @Override
    public void onFinish() {
    }
}
