/*
 * Shows the music items of one category inside the parent VideoEditMusicFragment; the category id
 * comes from the "category_id" argument. The list is filled once in onCreateView from
 * MusicDataManager. EventBus progress events update the adapter, and a category-selected event
 * removes this list. The action view and back presses both detach it from the parent's page
 * controller and show the categories again, reporting "1" when the action view started it and "2"
 * otherwise.
 */
package com.video.master.function.edit.music.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.video.master.application.EventBusHelper;
import com.video.master.application.WorkerThreads;
import com.video.master.base.adapter.BaseLinearLayoutManager;
import com.video.master.base.fragment.BaseFragment;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.function.edit.music.MusicDataManager;
import com.video.master.function.edit.music.adapter.MusicItemAdapter;
import com.video.master.function.edit.music.event.MusicCategorySelectedEvent;
import com.video.master.function.edit.music.event.MusicDownloadEvent;
import com.video.master.utils.DensityUtils;
import com.zalmevik.video.master.R;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicItemFragment extends BaseFragment implements MusicItemAdapter.OnItemClickListener {

    private RecyclerView recyclerView;
    private MusicItemAdapter itemAdapter;
    private LinearLayoutManager layoutManager;
    private String categoryId;

    private View rootView;
    private View actionView;
    private View scrollToTopView;

    /**
     * Set by the action view just before handleBackPressed and reset there after reporting, so
     * only that path reports "1".
     */
    private boolean closeRequested;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dr, container, false);

        // initViews must run first because loadMusicItems posts work that calls itemAdapter.
        initViews();
        loadMusicItems();

        EventBusHelper.register(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBusHelper.unregister(this);
    }

    /**
     * 加载音乐列表
     */
    private void loadMusicItems() {
        Bundle args = getArguments();
        // Missing arguments, an empty id or a category with no items all leave the adapter empty.
        if (args == null) {
            return;
        }
        categoryId = args.getString("category_id");
        if (TextUtils.isEmpty(categoryId)) {
            return;
        }
        final List items = MusicDataManager.getInstance().getItemsByCategory(categoryId);
        if (items.isEmpty()) {
            return;
        }
        // The adapter update is posted to the main thread, so items appear after onCreateView
        // returns.
        WorkerThreads.runOnMain(new Runnable() {
            @Override
            public void run() {
                // 更新UI（分类项列表）
                itemAdapter.setItems(items);
            }
        });
    }

    private void initViews() {
        actionView = rootView.findViewById(R.id.a6y);
        scrollToTopView = rootView.findViewById(R.id.a6z);
        recyclerView = rootView.findViewById(R.id.a_l);
        layoutManager = new BaseLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        itemAdapter = new MusicItemAdapter(getContext());
        recyclerView.setAdapter(itemAdapter);
        itemAdapter.setOnItemClickListener(this);

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeRequested = true;
                handleBackPressed();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // findFirstCompletelyVisibleItemPosition returns NO_POSITION (-1) when no item is
                // fully shown, so the scroll-to-top view is visible then, as well as for any
                // position above 0.
                int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                scrollToTopView.setVisibility(firstVisiblePosition == 0 ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * 从父面板移除当前列表
     */
    private void detachFromParentPanel() {
        // The parent must be a VideoEditMusicFragment; any other parent fails the cast.
        VideoEditMusicFragment musicPanel = (VideoEditMusicFragment) getParentFragment();
        // 移除当前 Fragment
        musicPanel.getPageController().removeFragment(this);
        // 显示分类列表
        musicPanel.showMusicCategories();
    }

    @Override
    protected boolean handleBackPressed() {
        // Detaching happens before the report, and closeRequested still holds the action view's
        // request while reporting.
        detachFromParentPanel();
        EditEventReporter.reportMusicListBack(closeRequested ? "1" : "2");
        closeRequested = false;
        // Returns true, consuming the back press once this list has removed itself.
        return true;
    }

    /**
     * 清除选中状态并刷新列表
     */
    public void refreshMusicList() {
        // Clears the shared selection in MusicDataManager and redraws only while added.
        MusicDataManager.getInstance().clearSelectedStates();

        if (isAdded()) {
            itemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same edge scrolling as the category list: two dv widths right for the last attached child,
     * one for the child before it, and one left for the first or second visible item. With first
     * visible item 4, clicking 4 or 5 scrolls one width left.
     */
    @Override
    public void onItemClick(int position) {
        int countChild = recyclerView.getChildCount();
        View v = recyclerView.getChildAt(countChild - 1);

        int validLastItemPosition = recyclerView.getChildAdapterPosition(v);
        if (position == validLastItemPosition) {
            recyclerView.smoothScrollBy(DensityUtils.getDimensionPixelSize(getContext(), R.dimen.dv) * 2, 0);
        } else if (position == validLastItemPosition - 1) {
            recyclerView.smoothScrollBy(DensityUtils.getDimensionPixelSize(getContext(), R.dimen.dv), 0);
        } else {
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

            if (position == firstVisibleItem) {
                recyclerView.smoothScrollBy(DensityUtils.getDimensionPixelSize(getContext(), R.dimen.dv) * -1, 0);
            } else if (position == firstVisibleItem + 1) {
                recyclerView.smoothScrollBy(DensityUtils.getDimensionPixelSize(getContext(), R.dimen.dv) * -1, 0);
            }
        }
    }

    public void goBack() {
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Only the enter flag decides; the other arguments are ignored.
        Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.t);
        Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.u);

        if (enter) {
            return fadeIn;
        } else {
            return fadeOut;
        }
    }

    /**
     * Removes this list without sending the back report that handleBackPressed sends.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MusicCategorySelectedEvent event) {
        detachFromParentPanel();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgressEvent(MusicDownloadEvent event) {
        if (event == null) {
            return;
        }
        // Progress is ignored while the fragment is hidden.
        if (isHidden()) {
            return;
        }
        if (itemAdapter != null) {
            itemAdapter.updateDownloadProgress(event.getMusicId(), event.getDownloadState(), event.getProgress());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws all items on each resume; itemAdapter exists by then because onCreateView runs
        // before onResume.
        itemAdapter.notifyDataSetChanged();
    }
}
