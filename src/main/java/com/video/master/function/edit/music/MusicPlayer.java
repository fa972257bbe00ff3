/*
 * Plays a single audio file through one MediaPlayer and reports play, pause and stop to an
 * optional PlayerCallback. setPath (also used by playFile and loadPath) records the file and marks
 * the player unprepared; play then prepares asynchronously and starts in onPrepared, or starts at
 * once if already prepared. Seeks made before preparation are kept in pendingSeek and applied by
 * startPlayback, and a finished seek starts playback when autoStart is set. In timed mode playback
 * begins at startPosition, and progressChecker, posted on a main-thread handler, pauses at
 * duration and then restarts or reports completion depending on looping. prepared, playing and
 * completed are flags kept beside the MediaPlayer's own state and updated by both the controls and
 * the listeners.
 */
package com.video.master.function.edit.music;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.video.master.utils.MediaUtil;
import com.video.master.utils.file.FileUtils;
import com.video.master.utils.logging.DebugLog;

/**
 * 进行音乐截取播放秒数，截取的音乐可能不起始0秒
 * 需要做有要求时长和无要求时长的情况处理
 */
public class MusicPlayer {
    private boolean looping;
    private String path;
    private MediaPlayer player;
    private PlayerCallback callback;
    /**
     * Bound to the main looper, so progressChecker runs on the main thread whichever thread
     * started playback.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Position waiting to be applied once the player is prepared; -1 means none. startPlayback
     * only applies values above 0, so a pending seek to 0 falls through to the normal start path.
     */
    private int pendingSeek = -1;
    private boolean prepared;
    /**
     * Whether a finished seek should start playback; pause clears it and seekInternal sets it from
     * its argument.
     */
    private boolean autoStart = true;
    // 起始截取位置和截止位置
    private int startPosition;
    /**
     * Compared with getCurrentPosition(), so it acts as an absolute end position in milliseconds,
     * not a length counted from startPosition.
     */
    private int duration;
    // 是否用handler在截止位置停止播放
    private boolean timerEnabled;
    /**
     * True once the file ended or a non-looping timed range reached its end; passed to onStop.
     */
    private boolean completed;
    /**
     * Selects range playback: seek to startPosition before starting and stop at duration.
     */
    private boolean timed;
    /**
     * Own playing flag, set on start and cleared on pause, stop and completion; isPlaying()
     * returns it instead of asking the MediaPlayer.
     */
    private boolean playing;


    public MusicPlayer() {
        player = new MediaPlayer();
    }

    /**
     * Reschedules itself until playback is within 5 ms of duration, waiting a shorter delay each
     * time. Example: with duration 30000 and position 29000, remaining is 1000 and the next check
     * runs 995 ms later; at position 29996, remaining is 4, so playback pauses.
     */
    private Runnable progressChecker = new Runnable() {
        @Override
        public void run() {
            if (player != null && playing) {
                int pos = player.getCurrentPosition();
                int remaining = duration - pos;
                DebugLog.debug("audiodev", "差时：" + remaining);
                if (remaining > 5) {
                    handler.postDelayed(progressChecker, remaining - 5);
                } else {
                    player.pause();
                    playing = false;
                    // Looping here goes through startPlayback, which in timed mode seeks back to
                    // startPosition, so the loop stays inside the range.
                    if (looping) {
                        completed = false;
                        startPlayback();
                    } else {
                        DebugLog.debug("audiodev", "音乐终结时间：" + System.currentTimeMillis());
                        handler.removeCallbacks(progressChecker);
                        completed = true;
                        if (callback != null) {
                            callback.onStop(path, completed);
                        }
                    }
                }
            }
        }
    };


    /**
     * A pending seek wins and is consumed. Otherwise timed mode seeks to startPosition and leaves
     * starting to onSeekComplete, and untimed mode starts directly with MediaPlayer looping and
     * reports onPlay at position 0.
     */
    private void startPlayback() {
        if (pendingSeek > 0) {
            player.seekTo(pendingSeek);
            pendingSeek = -1;
        } else {
            if (timed) {
                player.seekTo(startPosition);
                DebugLog.debug("audiodev", "start seek: " + System.currentTimeMillis());
            } else {
                player.setLooping(looping);
                player.start();
                playing = true;
                if (callback!=null) {
                    callback.onPlay(path, 0);
                }
            }
        }
    }

    /**
     * Resets the MediaPlayer, installs fresh listeners and prepares path asynchronously; start
     * decides whether onPrepared calls startPlayback. An empty path returns without touching the
     * player.
     */
    private void prepare(final boolean start) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (player == null) {
            player = new MediaPlayer();
        }
        // A playing player is stopped before reset, and the timed checker is removed so it cannot
        // fire against the next file.
        if (player.isPlaying()) {
            player.stop();
            if (timed) {
                handler.removeCallbacks(progressChecker);
            }
        }

        player.reset();
        // Clearing prepared and pendingSeek means seeks made from now until onPrepared are queued,
        // and an older queued seek does not carry over.
        prepared = false;
        pendingSeek = -1;
        try {
            player.setDataSource(path);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    if (start) {
                        startPlayback();
                    }
                }
            });
            // Fires at the natural end of the file and reports onStop with completed true; while
            // MediaPlayer looping is on, this listener does not fire.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    completed = true;
                    playing = false;
                    if (timed) {
                        handler.removeCallbacks(progressChecker);
                    }
                    if (callback != null) {
                        callback.onStop(path, completed);
                    }
                    DebugLog.debug("audiodev", "播放complete");
                }
            });
            // Returning true marks the error as handled, so the MediaPlayer does not go on to call
            // onCompletion.
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    DebugLog.debug("audiodev", "错误信息：" + what + " " + extra);
                    return true;
                }
            });
            // Every seek ends here, including the one startPlayback makes. With autoStart on,
            // playback starts, and in timed mode with the timer enabled the check is posted for
            // the time left: duration 20000 after a seek to 15000 posts it 5000 ms later.
            player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    if (autoStart) {
                        DebugLog.debug("audiodev", "real seek time : " + System.currentTimeMillis());
                        player.start();
                        DebugLog.debug("audiodev", "start开始，是否在播放中：" + player.isPlaying());
                        playing = true;
                        int pos = getPosition();
                        if (timed && timerEnabled) {
                            int time = duration - pos;
                            handler.postDelayed(progressChecker, time);
                            DebugLog.debug("audiodev", "开始倒计时");
                        }
                        if (callback != null) {
                            callback.onPlay(path, pos);
                        }
                    }
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses and cancels the timer before seeking so the checker cannot fire mid-seek; before
     * preparation the position is stored in pendingSeek, because seekTo is only valid on a
     * prepared player.
     */
    private void seekInternal(int pos, boolean autoStart) {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
            if (timed && timerEnabled) {
                handler.removeCallbacks(progressChecker);
            }
        }
        this.autoStart = autoStart;
        if (!prepared) {
            DebugLog.debug("audiodev", "seek,但此时还没有初始化好，标记");
            pendingSeek = pos;
        } else {
            try {
                player.seekTo(pos);
                DebugLog.debug("audiodev", "seekTo,位置：" + pos + " 相对位置：" + (pos - startPosition) + " 时间：" + System.currentTimeMillis());
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * Paths that do not name a non-empty file are ignored and the previous path is kept. Otherwise
     * the player is marked unprepared and the range is cleared, so the next play prepares the new
     * file.
     */
    public void setPath(String path) {
        if (!FileUtils.isFileNonEmpty(path)) {
            return;
        }
        this.path = path;
        MediaUtil.getDuration(path);
        prepared = false;
        timed = false;
        startPosition = 0;
        duration = 0;
    }

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    public void setTimerEnabled(boolean enabled) {
        timerEnabled = enabled;
    }

    /**
     * A playing player is paused first and then runs startPlayback again; an unprepared one is
     * prepared with start set.
     */
    public void play() {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
            if (timed) {
                handler.removeCallbacks(progressChecker);
            }
        }
        if (!prepared) {
            prepare(true);
        } else {
            startPlayback();
        }
    }


    public void playFile(String path) {
        setPath(path);
        play();
    }

    /**
     * Acts only while the MediaPlayer is playing; a paused player stays prepared and no onStop is
     * sent. prepared is cleared because a stopped MediaPlayer must be prepared again before it can
     * start.
     */
    public void stop() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.stop();
            playing = false;
            prepared = false;
            if (timed && timerEnabled) {
                handler.removeCallbacks(progressChecker);
            }

            if (callback != null) {
                callback.onStop(path, false);
            }
        }
    }

    /**
     * Returns -1 after release, when no player exists.
     */
    public int getPosition() {
        if (player == null) {
            return -1;
        }
        return player.getCurrentPosition();
    }

    public String getPath() {
        return this.path;
    }

    /**
     * Prepares without starting, so a play after onPrepared goes straight to startPlayback.
     */
    public void loadPath(String path, int start, int end) {
        setPath(path);
        prepare(false);
    }


    public boolean isPlaying() {
        return playing;
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * Always clears playing and autoStart and calls onPause, even if nothing was playing. Clearing
     * autoStart also stops a seek already in flight from restarting playback in onSeekComplete.
     */
    public void pause() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
            DebugLog.debug("audiodev", "音乐真的暂停了");
        }
        playing = false;
        autoStart = false;
        if (timed && timerEnabled) {
            handler.removeCallbacks(progressChecker);
        }
        if (callback != null) {
            callback.onPause(path);
        }
    }

    /**
     * reset runs first, so callbacks and the timer are handled while the player still exists;
     * after that, play, stop, pause and seeks return early.
     */
    public void release() {
        reset();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Clears path to empty, so play and prepare do nothing until setPath is called again.
     */
    public void reset() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.stop();
            if (callback != null) {
                callback.onStop(path, false);
            }
            playing = false;
            if (timed && timerEnabled) {
                handler.removeCallbacks(progressChecker);
            }
        }
        timed = false;
        prepared = false;
        startPosition = 0;
        duration = 0;
        pendingSeek = -1;
        path = "";
        player.reset();
    }

    /**
     * Offsets pos by startPosition: with startPosition 10000, seekRelative(2500, true) seeks to
     * 12500 and starts once the seek completes.
     */
    public void seekRelative(int pos, boolean autoStart) {
        int newPos = startPosition + pos;
        seekInternal(newPos, autoStart);
    }

    public interface PlayerCallback {
        void onPlay(String path, int pos);

        void onPause(String path);

        void onStop(String path, boolean completed);
    }
}
