/*
 * Shows the horizontal list of music categories in the video editor's music panel. The list starts
 * with four placeholder categories and asks MusicDataManager for the real ones. When they arrive,
 * it swaps them in on the main thread and preloads the other categories on a worker thread. While
 * its view exists it listens on EventBus for download progress, finished and failed events. It
 * updates the adapter, shows at most one failure toast, and collects per-category download
 * timings, which it reports once MusicDataManager says the refresh has expired.
 */
package com.video.master.function.edit.music.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.video.master.function.edit.music.adapter.MusicCategoryAdapter;
import com.video.master.function.edit.music.bean.MusicCategoryBean;
import com.video.master.function.edit.music.event.MusicCategoryFinishedEvent;
import com.video.master.function.edit.music.event.MusicDownloadEvent;
import com.video.master.function.edit.music.event.MusicDownloadFailedEvent;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.ToastUtils;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频编辑-音乐分类列表
 */
public class MusicCategoryFragment extends BaseFragment implements MusicCategoryAdapter.OnCategoryClickListener{

    private static final String TAG = "WowHttpDownloader";

    private RecyclerView categoryRecyclerView;
    private MusicCategoryAdapter categoryAdapter;
    private LinearLayoutManager layoutManager;

    private View rootView;

    // 统计
    private long downloadStartTime; // 统计下载耗时
    /**
     * Holds "name*ms" entries joined by "_", each ms measured from downloadStartTime; a first
     * category finishing after 1200 ms and a second after 3400 ms gives "A*1200_B*3400".
     */
    private StringBuilder downloadNameLog; // 已下载分类的名称及耗时
    /**
     * Set after the first failure toast so later failed events stay silent; nothing in this class
     * clears it.
     */
    private boolean errorToastShown;

    /**
     * Written by the scroll listener and read by smoothScrollIfAtEnd; it starts false, so no end
     * scroll happens before the list has been scrolled.
     */
    private boolean atListEnd;
    /**
     * When false, the scroll listener stops updating atListEnd, which keeps its last value until
     * enableScrollTracking is called.
     */
    private boolean scrollTrackingEnabled = true;

    /**
     * Built alongside downloadNameLog with the same "*" and "_" separators, and passed as the last
     * value of the download result report.
     */
    private StringBuilder downloadTimeLog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dq, container, false);

        // Registration here pairs with the unregister in onDestroyView, so the event handlers run
        // only while this view exists.
        EventBusHelper.register(this);

        // The adapter must exist before loadCategories, because its callbacks post work that calls
        // categoryAdapter.
        initRecyclerView();
        loadCategories();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBusHelper.unregister(this);
    }

    /**
     * 加载音乐分类
     */
    private void loadCategories() {
        MusicDataManager.getInstance().fetchCategories(false, new MusicDataManager.MusicListCallback() {

            @Override
            public void onLoaded(boolean isCache, final List<MusicCategoryBean> categories) {
                // Preloading waits 250 ms when the list came from cache and starts at once for a
                // fresh load.
                final int delay = isCache ? 250 : 0;
                // 预加载分类的音乐数据（从第1项开始）
                WorkerThreads.runOnWorkerDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // With 5 categories this passes (1, 4).
                        MusicDataManager.getInstance().preloadRange(1, categories.size() - 1);
                    }
                }, delay);
                // The adapter is changed through runOnMain so RecyclerView updates happen on the
                // UI thread, whichever thread delivers the callback.
                WorkerThreads.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // 更新分类列表
                        categoryAdapter.setCategories(categories);
                    }
                });
            }

            @Override
            public void onFailed() {
                WorkerThreads.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // 加载失败时使用占位数据
                        categoryAdapter.setCategories(MusicDataManager.getInstance().createPlaceholderCategories(4));
                    }
                });
            }
        });

        // 统计
        downloadStartTime = System.currentTimeMillis();
        // downloadStartTime is the base for every per-category cost in the finished event;
        // exposure is reported right after the request, with whatever names getCategoryNames
        // returns at that moment.
        reportCategoryExposure();
    }

    private void initRecyclerView() {
        categoryRecyclerView = rootView.findViewById(R.id.a_k);
        layoutManager = new BaseLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        categoryRecyclerView.setLayoutManager(layoutManager);
        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
        categoryRecyclerView.setHasFixedSize(true);

        categoryAdapter = new MusicCategoryAdapter(getContext());
        categoryAdapter.setOnCategoryClickListener(this);
        // 设置占位数据
        List<MusicCategoryBean> emptyList = MusicDataManager.getInstance().createPlaceholderCategories(4);
        categoryAdapter.setCategories(emptyList);
        categoryAdapter.setFragment(this);
        categoryRecyclerView.setAdapter(categoryAdapter);

        categoryRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!scrollTrackingEnabled) {
                    return;
                }
                try {
                    // Takes the last attached child; if there is none, the lookup or getRight
                    // fails and the catch leaves atListEnd unchanged.
                    View endChild = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
                    int endChildRight = endChild.getRight();
                    int listViewRight = (recyclerView.getRight() - recyclerView.getPaddingRight());
                    int lastItemPosition = recyclerView.getLayoutManager().getPosition(endChild);
                    // True only when the last attached child is the adapter's final item and its
                    // right edge lies left of the padded edge; right 1080 and padding 20 give
                    // 1060, so a final item ending at 1000 sets it true and one ending at 1060
                    // does not.
                    atListEnd = endChildRight < listViewRight && lastItemPosition == recyclerView.getLayoutManager().getItemCount() - 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 上报分类曝光
     */
    private void reportCategoryExposure() {
        String categoryNames = MusicDataManager.getInstance().getCategoryNames();
        EditEventReporter.reportMusicDefaultLoaded(categoryNames, "", "");
    }

    /**
     * 上报下载结果
     */
    private void reportDownloadResult(String categoryNames, String downloadTimes) {
        // Exposure fills the first value and leaves the others empty; this fills the last two and
        // leaves the first empty.
        EditEventReporter.reportMusicDefaultLoaded("", categoryNames, downloadTimes);
    }

    public void refreshAdapter() {
        if(categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 清除选中状态并刷新
     */
    public void resetAndRefresh() {
        // Selection state is cleared in MusicDataManager, not in the adapter; the list is redrawn
        // only while the fragment is added.
        MusicDataManager.getInstance().clearSelectedStates();

        if (isAdded()) {
            categoryAdapter.notifyDataSetChanged();
        }
    }

    public void enableScrollTracking() {
        this.scrollTrackingEnabled = true;
    }

    /**
     * Scrolls a clicked item near an edge inward by multiples of the dv dimension: two units right
     * for the last attached child, one right for the one before it, and one left for the first or
     * second visible item. Other clicks don't scroll. With dv at 60 px and the last child at
     * position 7, clicking 7 scrolls 120 px and clicking 6 scrolls 60 px.
     */
    @Override
    public void onCategoryClick(int position) {
        int countChild = categoryRecyclerView.getChildCount();
        View v = categoryRecyclerView.getChildAt(countChild - 1);

        int validLastItemPosition = categoryRecyclerView.getChildAdapterPosition(v);

        if (position == validLastItemPosition) {
            categoryRecyclerView.smoothScrollBy(DensityUtils.getDimensionPixelSize(getContext(), R.dimen.dv) * 2, 0);
        } else if (position == validLastItemPosition - 1) {
            categoryRecyclerView.smoothScrollBy(DensityUtils.getDimensionPixelSize(getContext(), R.dimen.dv), 0);
        } else {
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

            if (position == firstVisibleItem) {
                categoryRecyclerView.smoothScrollBy(DensityUtils.getDimensionPixelSize(getContext(), R.dimen.dv) * -1, 0);
            } else if (position == firstVisibleItem + 1) {
                categoryRecyclerView.smoothScrollBy(DensityUtils.getDimensionPixelSize(getContext(), R.dimen.dv) * -1, 0);
            }
        }
    }

    public void disableScrollTracking() {
        this.scrollTrackingEnabled = false;
    }

    /**
     * 更新选中的分类
     */
    public void updateSelectedCategory(String categoryId) {
        // Null or empty ids are ignored and the current selection stays.
        if (TextUtils.isEmpty(categoryId)) {
            return;
        }
        if (categoryAdapter != null) {
            categoryAdapter.selectCategory(categoryId);
            categoryAdapter.notifyDataSetChanged();
        }
    }

    public void smoothScrollIfAtEnd(int offset) {
        // Scrolls only when the last tracked scroll left the final item in view; offset is a
        // horizontal distance in pixels.
        if (atListEnd) {
            categoryRecyclerView.smoothScrollBy(offset, 0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MusicCategoryFinishedEvent event) {
        if (event == null) {
            return;
        }
        // && binds tighter than ||, so this is true when a parent exists and is not visible, or
        // when this fragment itself is not visible.
        boolean isHidden = (getParentFragment() != null && !getParentFragment().isVisible() || !isVisible());
        if(categoryAdapter != null) {
            categoryAdapter.restoreCategory(event.getMusicId(), isHidden);
        }

        MusicCategoryBean category = MusicDataManager.getInstance().findCategoryById(event.getMusicId());
        if (category != null) {
            DebugLog.verbose(TAG, "MusicCategory onDownloadSuccess CategoryName=" + category.getCategoryName());
            // 统计
            long downloadCostTime = System.currentTimeMillis() - downloadStartTime;
            // The first finished category creates both builders; later ones append with a "_"
            // separator.
            if (downloadNameLog == null) {
                downloadNameLog = new StringBuilder(category.getCategoryName());
                downloadTimeLog = new StringBuilder(category.getCategoryId());
                downloadNameLog.append("*").append(downloadCostTime);
                downloadTimeLog.append("*").append(downloadCostTime);
            } else {
                downloadNameLog.append("_").append(category.getCategoryName()).append("*").append(downloadCostTime);
                downloadTimeLog.append("_").append(category.getCategoryName()).append("*").append(downloadCostTime);
            }
        }

        // When the refresh is reported expired, the collected timings are sent and
        // onNetworkChanged(false) is called; the builders are not cleared, so a later report
        // repeats earlier entries.
        if (MusicDataManager.getInstance().isRefreshExpired()) {
            // If no finished event with a known category came first, downloadNameLog is still null
            // here and no download result is reported.
            if (downloadNameLog != null) {
                reportDownloadResult(downloadNameLog.toString(), downloadTimeLog.toString());
            }
            MusicDataManager.getInstance().onNetworkChanged(false);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgressEvent(MusicDownloadEvent event) {
        if (event == null) {
            return;
        }
        // Progress is dropped while this fragment is hidden, a narrower test than the visibility
        // check used for finished events.
        if (isHidden()) {
            return;
        }
        if (categoryAdapter != null) {
            categoryAdapter.updateDownloadProgress(event.getMusicId(), event.getDownloadState(), event.getProgress());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MusicDownloadFailedEvent event) {
        if (!errorToastShown) {
            ToastUtils.showToastResId(getContext(), R.string.download_failed_toast);
            errorToastShown = true;
        }
    }

    @Override
    protected boolean handleBackPressed() {
        return false;
    }
}
