/*
 * Shows the one-key theme list in a horizontal RecyclerView backed by OneKeyThemeDataManager's
 * items through EditThemeListAdapter. onCreateView builds the adapter before the RecyclerView and
 * registers the fragment on the EventBus, and onDestroy resets download states and unregisters.
 * EventBus events drive selection (launch entrance and ThemeSelectEvent), download failures, and
 * partial item refreshes that pass numeric payloads to notifyItemChanged. An item is selected by
 * scrolling it into view and performing a click on its holder's clickArea, so the adapter's click
 * handling decides the outcome. Opening settings pauses the player, hides the top fragment and
 * starts EditThemeToolFragment.
 */
package com.video.master.function.edit.keytheme;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.launch.LaunchMarker;

import com.video.master.ad.view.ThemeRewardHelper;
import com.video.master.application.AppManager;
import com.video.master.application.EventBusHelper;
import com.video.master.base.adapter.BaseLinearLayoutManager;
import com.video.master.function.WowFunction2;
import com.video.master.function.WowFunction;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.fragment.center.VideoEditPlayerFragment;
import com.video.master.function.edit.keytheme.download.DownloadExtra;
import com.video.master.function.edit.keytheme.download.DownloadItem;
import com.video.master.function.edit.keytheme.download.DownloadRecord;
import com.video.master.function.edit.keytheme.model.OneKeyThemeDataBean;
import com.video.master.function.edit.keytheme.onekey.OneKeyThemeDataManager;
import com.video.master.function.edit.music.MusicDataManager;
import com.video.master.function.edit.resolution.EditShareRangeEvent;
import com.video.master.function.rate.RateUtils;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.ToastUtils;
import com.video.master.utils.logging.DebugLog;
import com.video.master.wowhttp.DownloadState;
import com.zalmevik.video.master.R;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditThemeFragment extends VideoEditBaseFragment implements EditThemeListAdapter.OnThemeActionListener,
		EditThemeListAdapter.OnItemClickListener {
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;

	private View rootView;
	private EditThemeListAdapter adapter;
	/**
	 * firstVisible and lastVisible keep these defaults until the first EditShareRangeEvent reads
	 * the real visible range once, guarded by firstLoad.
	 */
	private int firstVisible = 0;
	private int lastVisible = 4;
	private boolean firstLoad = true;
	private OneKeyThemeDataManager keyThemeManager;

	@Override
	public void onItemClick(int position) {
		scrollToItem(position);
	}

	/**
	 * 点击靠近边缘的item时滑动列表
	 **/
	private void scrollToItem(int position) {
		// The last child's adapter position is the last visible item. Clicking it scrolls right by
		// two dv widths and clicking the one before it scrolls right by one. Clicking the first or
		// second visible item scrolls left by one, e.g. visible items 3..7: clicking 7 scrolls
		// right by 2 dv and clicking 4 scrolls left by 1 dv.
		int count = recyclerView.getChildCount();
		View v = recyclerView.getChildAt(count - 1);
		int lastVisibility = recyclerView.getChildAdapterPosition(v);
		if (position == lastVisibility) {
			recyclerView.smoothScrollBy(DensityUtils.getDimensionPixelSize(getContext(), R.dimen.dv) * 2, 0);
		} else if (position == lastVisibility - 1) {
			recyclerView.smoothScrollBy(DensityUtils.getDimensionPixelSize(getContext(), R.dimen.dv), 0);
		} else {
			int firstVisibility = layoutManager.findFirstVisibleItemPosition();
			if (position == firstVisibility) {
				recyclerView.smoothScrollBy(DensityUtils.getDimensionPixelSize(getContext(), R.dimen.dv) * (-1), 0);
			} else if (position == firstVisibility + 1) {
				recyclerView.smoothScrollBy(DensityUtils.getDimensionPixelSize(getContext(), R.dimen.dv) * (-1), 0);
			}
		}
	}

	/**
	 * 获取指定场景在主题列表中的下标
	 */
	private int findThemePosition(WowFunction2 function) {
		// Stays -1 when no item has the given function.
		int position = -1;
		List<OneKeyThemeDataBean> list = keyThemeManager.getThemeItems();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			if (list.get(i).getFunction() == function) {
				position = i;
				break;
			}
		}
		return position;
	}

	private void selectItem(final int position) {
		LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
		// A fully visible item is clicked at once. Otherwise the list scrolls first and the click
		// is posted so it runs after layout has bound the holder; findViewHolderForLayoutPosition
		// can still return null, in which case nothing happens.
		if (position <= layoutManager.findLastCompletelyVisibleItemPosition() && position >= layoutManager.findFirstCompletelyVisibleItemPosition()) {
			EditThemeListAdapter.ThemeViewHolder holder = (EditThemeListAdapter.ThemeViewHolder) recyclerView.findViewHolderForLayoutPosition(position);
			if (holder != null) {
				holder.clickArea.performClick();
			}
		} else {
			recyclerView.scrollToPosition(position);
			recyclerView.post(() -> {
				EditThemeListAdapter.ThemeViewHolder holder = (EditThemeListAdapter.ThemeViewHolder) recyclerView.findViewHolderForLayoutPosition(position);
				if (holder != null) {
					holder.clickArea.performClick();
				}
			});
		}
	}

	/**
	 * Must run before initRecyclerView, which attaches the adapter created here.
	 */
	private void initData() {
		keyThemeManager = OneKeyThemeDataManager.getInstance();
		MusicDataManager.getInstance().fetchCategories(false);
		List<OneKeyThemeDataBean> list = keyThemeManager.getThemeItems();
		adapter = new EditThemeListAdapter(getActivity(), list);
		adapter.setItemClickListener(this);
		adapter.setThemeActionListener(this);
	}

	private void initRecyclerView() {
		recyclerView = rootView.findViewById(R.id.a_e);
		layoutManager = new BaseLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(adapter);

		// Paired with the unregister call in onDestroy.
		EventBusHelper.register(this);
	}

	/**
	 * Set in onActivityCreated; onOpenSettings uses it to start the tool fragment.
	 */
	private VideoEditActivity activity;

	@Override
	public void onOpenSettings(final View view, final int position, OneKeyThemeDataBean theme) {
		final VideoEditPlayerFragment playerFragment = this.getPlayerFragment();
		playerFragment.pausePlayerAndTimer();
		playerFragment.setPlayControlsVisible(true);
		playerFragment.setPlayerAutoPlay(true);
		playerFragment.setPlayerLoop(true);
		// The current top fragment is hidden before the tool fragment is started over it.
		getFragmentManager().beginTransaction().hide(getTopFragment()).commitAllowingStateLoss();


		// These four theme ids open the tool fragment with TAB_TYPE set to 1; every other theme
		// opens it with no extras.
		if (theme.getThemeId() == 31870
				|| theme.getThemeId() == 31873
				|| theme.getThemeId() == 31871
				|| theme.getThemeId() == 31872) {
			Bundle extras = new Bundle();
			extras.putInt("TAB_TYPE",1);
			activity.startFragment(EditThemeToolFragment.class, extras);
		}else {
			activity.startFragment(EditThemeToolFragment.class, null);
		}
		getProgressFragment().setThumbVisible(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = ((VideoEditActivity) getActivity());
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.de, container, false);
		initData();
		initRecyclerView();
		keyThemeManager.autoDownloadThemes(false);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (keyThemeManager != null) {
			keyThemeManager.resetDownloadStates();
		}
		EventBusHelper.unregister(this);
		ThemeRewardHelper.unwatchThemeDownload();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(LaunchMarker event) {
		// Entrance "14" selects the ThemeChristmas item and "15" the ThemeEaster item. Otherwise
		// index 0 is selected 200 ms later, but only if neither preference flag is set. The flag
		// is written first, so this automatic selection happens once.
		if ("14".equals(getEditActivity().getEntrance())) {
			selectItem(findThemePosition(WowFunction.ThemeChristmas));
		} else if ("15".equals(getEditActivity().getEntrance())) {
			selectItem(findThemePosition(WowFunction.ThemeEaster));
		} else if (!AppManager.getInstance().getPrefStore().getBoolean("key_is_auto_select_theme", false)
				&& !AppManager.getInstance().getPrefStore().getBoolean("key_is_update_user", false)) {
			AppManager.getInstance().getPrefStore().putBoolean("key_is_auto_select_theme", true);
			recyclerView.postDelayed(() -> selectItem(0), 200);
		}
	}

	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onEventBackgroundThread(EditShareRangeEvent event) {
		// Runs on an EventBus background thread and polls the clock until startIndex + 500 ms have
		// passed, e.g. startIndex 300 waits about 800 ms, then posts the refresh to the view's
		// thread.
		boolean waiting = true;
		long startTime = System.currentTimeMillis();
		while (waiting) {
			if (System.currentTimeMillis() - startTime >= event.getStartIndex() + 500) {
				recyclerView.post(() -> {
					if (firstLoad) {
						firstVisible = layoutManager.findFirstVisibleItemPosition();
						lastVisible = layoutManager.findLastVisibleItemPosition();
						firstLoad = false;
					}
					int index = event.getEndIndex();
					// If the end index is inside the saved range, the item after it gets payload
					// 1003. Otherwise firstVisible gets it, moved from 0 to 1 when the list has
					// more than two items. The end index itself always gets 1004.
					if (index >= firstVisible && index < lastVisible) {
						refreshItem(index + 1, 1003);
					} else {
						// 第一个可见item为0时改为刷新下标为1的item
						if (firstVisible == 0 && keyThemeManager.getThemeItems().size() > 2) {
							firstVisible = 1;
						}
						refreshItem(firstVisible, 1003);
					}
					refreshItem(index, 1004);
				});
				waiting = false;
			}
		}

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(DownloadRecord record) {
		if (record.state == DownloadState.STATE_FAIL && getActivity() != null && !isDetached() && isVisible()) {
			ToastUtils.showToastResId(getContext(), R.string.download_failed_toast);
		}
		// record.progress is used as the adapter position to refresh.
		adapter.notifyItemChanged(record.progress, 1002);
	}

	/**
	 * @param index 要刷新的item的下标
	 * @param flag  要刷新的item中view的类型
	 * @description: 刷新指定的item的内部view
	 */
	public void refreshItem(int index, int flag) {
		// Refreshes are skipped while the list scrolls or computes layout, because RecyclerView
		// throws IllegalStateException when notified during layout.
		if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.isComputingLayout()) {
			adapter.notifyItemChanged(index, flag);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebinds every item on each resume so the rows reflect state changed while the fragment
		// was away.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// getSelectedIndex returns -1 when nothing is selected, and then no scroll happens.
		int index = keyThemeManager.getSelectedIndex();
		if (index != -1) {
			recyclerView.scrollToPosition(index);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(DownloadItem item) {
		DebugLog.info("OneKeyThemeDataManager", "在列表页接收到列表信息加载失败的event，重置列表中正在下载状态的item");
		List<OneKeyThemeDataBean> themeItems = keyThemeManager.getThemeItems();
		// Only items that are both downloading and showing progress are marked failed, and each is
		// rebound with payload 1002.
		for (int i = 0; i < themeItems.size(); i++) {
			OneKeyThemeDataBean t = themeItems.get(i);
			if (t.isDownloading() && t.isShowProgress()) {
				t.setDownloadFail(true);
				t.setShowProgress(false);
				t.setDownloading(false);
				adapter.notifyItemChanged(i, 1002);
			}
		}
	}


	@Subscribe(priority = 0, threadMode = ThreadMode.MAIN)
	public void onEvent(RateUtils event) {
		DebugLog.verbose("GpRateLockManager", "gp评分解锁 刷新主题UI");
		if (adapter != null) {
			// Every item is rebound with payload 1005.
			adapter.notifyItemRangeChanged(0, adapter.getItemCount(), 1005);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(DownloadExtra downloadExtra) {
		adapter.notifyDataSetChanged();
	}

	/**
	 * position is used only when function is null; onEvent otherwise looks up the position from
	 * the function.
	 */
	public static class ThemeSelectEvent {
		public int position;
		public WowFunction2 function;

		public ThemeSelectEvent(WowFunction2 function) {
			this.function = function;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ThemeSelectEvent event) {
		int position = event.position;
		WowFunction2 function = event.function;
		if (function != null) {
			// A non-null function overrides any position set on the event.
			position = findThemePosition(function);
		}
		selectItem(position);
	}

}
