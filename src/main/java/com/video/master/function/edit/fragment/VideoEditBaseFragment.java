/*
 * Base class for the edit screen's fragments. Its lookups reach sibling fragments and helpers
 * through the navigator of the hosting VideoEditActivity. Each lookup returns null while the
 * fragment has no activity or the activity has no navigator, so callers must check for null. The
 * player-listener callbacks are all empty, so a subclass overrides only the events it cares about.
 */
package com.video.master.function.edit.fragment;

import androidx.annotation.Nullable;

import com.video.master.base.fragment.BaseFragment;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.fragment.center.VideoEditPlayerFragment;
import com.video.master.function.edit.player.IMediaPlayerListener;
import com.video.master.function.edit.player.MediaPlayerException;
import com.video.master.function.edit.trim.TrimHelper;

public class VideoEditBaseFragment extends BaseFragment implements IMediaPlayerListener {
    /**
     * Passes the millisecond value to TrimHelper and narrows the result to int, so a result beyond
     * the int range would wrap.
     */
    public int convertStartTime(int ms) {
        return (int) TrimHelper.convertStartTime(ms);
    }

    public int convertEndTime(int ms) {
        return (int) TrimHelper.convertEndTime(ms);
    }

    /**
     * getActivity() is null before attach and after detach, so this returns null then; a host of
     * another activity type would throw on the cast.
     */
    @Nullable
    public VideoEditActivity getEditActivity() {
        return (VideoEditActivity) (getActivity());
    }

    @Nullable
    public EditFragmentManager getEditController() {
        if (getEditActivity() == null || getEditActivity().getNavigator() == null) {
            return null;
        }
        return getEditActivity().getNavigator().getPanelHandler();
    }

    @Nullable
    public EditFragmentSwitcher getEditStateHolder() {
        if (getEditActivity() == null || getEditActivity().getNavigator() == null) {
            return null;
        }
        return getEditActivity().getNavigator().getFragmentSwitcher();
    }

    @Nullable
    public VideoEditPlayerFragment getPlayerFragment() {
        if (getEditActivity() == null || getEditActivity().getNavigator() == null) {
            return null;
        }
        return getEditActivity().getNavigator().getPlayerFragment();
    }

    @Nullable
    public VideoEditProgressFragment getProgressFragment() {
        if (getEditActivity() == null || getEditActivity().getNavigator() == null) {
            return null;
        }
        return getEditActivity().getNavigator().getProgressFragment();
    }

    @Nullable
    public VideoEditTopFragment getTopFragment() {
        if (getEditActivity() == null || getEditActivity().getNavigator() == null) {
            return null;
        }
        return getEditActivity().getNavigator().getTopFragment();
    }

    /**
     * Empty default; the player reports size changes here, and subclasses override to react.
     */
    @Override
    public void onVideoSizeChanged(int time, boolean loadingComplete) {

    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public void onCompletion() {

    }

    @Override
    public void onProgress(int progress, int staticTime, int seconds, boolean shouldStop, long direction, long settleTime) {

    }

    @Override
    public void onSeekComplete(int seekToTime) {

    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onPlayStarted() {

    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onError(MediaPlayerException ex) {

    }

    /**
     * Empty like the other callbacks, so a fragment ignores loading-state changes unless it
     * overrides this.
     */
    @Override
    public void onLoadingStatusChanged(LoadingStatue currentStatue) {

    }
}
