/*
 * Lists downloadable materials in a RecyclerView, in magic or sticker mode chosen at construction.
 * loadData rebuilds one MaterialItem per bean from that mode's manager, so items and the active
 * bean list stay index-aligned, and it resets the per-row exposure flags. Binding shows the row's
 * text, badges and download state, loads a cover bitmap through Glide, and wires cover taps to the
 * detail screen and action taps to either use or download. A row's show event is reported once it
 * is both inside the range given to updateVisibleRange and its cover has loaded, and not again
 * until clearRequestedFlags or a reload. Outside download events update progress through payload
 * rebinds.
 */
package com.video.master.function.materialstore.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.video.master.application.AppManager;
import com.video.master.function.materialstore.MaterialStoreDetailActivity;
import com.video.master.function.materialstore.event.DownloadEvent;
import com.video.master.function.materialstore.manager.MagicMaterialManager;
import com.video.master.function.materialstore.manager.StickerMaterialManager;
import com.video.master.function.materialstore.materialmodel.bean.LoadMaterialBannerBean;
import com.video.master.function.materialstore.materialmodel.bean.MagicMaterialBean;
import com.video.master.function.materialstore.materialmodel.bean.StickerMaterialBean;
import com.video.master.function.materialstore.model.MaterialItem;
import com.video.master.function.materialstore.report.ShopEventReporter;
import com.video.master.function.materialstore.viewdefine.ClipRelativeLayout;
import com.video.master.function.videolist.VideoListFragmentActivity;
import com.video.master.ui.ProgressWheel;
import com.video.master.utils.StorageUtils;
import com.video.master.utils.logging.DebugLog;
import com.video.master.utils.network.NetworkUtils;
import com.video.master.wowhttp.MaterialDownloadState;
import com.zalmevik.video.master.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MaterialMagicAdapter extends RecyclerView.Adapter<MaterialMagicAdapter.MaterialViewHolder> {

    /**
     * Every use calls get() and uses the result directly, so binding, clicks and toasts assume the
     * activity is still alive.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Fixed for the adapter's lifetime; it picks the bean list, manager and reporter calls used
     * everywhere below.
     */
    private boolean isMagic;
    /**
     * Row models; index i here matches index i in magicBeans or stickerBeans, whichever mode is
     * active, because loadData builds both in one loop.
     */
    private List<MaterialItem> items = new ArrayList<>();
    private List<MagicMaterialBean> magicBeans = new ArrayList<>();
    private List<StickerMaterialBean> stickerBeans = new ArrayList<>();
    /**
     * Banner beans indexed by adapter position to use a saved cover file; this list may be shorter
     * than items, and onBindViewHolder checks its size.
     */
    private List<LoadMaterialBannerBean> rawBeans = new ArrayList<>();

    /**
     * requestedFlags[i] is true once row i's show event is reported, and loadedFlags[i] once its
     * cover bitmap has loaded; both are null until the first loadData.
     */
    private boolean[] requestedFlags;
    private boolean[] loadedFlags;
    /**
     * x is the first and y the last visible position, both inclusive; the initial (0,0) counts as
     * not set.
     */
    private Point visibleRange = new Point(0, 0);

    public MaterialMagicAdapter(Activity activity, boolean isMagic) {
        activityRef = new WeakReference<>(activity);
        this.isMagic = isMagic;
    }

    /**
     * Reports every row in range that has loaded but not been reported, then marks it. It runs on
     * range changes and on each cover load, so a row is reported by whichever comes last. Example:
     * range (2,5) with only loadedFlags[3] true reports row 3 alone.
     */
    private void reportExposure() {
        if (visibleRange.x == 0 && visibleRange.y == 0) {
            return;
        }
        // Negative bounds, such as a NO_POSITION value, would index outside the arrays.
        if (visibleRange.x < 0 || visibleRange.y < 0) {
            return;
        }
        // Flags are null before the first loadData.
        if (requestedFlags == null || loadedFlags == null) {
            return;
        }
        // The range is inclusive of y. It is clamped to the flag length, so positions past the
        // item count are skipped.
        for (int i = visibleRange.x; i <= visibleRange.y && i < requestedFlags.length; i++) {
            if (requestedFlags[i] || !loadedFlags[i]) {
                continue;
            }
            if (isMagic) {
                ShopEventReporter.reportMagicP1Show(magicBeans.get(i).getName(), magicBeans.get(i).getId());
            } else {
                ShopEventReporter.reportStickerP1Show(stickerBeans.get(i).getName(), stickerBeans.get(i).getId());
            }
            markRequested(i);
        }
    }

    /**
     * Fresh arrays sized to the current item count, so after a reload every row is unreported and
     * unloaded.
     */
    private void resetFlags() {
        requestedFlags = new boolean[items.size()];
        loadedFlags = new boolean[items.size()];
    }

    /**
     * Called from the Glide callback; positions beyond the arrays are ignored, since a load may
     * finish after a reload shrank the list.
     */
    private void markLoaded(int position) {
        if (loadedFlags != null && position < loadedFlags.length) {
            loadedFlags[position] = true;
            reportExposure();
        }
    }

    private void markRequested(int position) {
        if (requestedFlags != null && position < requestedFlags.length) {
            requestedFlags[position] = true;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Turns the stored percent into a 0–1 fraction for the detail screen, and gives 0 outside the
     * downloading-like states. Example: progress 45 while WAITING_DOWNLOAD gives 0.45.
     */
    public float getProgress(int position) {
        if (isDownloading(position)) {
            return items.get(position).getProgress() / 100f;
        }
        return 0;
    }

    /**
     * Rebuilds items from scratch for the current mode; it does not notify the RecyclerView
     * itself.
     */
    public void loadData() {
        items.clear();

        if (isMagic) {
            rawBeans.clear();
            rawBeans.addAll(MagicMaterialManager.getInstance().getResourceList());

            magicBeans.clear();
            magicBeans.addAll(MagicMaterialManager.getInstance().getMaterials());
            for (int i = 0; i < magicBeans.size(); i++) {
                MagicMaterialBean bean = magicBeans.get(i);
                MaterialItem item = new MaterialItem();
                item.setName(bean.getName());
                // For magic items the save path field carries the bean's intro, parsed from its description.
                item.setSavePath(bean.getIntro());
                item.setDownloadUrl(bean.getMaterialUrl());
                item.setFileName(bean.getIdString());
                item.setCoverUrl(bean.getCoverUrl());
                // The numeric id as text; the download click joins it onto the mode's storage dir
                // as the target folder.
                item.setResourceDir("" + bean.getId());
                item.setId(bean.getId());
                item.setSelected(false);
                // This downloaded flag actually drives the new badge: true while the bean is new
                // and its id has not been clicked.
                item.setDownloaded(bean.isNew() && !MagicMaterialManager.getInstance().isNewClicked(bean.getId()));

                // Downloaded or built-in counts as finished; otherwise only a DOWNLOADING state
                // kept on the bean survives the reload, and any other bean state becomes
                // HAVE_NOT_DOWNLOAD.
                if (MagicMaterialManager.getInstance().isMaterialDownloaded(bean) || bean.isInnerMagic()) {
                    // 已经下载更新;
                    item.setDownloadState(MaterialDownloadState.DOWNLOAD_FINISH);
                } else {
                    if (bean.getDownloadState() != MaterialDownloadState.DOWNLOADING) {
                        item.setDownloadState(MaterialDownloadState.HAVE_NOT_DOWNLOAD);
                    } else {
                        item.setDownloadState(MaterialDownloadState.DOWNLOADING);
                    }
                }
                // Only the first row can carry the "tap to see more" hint, shown until the
                // preference is set by a cover click.
                if (i == 0) {
                    item.setVisible(!AppManager.getInstance().getPrefStore().getBoolean("material_has_show_tap_see_more", false));
                }
                items.add(item);
            }
            MagicMaterialManager.getInstance().markMaterialsSeen();
        } else {
            rawBeans.clear();
            rawBeans.addAll(StickerMaterialManager.getInstance().getLocalFiles());

            stickerBeans.clear();
            stickerBeans.addAll(StickerMaterialManager.getInstance().getStickerList());
            for (int i = 0; i < stickerBeans.size(); i++) {
                StickerMaterialBean bean = stickerBeans.get(i);
                MaterialItem item = new MaterialItem();
                item.setName(bean.getName());
                item.setDownloadUrl(bean.getMaterialUrl());
                item.setFileName(bean.getIdString());
                item.setCoverUrl(bean.getCoverUrl());
                item.setResourceDir("" + bean.getId());
                item.setId(bean.getId());
                item.setSelected(false);
                item.setDownloaded(bean.isNew() && !StickerMaterialManager.getInstance().isStickerClicked(bean.getId()));
                // Sticker rows have no intro, so the empty value hides the description view on
                // bind.
                item.setSavePath("");

                // The cache check path is the sticker dir, the id, a separator, then the id again;
                // with id 12 that is stickerDir + "12/12".
                if (StickerMaterialManager.getInstance().isFileCached(StorageUtils.getStickerMaterialDir() + bean.getId() + File.separator + bean.getId()) || bean.isInnerSticker()) {
                    // 已经下载更新;
                    item.setDownloadState(MaterialDownloadState.DOWNLOAD_FINISH);
                } else {
                    if (bean.getDownloadState() != MaterialDownloadState.DOWNLOADING) {
                        item.setDownloadState(MaterialDownloadState.HAVE_NOT_DOWNLOAD);
                    } else {
                        item.setDownloadState(MaterialDownloadState.DOWNLOADING);
                    }
                }
                items.add(item);
            }
            StickerMaterialManager.getInstance().saveEverStickerIds();
        }
        // Flags must follow the rebuild so their length matches the new item count.
        resetFlags();
    }

    /**
     * Lets shown rows be reported again on the next range update; loaded flags are kept, so
     * visible rows with loaded covers report at once.
     */
    public void clearRequestedFlags() {
        if (requestedFlags != null) {
            for (int i = 0; i < requestedFlags.length; i++) {
                requestedFlags[i] = false;
            }
        }
    }

    /**
     * Waiting and paused count as downloading here, which is what getProgress and the detail
     * screen rely on.
     */
    public boolean isDownloading(int position) {
        return items.get(position).getDownloadState() == MaterialDownloadState.DOWNLOADING
                || items.get(position).getDownloadState() == MaterialDownloadState.WAITING_DOWNLOAD
                || items.get(position).getDownloadState() == MaterialDownloadState.PAUSE_DOWNLOAD;
    }

    @Override
    public void onBindViewHolder(final MaterialViewHolder holder, final int position) {
        final MaterialItem item = items.get(position);
        holder.titleView.setText(item.getName());
        // Holds the magic intro or, for stickers, an empty string that hides the view.
        holder.descView.setText(item.getSavePath());
        holder.descView.setVisibility(TextUtils.isEmpty(item.getSavePath()) ? View.GONE : View.VISIBLE);
        holder.badgeView.setVisibility(item.isDownloaded() ? View.VISIBLE : View.INVISIBLE);

        if (item.isVisible()) {
            holder.moreView.setVisibility(View.VISIBLE);
            holder.moreView.setText(activityRef.get().getResources().getString(R.string.material_store_tap_see_more));
        } else {
            holder.moreView.setVisibility(View.INVISIBLE);
        }

        // loadData always sets selected to false, so unless it changes elsewhere this picks the
        // second resource for all three backgrounds, overriding the holder's finish default.
        boolean isNew = item.isSelected();
        holder.newBadgeView.setVisibility(isNew ? View.VISIBLE : View.GONE);
        holder.normalBgRes = isNew ? R.drawable.abn : R.drawable.d4;
        holder.progressBgRes = isNew ? R.drawable.abn : R.drawable.d4;
        holder.finishBgRes = isNew ? R.drawable.abn : R.drawable.d4;

        // State views are set before the cover load so the row is correct even if the load fails.
        holder.updateState(item.getFileName(), item.getProgress(), item.getDownloadState());
        holder.coverView.setImageResource(R.drawable.b5);
        // The tag lets the Glide callbacks ignore results that arrive after this holder was
        // recycled and rebound to another row's cover URL.
        holder.coverView.setTag(item.getCoverUrl());
        String loadPath = item.getCoverUrl();
        int rawBeanSize = rawBeans.size();
        // A banner bean at the same position whose download finished gives a local path, savePath
        // plus separator plus bannerName; otherwise the remote cover URL is used.
        if (rawBeanSize > 0 && position < rawBeanSize) {
            LoadMaterialBannerBean bannerBean = rawBeans.get(position);
            if (bannerBean.isDownloadFinish()) {
                loadPath = bannerBean.getBannerSavePath() + File.separator + bannerBean.getBannerName();
            } else {
                loadPath = item.getCoverUrl();
            }
        }

        com.bumptech.glide.request.RequestOptions opt = new com.bumptech.glide.request.RequestOptions();
        opt.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
        // Disk caching of all variants; a failed load shows the error drawable.
        opt.error(R.drawable.s8);

        RequestBuilder<Bitmap> builder = com.bumptech.glide.Glide.with(activityRef.get()).asBitmap();
        builder.load(loadPath);
        builder.apply(opt).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadFailed(@Nullable Drawable placeholder) {
                super.onLoadFailed(placeholder);
                if (holder.coverView.getTag() != null && holder.coverView.getTag().equals(item.getCoverUrl())) {
                    holder.progressWheel.stopSpinning();
                    holder.progressWheel.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                super.onLoadStarted(placeholder);
                if (holder.coverView.getTag() != null && holder.coverView.getTag().equals(item.getCoverUrl())) {
                    holder.progressWheel.setVisibility(View.VISIBLE);
                    holder.progressWheel.startSpinning();
                }
            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                // Runs before the tag check, so the row captured at bind time is marked loaded
                // even if the holder now shows another row.
                markLoaded(position);
                if (holder.coverView.getTag() != null && holder.coverView.getTag().equals(item.getCoverUrl())) {
                    holder.progressWheel.stopSpinning();
                    holder.progressWheel.setVisibility(View.GONE);
                    holder.coverView.setImageBitmap(resource);
                }
            }
        });
        // Clears the new badge, and in magic mode hides the first-row hint for good through the
        // preference, then opens the detail screen with the current progress; the last argument is
        // true only for magic row 1.
        holder.coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setDownloaded(false);
                holder.badgeView.setVisibility(View.GONE);
                if (isMagic) {
                    if (items.get(0).isVisible()) {
                        items.get(0).setVisible(false);
                        AppManager.getInstance().getPrefStore().putBoolean("material_has_show_tap_see_more", true);
                        notifyItemChanged(0);
                    }
                    MagicMaterialManager.getInstance().markNewClicked(item.getId());
                    // Uses the bean at the same position, relying on items and magicBeans being
                    // index-aligned.
                    MaterialStoreDetailActivity.startForResult(activityRef.get(), magicBeans.get(position), isMagic, getProgress(position), isDownloading(position), position == 1);
                } else {
                    StickerMaterialManager.getInstance().markStickerClicked(item.getId());
                    MaterialStoreDetailActivity.startForResult(activityRef.get(), stickerBeans.get(position), isMagic, getProgress(position), isDownloading(position), false);
                }
            }
        });
        // A finished item opens the video list; any state other than DOWNLOADING or finished
        // starts a download, which needs a network; DOWNLOADING does nothing beyond clearing the
        // badge.
        holder.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击主页，标记new点击
                MagicMaterialManager.getInstance().markNewClicked(item.getId());
                if (item.getDownloadState() == MaterialDownloadState.DOWNLOAD_FINISH) {
                    Intent intent = VideoListFragmentActivity.newIntent(activityRef.get());
                    // Extras carry the entrance code, material id and mode to the opened screen.
                    intent.putExtra("go_through_entrance", 2);
                    intent.putExtra("material_id", item.getId());
                    intent.putExtra("is_magic", isMagic);
                    activityRef.get().startActivity(intent);

                    if (isMagic) {
                        ShopEventReporter.reportMagicP1Use(item.getName(), item.getId());
                    } else {
                        ShopEventReporter.reportStickerP1Use(item.getName(), item.getId());
                    }
                } else if (item.getDownloadState() != MaterialDownloadState.DOWNLOADING) {
                    // Returns early without network, so the badge and clicked mark below are left
                    // unchanged.
                    if (!NetworkUtils.isNetworkAvailable(activityRef.get())) {
                        Toast.makeText(activityRef.get(), activityRef.get().getResources().getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (isMagic) {
                        // Files go to the magic dir plus resourceDir, named fileName plus ".zip".
                        MagicMaterialManager.getInstance().downloadMaterial(item.getDownloadUrl(), StorageUtils.getMagicMaterialDir() + item.getResourceDir(), item.getFileName() + ".zip", item.getId(), item.getName(), "2");
                        // Setting the bean too means a later loadData keeps this row in
                        // DOWNLOADING.
                        magicBeans.get(position).setDownloadState(MaterialDownloadState.DOWNLOADING);
                        ShopEventReporter.reportMagicP1Down(item.getName(), item.getId());
                    } else {
                        StickerMaterialManager.getInstance().downloadMaterial(item.getDownloadUrl(), StorageUtils.getStickerMaterialDir() + item.getResourceDir(), item.getFileName() + ".zip", item.getId());
                        stickerBeans.get(position).setDownloadState(MaterialDownloadState.DOWNLOADING);
                        ShopEventReporter.reportStickerP1Down(item.getName(), item.getId());
                    }
                    item.setDownloadState(MaterialDownloadState.DOWNLOADING);
                    // Shows 0 percent at once, before the first progress event arrives.
                    holder.updateState(item.getName(), 0, MaterialDownloadState.DOWNLOADING);
                }
                item.setDownloaded(false);
                holder.badgeView.setVisibility(View.GONE);
                if (isMagic) {
                    MagicMaterialManager.getInstance().markNewClicked(item.getId());
                } else {
                    StickerMaterialManager.getInstance().markStickerClicked(item.getId());
                }
            }
        });
    }

    /**
     * Any non-empty payload, such as the 1 sent by onDownloadProgress, refreshes only the download
     * state views and skips the cover reload and listeners.
     */
    @Override
    public void onBindViewHolder(MaterialViewHolder holder, int position, List<Object> payloads) {
        MaterialItem item = items.get(position);
        if (!payloads.isEmpty()) {
            holder.updateState(item.getFileName(), item.getProgress(), item.getDownloadState());
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public MaterialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MaterialViewHolder(LayoutInflater.from(activityRef.get()).inflate(R.layout.fv, parent, false));
    }

    /**
     * Both positions are inclusive; setting them triggers a report for rows already loaded.
     */
    public void updateVisibleRange(int firstVisibleItem, int lastVisibleItem) {
        visibleRange.set(firstVisibleItem, lastVisibleItem);
        reportExposure();
    }

    /**
     * Event progress is a 0–1 fraction stored as a truncated percent: 0.456 becomes 45. Every item
     * with the event's id is updated and rebound with a payload.
     */
    public void onDownloadProgress(DownloadEvent event) {
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            if (items.get(i).getId() == event.getId()) {
                // Stale events return from the whole method: stored 60 with event 0.5 gives 60 >
                // 50, so it is dropped; equal values and failures always pass.
                if (items.get(i).getProgress() > event.getProgress() * 100
                        && event.getState() != MaterialDownloadState.DOWNLOAD_FAILED) {
                    // 已有更新的下载进度，忽略旧的进度
                    return;
                }
                items.get(i).setProgress((int) (event.getProgress() * 100));
                items.get(i).setDownloadState(event.getState());

                // The item keeps DOWNLOAD_FAILED, which updateState shows as not downloaded, while
                // the bean goes back to HAVE_NOT_DOWNLOAD so a reload offers the download again.
                if (event.getState() == MaterialDownloadState.DOWNLOAD_FAILED) {
                    Toast.makeText(activityRef.get(), activityRef.get().getResources().getString(R.string.download_failed_toast), Toast.LENGTH_SHORT).show();
                    if (isMagic) {
                        magicBeans.get(i).setDownloadState(MaterialDownloadState.HAVE_NOT_DOWNLOAD);
                    } else {
                        stickerBeans.get(i).setDownloadState(MaterialDownloadState.HAVE_NOT_DOWNLOAD);
                    }
                }
                notifyItemChanged(i, 1);
            }
        }
    }

    /**
     * Caches the row's views; onBindViewHolder sets the three background fields before each
     * updateState.
     */
    class MaterialViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView descView;
        private ImageView coverView;
        private View badgeView, actionView;
        private View notDownloadView;
        private TextView statusView;
        private ClipRelativeLayout progressLayout;
        private ProgressWheel progressWheel;
        private TextView moreView;
        private ImageView newBadgeView;

        /**
         * Defaults until the first bind; finishBgRes alone differs from the others.
         */
        private int normalBgRes = R.drawable.d4;
        private int progressBgRes = R.drawable.d4;
        private int finishBgRes = R.drawable.g6;

        MaterialViewHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.zs);
            titleView = (TextView) itemView.findViewById(R.id.a77);
            descView = (TextView) itemView.findViewById(R.id.xl);
            coverView = (ImageView) itemView.findViewById(R.id.hw);
            badgeView = itemView.findViewById(R.id.a7c);
            actionView = itemView.findViewById(R.id.kx);
            notDownloadView = itemView.findViewById(R.id.kw);
            progressLayout = (ClipRelativeLayout) itemView.findViewById(R.id.l1);
            statusView = (TextView) itemView.findViewById(R.id.akn);
            progressWheel = (ProgressWheel) itemView.findViewById(R.id.a8s);
            moreView = (TextView) itemView.findViewById(R.id.ahy);
            newBadgeView = (ImageView) itemView.findViewById(R.id.arr);
        }

        /**
         * DOWNLOADING shows the clipped progress layout and percent text in place of the action
         * view; DOWNLOAD_FINISH shows the action view with the finish background and "use" text;
         * every other state, including waiting, paused and failed, shows the action view with the
         * not-downloaded view and no status text.
         */
        void updateState(String name, int progress, MaterialDownloadState state) {
            if (state == MaterialDownloadState.DOWNLOADING) {
                DebugLog.log("material_store_homepage", name + ":" + (isMagic ? "魔术笔" : "贴图") + "资源下载中");

                progressLayout.setVisibility(View.VISIBLE);
                progressLayout.setChildViewBg(progressBgRes);
                // progress is a percent from 0 to 100, also formatted into the status text.
                progressLayout.setCurrentProgress(progress);
                actionView.setVisibility(View.GONE);
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(activityRef.get().getResources().getString(R.string.material_store_download_progress, progress));
                statusView.setTextColor(activityRef.get().getResources().getColor(R.color.lk));
            } else if (state == MaterialDownloadState.DOWNLOAD_FINISH) {
                DebugLog.log("material_store_homepage", name + ":" + (isMagic ? "魔术笔" : "贴图") + "资源下载完成");

                progressLayout.setVisibility(View.GONE);
                notDownloadView.setVisibility(View.GONE);
                actionView.setVisibility(View.VISIBLE);
                actionView.setBackgroundResource(finishBgRes);
                statusView.setVisibility(View.VISIBLE);

                statusView.setText(activityRef.get().getString(R.string.material_store_use));
                statusView.setTextColor(activityRef.get().getResources().getColor(R.color.lk));
            } else {
                DebugLog.log("material_store_homepage", name + ":" + (isMagic ? "魔术笔" : "贴图") + "资源未下载");

                actionView.setVisibility(View.VISIBLE);
                actionView.setBackgroundResource(normalBgRes);
                progressLayout.setVisibility(View.GONE);
                notDownloadView.setVisibility(View.VISIBLE);

                statusView.setVisibility(View.GONE);
            }
        }
    }
}
