/*
 * Editor preview fragment that extends the base player fragment with a PlayerController for clip
 * and music playback, an animated background view, a cover image, and the filter and scale
 * controllers. setClips builds both controllers and the player from one clip list, so the player
 * getters depend on it having run. Playback callbacks keep the progress fragment's play or pause
 * icon and the animated background in step with the player, and main-thread EventBus subscribers
 * resync music when the music source, video duration or clip speed change. GL filters and textures
 * are released through queueEvent so they are destroyed on the GL thread. resumePlayback can first
 * seek backward and finish resuming from onStopped.
 */
package com.video.master.function.edit.fragment.center;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.PlaybackParameters;
import com.video.master.audio.PreviewMusicService;
import com.video.master.function.edit.animbackground.AnimBgImageView;
import com.video.master.function.edit.adjust.AdjustFilterManager;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.fragment.VideoPlayerFragment;
import com.video.master.function.edit.keytheme.onekey.OneKeyThemeDataManager;
import com.video.master.function.edit.keytheme.session.OneKeyThemeManager;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeManager;
import com.video.master.function.edit.magic.MagicViewManager;
import com.video.master.function.edit.music.MusicPlayer;
import com.video.master.function.edit.player.PlayerController;
import com.video.master.function.edit.preview.EditScaleStore;
import com.video.master.function.edit.resolution.EditShareSource;
import com.video.master.function.edit.trim.TrimHelper;
import com.video.master.function.rate.RateManager;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.FrameAnimationFilter;
import com.video.master.ui.MusicEditList;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

import app.launch.RefreshEvent;
import app.launch.StartupLauncher;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoEditPlayerFragment extends VideoPlayerFragment {
    /**
     * Set through setResumeSeek; when true and the player is past position 0, resumePlayback seeks
     * back before resuming.
     */
    private boolean resumeSeek;
    /**
     * True only between the backward seek started in resumePlayback and the onStopped callback
     * that finishes the resume.
     */
    private boolean seekingForResume;
    private EditFilterController filterController;
    private AnimBgImageView animBackground;
    private ImageView coverImage;
    private VideoScaleController scaleController;
    private View rootView;

    @Override
    public void pausePlayerAndTimer() {
        super.pausePlayerAndTimer();
        this.animBackground.cancelPendingTasks();
        getProgressFragment().showPlayIcon();
    }

    // Runs on the GL thread: releases the one-key theme filters and cached textures.
    private void releaseThemeResources() {
        // refresh gets the root group and GPU image before each theme component is destroyed; the
        // list is then cleared and the chain reset so destroyed filters are not left in it.
        OneKeyThemeManager select = OneKeyThemeDataManager.getInstance().getSelection();
        select.refresh(this.editResources.getRootGroup(), this.gpuImage);
        for (BaseFilter filter : select.getChain().getThemeComponents()) {
            filter.destroy();
        }
        select.getChain().getThemeComponents().clear();
        select.getChain().reset();
        AdjustFilterManager.INSTANCE.clearFilters();
        EditScaleStore.INSTANCE.clear();
        FrameAnimationFilter.clearTextureCache();
    }

    private void createPlayer() {
        // Called from setClips; every method that reads playerController without a null check
        // relies on this.
        this.playerController = new PlayerController(getContext());
    }

    @Override
    public void onPlayStarted() {
        super.onPlayStarted();
        // While the progress fragment reports seeking, the background is left alone; otherwise it
        // shows frame 0.
        if (getProgressFragment().isSeeking()) {
            return;
        }
        this.animBackground.showFrameAt(0);
    }

    @Override
    public void onStopped() {
        super.onStopped();
        // Completes the two-step resume: only when both flags are set are they cleared and
        // resumePlayback called again, which then takes the plain path because resumeSeek is now
        // false.
        if (this.resumeSeek && this.seekingForResume) {
            this.resumeSeek = false;
            this.seekingForResume = false;
            resumePlayback();
        }
    }

    @Override
    public void onCompletion() {
        // Ends like a pause: background tasks are cancelled and the play icon shown.
        super.onCompletion();
        DebugLog.debug("videodev", "视频暂停");
        this.animBackground.cancelPendingTasks();
        getProgressFragment().showPlayIcon();
    }

    /**
     * Both controllers take the same list, and the player is created after them; getMusicEditList,
     * getVolume and the other player getters require this call to have run first.
     */
    @Override
    public void setClips(List<EditMediaItem> list) {
        super.setClips(list);
        this.scaleController = new VideoScaleController(this, list);
        this.filterController = new EditFilterController(this, list);
        // The edit activity becomes the listener, so surface sizes computed by the scale
        // controller reach it.
        this.scaleController.setListener(getEditActivity());
        createPlayer();
        ShortThemeManager.getInstance().releaseTexts();
    }

    public void pausePlayback() {
        PlayerController playerController2 = this.playerController;
        // Null check lets this run before setClips; it pauses only the music edit list.
        if (playerController2 != null) {
            playerController2.pauseMusicEditList();
        }
    }

    /**
     * Play-when-ready is set before the music edit list seeks to position; needs the player
     * created in setClips.
     */
    public void applyEditParams(int position, boolean playWhenReady) {
        getMusicEditList().setPlayWhenReady(playWhenReady);
        getMusicEditList().seekTo(position);
    }

    @Override
    public void replayFromStart() {
        super.replayFromStart();
    }

    @Override
    public void releasePlayer() {
        // The base release runs on the calling thread first; the theme cleanup is queued on the GL
        // surface's thread because it destroys GL filters and textures.
        super.releasePlayer();
        this.glSurfaceView.queueEvent(new Runnable() {
            public final void run() {
                VideoEditPlayerFragment.this.releaseThemeResources();
            }
        });
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        // Playback is ready, so the pause icon is shown and MagicViewManager mirroring is turned
        // off.
        getProgressFragment().showPauseIcon();
        MagicViewManager.getInstance().setMirrored(false);
        // The animation is reset only when the background is shown.
        if (this.animBackground.getVisibility() == View.VISIBLE) {
            this.animBackground.restartAnimation(false);
        }
    }

    public EditFilterController getFilterController() {
        return this.filterController;
    }

    public VideoScaleController getScaleController() {
        return this.scaleController;
    }

    public MusicEditList getMusicEditList() {
        return this.playerController.getMusicEditList();
    }

    @Override
    public void setPlayerAutoPlay(boolean autoPlay) {
        // Mirrors the flag onto the PlayerController once one exists.
        super.setPlayerAutoPlay(autoPlay);
        PlayerController playerController2 = this.playerController;
        if (playerController2 != null) {
            playerController2.setPlayWhenReady(autoPlay);
        }
    }

    public MusicPlayer getMusicPlayer() {
        return this.playerController.getMusicPlayer();
    }

    public void setMusic(String sourceName, String musicPath) {
        MusicEditList editor = getMusicEditList();
        // Ignored when the music edit list reports it is not editable.
        if (editor.isEditable()) {
            editor.setMusic(sourceName, musicPath);
        }
    }

    public float getVolume() {
        return this.playerController.getVolume();
    }

    public PreviewMusicService getPreviewMusic() {
        return this.playerController.getPreviewMusic();
    }

    public int getPlayerPosition() {
        return this.playerController.getCurrentPosition();
    }

    public long getPlayerTimeMs() {
        // Converts the player's int position through TrimHelper.toTimeMs.
        return TrimHelper.toTimeMs(getPlayerPosition());
    }

    public void setResumeSeek(boolean resumeSeek) {
        this.resumeSeek = resumeSeek;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The frame texture cache belongs to the GL context, so it is cleared on the GL thread.
        this.glSurfaceView.queueEvent(new Runnable() {
            public final void run() {
                FrameAnimationFilter.clearTextureCache();
            }
        });
    }

    @Override
    public void setPlayControlsVisible(boolean visible) {
        super.setPlayControlsVisible(visible);
        // Showing the controls stops pending background tasks; hiding them leaves those tasks
        // running.
        if (visible) {
            this.animBackground.cancelPendingTasks();
        }
    }

    /**
     * False lets the activity's touch layer keep touches from the preview; true hands them back.
     */
    public void setPreviewTouchEnabled(boolean enabled) {
        if (getEditActivity() != null) {
            getEditActivity().getChildClickLayout().setNeedInterceptTouch(!enabled);
        }
    }

    public void switchPlaybackMode(boolean showControls) {
        // Visible controls always go with unlocked full screen, hidden controls with locked full
        // screen.
        if (showControls) {
            setPlayControlsVisible(true);
            setFullScreenLocked(false);
            return;
        }
        setPlayControlsVisible(false);
        setFullScreenLocked(true);
    }

    /**
     * Priority 999 with main-thread delivery; the event re-prepares the music edit list and then
     * pauses player and timer.
     */
    @Subscribe(priority = 999, threadMode = ThreadMode.MAIN)
    public void onMusicSourceChange(StartupLauncher StartupLauncher) {
        getMusicEditList().prepare();
        pausePlayerAndTimer();
    }

    /**
     * Duration and clip-speed events both resync music timing with the video.
     */
    @Subscribe(priority = 999, threadMode = ThreadMode.MAIN)
    public void onVideoDurationChange(RefreshEvent refreshEvent) {
        this.playerController.syncMusicWithVideo();
    }

    @Subscribe(priority = 999, threadMode = ThreadMode.MAIN)
    public void onClipSpeedChangeEvent(EditShareSource editShareSource) {
        this.playerController.syncMusicWithVideo();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // Most callbacks dereference animBackground without a null check, so it must be found here
        // in the base fragment's layout.
        View onCreateView = super.onCreateView(layoutInflater, viewGroup, bundle);
        this.rootView = onCreateView;
        this.animBackground = onCreateView.findViewById(R.id.u7);
        this.coverImage = this.rootView.findViewById(R.id.yj);
        return this.rootView;
    }

    public float getMusicVolume() {
        return this.playerController.getMusicPlaybackSpeed();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.animBackground.cancelPendingTasks();
        getProgressFragment().showPlayIcon();
    }

    @Override
    public void seekTo(int position) {
        super.seekTo(position);
        this.animBackground.showFrameAt(position);
    }

    public void setPlaybackSpeed(float speed) {
        this.playerController.setPlaybackParameters(new PlaybackParameters(speed));
    }

    public AnimBgImageView getAnimBackground() {
        return this.animBackground;
    }

    public int getContainerHeight() {
        // Reads the parent view's current size; VideoScaleController uses these to fit the GL
        // surface.
        return ((View) this.rootView.getParent()).getHeight();
    }

    public int getContainerWidth() {
        return ((View) this.rootView.getParent()).getWidth();
    }

    public void showRateDialog() {
        // Skipped when there is no activity or it is finishing or destroyed, so a lock check
        // cannot open a dialog on a dead window.
        if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
            RateManager.getInstance().show(getActivity(), false);
        }
    }

    public boolean hasVisibleContent() {
        // True if the animated background is visible or the background color controller holds a
        // photo background.
        return this.animBackground.getVisibility() == View.VISIBLE || getBgColorController().getHasPhotoBg();
    }

    public ImageView getCoverImage() {
        return this.coverImage;
    }

    @Override
    public void resumePlayback() {
        // Plain resume when no resume seek is requested or the player is at 0. Otherwise
        // seekingForResume is set and the player seeks 300 back, e.g. from 5000 to 4700; the
        // seekTo override also moves the background frame, and onStopped finishes the resume.
        if (!this.resumeSeek || getPlayerPosition() == 0) {
            super.resumePlayback();
            if (getProgressFragment() != null) {
                getProgressFragment().showPauseIcon();
                return;
            }
            return;
        }
        this.seekingForResume = true;
        seekTo(getPlayerPosition() - 300);
    }
}
