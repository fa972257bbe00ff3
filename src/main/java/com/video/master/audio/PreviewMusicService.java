/*
 * Previews a clipped piece of a music file through an AudioPlayer and ties the player to a
 * lifecycle: once observe registers it, ON_PAUSE pauses playback when a source is set and
 * ON_DESTROY detaches the listener and releases the player. setSource rebuilds the player's single
 * clip only when the path or clip bounds change, then prepares the player again.
 */
package com.video.master.audio;

import android.annotation.SuppressLint;
import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.exoplayer2.Player;
import com.video.master.application.WowApplication;
import com.video.master.ui.MusicEditInfo;
import com.video.master.utils.logging.DebugLog;

/**
 * The suppression covers implementing GenericLifecycleObserver, whose onStateChanged below
 * receives every lifecycle event.
 */
@SuppressLint("RestrictedApi")
public class PreviewMusicService implements GenericLifecycleObserver {

    /**
     * The clip currently loaded into the player; null means no source.
     */
    private MusicEditInfo mediaSource;

    private AudioPlayer player;
    private Player.EventListener callback;

    /**
     * The player is built on the application context, not on the lifecycle owner.
     */
    public PreviewMusicService() {
        Application app = WowApplication.getApp();
        player = new AudioPlayer(app);
    }

    public void observe(LifecycleOwner owner) {
        owner.getLifecycle().addObserver(this);
    }

    /**
     * 获取音乐播放位置
     *
     * @return 获取音乐播放位置
     */
    public long getPosition() {
        return player.getCurrentPosition();
    }

    /**
     * 是否有音乐源，不论是在预加载还是在播放缓冲都是有音乐源的
     *
     * @return 是否有音乐源
     */
    public boolean hasSource() {
        return mediaSource != null;
    }

    /**
     * 是否正在播放,如果不是播放则意味着播放停止或者停止预览
     *
     * @return 是否正在播放
     */
    public boolean isPlaying() {
        return player.isPlaying();
    }

    public boolean isBuffering() {
        return player.getPlayer().getPlaybackState() == Player.STATE_BUFFERING;
    }

    public void pause() {
        player.pause();
    }

    /**
     * This resumes playback rather than stopping it, first rewinding to 0 if playback has ended.
     */
    public void stop() {
        if (player.isEnded()) {
            player.seekTo(0);
        }
        player.play();
    }

    public void seekTo(int pos) {
        player.seekTo(pos);
    }

    /**
     * A negative start becomes 0; for a new path a negative end is passed on as is, while for the
     * same path it is replaced by the music's duration before comparing.
     */
    public void setSource(String path, int s, int e) {

        // An empty path clears mediaSource but leaves the clips already in the player.
        if (TextUtils.isEmpty(path)) {
            mediaSource = null;
            return;
        }
        int start = s < 0 ? 0 : s;
        if (mediaSource == null || !mediaSource.getPath().equals(path)) {
            DebugLog.verbose("PreviewMusicService", "重建媒体源:" + path);
            mediaSource = new MusicEditInfo(path);
            mediaSource.setClipStartTimeMs(start);
            mediaSource.setClipEnd(e);
            player.clearClips();
            player.getClips().add(mediaSource);
            // 重新创建媒体来源
            player.prepare();
        } else {
            // 相同音乐
            int end = e;
            // Example: same path with s = -5 and e = -1 gives start 0 and end equal to the
            // duration; if the stored clip already has those bounds nothing is rebuilt.
            if (end < 0) {
                end = mediaSource.getMusicDurationMs();
            }
            if (start != mediaSource.getClipStartTimeMs() ||
                    end != mediaSource.getClipEndTimeMs()) {
                // 配置有不同

                DebugLog.verbose("PreviewMusicService", "重建媒体源:" + path);
                mediaSource = new MusicEditInfo(path);
                mediaSource.setClipStartTimeMs(start);
                mediaSource.setClipEnd(end);
                player.clearClips();
                player.getClips().add(mediaSource);
                // 重新创建媒体来源
                player.prepare();
            }else {
                DebugLog.verbose("PreviewMusicService", "与当前音乐信息相同，不再重建媒体源");
            }

        }
    }

    public void setListener(Player.EventListener listener) {

        // The stored callback is removed before the new one is stored and added, so the
        // callback field always matches the last listener added.
        if (callback != null) {
            player.getPlayer().removeListener(callback);
        }
        callback = listener;
        player.getPlayer().addListener(callback);
    }

    /**
     * 释放Service资源
     */
    public void release() {
        // Only stops playback; the player itself is released on ON_DESTROY.
        player.stop();
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {

        switch (event) {
            // On destroy, the callback is removed from the player, the player is released and the
            // observer is removed, so no further events arrive.
            case ON_DESTROY:
                if (callback != null) {
                    player.getPlayer().removeListener(callback);
                }
                player.getPlayer().release();
                source.getLifecycle().removeObserver(this);
                break;
            case ON_PAUSE:
                // With no source there is nothing playing to pause.
                if (!hasSource()) {
                    return;
                }
                player.pause();

                break;
            default:
                break;
        }

    }


}
