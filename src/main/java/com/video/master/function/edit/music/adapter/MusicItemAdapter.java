/*
 * Binds the music items of one category, each showing a cover, title and one of download icon,
 * progress overlay or selection indicator. A tap re-issues an unfinished download, starts a new
 * one when the network is up, or makes an already downloaded item the single selection, which is
 * posted as a MusicEvent. updateDownloadProgress stores progress on the shared beans and refreshes
 * rows with a progress payload or a full rebind. On success, a selected item that was downloading
 * is selected again on the main thread. Payload 200 marks selection-only refreshes, which the
 * payload bind tells apart from progress values.
 */
package com.video.master.function.edit.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.video.master.application.EventBusHelper;
import com.video.master.application.WorkerThreads;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.function.edit.music.MusicDataManager;
import com.video.master.function.edit.music.bean.MusicCategoryBean;
import com.video.master.function.edit.music.bean.MusicItemBean;
import com.video.master.function.edit.music.event.MusicEvent;
import com.video.master.utils.ClickUtils;
import com.video.master.utils.ToastUtils;
import com.video.master.utils.logging.DebugLog;
import com.video.master.utils.network.NetworkUtils;
import com.video.master.wowhttp.DownloadState;
import com.zalmevik.video.master.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示音乐列表的Adapter
 */
public class MusicItemAdapter extends RecyclerView.Adapter<MusicItemAdapter.ItemViewHolder> {

    /**
     * Kept by reference from setItems. Selection, download and progress flags are written straight
     * onto these beans.
     */
    private List<MusicItemBean> items;
    private Context context;
    private OnItemClickListener listener;

    public MusicItemAdapter(Context context) {
        this.items = new ArrayList<>();
        this.context = context;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.hm, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        DebugLog.verbose("hancher", "onBindViewHolder 全局刷新");
        MusicItemBean item = items.get(position);

        holder.title.setVisibility(View.VISIBLE);
        // 设置歌曲标题
        holder.title.setText(item.getMusicName());

        BaseRequestOptions<RequestOptions> requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.u7);
        requestOptions.error(R.drawable.u7);
        Glide.with(context).load(item.getMusicCoverUrl()).apply(requestOptions).into(holder.cover);

        // 设置选中状态
        holder.selectedIndicator.setVisibility(item.hasDownload() || !item.isDownloading() ? View.VISIBLE : View.GONE);
        holder.selectedIndicator.setSelected(item.checkHasDownload() && item.isSelected());

        // 设置下载状态显示
        if (item.hasDownload()) {
            // 已下载
            holder.downloadIcon.setVisibility(View.GONE);
            holder.progressContainer.setVisibility(View.GONE);
        } else if (item.isDownloading()) {
            // 正在下载
            if(item.isDownloadFail()){
                DebugLog.info("download_optimize", "下载失败");
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.title.setVisibility(View.VISIBLE);
                holder.progressContainer.setVisibility(View.GONE);
            }else{
                if (item.getDownloadProgress() >= 0) {
                    holder.showProgress(item.getDownloadProgress());
                } else {
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.progressContainer.setVisibility(View.GONE);
                }
            }
         } else {
            // 未下载
            holder.downloadIcon.setVisibility(View.VISIBLE);
            holder.progressContainer.setVisibility(View.GONE);
        }

        // 设置点击监听
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 500 ms, as judged by ClickUtils for this listener, are ignored.
                if (!ClickUtils.isIntervalPassed(this, 500)) {
                    return;
                }
                if (listener != null) {
                    listener.onItemClick(position);
                }
                // A row still in flight with progress 0 to 99 just has its download requested
                // again.
                if (item.isDownloading() && !item.isDownloadFail()
                        && item.getDownloadProgress() >= 0 && item.getDownloadProgress() < 100) {
                    // 正在下载中的, 继续下载
                    MusicDataManager.getInstance().downloadMusic(item, true, false);
                } else {
                    if (!item.checkHasDownload()) {
                        //在这检查网络连接
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            // Flags are reset before the download starts. The rebind without a
                            // payload is a full bind that shows the progress overlay at 0 with its
                            // start hint.
                            item.setDownloading(true);
                            item.setDownloadFail(false);
                            item.setDownloadProgress(0);
                            notifyItemChanged(position);
                            // Hidden here and shown again by setSelectedState(true) in a
                            // payload rebind, or by a full bind once the row is not downloading.
                            holder.selectedIndicator.setVisibility(View.GONE);
                            // 没下载的, 先下载再显示选中状态
                            MusicDataManager.getInstance().downloadMusic(item, true, false);

                            // The analytics report is sent only when the item's category can be
                            // found.
                            MusicCategoryBean category = MusicDataManager.getInstance().findCategoryById(item.getCategoryTypeId());
                            if (category != null) {
                                EditEventReporter.reportMusicDownloaded(item.getMusicName(), category.getCategoryName(), category.getCategoryId());
                            }
                        } else {
                            ToastUtils.showToastResId(context, R.string.network_unavailable);
                        }
                    } else {
                        selectItem(item);
                    }
                }
            }
        });
    }

    /**
     * Single selection: every item is cleared, then each row gets payload 200. Because 200 is
     * above 100, the payload bind only applies setSelectedState, with no full rebind. The event
     * carries the item's category id and music id.
     */
    private void selectItem(MusicItemBean item) {
        // 取消其他项的选中状态
        for (MusicItemBean currentItem : items) {
            currentItem.setSelected(false);
        }
        // 设置当前项为选中
        item.setSelected(true);

        for (int i = 0; i < items.size(); i++){
            notifyItemChanged(i, 200);
        }
        // 发送选中事件
        EventBusHelper.post(new MusicEvent(item.getCategoryTypeId(), item.getMusicId(), null));
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 根据payload刷新指定ViewHolder
     */
    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Only the first payload counts. Above 100 updates selection, a downloading item updates
        // progress, and exactly 100 on a finished item shows the downloaded state. Any other
        // payload on an item that is not downloading changes nothing.
        if (payloads.isEmpty()) {
            // 如果payloads为空，刷新整个item
            onBindViewHolder(holder, position);
        } else {
            // 根据payload更新进度
            MusicItemBean item = items.get(position);

            if (payloads.get(0) instanceof Integer && (int) payloads.get(0) > 100) {
                holder.setSelectedState(item.isSelected());
            } else if (item.isDownloading()) {
                holder.showProgress(item.getDownloadProgress());
            } else if (payloads.get(0) instanceof Integer && (int)payloads.get(0) == 100) {
                DebugLog.verbose("MusicItemAdapter", "WowHttpDownloader pre download finish");
                holder.showDownloadedState();
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<MusicItemBean> items) {
        // A null list is ignored; otherwise every row is rebound.
        if (items == null) return;
        this.items = items;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * 更新下载进度
     */
    public void updateDownloadProgress(String musicId, DownloadState currStatus, int progress) {
        // Stores the progress as given, even if it is lower than before. On success, a selected
        // item that is still downloading is re-selected later on the main thread, and the loop
        // exits without a row refresh.
        int pos = 0;
        for (MusicItemBean bean : items) {
            if (bean.getMusicId().equals(musicId)) {

                bean.setDownloadProgress(progress);

                if (currStatus == DownloadState.STATE_SUCCESS) {
                    if (bean.isSelected() && bean.isDownloading()) {
                        WorkerThreads.runOnMainDelayed(() -> {
                            // 如果下载完成且当前是选中状态，更新选中状态
                            selectItem(bean);
                        }, 0);
                        break;
                    }
                } else {
                    if (currStatus == DownloadState.STATE_FAIL) {
                        // A failure sets the flag that makes the full rebind below show the
                        // download icon again.
                        bean.setDownloadFail(true);
                    }
                }

                // -1, 0 and failure need a full rebind.
                if (progress == -1 || progress == 0 || bean.isDownloadFail()) {
                    notifyItemChanged(pos);
                } else {
                    // For example, 100 after a success on an unselected row arrives here. If the
                    // item is still downloading, the payload bind calls showProgress(100), which
                    // shows the downloaded state.
                    notifyItemChanged(pos, progress);
                }

                break;
            }
            pos++;
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView title;
        View selectedIndicator;
        View downloadIcon;
        View progressContainer;
        ProgressBar progressBar;
        TextView percentText;
        TextView startHint;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.zw);
            title = itemView.findViewById(R.id.alu);
            selectedIndicator = itemView.findViewById(R.id.zx);
            downloadIcon = itemView.findViewById(R.id.zv);

            progressContainer = itemView.findViewById(R.id.a_3);
            progressBar = itemView.findViewById(R.id.a88);
            percentText = itemView.findViewById(R.id.als);
            startHint = itemView.findViewById(R.id.alt);
        }

        // 显示进度的公共方法
        public void showProgress(int progress) {
            // Unlike the category tile, reaching exactly 100 swaps the overlay for the downloaded
            // state. The start hint follows the argument, not the bar.
            progressContainer.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.GONE);
            title.setVisibility(View.GONE);

            progressBar.setProgress(progress);
            percentText.setText("" + progress);

            if (progress == 0) {
                startHint.setVisibility(View.VISIBLE);
            } else {
                startHint.setVisibility(View.GONE);
            }

            if (progress == 100) {
                showDownloadedState();
            } else {
                selectedIndicator.setSelected(false);
            }
        }

        public void setSelectedState(boolean isSelected) {
            // true forces the selected look. false only unchecks the indicator and leaves every
            // visibility as it was.
            if (isSelected) {
                title.setVisibility(View.VISIBLE);
                progressContainer.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.GONE);
                selectedIndicator.setVisibility(View.VISIBLE);
            }
            selectedIndicator.setSelected(isSelected);
        }

        public void showDownloadedState() {
            // The indicator is not touched, so its visibility and checked state stay as they were
            // before.
            title.setVisibility(View.VISIBLE);
            // 隐藏进度相关视图
            progressContainer.setVisibility(View.GONE);
            // 隐藏下载图标
            downloadIcon.setVisibility(View.GONE);
        }
    }
}
