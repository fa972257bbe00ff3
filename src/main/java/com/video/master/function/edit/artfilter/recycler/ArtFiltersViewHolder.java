/*
 * Draws one art filter row and keeps it in sync with the filter's download status: name and cover,
 * a download button, download progress and a loading icon. bind stores the filter, then redraws
 * every part for type 0, only the status views for type 1, or only the loading icon for type 2.
 * After each bind it watches the filter's status through one reused observer while the resource is
 * not downloaded, and stops watching otherwise. Each status change re-reads the status from
 * whichever filter is currently bound.
 */
package com.video.master.function.edit.artfilter.recycler;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.video.master.function.edit.artfilter.ArtFilterConfig;
import com.video.master.function.edit.artfilter.ArtObserverWrapper;
import com.video.master.function.magicvideo.entity.ArtDownloadStatus;
import com.video.master.utils.ViewUtils;
import com.zalmevik.video.master.R;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

public class ArtFiltersViewHolder extends RecyclerView.ViewHolder {

    // 属于这个view的控件组
    private TextView nameText;
    private ProgressBar progressBar;
    private View downloadButton;
    private View progressContainer;
    private View downloadedIcon;
    private TextView failText;
    private GifImageView coverImage;
    private TextView percentText;
    private View loadingIcon;

    private ArtFilterConfig filter;
    private LifecycleOwner lifecycleOwner;
    private ArtObserverWrapper statusObserver;

    public ArtFiltersViewHolder(@NonNull View itemView, LifecycleOwner lifecycleOwner) {
        super(itemView);
        this.lifecycleOwner = lifecycleOwner;
        Context context = itemView.getContext();

        loadingIcon = itemView.findViewById(R.id.apw);     //加载中icon
        coverImage = itemView.findViewById(R.id.z2);
        percentText = itemView.findViewById(R.id.amc);
        failText = itemView.findViewById(R.id.akm);
        downloadedIcon = itemView.findViewById(R.id.lz);
        progressContainer = itemView.findViewById(R.id.qi);
        downloadButton = itemView.findViewById(R.id.zz);
        progressBar = itemView.findViewById(R.id.a86);
        nameText = itemView.findViewById(R.id.akx);

        // Created once per holder and reused across rebinds. The callback ignores the emitted
        // value and reads the bound filter's status again.
        statusObserver = new ArtObserverWrapper(status -> onStatusChanged());
    }

    private void showDownloadState() {
        // Hides the progress views, and shows the download button only while the resource is not
        // yet downloaded.
        if (filter.isResourceDownloaded()) {
            ViewUtils.setVisibility(downloadButton, View.GONE);
        } else {
            ViewUtils.setVisibility(downloadButton, View.VISIBLE);
        }

        ViewUtils.setVisibility(progressContainer, View.GONE);
    }

    private void bindCover() {
        nameText.setText(filter.getFilterName());
        ViewUtils.setVisibility(downloadedIcon, View.GONE);
        // The "none" id belongs to the original filter, which uses a local cover instead of a url.
        if ("none".equals(filter.getFilterId())) {
            coverImage.setImageResource(R.drawable.a2d);
            return;
        }
        // The cover is fetched as a file and handed to the GIF view by URI. The same drawable is
        // shown while loading and on failure.
        RequestBuilder<File> request = Glide.with(coverImage).asFile();
        request.load(filter.getCoverUrl());
        request.into(
            new CustomViewTarget<GifImageView, File>(coverImage) {
                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    coverImage.setImageResource(R.drawable.a1h);
                }

                @Override
                protected void onResourceCleared(@Nullable Drawable placeholder) {
                    coverImage.setImageDrawable(placeholder);
                }

                @Override
                protected void onResourceLoading(@Nullable Drawable errorDrawable) {
                    coverImage.setImageResource(R.drawable.a1h);
                }

                @Override
                public void onResourceReady(@NonNull File resource,
                    @Nullable Transition<? super File> transition) {
                    coverImage.setImageURI(Uri.fromFile(resource));
                }
            });

    }

    private void showProgress(ArtDownloadStatus status) {
        int percent = status.getProgress();
        ViewUtils.setVisibility(progressContainer, View.VISIBLE);
        ViewUtils.setVisibility(downloadButton, View.GONE);
        // Fail text shows when progress is 0 or the state is 3. For example, state 1 at 40 percent
        // hides it and fills the bar to 40.
        if (percent == 0 || status.getState() == 3) {
            ViewUtils.setVisibility(failText, View.VISIBLE);
        } else {
            ViewUtils.setVisibility(failText, View.GONE);
        }

        percentText.setText(String.valueOf(percent));
        progressBar.setProgress(percent);
    }

    private void onStatusChanged() {
        ArtDownloadStatus status = filter.getViewStatus().getStatus();
        // States other than -1, 0, 1 and 3 leave the views unchanged. State 0 below 100 also
        // changes nothing; at 100 the progress views hide and the button follows the downloaded
        // flag.
        switch (status.getState()) {
            case -1:
                showDownloadState();
                break;
            case 0:
                // 进度满时才按已下载处理
                if (status.getProgress() == 100) {
                    showDownloadState();
                }
                break;
            case 1:
            case 3:
                showProgress(status);
                break;
        }
    }

    private void showLoading() {
        if (filter.getViewStatus().isLoading()) {
            ViewUtils.setVisibility(loadingIcon, View.VISIBLE);
        } else {
            ViewUtils.setVisibility(loadingIcon, View.GONE);
        }
    }

    void bind(ArtFilterConfig newFilter, int type) {
        this.filter = newFilter;

        switch (type) {
            case 0:
                bindCover();
                showDownloadState();    //滤镜操作按钮显示处理
                onStatusChanged();
                showLoading();
                break;
            case 1:
                onStatusChanged();
                break;
            case 2:
                showLoading();
                break;
        }

        // Checked after drawing, so a filter that has become downloaded stops being observed on
        // its next bind.
        if (!newFilter.isResourceDownloaded()) {    //资源未下载
            statusObserver.observeFilter(newFilter, lifecycleOwner);
        } else {
            statusObserver.stopObserving();
        }
    }
}
