package com.video.master.audio;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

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
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * Puts a raw PCM sound track into a video: the video track is copied as it is, the PCM is
 * encoded to AAC (mixed first with the video's own sound when that is kept) and written beside
 * it into a new MP4.
 */
public class VideoMuxer {
    private static final String TAG = "VideoMuxer";
    private static final long TIMEOUT_US = 10000;
    private static final int AAC_BIT_RATE = 128000;

    private final String outputPath;
    private final int sampleRate;
    private final int channels;
    private final int bitWidth;
    private final WeakReference<AudioFactory.AudioCallback> callback;

    /**
     * @param sampleRate rate of the PCM in Hz
     * @param channels   channels of the PCM
     * @param bitWidth   bits per PCM sample (8 or 16)
     */
    public static VideoMuxer create(String outputPath, int sampleRate, int channels, int bitWidth,
            WeakReference<AudioFactory.AudioCallback> callback) {
        return new VideoMuxer(outputPath, sampleRate, channels, bitWidth, callback);
    }

    private VideoMuxer(String outputPath, int sampleRate, int channels, int bitWidth,
            WeakReference<AudioFactory.AudioCallback> callback) {
        this.outputPath = outputPath;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitWidth = bitWidth;
        this.callback = callback;
    }

    /**
     * Thrown when the video file has no video track (or cannot be read at all).
     */
    public static class VideoFormatErrorException extends Exception {
        VideoFormatErrorException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * @param keepVideoAudio keep the video's own sound (mixed under the PCM, or alone)
     * @param addAudio       put the PCM in; without it only the video's own sound can stay
     * @return false when writing failed
     */
    public boolean mux(File video, File pcm, boolean keepVideoAudio, boolean addAudio) throws VideoFormatErrorException {
        MediaExtractor extractor = new MediaExtractor();
        int videoIndex = -1;
        int audioIndex = -1;
        try {
            extractor.setDataSource(video.getPath());
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/") && videoIndex < 0) {
                    videoIndex = i;
                } else if (mime.startsWith("audio/") && audioIndex < 0) {
                    audioIndex = i;
                }
            }
        } catch (IOException e) {
            extractor.release();
            throw new VideoFormatErrorException("cannot read " + video, e);
        }
        if (videoIndex < 0) {
            extractor.release();
            throw new VideoFormatErrorException("no video track in " + video, null);
        }
        File temp = new File(outputPath + ".mux");
        File mixed = null;
        File pcm16 = null;
        MediaMuxer muxer = null;
        try {
            MediaFormat videoFormat = extractor.getTrackFormat(videoIndex);
            long durationUs = videoFormat.containsKey(MediaFormat.KEY_DURATION)
                    ? videoFormat.getLong(MediaFormat.KEY_DURATION) : Long.MAX_VALUE;
            muxer = new MediaMuxer(temp.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            if (videoFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                muxer.setOrientationHint(videoFormat.getInteger(MediaFormat.KEY_ROTATION));
            }
            int videoTrack = muxer.addTrack(videoFormat);
            boolean withPcm = addAudio && pcm != null && pcm.length() > 0;
            if (withPcm) {
                pcm16 = toPcm16(pcm);
                File source = pcm16;
                if (keepVideoAudio && audioIndex >= 0) {
                    mixed = mixWithVideoSound(video, pcm16);
                    source = mixed;
                }
                encodeAac(source, muxer, durationUs);
            } else if (keepVideoAudio && audioIndex >= 0) {
                int audioTrack = muxer.addTrack(extractor.getTrackFormat(audioIndex));
                muxer.start();
                copyTrack(extractor, audioIndex, muxer, audioTrack, durationUs, false);
            } else {
                muxer.start();
            }
            copyTrack(extractor, videoIndex, muxer, videoTrack, durationUs, true);
            muxer.stop();
            muxer.release();
            muxer = null;
            File out = new File(outputPath);
            out.delete();
            return temp.renameTo(out);
        } catch (IOException | RuntimeException e) {
            DebugLog.error(TAG, "mux " + video + " failed: " + e);
            return false;
        } finally {
            extractor.release();
            if (muxer != null) {
                muxer.release();
            }
            temp.delete();
            if (mixed != null) {
                mixed.delete();
            }
            if (pcm16 != null && pcm16 != pcm) {
                pcm16.delete();
            }
        }
    }

    private void reportProgress(float progress) {
        AudioFactory.AudioCallback cb = callback == null ? null : callback.get();
        if (cb != null) {
            cb.onProgress(progress);
        }
    }

    private File toPcm16(File pcm) throws IOException {
        if (bitWidth == 16) {
            return pcm;
        }
        File out = new File(outputPath + ".pcm16");
        try (InputStream in = new BufferedInputStream(new FileInputStream(pcm));
             OutputStream os = new BufferedOutputStream(new FileOutputStream(out))) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                byte[] chunk = new byte[read];
                System.arraycopy(buffer, 0, chunk, 0, read);
                os.write(ChannelConverter.convertBitWidth(bitWidth / 8, 2, chunk));
            }
        }
        return out;
    }

    /**
     * Decodes the video's sound into the PCM's format and adds it to the PCM, sample by sample
     * (clipped at the 16-bit range).
     */
    private File mixWithVideoSound(File video, File pcm16) throws IOException {
        File decoded = new File(outputPath + ".orig");
        File converted = new File(outputPath + ".origc");
        File resampled = new File(outputPath + ".origr");
        File out = new File(outputPath + ".mix");
        try {
            int[] format = ClipProcessor.decodeToPcm(video.getPath(), 0, 0, decoded);
            ClipProcessor.convertPcm(decoded, converted, format[1], channels, 16, 1f);
            File original = converted;
            if (format[0] != sampleRate) {
                new SoundTouch().c(converted.getPath(), resampled.getPath(), format[0], sampleRate, 16, channels);
                original = resampled;
            }
            try (InputStream a = new BufferedInputStream(new FileInputStream(pcm16));
                 InputStream b = new BufferedInputStream(new FileInputStream(original));
                 OutputStream os = new BufferedOutputStream(new FileOutputStream(out))) {
                int lo;
                while ((lo = a.read()) >= 0) {
                    int hi = a.read();
                    if (hi < 0) {
                        break;
                    }
                    int sample = (short) (lo | (hi << 8));
                    int lo2 = b.read();
                    int hi2 = lo2 < 0 ? -1 : b.read();
                    if (hi2 >= 0) {
                        sample += (short) (lo2 | (hi2 << 8));
                    }
                    sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample));
                    os.write(sample & 0xff);
                    os.write((sample >> 8) & 0xff);
                }
            }
            return out;
        } finally {
            decoded.delete();
            converted.delete();
            resampled.delete();
        }
    }

    /**
     * Encodes 16-bit PCM (up to the video's length) to AAC; the track is added to the muxer when
     * the encoder announces its format, and the samples are kept until the muxer is started here.
     */
    private void encodeAac(File pcm16, MediaMuxer muxer, long durationUs) throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, AAC_BIT_RATE);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16 * 1024);
        MediaCodec encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        File encoded = new File(outputPath + ".aac");
        try (InputStream in = new BufferedInputStream(new FileInputStream(pcm16));
             EncodedSamples samples = new EncodedSamples(encoded)) {
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            long totalBytes = Math.max(1, pcm16.length());
            long readBytes = 0;
            int frameSize = 2 * channels;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            int track = -1;
            while (true) {
                if (!inputDone) {
                    int index = encoder.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        ByteBuffer buffer = encoder.getInputBuffer(index);
                        buffer.clear();
                        byte[] chunk = new byte[buffer.remaining() - buffer.remaining() % frameSize];
                        int read = in.read(chunk);
                        long ptsUs = readBytes / frameSize * 1000000L / sampleRate;
                        if (read <= 0 || ptsUs >= durationUs) {
                            encoder.queueInputBuffer(index, 0, 0, ptsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            buffer.put(chunk, 0, read);
                            encoder.queueInputBuffer(index, 0, read, ptsUs, 0);
                            readBytes += read;
                            reportProgress(0.5f * readBytes / totalBytes);
                        }
                    }
                }
                int out = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    track = muxer.addTrack(encoder.getOutputFormat());
                } else if (out >= 0) {
                    ByteBuffer data = encoder.getOutputBuffer(out);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && data != null) {
                        samples.add(data, info);
                    }
                    encoder.releaseOutputBuffer(out, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
            samples.writeAfterStart(muxer, track);
        } finally {
            encoder.release();
            encoded.delete();
        }
    }

    /**
     * Encoded AAC frames parked in a file until the muxer has started (it needs every track
     * before the first sample).
     */
    private static class EncodedSamples implements AutoCloseable {
        private final File file;
        private final java.io.DataOutputStream out;
        private int count;

        EncodedSamples(File file) throws IOException {
            this.file = file;
            out = new java.io.DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
        }

        void add(ByteBuffer data, MediaCodec.BufferInfo info) throws IOException {
            byte[] bytes = new byte[info.size];
            data.position(info.offset);
            data.get(bytes);
            out.writeLong(info.presentationTimeUs);
            out.writeInt(info.flags);
            out.writeInt(bytes.length);
            out.write(bytes);
            count++;
        }

        /**
         * Starts the muxer and writes the parked frames (none without a track).
         */
        void writeAfterStart(MediaMuxer muxer, int track) throws IOException {
            out.close();
            muxer.start();
            if (track < 0) {
                return;
            }
            try (java.io.DataInputStream in = new java.io.DataInputStream(
                    new BufferedInputStream(new FileInputStream(file)))) {
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                for (int i = 0; i < count; i++) {
                    long pts = in.readLong();
                    int flags = in.readInt();
                    byte[] bytes = new byte[in.readInt()];
                    in.readFully(bytes);
                    info.set(0, bytes.length, pts, flags);
                    muxer.writeSampleData(track, ByteBuffer.wrap(bytes), info);
                }
            }
        }

        @Override
        public void close() throws IOException {
            out.close();
        }
    }

    private void copyTrack(MediaExtractor extractor, int index, MediaMuxer muxer, int track, long durationUs,
            boolean reportProgress) {
        extractor.selectTrack(index);
        extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        ByteBuffer buffer = ByteBuffer.allocate(extractor.getTrackFormat(index)
                .containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                ? extractor.getTrackFormat(index).getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1024 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            int size = extractor.readSampleData(buffer, 0);
            if (size < 0) {
                break;
            }
            long time = extractor.getSampleTime();
            info.set(0, size, time, extractor.getSampleFlags());
            muxer.writeSampleData(track, buffer, info);
            if (reportProgress && durationUs != Long.MAX_VALUE && durationUs > 0) {
                reportProgress(0.5f + 0.5f * Math.min(1f, time / (float) durationUs));
            }
            if (!extractor.advance()) {
                break;
            }
        }
        extractor.unselectTrack(index);
    }
}
