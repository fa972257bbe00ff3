/*
 * Shows one sticker category as a grid in which a tap clones the sticker, opens
 * VideoEmojiEditFragment with it and registers it with TextTimeManager at the player's current
 * time. An empty category either loads its beans from disk when the view is built or waits for the
 * download button. That button calls TextStickerManager.downloadCategory, whose callbacks post to
 * the main thread to fill the list and toggle the button and progress bar. The list handed to the
 * adapter is refilled in place and then followed by notifyDataSetChanged.
 */
package com.video.master.function.edit.sticker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.video.master.application.WorkerThreads;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.sticker.TextStickerManager;
import com.video.master.function.edit.sticker.TextTimeManager;
import com.video.master.function.edit.text.adapter.TextEmojiAdapter;
import com.video.master.function.edit.text.bean.TextBean;
import com.video.master.function.edit.text.bean.TextStickerCategoryBean;
import com.video.master.wowhttp.DownloadCallback;
import com.zalmevik.video.master.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个贴纸分类的页面：贴纸网格，点一个贴纸即放到视频上；服务器分类未下载时先显示下载按钮。
 */
public class StickerCommonFragment extends VideoEditBaseFragment {
    /**
     * Passed to the adapter in onCreateView and later changed only with clear and addAll, so the
     * reference the adapter got stays the same.
     */
    private List<TextBean> textBeans = new ArrayList<>();
    /**
     * When null, onCreateView falls back to a four-column grid.
     */
    private TextStickerCategoryBean group;

    private RecyclerView stickerList;
    private View downloadButton;
    private ProgressBar downloadProgress;
    private TextEmojiAdapter adapter;

    /**
     * Both values are set straight on the new instance's fields rather than through fragment
     * arguments.
     */
    public static StickerCommonFragment newInstance(List<TextBean> textBeans, TextStickerCategoryBean group) {
        StickerCommonFragment fragment = new StickerCommonFragment();
        fragment.textBeans = textBeans;
        fragment.group = group;
        return fragment;
    }

    public List<TextBean> getTextBeans() {
        return textBeans;
    }

    public TextStickerCategoryBean getGroup() {
        return group;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sticker_common, container, false);
        stickerList = rootView.findViewById(R.id.text_sticker_recyclerview);
        downloadButton = rootView.findViewById(R.id.sticker_choose_download_button);
        downloadProgress = rootView.findViewById(R.id.sticker_choose_download_progress_layout);
        // Column count comes from the category, or 4 when there is none.
        stickerList.setLayoutManager(new GridLayoutManager(getContext(), group == null ? 4 : group.getColumnCount()));
        adapter = new TextEmojiAdapter(getContext(), textBeans);
        adapter.setOnItemClickListener(this::placeSticker);
        stickerList.setAdapter(adapter);
        downloadButton.setOnClickListener(v -> downloadGroup());
        // A server category whose pack is on disk already shows its stickers.
        if (textBeans.isEmpty() && group != null && TextStickerManager.getInstance().isCategoryDownloaded(group)) {
            showDownloadedStickers();
        }
        // Runs after the possible disk load, so the button shows only if the grid is still empty.
        updateDownloadViews(false);
        return rootView;
    }

    /**
     * A copy of the sticker goes onto the video at the play position, with a time range from there
     * to the end of the clip.
     */
    private void placeSticker(int position) {
        // Cloned, so the object put in the bundle and registered with TextTimeManager is a
        // separate instance from the one in textBeans.
        TextBean bean = adapter.getItem(position).clone();
        Bundle bundle = new Bundle();
        bundle.putParcelable("EXTRA_TEXT_BEAN", bean);
        startFragment(VideoEmojiEditFragment.class, bundle);
        TextTimeManager.getInstance().add(getPlayerFragment().getPlayerTimeMs(), bean);
    }

    private void downloadGroup() {
        // Hides the button and shows the progress bar before the download starts, so a second tap
        // cannot reach downloadGroup.
        updateDownloadViews(true);
        TextStickerManager.getInstance().downloadCategory(group, new DownloadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onDownloaded(long costTime) {
                // The callbacks may come from another thread, and views are only touched inside
                // runOnMain.
                WorkerThreads.runOnMain(() -> {
                    showDownloadedStickers();
                    updateDownloadViews(false);
                });
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onError(int code) {
                // With the list still empty, this brings the button back for a retry.
                WorkerThreads.runOnMain(() -> updateDownloadViews(false));
            }

            @Override
            public void onProgress(float progress) {
                // Progress arrives as a fraction and is scaled for the default maximum of 100; for
                // example, 0.429 becomes 42 after truncation.
                WorkerThreads.runOnMain(() -> downloadProgress.setProgress((int) (progress * 100)));
            }
        });
    }

    /**
     * Needs a non-null group. Beans are loaded into the category and init is called before they
     * are copied. The adapter is null only if the view was never created.
     */
    private void showDownloadedStickers() {
        TextStickerManager.getInstance().loadCategoryBeans(group);
        group.init();
        textBeans.clear();
        textBeans.addAll(group.getTextBeans());
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The download button shows while the grid is empty and no download runs.
     */
    private void updateDownloadViews(boolean downloading) {
        // Before onCreateView the views are unset, so download callbacks that come early do
        // nothing here.
        if (downloadButton == null) {
            return;
        }
        boolean empty = textBeans.isEmpty();
        downloadButton.setVisibility(empty && !downloading ? View.VISIBLE : View.GONE);
        downloadProgress.setVisibility(empty && downloading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // The adapter's sticker animations follow the fragment's resume and pause.
            adapter.resumeAnimations();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.pauseAnimations();
        }
    }
}
