/*
 * Binds the activity's control overlay, time labels and seek bar to activity-scoped view models.
 * Seek bar gestures are posted as control-state values, play-state changes show or hide the
 * overlay, load-state values move the bar, and the loaded media item sets the bar's range and
 * duration label. Clicks on the overlay or the second button post a toggle into the playing
 * LiveData.
 */
package com.video.master.function.joke.result;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.trim.GlobalSeekBar;
import com.video.master.function.joke.entity.TypedValue2;
import com.video.master.function.joke.model.JokeVideoControlViewModel;
import com.video.master.function.joke.model.JokeVideoStateViewModel;
import com.video.master.utils.logging.DebugLog;
import com.video.master.utils.time.TimeFormatter;
import com.zalmevik.video.master.R;

/**
 * Encapsulate a control bar to handle preview play/stop/seek
 */
public class JokeVideoControlBar implements View.OnClickListener {

    private TextView currentTimeText;
    private TextView durationText;
    private GlobalSeekBar seekBar;
    private View controlsView;

    private int sourceId;
    private AppCompatActivity activity;
    private JokeVideoControlViewModel controlViewModel;
    private JokeVideoStateViewModel stateViewModel;

    /**
     * True while the last play state was 1; the click handler posts its negation.
     */
    private boolean controlsHidden;

    /**
     * Views must be looked up before the seek bar listener and the observers bind to them.
     */
    public JokeVideoControlBar(FaceJokeResultActivity host, int sourceId) {
        this.sourceId = sourceId;
        this.activity = host;
        findViews();
        bindSeekBar();
        observeViewModels();
    }

    private void setControlsVisible(boolean visible) {
        // A true argument hides the overlay view and a false argument shows it; the flag records
        // the argument.
        controlsView.setVisibility(visible ? View.GONE : View.VISIBLE);
        controlsHidden = visible;
    }

    /**
     * A true flag also moves the bar; drag updates pass false because the bar already sits at that
     * progress.
     */
    private void updateProgress(int progress, boolean fromUser) {
        currentTimeText.setText(TimeFormatter.formatDuration(progress));
        if (fromUser) {
            //设置完时间后，再去设置进度条的进度
            seekBar.setProgress(progress);
        }
    }

    private void bindSeekBar() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls, such as those from updateProgress, are ignored
                // so they do not post a seek back.
                if (!fromUser) {
                    return;
                }
                updateProgress(progress, false);
                TypedValue2 selectedTime = TypedValue2.seekTo(progress);
                controlViewModel.getControlState().setValue(selectedTime);
            }

            /**
             * 选中 SeekBar 进度
             */
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The drag start posts the bar's current progress.
                TypedValue2 startDragging = TypedValue2.dragStarted(seekBar.getProgress());
                controlViewModel.getControlState().setValue(startDragging);
            }

            /**
             * 释放 SeekBar 选中
             */
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // The final position is posted first, then the label and the bar are set to it.
                TypedValue2 stopDragging = TypedValue2.dragStopped(progress);
                controlViewModel.getControlState().setValue(stopDragging);
                updateProgress(progress, true);
            }
        });
    }

    private void observeViewModels() {
        // Obtained from the activity's ViewModelProvider, so every caller scoped to the same
        // activity shares these instances.
        controlViewModel = ViewModelProviders.of(activity).get(JokeVideoControlViewModel.class);

        // global state
        stateViewModel = ViewModelProviders.of(activity).get(JokeVideoStateViewModel.class);
        stateViewModel.getPlayState().observe(activity, new Observer<Integer>() {
            @Override
            public void onChanged(Integer playState) {
                // Play state 1 hides the overlay; any other state shows it.
                setControlsVisible(playState.intValue() == 1);
            }
        });
        stateViewModel.loadVideoData(sourceId).observe(activity, new Observer<EditMediaItem>() {
            @Override
            public void onChanged(EditMediaItem mediaItem) {
                if (mediaItem == null) {
                    return;
                }
                onVideoSourceUpdated(mediaItem);
            }
        });
        stateViewModel.getLoadState().observe(activity, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Load-state values are applied as progress, with the bar moved to them.
                updateProgress(integer, true);
            }
        });
    }

    private void findViews() {
        controlsView = activity.findViewById(R.id.a0u);
        currentTimeText = activity.findViewById(R.id.anh);
        durationText = activity.findViewById(R.id.ank);
        seekBar = activity.findViewById(R.id.a_y);
        controlsView.setOnClickListener(this);
        activity.findViewById(R.id.qm).setOnClickListener(this);
    }


    private void onVideoSourceUpdated(EditMediaItem videoItem) {
        // The duration is narrowed to an int; the bar's max and range both span 0 to that value,
        // the same scale the drag values are posted in.
        int duration = (int) videoItem.getMediaInfo().getDuration();
        String maxLengthText = TimeFormatter.formatDuration(duration);
        durationText.setText(maxLengthText);
        seekBar.setMax(duration);
        seekBar.setRange(0, duration);
        DebugLog.verbose("JokeConst", "播放器控制条：视频源更新，时长:" + duration);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.qm:
            case R.id.a0u:
                // Both views toggle: they post false while the overlay is hidden and true
                // otherwise.
                controlViewModel.getPlaying().setValue(!controlsHidden);
                break;
            default:
                break;
        }
    }
}
