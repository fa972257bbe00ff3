/*
 * Drives the trim screen for the clip at the selected index. It reads that clip's trim times and
 * keeps a working start and end that the range bar's callbacks update. Each thumb release that
 * changed a value previews the new range by setting the player segment. Confirm writes the working
 * values into the clip's trim info and rebuilds the timeline, while cancel, back and reset restore
 * the original segment if a preview was applied. The change flags that feed the analytics calls
 * are reset on each press and in onPrepared.
 */
package com.video.master.function.edit.trim;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.common.ui.dialog.ButtonDialog;
import com.video.master.common.ui.dialog.TipDialog;
import com.video.master.function.WowFunction;
import com.video.master.function.WowFunctionManager;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.function.edit.FunctionUsingManager;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.data.TrimInfo;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.magic.MagicViewManager;
import com.video.master.function.edit.view.NoClickSeekBar;
import com.video.master.utils.logging.DebugLog;
import com.video.master.utils.time.TimeFormatter;
import com.zalmevik.video.master.R;

import java.util.List;

/**
 * 裁剪编辑.
 */

public class VideoEditTrimFragment extends VideoEditBaseFragment implements View.OnClickListener,
        TrimRangeSeekBar.TrimRangeChangeListener, NoClickSeekBar.SeekBarSelectListener,
        SeekBar.OnSeekBarChangeListener {

    // 界面操作按钮
    private View resetButton;
    private View confirmButton;
    private View cancelButton;

    private View rootView;

    // 视频轨道的各种
    private TrimThumbnailController trimPanel;

    // 当前编辑的媒体数据.
    private EditMediaItem trimMedia;
    // 值是否改变
    private boolean rangeChanged;
    // 本地的裁剪值
    private long tempStartSec;
    /**
     * Working start and end. They start as the originals divided by 1000 and truncated, are then
     * overwritten with the range bar's values, and are multiplied by 1000 whenever written to the
     * player or the trim info.
     */
    private long tempEndSec;
    // 是否有pending的裁剪改变
    private boolean hasPendingTrim;
    // 原始的裁剪起始值
    private long originalStartMs;
    /**
     * Snapshot taken when the view is created; cancel and reset restore the player segment to
     * these values.
     */
    private long originalEndMs;

    // 裁剪的值是否改变，或者中途只是什么都没有改变
    private boolean startChanged;
    private boolean endChanged;
    /**
     * Cleared by the first thumb press or the first onPrepared, so play report 3 is only sent
     * before any interaction.
     */
    private boolean untouched = true;

    // 当前视频片段之前一共有多长.
    private int previousClipsDuration;
    // 当前剪切的选中视频片段所剩下的时间.
    private int remainingDuration;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ez, container, false);
        // initViews must run first because it sets trimMedia, which initTrimTimes reads;
        // refreshPlayerPosition then needs tempStartSec and previousClipsDuration.
        initViews();
        bindClickListeners();
        initTrimTimes();
        refreshPlayerPosition();
        return rootView;
    }

    private void initTrimTimes() {
        TimeFormatter.reset();
        // Goes through a float and truncates to long; the working start below keeps only whole
        // thousands, so 12345 becomes 12.
        originalStartMs = (long) (trimMedia.getTrimInfo().getStartTime() / 1000f * 1000);
        originalEndMs = (long) (trimMedia.getTrimInfo().getEndTime() / 1000f * 1000);
        tempStartSec = (int) (originalStartMs / 1000f);
        tempEndSec = (int) (originalEndMs / 1000f);
        int selectedIndex = VideoEditDataManager.getInstance().getSelectedIndex();
        List<TrimInfo> trimInfoList = VideoEditDataManager.getInstance().getClipTimes();
        int duration = 0;
        // Sums the durations of every clip before the selected one, which gives the selected
        // clip's offset on the full timeline; index 0 gives 0.
        for (int i = 0; i < selectedIndex; i++) {
            duration += trimInfoList.get(i).getDuration();
        }
        previousClipsDuration = duration;
        // Player position relative to the selected clip's start; cancel adds it back so the player
        // returns to where it was.
        remainingDuration = getPlayerFragment().getPlayerPosition() - previousClipsDuration;
    }

    private void refreshPlayerPosition() {
        if (getPlayerFragment() != null) {
            getPlayerFragment().setPlayerLoopSingle(true);
            getPlayerFragment().setEditMode(true);
            // The overlay time is the clip offset plus the working start plus one, for example
            // 10000 + 2 + 1 = 10003, mapped through convertStartTime.
            int progress = (int) (tempStartSec + previousClipsDuration + 1);
            int seekTo = convertStartTime(progress);
            getEditStateHolder().getTextFragment().seekToPosition(seekTo);
            getEditStateHolder().getEmojiFragment().updateWidgetVisibility(seekTo);
            getEditStateHolder().getCollageFragment().updateWidgetVisibility(seekTo);
        }
    }

    private void initViews() {
        resetButton = rootView.findViewById(R.id.sd);
        cancelButton = rootView.findViewById(R.id.sb);
        confirmButton = rootView.findViewById(R.id.sc);

        EditMediaItem mediaItem = (EditMediaItem) VideoEditDataManager.getInstance().getEditItems().get(VideoEditDataManager.getInstance().getSelectedIndex());
        trimMedia = mediaItem;
        trimPanel = new TrimThumbnailController(this, rootView, this, this,
                this, mediaItem);
    }

    private void finishTrim(boolean confirmed) {
        if (confirmed) {
            // If the values are confirmed unchanged, compared after scaling the working pair by
            // 1000, the trim function is recorded as unused and nothing is written.
            if (tempStartSec * 1000 == originalStartMs && tempEndSec * 1000 == originalEndMs) {
                WowFunctionManager.removeByFunction(WowFunction.Trim);
            } else {
                // 确定
                trimMedia.getTrimInfo().setStartTime(tempStartSec * 1000);
                trimMedia.getTrimInfo().setEndTime(tempEndSec * 1000);

                // 视频裁剪改变编辑数据.
                getPlayerFragment().setPlayerSegment(VideoEditDataManager.getInstance().getSelectedIndex(), tempStartSec * 1000, tempEndSec * 1000, false);

                // The timeline range is rebuilt from the sum of all trimmed durations because this
                // clip's length changed.
                getProgressFragment().setProgressRange(0, VideoEditDataManager.getInstance().sumTrimmedDurations());
                getProgressFragment().setupThumbnails();

                // 裁剪后重置魔法
                MagicViewManager.getInstance().applyAlpha(VideoEditDataManager.getInstance().sumTrimmedDurations());

                WowFunctionManager.addUsage(WowFunction.Trim, true);
            }

            // Reports the amount removed and the full media duration, computed from the working
            // pair whether or not anything changed.
            EditEventReporter.reportTrimSaved((int) (trimMedia.getMediaInfo().getDuration() - (tempEndSec - tempStartSec)),
                    (int) (trimMedia.getMediaInfo().getDuration()));
        } else {
            // On cancel the segment is only reset after a preview was applied; otherwise the
            // player still holds the original segment.
            if (hasPendingTrim) {
                // 取消
                hasPendingTrim = false;
                getPlayerFragment().setPlayerSegment(
                        VideoEditDataManager.getInstance().getSelectedIndex(), originalStartMs, originalEndMs, false);
            }
        }

        getPlayerFragment().setPlayerLoopSingle(false);
        getPlayerFragment().setEditMode(false);
        getPlayerFragment().setPlayerAutoPlay(true);
        getPlayerFragment().refreshPlayback();
        // Confirm leaves the player at the clip's start on the timeline; cancel returns it to the
        // position it had when the screen opened.
        getPlayerFragment().applyEditParams(confirmed ? previousClipsDuration : previousClipsDuration + remainingDuration, false);
        getProgressFragment().syncProgress(previousClipsDuration + 1);

        getProgressFragment().setThumbVisible(true);
        getFragmentManager().beginTransaction().show(getTopFragment()).commitAllowingStateLoss();
        getFragmentManager().popBackStack();
    }

    private void bindClickListeners() {
        // No branch of onClick matches the root view, so root clicks do nothing, but the listener
        // makes the root consume taps.
        rootView.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onThumbReleased(boolean draggedMin, Double ratio) {
        getPlayerFragment().setPlayerAutoPlay(true);
        // Only a release that followed a real value change applies a preview; rangeChanged is set
        // in onRangeChanged.
        if (rangeChanged) {
            rangeChanged = false;
            hasPendingTrim = true;
            DebugLog.warn("XQZ ", " mTempStartPoint = " + tempStartSec + "， mTempEndPoint = " + tempEndSec);
            getPlayerFragment().setPlayerSegment(
                    VideoEditDataManager.getInstance().getSelectedIndex(),
                    tempStartSec * 1000,
                    tempEndSec * 1000,
                    false
            );
            if (startChanged) {
                EditEventReporter.reportTrimLeftMove();
                // A start edit and an end edit each resume the preview; both calls happen if both
                // ends changed.
                getPlayerFragment().resumePlayback();
            }
            if (endChanged) {
                EditEventReporter.reportTrimRight();
                getPlayerFragment().resumePlayback();
            }
        }
    }
    @Override
    protected boolean handleBackPressed() {
        // While visible, back is always consumed and reported. With a pending preview a dialog
        // asks first, and only its confirm discards the change and exits; its back and cancel keep
        // the screen open.
        if (isVisible()) {
            EditEventReporter.reportTrimCancel(2);
            if (hasPendingTrim) {
                // 弹出Dialog询问
                final TipDialog dialog = new TipDialog(getEditActivity(), false);
                dialog.setMessage(getContext().getString(R.string.leave_trim_ask));
                dialog.setConfirmText(
                        getContext().getString(R.string.yes)
                );
                dialog.setCancelText(getString(R.string.cancel));
                dialog.setTextVisibility(View.GONE);
                dialog.setButtonCallback(new ButtonDialog.ButtonCallback() {
                    @Override
                    public void onConfirm() {
                        finishTrim(false);
                        EditEventReporter.reportTrimCancelPopup(1);
                    }

                    @Override
                    public void onBack() {
                        EditEventReporter.reportTrimCancelPopup(2);
                    }

                    @Override
                    public void onCancel() {
                        EditEventReporter.reportTrimCancelPopup(2);
                    }
                });
                dialog.show();
            } else {
                // 直接退出
                finishTrim(false);
            }

            return true;
        } else {
            return super.handleBackPressed();
        }
    }

    @Override
    public void onThumbPressed(boolean pressedMin, Double currentValue, Double ratio) {
        untouched = false;
        // The flags restart on each press, so the play report in onPrepared describes the latest
        // press.
        startChanged = false;
        endChanged = false;
        getPlayerFragment().setPlayerAutoPlay(false);
        getPlayerFragment().seekWithinWindow((int) (currentValue * 1f));
        // Overlays take the thumb value shifted by the earlier clips onto the full timeline;
        // autoplay stays off until onThumbReleased turns it back on.
        int pressedValue = convertStartTime((int) (previousClipsDuration + currentValue));
        MagicViewManager.getInstance().applyAlpha(pressedValue);
        getEditStateHolder().getTextFragment().seekToPosition(pressedValue);
        getEditStateHolder().getEmojiFragment().updateWidgetVisibility(pressedValue);
        getEditStateHolder().getCollageFragment().updateWidgetVisibility(pressedValue);
    }

    @Override
    public void onProgressSelected(int progress) {
        getPlayerFragment().resumePlayback();
    }

    @Override
    public void onRangeChanged(boolean draggedMin, TrimRangeSeekBar seekBar, Double minValue, Double maxValue, Double ratio) {
        if (getPlayerFragment().isPlayerPlaying()) {
            // 滑动的时候停止播放
            getPlayerFragment().pausePlayerAndTimer();
        }
        long leftPointer = (long) minValue.doubleValue();
        long rightPointer = (long) maxValue.doubleValue();

        int realLeftPointer = convertStartTime((int) (previousClipsDuration + leftPointer));
        int realRightPointer = convertStartTime((int) (previousClipsDuration + rightPointer));

        // The player and overlays seek only when exactly one end changed. If both ends changed in
        // one event, the working pair is still updated but nothing seeks. For example, a working
        // range of 2..10 with new values 3..10 takes the start branch.
        if (Math.abs(tempStartSec - leftPointer) != 0 || Math.abs(tempEndSec - rightPointer) != 0) {
            if (Math.abs(tempStartSec - leftPointer) != 0 && tempEndSec == rightPointer) {
                getPlayerFragment().seekWithinWindow((int) leftPointer);
                MagicViewManager.getInstance().applyAlpha(realLeftPointer);
                // The start branch places overlays one unit after the new start; the end branch
                // uses the end value as it is.
                getEditStateHolder().getTextFragment().seekToPosition(realLeftPointer + 1);
                getEditStateHolder().getEmojiFragment().updateWidgetVisibility(realLeftPointer + 1);
                getEditStateHolder().getCollageFragment().updateWidgetVisibility(realLeftPointer + 1);
                startChanged = true;
            } else if (Math.abs(tempEndSec - rightPointer) != 0 && tempStartSec == leftPointer) {
                getPlayerFragment().seekWithinWindow((int) rightPointer);
                MagicViewManager.getInstance().applyAlpha(realRightPointer);
                getEditStateHolder().getTextFragment().seekToPosition(realRightPointer);
                getEditStateHolder().getEmojiFragment().updateWidgetVisibility(realRightPointer);
                getEditStateHolder().getCollageFragment().updateWidgetVisibility(realRightPointer);
                endChanged = true;
            }

            tempStartSec = leftPointer;
            tempEndSec = rightPointer;
            rangeChanged = true;
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
        super.onBufferingUpdate(percent);

        // Shifts the timeline value by the earlier clips so the trim panel gets it relative to the
        // clip; 15000 with 10000 before it gives 5000.
        percent = percent - previousClipsDuration;

        trimPanel.onPlaybackPosition(percent);
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        getPlayerFragment().setPlayerAutoPlay(true);
        EditEventReporter.reportTrimPause();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(cancelButton)) {
            EditEventReporter.reportTrimCancel(1);
            // 点击取消退出界面
            finishTrim(false);
        } else if (v.equals(confirmButton)) {
            // 确定点击，退出界面
            finishTrim(true);
        } else if (v.equals(resetButton)) {
            // Reset puts back the range the screen opened with and keeps the screen open.
            if (hasPendingTrim) {
                hasPendingTrim = false;
                getPlayerFragment().setPlayerSegment(
                        VideoEditDataManager.getInstance().getSelectedIndex(), originalStartMs, originalEndMs, false);
            }
            // Restores the working pair the same way initTrimTimes derived it, then builds a new
            // thumbnail controller from trimMedia, whose trim info is still untouched.
            tempStartSec = (int) (originalStartMs / 1000f);
            tempEndSec = (int) (originalEndMs / 1000f);
            trimPanel = new TrimThumbnailController(this, rootView, this, this,
                    this, trimMedia);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Usage tracking for TRIM runs only between onResume and onPause.
        FunctionUsingManager.getInstance().stopTracking(FunctionUsingManager.FunctionType.TRIM);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Seeks on every change, whether or not the change came from the user.
        getPlayerFragment().seekWithinWindow(progress);
    }

    @Override
    public void onResume() {
        super.onResume();
        FunctionUsingManager.getInstance().startTracking(FunctionUsingManager.FunctionType.TRIM);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Whether playback was running is read before pausing and then passed to setResumeSeek.
        boolean wasPlaying = getPlayerFragment().isPlayerPlaying();
        getPlayerFragment().setPlayerAutoPlay(false);
        getPlayerFragment().pausePlayerAndTimer();
        getPlayerFragment().setResumeSeek(wasPlaying);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        getPlayerFragment().setPlayerAutoPlay(true);
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        int progress = (int) (getPlayerFragment().getPlayerPosition() - tempStartSec);
        getPlayerFragment().applyEditParams(progress, true);
        getPlayerFragment().setPlayerAutoPlay(false);
        // Report codes are 1 for a moved start, 2 for a moved end, 3 for no interaction yet and 4
        // otherwise; if both ends moved, start wins.
        if (startChanged) {
            EditEventReporter.reportTrimPlay("1");
        } else if (endChanged) {
            EditEventReporter.reportTrimPlay("2");
        } else if (untouched) {
            EditEventReporter.reportTrimPlay("3");
        } else {
            EditEventReporter.reportTrimPlay("4");
        }
        untouched = false;
        endChanged = false;
        startChanged = false;
    }

    @Override
    public void onPlayStarted() {
        super.onPlayStarted();
        getPlayerFragment().setPlayerAutoPlay(true);
        // Once playback starts, the trim panel re-syncs its seek position.
        trimPanel.syncSeekProgress();
    }
}
