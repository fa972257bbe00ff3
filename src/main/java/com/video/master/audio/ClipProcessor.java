/*
 * Cuts music clips into PCM files on a shared single-thread executor, so batches from separate
 * processClips calls run one after another. For each clip, cut calls decodeToPcm, which writes
 * only the frames inside the range through writeInRange. cut then calls convertPcm, which reads
 * with readFully, and finally renames or passes the file on. The ".src" and ".cvt" files in the
 * clip's temp dir hold the middle stages and are deleted afterwards. Listener callbacks run on the
 * worker thread.
 */
package com.video.master.audio;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import app.media.audio.pcm.convert.ChannelConverter;

import com.video.master.utils.logging.DebugLog;

import net.surina.soundtouch.SoundTouch;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Cuts music clips to raw PCM files: each clip's range of its source is decoded, converted to
 * the clip's channel count and sample width, scaled by its volume and resampled to its rate.
 * Clips are cut one after another on a worker thread; the listener hears about each clip and,
 * at the end, about all of them.
 */
public class ClipProcessor {
    private static final String TAG = "ClipProcessor";
    /**
     * Wait of 10 ms for each codec buffer dequeue.
     */
    private static final long TIMEOUT_US = 10000;
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static void processClips(final List<Clip> clips, final ClipListener listener) {
        // The list is copied, so changes the caller makes after this call do not affect the batch.
        final List<Clip> work = new ArrayList<>(clips);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < work.size(); i++) {
                    // Checked only before each clip, so an interrupt stops the batch between
                    // clips, never inside one.
                    if (Thread.currentThread().isInterrupted()) {
                        listener.onClipInterrupted();
                        return;
                    }
                    Clip clip = work.get(i);
                    try {
                        cut(clip);
                        listener.onClipFinished(clip);
                    } catch (IOException | RuntimeException e) {
                        DebugLog.error(TAG, "clip " + clip.sourcePath + " failed: " + e);
                        listener.onClipError(clip, e);
                    }
                    // Progress counts failed clips too; four clips report 0.25, 0.5, 0.75 and 1.
                    // An empty list goes straight to onAllClipsFinished.
                    listener.onProgress((i + 1) / (float) work.size());
                }
                listener.onAllClipsFinished();
            }
        });
    }

    static void cut(Clip clip) throws IOException {
        File dir = new File(clip.tempDir);
        dir.mkdirs();
        File decoded = new File(dir, clip.outputPath + ".src");
        File converted = new File(dir, clip.outputPath + ".cvt");
        try {
            // Multiplying by 1000L keeps the microsecond values in long, so large millisecond
            // ranges cannot overflow int. For example, 1500 ms becomes 1,500,000 µs.
            int[] format = decodeToPcm(clip.sourcePath, clip.startMs * 1000L, clip.endMs * 1000L, decoded);
            int sampleRate = clip.sampleRate;
            int bitWidth = clip.bitWidth;
            // The source channel count comes from the decoder (format[1]); the target is the
            // clip's channel count.
            convertPcm(decoded, converted, format[1], clip.channels, bitWidth, clip.volume);
            File output = new File(clip.getOutputPath());
            // When the decoded rate differs from the clip's rate, the converted file goes to
            // SoundTouch's c with both rates, the width and the channels. Otherwise it is simply
            // renamed to the output path.
            if (format[0] != sampleRate) {
                new SoundTouch().c(converted.getPath(), output.getPath(), format[0], sampleRate, bitWidth, clip.channels);
            } else if (!converted.renameTo(output)) {
                throw new IOException("cannot write " + output);
            }
        } finally {
            // These run on every path. After a successful rename, converted no longer exists and
            // its delete does nothing.
            decoded.delete();
            converted.delete();
        }
    }

    /**
     * Decodes the first audio track of path from startUs to endUs (to its end when endUs is not
     * past startUs) into 16-bit little-endian PCM.
     *
     * @return the decoded sample rate and channel count
     */
    static int[] decodeToPcm(String path, long startUs, long endUs, File out) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(out))) {
            extractor.setDataSource(path);
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat track = extractor.getTrackFormat(i);
                // The first track whose MIME type starts with "audio/" is used.
                if (track.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = track;
                    break;
                }
            }
            if (format == null) {
                throw new IOException("no audio track in " + path);
            }
            int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            // An end not past the start means the end of the file.
            long end = endUs > startUs ? endUs : Long.MAX_VALUE;
            if (startUs > 0) {
                // Seeking lands on a sync sample at or before startUs; writeInRange then trims the
                // leading frames.
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            }
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            decoder.configure(format, null, null, 0);
            decoder.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            while (true) {
                if (!inputDone) {
                    int in = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        int size = extractor.readSampleData(decoder.getInputBuffer(in), 0);
                        long time = extractor.getSampleTime();
                        // Input ends at the end of the data or at the first sample past end, by
                        // sending an empty end-of-stream buffer.
                        if (size < 0 || time > end) {
                            decoder.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(in, 0, size, time, 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat outFormat = decoder.getOutputFormat();
                    // The rate and channels reported by the decoder replace the container's
                    // values, and the last ones seen are returned.
                    sampleRate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    channels = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                } else if (outIndex >= 0) {
                    ByteBuffer data = decoder.getOutputBuffer(outIndex);
                    if (data != null && info.size > 0) {
                        writeInRange(os, data, info, startUs, end, sampleRate, channels);
                    }
                    decoder.releaseOutputBuffer(outIndex, false);
                    // The loop ends only when the decoder outputs its end-of-stream flag. Other
                    // negative indices, such as a timeout, just loop again.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
            return new int[]{sampleRate, channels};
        } finally {
            // The extractor and decoder are released even when decoding throws. The output stream
            // is closed by the try-with-resources.
            extractor.release();
            if (decoder != null) {
                decoder.release();
            }
        }
    }

    /**
     * Writes the frames of one decoded buffer that fall inside [startUs, endUs].
     */
    private static void writeInRange(OutputStream os, ByteBuffer data, MediaCodec.BufferInfo info,
            long startUs, long endUs, int sampleRate, int channels) throws IOException {
        // The frame size assumes 16-bit decoder output. For example, at 44100 Hz stereo, frameSize
        // is 4, and a 4096-byte buffer holds 1024 frames. With presentation time 1,000,000 µs and
        // start 1,010,000 µs, first is 441 and last is 1024, so 583 frames (2332 bytes) are
        // written from offset plus 1764.
        int frameSize = 2 * channels;
        int frames = info.size / frameSize;
        long first = Math.max(0, (startUs - info.presentationTimeUs) * sampleRate / 1000000L);
        long last = Math.min(frames, (endUs - info.presentationTimeUs) * sampleRate / 1000000L);
        // With an open end, (Long.MAX_VALUE - pts) * sampleRate would overflow, so all frames are
        // taken instead.
        if (endUs == Long.MAX_VALUE) {
            last = frames;
        }
        // This also covers a buffer that lies wholly before the start, where first is at least
        // frames.
        if (last <= first) {
            return;
        }
        byte[] bytes = new byte[(int) (last - first) * frameSize];
        data.position(info.offset + (int) first * frameSize);
        data.get(bytes);
        os.write(bytes);
    }

    /**
     * Streams 16-bit PCM from in to out in the given channel count and sample width, scaled by
     * volume (1 keeps it).
     */
    static void convertPcm(File in, File out, int srcChannels, int dstChannels, int dstBitWidth, float volume)
            throws IOException {
        // The buffer holds 4096 frames of 16-bit samples at the source channel count.
        byte[] buffer = new byte[4096 * 2 * srcChannels];
        try (InputStream is = new BufferedInputStream(new FileInputStream(in));
             OutputStream os = new BufferedOutputStream(new FileOutputStream(out))) {
            int read;
            while ((read = readFully(is, buffer)) > 0) {
                // Trailing bytes that do not make a whole frame are dropped. For example, in
                // stereo a 4099-byte read gives a 4096-byte chunk. Only the last read can be
                // short, because readFully fills the buffer until end of stream.
                byte[] chunk = new byte[read - read % (2 * srcChannels)];
                System.arraycopy(buffer, 0, chunk, 0, chunk.length);
                if (volume != 1f) {
                    for (int i = 0; i + 1 < chunk.length; i += 2) {
                        // The sample is read as a little-endian signed 16-bit value. For example,
                        // bytes 0x10 and 0xFF give -240, and volume 0.5 writes -120 back as 0x88
                        // and 0xFF.
                        int sample = (short) ((chunk[i] & 0xff) | (chunk[i + 1] << 8));
                        // The result is clamped to the 16-bit range, so 30000 at volume 1.5
                        // becomes 32767 instead of wrapping.
                        sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(sample * volume)));
                        chunk[i] = (byte) sample;
                        chunk[i + 1] = (byte) (sample >> 8);
                    }
                }
                chunk = ChannelConverter.convertChannels(srcChannels, dstChannels, 2, chunk);
                // Dividing by 8 gives bytes per sample: 16 bits gives 2 and 8 bits gives 1.
                chunk = ChannelConverter.convertBitWidth(2, dstBitWidth / 8, chunk);
                os.write(chunk);
            }
        }
    }

    private static int readFully(InputStream is, byte[] buffer) throws IOException {
        int total = 0;
        int read;
        // Reads until the buffer is full or the stream ends. It returns 0 only at end of stream,
        // which ends convertPcm's loop.
        while (total < buffer.length && (read = is.read(buffer, total, buffer.length - total)) > 0) {
            total += read;
        }
        return total;
    }

    /**
     * One range of a music file to cut, and the PCM it is turned into.
     */
    public static class Clip {
        String sourcePath;
        String outputPath;
        String tempDir;
        /**
         * The default volume of 1 makes convertPcm skip scaling.
         */
        float volume = 1f;
        int bitWidth = 16;
        int sampleRate = 44100;
        int channels = 2;
        /**
         * Both ends default to 0, which means the whole file.
         */
        int startMs;
        int endMs;

        public static Clip create() {
            return new Clip();
        }

        public void setSourcePath(String sourcePath) {
            this.sourcePath = sourcePath;
        }

        /**
         * File name of the cut PCM inside the temp dir.
         */
        public void setOutputPath(String outputPath) {
            this.outputPath = outputPath;
        }

        public void setTempDir(String tempDir) {
            this.tempDir = tempDir;
        }

        public void setVolume(float volume) {
            this.volume = volume;
        }

        /**
         * @param bitWidth bits per output sample (8 or 16)
         */
        public void setBitWidth(int bitWidth) {
            this.bitWidth = bitWidth;
        }

        /**
         * @param sampleRate output sample rate in Hz
         */
        public void setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
        }

        public void setChannels(int channels) {
            this.channels = channels;
        }

        /**
         * Range in milliseconds of the source; an end not past the start means to its end.
         */
        public void setRange(int startMs, int endMs) {
            this.startMs = startMs;
            this.endMs = endMs;
        }

        /**
         * Full path of the cut PCM file.
         */
        public String getOutputPath() {
            // The path is tempDir joined with outputPath, the same place cut writes its result.
            return new File(tempDir, outputPath).getPath();
        }
    }

    /**
     * Every callback runs on the worker thread.
     */
    public interface ClipListener {
        /**
         * The worker was stopped before all clips were cut; onAllClipsFinished does not follow.
         */
        void onClipInterrupted();

        /**
         * Called with the clip and its exception; onProgress still follows for that clip.
         */
        void onClipError(Clip clip, Exception error);

        /**
         * Called once the clip's output file has been written.
         */
        void onClipFinished(Clip clip);

        /**
         * Share of the clips done, 0..1.
         */
        void onProgress(float progress);

        void onAllClipsFinished();
    }
}
