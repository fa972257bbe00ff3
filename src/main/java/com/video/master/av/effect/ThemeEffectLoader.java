/*
 * Works on its own thread over a copy of the editor's items, summing each item's trimmed and
 * played lengths and having retime write a re-timed MP4 beside the source of each video item not
 * at normal speed. retime passes the compressed samples of the first video track from
 * MediaExtractor to MediaMuxer without decoding, changing only their timestamps. The paths and the
 * edit's speed are then posted to the main thread.
 */
package com.video.master.av.effect;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;

import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.data.TrimInfo;
import com.video.master.function.edit.data.VideoInfo;
import com.video.master.utils.logging.DebugLog;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Before an edit is saved, makes a copy of every video clip played at another speed: the clip's
 * trimmed range with its frame times divided by the speed (the video track only; the sound of a
 * re-timed clip is left out). Clips at normal speed keep their own file.
 */
public class ThemeEffectLoader {
    public static final ThemeEffectLoader INSTANCE = new ThemeEffectLoader();
    private static final String TAG = "ThemeEffectLoader";

    public interface Callback {
        /**
         * On the main thread.
         *
         * @param paths one file per edit item, in order
         * @param speed the whole edit's speed: original length over played length
         */
        void onLoaded(boolean success, List<String> paths, float speed);
    }

    private ThemeEffectLoader() {
    }

    public void load(final Callback callback) {
        // The list is copied here, before the thread starts, so later changes to the manager's
        // list do not shift this pass.
        final List<EditMediaItem> items = new ArrayList<>(VideoEditDataManager.getInstance().getEditItems());
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> paths = new ArrayList<>();
                long originalUs = 0;
                long playedUs = 0;
                boolean success = true;
                for (EditMediaItem item : items) {
                    TrimInfo trim = item.getTrimInfo();
                    String path = item.getMediaInfo().getPath();
                    originalUs += trim.getEndTime() - trim.getStartTime();
                    // Example: a trim of 2,000,000 to 8,000,000 at speed 2 adds 6,000,000 to
                    // originalUs and 3,000,000 to playedUs; the cast drops any fraction.
                    playedUs += (long) ((trim.getEndTime() - trim.getStartTime()) / trim.getSpeed());
                    if (item.getMediaInfo() instanceof VideoInfo && !trim.isNormalSpeed()) {
                        File out = new File(new File(path).getParentFile(), "speed_" + System.nanoTime() + ".mp4");
                        try {
                            retime(path, out.getPath(), trim.getStartTime(), trim.getEndTime(), trim.getSpeed());
                            path = out.getPath();
                        } catch (IOException | RuntimeException e) {
                            // The item keeps its source path, so the list still has one entry per
                            // item; the remaining items are still processed.
                            DebugLog.error(TAG, "speed copy of " + path + " failed: " + e);
                            success = false;
                        }
                    }
                    paths.add(path);
                }
                final boolean ok = success;
                // Example: 6 s at speed 2 plus 4 s at normal speed gives 10 s over 7 s, about
                // 1.43; an empty list or zero played length gives 1.
                final float speed = playedUs > 0 ? originalUs / (float) playedUs : 1f;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(ok, paths, speed);
                    }
                });
            }
        }, TAG).start();
    }

    /**
     * Copies the video samples from the key frame at or before startUs to endUs, stamped
     * (time - first time) / speed.
     */
    static void retime(String input, String output, long startUs, long endUs, float speed) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(input);
            int track = -1;
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                format = extractor.getTrackFormat(i);
                if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                    track = i;
                    break;
                }
            }
            if (track < 0) {
                throw new IOException("no video track in " + input);
            }
            extractor.selectTrack(track);
            // Starting on the sync frame at or before startUs lets the copy decode from its first
            // sample; frames before startUs are kept too.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            muxer = new MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                muxer.setOrientationHint(format.getInteger(MediaFormat.KEY_ROTATION));
            }
            int outTrack = muxer.addTrack(format);
            muxer.start();
            int size = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                    ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1024 * 1024;
            ByteBuffer buffer = ByteBuffer.allocate(size);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long base = -1;
            while (true) {
                int read = extractor.readSampleData(buffer, 0);
                long time = extractor.getSampleTime();
                // A negative read is the end of the track; when endUs is not after startUs there
                // is no end limit and everything to the end is copied.
                if (read < 0 || (endUs > startUs && time > endUs)) {
                    break;
                }
                if (base < 0) {
                    base = time;
                }
                // Example: base 1,000,000, time 3,000,000, speed 2 stamps 1,000,000, so the first
                // sample copied is time zero; the sample flags go along so key frames stay marked.
                info.set(0, read, (long) ((time - base) / speed), extractor.getSampleFlags());
                muxer.writeSampleData(outTrack, buffer, info);
                if (!extractor.advance()) {
                    break;
                }
            }
            // stop only runs once every sample is written; the finally block frees the extractor
            // and any muxer whether or not it got here.
            muxer.stop();
        } finally {
            extractor.release();
            if (muxer != null) {
                muxer.release();
            }
        }
    }
}
