/*
 * Plays a list of MusicEditInfo clips as one continuous track on an ExoPlayer instance. prepare
 * passes the clips through transformClips and clips each entry to its start and end times, from a
 * file or a raw resource. It joins them into a ConcatenatingMediaSource and keeps the filtered
 * list as playlist, so playlist positions are player window indices. start builds the source only
 * when none exists; clearClips drops it so the next start rebuilds. A player listener keeps the
 * playing and ended flags current, and seekTo turns a millisecond position into a window index
 * plus an offset.
 */
package com.video.master.audio;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.RawRes;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.video.master.application.WowApplication;
import com.video.master.ui.MusicEditInfo;
import com.video.master.utils.ListUtils;
import com.video.master.utils.file.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AudioPlayer {

    // 音频片段列表
    protected List<MusicEditInfo> clips = new ArrayList<>();
    // 实际播放列表
    private List<MusicEditInfo> playlist;

    protected DefaultDataSourceFactory dataSourceFactory;
    protected Context context;
    protected SimpleExoPlayer player;

    /**
     * Null means no source has been built since construction or the last clearClips;
     * ensurePrepared uses that to decide whether to prepare.
     */
    private MediaSource mediaSource;
    /**
     * Written only by the player listener, except that start also clears ended at once.
     */
    private boolean playing;
    private boolean ended;

    public AudioPlayer(Context context) {
        this.context = context;
        this.initPlayer();
    }

    private MediaSource createClip(Uri uri, long startPosMs, long endPosMs) {

        // Negative bounds are clamped to 0. Callers in this class already pass microseconds
        // despite the parameter names.
        final long start = startPosMs < 0 ? 0 : startPosMs;
        final long end = endPosMs < 0 ? 0 : endPosMs;

        ProgressiveMediaSource extractorMediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(uri);
        return new ClippingMediaSource(extractorMediaSource, start, end);

    }

    private MediaSource createClipFromFile(String path, long startPosMs, long endPosMs) {
        return createClip(Uri.fromFile(new File(path)), startPosMs, endPosMs);
    }

    private MediaSource buildMediaSource(List<MusicEditInfo> infos) {
        // Rebuilt on every call, replacing any earlier playlist.
        playlist = transformClips(infos);

        List<MediaSource> mediaSources = new ArrayList<>();

        for (Iterator<MusicEditInfo> iterator = playlist.iterator(); iterator.hasNext(); ) {
            MusicEditInfo info = iterator.next();
            String path = info.getPath();

            // Entries without a readable, non-empty file are removed from playlist itself, so
            // window indices match the concatenated sources. Flagged raw-resource entries, whose
            // path is a resource id, stay and are played from the resource.
            if (!info.isFlagged() && (TextUtils.isEmpty(path) || !FileUtils.isFileNonEmpty(path))) {

                iterator.remove();
                continue;
            }

            // Millisecond times are multiplied by 1000 into the microsecond units
            // ClippingMediaSource takes, for example 2500 ms becomes 2,500,000. The product is
            // computed in long, so times past 35 minutes do not overflow.
            long startPosMs = info.getClipStartTimeMs() * 1000L;
            long endPosMs = info.getClipEndTimeMs() * 1000L;

            MediaSource mediaSource;
            if (info.isFlagged()) {
                mediaSource = createRawClip(info.getRawResId(), startPosMs, endPosMs);
                mediaSources.add(mediaSource);
            } else {
                if (FileUtils.isFileNonEmpty(path)) {
                    mediaSource = createClipFromFile(path, startPosMs, endPosMs);
                    mediaSources.add(mediaSource);
                }
            }

        }
        // 拼接片段
        ConcatenatingMediaSource concatenatedSource = new ConcatenatingMediaSource();
        concatenatedSource.addMediaSources(mediaSources);
        return concatenatedSource;
    }

    /**
     * Opens the raw resource once only to learn its resolved URI. If opening fails, uri stays null
     * and is still handed to createClip.
     */
    private MediaSource createRawClip(@RawRes int rawResId, long startPosMs, long endPosMs) {

        DataSpec dataSpec = new DataSpec(RawResourceDataSource.buildRawResourceUri(rawResId));

        RawResourceDataSource rawDataSource = new RawResourceDataSource(WowApplication.getApp());
        Uri uri = null;
        try {
            rawDataSource.open(dataSpec);
            uri = rawDataSource.getUri();
        } catch (RawResourceDataSource.RawResourceDataSourceException e) {
            e.printStackTrace();
        }

        return createClip(uri, startPosMs, endPosMs);
    }

    /**
     * 获取播放列表
     */
    public List<MusicEditInfo> getPlaylist() {
        return playlist;
    }

    /**
     * 播放器是否准备好了，准备好了才能开始播放
     */
    private void ensurePrepared() {
        if (mediaSource == null) {
            prepare();
        }
    }

    private void initPlayer() {
        // The second argument of DefaultDataSourceFactory is the user-agent string it sends.
        player = new SimpleExoPlayer.Builder(context).setTrackSelector(new DefaultTrackSelector()).build();
        dataSourceFactory = new DefaultDataSourceFactory(context, "audio/mpeg");
        player.addListener(new com.google.android.exoplayer2.Player.EventListener() {

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                // 4: playback has ended
                ended = playbackState == 4;
                // playing is true only while playback is requested and the state is not ended, so
                // reaching the end clears it even though playWhenReady stays true.
                playing = playWhenReady && playbackState != 4;
            }
        });
    }

    /**
     * Exceptions from the player are printed and swallowed, so callers never see a failure here.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        try {
            player.setPlayWhenReady(playWhenReady);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置音量大小，0~1之间
     */
    public void setVolume(@FloatRange(from = 0, to = 1) float volume) {
        // Out-of-range values are clamped before reaching the player, for example 1.5 becomes 1
        // and -0.2 becomes 0.
        if (volume < 0) volume = 0;
        else if (volume > 1) volume = 1;
        player.setVolume(volume);
    }

    /**
     * 开始播放
     */
    public void play() {
        this.start();
    }

    /**
     * 停止播放
     */
    public void stop() {
        this.pause();
        // Seeks to 0 in the current window, which is the start of the current clip and not
        // necessarily the first one.
        player.seekTo(0L);
    }

    /**
     * 通过毫秒数获取播放列表的index
     */
    public int indexForPosition(int msec) {
        if (ListUtils.isEmpty(playlist))
            return 0;

        long delta = 0;
        int count = playlist.size();
        for (int i = 0; i < count; i++) {
            delta += playlist.get(i).getClipLength();
            if (delta >= msec)
                return i;
        }
        return 0;
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /**
     * Subclass hook that can reorder or replace the clips before the source is built; the default
     * returns the same list.
     */
    protected List<MusicEditInfo> transformClips(List<MusicEditInfo> infos) {
        return infos;
    }

    @NonNull
    public List<MusicEditInfo> getClips() {
        return clips;
    }

    public float getPlaybackSpeed() {
        return player.getVolume();
    }

    public boolean isEnded() {

        return ended;
    }

    public boolean isPlaying() {

        return playing;
    }

    public boolean isClipsEmpty() {
        return clips.isEmpty();
    }

    public void pause() {
        this.setPlayWhenReady(false);
    }

    public void prepare() {
        // player.prepare replaces whatever source the player held, so calling this again rebuilds
        // from the current clips.
        mediaSource = buildMediaSource(clips);
        player.prepare(mediaSource);
    }

    public void resume() {
        try {
            player.setPlayWhenReady(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearClips() {
        clips.clear();
        // The player keeps its old source; only the next start or prepare rebuilds it.
        mediaSource = null;
    }

    public void reset() {
        clips.clear();
        // Preparing with an empty list gives the player an empty concatenation, so nothing is left
        // queued.
        this.prepare();
        this.pause();

    }

    public void start() {
        ensurePrepared();
        this.setPlayWhenReady(true);

        // Cleared right away so isEnded turns false before the listener reports the new state.
        ended = false;
    }

    public void seekTo(int msecs) {
        int windowIndex = 0;
        int windowPos = 0;
        if (!ListUtils.isEmpty(playlist)) {
            windowIndex = indexForPosition(msecs);
            MusicEditInfo info = playlist.get(windowIndex);
            // The offset inside the window uses getStartPositionMs, while the index comes from
            // summed durations. The two must agree for seeks to land correctly. A negative offset
            // is clamped to 0.
            windowPos = msecs - info.getStartPositionMs();
        }
        // Window position is in milliseconds inside the chosen clip.
        seekToWindow(windowIndex, windowPos < 0 ? 0 : windowPos);
    }

    public void seekToWindow(int windowIndex, int windowPos) {
        player.seekTo(windowIndex, windowPos);
    }
}
