/*
 * Shows magic paint beans as RecyclerView items, each with a GIF cover, a title, its download
 * state and a selection mark, and reacts to taps by downloading the paint or selecting it. The
 * constructor and setItems both run applyMagicFilter, which may replace the item list with a
 * filtered copy. A tap goes to handlePaintClick, which either starts a frame download through
 * MagicEffectManager with a MagicPaintDownloadListener or calls selectItem. selectItem clears the
 * old selection, passes the bean to MagicViewManager and notifies the activity's magic view
 * fragment. Progress that arrives from outside goes through updateDownloadProgress, and
 * clickedPosition is the state that clicks and download callbacks share.
 */
package com.video.master.function.edit.magic;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.video.master.application.EventBusHelper;
import com.video.master.application.WorkerThreads;
import com.video.master.application.WowApplication;
import com.video.master.function.FlagsKt;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.home.HomePageManager;
import com.video.master.function.materialstore.MaterialStoreDetailActivity;
import com.video.master.function.materialstore.event.DownloadEvent;
import com.video.master.function.materialstore.manager.MagicMaterialManager;
import com.video.master.function.materialstore.materialmodel.bean.MagicMaterialBean;
import com.video.master.subscribe.opp.OppFlags;
import com.video.master.utils.Md5Util;
import com.video.master.utils.ToastUtils;
import com.video.master.utils.file.FileUtils;
import com.video.master.utils.logging.DebugLog;
import com.video.master.utils.network.NetworkUtils;
import com.video.master.utils.time.TimeFormatter;
import com.video.master.wowhttp.DownloadCallback;
import com.video.master.wowhttp.MaterialDownloadState;
import com.zalmevik.video.master.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MagicPaintListAdapter extends RecyclerView.Adapter<MagicPaintListAdapter.MagicPaintItemHolder> {
    /**
     * The activity is held weakly, so get() may return null once it is gone, and selectItem checks
     * for that before calling into it.
     */
    private WeakReference<VideoEditActivity> activityRef;


    private List<MagicPaintBean> items;
    /**
     * One GifDrawable is kept per cover file path and shared by every row that shows that path. No
     * code in this class ever removes an entry.
     */
    private HashMap<String,GifDrawable> gifCache = new HashMap<String,GifDrawable>();

    /**
     * This is the ViewGroup that selectItem hands to MagicViewManager.selectPaint. It is not the
     * RecyclerView parent that onCreateViewHolder receives, because that parameter shadows this
     * field.
     */
    private ViewGroup parent;

    private MagicPaintItemHolder pendingHolder;
    /**
     * Set from outside. While it is true, a finished download does not select its paint on its
     * own.
     */
    private boolean selecting;
    private OnItemClickListener itemClickListener;
    /**
     * The layout position of the most recent tap. Download callbacks refresh and select this
     * position rather than their own bean's row, so a later tap on another row changes which row
     * they act on.
     */
    private int clickedPosition;

    public MagicPaintListAdapter(WeakReference<VideoEditActivity> activityRef, List<MagicPaintBean> items, ViewGroup parent) {
        this.activityRef = activityRef;

        this.items = items;
        this.parent = parent;

        // When the filter applies, this.items becomes a new list, and the caller's list is no
        // longer the one the adapter shows.
        applyMagicFilter(items);
    }

    // 满足条件时按 ID 和名称屏蔽部分魔术笔
    private void applyMagicFilter(List<MagicPaintBean> items) {
        // Filtering happens only when the home VIP check passes, FlagsKt.isBlocked() is true and
        // TimeFormatter.isOverDays(7) is false. Otherwise this.items stays the list the caller
        // passed.
        if (HomePageManager.INSTANCE.shouldShowHomeVip()) {
            boolean isVipCanShow = FlagsKt.isBlocked();
            boolean isOverdue = TimeFormatter.isOverDays(7);
            DebugLog.warn("FunctionPrew", "是否为FB自投/FB非自投/GA买量用户 ：" + isVipCanShow + ", 距离首次打开时间是否超过7天 ： " + isOverdue);
            if (isVipCanShow && !isOverdue) {
                boolean isNeedFilter;
                List<MagicPaintBean> filterList = new ArrayList<>();
                for (MagicPaintBean paint : items) {
                    // IDs are compared as text: the built-in paint has no old ID and an ID may be
                    // empty, which a number parse would throw on.
                    boolean filter1 = "6002".equals(paint.getPaintId()) || "6010".equals(paint.getPaintId()) || "6005".equals(paint.getPaintId());
                    boolean filter2 = "76573".equals(paint.getOldId()) || "76575".equals(paint.getOldId()) || "76625".equals(paint.getOldId());
                    // Names are matched by their ending, so a paint is dropped whatever text comes
                    // before these words.
                    boolean filter3 = paint.getPaintName().endsWith("Magic Energy") || paint.getPaintName().endsWith("Water Magic") || paint.getPaintName().endsWith("Dr.Strange");
                    isNeedFilter = filter1 || filter2 || filter3;
                    if (!isNeedFilter) {
                        filterList.add(paint);
                    }
                }
                // The input list is left as it was. Only the adapter's reference moves to the
                // filtered copy.
                this.items = filterList;
                DebugLog.warn("FunctionPrew", "满足条件，屏蔽magic_energy 和 water_magic 和dr.strange三个魔术笔功能");
            } else {
                DebugLog.warn("FunctionPrew", "不屏蔽 magic_energy 和 water_magic 和dr.strange三个魔术笔功能");
            }
        }
    }

    private Boolean isLocked(MagicPaintBean paint) {
        return false;
    }

    @Override
    public MagicPaintItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gp, parent, false);
        MagicPaintItemHolder magicPaintItemHolder = new MagicPaintItemHolder(view);
        DebugLog.verbose("lhc_", "onCreateViewHolder: " + magicPaintItemHolder.toString());
        return magicPaintItemHolder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public boolean isSelecting() {
        return selecting;
    }

    @Override
    public void onBindViewHolder(MagicPaintItemHolder holder, int position) {
        // The bean is looked up by the holder's current layout position. The async callbacks
        // further down still use the position captured at bind time.
        MagicPaintBean item = items.get(holder.getLayoutPosition());
        if (item == null) {
            return;
        }

        DebugLog.verbose("lhc_" + item.getPaintName(), holder.toString());

        holder.newBadge.setVisibility(
                isNewBadgeVisible(item)
                ? View.VISIBLE : View.GONE);
        holder.titleText.setText(item.getPaintName());

        // An empty paint ID counts as having no cover file, so the row only gets the placeholder
        // image.
        boolean isFileExist = !item.getPaintId().equals("");
        if (isFileExist)
        {
            if(FileUtils.isFileNonEmpty(item.getGifCoverPath())){
                loadGif(holder.cover,item.getGifCoverPath());
            } else {
                //本地没有封面文件设置默认封面
                holder.cover.setImageResource(R.drawable.a84);
                //超过3次 不在请求网络封面
                if (item.getLoadCoverCount() >= 3) {
                    holder.cover.setImageResource(R.drawable.a84);
                    DebugLog.verbose("MagicPaint", "超过请求次数，不再请求了");
                    return;
                }

                // ID 6004 waits instead of downloading. With count 0, a 500 ms delay sets it to 1
                // and rebinds, and the next bind sets it to 2. At 2 the rebind falls through to
                // the network branch, which raises the count to 3 and stops later retries.
                if (item.getPaintId().equals("6004") && item.getLoadCoverCount() <= 1) {
                    WorkerThreads.runOnMainDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int count = item.getLoadCoverCount();
                            item.setLoadCoverCount(count + 1);
                            // This rebinds the position captured when the row was bound. If the
                            // list has shifted since then, a different row is refreshed.
                            notifyItemChanged(position);
                        }
                    }, 500);
                    return;
                } else {
                    if (TextUtils.isEmpty(item.getPaintCoverUrl())){
                        holder.cover.setImageResource(R.drawable.a84);
                        return;
                    }
                    // Each bind with a missing cover and a count below 3 starts its own thread.
                    // The count is increased on that thread before the download begins.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int count = item.getLoadCoverCount();
                            item.setLoadCoverCount(count + 1);
                            // The cover is saved in the paint's save folder under the MD5 of its
                            // URL plus ".gif".
                            MagicEffectManager.getInstance().downloadOnly(item.getPaintCoverUrl() + "",
                                    item.getSaveFolder(),
                                    Md5Util.md5(item.getPaintCoverUrl()) + ".gif", new DownloadCallback() {
                                        @Override
                                        public void onDownloaded(long taskId) {
                                            DebugLog.verbose("MagicPaint", "download success：" + item.getPaintName() + holder.toString());
                                            // Adapter notifications have to run on the main
                                            // thread, and the download callback does not run
                                            // there.
                                            WorkerThreads.runOnMain(new Runnable() {
                                                @Override
                                                public void run() {
                                                    notifyItemChanged(position);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onStart() {
                                        }

                                        @Override
                                        public void onProgress(float progress) {
                                        }

                                        @Override
                                        public void onFinish() {
                                        }

                                        @Override
                                        public void onError(int errorCode) {
                                            WorkerThreads.runOnMain(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The placeholder is set on the main thread because
                                                    // this touches a view from the download callback.
                                                    holder.cover.setImageResource(R.drawable.a84);
                                                }
                                            });
                                        }
                                    });
                        }
                    }, "异步加载封面到文件线程");
                    thread.setPriority(Thread.MAX_PRIORITY);
                    thread.start();
                }
            }
        }
        else{
            holder.cover.setImageResource(R.drawable.a84);
        }

        // newPaint can only stay true or turn false here. It stays true while the ID is empty or
        // MagicMaterialManager has not recorded a click for it. A non-empty ID must parse as a
        // long.
        item.setNewPaint(
                item.isNewPaint() && (TextUtils.isEmpty(item.getPaintId())
                        || !MagicMaterialManager.getInstance().isNewClicked(Long.valueOf(item.getPaintId())))
        );

        // The lock icon mirrors the new-paint flag, and handlePaintClick hides it once the click
        // is recorded.
        holder.lockIcon.setVisibility(item.isNewPaint() ? View.VISIBLE : View.GONE);
        holder.selectedMark.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);

        MaterialDownloadState downloadState = item.getDownloadState();
        // Rows not yet downloaded, or whose download failed, show the download icon, except ID
        // 6004, and hide the progress group.
        if (downloadState == MaterialDownloadState.HAVE_NOT_DOWNLOAD || downloadState == MaterialDownloadState.DOWNLOAD_FAILED){
            if (TextUtils.equals(item.getPaintId(), "6004")) {
                holder.downloadIcon.setVisibility(View.GONE);
            } else {
                holder.downloadIcon.setVisibility(View.VISIBLE);
            }
            holder.progressGroup.setVisibility(View.GONE);
        } else {
            if (item.checkDownloaded()) {
                holder.downloadIcon.setVisibility(View.GONE);
            }
            if (downloadState == MaterialDownloadState.DOWNLOAD_FINISH) {
                holder.progressGroup.setVisibility(View.GONE);
            } else if (downloadState == MaterialDownloadState.DOWNLOADING) {
                // The stored progress is a whole percentage from 0 to 100, written by
                // updateDownloadProgress.
                holder.updateProgress(item.getDownloadProgress());
            } else if (downloadState == MaterialDownloadState.WAITING_DOWNLOAD) {
                holder.updateProgress(0);
            }
        }

        // A new listener is set on every bind. It reads the layout position when the tap happens,
        // not when the row was bound.
        holder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickedPosition and the external listener are updated before the bean is
                // checked, so the listener fires even for a null item.
                clickedPosition = holder.getLayoutPosition();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(clickedPosition);
                }
                MagicPaintBean item = items.get(clickedPosition);
                if (item == null) {
                    return;
                }

                if (MagicPaintListAdapter.this.isLocked(item)) {
                    pendingHolder = holder;
                    MagicMaterialBean bean = MagicMaterialManager.getInstance().findMaterialById(Long.parseLong(item.getPaintId()));
                    if (bean != null && !OppFlags.isUnlockEnabled()) {
                        MaterialStoreDetailActivity.startFromBean(activityRef.get(), bean, true);
                    } else {
                        handlePaintClick(item, holder, position);
                    }
                } else {
                    MagicPaintListAdapter.this.handlePaintClick(item, holder, position);
                }
            }
        });
    }

    private void handlePaintClick(MagicPaintBean item, MagicPaintItemHolder holder, int position) {

        // A paint with an empty ID cannot be downloaded or selected, so the tap only shows the
        // network-unavailable toast.
        if ("".equals(item.getPaintId())) {
            ToastUtils.showToastResId(WowApplication.getApp(), R.string.network_unavailable);
            return;
        }

        // Taps on a paint that is queued or already downloading are ignored, so the same download
        // is not started twice.
        if (item.getDownloadState() == MaterialDownloadState.DOWNLOADING
                || item.getDownloadState() == MaterialDownloadState.WAITING_DOWNLOAD) {
            return;
        }
        // Recording the click makes the next bind clear newPaint, through the check at the
        // newPaint update above.
        if (item.isNewPaint()) {
            MagicMaterialManager.getInstance().markNewClicked(Long.valueOf(item.getPaintId()));
            holder.lockIcon.setVisibility(View.GONE);
        }
        if (!item.checkDownloaded()) {
            // The download event is reported before the network check, so it is sent even when no
            // download starts.
            EditEventReporter.reportMagicDownload(item.getPaintId(), item.getPaintName());
            if (!NetworkUtils.isNetworkAvailable(WowApplication.getApp())) {
                ToastUtils.showToastResId(WowApplication.getApp(), R.string.network_unavailable);
                DebugLog.verbose("MagicPaint", "网络不可用！");
                return;
            }
            // ID 6004 is never downloaded from here. The tap ends once the network check has
            // passed.
            if (TextUtils.equals(item.getPaintId(), "6004")) {
                return;
            }
            if (item.getDownloadState() != MaterialDownloadState.WAITING_DOWNLOAD &&
                    item.getDownloadState() != MaterialDownloadState.DOWNLOADING) {
                // The row switches at once to 0% progress with the hint text showing, until the
                // listener reports the real start.
                item.setDownloadState(MaterialDownloadState.WAITING_DOWNLOAD);
                holder.downloadIcon.setVisibility(View.GONE);
                holder.updateProgress(0);
            }
            // onDownloaded does not auto-select the paint while this flag is set.
            item.setQueued(true);

            // 同步更新素材管理器中对应素材的下载状态并发出通知
            if (MagicMaterialManager.getInstance().getMaterialById(Long.valueOf(item.getPaintId())) != null) {
                MagicMaterialManager.getInstance().getMaterialById(Long.valueOf(item.getPaintId())).setDownloadState(MaterialDownloadState.DOWNLOADING);
                EventBusHelper.post(new DownloadEvent(Long.valueOf(item.getPaintId()), MaterialDownloadState.DOWNLOADING, 0f));
            }

            MagicPaintDownloadListener listener = new MagicPaintDownloadListener(item);
            // The frame archive is saved as "<paintId>.zip" in the paint's save folder.
            MagicEffectManager.getInstance().downloadAndStart(item.getPaintFrameUrl(), item.getSaveFolder(),
                    item.getPaintId() + ".zip", listener);
        } else {
            selectItem(position);
        }
    }

    /**
     * One listener is made per download. It keeps the bean and the last progress it posted, which
     * it uses to throttle events.
     */
    class MagicPaintDownloadListener implements DownloadCallback {
        MagicPaintBean task;
        float progress;

        MagicPaintDownloadListener(MagicPaintBean task) {
            this.task = task;
        }

        @Override
        public void onStart() {
            DebugLog.verbose("MagicPaint", "download magic paint: " + task.getPaintName() + " start...");
            WorkerThreads.runOnMain(new Runnable() {
                @Override
                public void run() {
                    // The bean's state is changed on the main thread, and then the row at
                    // clickedPosition is rebound.
                    task.setDownloadState(MaterialDownloadState.DOWNLOADING);
                    notifyItemChanged(clickedPosition);
                }
            });
        }

        @Override
        public void onProgress(float progress) {
            // Progress is posted only when it has risen by more than 0.01 since the last post, or
            // has reached 1.0. For example, after 0.30 a value of 0.305 is dropped and 0.32 is
            // posted.
            if (progress - this.progress <= 0.01 && progress!= 1.0) return;
            EventBusHelper.post(new DownloadEvent(Long.valueOf(task.getPaintId()), MaterialDownloadState.DOWNLOADING, progress));
            this.progress = progress;
            DebugLog.warn("MYJ ", " onDownloading---> " + progress);
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onDownloaded(long taskId) {
            EditEventReporter.reportMagicDownloadSucceeded(task.getPaintId(), task.getPaintName(), taskId + "", "1");
            task.checkDownloaded();
            WorkerThreads.runOnMain(new Runnable() {
                @Override
                public void run() {
                    EventBusHelper.post(new DownloadEvent(Long.valueOf(task.getPaintId()), MaterialDownloadState.DOWNLOAD_FINISH, 1));
                    DebugLog.logCaller("MagicPaint");
                    // The paint is auto-selected only if it is not queued, the adapter is not in
                    // selecting mode and MagicViewManager has no current config.
                    if (!task.isQueued() && !isSelecting() && MagicViewManager.getInstance().getCurrentConfig() == null) {
                        DebugLog.logCaller("MagicPaint");
                        selectItem(clickedPosition);
                    }
                }
            });
        }

        @Override
        public void onError(final int errorCode) {
            // Resetting the baseline lets a retried download report its progress from the start
            // again.
            progress = 0;
            DebugLog.warn("MYJ ", " ---onDownloadFail---- ");
            EditEventReporter.reportMagicDownloadFailed(errorCode + "");

            WorkerThreads.runOnMain(new Runnable() {
                @Override
                public void run() {
                    // This listener does not change the bean's state itself. The failure only goes
                    // out as a DownloadEvent, followed by a toast.
                    EventBusHelper.post(new DownloadEvent(Long.valueOf(task.getPaintId()), MaterialDownloadState.DOWNLOAD_FAILED, 0));
                    ToastUtils.showToastResId(WowApplication.getApp(), R.string.load_fail);
                }
            });
        }
    }

    private Boolean isNewBadgeVisible(MagicPaintBean paint) {
        return false;
    }

    @Override
    public void onBindViewHolder(final MagicPaintItemHolder holder, int position, List<Object> payloads) {
        // A payload-free notify does a full bind. An Integer payload updates only the progress
        // views. Any other payload, including the Float and Double values posted by
        // updateDownloadProgress, also leads to a full bind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Only the first payload is read, even when RecyclerView has merged several.
            Object obj = payloads.get(0);
            if (obj instanceof Integer) {
                holder.updateProgress((Integer) obj);
            } else {
                onBindViewHolder(holder, position);
            }

        }
    }

    /**
     * Keeps a single selection. position must be a valid index, since it is used without a bounds
     * check.
     */
    public void selectItem(int position) {
        int itemSize = items.size();
        if (itemSize == 0) {
            return;
        }

        DebugLog.logCaller("MagicPaint");
        // The loop stops at the first selected bean, which relies on at most one being selected at
        // a time.
        for (int i = 0; i < itemSize; i++) {
            if (items.get(i).isSelected()) {
                items.get(i).setSelected(false);
                notifyItemChanged(i);
                break;
            }
        }

        DebugLog.logCaller("MagicPaint");
        // MagicViewManager is given the bean before its selected flag is set, and it receives the
        // constructor's ViewGroup.
        MagicViewManager.getInstance().selectPaint(items.get(position), parent);
        items.get(position).setSelected(true);
        notifyItemChanged(position);

        if (activityRef.get() != null) {
            // This line is reached only while the activity still exists. It tells the magic view
            // fragment that a paint was chosen.
            activityRef.get().getNavigator().getPanelHandler().getMagicViewFragment().onPaintSelected();
        }

        DebugLog.logCaller("MagicPaint");
    }

    /**
     * Looks up the drawable for path in gifCache and creates and caches one on a miss, then shows
     * and starts it. On IOException the placeholder is shown and nothing is cached, so the next
     * bind tries again.
     */
    public void loadGif(GifImageView view,String path){

        try {
            GifDrawable drawable;
            if(gifCache.get(path) != null) {
                //从缓存里面取
                drawable = gifCache.get(path);
            } else {
                //没缓存创建，同时放进缓存
                drawable = new GifDrawable(path);
                gifCache.put(path,drawable);
            }
            view.setImageDrawable(drawable);
            drawable.start();
        }
        catch (IOException e) {
            e.printStackTrace();
            view.setImageResource(R.drawable.a84);
        }
    }

    public void setItemClickListener(OnItemClickListener l) {
        itemClickListener = l;
    }

    public void setSelecting(boolean selecting) {
        this.selecting = selecting;
    }

    /**
     * The list is assigned before filtering, because applyMagicFilter replaces this.items only
     * when its conditions hold. All rows are then refreshed.
     */
    public void setItems(List<MagicPaintBean> items) {
        this.items = items;
        applyMagicFilter(items);
        notifyDataSetChanged();
    }

    /**
     * Finds the first bean whose ID string equals downloadId and updates only that one. A change
     * of state sets the new state, and a failure also stores the truncated progress. A repeat
     * DOWNLOADING report turns the fraction into a percent, for example 0.456 becomes 45. It is
     * dropped if that is below the stored value, so a late report cannot move the bar back.
     */
    public void updateDownloadProgress(long downloadId, MaterialDownloadState downloadState, float progress) {
        for (int i = 0; i < items.size(); i++) {
            final MagicPaintBean item = items.get(i);
            if (item.getPaintId().equals(String.valueOf(downloadId))) {
                final int finalI = i;
                if (item.getDownloadState() != downloadState) {
                    item.setDownloadState(downloadState);
                    if (downloadState == MaterialDownloadState.DOWNLOAD_FAILED) {
                        item.setDownloadProgress((int) progress);
                    }
                    // The bean's fields are set on the calling thread, but the notify is posted to
                    // the main thread.
                    WorkerThreads.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            notifyItemChanged(finalI, progress);
                        }
                    });
                } else if (downloadState == MaterialDownloadState.DOWNLOADING) {
                    int current = (int) (progress * 100);
                    if (current < item.getDownloadProgress()) {
                        return;
                    }
                    item.setDownloadProgress(current);
                    WorkerThreads.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            // The payload is a Double, so onBindViewHolder does a full bind, which
                            // shows the stored truncated percent rather than this ceiling value.
                            notifyItemChanged(finalI, Math.ceil(progress * 100));
                        }
                    });
                }
                return;
            }
        }
    }

    /**
     * Lets the owner hear about taps. It is called with the tapped layout position before the
     * adapter handles the tap itself.
     */
    public interface OnItemClickListener {

        void onItemClick(int pos);

    }

    /**
     * Looks up the item's child views once, so binds do not search the view tree again.
     */
    public class MagicPaintItemHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemContainer;
        GifImageView cover;
        private TextView titleText;
        private ImageView newBadge;
        private ImageView downloadIcon;
        private View progressGroup;
        private TextView progressText, hintText;
        private ProgressBar progressBar;
        private View lockIcon;
        private View selectedMark;

        public MagicPaintItemHolder(View itemView) {
            super(itemView);
            itemContainer = itemView.findViewById(R.id.a_0);
            cover = itemView.findViewById(R.id.zq);
            titleText = itemView.findViewById(R.id.alh);
            newBadge = itemView.findViewById(R.id.ma);
            downloadIcon = itemView.findViewById(R.id.zr);
            progressGroup = itemView.findViewById(R.id.a_1);
            progressText = itemView.findViewById(R.id.alg);
            hintText = itemView.findViewById(R.id.a4a);
            progressBar = itemView.findViewById(R.id.a4b);
            lockIcon = itemView.findViewById(R.id.a4d);
            selectedMark = itemView.findViewById(R.id.a4i);
        }



        /**
         * Shows the progress group and caps progress at 100. The hint shows only at exactly 0 and
         * hides above 0, while a negative value leaves it as it is. At 100 the group hides after
         * 500 ms, so a rebind in that time can show it again.
         */
        public void updateProgress(int progress) {
            if (progressGroup.getVisibility() != View.VISIBLE) {
                progressGroup.setVisibility(View.VISIBLE);
            }
            if (progress > 100) {
                progress = 100;
            }
            progressText.setText(String.valueOf(progress));
            progressBar.setProgress(progress);
            if (progress > 0) {
                hintText.setVisibility(View.GONE);
            } else if (progress == 0) {
                hintText.setVisibility(View.VISIBLE);
            }
            if (progress == 100) {
                WorkerThreads.runOnMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressGroup.setVisibility(View.GONE);
                    }
                }, 500);
            }
        }

    }
}
