/*
 * Edits the playback speed of the selected clip with a seek bar. Each new speed is written to the
 * clip at once, and paused playback is resumed. Save keeps it and can copy it to every non-image
 * clip, while cancel or back restores the speed the clip had on entry. initSpeedState reads the
 * clip through the data manager's selected index. seekToEnd in initViews is undone by seekToStart
 * in finishSpeedEdit, which also shows the hidden top fragment, pops this screen, recomputes the
 * Speed usage entry and logs the outcome.
 */
package com.video.master.function.edit.fragment.bottom;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.stats.StatReporter;

import app.stats.event.StatEvent;

import com.video.master.application.EventBusHelper;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.WowFunction;
import com.video.master.function.WowFunctionManager;
import com.video.master.function.edit.clip.PlaybackPositionHelper;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.resolution.EditShareSource;
import com.video.master.function.edit.trim.TrimHelper;
import com.video.master.ui.ScaledSeekView;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

import java.util.List;

public class VideoEditSpeedFragment extends VideoEditBaseFragment implements View.OnClickListener {
	private View rootView;
	private ScaledSeekView speedSeekView;

	/**
	 * selectedSpeed follows the seek bar; originalSpeed is the clip's speed when the screen opened
	 * and is what cancel restores.
	 */
	private float selectedSpeed = 1.0f;
	private float originalSpeed = 1.0f;

	private CheckBox applyAllCheckBox;
	/**
	 * Reset in onCreate and changed only by the checkbox listener.
	 */
	private boolean applyToAll;

	private SpeedTipPopup tipPopup;

	private PlaybackPositionHelper speedHelper;
	private EditMediaItem currentClip;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyToAll = false;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.em, container, false);
		initViews();
		initSpeedState();
		return rootView;
	}

	@Override
	protected boolean handleBackPressed() {
		// While shown, back acts as cancel and consumes the press; otherwise it falls through to
		// the base handling.
		if (isVisible()) {
			finishSpeedEdit(false);
			return true;
		} else {
			return super.handleBackPressed();
		}
	}

	private void initViews() {
		speedSeekView = rootView.findViewById(R.id.ad2);
		applyAllCheckBox = rootView.findViewById(R.id.referenced_checkbox_apply_all);

		// 取消和保存按钮
		rootView.findViewById(R.id.s6).setOnClickListener(this);
		rootView.findViewById(R.id.s7).setOnClickListener(this);

		speedSeekView.setOnSeekListener(new SpeedSeekListener() {
			@Override
			public void onSpeedSelected(float speed) {
				// Float.compare skips repeated reports of the same speed, so onSpeedChanged runs
				// only on a real change.
				if (Float.compare(selectedSpeed, speed) != 0) {
					selectedSpeed = speed;
					onSpeedChanged();
				} else {
					selectedSpeed = speed;
				}
			}
		});

		// 是否应用到所有片段
		applyAllCheckBox.setOnCheckedChangeListener((button, isChecked) -> applyToAll = isChecked);

		tipPopup = new SpeedTipPopup(rootView, getContext());
		speedHelper = new PlaybackPositionHelper(this);
		// Puts the player in edit mode looping the clip and gives the text, emoji and collage layers
		// a time past the end; seekToStart in finishSpeedEdit takes the player out of it.
		speedHelper.seekToEnd();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.s6:
				finishSpeedEdit(false);
				break;
			case R.id.s7:
				finishSpeedEdit(true);
				break;
		}
	}

	/**
	 * Cancel hides the tip, restores originalSpeed and skips the refresh; save keeps the speed
	 * already written by onSpeedChanged, copying it to other clips if asked. Both paths then
	 * restore the player, leave this screen, recompute the limit and log.
	 */
	private void finishSpeedEdit(boolean saveChange) {
		boolean speedChanged = true;
		if (!saveChange) {
			// cancel
			tipPopup.setShowing(false);
			// 取消时不刷新
			speedChanged = false;
			// 恢复到开启编辑页面前的原始状态
			currentClip.getTrimInfo().setSpeed(originalSpeed);
		} else {
			// 弹窗处于显示状态，则仅将其隐藏，不退出
			if (tipPopup.isShowing()) {
				tipPopup.hide();
				return;
			}
			// save
			if (applyToAll) {
				// 勾选了所有片段，同时加速所有视频片段
				for (EditMediaItem mediaItem : VideoEditDataManager.getInstance().getEditItems()) {
					if (mediaItem.isImage()) {
						continue;
					}
					// Image clips are skipped; the current clip already holds selectedSpeed from
					// onSpeedChanged.
					mediaItem.getTrimInfo().setSpeed(selectedSpeed);
				}
				DebugLog.verbose("VideoSpeedAdjust", "勾选了应用所有片段, 修改所有视频片段");
			}
		}

		speedHelper.seekToStart();

		// Undoes the hide done by VideoEditClipFragment before it opened this screen, then removes
		// this fragment from the back stack.
		getFragmentManager().beginTransaction().show(getTopFragment()).commitAllowingStateLoss();
		getFragmentManager().popBackStack();

		if (speedChanged) {
			// Only a saved change posts EditShareSource for the clip and refreshes thumbnails and
			// the clip strip.
			EventBusHelper.post(new EditShareSource((currentClip)));

			getProgressFragment().setupThumbnails();
			getEditController().getClipFragment().notifyClipsChanged();
		}

		// limit功能统计
		updateSpeedLimit();

		// 事件统计
		if (saveChange) {
			StatEvent event = new StatEvent("c000_edit_fast_sure");
			event.value = String.valueOf(selectedSpeed);
			// value is the chosen speed, type "2" means all clips and "1" the current clip, extra
			// is the clip's scaled duration.
			event.type = applyToAll ? "2" : "1";
			event.extra = String.valueOf(currentClip.getTrimInfo().getScaledDuration());
			StatReporter.logStatEvent(event);
		} else {
			// 取消按钮
			StatReporter.logEvent("c000_edit_fast_cannel");
		}
	}

	// 计算是否有修改速度的片段，如果有则添加VIP limit
	private void updateSpeedLimit() {
		// Any Speed entry is removed before the scan, so when every clip is back at normal speed
		// none remains.
		WowFunctionManager.removeByFunction(WowFunction.Speed);
		boolean hasSpeedChangedItem = false;
		
		for (EditMediaItem item : VideoEditDataManager.getInstance().getEditItems()) {
			if (!item.getTrimInfo().isNormalSpeed()) {
				hasSpeedChangedItem = true;
				break;
			}
		}
		
		if (hasSpeedChangedItem) {
			WowFunctionManager.addVipUsageDefault(WowFunction.Speed);
		}
	}

	private void onSpeedChanged() {
		// 恢复默认值时隐藏Popup
		if (selectedSpeed == 1.0f) {
			tipPopup.setShowing(false);
		} else {
			tipPopup.setShowing(true);
		}

		// 当前片段，修改速度
		DebugLog.verbose("VideoSpeedAdjust", "速度发生变化, 改变片段速度:" + selectedSpeed);
		currentClip.getTrimInfo().setSpeed(selectedSpeed);

		// A speed change invalidates TrimHelper's cache.
		TrimHelper.setCacheValid(false);

		if (getPlayerFragment() != null && !getPlayerFragment().isPlayerPlaying()) {
			getPlayerFragment().resumePlayback();
		}
	}

	private void initSpeedState() {
		List<EditMediaItem> allItems = VideoEditDataManager.getInstance().getEditItems();
		// The selected index must lie within the edit items or get throws.
		currentClip = allItems.get(VideoEditDataManager.getInstance().getSelectedIndex());
		selectedSpeed = currentClip.getTrimInfo().getSpeed();
		originalSpeed = selectedSpeed;
		
		// Places the thumb from the clip's speed, e.g. 2.0 gives 20 and 0.75 gives 5.
		int speedProgress = SpeedSeekListener.speedToProgress(originalSpeed);
		speedSeekView.setThumbLocation(speedProgress);
		DebugLog.verbose("VideoSpeedAdjust", "初始化当前片段速度:" + originalSpeed);
	}

	private static class SpeedTipPopup {
		private PopupWindow popup;
		// 当前是否显示
		private boolean showing;

		private View anchor;

		private boolean isEnabled() {
			return !disabled;
		}

		private boolean isShowing() {
			return showing;
		}

		// 显示或隐藏气泡
		private void setShowing(boolean showing) {
			// Without a popup, or while disabled, the request is ignored and the showing flag
			// keeps its old value.
			if (popup == null || !isEnabled()) {
				return;
			}
			if (showing) {
				if (!popup.isShowing()) {
					popup.showAtLocation(anchor, Gravity.TOP, 0, 0);
				}
			} else {
				if (popup.isShowing()) {
					popup.dismiss();
				}
			}
			this.showing = showing;
		}

		private SpeedTipPopup(View anchor, Context context) {
			this.anchor = anchor;
			init();
			disabled = false;
		}

		private boolean disabled;

		private void hide() {
		}

		private void init() {
		}
	}

	private static abstract class SpeedSeekListener implements ScaledSeekView.OnSeekListener {
		// 滑动回调，设置速度
		@Override
		public void onSeek(int progress) {
			final float speed = progressToSpeed(progress);
			onSpeedSelected(speed);
		}

		/**
		 * Inverse of progressToSpeed: 20 * speed - 10 up to 1.0, 10 * speed above, truncated by
		 * the cast; e.g. 0.5 gives 0, 1.0 gives 10, 1.5 gives 15.
		 */
		private static int speedToProgress(float speed) {
			return (int) (speed <= 1.0f ? 20 * speed - 10 : 10 * speed);
		}

		private static float progressToSpeed(int progress) {
			// Below 10 each step adds 0.05 from 0.5 (0 gives 0.5, 5 gives 0.75); from 10 on each
			// step adds 0.1 (10 gives 1.0, 20 gives 2.0).
			if (progress < 10) {
				return 0.05f * progress + 0.5f;
			} else {
				return progress / 10f;
			}
		}

		// 速度发生变化
		public abstract void onSpeedSelected(float speed);
	}
}
