/*
 * Binds the activity's playback controls (seek bar, time labels, play button and panel) to the
 * shared state view model and to the fragment's player. State comes in through LiveData observers.
 * The project sets the duration and range, progress moves the label and the bar, selectedIndex 1
 * hides the play button, and loading hides it too. User seeks and play clicks go out to the player
 * through the host's fragment actions. The constructor looks views up at once, so the activity's
 * views must already exist.
 */
package com.video.master.function.magicvideo.video;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.trim.GlobalSeekBar;
import com.video.master.function.magicvideo.MagicVideoActivity;
import com.video.master.function.magicvideo.base.MagicVideoHost;
import com.video.master.function.magicvideo.viewmodel.MagicVideoStateViewModel;
import com.video.master.utils.time.TimeFormatter;
import com.zalmevik.video.master.R;

public class MagicVideoPlaybackBar implements View.OnClickListener {
    private TextView totalTimeText;
    private TextView currentTimeText;
    private GlobalSeekBar seekBar;
    private View playButton;
    private View panelView;
    /**
     * Starts true. While false, the play button can be hidden but not shown.
     */
    private boolean panelVisible;
    private MagicVideoHost host;
    /**
     * Mirrors selectedIndex equal to 1 and decides whether a click pauses or starts playback.
     */
    private boolean isPlaying;
    private MagicVideoStateViewModel stateViewModel;

    public MagicVideoPlaybackBar(MagicVideoHost host) {
        this.host = host;
        this.panelVisible = true;
        findViews();
        bindSeekBar();
        observeState();
    }

    /**
     * Progress uses the same units as the trim duration that sets the max. syncSeekBar false
     * avoids writing back to the bar while the user drags it.
     */
    private void updateProgressLabel(int progress, boolean syncSeekBar) {
        currentTimeText.setText(TimeFormatter.formatDuration(progress));
        if (syncSeekBar) {
            seekBar.setProgress(progress);
        }
    }

    private void bindSeekBar() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Programmatic changes are ignored, so updateProgressLabel setting the bar never
                // triggers a seek.
                if (!fromUser) {
                    return;
                }
                updateProgressLabel(progress, false);
                host.getFragmentActions().getPlayer().seekToGlobalPosition(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // A touch seek is bracketed: startTouchSeek on press, then finishTouchSeek and a
                // final seek to the released position.
                host.getFragmentActions().getPlayer().startTouchSeek();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                int progress = bar.getProgress();
                updateProgressLabel(progress, true);
                host.getFragmentActions().getPlayer().finishTouchSeek();
                host.getFragmentActions().getPlayer().seekToGlobalPosition(progress);
            }
        });
    }

    private void observeState() {
        stateViewModel = host.getStateViewModel();
        stateViewModel.getSelectedIndex().observe(host.getLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // A value of 1 means playing and hides the button. Any other value shows it if the
                // panel is visible.
                boolean play = integer == 1;
                setControlsVisible(!play);
                isPlaying = play;
            }
        });
        stateViewModel.getProject().observe(host.getLifecycleOwner(), new Observer<EditMediaItem>() {
            @Override
            public void onChanged(EditMediaItem item) {
                MagicVideoPlaybackBar.this.onDataChanged(item);
            }
        });
        stateViewModel.getProgress().observe(host.getLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                updateProgressLabel(integer, true);
            }
        });

        stateViewModel.getLoading().observe(host.getLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean show) {
                // Only a true value acts. A false value leaves the button until the play state
                // changes.
                if (show) {
                    setControlsVisible(false);
                }
            }
        });
    }

    private void findViews() {
        panelView = ((MagicVideoActivity) host.getLifecycleOwner()).findViewById(R.id.a21);
        seekBar = host.getLifecycleOwner().findViewById(R.id.a_y);
        playButton = ((MagicVideoActivity) host.getLifecycleOwner()).findViewById(R.id.a0u);
        totalTimeText = host.getLifecycleOwner().findViewById(R.id.ank);
        currentTimeText = host.getLifecycleOwner().findViewById(R.id.anh);
        // The play button and the view with id qm share this click listener.
        playButton.setOnClickListener(this);
        ((MagicVideoActivity) host.getLifecycleOwner()).findViewById(R.id.qm).setOnClickListener(this);
    }

    private void onDataChanged(EditMediaItem edit) {
        // The duration is truncated to int and used as both max and range. A duration of 15000
        // gives a bar from 0 to 15000.
        int duration = (int) edit.getTrimInfo().getDuration();
        String total = TimeFormatter.formatDuration(duration);
        totalTimeText.setText(total);
        seekBar.setMax(duration);
        seekBar.setRange(0, duration);
    }

    // The play button is only shown while the panel is visible
    private void setControlsVisible(boolean show) {
        // Hiding always applies, while showing applies only when the panel is visible. 0 is
        // View.VISIBLE and 4 is View.INVISIBLE.
        if (panelVisible || !show) {
            playButton.setVisibility(show ? 0 : 4);
        }
    }

    public void setPanelVisible(boolean visible) {
        panelVisible = visible;
        panelView.setVisibility(visible ? 0 : 4);
        // Every panel change hides the play button. It reappears on the next non-playing state
        // while the panel is visible.
        setControlsVisible(false);
    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();
        // Either view toggles playback based on isPlaying.
        if (vid == R.id.qm || vid == R.id.a0u) {
            if (isPlaying) {
                host.getFragmentActions().pausePlayer();
            } else {
                host.getFragmentActions().startPlayer();
            }
        }
    }
}
