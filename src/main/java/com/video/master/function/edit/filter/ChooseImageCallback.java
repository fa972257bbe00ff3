/*
 * Listener given to the filter thumbnail cache for one row of the filter chooser. When a preview
 * path is ready, Glide draws it centre-cropped into that row's thumbnail. When a preview has just
 * been saved, a refresh is posted to the main thread so the row can be rebound.
 */
package com.video.master.function.edit.filter;

import android.widget.ImageView;

import app.filter.cache.FilterBitmapCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.video.master.application.WorkerThreads;
import com.video.master.base.adapter.BaseViewHolder;

class ChooseImageCallback implements FilterBitmapCache.FilterCacheListener {
    final FilterChooseAdapter adapter;
    final int position;
    final BaseViewHolder holder;
    final ImageView imageView;

    ChooseImageCallback(FilterChooseAdapter adapter, int position, BaseViewHolder holder, ImageView imageView) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
        this.imageView = imageView;
    }

    @Override
    public void onBitmapReady(String filePath) {
        RequestOptions options = new RequestOptions();
        options = options.centerCrop();
        Glide.with(imageView.getContext()).load(filePath).apply(options).into(imageView);
    }

    @Override
    public void onBitmapSaved(String filePath) {
        WorkerThreads.runOnMain(new ChooseRefreshRunnable(this));
    }

}
