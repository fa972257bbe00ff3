/*
 * Shows the edit screen's horizontal strip of clips, keeps its selection in step with the player
 * fragment, and sends each button press to the split, trim or duration, speed, adjust, add or
 * delete flow. Adapter positions run one ahead of data indices, so every scroll targets index + 1.
 * scrollToClip either centres a visible item at once or jumps with scrollToPosition and sets flags
 * that the scroll listener uses on the next onScrolled for one corrective smooth scroll. EventBus
 * is registered in onCreateView and unregistered in onDestroyView. A ClipFlag event marks the list
 * stale for onResume to reload, and a SplitEvent reloads it at once.
 */
package com.video.master.function.edit.fragment.bottom;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.launch.RefreshEvent;

import app.stats.StatReporter;

import com.video.master.application.EventBusHelper;
import com.video.master.application.WorkerThreads;
import com.video.master.application.WowApplication;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.base.fragment.BaseFragmentActivity;
import com.video.master.common.ui.dialog.ButtonDialog;
import com.video.master.common.ui.dialog.TipDialog;
import com.video.master.common.ui.zoom.ZoomTypeFaceTextView;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.function.edit.adjust.AdjustLogger;
import com.video.master.function.edit.adjust.VideoEditAdjustFragment;
import com.video.master.function.edit.clip.ClipActionListener;
import com.video.master.function.edit.clip.ClipFlag;
import com.video.master.function.edit.clip.VideoClipListAdapter;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.duration.VideoEditDurationFragment;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.magic.MagicViewManager;
import com.video.master.function.edit.trim.VideoEditTrimFragment;
import com.video.master.function.split.SplitEvent;
import com.video.master.function.split.VideoEditSplitFragment;
import com.video.master.function.videolist.VideoListFragmentActivity;
import com.video.master.function.videolist.adapter.SimpleItemTouchHelperCallback;
import com.video.master.utils.ClickFilter;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.ToastUtils;
import com.zalmevik.video.master.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoEditClipFragment extends VideoEditBaseFragment implements
		View.OnClickListener, ClipActionListener {
	private View rootView;
	private RecyclerView recyclerView;
	private View addButton;
	private TextView trimDurationButton;
	private ZoomTypeFaceTextView splitButton;
	private ZoomTypeFaceTextView deleteButton;
	private View adjustButton;
	private TextView speedButton;
	/**
	 * Set by scrollToClip only when the target lay to the right of the visible range; the scroll
	 * listener reads and clears it to shift by centerOffset instead of correcting by the last
	 * visible clip.
	 */
	private boolean needCenterScroll;
	/**
	 * Set by scrollToClip whenever it jumped with scrollToPosition; the scroll listener clears it
	 * on the next onScrolled and issues exactly one corrective smoothScrollBy.
	 */
	private boolean needSmoothScroll;
	/**
	 * Set by an enabled ClipFlag event and cleared by reloadClips, which onResume calls when it
	 * finds the flag set.
	 */
	private boolean pendingRefresh = false;

	private LinearLayoutManager layoutManager;
	private VideoClipListAdapter clipAdapter;
	private ItemTouchHelper itemTouchHelper;
	/**
	 * Left-edge x at which one item sits centred across the screen width; computed in
	 * initRecyclerView.
	 */
	private int centerOffset;
	private int itemWidth;

	/**
	 * Mirrors the split button's look; onClick reads it to show the too-short toast instead of
	 * opening the split screen.
	 */
	private boolean splitEnabled = true;

	private ClickFilter clickFilter;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.ee, container, false);
		// Paired with the unregister in onDestroyView, so the @Subscribe methods below only
		// receive events while this view exists.
		EventBusHelper.register(this);
		initViews();
		initRecyclerView();
		initScrollListener();

		// 选中当前片段，并滚动到该片段
		int currentClipIndex = Math.max(0, getPlayerFragment().getCurrentClipIndex());
		clipAdapter.selectClip(currentClipIndex);
		if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_DRAGGING) {
			// Clip n lives at adapter position n + 1, the same offset used by every scrollToClip
			// call in this class.
			scrollToClip(currentClipIndex + 1);
		}

		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBusHelper.unregister(this);
		
		// Leaves the shared selection on the first clip once this view is gone, so later readers
		// of the data manager start from index 0.
		VideoEditDataManager.getInstance().setSelectedIndex(0);
	}

	private void initViews() {
		recyclerView = rootView.findViewById(R.id.lk);
		addButton = rootView.findViewById(R.id.lg);
		trimDurationButton = rootView.findViewById(R.id.ll);
		splitButton = rootView.findViewById(R.id.nz);
		deleteButton = rootView.findViewById(R.id.lj);
		adjustButton = rootView.findViewById(R.id.a2h);
		rootView.findViewById(R.id.lh);
		speedButton = rootView.findViewById(R.id.ak7);

		addButton.setOnClickListener(this);
		trimDurationButton.setOnClickListener(this);
		splitButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		adjustButton.setOnClickListener(this);
		speedButton.setOnClickListener(this);

		// 德语下缩小速度按钮的字号
		if (TextUtils.equals(WowApplication.getCurrentLocale().getLanguage(), "de")) {
			speedButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
		}

		// Below Lollipop the speed button is hidden here and kept hidden by updateTrimDurationUi.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			rootView.findViewById(R.id.ak7).setVisibility(View.GONE);
		}
	}

	private void initRecyclerView() {
		layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

		int selectedClip = Math.max(0, getPlayerFragment().getCurrentClipIndex());
		clipAdapter = new VideoClipListAdapter(getContext(), this, selectedClip);

		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(clipAdapter);

		// Before the first layout, findFirstVisibleItemPosition and findLastVisibleItemPosition
		// return NO_POSITION (-1), so the call from onCreateView takes the jump-and-flag path;
		// this second call, 200 ms later, runs against the laid-out list.
		WorkerThreads.runOnMainDelayed(new Runnable() {
			@Override
			public void run() {
				scrollToClip(selectedClip + 1);
			}
		}, 200);

		// The callback ties reordering to the adapter, and onClipLongPressed starts drags on this
		// helper.
		SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(clipAdapter);
		itemTouchHelper = new ItemTouchHelper(callback);
		itemTouchHelper.attachToRecyclerView(recyclerView);

		// 单个片段的按钮状态
		if (clipAdapter.isSingleClip()) {
			setDeleteButtonStyle(0x1AFFFFFF, 61, false);
		} else {
			setDeleteButtonStyle(0x99FFFFFF, 255, true);
		}

		itemWidth = DensityUtils.getDimensionPixelSize(getContext(), R.dimen.qp);
		// Example: a 1080 px screen and a 200 px item give (1080 - 200) / 2 = 440, so an item
		// whose left edge is at 440 is centred.
		centerOffset = (DensityUtils.getScreenWidth(getContext()) - itemWidth) / 2;

		clickFilter = new ClickFilter();
	}

	private void setDeleteButtonStyle(int textColor, int imgAlpha, boolean zoom) {
		deleteButton.setTextColor(textColor);
		Drawable deleteDrawable = getResources().getDrawable(R.drawable.t6);
		deleteDrawable.setAlpha(imgAlpha);
		deleteButton.setCompoundDrawablesWithIntrinsicBounds(null, deleteDrawable, null, null);
		deleteButton.setZoom(zoom);
	}

	/**
	 * Besides styling, stores the enabled state in splitEnabled for onClick; the dim and normal
	 * values match those of setDeleteButtonStyle.
	 */
	private void setSplitButtonStyle(int textcolor, int imgAlpha, boolean enabled) {
		splitEnabled = enabled;
		splitButton.setTextColor(textcolor);

		Drawable splitDraw = getResources().getDrawable(R.drawable.t8);
		splitDraw.setAlpha(imgAlpha);
		splitButton.setCompoundDrawablesWithIntrinsicBounds(null, splitDraw, null, null);
		splitButton.setZoom(enabled);
	}

	/**
	 * Reads the selected clip from VideoEditDataManager, not the adapter; an index outside the
	 * item list leaves the button unchanged. A trimmed duration of at least 1000 enables split, so
	 * 999 dims it and 1000 enables it.
	 */
	private void updateSplitButtonByDuration() {
		int selectedIndex = VideoEditDataManager.getInstance().getSelectedIndex();
		if (selectedIndex < 0 || selectedIndex >= VideoEditDataManager.getInstance().getEditItems().size()) {
			return;
		}
		EditMediaItem item = VideoEditDataManager.getInstance().getEditItems().get(selectedIndex);
		if (item.getTrimInfo().getDuration() >= 1000) {
			setSplitButtonStyle(0x99FFFFFF, 255, true);
		} else {
			setSplitButtonStyle(0x1AFFFFFF, 61, false);
		}
	}

	private void initScrollListener() {
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// The flag is cleared before smoothScrollBy, which fires onScrolled again, so each
				// request from scrollToClip yields only one correction.
				if (needSmoothScroll) {
					needSmoothScroll = false;
					int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
					int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
					// Adapter positions 0 and getItemCount() - 1 are not clips, so the visible
					// range is narrowed to clip positions before picking a child.
					int firstCompletedItem = firstVisibleItem == 0 ? 1 : firstVisibleItem;
					int lastCompletedItem = lastVisibleItem == clipAdapter.getItemCount() - 1
							? clipAdapter.getItemCount() - 2 : lastVisibleItem;
					int moveDx;
					if (needCenterScroll) {
						// 置中滚动
						needCenterScroll = false;
						// Shifts by the fixed centerOffset, e.g. 440 px, whatever place the jump
						// left the target in.
						moveDx = centerOffset;
					} else {
						// 将最后一个可见片段移到RecyclerView的正中间
						View lastVisibleView = recyclerView.getChildAt(lastCompletedItem - firstCompletedItem);
						int lastCompletedItemLeft = lastVisibleView.getLeft();
						// moveDx equals (centerOffset + itemWidth / 2) - left; with centerOffset
						// 440, itemWidth 200 and left 900 that is 540 - 900 = -360.
						moveDx = -(lastCompletedItemLeft - (centerOffset + itemWidth / 2));
					}
					recyclerView.smoothScrollBy(moveDx, 0);
				}
			}
		});
	}

	// 交换两个片段
	@Override
	public void onClipsSwapped(int fromIndex, int toIndex) {
		if (getPlayerFragment() != null) {
			// Mirrors the adapter's reorder in the player's window list, clears any pending rewind
			// and marks the player with setNeedReplay(true).
			getPlayerFragment().swapWindows(fromIndex, toIndex);
			getPlayerFragment().setRewindPending(false);
			getPlayerFragment().setNeedReplay(true);
		}
	}

	// 选中某个片段
	@Override
	public void onClipSelected(int offset, int selectedIndex, boolean enableTrim) {
		// The adapter supplies the pixel offset for the tapped clip, so this path scrolls without
		// going through scrollToClip.
		recyclerView.smoothScrollBy(offset, 0);
		if (getPlayerFragment() != null) {
			getPlayerFragment().setRewindPending(false);
			getPlayerFragment().setCurrentWindowSilently(selectedIndex);
			getPlayerFragment().setNeedReplay(true);
		}
		// The trim or duration controls follow the tapped clip's type, as passed in by the
		// adapter.
		updateTrimDurationUi(enableTrim);
	}

	@Override
	public void onVideoSizeChanged(int index, boolean isFirstFrameRendered) {
		super.onVideoSizeChanged(index, isFirstFrameRendered);

		// Index 0 leaves the strip's selection and scroll as they are.
		if (index == 0) {
			return;
		}

		clipAdapter.selectClip(index);
		// 用户拖动时不滚动
		if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
			return;
		}
		scrollToClip(index + 1);
	}

	@Override
	public void onClipLongPressed(RecyclerView.ViewHolder viewHolder) {
		itemTouchHelper.startDrag(viewHolder);

		// The holder's layout position includes the leading non-clip item, so toDataPosition
		// converts it before the player switches to the dragged clip.
		getPlayerFragment().setCurrentWindowSilently(clipAdapter.toDataPosition(viewHolder.getLayoutPosition()));
	}

	/**
	 * Video clips (enableTrim true) show Trim, split and, from Lollipop on, speed; other clips
	 * show Duration and hide split and speed. The split look is then refreshed from the selected
	 * clip's duration.
	 */
	private void updateTrimDurationUi(boolean enableTrim) {
		if (enableTrim) {
			Drawable splitDraw = getContext().getResources().getDrawable(R.drawable.t_);
			trimDurationButton.setCompoundDrawablesWithIntrinsicBounds(null, splitDraw, null, null);
			trimDurationButton.setText(R.string.edit_trim);

			splitButton.setVisibility(View.VISIBLE);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				speedButton.setVisibility(View.GONE);
			} else {
				speedButton.setVisibility(View.VISIBLE);
			}

			updateSplitButtonByDuration();
		} else {
			Drawable durationDraw = getContext().getResources().getDrawable(R.drawable.t7);
			trimDurationButton.setCompoundDrawablesWithIntrinsicBounds(null, durationDraw, null, null);
			trimDurationButton.setText(R.string.edit_duration);

			splitButton.setVisibility(View.GONE);
			speedButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
		// The fast-click filter runs before the null-activity check, so a filtered click never
		// reaches any branch.
		if (clickFilter.isFastClick(v)) {
			return;
		}
		if (activity == null) {
			return;
		}
		if (v.equals(splitButton)) {
			// A disabled split only toasts and reports "2"; an enabled one reports "1", hides the
			// top fragment, pauses playback and opens VideoEditSplitFragment only for a video
			// clip.
			if (!splitEnabled) {
				ToastUtils.showToastResId(getContext(), R.string.split_too_short_hint);
				EditEventReporter.reportSplitEnter("2");
			} else {
				EditEventReporter.reportSplitEnter("1");
				if (getProgressFragment() != null) {
					getProgressFragment().applyLayoutMode(false);
					// The top fragment stays hidden while the child screen is open;
					// VideoEditSpeedFragment.finishSpeedEdit shows it again on exit.
					getFragmentManager().beginTransaction().hide(getTopFragment()).commitAllowingStateLoss();
				}
				if (getPlayerFragment() != null) {
					getPlayerFragment().pausePlayback();
					getPlayerFragment().setNeedReplay(true);
				}
				if (clipAdapter != null && clipAdapter.getItem(VideoEditDataManager.getInstance().getSelectedIndex()).isVideoSource()) {
					activity.startFragment(VideoEditSplitFragment.class, null);
					scrollToClip(VideoEditDataManager.getInstance().getSelectedIndex() + 1);
				}
			}
		} else if (v.equals(trimDurationButton)) {
			if (getProgressFragment() != null) {
				getProgressFragment().applyLayoutMode(false);
				getFragmentManager().beginTransaction().hide(getTopFragment()).commitAllowingStateLoss();
			}
			if (getPlayerFragment() != null) {
				getPlayerFragment().pausePlayback();
				getPlayerFragment().setNeedReplay(true);
			}
			// Video clips open the trim editor; other clips open the duration editor, which also
			// requires the player and the edit state holder.
			if (clipAdapter != null && clipAdapter.getItem(VideoEditDataManager.getInstance().getSelectedIndex()).isVideoSource()) {
				activity.startFragment(VideoEditTrimFragment.class, null);
				scrollToClip(VideoEditDataManager.getInstance().getSelectedIndex() + 1);
				EditEventReporter.reportTrimEnter(getEditActivity().getEntrance());
			} else {
				if (getPlayerFragment() != null && getEditStateHolder() != null) {
					EditEventReporter.reportDurationEnter();
					activity.startFragment(VideoEditDurationFragment.class, null);
					scrollToClip(VideoEditDataManager.getInstance().getSelectedIndex() + 1);
				}
			}
		} else if (v.equals(deleteButton)) {
			// Deleting requires at least two clips. The dialog performs the removal, so the scroll
			// and report below run as soon as it is shown, before the user answers.
			if (!clipAdapter.isSingleClip()) {
				if (getPlayerFragment() != null) {
					getPlayerFragment().pausePlayback();
					getPlayerFragment().setNeedReplay(true);
				}

				showDeleteDialog();

				scrollToClip(VideoEditDataManager.getInstance().getSelectedIndex() + 1);
				EditEventReporter.reportEditDelete();
			}
		} else if (v.equals(addButton)) {
			if (getPlayerFragment() != null) {
				getPlayerFragment().pausePlayback();
				getPlayerFragment().setNeedReplay(true);
			}
			Intent selectVideoIntent = VideoListFragmentActivity.newIntent(getEditActivity());
			// Entrance "13" passes go_through_entrance 11 to the video list and any other entrance
			// passes 7; 171 is the request code for the result.
			if ("13".equals(getEditActivity().getEntrance())) {
				selectVideoIntent.putExtra("go_through_entrance", 11);
			} else {
				selectVideoIntent.putExtra("go_through_entrance", 7);
			}
			startActivityForResult(selectVideoIntent, 171);
			EditEventReporter.reportEditAdd();
		} else if (v.equals(adjustButton)) {
			Bundle bundle = new Bundle();
			bundle.putInt("from", 2);
			startFragment(VideoEditAdjustFragment.class, bundle);
			AdjustLogger.logEnter(2);
		} else if (v.equals(speedButton)) {
			if (getProgressFragment() != null) {
				getProgressFragment().applyLayoutMode(false);
				getFragmentManager().beginTransaction().hide(getTopFragment()).commitAllowingStateLoss();
			}
			if (getPlayerFragment() != null) {
				getPlayerFragment().pausePlayback();
				getPlayerFragment().setNeedReplay(true);
			}
			// Opens for whatever clip is selected; the button itself is hidden for non-video clips
			// and below Lollipop.
			activity.startFragment(VideoEditSpeedFragment.class, null);
			StatReporter.logEvent("c000_edit_fast");
		}
	}

	public void onClipDurationChanged(long oldDuration, long newDuration, int index) {
		// Redraws only the row at index, rechecks the split threshold for the selected clip and
		// posts a RefreshEvent for other subscribers.
		clipAdapter.reloadAndNotify(index);
		updateSplitButtonByDuration();
		EventBusHelper.post(new RefreshEvent());
	}

	public void notifyClipsChanged() {
		// Called by VideoEditSpeedFragment after a saved speed change so the rows show the new
		// values.
		clipAdapter.refreshClips();
	}

	@Override
	public void onStopped() {
		super.onStopped();
		int selectedIndex = Math.max(0, getPlayerFragment().getCurrentClipIndex());
		// If the player stopped on the clip that is already selected nothing changes; otherwise
		// the strip follows the player.
		if (selectedIndex == VideoEditDataManager.getInstance().getSelectedIndex()) {
			return;
		}
		clipAdapter.selectClip(selectedIndex);
		// 滚动到选中片段
		scrollToClip(selectedIndex + 1);
	}

	@Override
	public void onClipHovered() {
		// After 50 ms, rebuilds the progress thumbnails, refreshes playback and re-centres the
		// selected clip.
		WorkerThreads.runOnMainDelayed(new Runnable() {
			@Override
			public void run() {
				getProgressFragment().setupThumbnails();
				getPlayerFragment().refreshPlayback();
				scrollToClip(VideoEditDataManager.getInstance().getSelectedIndex() + 1);
			}
		}, 50);
	}

	public void reloadClips() {
		// Cleared first so a reload done here, e.g. from a SplitEvent, is not repeated by the next
		// onResume.
		pendingRefresh = false;
		int selectedIndex = Math.max(0, getPlayerFragment().getCurrentClipIndex());

		// Rebuilds with the player's current clip selected, clamped to 0 as in onCreateView; only
		// the multi-clip delete look is restored here, never the dim one.
		clipAdapter.setupViews(selectedIndex);
		clipAdapter.notifyDataSetChanged();

		if (!clipAdapter.isSingleClip()) {
			setDeleteButtonStyle(0x99FFFFFF, 255, true);
		}

		// 滚动到选中片段
		scrollToClip(selectedIndex + 1);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (pendingRefresh) {
			reloadClips();
		}
	}

	/**
	 * Takes an adapter position (data index + 1). Left of the visible range it jumps and lets the
	 * listener correct by the last visible clip; right of it it jumps and lets the listener shift
	 * by centerOffset; inside it it scrolls so the item's left edge lands on centerOffset.
	 */
	private void scrollToClip(int index) {
		int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
		int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
		
		if (index < firstVisibleItem) {
			recyclerView.scrollToPosition(index);
			needSmoothScroll = true;
		} else if (index > lastVisibleItem) {
			recyclerView.scrollToPosition(index);
			needCenterScroll = true;
			needSmoothScroll = true;
		} else {
			View view = recyclerView.getChildAt(index - firstVisibleItem);
			int left = view.getLeft();
			// Example: left 640 and centerOffset 440 give smoothScrollBy(200), moving the item's
			// left edge to 440.
			recyclerView.smoothScrollBy(-(centerOffset - left), 0);
		}

		// Every scroll also re-syncs the trim or duration controls with the selected clip's type,
		// and this is skipped when there are no clips.
		if (clipAdapter != null && clipAdapter.getClipCount() > 0) {
			int clipIndex = VideoEditDataManager.getInstance().getSelectedIndex();
			updateTrimDurationUi(clipAdapter.getItem(clipIndex).isVideoSource());
		}
	}

	private void showDeleteDialog() {
		TipDialog dialog = new TipDialog(getEditActivity(), false);
		dialog.setMessage(getContext().getString(R.string.delete_clip_ask));
		dialog.setConfirmText(getContext().getString(R.string.yes));
		dialog.setCancelText(getString(R.string.cancel));
		dialog.setTextVisibility(View.GONE);
		dialog.setButtonCallback(new ButtonDialog.ButtonCallback() {
			@Override
			public void onConfirm() {
				// Read before removeSelectedClip changes the selection, so the player drops the
				// same window the adapter removed.
				int index = clipAdapter.getSelectedIndex();
				clipAdapter.removeSelectedClip();

				if (getPlayerFragment() != null) {
					getPlayerFragment().removeWindow(index);
				}

				// 恢复到单个片段的状态
				if (clipAdapter.isSingleClip()) {
					setDeleteButtonStyle(0x1AFFFFFF, 61, false);
				}

				if (getPlayerFragment() != null) {
					getPlayerFragment().setRewindPending(false);
					// The player is then pointed at the clip the data manager now holds as
					// selected.
					getPlayerFragment().setCurrentWindowSilently(VideoEditDataManager.getInstance().getSelectedIndex());
				}
				
				// 延时滚动到当前选中片段
				WorkerThreads.runOnMainDelayed(new Runnable() {
					@Override
					public void run() {
						scrollToClip(VideoEditDataManager.getInstance().getSelectedIndex() + 1);
					}
				}, 50);
				
				// 重新计算音轨时间
				VideoEditDataManager.getInstance().updateAudioDuration();
				
				getProgressFragment().setupThumbnails();
				// The progress range becomes 0 up to the summed trimmed durations of the remaining
				// clips, and the same total goes to MagicViewManager.applyOpacity.
				getProgressFragment().setProgressRange(0, VideoEditDataManager.getInstance().sumTrimmedDurations());
				MagicViewManager.getInstance().applyOpacity(VideoEditDataManager.getInstance().sumTrimmedDurations());

				EditEventReporter.reportDeleteConfirmed();
			}

			@Override
			public void onBack() {
				// Back and cancel both only report a cancelled delete; no clip is removed.
				EditEventReporter.reportDeleteCancelled();
			}

			@Override
			public void onCancel() {
				EditEventReporter.reportDeleteCancelled();
			}
		});
		dialog.show();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ClipFlag event) {
		// Disabled flags are ignored; enabled ones only mark the list stale.
		if (!event.getEnabled()) {
			return;
		}
		// 等回到该页面时再刷新数据
		pendingRefresh = true;

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(VideoClipListAdapter.SpacerItem event) {
		// Reloads the clips from index 0 and redraws the whole list.
		clipAdapter.loadClips(0);
		clipAdapter.notifyDataSetChanged();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(SplitEvent event) {
		if (event != null) {
			// A split changes the clip list, so the strip is rebuilt at once rather than on
			// resume.
			reloadClips();
		}
	}
}
