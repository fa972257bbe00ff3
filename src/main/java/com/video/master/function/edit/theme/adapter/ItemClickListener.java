/*
 * Handles a tap on one theme row, using the adapter, position, bean and holder captured at bind
 * time. A tap on item 0 clears any selection. A theme not yet downloaded starts or queues a
 * download through ThemeDownloader, with a DownloadCallback built on this listener. A downloaded
 * theme toggles or moves the selection. Every selection change keeps four things in step:
 * adapter.selectedPosition, item 0's flag, VideoThemeManager's selected theme and an
 * EditShareThemeSelectEvent.
 */
package com.video.master.function.edit.theme.adapter;

import android.view.View;
import android.widget.Toast;

import com.video.master.application.EventBusHelper;
import com.video.master.function.edit.download.ThemeDownloader;
import com.video.master.function.edit.download.VideoThemeManager;
import com.video.master.function.edit.resolution.EditShareThemeSelectEvent;
import com.video.master.function.edit.theme.bean.VideoThemeItemBean;
import com.video.master.function.shot.ShootStats;
import com.video.master.utils.StorageUtils;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

class ItemClickListener implements View.OnClickListener {
    /**
     * The download runnables compare this holder's current adapter position with position to tell
     * whether it still shows this item.
     */
    VideoThemeAdapter.ThemeViewHolder holder;
    int position;
    VideoThemeAdapter adapter;
    VideoThemeItemBean bean;

    ItemClickListener(final VideoThemeAdapter adapter, int position, VideoThemeItemBean bean,
                      VideoThemeAdapter.ThemeViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.bean = bean;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (position == 0) {
            // When no theme is selected there is nothing to clear, so a tap on item 0 does
            // nothing.
            if (adapter.selectedPosition > 0) {
                adapter.items.get(adapter.selectedPosition).setSelected(false);
                adapter.notifyItemChanged(adapter.selectedPosition);
                // Clearing item 0's flag brings back the highlight on the "no theme" entry.
                adapter.items.get(0).setSelected(false);
                adapter.notifyItemChanged(0);
                // An empty bean in the event stands for no theme.
                EventBusHelper.post(new EditShareThemeSelectEvent(new VideoThemeItemBean()));
                VideoThemeManager.getInstance().setSelectedTheme(null);
                adapter.selectedPosition = -1;
            }
            return;
        }
        if (bean.getDownloadState() == 2 ||
                bean.getDownloadState() == 3) { //如果正在下载或排队，直接退出，不接收一切点击事件
            return;
        }
        // The first tap on a new theme removes it from the unclicked list and hides its badge, so
        // later binds do not show the badge again.
        if (VideoThemeManager.getInstance().getUnclickThemeIds().contains(bean.getId())) {
            DebugLog.verbose("VideoThemeFragment", "new theme " + bean.getName() + " is click...");
            VideoThemeManager.getInstance().removeUnclickThemeId(bean.getId());
            holder.newBadge.setVisibility(View.GONE);
        }
        if (!bean.isDownloaded()) {
            // Without a network, the tap is reported and rejected before any state changes.
            if (!ThemeDownloader.getInstance().isNetworkAvailable()) {
                ShootStats.reportThemeDownFail("1");
                Toast.makeText(adapter.context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                return;
            }
            if (bean.getUrl() == null) {
                return;
            }
            // Also hides the new badge when this row is the pending-click position and the badge
            // is still showing.
            if (position == adapter.clickPosition && holder.newBadge.getVisibility() == View.VISIBLE) {
                holder.newBadge.setVisibility(View.GONE);
            }
            // The row switches to 0% progress at once, before the downloader calls back.
            holder.downloadIcon.setVisibility(View.GONE);
            holder.showProgress(0);
            // If another download is running, this one is marked queued: state 3 plus queued
            // history, which stops auto-selection on success. Otherwise onStart sets state 2.
            if (ThemeDownloader.getInstance().isDownloading()) {
                bean.setQueuedHistory(true);
                bean.setDownloadState(3);
            }
            String theme_path = StorageUtils.getThemeDir();
            // The archive is saved in the theme directory under the bean's id text plus ".zip".
            String theme_name = bean.getIdText() + ".zip";
            ThemeDownloader.getInstance().download(bean.getUrl(), theme_path, theme_name, new DownloadCallback(this));
        } else {
            if (bean.isSelectedRecently()) {
                bean.setDownloadedRecently(false);
            }
            // Tapping the row that holds the selection toggles it. A selected theme is cleared
            // back to no theme, and an unselected one is selected again.
            if (adapter.selectedPosition == position) {
                if (bean.isSelected()) {
                    adapter.items.get(0).setSelected(false);
                    adapter.notifyItemChanged(0);
                    bean.setSelected(false);
                    bean.setSelectedRecently(false);
                    adapter.selectedPosition = -1;
                    EventBusHelper.post(new EditShareThemeSelectEvent(new VideoThemeItemBean()));
                    VideoThemeManager.getInstance().setSelectedTheme(null);
                } else {
                    adapter.items.get(0).setSelected(true);
                    adapter.notifyItemChanged(0);
                    bean.setSelected(true);
                    bean.setSelectedRecently(true);
                    adapter.selectedPosition = position;
                    VideoThemeManager.getInstance().setSelectedTheme(bean);
                    EventBusHelper.post(new EditShareThemeSelectEvent(bean));
                }
                adapter.notifyItemChanged(position);
            } else {
                // Tapping a different downloaded theme first deselects the previous one, if any.
                // It then selects this theme and sets item 0's flag, so "no theme" is no longer
                // highlighted.
                if (adapter.selectedPosition > 0) {
                    adapter.items.get(adapter.selectedPosition).setSelected(false);
                    adapter.notifyItemChanged(adapter.selectedPosition);
                }
                bean.setSelected(true);
                adapter.items.get(0).setSelected(true);
                bean.setSelectedRecently(true);
                adapter.notifyItemChanged(position);
                adapter.notifyItemChanged(0);
                adapter.selectedPosition = position;
                VideoThemeManager.getInstance().setSelectedTheme(bean);
                EventBusHelper.post(new EditShareThemeSelectEvent(bean));
                ShootStats.reportThemePreview(bean.getId(), bean.getName());
            }

        }
    }
}
