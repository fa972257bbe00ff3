/*
 * Wraps one MediaPlayer at a time and keeps it tied to the display's SurfaceHolder, attaching the
 * holder when the player is built if a surface exists or in surfaceCreated if it comes later.
 * setVideoPath swaps in a freshly prepared player; play reuses it for the same path. playWhenReady
 * remembers whether play or pause was called last, so onResume restarts only playback the user had
 * on. With autoFit on, fit resizes the display view whenever the surface or the video size
 * changes. Every release also tells the PlaybackHost, if one is set, that this player left.
 */
package com.video.master.function.materialstore.widget;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Plays one video file into a PlayerDisplay with MediaPlayer. The host hears of playback starting
 * (addCallback), reaching the end (setCallback) and the player going away (removeCallback).
 */
public class VideoPlayer implements PlaybackCallback, SurfaceHolder.Callback {
    private MediaPlayer mediaPlayer;
    private PlayerDisplay display;
    private PlaybackHost host;
    private String source;
    private boolean autoFit;
    private boolean mute;
    /**
     * Set by play and cleared by pause; onPause leaves it alone, so onResume can tell a lifecycle
     * pause from a user pause.
     */
    private boolean playWhenReady;
    /**
     * Becomes true only through surfaceCreated, so a surface that already existed before
     * setDisplay stays unknown here.
     */
    private boolean surfaceReady;

    public void setDisplay(PlayerDisplay display) {
        this.display = display;
        // This player is now told when the display's surface is created, changed or destroyed.
        display.getSurfaceHolder().addCallback(this);
    }

    public void setPlaybackHost(PlaybackHost host) {
        this.host = host;
    }

    /** Scale the display to the video's aspect ratio inside its parent. */
    public void setAutoFit(boolean autoFit) {
        this.autoFit = autoFit;
        // fit returns early until a player with a known size exists, and the size-changed listener
        // calls it again then.
        fit();
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        if (mediaPlayer != null) {
            float volume = mute ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /** Loads the file, paused at its start. */
    public void setVideoPath(String path) throws MPlayerException {
        // The old player is dropped first, which also calls removeCallback on the host.
        release();
        source = path;
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            if (surfaceReady) {
                mediaPlayer.setDisplay(display.getSurfaceHolder());
            }
            mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> fit());
            mediaPlayer.setOnCompletionListener(mp -> {
                if (host != null) host.setCallback(this);
            });
            // prepare() is synchronous, so the video size and duration are known when this
            // returns.
            mediaPlayer.prepare();
        } catch (IOException | RuntimeException e) {
            // On failure the player is released and nulled, so later calls see no player, and the
            // cause is kept inside the MPlayerException.
            release();
            throw new MPlayerException("cannot play " + path, e);
        }
        // Reapplies the stored mute flag, since a new MediaPlayer starts at full volume.
        setMute(mute);
    }

    /** Plays path, loading it first when it is not the file already loaded. */
    public void play(String path) throws MPlayerException {
        // The same path with a live player skips reloading and continues from the current
        // position.
        if (mediaPlayer == null || !path.equals(source)) {
            setVideoPath(path);
        }
        playWhenReady = true;
        mediaPlayer.start();
        if (host != null) host.addCallback(this);
    }

    public void pause() {
        playWhenReady = false;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void seekTo(int pos) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(pos);
        }
    }

    /** Resumes after onPause when playback was on. */
    @Override
    public void onResume() {
        // A pause() since the last play leaves playWhenReady false, so the video stays paused
        // after the activity resumes.
        if (mediaPlayer != null && playWhenReady && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public void onPause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            if (host != null) host.removeCallback(this);
        }
    }

    private void fit() {
        if (!autoFit || display == null || mediaPlayer == null) return;
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        View view = display.getView();
        View parent = (View) view.getParent();
        // Zero sizes, before the video size is known or before the parent is laid out, would give
        // a zero or infinite scale, so the view is left as it is.
        if (videoWidth == 0 || videoHeight == 0 || parent == null || parent.getWidth() == 0) return;
        // Fits inside the parent and keeps the aspect ratio: a 640x360 video in a 1080x1920 parent
        // takes min(1.6875, 5.33) = 1.6875 and becomes 1080x607.
        float scale = Math.min(parent.getWidth() / (float) videoWidth, parent.getHeight() / (float) videoHeight);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = (int) (videoWidth * scale);
        lp.height = (int) (videoHeight * scale);
        view.setLayoutParams(lp);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        fit();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (mediaPlayer != null) {
            // Detached so the player does not render into a surface that no longer exists;
            // surfaceCreated attaches the next one.
            mediaPlayer.setDisplay(null);
        }
    }
}
