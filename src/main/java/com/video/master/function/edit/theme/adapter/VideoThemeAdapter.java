/*
 * Binds a RecyclerView of video themes in which item 0 is a "no theme" entry and every other item
 * is a theme that may need downloading. Each bind attaches a new ItemClickListener. That listener
 * and the download runnables share the adapter's package-level state (items, selectedPosition,
 * clickPosition, download fields and main handler). They call notifyItemChanged so that
 * onBindViewHolder redraws rows from bean flags. While a theme is selected, item 0's flag is true.
 * A click requested through setPendingClick is replayed once, when that row is next bound.
 */
package com.video.master.function.edit.theme.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.video.master.function.edit.download.VideoThemeManager;
import com.video.master.function.edit.theme.bean.VideoThemeItemBean;
import com.video.master.function.edit.view.SpecifiedTextView;
import com.video.master.function.shot.ShootStats;
import com.video.master.utils.DensityUtils;
import com.zalmevik.video.master.R;

import java.util.ArrayList;
import java.util.List;

public class VideoThemeAdapter extends RecyclerView.Adapter<VideoThemeAdapter.ThemeViewHolder> {
    Context context;
    List<VideoThemeItemBean> items;
    /**
     * When true, a finished download is not auto-selected.
     */
    private boolean blocked;
    /**
     * This handler runs on the main looper; the download callback posts every view change here.
     */
    Handler mainHandler;
    /**
     * The row whose next bind replays a click while idle is false; -1 until setPendingClick is
     * called.
     */
    int clickPosition = -1;
    /**
     * The selected theme's position is above 0 whenever one is selected, and -1 when nothing is.
     */
    int selectedPosition = -1;
    /**
     * False from a download's start until its finish.
     */
    boolean downloadIdle;
    long downloadStartTime;
    private int itemMarginPx = 0;

    /**
     * False while a click requested through setPendingClick is waiting to be replayed.
     */
    private boolean idle;

    public VideoThemeAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        mainHandler = new Handler(Looper.getMainLooper());
        idle = true;
        downloadIdle = true;
        // 5 dp in pixels, used as the upward shift of a highlighted thumbnail and badge.
        itemMarginPx = DensityUtils.dpToPx(context.getApplicationContext(), 5.0f);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void cancelPendingWork() {
        // Drops handler callbacks and messages whose token is the context. Then, if a download has
        // started and not finished, it reports a theme download failure with code "2".
        mainHandler.removeCallbacksAndMessages(context);
        if (!downloadIdle) {
            ShootStats.reportThemeDownFail("2");
        }
    }

    public boolean isBlocked() {
        return blocked;
    }


    @Override
    public void onBindViewHolder(final ThemeViewHolder holder, int position) {
        final int p = position;
        final VideoThemeItemBean bean = items.get(p);
        holder.title.setText(bean.getName());
        // A theme with an icon loads it through Glide with a placeholder. Without an icon, item 0
        // picks one of two images by its selected flag, and any other item uses the placeholder
        // image.
        if (bean.getIcon() != null) {
            RequestOptions requestOption = new RequestOptions().placeholder(R.drawable.agw);
            Glide.with(context)
                    .load(bean.getIcon())
                    .apply(requestOption)
                    .into(holder.thumbnail);
        } else {
            if (p == 0) {
                if (bean.isSelected()) {
                    holder.thumbnail.setImageResource(R.drawable.ah0);
                } else {
                    holder.thumbnail.setImageResource(R.drawable.agu);
                }
            } else holder.thumbnail.setImageResource(R.drawable.agw);
        }
        // The new badge shows only for a new theme that is not yet downloaded and has never been
        // tapped.
        holder.newBadge.setVisibility((bean.isNewTheme() && !bean.isDownloaded() && VideoThemeManager.getInstance().getUnclickThemeIds().contains(bean.getId())) ? View.VISIBLE : View.GONE);
        holder.badge.setVisibility(bean.hasMusic() ? View.VISIBLE : View.GONE);
        // Item 0 is the "no theme" entry: it is highlighted while its own selected flag is off
        if (bean.isSelected()) {
            // A highlighted row lifts and scales its thumbnail with an overshoot, fades in the
            // selected mark and colours the title. A row that is not highlighted resets within 1
            // ms.
            if (p != 0) {
                holder.thumbnail.animate().scaleX(1.03f).scaleY(1.03f).translationY(-itemMarginPx).
                        setDuration(200).setInterpolator(new OvershootInterpolator(3f)).start();
                holder.badge.animate().translationY(-itemMarginPx).setDuration(200).setInterpolator(new OvershootInterpolator(3f)).start();
                holder.selectedMark.setVisibility(View.VISIBLE);
                holder.selectedMark.animate().alpha(1).setDuration(200).start();
                holder.title.setTextColor(0xFF238BFF);
            } else {
                holder.thumbnail.animate().scaleX(1).scaleY(1).translationY(0).setDuration(1).start();
                holder.badge.animate().translationY(0).setDuration(1).start();
                holder.selectedMark.setAlpha(0);
                holder.selectedMark.setVisibility(View.GONE);
                holder.title.setTextColor(0xffffffff);

            }
        } else {
            if (p != 0) {
                holder.thumbnail.animate().scaleX(1).scaleY(1).translationY(0).setDuration(1).start();
                holder.badge.animate().translationY(0).setDuration(1).start();
                holder.selectedMark.setAlpha(0);
                holder.selectedMark.setVisibility(View.GONE);
                holder.title.setTextColor(0xffffffff);
            } else {
                holder.thumbnail.animate().scaleX(1.03f).scaleY(1.03f).translationY(-itemMarginPx).
                        setDuration(200).setInterpolator(new OvershootInterpolator(3f)).start();
                holder.badge.animate().translationY(-itemMarginPx).setDuration(200).setInterpolator(new OvershootInterpolator(3f)).start();
                holder.selectedMark.setVisibility(View.VISIBLE);
                holder.selectedMark.animate().alpha(1).setDuration(200).start();
                holder.title.setTextColor(0xFF238BFF);
            }
        }
        // Item 0 never shows download controls. Other rows map state 1 to the download icon, state
        // 3 (queued) to 0% progress and state 2 to the bean's stored progress. Any other state,
        // such as 4 after success, shows neither.
        if (p == 0) {
            holder.downloadIcon.setVisibility(View.GONE);
            holder.progressLayout.setVisibility(View.GONE);
        } else {
            switch (bean.getDownloadState()) {
                case 1: {
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.progressLayout.setVisibility(View.GONE);
                }
                break;
                case 3: {
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.showProgress(0);
                }
                break;
                case 2: {
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.showProgress(bean.getDownloadProgress());
                }
                break;
                default: {
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressLayout.setVisibility(View.GONE);
                }
            }
        }
        // A new listener on each bind keeps the captured position and holder matching the row that
        // is bound now.
        holder.container.setOnClickListener(new ItemClickListener(this, p, bean, holder));
        // Replays a requested click once. The click is posted so it runs after binding, and idle
        // turns true so later binds of the row do not click again. Example: setPendingClick(3,
        // true) makes the next bind of row 3 tap it.
        if (clickPosition == p && !idle) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    holder.container.performClick();
                    idle = true;
                }
            });
        }
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.kf, parent, false);
        return new ThemeViewHolder(view);
    }


    public void setPendingClick(int position, boolean pending) {
        clickPosition = position;
        idle = !pending;
    }

    public void clearSelection() {
        // Resets the selection the same way a tap on item 0 does, but posts no event and leaves
        // the theme manager unchanged.
        if (selectedPosition > 0) {
            items.get(selectedPosition).setSelected(false);
            notifyItemChanged(selectedPosition);
            items.get(0).setSelected(false);
            notifyItemChanged(0);
            selectedPosition = -1;
        }
    }

    class ThemeViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail, selectedMark;
        private SpecifiedTextView title;
        private RelativeLayout container;
        private View badge;
        View newBadge;
        View progressLayout;
        ImageView downloadIcon;
        ProgressBar progressBar;
        TextView progressText;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.a_8);
            selectedMark = itemView.findViewById(R.id.a0v);
            thumbnail = itemView.findViewById(R.id.a0x);
            title = itemView.findViewById(R.id.anj);
            downloadIcon = itemView.findViewById(R.id.a0w);
            progressLayout = itemView.findViewById(R.id.a_7);
            progressBar = itemView.findViewById(R.id.ap0);
            progressText = itemView.findViewById(R.id.ani);
            badge = itemView.findViewById(R.id.ap1);
            newBadge = itemView.findViewById(R.id.aov);
        }

        /**
         * Shows the progress layout if it is hidden, then sets both the text and the bar; a value
         * of 45 gives "45%".
         */
        public void showProgress(int progress) {
            if (progressLayout.getVisibility() != View.VISIBLE) {
                progressLayout.setVisibility(View.VISIBLE);
            }
            progressText.setText(progress + "%");
            progressBar.setProgress(progress);
        }

    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setItems(List<VideoThemeItemBean> items) {
        // Stores the given list itself, not a copy, and rebinds every row.
        this.items = items;
        notifyDataSetChanged();
    }

}
