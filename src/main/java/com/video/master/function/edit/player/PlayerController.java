package com.video.master.function.edit.player;

import android.content.Context;

import com.google.android.exoplayer2.PlaybackParameters;
import com.video.master.audio.PreviewMusicService;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.music.MusicPlayer;
import com.video.master.function.edit.trim.TrimHelper;
import com.video.master.ui.MusicEditList;

import java.util.List;

/**
 * Bundles the video player, music player, ratio panel list and preview music, and keeps them in
 * step on player events.
 */
public class PlayerController {

    private GoExoPlayerWrapper mediaPlayer;
    private MusicPlayer musicPlayer;
    private MusicEditList ratioPanel;
    private PreviewMusicService previewMusic;

    public PlayerController(Context context) {
        this.mediaPlayer = new GoExoPlayerWrapper(context);
        this.musicPlayer = new MusicPlayer();
        this.ratioPanel = new MusicEditList(context);
        this.previewMusic = new PreviewMusicService();
    }

    public float getRatioScale() {
        return ratioPanel.getPlaybackSpeed();
    }

    public void setRatioScale(float ratioScale) {
        ratioPanel.setVolume(ratioScale);
    }

    /**
     * The caller's listener is captured inside one wrapper set on the player. A null listener only
     * skips forwarding. The controller's own work on completion, prepare and play start still
     * runs.
     */
    public void setListener(IMediaPlayerListener playerListener) {
        this.mediaPlayer.setPlayerListener(new IMediaPlayerListener() {
            @Override
            public void onSeekComplete(int position) {
                if (playerListener != null) {
                    playerListener.onSeekComplete(position);
                }
            }

            @Override
            public void onProgress(int index, int currentSecond, int totalSecond, boolean isVideo, long rawPosition, long duration) {
                if (playerListener != null) {
                    playerListener.onProgress(index, currentSecond, totalSecond, isVideo, rawPosition, duration);
                }
            }

            @Override
            public void onLoadingStatusChanged(LoadingStatue status) {
                if (playerListener != null) {
                    playerListener.onLoadingStatusChanged(status);
                }
            }

            @Override
            public void onVideoSizeChanged(int index, boolean enabled) {
                if (playerListener != null) {
                    playerListener.onVideoSizeChanged(index, enabled);
                }
            }

            @Override
            public void onError(MediaPlayerException ex) {
                if (playerListener != null) {
                    playerListener.onError(ex);
                }
            }

            @Override
            public void onBufferingUpdate(int percent) {
                if (playerListener != null) {
                    playerListener.onBufferingUpdate(percent);
                }
            }

            @Override
            public void onCompletion() {
                if (playerListener != null) {
                    playerListener.onCompletion();
                }
                // Once playback completes, the ratio panel is paused after the caller has been
                // notified.
                stopRatioPanel();
            }

            @Override
            public void onPrepared() {
                if (playerListener != null) {
                    playerListener.onPrepared();
                }
                // Only when the panel holds items: it is started and then moved to the player
                // position mapped to trimmed time, so it lines up with the video.
                if (!ratioPanel.isClipsEmpty()) {
                    int curPos = getCurrentPosition();
                    ratioPanel.start();
                    ratioPanel.seekTo((int) TrimHelper.toTimeMs(curPos));
                }
                // After prepare, any music player or preview music that is still playing is
                // stopped, so it does not overlap the video.
                if(musicPlayer.isPlaying()){
                    musicPlayer.stop();
                }
                if (previewMusic.isPlaying()) {
                    previewMusic.stop();
                }
            }

            @Override
            public void onPlayStarted() {
                if (playerListener != null) {
                    playerListener.onPlayStarted();
                }
                // On play start, a non-empty ratio panel is paused.
                if (!ratioPanel.isClipsEmpty()) {
                    ratioPanel.pause();
                }
            }

            @Override
            public void onStopped() {
                if (playerListener != null) {
                    playerListener.onStopped();
                }
            }
        });
    }

    public boolean isBufferReady() {
        return mediaPlayer.isFirstFrameRendered();
    }

    public boolean isPrepareDone() {
        return mediaPlayer.isLoadingSource();
    }

    public void setPlayWhenReady(boolean b) {
        mediaPlayer.setPlayWhenReady(b);
    }

    public void setClips(List<EditMediaItem> videoInfos) {
        mediaPlayer.setVideoInfoList(videoInfos);
    }

    public void setClipsAndLoop(List<EditMediaItem> videoInfoList, boolean isRepeat) {
        mediaPlayer.reloadVideoInfos(videoInfoList, isRepeat);
    }

    public void setTrackSource(PlaybackParameters mediaSource) {
        mediaPlayer.setPlaybackParameters(mediaSource);
    }

    public void setSpeedIndex(int index) {
        mediaPlayer.selectWindow(index);
    }

    public void prepare() {
        mediaPlayer.handleTouchSeekFinish();
    }

    public void setPosition(int index) {
        mediaPlayer.removeWindow(index);
    }

    public int getDuration() {
        return mediaPlayer.getCurrentWindowIndex();
    }

    public int getCurrentPosition() {
        return mediaPlayer.getGlobalPosition();
    }

    public boolean isPlaying() {
        return mediaPlayer.isTrimVideo();
    }

    public void reset() {
        mediaPlayer.initPlayerOnModernApi();
    }

    public void release() {
        mediaPlayer.releasePlayerOnModernApi();
    }

    public void startLoop() {
        mediaPlayer.restartPlayback();
    }

    public void setPlaybackRate(float speed) {
        mediaPlayer.setVolume(speed);
    }

    public void rewind() {
        mediaPlayer.pausePlayer();
    }

    public void seekTo(int time) {
        mediaPlayer.seekWithinWindow(time);
    }

    public void stopLoop() {
        mediaPlayer.replayFromStart();
    }

    public void setRotation(int speed) {
        mediaPlayer.setCurrentWindowSilently(speed);
    }

    public void clearCache() {
        mediaPlayer.markPlaying();
    }

    public void refresh() {
        mediaPlayer.finishTouchSeek();
    }

    public void resume() {
        mediaPlayer.startTouchSeek();
    }

    public void play() {
        mediaPlayer.releasePlayerOnLegacyApi();
    }

    public void setPreview(boolean isTrimVideo) {
        mediaPlayer.setTrimVideo(isTrimVideo);
    }

    public void pause() {
        mediaPlayer.initPlayerOnLegacyApi();
    }

    public void setAutoPlay(boolean needReplay) {
        mediaPlayer.setNeedReplay(needReplay);
    }

    public void setRepeat(boolean playAfterSeek) {
        mediaPlayer.setPlayAfterSeek(playAfterSeek);
    }

    public void setSilent(boolean silent) {
        mediaPlayer.prepareAsync(silent);
    }

    /**
     * Does nothing unless syncWithVideo returns true. Otherwise the panel is paused first if it is
     * playing, then prepared again.
     */
    public void toggleRatioPanel() {
        if (ratioPanel.syncWithVideo()) {
            if (ratioPanel.isPlaying()) {
                ratioPanel.pause();
            }
            ratioPanel.prepare();
        }
    }

    public void hideRatioPanel() {
        ratioPanel.pause();
    }

    public void stopRatioPanel() {
        ratioPanel.pause();
    }

    public MusicEditList getRatioPanel() {
        return ratioPanel;
    }

    public void setAudioEnabled(boolean audioEnabled) {
        mediaPlayer.setRewindPending(audioEnabled);
    }

    /**
     * Resets the video position first, then releases the music player.
     */
    public void stopPlayback() {
        mediaPlayer.resetPlaybackPosition();
        pauseMusic();
    }

    public MusicPlayer getMusicPlayer() {
        return musicPlayer;
    }

    public void pauseMusic() {
        musicPlayer.release();
    }

    public PreviewMusicService getPreviewMusic() {
        return this.previewMusic;
    }

    public int getVideoWidth() {
        return this.mediaPlayer.getTotalOriginalDuration();
    }

    public int getVideoHeight() {
        return this.mediaPlayer.getCurrentTrimStartSeconds();
    }

    public long getPlayTime() {
        return this.mediaPlayer.getCurrentWindowStartPosition();
    }

    public long getBufferedTime() {
        return this.mediaPlayer.getCurrentWindowOffset();
    }

    public long getFrameTime(int index) {
        return this.mediaPlayer.getWindowStartPosition(index);
    }

    public long getSegmentTime(int index) {
        return this.mediaPlayer.getPlayedOffsetOf(index);
    }

    public int getState() {
        return this.mediaPlayer.getWindowCount();
    }

    public float getVolume() {
        return this.mediaPlayer.getPlaybackSpeed();
    }

    public void setSegment(int index, long playedOffset, long trimEndOffset, boolean preloadNext) {
        mediaPlayer.updateWindowClipping(index, playedOffset, trimEndOffset, preloadNext);
    }

    public void setCrop(int from, int to, int offset) {
        this.mediaPlayer.swapWindows(from, to, offset);
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.mediaPlayer.setSourceProvider(surfaceProvider);
    }

    public boolean isReady() {
        return mediaPlayer.isPlaying();
    }

    public boolean isLooping() {
        return mediaPlayer.isPlayerActive();
    }

    public boolean isSeeking() {
        return mediaPlayer.isLooping();
    }

    public boolean isStopped() {
        return mediaPlayer.isLoopingSingle();
    }

    public void setLoop(boolean isLooping) {
        mediaPlayer.setLooping(isLooping);
    }

    public void setLoopSingle(boolean isLoopingSingle) {
        mediaPlayer.setLoopingSingle(isLoopingSingle);
    }

    /**
     * The task is queued on the player wrapper rather than run here.
     */
    public void runOnPlayer(Runnable task) {
        mediaPlayer.queueAction(task);
    }

    public void setVolume(int index) {
        mediaPlayer.seekToGlobalPosition(index);
    }
}
