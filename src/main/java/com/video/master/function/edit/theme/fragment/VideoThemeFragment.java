/*
 * Shows the theme list in a RecyclerView and keeps it in step with the state of the theme files.
 * onCreateView builds the views and the adapter, then loadThemes asks VideoThemeManager for the
 * list. It unpacks each entry after the first from its id-named folder, hands the list to the
 * adapter on the main thread, and queues a click on a new theme named in the arguments. Two
 * EventBus handlers, registered from onCreate to onDestroy, react to events. For a theme whose
 * files went missing, the handler resets it for download again; for a theme reported as
 * misconfigured, the handler removes it, marks its id wrong and deletes its folder after a delay.
 * Closing the panel hides the fragment rather than removing it.
 */
package com.video.master.function.edit.theme.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.video.master.application.EventBusHelper;
import com.video.master.application.WorkerThreads;
import com.video.master.base.adapter.BaseLinearLayoutManager;
import com.video.master.base.fragment.BaseFragment;
import com.video.master.function.edit.download.VideoThemeManager;
import com.video.master.function.edit.resolution.EditShareThemeEvent;
import com.video.master.function.edit.resolution.EditShareThemeSelectEvent;
import com.video.master.function.edit.resolution.EditShareTimeEvent;
import com.video.master.function.edit.theme.adapter.VideoThemeAdapter;
import com.video.master.function.edit.theme.bean.VideoThemeItemBean;
import com.video.master.function.home.MainActivity;
import com.video.master.function.shot.ShootStats;
import com.video.master.utils.StorageUtils;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * themes is shared by loadThemes and both event handlers. It starts empty, so events that arrive
 * before the list loads find no match and change nothing.
 */
public class VideoThemeFragment extends BaseFragment implements View.OnClickListener {
    private VideoThemeAdapter adapter;
    private View rootView;
    private ImageView closeButton;
    private RelativeLayout backLayout;
    private MainActivity mainActivity;

    /**
     * Set in onCreateView when the host is MainActivity; onCreateAnimation then notifies that
     * activity on exit.
     */
    private boolean fromMainActivity;

    private RecyclerView themeList;
    private List<VideoThemeItemBean> themes = new ArrayList<>();
    private long newThemeId = -1;          //最新主题的Id
    private boolean clickNewTheme = false;         //是否是点击弹出的主题片段

    private void bindClickListeners() {
        backLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * Canonical paths resolve ".." and links, so only a target strictly below the theme directory
     * passes. With base "/x/themes", "/x/themes/17" passes, "/x/themes" fails the length test,
     * "/x/themes2/a" fails the prefix test, and "/x/themes/../other" resolves outside and fails.
     */
    private static boolean isInsideStorageDir(String path) {
        try {
            String base = new File(StorageUtils.getThemeDir()).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator stops a sibling such as "/x/themes2" from matching the prefix
            // "/x/themes".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix) && target.length() > prefix.length();
        } catch (IOException e) {
            // A path that cannot be canonicalized counts as outside, so the callers delete
            // nothing.
            return false;
        }
    }

  @Override
	protected boolean handleBackPressed() {
		// While the fragment is shown, back only hides it and consumes the press; otherwise the
		// base class decides.
		if (isVisible()) {
			getActivity().getSupportFragmentManager().beginTransaction().hide(VideoThemeFragment.this).commit();
			return true;
		}
		return super.handleBackPressed();
	}

	public void loadThemes() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // -1 means no new theme; if the key is missing, that value stays and clickNewTheme
            // stays false.
            newThemeId = bundle.getLong("new_theme_id", -1);
            clickNewTheme = bundle.getBoolean("click_new_theme", false);
            DebugLog.warn("NewTheme", "收到新主题id = " + newThemeId + clickNewTheme);
        } else {
            DebugLog.warn("NewTheme", "没有收到新主题的id（拍摄页面为不显示新主题的Notification）");
        }

        DebugLog.verbose("VideoThemeFragment", "start load video theme list data...");
        VideoThemeManager.getInstance().loadThemeList(false, new VideoThemeManager.ThemeListCallback() {
            @Override
            public void onThemeListLoaded(final List<VideoThemeItemBean> themeList) {
                themes = themeList;
                int size = themes.size();
                // Starts at index 1, so the first entry is never unpacked; each other item is
                // looked up with its id as the folder name.
                for (int i = 1; i < size; i++) {
                    VideoThemeItemBean item = themes.get(i);
                    item.unpackTheme(item.getIdText());
                    DebugLog.verbose("VideoThemeFragment", "video theme item " + i + " info:" + item.toString());
                }
                // 查找新主题在列表中的下标
                int k = -1;
                // k becomes the first index whose id equals newThemeId; it stays -1 when nothing
                // matches or no id was passed.
                if (newThemeId != -1) {
                    for (int i = 0; i < themeList.size(); i++) {
                        if (themeList.get(i).getId() == newThemeId) {
                            k = i;
                            break;
                        }
                    }
                }
                final int finalK = k;

                // The adapter is only touched inside this main-thread Runnable; finalK is the
                // final copy of k that the Runnable needs.
                WorkerThreads.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(themes);
                        if (finalK != -1) {
                            adapter.setPendingClick(finalK, clickNewTheme);
                            DebugLog.warn("NewTheme", "找到主题id和新主题id的下标相同的主题，下标为 :" + finalK + ",增加默认点击效果");
                        } else {
                            DebugLog.warn("NewTheme", "没有找到主题id和新主题id下标相同的，不做任何处理");
                        }
                    }
                });
            }
        });
    }

    public void resetAdapter() {
        adapter.clearSelection();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.aoz:
            case R.id.a_8:
                // Both the back area and the close button hide the fragment;
                // commitAllowingStateLoss does not throw if the activity has already saved its
                // state.
                getActivity().getSupportFragmentManager().beginTransaction().hide(VideoThemeFragment.this).commitAllowingStateLoss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts the fragment's whole life, including while it is hidden, and ends in
        // onDestroy.
        EventBusHelper.register(this);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        final Animation enterAnim = AnimationUtils.loadAnimation(getContext(), R.anim.p);
        Animation exitAnim = AnimationUtils.loadAnimation(getContext(), R.anim.q);
        if (enter) {
            return enterAnim;
        } else {
            // Only exit animations notify MainActivity; entering does not.
            if (fromMainActivity) {
                mainActivity.onProgressComplete();
            }
            return exitAnim;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.ke, container, false);
        this.backLayout = this.rootView.findViewById(R.id.a_8);
        this.themeList = this.rootView.findViewById(R.id.a_n);
        this.closeButton = this.rootView.findViewById(R.id.aoz);

        this.adapter = new VideoThemeAdapter(this.getContext());
        this.themeList.setLayoutManager(new BaseLinearLayoutManager(this.getContext(), 0, false));
        this.themeList.setItemAnimator(new DefaultItemAnimator());
        // 解决点击时的闪烁
        ((SimpleItemAnimator) this.themeList.getItemAnimator()).setSupportsChangeAnimations(false);
        themeList.setAdapter(adapter);

        if (this.getActivity() instanceof MainActivity) {
            fromMainActivity = true;
            mainActivity = (MainActivity) this.getActivity();
        }

        // loadThemes must run after the adapter exists, because its callback posts the list to it.
        this.loadThemes();
        this.bindClickListeners();
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
        // Stops the adapter's queued work and clears the manager state that this fragment set up.
        this.adapter.cancelPendingWork();
        //置空状态
        VideoThemeManager.getInstance().reset();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EditShareThemeEvent e) {
        DebugLog.verbose("VideoThemeFragment", "主题文件 " + (e.getThemeItem() != null ? e.getThemeItem().getName() : null) + " 文件被误删...");
        int size = themes.size();
        VideoThemeItemBean eventItem = e.getThemeItem();
        long eventItemId = -1;
        // If the event has no theme, the id stays -1 and can only match an item whose id is -1.
        if (eventItem != null) {
            eventItemId = eventItem.getId();
        }
        for (int i = 0; i < size; i++) {
            final VideoThemeItemBean item = themes.get(i);
            if (eventItemId == item.getId()) {
                // An empty bean posted as the selection, followed by clearing the manager and the
                // adapter selection, takes the damaged theme out of use before its files are
                // removed.
                EventBusHelper.getBus().post(new EditShareThemeSelectEvent(new VideoThemeItemBean()));
                VideoThemeManager.getInstance().reset();
                adapter.clearSelection();
                if (item.getName() != null && !item.getName().isEmpty()) {
                    // The delete path is built from the id, the same folder name unpackTheme uses.
                    String themePath = StorageUtils.getThemeDir() + item.getIdText();
                    if (isInsideStorageDir(themePath)) {
                        VideoThemeManager.getInstance().deleteRecursively(themePath);
                    }
                }
                // Returns the item to its initial state (state 1, progress 0, not downloaded),
                // then queues a click at index i so it starts again, and redraws the list.
                item.setDownloadState(1);
                item.setDownloadProgress(0);
                item.setDownloaded(false);
                DebugLog.verbose("VideoThemeFragment", "重新下载主题" + item.getName());
                adapter.setPendingClick(i, true);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (this.adapter != null) {
            // adapter is null until onCreateView runs; while the fragment is hidden the adapter is
            // kept blocked.
            this.adapter.setBlocked(hidden);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EditShareTimeEvent e) {
        // The event's time value is used as a theme id and compared with each item's id by value
        // after unboxing.
        final Long itemId = e.getTime();
        int size = themes.size();
        for (int i = 0; i < size; i++) {
            final VideoThemeItemBean item = themes.get(i);
            if (item.getId() == itemId) {
                DebugLog.verbose("VideoThemeFragment", "主题文件 " + item.getName() + "配置错误...");
                // Removing the item shifts later indexes and makes size stale, so the loop must
                // break right after handling this one match.
                themes.remove(i);
                adapter.notifyDataSetChanged();
                EventBusHelper.getBus().post(new EditShareThemeSelectEvent(new VideoThemeItemBean()));
                VideoThemeManager.getInstance().reset();
                // Adds the id to the manager's wrong ids, the set fromJsonList checks to skip
                // themes on later loads.
                VideoThemeManager.getInstance().addWrongThemeId(itemId);
                ShootStats.reportThemeSetError(itemId);

                // After 1500 ms, on the Timer's own background thread, the folder path is built
                // from the item's name and deleted only if it lies inside the theme directory.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        String themePath = StorageUtils.getThemeDir() + item.getName();
                        if (isInsideStorageDir(themePath)) {
                            VideoThemeManager.getInstance().deleteRecursively(themePath);
                        }
                        DebugLog.verbose("VideoThemeFragment", "删除该配置错误的主题文件" + item.getName());
                    }
                }, 1500);
                break;
            }
        }
    }
}
