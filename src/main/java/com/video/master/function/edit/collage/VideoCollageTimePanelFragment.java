/*
 * Runs the collage duration panel: a list of collage stickers with draggable time spans, plus
 * buttons to add photos, confirm or close. Creating the view sets the manager's default span to
 * the trimmed video length, builds a CollageTimeAdapter from CollageManager and wires its
 * callbacks to the player, progress bar and collage editor. Adding opens the video list activity,
 * and when the compressed photos arrive as a CollageBeansEvent the list is rebuilt. Confirm and
 * close both leave the panel and reset collage and emoji editing, but they leave the emoji editing
 * state and the sticker fragment differently.
 */
package com.video.master.function.edit.collage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.video.master.application.EventBusHelper;
import com.video.master.base.adapter.BaseLinearLayoutManager;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.sticker.fragment.VideoEditStickerFragment;
import com.video.master.function.edit.text.bean.TextBean;
import com.video.master.function.edit.sticker.TextTimeManager;
import com.video.master.function.videolist.VideoListFragmentActivity;
import com.zalmevik.video.master.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 拼贴时长面板
 */
public class VideoCollageTimePanelFragment extends VideoEditBaseFragment implements View.OnClickListener {
    private View rootView;                           //整个面板的跟节点
    private View addButton;
    private View closeButton;
    private View confirmButton;
    private View emptyView;                          //当Recycler没有内容时显示

    private RecyclerView recyclerView;                  //贴纸item的列表
    private CollageTimeAdapter adapter;                 //adapter

    // 开始时间是否已被拖动过（只上报一次）
    private boolean startChanged = false;
    // 结束时间是否已被拖动过（只上报一次）
    private boolean endChanged = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are looked up first because initRecyclerView and bindListeners use the list, the
        // empty view and the buttons.
        rootView = inflater.inflate(R.layout.ef, container, false);
        addButton = rootView.findViewById(R.id.aeb);
        closeButton = rootView.findViewById(R.id.ye);
        confirmButton = rootView.findViewById(R.id.aec);

        recyclerView = rootView.findViewById(R.id.aea);
        emptyView = rootView.findViewById(R.id.ae9);
        initRecyclerView();
        bindListeners();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the event subscription lasts for the
        // fragment's whole lifetime.
        EventBusHelper.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    /**
     * 关闭时长面板，切换到layout显示
     */
    private void closePanel() {
        // Pops this panel, then shows the top fragment and hides the sticker fragment;
        // commitAllowingStateLoss lets the commit proceed even after state has been saved.
        getFragmentManager().popBackStack();
        getFragmentManager().beginTransaction().show(getTopFragment()).hide(getEditController().getStickerFragment()).commitAllowingStateLoss();

        // 根据播放状态显示播放按钮
        getPlayerFragment().setPlayControlsVisible(!getPlayerFragment().isPlayerPlaying());

        // 关闭当前编辑
        getEditStateHolder().getCollageFragment().clearSelection();
        // Collage and emoji editing are both marked as ended here, unlike handleBackPressed, which
        // marks emoji editing as not ended.
        getEditStateHolder().getCollageFragment().setAllEditEnd(true);

        // 结束贴纸编辑
        getEditStateHolder().getEmojiFragment().clearSelection();
        getEditStateHolder().getEmojiFragment().setAllEditEnd(true);

        getEditController().getStickerFragment().initPagerAdapter();
        // The tip is shown and then hidden within the same call, so it ends hidden.
        getEditController().getStickerFragment().setRemoveLimitTipVisible(true);
        getEditController().getStickerFragment().setRemoveLimitTipVisible(false);
    }

    /**
     * 初始化拼贴列表，并设置监听等
     */
    private void initRecyclerView() {
        // 设置默认的时间范围
        CollageHelper.timePanelOpen = true;
        // This has to run before the adapter is built, because the adapter constructor reads the
        // default span to bound every row's seek bar.
        CollageManager.getInstance().setDefaultRange(0, getPlayerFragment().sumTrimmedDurations());
        // Each call builds a new adapter from the manager's current items, replacing the previous
        // adapter and its listeners.
        adapter = new CollageTimeAdapter(getContext());
        BaseLinearLayoutManager layoutManager = new BaseLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // Converts the manager's selection to a row; row 0 is already in view, so only later rows
        // are scrolled to.
        int pos = adapter.reverseIndex(CollageManager.getInstance().getSelectedIndex());
        if (pos > 0) {
            recyclerView.scrollToPosition(pos);
        }

        if (adapter.getItemCount() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 检查是否所有数据列表是否没有内容
     */
    private boolean isAdapterEmpty() {
        // A missing adapter counts as not empty.
        return adapter != null && adapter.getItemCount() == 0;
    }

    /**
     * 绑定列表的监听器
     */
    private void bindListeners() {
        // All buttons and the root view route to onClick; a click on the root matches none of its
        // branches.
        addButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        rootView.setOnClickListener(this);
        adapter.setListener(new CollageTimeAdapter.TimeChangeListener() {
            @Override
            public void onItemClick(int pos) {
                // The once-per-edge report flags restart for each newly selected sticker.
                startChanged = false;
                endChanged = false;

                // 全部暂停,点击能切换
                getPlayerFragment().pausePlayerAndTimer();
                getPlayerFragment().setResumeSeek(false);
                getPlayerFragment().setPlayerAutoPlay(false);

                // 上部EditorFragment选中选定的贴纸并激活状态
                getEditStateHolder().getCollageFragment().selectWidget(adapter.reverseIndex(pos));

                // ProgressFrame跳转该贴纸的起始时间
                TextTimeManager.TimeRange range = adapter.getItem(pos).getRange();
                // The editor selects the widget at the manager index, and the progress bar jumps
                // to the sticker's start time, truncated to int.
                getProgressFragment().syncProgress((int) range.getStartTime());
            }

            @Override
            public void onRangeChanged(boolean startChanged, long absoluteTime, TextBean textBean) {
                // Playback jumps to the dragged edge's time and loops, and the first drag of each
                // edge since the last row click is reported once.
                getProgressFragment().syncProgress((int) absoluteTime);
                // 全部播放，显示范围变化
                getPlayerFragment().setPlayerLoopSingle(true);
                if (startChanged) {
                    // The parameter shadows the field of the same name, hence the qualified field
                    // access.
                    if (!VideoCollageTimePanelFragment.this.startChanged) {
                        VideoCollageTimePanelFragment.this.startChanged = true;
                        EditEventReporter.reportStickerMovedLeft("collage", "collage", "");
                    }
                } else {
                    if (!VideoCollageTimePanelFragment.this.endChanged) {
                        VideoCollageTimePanelFragment.this.endChanged = true;
                        EditEventReporter.reportStickerMovedRight("collage", "collage", "");
                    }
                }
            }
        });

        // 列表点击事件监听
        adapter.setOnItemClickListener(position -> {
            // 列表选中状态变化
            adapter.selectPosition(position);
            CollageManager.getInstance().setSelectedIndex(adapter.reverseIndex(position));

            // 全部暂停，setCurrentPosition
            getPlayerFragment().pausePlayerAndTimer();
            getPlayerFragment().setPlayerAutoPlay(false);
            // Row clicks also select in the manager and pause, and the progress jumps to the
            // sticker's start time.
            getProgressFragment().syncProgress((int) adapter.getItem(position).getRange().getStartTime());
        });
    }

    /**
     * 响应返回点击事件
     */
    @Override
    protected boolean handleBackPressed() {
        // Only a visible panel is popped and has its editing reset; in every case the remove tip
        // ends hidden and the back press counts as handled.
        if (isVisible()) {
            getFragmentManager().popBackStack();
            getEditActivity().startFragment(VideoEditStickerFragment.class, null);
            getProgressFragment().applyLayoutMode(true);

            // 重置拼贴编辑状态
            getEditStateHolder().getCollageFragment().clearSelection();
            getEditStateHolder().getCollageFragment().setAllEditEnd(true);

            // 重置贴纸编辑状态
            getEditStateHolder().getEmojiFragment().clearSelection();
            // Emoji editing is marked not ended here, while closePanel marks it ended.
            getEditStateHolder().getEmojiFragment().setAllEditEnd(false);

            getEditController().getStickerFragment().initPagerAdapter();
            getEditController().getStickerFragment().setRemoveLimitTipVisible(true);
        }
        getEditController().getStickerFragment().setRemoveLimitTipVisible(false);
        return true;
    }

    public void deselectAllClips() {
        if (adapter != null) {
            adapter.deselectAll();
        }
    }

    public void removeItem(int position) {
        // position is a manager index, checked against the item count and then converted to a row:
        // with three items, manager index 0 removes row 2.
        if (adapter != null && position >= 0 && position < adapter.getItemCount() && getEditActivity() != null) {
            adapter.removeItem(adapter.reverseIndex(position));
            if (adapter.getItemCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
        // Once the list is empty, the remove-limit tip on the sticker fragment is hidden.
        if (isAdapterEmpty()) {
            getEditController().getStickerFragment().setRemoveLimitTipVisible(false);
        }
    }

    /**
     * Playback moved to progress (edit time): the collage overlay shows the collages of that time.
     */
    public void updateProgress(int progress) {
        // The overlay updates only while the panel is visible.
        if (isVisible() && getEditStateHolder() != null) {
            getEditStateHolder().getCollageFragment().updateWidgetVisibility(progress);
        }
    }

    /**
     * Play or pause was toggled: the play button follows the player's state while the panel shows.
     */
    public void refreshPlayState() {
        if (isVisible() && getPlayerFragment() != null) {
            getPlayerFragment().setPlayControlsVisible(!getPlayerFragment().isPlayerPlaying());
        }
    }

    public void selectItem(int position) {
        // As in removeItem, the manager index is converted to a row for both the selection and the
        // scroll.
        if (adapter != null && position >= 0 && position < adapter.getItemCount()) {
            adapter.selectPosition(adapter.reverseIndex(position));
            recyclerView.scrollToPosition(adapter.reverseIndex(position));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.equals(addButton)) {
            // Opens the video list activity with an entrance extra and request code;
            // CollageHelper.compressThumbnails later finishes that activity and posts the
            // CollageBeansEvent that onUserSelectPhotoForCollage handles.
            Intent intent = VideoListFragmentActivity.newIntent(getEditActivity());
            intent.putExtra("go_through_entrance", 14);
            startActivityForResult(intent, 168);
        } else if (view.equals(confirmButton)) {
            closePanel();
            // The sticker count is read after the panel has closed.
            EditEventReporter.reportStickerSave("collage", "" + getEditStateHolder().getCollageFragment().getStickerCount2(), "collage", "");
        } else if (view.equals(closeButton)) {
            // Close behaves exactly like the back key.
            handleBackPressed();
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Serves only as an enter and exit hook: both paths return null, so no custom animation is
        // supplied.
        if (enter) {
            getProgressFragment().setThumbVisible(false);
            getProgressFragment().applyLayoutMode(false);

            // 标记拼贴编辑尚未结束
            getEditStateHolder().getCollageFragment().setAllEditEnd(false);
            // 暂停播放
            getPlayerFragment().pausePlayerAndTimer();
            // 隐藏播放按钮
            getPlayerFragment().setPlayControlsVisible(false);
            return null;
        }

        // 恢复进度条并根据播放状态显示播放按钮
        getProgressFragment().setThumbVisible(true);
        // On exit the progress thumb returns, the play button follows the player state, and the
        // single looping turned on by range drags is switched off.
        getPlayerFragment().setPlayControlsVisible(!getPlayerFragment().isPlayerPlaying());
        getPlayerFragment().setPlayerLoopSingle(false);
        return null;
    }

    /**
     * Delivered on the main thread; the list is rebuilt from the manager with a new adapter, so
     * the listeners have to be bound to it again.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onUserSelectPhotoForCollage(CollageHelper.CollageBeansEvent t) {
        initRecyclerView();
        bindListeners();
    }
}
