/*
 * Binds music category tiles and turns taps on them into downloads or selection events. Each
 * bean's downloading, preload, selected and expanded flags decide which of the download icon,
 * progress overlay and expanded panel show. A selected tile widens from collapsedWidth to
 * collapsedWidth + expandedWidth, animated once per position while the fragment's scroll tracking
 * is paused. A tap on a tile not yet preloaded shows progress and queues its id in selectedIds.
 * updateDownloadProgress feeds progress back through payload rebinds, and restoreCategory later
 * completes the queued tap via handleCategoryClick. setFragment must come before any selected,
 * expanded tile is bound, because the animation calls the fragment.
 */
package com.video.master.function.edit.music.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.video.master.application.EventBusHelper;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.function.edit.music.MusicDataManager;
import com.video.master.function.edit.music.bean.MusicCategoryBean;
import com.video.master.function.edit.music.bean.MusicItemBean;
import com.video.master.function.edit.music.event.MusicEvent;
import com.video.master.function.edit.music.fragment.MusicCategoryFragment;
import com.video.master.function.edit.view.AutoScaleFitTextView;
import com.video.master.utils.ClickUtils;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.ToastUtils;
import com.video.master.utils.logging.DebugLog;
import com.video.master.utils.network.NetworkUtils;
import com.video.master.wowhttp.DownloadState;
import com.zalmevik.video.master.R;

import java.util.ArrayList;
import java.util.List;

public class MusicCategoryAdapter extends RecyclerView.Adapter<MusicCategoryAdapter.CategoryViewHolder> {

    /**
     * Kept by reference from setCategories, not copied. Selection and download flags are written
     * straight onto these beans, and every bind reads them back.
     */
    private List<MusicCategoryBean> categories;
    private Context context;
    private MusicCategoryFragment fragment;
    // 收缩和展开尺寸
    private float collapsedWidth;
    /**
     * Not a width of its own: it is added to collapsedWidth, so a selected tile is collapsedWidth
     * + expandedWidth pixels wide and an unselected one is collapsedWidth.
     */
    private float expandedWidth;
    /**
     * In pixels, like the dimension it comes from. shrinkTextToFit keeps reducing the text size
     * until the measured text is no wider than this.
     */
    private float maxTextWidth;
    /**
     * The last position whose widening was animated. It starts at -1, so the first selected tile
     * always animates.
     */
    private int selectedPosition = -1;
    private OnCategoryClickListener listener;
    /**
     * Ids of categories tapped before their preload finished, each followed by "#", for example
     * "12#7#". restoreCategory compares it with the whole string, and removeSelectedId rebuilds
     * it.
     */
    private StringBuilder selectedIds;

    public MusicCategoryAdapter(Context context){
        categories = new ArrayList<>();
        this.context = context;
        selectedIds = new StringBuilder("");
        collapsedWidth = context.getResources().getDimension(R.dimen.rk);
        expandedWidth = context.getResources().getDimension(R.dimen.n2);
        maxTextWidth = context.getResources().getDimension(R.dimen.rj) - 48;
    }

    public void setFragment(MusicCategoryFragment fragment) {
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.hj, parent, false);
        return new CategoryViewHolder(view);
    }


    /**
     * Animates only when the position differs from the last animated one. Rebinding the same row,
     * for example after notifyItemChanged, jumps straight to the full width instead of replaying
     * the animation. Example: row 3 bound with selectedPosition -1 animates and stores 3; the next
     * bind of row 3 just sets the width.
     */
    private void selectItem(CategoryViewHolder holder, int position){
        DebugLog.verbose("lhc", "选中：" + holder.toString());
        if(selectedPosition != position){
            animateWidth(position, holder.container, collapsedWidth, collapsedWidth + expandedWidth);
            selectedPosition = position;
        }else{
            setViewWidth(holder.container, (int) (collapsedWidth + expandedWidth));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        // The click listener reports this bind-time position, not the holder's current adapter
        // position.
        final int pos = position;
        MusicCategoryBean category = categories.get(position);
        holder.title.setText(category.getCategoryName());
        // 初始化没下载选中状态
        holder.selectedIndicator.setVisibility(View.VISIBLE);
        holder.selectedIndicator.setSelected(category.isSelected());


        // The three blocks below depend only on the downloading and preload flags, so exactly one
        // applies: download icon, progress overlay, or neither once preloaded.
        if (!category.isDownloading() && !category.checkPreLoadFinished()) {
            holder.progressContainer.setVisibility(View.GONE);
            holder.downloadIcon.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.VISIBLE);
        }

        // 正在下载的状态
        if (category.isDownloading() && !category.checkPreLoadFinished()) {
          holder.showProgressFromBean(category);
        }

        if(category.checkPreLoadFinished()){
            holder.progressContainer.setVisibility(View.GONE);
            holder.downloadIcon.setVisibility(View.GONE);
            holder.title.setVisibility(View.VISIBLE);
        }

        // A selected tile swaps the short title for the expanded panel. Its width is animated only
        // while the bean is marked expanded; otherwise it is set at once.
        if(category.isSelected()){
            holder.expandedPanel.setVisibility(View.VISIBLE);
            holder.expandedTitle.setText(category.getCategoryName());
            shrinkTextToFit(holder.expandedTitle);
            shrinkTextToFit(holder.expandedInfo);
            holder.title.setVisibility(View.GONE);
            if (category.isExpanded()){
                selectItem(holder, position);
            }else{
            setViewWidth(holder.container, (int) (collapsedWidth + expandedWidth));
            }
            DebugLog.verbose("lhc", holder.toString() + " 显示");
        }else{
            // The title is hidden only while the progress overlay is showing, that is while
            // downloading and not yet preloaded.
            setViewWidth(holder.container, (int) collapsedWidth);

            if(category.checkPreLoadFinished() || !category.isDownloading()){
                holder.title.setVisibility(View.VISIBLE);
            }else{
                holder.title.setVisibility(View.GONE);
            }
            holder.expandedPanel.setVisibility(View.GONE);
            DebugLog.verbose("lhc", holder.toString() + " 隐藏");
        }

        // These branches run after the selection branch, so for the empty-id and "000" entries the
        // expanded panel is forced hidden even when selected.
        if (TextUtils.isEmpty(category.getCategoryId())) {
            // 空字符串的是空数据.
            holder.selectedIndicator.setVisibility(View.GONE);
            Glide.with(context).load(R.drawable.u7).into(holder.cover);
            holder.expandedPanel.setVisibility(View.GONE);
        } else if("000".equals(category.getCategoryId())) {
            // id为000的是关闭按钮
            if (!category.isSelected()) {
                holder.selectedIndicator.setVisibility(View.GONE);
            } else {
                holder.selectedIndicator.setVisibility(View.VISIBLE);
            }
            Glide.with(context).load(R.drawable.a7n).into(holder.cover);
            holder.expandedPanel.setVisibility(View.GONE);
        } else {
            // 其他正常的就按url显示
            BaseRequestOptions<RequestOptions> requestOptions = new RequestOptions();
            // Placeholder and error both use the same drawable, so a failed cover load looks the
            // same as one still loading.
            requestOptions.placeholder(R.drawable.u7);
            requestOptions.error(R.drawable.u7);
            Glide.with(context).load(category.getCoverUrl()).apply(requestOptions).into(holder.cover);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 200 ms, as judged by ClickUtils for this listener, are dropped
                // before anything else runs.
                if (!ClickUtils.isIntervalPassed(this, 200)) {
                    return;
                }
                // The external listener hears every accepted tap, including taps on the empty-id
                // entry that return just below.
                if (listener != null) {
                    listener.onCategoryClick(pos);
                }
                // The empty-id entry triggers nothing except a toast when the network is
                // unavailable.
                if (TextUtils.isEmpty(category.getCategoryId())) {
                    //在这检查网络连接
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        ToastUtils.showToastResId(context, R.string.network_unavailable);
                    }
                    return;
                }
                // Only the first music item is fetched here. updateDownloadProgress matches
                // categories by that first item's music id, so this download drives the tile's
                // progress.
                if (category != null && category.getItemBeans() != null && !category.getItemBeans().isEmpty()) {
                    // 第一首音乐还未就绪时, 先下载它
                    if (category.getItemBeans().get(0) != null && !category.getItemBeans().get(0).checkHasDownload()) {
                        MusicDataManager.getInstance().downloadMusic(category.getItemBeans().get(0), true, false);
                    }

                }
                // Set before the preload check, so later binds take the downloading branch until
                // the bean reports its preload finished.
                category.setDownloading(true);
                if (!category.checkPreLoadFinished()) {
                    // 分类未下载
                    holder.showProgressFromBean(category);

                    // Repeat taps are not queued twice; the check is a substring test on the
                    // joined string.
                    if (!selectedIds.toString().contains(category.getCategoryId())) {
                        selectedIds.append(category.getCategoryId()).append("#");
                    }
                } else {
                    // 执行点击操作
                    handleCategoryClick(category, (int) (holder.itemView.getX() + holder.itemView.getWidth() / 2), 0);
                }
            }
        });
    }

    private void shrinkTextToFit(TextView textView){
        // Each pass truncates the size to int and subtracts 2 px, for example 30.5 to 28 to 26.
        // The reduced size stays on the recycled view for later texts.
        while(textView.getPaint().measureText(textView.getText().toString()) > maxTextWidth){
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) textView.getTextSize() - 2);
        }
    }


    private static void setViewWidth(ViewGroup view, int width){
        // The existing params are changed and then set again so that the view requests a new
        // layout.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Runs 300 ms with linear timing. On each frame it applies the width and passes the growth so
     * far to the fragment. Scroll tracking is switched off for the run. ValueAnimator also calls
     * onAnimationEnd after a cancel, so tracking is restored either way.
     */
    private void animateWidth(int position, ViewGroup view, float from, float to){
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to);
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                float current = (float) animation.getAnimatedValue();
                setViewWidth(view, (int) current);

                // Growth since the start. For example, from 60 to 180 and currently 120 gives an
                // offset of 60.
                int offset = (int) (current - from);
                fragment.smoothScrollIfAtEnd(offset);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // 禁用RecyclerView的滚动监听器
                fragment.disableScrollTracking();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // 恢复RecyclerView的滚动监听器
                fragment.enableScrollTracking();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        valueAnimator.start();
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Only the first payload is examined. Integers above 100 mark a selection refresh and
        // change nothing here, a downloading bean only updates its progress overlay, and any other
        // case falls back to a full bind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // 根据payload更新进度
            MusicCategoryBean bean = categories.get(position);
            DebugLog.verbose("hancher", "payload: " + payloads.get(0));

            if (payloads.get(0) instanceof Integer && (int) payloads.get(0) > 100) {
                DebugLog.verbose("hancher", "update select state: " + bean.isSelected());
            } else if (bean.isDownloading()) {
                holder.showProgress(bean.getDownloadProgress());
            } else {
              onBindViewHolder(holder, position);
            }
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(int position);
    }

    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    /**
     * Selects the one category with an equal id and clears all others. It requests no rebind, so
     * the views change only when the rows are next bound. id must not be null.
     */
    public void selectCategory(String id) {
        for (MusicCategoryBean category : categories) {
            if (id.equals(category.getCategoryId())) {
                category.setSelected(true);
            } else {
                category.setSelected(false);
            }
        }
    }

    public void setCategories(List<MusicCategoryBean> categories) {
        // A null list is ignored and the current one kept; otherwise every row is rebound.
        if (categories == null) return;
        this.categories = categories;
        notifyDataSetChanged();
    }

    /**
     * 处理分类点击事件
     */
    private void handleCategoryClick(MusicCategoryBean category, int x, int y) {
        //如果选中了"无",则直接返回空结果
        boolean unselected = "000".equals(category.getCategoryId());
        // The "000" entry only posts an event with an empty music id and reports "0"; no bean's
        // selection changes.
        if (unselected) {
            //发送空结果让fragment处理取消选中逻辑
            EventBusHelper.post(new MusicEvent(category.getCategoryId(), "", null));
            //上报事件
            EditEventReporter.reportMusicSorted(category.getCategoryName(), "0");
            return;
        }

        //切换选择状态
        if (!category.isSelected()) {
            //取消选中其他已选项
            for (MusicCategoryBean item : categories) {
                // Single selection: every bean is cleared first. The full rebind then reaches this
                // bean with its expanded flag set, which starts the width animation in selectItem.
                item.setSelected(false);
            }
            category.setExpand(true);
            //设置当前项为选中
            category.setSelected(true);

            notifyDataSetChanged();

            // Reuses the item already selected in this category, otherwise selects the first one.
            // ids stays "" when the category has no items.
            MusicItemBean selectedItem = null;
            String ids = "";
            //如果有选中的音乐项，发送事件
            if (!category.getItemBeans().isEmpty()) {
                for (MusicItemBean item : category.getItemBeans()) {
                    if (item.isSelected()) {
                        selectedItem = item;
                        break;
                    }
                }
                if (selectedItem == null) {
                    selectedItem = category.getItemBeans().get(0);
                    selectedItem.setSelected(true);
                }
                ids = selectedItem.getMusicId();
            }

            EventBusHelper.post(new MusicEvent(category.getCategoryId(), ids, null, x, y));
            //上报事件
            EditEventReporter.reportMusicSorted(category.getCategoryName(), category.getCategoryId());
        } else {
            // 已选中状态，取消选中
            category.setExpand(false);
            //发送空结果让fragment处理取消选中逻辑
            EventBusHelper.post(new MusicEvent(category.getCategoryId(), null, null, x, y));
            // Deselecting clears only the expand flag and posts a null music id. isSelected stays
            // true and no rebind is requested here.
            EditEventReporter.reportMusicSortOp(category.getCategoryName(), category.getCategoryId());
        }
    }

    /**
     * Finds the category whose first item has this music id; only the first match is touched. On
     * failure the downloading and selected flags are cleared and the row is fully rebound.
     */
    public void updateDownloadProgress(String id, DownloadState currStatus, int progress) {
        // 找到对应的分类并更新进度
        // 获取Category对象

        int position = 0;

        for (MusicCategoryBean category : categories) {
            if (!category.getItemBeans().isEmpty() && category.getItemBeans().get(0).getMusicId().equals(id)) {
                // 更新下载进度
                if (currStatus == DownloadState.STATE_FAIL) {
                    category.setDownloading(false);
                    // 重置选中状态
                    category.setSelected(false);
                    notifyItemChanged(position);
                } else {
                    // Stored progress never goes back. For example, with 40 stored, an update of
                    // 30 leaves it at 40.
                    if (category.getDownloadProgress() < progress) {
                        category.setDownloadProgress(progress);
                    }


                    if (category.isDownloading() && !category.checkPreLoadFinished()) {
                        // 使用payload刷新
                        if (progress == -1 || progress == 0) {
                            notifyItemChanged(position);
                        } else {
                            notifyItemChanged(position, category.getDownloadProgress());
                        }
                    }
                }

                break;
            }
            position++;
        }
    }

    public void restoreCategory(String id, boolean play) {
        int pos = 0;
        for (int i = 0; i < categories.size(); i++) {
            MusicCategoryBean category = categories.get(i);
            // If play is set, or this id is not the only queued one, the row is just refreshed.
            // When it is the only queued id, the deferred tap is completed. The id is dequeued in
            // every case.
            if (category.getCategoryId().equals(id)) {
                // 找到了要更新的项
                if(play) {
                    notifyItemChanged(pos);
                }else  if((category.getCategoryId() + "#").equals(selectedIds.toString())) {
                    int compNum = 4;
                    int itemWidth = DensityUtils.getDimensionPixelSize(context, R.dimen.rk);
                    int spacing = DensityUtils.dpToPx(context, compNum);
                    // Estimates the tile centre from dimensions rather than from a bound view. For
                    // example, spacing 8 px, itemWidth 100 and i = 2 gives 12 + 250 + 16 = 278.
                    int offsetX2 = (int) (spacing * 1.5 + itemWidth * (i + 0.5) + i * spacing);
                    handleCategoryClick(category, offsetX2, 0);
                }else{
                    notifyItemChanged(pos);
                }
                removeSelectedId(id);
                break;
            }
            pos++;
        }
    }

    private void removeSelectedId(String id) {
        // Rebuilds the queue without this id or empty parts, for example "3#7#" minus "3" becomes
        // "7#". Unlike the contains check, this removal matches whole ids.
        String[] ids = selectedIds.toString().split("#");
        selectedIds.setLength(0);
        for (String s : ids) {
            if (!s.isEmpty() && !s.equals(id)) {
                selectedIds.append(s).append("#");
            }
        }
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {

        ViewGroup container;
        ImageView cover;
        AutoScaleFitTextView title;
        ConstraintLayout expandedPanel;
        TextView expandedTitle;
        TextView expandedInfo;
        View selectedIndicator;
        ViewGroup progressContainer;
        ProgressBar progressBar;
        View downloadIcon;
        TextView percentText;
        TextView startHint;

        CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.zu);
            cover = itemView.findViewById(R.id.zt);
            title = itemView.findViewById(R.id.alr);
            expandedPanel = itemView.findViewById(R.id.alo);
            expandedTitle = itemView.findViewById(R.id.alk);
            expandedInfo = itemView.findViewById(R.id.alm);
            itemView.findViewById(R.id.nl);
            selectedIndicator = itemView.findViewById(R.id.nm);
            progressContainer = itemView.findViewById(R.id.a71);
            progressBar = itemView.findViewById(R.id.a70);
            downloadIcon = itemView.findViewById(R.id.zv);
            percentText = itemView.findViewById(R.id.a72);
            startHint = itemView.findViewById(R.id.a73);
        }


        // 显示进度的公共方法
        public void showProgress(int progress) {
            // ProgressBar clamps to its range, so the start hint follows the bar's value: -1 shows
            // the hint while the text reads "-1". The indicator is cleared unless the progress is
            // exactly 100, and the overlay stays up even at 100.
            progressContainer.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.GONE);
            title.setVisibility(View.GONE);

            progressBar.setProgress(progress);
            percentText.setText("" + progress);

            if (progressBar.getProgress() == 0) {
                startHint.setVisibility(View.VISIBLE);
            } else {
                startHint.setVisibility(View.GONE);
            }

            if (progress != 100) {
                selectedIndicator.setSelected(false);
            }
        }

        public void showProgressFromBean(MusicCategoryBean bean) {
            // Uses the bean's stored progress, which updateDownloadProgress only ever raises.
            showProgress(bean.getDownloadProgress());
        }

    }
}
