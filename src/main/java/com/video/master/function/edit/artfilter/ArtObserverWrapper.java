/*
 * Passes a filter's download LiveData updates to a delegate observer. observeFilter registers the
 * filter itself with observeForever and registers this wrapper under a lifecycle owner, both on
 * the live data for the filter's resource URL. The filter's view status therefore follows every
 * update, while the delegate receives updates only while the owner is active. Each update goes to
 * the delegate first, and state -1 then shows a network-unavailable toast. stopObserving detaches
 * only this wrapper.
 */
package com.video.master.function.edit.artfilter;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.video.master.application.WowApplication;
import com.video.master.function.magicvideo.entity.ArtDownloadStatus;
import com.video.master.utils.ToastUtils;
import com.zalmevik.video.master.R;

public class ArtObserverWrapper implements Observer<ArtDownloadStatus> {
    private Observer<ArtDownloadStatus> delegate;
    private ArtFilterConfig observedFilter;

    public ArtObserverWrapper(Observer<ArtDownloadStatus> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onChanged(ArtDownloadStatus t) {
        if (delegate != null) {
            delegate.onChanged(t);
        }
        int status = t.getState();
        if (status == -1) {
            ToastUtils.showToastResId(WowApplication.getApp(), R.string.network_unavailable);
        }
    }

    public void observeFilter(ArtFilterConfig filterConfig, LifecycleOwner owner) {
        // Detaching the previously tracked filter first keeps this wrapper on one live data at a
        // time.
        stopObserving();
        ArtFilterManager.getInstance().getDownloader().getLiveData(filterConfig.getResUrl())
                .observeForever(filterConfig);
        ArtFilterManager.getInstance().getDownloader().getLiveData(filterConfig.getResUrl())
                .observe(owner, this);
        observedFilter = filterConfig;
    }

    public void stopObserving() {
        if (observedFilter == null) {
            return;
        }
        // Removes only this wrapper from the live data. The filter's own observeForever
        // registration stays in place.
        ArtFilterManager.getInstance().getDownloader().getLiveData(observedFilter.getResUrl()).removeObserver(this);
        observedFilter = null;
    }
}
