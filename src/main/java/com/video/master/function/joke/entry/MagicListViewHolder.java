/*
 * Shows one magic theme row: the downloaded gif when its local file is non-empty, otherwise the
 * theme icon or a default image. Each holder registers with EventBus and observes the lifecycle of
 * the hosting activity, which it casts to FaceJokeEntranceActivity. It also takes the magic tab
 * fragment from that activity to decide whether its gif may animate. A gif-downloaded event for
 * the bound magic id swaps in the new file. Activity resume, stop and destroy restart the gif,
 * stop it and unregister the holder.
 */
package com.video.master.function.joke.entry;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.video.master.application.EventBusHelper;
import com.video.master.function.magicvideo.entity.MagicConfig;
import com.video.master.function.magicvideo.entity.MagicVideoListData;
import com.video.master.function.magicvideo.manager.GifDownloadManager;
import com.video.master.utils.file.FileUtils;
import com.video.master.utils.GifImageUtils;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MagicListViewHolder extends RecyclerView.ViewHolder implements LifecycleObserver {

    private MagicVideoListData magicData;
    private ImageView gifImage;
    private View overlayView;
    private Fragment parentFragment;

    MagicListViewHolder(View parent) {
        // The row is inflated without attaching it to the parent; RecyclerView attaches it itself.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.kv, (ViewGroup) parent, false));
        initViews();
    }

    private void initViews() {
        gifImage = itemView.findViewById(R.id.z1);
        overlayView = itemView.findViewById(R.id.aq8);
        EventBusHelper.registerIfNeeded(this);
        // The cast requires the row's context to be FaceJokeEntranceActivity; any other context
        // throws ClassCastException here.
        FaceJokeEntranceActivity activity = (FaceJokeEntranceActivity) itemView.getContext();
        // Read once at construction, so an existing holder keeps referring to the fragment found
        // at that moment.
        parentFragment = activity.getNavigator().getMagicFragment();
        // The holder observes the activity, not the fragment, so resume and stop follow the whole
        // screen.
        activity.getLifecycle().addObserver(this);
    }

    void bind(int pos, MagicVideoListData data) {
        // Kept so a later download event can be matched against the item this row currently shows.
        this.magicData = data;

        int placeHolderRes = MagicConfig.getThemeIconRes(data.getMagicId());
        if (FileUtils.isFileNonEmpty(data.getGifLocalPath())) {
            GifImageUtils.setGifFromPath(gifImage, data.getGifLocalPath());
            // A gif set while the magic page is hidden is stopped at once, so only the visible
            // page animates.
            if (parentFragment != null && !parentFragment.getUserVisibleHint()) {
                GifImageUtils.stopGif(gifImage);
            }
        } else {
            // A resource id of 0 or less means the theme has no icon, so the default drawable is
            // shown instead.
            if (placeHolderRes > 0) {
                Glide.with(gifImage).load(placeHolderRes).into(gifImage);
            } else {
                gifImage.setImageResource(R.drawable.a82);
            }
        }

        // Hidden on every bind, so a recycled row never keeps an overlay from earlier.
        overlayView.setVisibility(View.GONE);
    }

    void showGif() {
        if (gifImage == null) {
            return;
        }
        GifImageUtils.startGif(gifImage);
    }

    void hideGif() {
        if (gifImage == null) {
            return;
        }
        GifImageUtils.stopGif(gifImage);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onActivityLifecycleEnd() {
        // After the activity is destroyed, the holder stops receiving download events.
        EventBusHelper.unregister(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onActivityLifecycleResume() {
        // Resume restarts the gif only if the magic page is the visible tab.
        if (parentFragment != null && parentFragment.getUserVisibleHint()) {
            showGif();
        }
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onActivityLifecycleStop() {
        // Stop halts the gif whether or not the page is visible.
        hideGif();
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so the ImageView can be updated
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGifDownloadEvent(GifDownloadManager.GifDownloadedEvent event) {
        // Every registered holder gets every event. This check keeps only the row bound to the
        // downloaded magic id and skips holders not yet bound.
        if (magicData == null || magicData.getMagicId() != event.magicId) {
            return;
        }
        DebugLog.verbose("MagicListViewHolder", "Gif下载完成:" + magicData.getMagicId());
        String localPath = magicData.getGifLocalPath();
        // The event alone is not enough; the local file must also exist and be non-empty.
        if (!FileUtils.isFileNonEmpty(localPath)) {
            return;
        }
        GifImageUtils.setGifFromPath(gifImage, localPath);
        if (parentFragment != null && !parentFragment.getUserVisibleHint()) {
            GifImageUtils.stopGif(gifImage);
        }

    }
}
