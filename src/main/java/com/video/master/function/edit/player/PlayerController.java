/*
 * Owns one video player wrapper and three audio parts (a standalone music player, a music edit
 * list and a preview music service), all created together in the constructor. Nearly every method
 * forwards straight to the video wrapper. The audio parts react to playback only inside the
 * listener that setListener installs. That listener relays each event to the caller first, then
 * adjusts the music edit list on prepare, play start and completion, and silences the other two
 * audio sources on prepare. Until setListener has been called, none of that music coordination
 * happens. Callers reach the audio parts directly through their getters.
 */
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
 * Bundles the video player, music player, music edit list and preview music, and keeps them in
 * step on player events.
 */
public class PlayerController {

    /**
     * All four fields are assigned only in the constructor. The getters below therefore hand out
     * the same instances for the whole life of this controller.
     */
    private GoExoPlayerWrapper mediaPlayer;
    private MusicPlayer musicPlayer;
    private MusicEditList musicEditList;
    private PreviewMusicService previewMusic;

    /**
     * The context goes only to the video wrapper and the music edit list. The music player and the
     * preview service are built without it.
     */
    public PlayerController(Context context) {
        this.mediaPlayer = new GoExoPlayerWrapper(context);
        this.musicPlayer = new MusicPlayer();
        this.musicEditList = new MusicEditList(context);
        this.previewMusic = new PreviewMusicService();
    }

    /**
     * The speed is read from the music edit list, not from the video player's playback parameters.
     */
    public float getMusicPlaybackSpeed() {
        return musicEditList.getPlaybackSpeed();
    }

    /**
     * This volume applies to the music edit list. setVolume further down controls the video player
     * instead.
     */
    public void setMusicVolume(float volume) {
        musicEditList.setVolume(volume);
    }

    /**
     * Each call replaces the wrapper's listener with a new relay that checks playerListener for
     * null on every event. Passing null therefore keeps the music coordination and drops only the
     * caller notifications.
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
                // Once playback completes, the music edit list is paused after the caller has been
                // notified.
                pauseMusicEditListOnCompletion();
            }

            @Override
            public void onPrepared() {
                if (playerListener != null) {
                    playerListener.onPrepared();
                }
                // Only when the list holds items: it is started and then moved to the player
                // position mapped to trimmed time, so it lines up with the video.
                if (!musicEditList.isClipsEmpty()) {
                    // curPos is the global video position. TrimHelper.toTimeMs converts it, and
                    // the long result is truncated to int for seekTo.
                    int curPos = getCurrentPosition();
                    musicEditList.start();
                    musicEditList.seekTo((int) TrimHelper.toTimeMs(curPos));
                }
                // A playing standalone music track is stopped and playing preview music is paused,
                // so neither plays over the edit list once the video is prepared.
                if(musicPlayer.isPlaying()){
                    musicPlayer.stop();
                }
                if (previewMusic.isPlaying()) {
                    previewMusic.pause();
                }
            }

            @Override
            public void onPlayStarted() {
                if (playerListener != null) {
                    playerListener.onPlayStarted();
                }
                // On play start, a non-empty music edit list is paused.
                if (!musicEditList.isClipsEmpty()) {
                    musicEditList.pause();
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

    public boolean isFirstFrameRendered() {
        return mediaPlayer.isFirstFrameRendered();
    }

    public boolean isLoadingSource() {
        return mediaPlayer.isLoadingSource();
    }

    public void setPlayWhenReady(boolean b) {
        mediaPlayer.setPlayWhenReady(b);
    }

    public void setClips(List<EditMediaItem> videoInfos) {
        mediaPlayer.setVideoInfoList(videoInfos);
    }

    public void reloadVideoInfos(List<EditMediaItem> videoInfoList, boolean reload) {
        mediaPlayer.reloadVideoInfos(videoInfoList, reload);
    }

    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        mediaPlayer.setPlaybackParameters(playbackParameters);
    }

    public void selectWindow(int index) {
        mediaPlayer.selectWindow(index);
    }

    public void handleTouchSeekFinish() {
        mediaPlayer.handleTouchSeekFinish();
    }

    public void removeWindow(int index) {
        mediaPlayer.removeWindow(index);
    }

    public int getCurrentWindowIndex() {
        return mediaPlayer.getCurrentWindowIndex();
    }

    /**
     * This is the wrapper's global position, not a position within the current window. onPrepared
     * relies on it to place the music edit list.
     */
    public int getCurrentPosition() {
        return mediaPlayer.getGlobalPosition();
    }

    public boolean isTrimVideo() {
        return mediaPlayer.isTrimVideo();
    }

    public void initPlayerOnModernApi() {
        mediaPlayer.initPlayerOnModernApi();
    }

    public void releasePlayerOnModernApi() {
        mediaPlayer.releasePlayerOnModernApi();
    }

    public void restartPlayback() {
        mediaPlayer.restartPlayback();
    }

    public void setVolume(float volume) {
        mediaPlayer.setVolume(volume);
    }

    public void pausePlayer() {
        mediaPlayer.pausePlayer();
    }

    public void seekWithinWindow(int time) {
        mediaPlayer.seekWithinWindow(time);
    }

    public void replayFromStart() {
        mediaPlayer.replayFromStart();
    }

    public void setCurrentWindowSilently(int index) {
        mediaPlayer.setCurrentWindowSilently(index);
    }

    public void markPlaying() {
        mediaPlayer.markPlaying();
    }

    public void finishTouchSeek() {
        mediaPlayer.finishTouchSeek();
    }

    public void startTouchSeek() {
        mediaPlayer.startTouchSeek();
    }

    public void releasePlayerOnLegacyApi() {
        mediaPlayer.releasePlayerOnLegacyApi();
    }

    public void setTrimVideo(boolean isTrimVideo) {
        mediaPlayer.setTrimVideo(isTrimVideo);
    }

    public void initPlayerOnLegacyApi() {
        mediaPlayer.initPlayerOnLegacyApi();
    }

    public void setNeedReplay(boolean needReplay) {
        mediaPlayer.setNeedReplay(needReplay);
    }

    public void setPlayAfterSeek(boolean playAfterSeek) {
        mediaPlayer.setPlayAfterSeek(playAfterSeek);
    }

    /**
     * The reload flag passes through unchanged, as it does in reloadVideoInfos.
     */
    public void prepareAsync(boolean reload) {
        mediaPlayer.prepareAsync(reload);
    }

    /**
     * Does nothing unless syncWithVideo returns true. Otherwise the list is paused first if it is
     * playing, then prepared again.
     */
    public void syncMusicWithVideo() {
        if (musicEditList.syncWithVideo()) {
            if (musicEditList.isPlaying()) {
                musicEditList.pause();
            }
            musicEditList.prepare();
        }
    }

    public void pauseMusicEditList() {
        musicEditList.pause();
    }

    /**
     * The body is the same as pauseMusicEditList. This separate entry point is the one the relay's
     * onCompletion calls.
     */
    public void pauseMusicEditListOnCompletion() {
        musicEditList.pause();
    }

    public MusicEditList getMusicEditList() {
        return musicEditList;
    }

    /**
     * The value named audioEnabled is forwarded as the wrapper's rewind-pending flag.
     */
    public void setRewindPending(boolean audioEnabled) {
        mediaPlayer.setRewindPending(audioEnabled);
    }

    /**
     * Resets the video position and releases the standalone music player. The music edit list and
     * the preview service are left untouched.
     */
    public void stopPlayback() {
        mediaPlayer.resetPlaybackPosition();
        releaseMusicPlayer();
    }

    public MusicPlayer getMusicPlayer() {
        return musicPlayer;
    }

    /**
     * The field is not cleared, so getMusicPlayer still returns this same released instance
     * afterwards.
     */
    public void releaseMusicPlayer() {
        musicPlayer.release();
    }

    public PreviewMusicService getPreviewMusic() {
        return this.previewMusic;
    }

    public int getTotalOriginalDuration() {
        return this.mediaPlayer.getTotalOriginalDuration();
    }

    public int getCurrentTrimStartSeconds() {
        return this.mediaPlayer.getCurrentTrimStartSeconds();
    }

    public long getCurrentWindowStartPosition() {
        return this.mediaPlayer.getCurrentWindowStartPosition();
    }

    public long getCurrentWindowOffset() {
        return this.mediaPlayer.getCurrentWindowOffset();
    }

    public long getWindowStartPosition(int index) {
        return this.mediaPlayer.getWindowStartPosition(index);
    }

    public long getPlayedOffsetOf(int index) {
        return this.mediaPlayer.getPlayedOffsetOf(index);
    }

    public int getWindowCount() {
        return this.mediaPlayer.getWindowCount();
    }

    public float getVolume() {
        return this.mediaPlayer.getVolume();
    }

    /**
     * All four arguments go straight to the wrapper. The controller checks neither the index nor
     * the offsets.
     */
    public void updateWindowClipping(int index, long playedOffset, long trimEndOffset, boolean preloadNext) {
        mediaPlayer.updateWindowClipping(index, playedOffset, trimEndOffset, preloadNext);
    }

    public void swapWindows(int from, int to, int offset) {
        this.mediaPlayer.swapWindows(from, to, offset);
    }

    /**
     * Forwards to the wrapper's setSourceProvider.
     */
    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.mediaPlayer.setSourceProvider(surfaceProvider);
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public boolean isPlayerActive() {
        return mediaPlayer.isPlayerActive();
    }

    public boolean isLooping() {
        return mediaPlayer.isLooping();
    }

    public boolean isLoopingSingle() {
        return mediaPlayer.isLoopingSingle();
    }

    public void setLoop(boolean isLooping) {
        mediaPlayer.setLooping(isLooping);
    }

    public void setLoopSingle(boolean isLoopingSingle) {
        mediaPlayer.setLoopingSingle(isLoopingSingle);
    }

    /**
     * The task is handed to the wrapper's queueAction rather than run here on the calling thread.
     */
    public void runOnPlayer(Runnable task) {
        mediaPlayer.queueAction(task);
    }

    public void seekToGlobalPosition(int position) {
        mediaPlayer.seekToGlobalPosition(position);
    }
}
