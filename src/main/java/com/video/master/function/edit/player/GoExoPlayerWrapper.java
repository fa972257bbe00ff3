/*
 * Plays a list of edit items (videos and images) as one continuous timeline on an ExoPlayer
 * instance, translating between a global millisecond position across all clips and the
 * window-relative position the player uses. Items live in videoInfos: preparePlayer builds one
 * source per item in list order, concatenates them and restores the saved window and position, and
 * releasePlayer saves that position and discards the player. A seek requested while another is in
 * flight is parked in targetSeekPosition or targetRealSeekPosition. It is replayed when the player
 * reports READY, or forced by a 500 ms timeout on the main looper. Progress is polled every 16 ms
 * and reported through IMediaPlayerListener, and actions queued with queueAction run once the
 * first frame renders.
 */
package com.video.master.function.edit.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.data.ImageInfo;
import com.video.master.function.edit.data.MediaInfo;
import com.video.master.function.edit.data.VideoInfo;
import com.video.master.utils.RawResourceUris;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Registers itself as the AnalyticsListener of each new player, so seek starts, state changes,
 * position discontinuities, errors and first-frame events drive the wrapper's state; most other
 * callbacks are empty overrides.
 */
public class GoExoPlayerWrapper implements AnalyticsListener {
    private static final String TAG = "GoExoPlayer";
    /**
     * Delay in milliseconds between progress polls; the poll message re-posts itself with this
     * delay, roughly sixty ticks per second.
     */
    private static final int QUERY_INTERVAL = 16;
    private static final int MSG_QUERY_PROGRESS = 6;
    private static final int MSG_SEEK_TIME_OUT = 7;
    private static final int MSG_REAL_SEEK_TIME_OUT = 8;
    /**
     * Milliseconds after which a parked seek target is forced through even if the player has not
     * reported READY.
     */
    private static final long SEEK_TIMEOUT = 500;
    /**
     * Values for playState and targetPlayState; TARGET_SEEKING is only ever stored in
     * targetPlayState and marks a player seek in flight, during which new seek requests are parked
     * instead of sent.
     */
    private static final int STATUS_PLAYING = 1;
    private static final int STATUS_PAUSED = 2;
    private static final int STATUS_STOPPED = 3;
    private static final int STATUS_SEEKING = 4;
    private static final int STATUS_TARGET_SEEKING = 5;
    /**
     * Runnables from queueAction, drained on the first rendered frame and cleared by
     * releasePlayer; both paths lock the queue itself so a clear and a drain cannot interleave.
     */
    private final Queue<Runnable> pendingActions = new LinkedBlockingDeque<>();
    private Context context;
    private SimpleExoPlayer player;
    /**
     * These settings outlive releasePlayer and are reapplied to every new player in preparePlayer.
     */
    private PlaybackParameters playbackParameters = PlaybackParameters.DEFAULT;
    /**
     * Unmuted volume level; muting sends 0 to the player but leaves this value so unmuting can
     * restore it.
     */
    private float volume = 1.0F;
    private IMediaPlayerListener listener;
    // 0 = off, 1 = repeat one, 2 = repeat all
    private int repeatMode = Player.REPEAT_MODE_OFF;
    /**
     * Must be set before preparePlayer runs, which reads it unconditionally to attach the video
     * output.
     */
    private SurfaceProvider sourceProvider;
    private ConcatenatingMediaSource playlistSource;
    /**
     * Position in milliseconds inside currentWindowIndex that preparePlayer seeks back to after a
     * rebuild.
     */
    private int currentPosition = 0;
    /**
     * Window the wrapper tracks itself; updated by player callbacks and seek methods, and returned
     * in place of the player's index while sources load or a seek is in flight.
     */
    private int currentWindowIndex = 0;
    /**
     * Global position in milliseconds of the last seek actually sent; used by the tap check in
     * finishTouchSeek and the end-of-clip check in handleTouchSeekFinish.
     */
    private int preSeekPosition = -1;
    /**
     * Parked seek targets, -1 when none: a global position for seekToGlobalPosition, a
     * within-window position for seekWithinWindow.
     */
    private int targetSeekPosition = -1;
    private int targetRealSeekPosition = -1;
    /**
     * True from a reload or removal until the next first frame or a player error; the listener
     * gets START, then FINISH or ERROR.
     */
    private boolean isLoadingSource = false;
    private boolean isTouchSeeking = false;
    private long touchSeekStartTime;
    private boolean playWhenReady = false;
    /**
     * Resume playing once the current seek completes; cleared by pausePlayer and on STATE_ENDED.
     */
    private boolean playAfterSeek = false;
    private boolean looping = false;
    private boolean loopingSingle = false;
    private boolean firstFrameRendered = false;
    private boolean trimVideo = false;
    /**
     * After playback stopped at the end, decides whether finishing a touch seek restarts from the
     * beginning (true) or resumes from the seek point (false).
     */
    private boolean needReplay = true;
    private boolean muted = false;
    /**
     * Whether the player was active when the touch seek began; finishTouchSeek only resumes when
     * it was.
     */
    private boolean playWhenTouchSeekbar = false;
    private List<MediaSource> mediaSources;
    private List<EditMediaItem> videoInfos;
    /**
     * Set from outside; in single-clip looping the next handleTouchSeekFinish jumps to two seconds
     * before the clip's trimmed end.
     */
    private boolean rewindPending;
    private int playState = STATUS_PAUSED;
    private int targetPlayState = STATUS_PAUSED;
    /**
     * Bound to the main looper, so progress ticks, seek timeouts and posted prepare or remove
     * steps all run on the main thread.
     */
    private Handler handler;

    public GoExoPlayerWrapper(Context context) {
        this.context = context;
        mediaSources = new ArrayList<MediaSource>();
        videoInfos = new ArrayList<>();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_QUERY_PROGRESS:
                        // The next tick is posted before this one runs, so onProgressTick can
                        // cancel it by removing MSG_QUERY_PROGRESS when playback has stopped.
                        handler.sendEmptyMessageDelayed(MSG_QUERY_PROGRESS, QUERY_INTERVAL);
                        onProgressTick();
                        break;
                    case MSG_SEEK_TIME_OUT:
                        Log.w(TAG, "seek to timeout, force seek to");
                        // Resetting targetPlayState from the player first clears the in-flight
                        // mark; otherwise seekToGlobalPosition would just park the target again
                        // and arm another timeout.
                        if (targetSeekPosition != -1 && player != null) {
                            targetPlayState = player.getPlayWhenReady()
                                    ? STATUS_PLAYING : STATUS_PAUSED;
                            seekToGlobalPosition(targetSeekPosition);
                        }
                        break;
                    case MSG_REAL_SEEK_TIME_OUT:
                        Log.w(TAG, "real seek to timeout, force real seek to");
                        // Same forcing step for a parked within-window target, with the in-flight
                        // mark cleared first for the same reason.
                        if (targetRealSeekPosition != -1 && player != null) {
                            targetPlayState = player.getPlayWhenReady()
                                    ? STATUS_PLAYING : STATUS_PAUSED;
                            seekWithinWindow(targetRealSeekPosition);
                        }
                        break;
                }

            }
        };
    }

    /**
     * Tears down the player but keeps videoInfos and the settings fields, saving the in-window
     * position for the next preparePlayer; does nothing without a player.
     */
    private void releasePlayer() {
        if (player != null) {
            // Pending seek timeouts and queued actions belong to this player's session and are
            // dropped with it.
            handler.removeMessages(MSG_SEEK_TIME_OUT);
            handler.removeMessages(MSG_REAL_SEEK_TIME_OUT);
            synchronized (pendingActions) {
                pendingActions.clear();
            }
            // Runs while player is still set, since pausePlayer checks it; it also clears the play
            // intents and tells the listener onCompletion.
            pausePlayer();
            playState = STATUS_PAUSED;
            targetPlayState = STATUS_PAUSED;
            rewindPending = false;
            // Window-relative milliseconds capped at the total trimmed duration; for example
            // 12,500 with a total of 10,000 is saved as 10,000.
            currentPosition = (int) player.getCurrentPosition();
            currentPosition = currentPosition >= getTotalDuration() ? getTotalDuration() : currentPosition;
            firstFrameRendered = false;
            mediaSources.clear();
            mediaSources = null;
            playlistSource.clear();
            playlistSource = null;

            // The wrapper is detached before release so the released player sends it no further
            // callbacks.
            player.removeAnalyticsListener(this);
            player.setPlayWhenReady(false);
            player.release();
            player = null;
        }
    }

    /**
     * Direct player seek with no parking or state change; windowPos is milliseconds, and the
     * progress poll stops until something restarts it.
     */
    private void seekToWindowPosition(int window, long windowPos) {
        if (player != null) {
            currentWindowIndex = window;
            handler.removeMessages(MSG_QUERY_PROGRESS);
            player.seekTo(window, windowPos);
        }
    }

    /**
     * Chooses a source per item: a nonzero getFrameRate value is passed on as a raw resource id,
     * an image item plays a bundled raw resource, and anything else plays from its parsed path.
     */
    private MediaSource buildMediaSource(MediaInfo info) {
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, com.google.android.exoplayer2.util
                .Util.getUserAgent(context, context.getPackageName()));
        if (info.getFrameRate() != 0) {
            Uri uri = RawResourceUris.INSTANCE.getRawResourceUri(context, info.getFrameRate());
            return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        } else if (info instanceof ImageInfo) {
            Uri uri = RawResourceUris.INSTANCE.getRawResourceUri(context, R.raw.g);
            return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        }
        Uri uri = Uri.parse(info.getPath());
        // content type inferred from the uri
        int type = com.google.android.exoplayer2.util.Util.inferContentType(uri);
        // DASH, SmoothStreaming and HLS get their adaptive factories; every other type, local
        // files included, uses a progressive source.
        switch (type) {
            case C.TYPE_DASH:
                return new com.google.android.exoplayer2.source.dash.DashMediaSource.Factory(new DefaultDashChunkSource.Factory(dataSourceFactory), dataSourceFactory).createMediaSource(uri);
            case C.TYPE_SS:
                return new com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource.Factory(new com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource.Factory(dataSourceFactory), dataSourceFactory).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            default:
                return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        }
    }

    /**
     * Source i matches videoInfos item i and player window i. With reload every item is clipped to
     * its trim range; otherwise only image items are clipped and video items play their whole
     * media.
     */
    private List<MediaSource> buildMediaSources(List<EditMediaItem> infos, boolean reload) {
        List<MediaSource> sources = new ArrayList<>();
        for (int i = 0; i < infos.size(); i++) {
            if (reload || infos.get(i).getMediaInfo() instanceof ImageInfo) {
                // ClippingMediaSource takes microseconds; both bounds are rounded down to whole
                // milliseconds first, so a start of 1,234,567 becomes 1,234,000.
                ClippingMediaSource clipping = new ClippingMediaSource(buildMediaSource(infos.get(i).getMediaInfo()),
                        infos.get(i).getTrimInfo().getStartTime() / 1000 * 1000,
                        1000 * (infos.get(i).getTrimInfo().getEndTime() / 1000));
                sources.add(clipping);
            } else {
                sources.add(buildMediaSource(infos.get(i).getMediaInfo()));

            }
        }
        return sources;
    }

    /**
     * Sums trimmed durations until the sum reaches position, so a position on a boundary belongs
     * to the earlier window: with durations 3000 and 5000, 3000 gives window 0 and 3001 gives
     * window 1; past the end it returns 0.
     */
    private int findWindowIndex(int position) {
        long offset = 0;
        for (int i = 0; i < videoInfos.size(); i++) {
            offset += videoInfos.get(i).getTrimInfo().getDuration();
            if (offset >= position) {
                return i;
            }
        }
        return 0;
    }

    /**
     * looping takes priority over loopingSingle; the mode is stored so preparePlayer can apply it
     * to a later player.
     */
    private void updateRepeatMode() {
        if (looping) {
            repeatMode = Player.REPEAT_MODE_ALL;
        } else if (loopingSingle) {
            repeatMode = Player.REPEAT_MODE_ONE;
        } else {
            repeatMode = Player.REPEAT_MODE_OFF;
        }
        if (player != null) {
            player.setRepeatMode(repeatMode);
        }
    }

    /**
     * Sum of trimmed durations of windows 0 through window inclusive, so window - 1 yields the
     * global start of window; with durations 3000 and 5000, 0 gives 3000 and -1 gives 0.
     */
    private int getCumulativeDuration(int window) {
        if (window < 0) {
            return 0;
        }
        int duration = 0;
        for (int i = 0; i <= window; i++) {
            duration += videoInfos.get(i).getTrimInfo().getDuration();
        }
        return duration;
    }

    /**
     * Runs from the first rendered frame and from STATE_ENDED. It reports the position as a
     * completed seek and ends any loading state, then picks what to do: a touch seek keeps it
     * paused, playAfterSeek resumes it, otherwise playWhenReady decides.
     */
    private void handleSourceReady() {
        int pos = getGlobalPosition();
        if (listener != null) {
            listener.onSeekComplete(pos);
        }
        if (isLoadingSource) {
            isLoadingSource = false;
            if (listener != null) {
                listener.onLoadingStatusChanged(IMediaPlayerListener.LoadingStatue.FINISH);
                // Guards against the list having shrunk while loading; index 3 with three items
                // becomes 2.
                currentWindowIndex = currentWindowIndex >= videoInfos.size() ? videoInfos.size() - 1 : currentWindowIndex;
                listener.onVideoSizeChanged(currentWindowIndex, false);
            }
        }
        if (isTouchSeeking) {
            //When touching seekbar pause instantly
            handler.removeMessages(MSG_QUERY_PROGRESS);
            player.setPlayWhenReady(false);
        } else if (playAfterSeek) {
            //A seek was requested while playing, continue playing from here
            handler.removeMessages(MSG_QUERY_PROGRESS);
            handler.sendEmptyMessage(MSG_QUERY_PROGRESS);
            player.setPlayWhenReady(true);
            if (listener != null) {
                listener.onPrepared();
            }
        } else {
            //Otherwise follow the play flag
            if (player != null) {
                player.setPlayWhenReady(playWhenReady);
            }
            if (playWhenReady) {
                handler.removeMessages(MSG_QUERY_PROGRESS);
                handler.sendEmptyMessage(MSG_QUERY_PROGRESS);
                if (listener != null) {
                    listener.onPrepared();
                }
            }
        }
    }

    private void onProgressTick() {
        if (playState == STATUS_STOPPED) {
            //remove all messages after the playback finish
            handler.removeMessages(MSG_QUERY_PROGRESS);
            return;
        }
        // Global position is pushed to the listener as progress on every tick.
        int globalPosition = getGlobalPosition();
        if (listener != null) {
            listener.onBufferingUpdate(globalPosition);
        }
        if (loopingSingle && trimVideo) {
            //seeking is not frame exact, so stop slightly before the trimmed end
            int latency = 70;
            // Trim end is divided by 1000 into milliseconds, then 70 is subtracted: an end of
            // 8,000,000 gives a stop point of 7930 in the window.
            long position = (videoInfos.get(currentWindowIndex).getTrimInfo().getEndTime() / 1000) - latency;

            // Skipped while a seek is in flight, so seeking close to the end does not immediately
            // count as completion.
            if (targetPlayState != STATUS_TARGET_SEEKING && player.getCurrentPosition() >= position) {
                pausePlayer();
                onPlaybackEnded();
            }
        }
    }

    /**
     * The listener is told the same way in both branches; looping sets both states to PLAYING,
     * otherwise both become STOPPED and polling is cancelled.
     */
    private void onPlaybackEnded() {
        if (looping) {
            if (listener != null) {
                listener.onBufferingUpdate(getGlobalPosition());
                listener.onPlayStarted();
            }
            playState = STATUS_PLAYING;
            targetPlayState = STATUS_PLAYING;
        } else {
            playState = STATUS_STOPPED;
            targetPlayState = STATUS_STOPPED;
            handler.removeMessages(MSG_QUERY_PROGRESS);
            if (listener != null) {
                listener.onBufferingUpdate(getGlobalPosition());
                listener.onPlayStarted();
            }
        }
    }

    /**
     * Called when a seek starts, when a seek lands on the current position, and on STATE_ENDED
     * during a seek. Position is only reported when no touch seek or parked target would make it
     * stale; playState then follows the player's play flag.
     */
    private void onPlayerResumed() {
        if (listener != null) {
            if (!isTouchSeeking && targetSeekPosition == -1 && targetRealSeekPosition == -1) {
                int pos = getGlobalPosition();
                listener.onBufferingUpdate(pos);
            }
            listener.onStopped();
        }
        playState = player.getPlayWhenReady() ?
                STATUS_PLAYING : STATUS_PAUSED;
    }

    /**
     * Each call builds a new player and overwrites the player field; returns early for an empty
     * list.
     */
    private void preparePlayer(boolean reload) {
        if (videoInfos == null || videoInfos.size() == 0) {
            return;
        }
        com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory factory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(factory);
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
        player = new SimpleExoPlayer.Builder(context, renderersFactory).setTrackSelector(trackSelector).build();
        //Add player callback
        player.addAnalyticsListener(this);
        //Add Rendering View/Texture/Surface
        if (sourceProvider.getSurface() != null) {
            player.setVideoSurface(sourceProvider.getSurface());
        } else if (sourceProvider.getTextureView() != null) {
            player.setVideoTextureView(sourceProvider.getTextureView());
        } else if (sourceProvider.getSurfaceView() != null) {
            player.setVideoSurfaceView(sourceProvider.getSurfaceView());
        }
        //Settings are kept in this wrapper across releases, apply them to the new instance.
        setMuted(muted);
        updateRepeatMode();
        setPlaybackParameters(playbackParameters);
        player.setPlayWhenReady(playWhenReady);

        // reload decides whether video items are clipped, as described at buildMediaSources.
        mediaSources = buildMediaSources(videoInfos, reload);
        playlistSource = new ConcatenatingMediaSource();
        playlistSource.addMediaSources(mediaSources);
        player.prepare(playlistSource);
        // Restores the window and in-window milliseconds saved by releasePlayer or set by
        // reloadVideoInfos; no seek is issued at window 0, position 0.
        if (currentWindowIndex != 0 || currentPosition != 0) {
            seekToWindowPosition(currentWindowIndex, currentPosition);
        }
    }

    /**
     * Each Legacy/Modern pair acts on only one side of API level 23: at or below 23 versus above
     * it.
     */
    public void releasePlayerOnLegacyApi() {
        if (com.google.android.exoplayer2.util.Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    public void initPlayerOnLegacyApi() {
        if (com.google.android.exoplayer2.util.Util.SDK_INT <= 23) {
            // Passes !trimVideo, so with trim mode on, video items are built unclipped.
            preparePlayer(!trimVideo);
        }
    }

    public void initPlayerOnModernApi() {
        if (com.google.android.exoplayer2.util.Util.SDK_INT > 23) {
            preparePlayer(!trimVideo);
        }
    }

    public void releasePlayerOnModernApi() {
        if (com.google.android.exoplayer2.util.Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    /**
     * Clears both play intents so no later source-ready or seek completion resumes playback, stops
     * polling and notifies onCompletion.
     */
    public void pausePlayer() {
        if (player != null) {
            playWhenReady = false;
            playAfterSeek = false;
            player.setPlayWhenReady(false);
            handler.removeMessages(MSG_QUERY_PROGRESS);
            //only state is not stopped , we mark it to paused.
            if (playState != STATUS_STOPPED) {
                playState = STATUS_PAUSED;
                targetPlayState = STATUS_PAUSED;
            }
            if (listener != null) {
                listener.onCompletion();
            }
        }
    }

    @Override
    public void onRenderedFirstFrame(AnalyticsListener.EventTime eventTime, Object output, long renderTimeMs) {
        // Only the first frame after each prepare counts; releasePlayer and removeWindow reset the
        // flag. STATE_ENDED also calls this with null arguments, which the body never reads.
        if (!firstFrameRendered) {
            firstFrameRendered = true;
            handleSourceReady();
            // Queued actions run after handleSourceReady, on the callback thread, and the queue is
            // emptied completely.
            synchronized (pendingActions) {
                while (!pendingActions.isEmpty()) {
                    Runnable runnable = pendingActions.poll();
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            }
        }
    }

    /**
     * position is milliseconds inside currentWindowIndex. With a seek in flight the target is
     * parked, the latest request winning, and a timeout is armed; otherwise parked targets are
     * cleared before sending.
     */
    public void seekWithinWindow(int position) {
        if (player != null) {
            //While seeking set a timeout callback to perform a force seek operation
            if (targetPlayState == STATUS_TARGET_SEEKING) {
                targetRealSeekPosition = position;
                handler.sendEmptyMessageDelayed(MSG_REAL_SEEK_TIME_OUT, SEEK_TIMEOUT);
            } else {
                handler.removeMessages(MSG_QUERY_PROGRESS);
                handler.removeMessages(MSG_SEEK_TIME_OUT);
                handler.removeMessages(MSG_REAL_SEEK_TIME_OUT);
                targetSeekPosition = -1;
                targetRealSeekPosition = -1;

                // Records the target as a global position: in window 1 after a 3000 ms window,
                // position 500 records 3500.
                preSeekPosition = getCumulativeDuration(currentWindowIndex - 1) + position;
                // Clamped against the item's full media duration, not its trimmed length.
                long max = videoInfos.get(currentWindowIndex).getMediaInfo()
                        .getDuration();
                position = position < max ? position : (int) max;
                // When the player is already there no seek is sent, and the resume logic that
                // would follow a completed seek is applied here.
                if (player.getCurrentPosition() == position) {
                    onPlayerResumed();
                    if (playState == STATUS_PLAYING) {
                        handler.removeMessages(MSG_QUERY_PROGRESS);
                        handler.sendEmptyMessage(MSG_QUERY_PROGRESS);
                    } else if (playWhenReady || playAfterSeek) {
                        player.setPlayWhenReady(true);
                        handler.removeMessages(MSG_SEEK_TIME_OUT);
                        handler.sendEmptyMessage(MSG_QUERY_PROGRESS);
                        handler.removeMessages(MSG_REAL_SEEK_TIME_OUT);
                        if (listener != null) {
                            listener.onBufferingUpdate(position - getCumulativeDuration(currentWindowIndex - 1));
                            listener.onPrepared();
                        }
                    }
                } else {
                    player.seekTo(currentWindowIndex, position);
                    playState = STATUS_SEEKING;
                    targetPlayState = STATUS_TARGET_SEEKING;
                }
            }
        }
    }

    /**
     * Rebuilds all sources with clipping and reprepares the existing player, keeping its listener
     * and settings; without a player it builds a new one instead.
     */
    public void reloadSources() {
        if (player == null) {
            preparePlayer(true);
            return;
        }
        player.setPlayWhenReady(false);
        mediaSources = buildMediaSources(videoInfos, true);
        playlistSource = new ConcatenatingMediaSource();
        playlistSource.addMediaSources(mediaSources);
        player.prepare(playlistSource);
    }

    public void restartPlayback() {
        // releasePlayer pauses, so the play flag is kept across it for the new player.
        boolean resume = playWhenReady;
        releasePlayer();
        playWhenReady = resume;
        currentWindowIndex = 0;
        currentPosition = 0;
        if (listener != null) {
            listener.onBufferingUpdate(0);
        }
        prepareAsync(true);
    }

    /**
     * Goes through the normal global seek, so if a seek is in flight the 0 target is parked.
     */
    public void replayFromStart() {
        //When play once finished, make sure we set play after seek to true
        //to correctly handle the play and view status.
        playAfterSeek = true;
        playWhenReady = true;
        isTouchSeeking = false;
        currentPosition = 0;
        seekToGlobalPosition(currentPosition);
    }

    @Override
    public void onPlayerError(AnalyticsListener.EventTime eventTime, ExoPlaybackException error) {
        // Stops the poll and both seek timeouts so no parked seek is forced onto a failed player.
        handler.removeMessages(MSG_QUERY_PROGRESS);
        handler.removeMessages(MSG_REAL_SEEK_TIME_OUT);
        handler.removeMessages(MSG_SEEK_TIME_OUT);
        if (isLoadingSource) {
            isLoadingSource = false;
            if (listener != null) {
                listener.onLoadingStatusChanged(IMediaPlayerListener.LoadingStatue.ERROR);
            }
        }
        // A null message is sent as an empty title.
        String errorTitle = error.getMessage() == null ? "" : error.getMessage();
        if (listener != null) {
            listener.onError(new MediaPlayerException(errorTitle));
        }
        error.printStackTrace();
    }

    /**
     * Actions run on the next first-frame event; any still queued when releasePlayer runs are
     * discarded.
     */
    public void queueAction(Runnable action) {
        synchronized (pendingActions) {
            pendingActions.add(action);
        }
    }

    public void seekToGlobalPosition(int pos) {
        // Clamps into 0 through the total trimmed duration: 12,000 with a 10,000 total becomes
        // 10,000 and -50 becomes 0.
        pos = pos >= getTotalDuration() ? getTotalDuration() : pos;
        pos = pos < 0 ? 0 : pos;
        if (player != null) {
            // A seek is in flight, so the target is parked for STATE_READY or the timeout.
            if (targetPlayState == STATUS_TARGET_SEEKING) {
                targetSeekPosition = pos;
                handler.sendEmptyMessageDelayed(MSG_SEEK_TIME_OUT, SEEK_TIMEOUT);
            } else {
                //in case of multiple messages come and cause a progress jumps back
                handler.removeMessages(MSG_QUERY_PROGRESS);
                handler.removeMessages(MSG_SEEK_TIME_OUT);
                handler.removeMessages(MSG_SEEK_TIME_OUT);
                targetSeekPosition = -1;
                targetRealSeekPosition = -1;
                preSeekPosition = pos;

                // Checked before the window changes; equal means the player is already at pos and
                // only the play state needs restoring.
                boolean forceReal = getGlobalPosition() == pos;
                //Handle player window change here
                int window = findWindowIndex(pos);
                // The listener learns of a clip change through onVideoSizeChanged with false.
                if (currentWindowIndex != window) {
                    currentWindowIndex = window;
                    if (listener != null) {
                        listener.onVideoSizeChanged(window, false);
                    }
                }

                if (forceReal) {
                    if (playState == STATUS_PLAYING) {
                        player.setPlayWhenReady(true);
                        handler.removeMessages(MSG_QUERY_PROGRESS);
                        handler.sendEmptyMessage(MSG_QUERY_PROGRESS);
                    } else if (playWhenReady || playAfterSeek) {
                        player.setPlayWhenReady(true);
                        handler.removeMessages(MSG_SEEK_TIME_OUT);
                        handler.sendEmptyMessage(MSG_QUERY_PROGRESS);
                        handler.removeMessages(MSG_REAL_SEEK_TIME_OUT);
                        if (listener != null) {
                            listener.onBufferingUpdate(pos - getCumulativeDuration(currentWindowIndex - 1));
                            listener.onPrepared();
                        }
                    }
                } else {
                    // Converts back to window-relative milliseconds: pos 3500 with window 1
                    // starting at 3000 seeks to 500 in window 1.
                    int globalPos = pos - getCumulativeDuration(currentWindowIndex - 1);
                    player.seekTo(currentWindowIndex, globalPos);
                    // Marks the seek in flight; STATE_READY or the timeout clears the mark.
                    playState = STATUS_SEEKING;
                    targetPlayState = STATUS_TARGET_SEEKING;
                }
            }
        }
    }

    /**
     * Only stores the intent; it takes effect at the next prepare, source-ready or seek
     * completion.
     */
    public void setPlayWhenReady(boolean ready) {
        this.playWhenReady = ready;
    }

    /**
     * Switching to another window pauses playback; the player then jumps to the window's start and
     * the listener gets the window and its global start.
     */
    public void selectWindow(int window) {
        if (currentWindowIndex != window) {
            currentWindowIndex = window;
            pausePlayer();
        }
        if (player != null) {
            seekToWindowPosition(window, 0);
            if (listener != null) {
                listener.onVideoSizeChanged(window, false);
                listener.onBufferingUpdate(getCumulativeDuration(window - 1));
            }
        }
    }

    /**
     * Changes only the saved window and position, with no player call or listener event, so it
     * takes effect at the next preparePlayer.
     */
    public void setCurrentWindowSilently(int window) {
        currentWindowIndex = window;
        currentPosition = 0;
    }

    public void setSourceProvider(SurfaceProvider provider) {
        sourceProvider = provider;
    }

    public void setNeedReplay(boolean needReplay) {
        this.needReplay = needReplay;
    }

    public void setPlayAfterSeek(boolean playAfterSeek) {
        this.playAfterSeek = playAfterSeek;
    }

    /**
     * Turning trim on rebuilds the player through reloadVideoInfos with reload false, positioned
     * at the current item's trim start; turning it off only stores the flag.
     */
    public void setTrimVideo(boolean trim) {
        trimVideo = trim;
        if (trimVideo) {
            reloadVideoInfos(videoInfos, false);
        }
    }

    /**
     * Applied to the current player at once and kept for later players.
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
        updateRepeatMode();
    }

    public void setLoopingSingle(boolean loopingSingle) {
        this.loopingSingle = loopingSingle;
        updateRepeatMode();
    }

    /**
     * An index past the end is ignored. The item leaves videoInfos at once, but its source leaves
     * the playlist in a posted step, skipped if the player was released meanwhile; loading stays
     * on until the next first frame or an error.
     */
    public void removeWindow(int index) {
        if (videoInfos.size() - 1 < index) {
            return;
        }
        videoInfos.remove(index);
        firstFrameRendered = false;
        isLoadingSource = true;
        if (listener != null) {
            listener.onLoadingStatusChanged(IMediaPlayerListener.LoadingStatue.START);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playlistSource == null) {
                    return;
                }
                playlistSource.removeMediaSource(index);
            }
        });
    }

    /**
     * Copies into the wrapper's own list instead of keeping the caller's list.
     */
    public void setVideoInfoList(List<EditMediaItem> infos) {
        if (videoInfos.size() != 0) {
            videoInfos.clear();
        }
        videoInfos.addAll(infos);
    }

    /**
     * Adds trimmed durations of earlier windows to the player's in-window position, capped to the
     * current window's trimmed duration; 0 without a player.
     */
    public int getGlobalPosition() {
        if (player != null) {
            int offset = 0;
            int index = getCurrentWindowIndex();
            for (int i = 0; i < index; i++) {
                // The check fires on the first pass whenever index is beyond the list, so the
                // result is then 0.
                if (index >= videoInfos.size()) {
                    return offset;
                }
                offset += videoInfos.get(i).getTrimInfo().getDuration();
            }
            //Clamp the position inside the current clip to the clip length.
            long offsetInWindow = player.getCurrentPosition();
            long duration = videoInfos.get(index).getTrimInfo().getDuration();
            // Trim mode lifts the cap; otherwise every window but the last is capped one
            // millisecond short: with durations 3000 and 5000, window 0 at 3000 reports 2999.
            if (trimVideo) {
                duration = Integer.MAX_VALUE;
            } else if (index + 1 != videoInfos.size()) {
                duration -= 1;
            }
            offsetInWindow = offsetInWindow >= duration ? duration : offsetInWindow;
            return (int) (offset + offsetInWindow);
        }
        return 0;
    }

    @Override
    public String toString() {
        // Dumps the playback state fields for logging.
        return "GoExoPlayer{" +
                "mRepeatMode=" + repeatMode +
                ", mCurrentPosition=" + currentPosition +
                ", mCurrentWindow=" + currentWindowIndex +
                ", mPreSeekPos=" + preSeekPosition +
                ", mTargetSeekPos=" + targetSeekPosition +
                ", mTargetRealSeekPos=" + targetRealSeekPosition +
                ", mTouchSeekbarTime=" + touchSeekStartTime +
                ", mIsLoadingSource=" + isLoadingSource +
                ", mIsTouchSeeking=" + isTouchSeeking +
                ", mPlayWhenReady=" + playWhenReady +
                ", mIsPlayAfterSeek=" + playAfterSeek +
                ", mIsLooping=" + looping +
                ", mIsLoopingSingle=" + loopingSingle +
                ", mIsRenderFirstFrameFinish=" + firstFrameRendered +
                ", mIsTrimVideo=" + trimVideo +
                ", mIsNeedReplay=" + needReplay +
                ", mIsMuteVolume=" + muted +
                ", mIsPlayWhenTouchSeekbar=" + playWhenTouchSeekbar +
                ", mPlayStatue=" + playState +
                ", mTargetPlayStatue=" + targetPlayState +
                '}';
    }

    //------------------------------------SETTER AND GETTER METHODS--------------------------------------//


    public void setPlayerListener(IMediaPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * While sources load the wrapper's own index is returned, and with a seek in flight it falls
     * through to the saved index; otherwise the player's index. The saved index is clamped: 5 with
     * three items gives 2.
     */
    public int getCurrentWindowIndex() {
        if (player != null) {
            if (isLoadingSource) {
                return currentWindowIndex;
            } else if (targetPlayState != STATUS_TARGET_SEEKING) {
                return player.getCurrentWindowIndex();
            }
        }
        return currentWindowIndex >= videoInfos.size() ? videoInfos.size() - 1 : currentWindowIndex;
    }

    /**
     * A null argument is stored but never sent to a player.
     */
    public void setPlaybackParameters(PlaybackParameters params) {
        this.playbackParameters = params;
        if (this.playbackParameters != null && player != null) {
            player.setPlaybackParameters(this.playbackParameters);
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null) {
            player.setVolume(this.volume);
        }
    }

    public boolean isTrimVideo() {
        return trimVideo;
    }

    /**
     * Muting sends 0 to the player without touching the stored volume, so unmuting returns to it.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
        if (player != null) {
            if (muted) {
                player.setVolume(0.0F);
            } else {
                player.setVolume(volume);
            }
        }
    }

    @Override
    public void onVideoSizeChanged(AnalyticsListener.EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Adopts the event's window, then reports the size, the item's rotation and the window's
        // played offset and start position through listener.onProgress.
        currentWindowIndex = eventTime.windowIndex;
        DebugLog.warn("VideoPlayerFragment", "width = " + width + ", height = " + height + ", window = " + eventTime.windowIndex);
        if (listener != null) {
            listener.onProgress(width, height, videoInfos.get(currentWindowIndex).getMediaInfo().getDegrees(), false, getPlayedOffsetOf(currentWindowIndex), getWindowStartPosition(currentWindowIndex));
        }
    }

    public long getCurrentWindowStartPosition() {
        return getWindowStartPosition(currentWindowIndex);
    }

    /**
     * From STOPPED, without needReplay it resumes in place; with it, it restarts at 0, or at the
     * clip's trim start when single-looping. Otherwise it marks playing and, in single-loop mode,
     * may send playback back to the trim start.
     */
    public void handleTouchSeekFinish() {
        if (player != null) {
            if (playState == STATUS_STOPPED) {
                if (!needReplay) {
                    playWhenReady = true;
                    player.setPlayWhenReady(true);
                    //fake a progress tick event to refresh UI progress
                    handler.removeMessages(MSG_QUERY_PROGRESS);
                    handler.sendEmptyMessage(MSG_QUERY_PROGRESS);
                    if (listener != null) {
                        listener.onPrepared();
                    }
                } else {
                    if (!loopingSingle) {
                        playWhenReady = true;
                        playAfterSeek = true;
                        seekToGlobalPosition(0);
                        if (listener != null) {
                            listener.onVideoSizeChanged(0, false);
                        }
                    } else {
                        playWhenReady = true;
                        playAfterSeek = true;
                        seekWithinWindow(trimVideo ? (int) (videoInfos.get(currentWindowIndex).getTrimInfo().getStartTime() / 1000) : 0);
                    }
                }
            } else {
                // Read before targetPlayState is overwritten below; it shows whether
                // targetRealSeekPosition belongs to a seek still pending.
                boolean bufferingFlag = targetPlayState == STATUS_TARGET_SEEKING;
                playWhenReady = true;
                playAfterSeek = true;
                playState = STATUS_PLAYING;
                targetPlayState = STATUS_PLAYING;
                isTouchSeeking = false;
                if (loopingSingle) {
                    if (rewindPending) {
                        rewindPending = false;
                        // Two seconds before the trimmed end, but not before the start: end 8000
                        // with start 1000 gives 6000, with start 7000 gives 7000.
                        long endTime = videoInfos.get(currentWindowIndex).getTrimInfo().getEndTime() / 1000;
                        long startTime = videoInfos.get(currentWindowIndex).getTrimInfo().getStartTime() / 1000;
                        seekWithinWindow((int) (endTime - 2000 >= startTime ? endTime - 2000 : startTime));
                    } else if ((bufferingFlag &&
                            Math.abs(targetRealSeekPosition - (videoInfos.get(currentWindowIndex).getTrimInfo()
                                    .getEndTime() / 1000)) <= 70)
                            || Math.abs(preSeekPosition - getCumulativeDuration(currentWindowIndex)) <= 70) {
                        seekWithinWindow((int) (videoInfos.get(currentWindowIndex).getTrimInfo()
                                .getStartTime() / 1000));
                    } else {
                        handler.removeMessages(MSG_QUERY_PROGRESS);
                        handler.sendEmptyMessage(MSG_QUERY_PROGRESS);
                        player.setPlayWhenReady(true);
                        if (listener != null) {
                            listener.onPrepared();
                        }
                    }
                } else {
                    player.setPlayWhenReady(true);
                    //fake a progress tick event to refresh UI progress
                    if (listener != null) {
                        listener.onPrepared();
                    }
                    handler.removeMessages(MSG_QUERY_PROGRESS);
                    handler.sendEmptyMessage(MSG_QUERY_PROGRESS);
                }
            }
        }
    }

    /**
     * Single-loop mode sums full media durations of windows 0 through window. Otherwise trimmed
     * durations through window, plus following images while the item at window is not a video:
     * video 3000, image 2000, image 1000, video 4000 gives 6000 for window 1 and 3000 for window
     * 0.
     */
    public long getWindowStartPosition(int window) {
        long offset = 0;
        boolean isVideo = videoInfos.get(window).getMediaInfo() instanceof VideoInfo;
        if (loopingSingle) {
            for (int i = 0; i <= window; i++) {
                offset += videoInfos.get(i).getMediaInfo().getDuration();
            }
            return offset;
        }
        for (int i = 0; i < videoInfos.size(); i++) {
            if (isVideo) {
                if (window >= i) {
                    offset += videoInfos.get(i).getTrimInfo().getDuration();
                } else {
                    break;
                }
            } else {
                if (window >= i || videoInfos.get(i).getMediaInfo() instanceof ImageInfo) {
                    offset += videoInfos.get(i).getTrimInfo().getDuration();
                } else {
                    break;
                }
            }
        }
        return offset;
    }

    /**
     * Captures whether the player was active before pausing, so finishTouchSeek resumes only
     * playback that was running; the timestamp feeds its tap check.
     */
    public void startTouchSeek() {
        touchSeekStartTime = System.currentTimeMillis();
        playWhenTouchSeekbar = isPlayerActive();
        isTouchSeeking = true;
        pausePlayer();
    }

    public int getWindowCount() {
        return videoInfos.size();
    }

    public void finishTouchSeek() {
        // A touch of at most 200 ms whose parked target lies within both 1% of the total and 100
        // ms of the last sent target is a tap; with a 60,000 total the 100 ms bound applies, with
        // 5000 the 50 ms bound.
        if ((System.currentTimeMillis() - touchSeekStartTime)
                <= 200 && (Math.abs(preSeekPosition - targetSeekPosition)
                <= (getTotalDuration() / 100) && Math.abs(preSeekPosition - targetSeekPosition)
                <= 100)) {
            //ignore this seek when touched down and up at the same place.
            targetSeekPosition = -1;
        }
        isTouchSeeking = false;
        if (playWhenTouchSeekbar) {
            handleTouchSeekFinish();
        }
    }

    public long getCurrentWindowOffset() {
        return getPlayedOffsetOf(currentWindowIndex);
    }

    /**
     * Reorders videoInfos only, without touching playlistSource. When index 0 is involved, image
     * items shift their trim end by dragOutMin * 1000: the item arriving at 0 grows and the one
     * leaving it shrinks, so dragOutMin 500 moves an end by 500,000.
     */
    public void swapWindows(int fromIndex, int toIndex, int dragOutMin) {

        if (fromIndex == 0) {
            if (videoInfos.get(fromIndex).getMediaInfo() instanceof ImageInfo) {
                long start = videoInfos.get(fromIndex).getTrimInfo().getEndTime();
                videoInfos.get(fromIndex).getTrimInfo().setEndTime(start - (dragOutMin * 1000));
            }
            if (videoInfos.get(toIndex).getMediaInfo() instanceof ImageInfo) {
                long start = videoInfos.get(toIndex).getTrimInfo().getEndTime();
                videoInfos.get(toIndex).getTrimInfo().setEndTime(start + (dragOutMin * 1000));
            }
        } else if (toIndex == 0) {
            if (videoInfos.get(fromIndex).getMediaInfo() instanceof ImageInfo) {
                long start = videoInfos.get(fromIndex).getTrimInfo().getEndTime();
                videoInfos.get(fromIndex).getTrimInfo().setEndTime(start + (dragOutMin * 1000));
            }
            if (videoInfos.get(toIndex).getMediaInfo() instanceof ImageInfo) {
                long start = videoInfos.get(toIndex).getTrimInfo().getEndTime();
                videoInfos.get(toIndex).getTrimInfo().setEndTime(start - (dragOutMin * 1000));
            }
        }

        Collections.swap(videoInfos, fromIndex, toIndex);
        // The current window follows toIndex, and the listener gets that window's global start.
        currentWindowIndex = toIndex;
        if (listener != null) {
            listener.onBufferingUpdate(getCumulativeDuration(toIndex - 1));
        }
    }

    @Override
    public void onSeekStarted(AnalyticsListener.EventTime eventTime) {
        // Any player seek, including one not sent through this wrapper, marks a seek in flight so
        // later requests are parked until READY.
        currentWindowIndex = eventTime.windowIndex;
        playState = STATUS_SEEKING;
        targetPlayState = STATUS_TARGET_SEEKING;
        handler.removeMessages(MSG_QUERY_PROGRESS);
        onPlayerResumed();
    }

    @Override
    public void onDroppedVideoFrames(AnalyticsListener.EventTime eventTime, int reason, long position) {
    }

    @Override
    public void onSeekProcessed(AnalyticsListener.EventTime eventTime) {
    }

    @Override
    public void onRepeatModeChanged(AnalyticsListener.EventTime eventTime, int repeatMode) {
    }

    @Override
    public void onLoadStarted(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo,
                  MediaLoadData mediaLoadData) {
    }

    @Override
    public void onDrmKeysLoaded(AnalyticsListener.EventTime eventTime) {

    }

    @Override
    public void onDecoderEnabled(AnalyticsListener.EventTime eventTime, int totalLoadTimeMs, com.google.android.exoplayer2.decoder.DecoderCounters decoderCounters) {
    }

    @Override
    public void onDrmSessionAcquired(AnalyticsListener.EventTime eventTime) {
        AnalyticsListener.super.onDrmSessionAcquired(eventTime);
    }

    /**
     * Global start of a window: single-loop mode sums full durations of earlier windows, a video
     * sums earlier trimmed durations, an image takes the cumulative end of the nearest earlier
     * video or 0. Video 3000, image 2000, image 1000: window 2 gives 3000.
     */
    public long getPlayedOffsetOf(int window) {
        long offset = 0;
        boolean isVideo = videoInfos.get(window).getMediaInfo() instanceof VideoInfo;
        if (loopingSingle) {
            for (int i = 0; i < window; i++) {
                offset += videoInfos.get(i).getMediaInfo().getDuration();
            }
            return offset;
        } else if (isVideo) {
            return getCumulativeDuration(window - 1);
        } else {
            //images take the offset up to the closest preceding video clip
            for (int i = window - 1; i >= 0; i--) {
                if (videoInfos.get(i).getMediaInfo() instanceof VideoInfo) {
                    return getCumulativeDuration(i);
                }
            }
        }
        return offset;
    }

    @Override
    public void onDrmKeysRestored(AnalyticsListener.EventTime eventTime) {

    }

    /**
     * Sums full media durations, ignoring trim ranges, unlike getTotalDuration.
     */
    public int getTotalOriginalDuration() {
        int duration = 0;
        for (EditMediaItem info : videoInfos) {
            duration += info.getMediaInfo().getDuration();
        }
        return duration;
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(AnalyticsListener.EventTime eventTime, int playbackSuppressionReason) {

    }

    /**
     * Stores new trim bounds and, with reload, seeks to the new start in milliseconds; the
     * playlist sources keep their earlier clipping until they are rebuilt.
     */
    public void updateWindowClipping(int window, long startTimeUs, long endTimeUs, boolean reload) {
        videoInfos.get(window).getTrimInfo().setStartTime(startTimeUs);
        videoInfos.get(window).getTrimInfo().setEndTime(endTimeUs);
        if (reload) {
            seekToWindowPosition(window, startTimeUs / 1000);
        }
    }

    @Override
    public void onUpstreamDiscarded(AnalyticsListener.EventTime eventTime, MediaLoadData mediaLoadData) {

    }

    @Override
    public void onBandwidthEstimate(AnalyticsListener.EventTime eventTime, int trackType, long totalBufferedDurationMs, long bitrateEstimate) {
    }

    @Override
    public void onLoadCompleted(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo,
                  MediaLoadData mediaLoadData) {
    }

    @Override
    public void onLoadCanceled(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo,
                  MediaLoadData mediaLoadData) {
    }

    @Override
    public void onDecoderInputFormatChanged(AnalyticsListener.EventTime eventTime, int trackType, Format format) {
    }

    @Override
    public void onDecoderInitialized(AnalyticsListener.EventTime eventTime, int trackType, String decoderName, long initializationDurationMs) {
    }

    @Override
    public void onPositionDiscontinuity(AnalyticsListener.EventTime eventTime, int reason) {
        // reason 0: period transition, playback moved on to the next window
        if (reason == 0) {
            currentWindowIndex = eventTime.windowIndex;
            // A transition into window 0 is handled as the end of a pass through the list; with
            // either loop flag the state returns to playing and polling restarts.
            if (currentWindowIndex == 0) {
                onPlaybackEnded();
                if (looping || loopingSingle) {
                    //Playback will reset to start point
                    playState = STATUS_PLAYING;
                    targetPlayState = STATUS_PLAYING;
                    handler.sendEmptyMessage(MSG_QUERY_PROGRESS);
                    if (listener != null) {
                        listener.onPrepared();
                    }
                }
            }
            if (listener != null) {
                //在这里通过onVideoSizeChanged方法传递片段变化的信号
                listener.onVideoSizeChanged(currentWindowIndex, true);
            }
        }
    }

    @Override
    public void onDrmSessionManagerError(AnalyticsListener.EventTime eventTime, Exception e) {
    }

    @Override
    public void onDrmKeysRemoved(AnalyticsListener.EventTime eventTime) {
        AnalyticsListener.super.onDrmKeysRemoved(eventTime);
    }

    @Override
    public void onDrmSessionReleased(AnalyticsListener.EventTime eventTime) {

    }

    /**
     * Sum of trimmed durations: the length of the global timeline that seeks are clamped to.
     */
    public int getTotalDuration() {
        int duration = 0;
        for (EditMediaItem info : videoInfos) {
            duration += info.getTrimInfo().getDuration();
        }
        return duration;
    }

    @Override
    public void onPlaybackParametersChanged(AnalyticsListener.EventTime eventTime, PlaybackParameters playbackParameters) {
    }

    @Override
    public void onLoadingChanged(AnalyticsListener.EventTime eventTime, boolean isLoading) {
    }

    @Override
    public void onAudioUnderrun(AnalyticsListener.EventTime eventTime, int state, long loadDurationMs, long totalLoadDurationMs) {
    }

    @Override
    public void onLoadError(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo,
                  MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
    }

    @Override
    public void onDecoderDisabled(AnalyticsListener.EventTime eventTime, int state, com.google.android.exoplayer2.decoder.DecoderCounters decoderCounters) {
    }

    @Override
    public void onMetadata(AnalyticsListener.EventTime eventTime, Metadata metadata) {
    }

    @Override
    public void onTimelineChanged(AnalyticsListener.EventTime eventTime, int reason) {
    }

    /**
     * Starts the loading state, drops parked seeks, releases the player and prepares a new one
     * later on the main looper. releasePlayer clears playWhenReady, so the new player starts
     * paused unless it is set again before the posted prepare runs.
     */
    public void reloadVideoInfos(List<EditMediaItem> infos, boolean reload) {
        isLoadingSource = true;
        if (listener != null) {
            listener.onLoadingStatusChanged(IMediaPlayerListener.LoadingStatue.START);
        }
        if (infos != videoInfos) {
            setVideoInfoList(infos);
        }
        // Parked targets belong to the player about to be released.
        if (targetPlayState == STATUS_TARGET_SEEKING) {
            targetSeekPosition = -1;
            targetRealSeekPosition = -1;
        }
        releasePlayer();
        if (reload) {
            currentPosition = 0;
        } else {
            // The saved position becomes the current item's trim start: 2,500,000 gives 2500.
            currentPosition = (int) (infos.get(currentWindowIndex).getTrimInfo().getStartTime() / 1000);
        }
        prepareAsync(reload);
    }

    public int getCurrentTrimStartSeconds() {
        // Same conversion as the trim-start targets handleTouchSeekFinish passes to
        // seekWithinWindow.
        return (int) (videoInfos.get(currentWindowIndex).getTrimInfo().getStartTime() / 1000);
    }

    public float getVolume() {
        if (player != null) {
            // The player's live volume, which reads 0 while muted; the stored level is only used
            // without a player.
            return player.getVolume();
        }
        return volume;
    }

    @Override
    public void onPlayerStateChanged(AnalyticsListener.EventTime eventTime, boolean playWhenReady, int playbackState) {
        String stateString;
        switch (playbackState) {
            // Clears playAfterSeek, closes any in-flight seek, runs first-frame handling if it has
            // not run yet, then ends or loops playback.
            case Player.STATE_ENDED:
                stateString = "ExoPlayer.STATE_ENDED-";
                playAfterSeek = false;
                if (targetPlayState == STATUS_TARGET_SEEKING) {
                    onPlayerResumed();
                }
                onRenderedFirstFrame(null, null, 0);
                onPlaybackEnded();
                break;
            case Player.STATE_READY:
                stateString = "ExoPlayer.STATE_READY-";
                if (targetPlayState == STATUS_TARGET_SEEKING) {
                    // The in-flight mark must be cleared before replaying a parked target, or the
                    // replayed seek would be parked again. A parked global target wins over an
                    // in-window one.
                    targetPlayState = playWhenReady ?
                            STATUS_PLAYING : STATUS_PAUSED;
                    if (targetSeekPosition != -1) {
                        seekToGlobalPosition(targetSeekPosition);
                    } else if (targetRealSeekPosition != -1) {
                        seekWithinWindow(targetRealSeekPosition);
                    } else if (!isTouchSeeking) {
                        if (playAfterSeek) {
                            handler.removeMessages(MSG_QUERY_PROGRESS);
                            handler.sendEmptyMessage(MSG_QUERY_PROGRESS);
                            player.setPlayWhenReady(true);
                            if (listener != null) {
                                listener.onPrepared();
                            }
                        }
                    }
                } else {
                    targetPlayState = playWhenReady ?
                            STATUS_PLAYING : STATUS_PAUSED;
                }
                break;
            case Player.STATE_BUFFERING:
                stateString = "ExoPlayer.STATE_BUFFERING-";
                break;
            case Player.STATE_IDLE:
                stateString = "ExoPlayer.STATE_IDLE-";
                break;
            default:
                stateString = "UNKNOWN_STATE-";
                break;
        }
        String logMsg = "change state to : " + stateString + ", playWhenReady: "
                + playWhenReady;
    }

    public void onMediaPeriodCreated(AnalyticsListener.EventTime eventTime) {

    }

    public void onMediaPeriodReleased(AnalyticsListener.EventTime eventTime) {

    }

    @Override
    public void onVolumeChanged(AnalyticsListener.EventTime eventTime, float playbackSpeed) {
        AnalyticsListener.super.onVolumeChanged(eventTime, playbackSpeed);
    }

    @Override
    public void onTracksChanged(AnalyticsListener.EventTime eventTime, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    public void prepareAsync(boolean reload) {
        // Posted to the main looper, so the player is built after the caller's current work, such
        // as the releasePlayer in reloadVideoInfos, has finished.
        handler.post(new Runnable() {
            @Override
            public void run() {
                preparePlayer(reload);
            }
        });
    }

    @Override
    public void onDownstreamFormatChanged(AnalyticsListener.EventTime eventTime, MediaLoadData mediaLoadData) {
    }

    public void markPlaying() {
        // Sets both states to STOPPED, so the next progress tick ends polling.
        playState = STATUS_STOPPED;
        targetPlayState = STATUS_STOPPED;
    }

    @Override
    public void onSurfaceSizeChanged(AnalyticsListener.EventTime eventTime, int width, int height) {
        AnalyticsListener.super.onSurfaceSizeChanged(eventTime, width, height);
    }

    @Override
    public void onShuffleModeChanged(AnalyticsListener.EventTime eventTime, boolean shuffleModeEnabled) {
    }

    public boolean isFirstFrameRendered() {
        return firstFrameRendered;
    }

    public boolean isLoadingSource() {
        return isLoadingSource;
    }

    public boolean isLooping() {
        return looping;
    }

    public boolean isLoopingSingle() {
        return loopingSingle;
    }

    public void setRewindPending(boolean rewindPending) {
        this.rewindPending = rewindPending;
    }

    public boolean isPlaying() {
        return playState == STATUS_STOPPED;
    }

    /**
     * True when the player is buffering or ready and its play flag is set, whether it is already
     * playing or about to start.
     */
    public boolean isPlayerActive() {
        if (player == null) {
            return false;
        } else {
            int playerState = player.getPlaybackState();
            return (playerState == Player.STATE_BUFFERING || playerState == Player.STATE_READY) &&
                    player.getPlayWhenReady();
        }
    }

    public void resetPlaybackPosition() {
        // Only one of the two calls acts, depending on API level; the saved position is then reset
        // so the next prepare starts at window 0.
        releasePlayerOnLegacyApi();
        releasePlayerOnModernApi();
        currentWindowIndex = 0;
        currentPosition = 0;
    }
}
