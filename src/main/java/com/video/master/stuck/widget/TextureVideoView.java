/*
 * Ties the MediaPlayer to both the path and the SurfaceTexture: openVideo only builds a player
 * when both exist, so a path set before the surface waits for onSurfaceTextureAvailable. The
 * prepared flag guards every call that needs a prepared player, and startWhenPrepared carries a
 * start request across the asynchronous prepare. Player events go to an optional callback, and
 * playback loops. Destroying the surface releases the player and the Surface, and a new surface
 * rebuilds the player if a path is still set.
 */
package com.video.master.stuck.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * A TextureView that plays one video file with a MediaPlayer. The player is made when a path is
 * set and the surface is there; start() before it is prepared plays as soon as it is.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public interface MediaPlayerCallback {
        void onRenderingStart();

        void onPrepared(MediaPlayer mediaPlayer);

        void onBufferingUpdate(MediaPlayer mediaPlayer, int percent);

        void onCompletion(MediaPlayer mediaPlayer);

        boolean onError(MediaPlayer mediaPlayer, int what, int extra);

        boolean onInfo(MediaPlayer mediaPlayer, int what, int extra);

        void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height);
    }

    private MediaPlayer mediaPlayer;
    private MediaPlayerCallback callback;
    private Surface surface;
    private String path;
    /**
     * Set in the prepared listener and cleared by release.
     */
    private boolean prepared;
    /**
     * A pending start, consumed in the prepared listener and cleared by setVideoPath, pause and
     * stopPlayback.
     */
    private boolean startWhenPrepared;
    private boolean muted;

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    public void setMediaPlayerCallback(MediaPlayerCallback callback) {
        this.callback = callback;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setVideoPath(String path) {
        this.path = path;
        // A new path cancels any earlier pending start, so start must be called again to play it.
        startWhenPrepared = false;
        openVideo();
    }

    public void start() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
        } else {
            startWhenPrepared = true;
            // With no player, one is opened; if the surface is missing too, the request waits in
            // startWhenPrepared until onSurfaceTextureAvailable.
            if (mediaPlayer == null) {
                openVideo();
            }
        }
    }

    /** Starts again after pause(), or from the beginning once stopped or released. */
    public void resume() {
        if (path != null) {
            start();
        }
    }

    /** Pauses; with release the player is given up as well. */
    public void pause(boolean release) {
        startWhenPrepared = false;
        // When nothing is playing yet, only the pending start is cancelled.
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        if (release) {
            release();
        }
    }

    public void stopPlayback() {
        startWhenPrepared = false;
        if (mediaPlayer != null) {
            // stop is called only once the player is prepared; an unprepared player is released
            // directly.
            if (prepared) {
                mediaPlayer.stop();
            }
            release();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public void mute() {
        muted = true;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(0f, 0f);
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Cleared even with no player, so a later start waits for a fresh prepare.
        prepared = false;
    }

    private void openVideo() {
        if (path == null || surface == null) {
            return;
        }
        // Any previous player is released first, leaving at most one per view.
        release();
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setSurface(surface);
        player.setLooping(true);
        player.setOnPreparedListener(mp -> {
            prepared = true;
            // Volume is applied here too, because a player created after mute() has not been
            // silenced yet.
            if (muted) {
                mp.setVolume(0f, 0f);
            }
            if (callback != null) callback.onPrepared(mp);
            if (startWhenPrepared) {
                mp.start();
            }
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && callback != null) {
                callback.onRenderingStart();
            }
            return callback != null && callback.onInfo(mp, what, extra);
        });
        player.setOnBufferingUpdateListener((mp, percent) -> {
            if (callback != null) callback.onBufferingUpdate(mp, percent);
        });
        player.setOnCompletionListener(mp -> {
            if (callback != null) callback.onCompletion(mp);
        });
        // With no callback, the error counts as unhandled, and MediaPlayer then calls the
        // completion listener.
        player.setOnErrorListener((mp, what, extra) -> callback != null && callback.onError(mp, what, extra));
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (callback != null) callback.onVideoSizeChanged(mp, width, height);
        });
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (IOException e) {
            // An IOException from the data source is reported as MEDIA_ERROR_UNKNOWN, and the
            // half-made player is released.
            if (callback != null) callback.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            release();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        // Reopens only when a path is set and no player exists, as after the surface was destroyed
        // and came back.
        if (path != null && mediaPlayer == null) {
            openVideo();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The player is released before the Surface it draws into; returning true lets TextureView
        // release the SurfaceTexture itself.
        release();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
