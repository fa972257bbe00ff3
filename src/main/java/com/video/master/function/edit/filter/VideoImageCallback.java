/*
 * Thumbnail cache listener for one row of the video edit filter list. A ready preview path is
 * drawn centre-cropped into the holder's thumbnail through Glide, using the adapter's context. A
 * newly saved preview posts a refresh to the main thread, which rebinds the row if it still shows
 * the same position.
 */
package com.video.master.function.edit.filter;

import app.filter.cache.FilterBitmapCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.video.master.application.WorkerThreads;

class VideoImageCallback implements FilterBitmapCache.FilterCacheListener {

    final VideoEditFilterAdapter adapter;
    final int position;
    final VideoEditFilterAdapter.FilterViewHolder holder;

    VideoImageCallback(VideoEditFilterAdapter adapter, int position, VideoEditFilterAdapter.FilterViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onBitmapReady(String filePath) {
        RequestOptions options = new RequestOptions();
        options = options.centerCrop();
        Glide.with(adapter.context).load(filePath).apply(options).into(holder.thumbnail);
    }

    @Override
    public void onBitmapSaved(String filePath) {
        WorkerThreads.runOnMain(new VideoRefreshRunnable(this));
    }
}
