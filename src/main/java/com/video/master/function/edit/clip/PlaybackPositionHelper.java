/*
 * Reads the edit session's timing from the VideoEditDataManager singleton once, at construction,
 * and later pushes those cached values into the host fragment's player, progress bar and overlay
 * editors. seekToEnd puts the player into single-loop edit mode and moves the text, emoji and
 * collage overlays to one shared position. seekToStart turns those modes off, restores the play
 * controls and syncs playback and progress to the total duration. Nothing recomputes the values,
 * so a helper built before the clips change keeps the old durations.
 */
package com.video.master.function.edit.clip;

import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.data.TrimInfo;
import com.video.master.function.edit.fragment.VideoEditBaseFragment;
import com.video.master.function.edit.fragment.VideoEditProgressFragment;
import com.video.master.function.edit.fragment.VideoPlayerFragment;
import com.video.master.function.edit.fragment.center.VideoEditPlayerFragment;
import com.video.master.function.edit.fragment.EditFragmentSwitcher;

import java.util.List;

public class PlaybackPositionHelper {
    private int currentIndex;
    private long currentDuration;
    private long totalDuration;
    private VideoEditBaseFragment host;

    public PlaybackPositionHelper(final VideoEditBaseFragment host) {
        this.host = host;

        computeDurations();
    }

    /**
     * Adds every clip's scaled duration to totalDuration, which starts at 0 and grows only here.
     * It then records the selected clip's scaled start time divided by 1000; a null entry at the
     * selected index leaves currentDuration at 0.
     */
    private void computeDurations() {
        currentIndex = VideoEditDataManager.getInstance().getSelectedIndex();

        List<TrimInfo> trimInfoList = VideoEditDataManager.getInstance().getClipTimes();
        for (TrimInfo trimInfo : trimInfoList) {
            totalDuration += trimInfo.getScaledDuration();
        }

        EditMediaItem editItem = VideoEditDataManager.getInstance().getEditItems().get(currentIndex);
        if (editItem == null)
            return;
        currentDuration =  editItem.getTrimInfo().getScaledStartTime() / 1000L;
        long trimmedStart = editItem.getTrimInfo().getScaledStartTime() / 1000L;
        long trimmedEnd = editItem.getTrimInfo().getScaledEndTime() / 1000L;
        long durationDiff = (trimmedEnd - trimmedStart) / 2L;

    }

    public void seekToEnd() {
        final VideoPlayerFragment playerFragment = host.getPlayerFragment();
        final EditFragmentSwitcher stateHolder = host.getEditStateHolder();
        if (playerFragment == null || stateHolder == null)
            return;

        playerFragment.setPlayerLoopSingle(true);
        playerFragment.setEditMode(true);
        // The same target, current start plus total plus 1, goes to all three overlay fragments so
        // they agree; e.g. 5,000 and 30,000 give 35,001, truncated to int by the cast.
        stateHolder.getTextFragment().seekToPosition((int) (currentDuration + totalDuration + 1L));
        stateHolder.getEmojiFragment().updateWidgetVisibility(((int) (currentDuration + totalDuration + 1L)));
        stateHolder.getCollageFragment().updateWidgetVisibility((int)(currentDuration + totalDuration + 1L));
    }

    public void seekToStart() {
        VideoEditPlayerFragment editPlayerFragment = host.getPlayerFragment();
        VideoEditProgressFragment progressFragment = host.getProgressFragment();
        if (editPlayerFragment == null || progressFragment == null)
            return;
        editPlayerFragment.setPlayerLoopSingle(false);
        editPlayerFragment.setEditMode(false);
        editPlayerFragment.setPlayControlsVisible(true);
        editPlayerFragment.refreshPlayback();
        editPlayerFragment.applyEditParams((int) totalDuration, false);
        progressFragment.syncProgress((int) (totalDuration + 1L));
        progressFragment.setSeekEnabled(true);
    }
}
