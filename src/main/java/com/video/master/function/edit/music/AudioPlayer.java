/*
 * Wraps one looping MediaPlayer for a file path, with stop, pause, resume, restart and seek
 * controls. load builds a fresh player, releasing any earlier one, and prepares it asynchronously;
 * the constructor calls load, so a player exists from the start. Every control other than load
 * first checks that the file at path still exists: if not, it posts an EditShareProgressEvent
 * carrying 1 on the EventBus and does nothing. The controls hold lock and catch and print
 * exceptions thrown by the player. stop releases the player and nulls it, so the other controls do
 * nothing until load runs again.
 */
package com.video.master.function.edit.music;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.video.master.function.edit.resolution.EditShareProgressEvent;
import com.video.master.utils.file.FileUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

public class AudioPlayer {
    private MediaPlayer mediaPlayer;
    private final Object lock = new Object();
    private String path;

    public AudioPlayer(String path, boolean autoStart) {
        load(path, autoStart);
    }

    /**
     * Returns whether path names an existing file; on false it also posts the event, and every
     * caller then skips its operation.
     */
    private boolean isSourceValid() {
        if (FileUtils.fileExists(path)) {
            return true;
        }
        EventBus.getDefault().post(new EditShareProgressEvent(1));
        return false;
    }

    public void stop() {
        if (!isSourceValid()) {
            return;
        }
        synchronized (lock) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        }
    }

    public void pause() {
        if (!isSourceValid()) {
            return;
        }
        synchronized (lock) {
            try {
                // Only a player that is currently playing is paused.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void restart() {
        if (!isSourceValid()) {
            return;
        }
        synchronized (lock) {
            try {
                if (mediaPlayer != null) {
                    // Rewinds to 0 before starting, so playback begins at the top whatever the
                    // current position.
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void resume() {
        if (!isSourceValid()) {
            return;
        }
        synchronized (lock) {
            try {
                if (mediaPlayer != null) {
                    // Starting only when not playing makes a repeated resume a no-op.
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Releases any earlier mediaPlayer and replaces it; preparation is asynchronous, so
     * controls called before onPrepared act on an unprepared player and their exceptions are only
     * printed.
     */
    public void load(String path, final boolean autoStart) {
        try {
            if (this.mediaPlayer != null) {
                this.mediaPlayer.release();
            }
            // A new player is created on every load, because a released MediaPlayer cannot be used
            // again.
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.mediaPlayer.reset();
            // path is stored before setDataSource, so isSourceValid checks the newly loaded file.
            this.path = path;
            this.mediaPlayer.setDataSource(path);
            // Looping is always on, so playback repeats until it is paused or stopped.
            this.mediaPlayer.setLooping(true);
            this.mediaPlayer.prepareAsync();
            this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Once prepared, the player is rewound to 0; autoStart decides whether
                    // playback begins at once or waits for resume or restart.
                    mp.seekTo(0);
                    if (autoStart) {
                        mp.start();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void seekTo(int millis) {
        if (!isSourceValid()) {
            return;
        }
        synchronized (lock) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(millis);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
