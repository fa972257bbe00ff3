/*
 * Decodes the first audio track of a source file into an in-memory PCM buffer with MediaExtractor
 * and MediaCodec, then writes the slice between the start and end times to a temporary file,
 * converted to the target channel count and bit width and scaled by the volume. When the source
 * sample rate differs from the target, the temporary file path and both rates are passed to
 * SoundTouch; otherwise the file is renamed to the output path. startCut is the entry point: it
 * reads the duration, builds the paths, clamps the end time and sets cutPercentage before cutAudio
 * runs. decodeToBuffer must run first because it sets channelCount, sampleRate, bitWidth and
 * pcmBuffer, which cutAudio and toTargetFormat then read.
 */
package com.video.master.audio;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import app.media.audio.pcm.convert.ChannelConverter;

import com.video.master.utils.MediaUtil;
import com.video.master.utils.StorageUtils;
import com.video.master.utils.logging.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;

import net.surina.soundtouch.SoundTouch;

public class AudioFactory2 {

    /**
     * Little-endian short view over pcmBuffer, created only when decoding reaches its normal end.
     */
    private ShortBuffer shortBuffer;
    /**
     * Decoded PCM bytes, filled from position 0 and grown while decoding; cutAudio moves its
     * position to the clip start.
     */
    private ByteBuffer pcmBuffer;
    private float startSec;
    private float endSec;
    /**
     * Frame count, computed as bytes / (2 * channels), so it assumes 2-byte samples.
     */
    private int sampleCount;
    private int channelCount;
    private int sampleRate;

    /**
     * Source duration from MediaUtil; a value of 0 makes startCut read the whole file and makes
     * cutAudio write no PCM.
     */
    private int durationMs;

    private int dstChannels;
    private int dstSampleRate;
    private int dstBitWidth;
    private float volume;
    private boolean keepVideoAudio;
    /**
     * Starts at 16, is replaced by the track's "bit-width" key when present, may be halved after
     * decoding, and is set to dstBitWidth once the slice is written.
     */
    private int bitWidth = 16;

    private String sourcePath;
    private String outputDir;
    private String outputName;


    private class InvalidInputException extends Exception {
        InvalidInputException(final String message) {
            super(message);
        }
    }

    /**
     * Fraction of the file's bytes after which decoding stops early; 1 means read to the end.
     */
    private float cutPercentage;

    private String tempPath;
    private String outputPath;

    /**
     * Times arrive in milliseconds and are kept as seconds; the output directory is created up
     * front so the temporary file can be opened there.
     */
    public AudioFactory2(AudioComposer.AudioCutParams musicInfo) {
        startSec = musicInfo.startMs / 1000f;
        endSec = musicInfo.endMs / 1000f;
        dstSampleRate = musicInfo.sampleRate;
        volume = musicInfo.volume;
        dstChannels = musicInfo.channels;
        dstBitWidth = musicInfo.bitWidth;
        sourcePath = musicInfo.sourcePath;
        outputDir = musicInfo.outputDir;
        outputName = musicInfo.outputName;
        keepVideoAudio = musicInfo.keepVideoAudio;
        StorageUtils.createDir(outputDir);
    }

    private void cutAudio() throws IOException, InvalidInputException {
        DebugLog.verbose("AudioCutter","Start cut");
        decodeToBuffer(new File(sourcePath));
        File tempFile = new File((tempPath));
        FileOutputStream out = new FileOutputStream(tempFile);
        // Whole seconds, truncated; it is used only in the log line below.
        int len = (int) (endSec - startSec);
        DebugLog.verbose("AudioCutter","Clip time: " + (len + 1));
        // With a zero duration the temporary file is left empty and only the rename or resample
        // step below runs.
        if (durationMs > 0) {
            boolean checkPos = true;
            // Byte offset of the first frame, assuming 2 bytes per sample: 1.5 s at 44100 Hz
            // stereo gives 66150 * 2 * 2 = 264600.
            int startOff = (int) (startSec * sampleRate) * 2 * channelCount;
            int count = (int) ((endSec - startSec) * sampleRate);
            float divideBy = 10F;

            int sampleChunkSize = 2;
            int bytesPerSamplePerChannel = sampleChunkSize * channelCount;
            // One tenth of a second of PCM: 44100 / 10 = 4410 frames * 4 bytes = 17640 bytes for
            // 16-bit stereo.
            int bytesPerInterval = (int) (sampleRate / divideBy) * bytesPerSamplePerChannel;
            byte[] bytes = new byte[bytesPerInterval];

            // Clamps the offset so a start past the decoded data leaves nothing to read instead of
            // throwing.
            if (startOff < 0) {
                pcmBuffer.position(0);
            } else if (startOff > pcmBuffer.limit()) {
                pcmBuffer.position(pcmBuffer.limit());
            } else {
                pcmBuffer.position(startOff);
            }

            int numBytesToWrite = count * channelCount * sampleChunkSize;
            int timeMs = 0;

            while (true) {
                // the remainder smaller than one interval is written after the loop
                if (numBytesToWrite < bytesPerInterval) {
                    checkPos = false;
                    break;
                }
                // Past the end of the decoded data, the tail of the chunk is zeroed so the clip is
                // padded with silence.
                if (pcmBuffer.remaining() < bytesPerInterval) {
                    for (int i = pcmBuffer.remaining(); i < bytesPerInterval; i++) {
                        bytes[i] = (byte) 0;
                    }
                    pcmBuffer.get(bytes, 0, pcmBuffer.remaining());
                } else {
                    pcmBuffer.get(bytes);
                }
                out.write(toTargetFormat(bytes));
                numBytesToWrite -= bytesPerInterval;

                // Each pass advances 100 ms (divideBy * 10), so the loop also stops once it runs
                // past the source duration.
                timeMs += (int) (divideBy * 10);
                if (!(durationMs >= (int) timeMs)) {
                    break;
                }
            }
            // The leftover is smaller than one interval, so it fits in bytes; copyOf trims the
            // array to the leftover length.
            if (!checkPos && numBytesToWrite > 0) {
                if (pcmBuffer.remaining() < numBytesToWrite) {
                    for (int i = pcmBuffer.remaining(); i < numBytesToWrite; i++) {
                        bytes[i] = (byte) 0;
                    }
                    pcmBuffer.get(bytes, 0, pcmBuffer.remaining());
                } else {
                    pcmBuffer.get(bytes, 0, numBytesToWrite);
                }
                out.write(toTargetFormat(Arrays.copyOf(bytes, numBytesToWrite)));
            }
        }

        // From here the fields describe the written data, so SoundTouch receives the destination
        // bit width and channel count.
        bitWidth = dstBitWidth;
        channelCount = dstChannels;
        // The stream is closed before the file is handed to SoundTouch or renamed.
        out.close();
        if (sampleRate != dstSampleRate) {
            DebugLog.warn("AudioCutter", " 原采样率与目标不一致， 开始重采样：mMusicSampleRate = " + sampleRate + ", mDstSampleRate = " + dstSampleRate + ", path = " + tempFile.getAbsolutePath());
            SoundTouch soundTouch = new SoundTouch();
            soundTouch.c(tempFile.getAbsolutePath(), outputPath, sampleRate, dstSampleRate, bitWidth, dstChannels);
            soundTouch.a();
            sampleRate = dstSampleRate;
            channelCount = dstChannels;
            bitWidth = dstBitWidth;
        } else {
            DebugLog.warn("AudioCutter", " 不需要重采样， mMusicSampleRate = " + sampleRate + ", mDstSampleRate = " + dstSampleRate + "， 是否包括视频原声：" + keepVideoAudio + " , path = " + tempFile.getAbsolutePath());

            // The result of renameTo is not checked.
            tempFile.renameTo(new File(outputPath));
        }
        DebugLog.info("AudioCutter","Cut success");
    }

    /**
     * Converts one piece of source PCM to the target channel count and bit width, then scales its
     * volume. The piece itself may be changed and returned.
     */
    private byte[] toTargetFormat(byte[] bytes) {
        byte[] bytes_convert;
        if (channelCount != dstChannels) {
            // Bytes per sample come from the source bitWidth, which may have been halved during
            // decoding.
            bytes_convert = ChannelConverter.convertChannels(channelCount, dstChannels, bitWidth / 8, bytes);
        } else {
            bytes_convert = bytes;
        }
        if (bitWidth != dstBitWidth) {
            bytes_convert = ChannelConverter.convertBitWidth(bitWidth / 8, dstBitWidth / 8, bytes_convert);
        }

        // Only volumes below 1 are applied; each pair of bytes is read as a signed little-endian
        // 16-bit sample, e.g. 0x00,0x40 = 16384, which at volume 0.5 becomes 8192 and is written
        // back as 0x00,0x20.
        if (volume < 1) {
            for (int i = 0; i + 1 < bytes_convert.length; i += 2) {
                int ori = (0 | ((bytes_convert[i] & 0xff) << 0));
                ori = ori | ((bytes_convert[i + 1] & 0xff) << 8);
                short ori2 = (short) ori;
                short temp = (short) (int) (ori2 * volume);
                bytes_convert[i] = (byte) temp;
                bytes_convert[i + 1] = (byte) (temp >> 8);
            }
        }
        return bytes_convert;
    }

    private void decodeToBuffer(final File sourceFile) throws IOException, InvalidInputException {
        MediaExtractor extractor = new MediaExtractor();
        // The file size is used only for progress ratios while reading and for estimating how
        // large the buffer must grow.
        int fileSize = (int) sourceFile.length();
        extractor.setDataSource(sourceFile.getPath());
        int numTracks = extractor.getTrackCount();
        int trackIndex;
        MediaFormat inputFormat = null;

        // The first track whose MIME type starts with "audio/" is selected; any later audio tracks
        // are ignored.
        for (trackIndex = 0; trackIndex < numTracks; trackIndex++) {
            inputFormat = extractor.getTrackFormat(trackIndex);
            if (inputFormat.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                extractor.selectTrack(trackIndex);
                break;
            }
        }
        // The loop reaches numTracks only when no track broke out of it.
        if (trackIndex == numTracks) {
            throw new InvalidInputException("No audio track found in " + sourceFile);
        }
        channelCount = inputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        sampleRate = inputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        if (inputFormat.containsKey("bit-width")) {
            bitWidth = inputFormat.getInteger("bit-width");
        }
        // Duration in microseconds turned into a rounded frame count: 10 s at 44100 Hz gives
        // 441000.
        int expectedFrames = (int) ((inputFormat.getLong(MediaFormat.KEY_DURATION) / 1000000.f) * sampleRate + 0.5f);
        MediaCodec decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
        decoder.configure(inputFormat, null, null, 0);
        decoder.start();
        // The buffer-array API is used, so the output array must be fetched again when
        // INFO_OUTPUT_BUFFERS_CHANGED is reported below.
        ByteBuffer decoderInputBuffers[] = decoder.getInputBuffers();
        ByteBuffer decoderOutputBuffers[] = decoder.getOutputBuffers();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        byte[] buffer = null;
        // Starts at 1 MiB and is replaced by a larger buffer whenever a decoded chunk does not
        // fit.
        pcmBuffer = ByteBuffer.allocate(1048576);
        int bytesRead = 0;
        int chunkSize = 0;
        long totalBytesDecoded = 0;
        boolean endOfInput = false, isFirst = true;
        int lastBuffer = 0;

        do {
            // feed the decoder
            int inIndex = decoder.dequeueInputBuffer(1000);
            // Both dequeue calls wait at most 1000 microseconds, so the loop keeps alternating
            // between feeding and draining.
            if (!endOfInput && inIndex >= 0) {
                decoderInputBuffers[inIndex].clear();
                chunkSize = extractor.readSampleData(decoderInputBuffers[inIndex], 0);
                // AAC: a 2-byte first sample is skipped instead of being queued
                if (isFirst && inputFormat.getString(MediaFormat.KEY_MIME).equals(
                        MediaFormat.MIMETYPE_AUDIO_AAC)
                        && chunkSize == 2) {
                    extractor.advance();
                    bytesRead += chunkSize;
                } else if (chunkSize < 0) {
                    // End of stream -- send empty frame with EOS flag set.
                    decoder.queueInputBuffer(inIndex, 0, 0, -1L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    endOfInput = true;
                } else {
                    decoder.queueInputBuffer(inIndex, 0, chunkSize, extractor.getSampleTime(), 0);
                    extractor.advance();
                    bytesRead += chunkSize;
                    // With cutPercentage 0.52, decoding stops once 52% of the file's bytes have
                    // been queued; this path returns before sampleCount, the rewind and the
                    // ShortBuffer view are set, and cutAudio positions pcmBuffer itself.
                    if ((float) bytesRead / (float) fileSize > this.cutPercentage) {
                        // Enough of the file has been read to cover the clip.

                        extractor.release();
                        decoder.stop();
                        decoder.release();
                        float sec = (endSec - startSec) * 1000000f;

                        // Decoded bytes converted to microseconds; for a 10 s clip with 882000
                        // bytes decoded at 44100 Hz stereo 16-bit this is 5,000,000, the ratio is
                        // 2 > 1.5, and bitWidth drops to 8.
                        float estimatedSec = (totalBytesDecoded * 1000000 / (sampleRate * (bitWidth / 8.0f) * channelCount));
                        if (sec / estimatedSec > 1.5f) {
                            bitWidth /= 2;
                        }

                        return;
                    }
                }
                isFirst = false;
            }

            int outIndex = decoder.dequeueOutputBuffer(info, 1000);
            if (outIndex >= 0 && info.size > 0) {
                // The copy array is reused and only reallocated when a larger chunk arrives.
                if (lastBuffer < info.size) {
                    buffer = new byte[info.size];
                    lastBuffer = info.size;
                }
                decoderOutputBuffers[outIndex].get(buffer, 0, info.size);
                decoderOutputBuffers[outIndex].clear();

                // Check if buffer is big enough. Resize it if it's too small.

                if (pcmBuffer.remaining() < info.size) {
                    // Getting a rough estimate of the total size, allocate 20% more, and
                    // make sure to leave at least 5MB beyond the incoming chunk.
                    int position = pcmBuffer.position();
                    // Scales the filled size by fileSize / bytesRead plus 20%: position 1,048,000
                    // with 4,000,000 / 400,000 gives 12,576,000 bytes, raised if that leaves less
                    // than the chunk plus 5 MiB free.
                    int newSize = (int) ((position * (1.0 * fileSize / bytesRead)) * 1.2);
                    if (newSize - position < info.size + 5 * (1 << 20)) {
                        newSize = position + info.size + 5 * (1 << 20);
                    }
                    ByteBuffer newBuffer = null;
                    int tries = 10;
                    // Up to ten attempts at the same size; if all fail the decode loop is left
                    // with the data gathered so far.
                    while (tries > 0) {
                        try {
                            newBuffer = ByteBuffer.allocate(newSize);
                            break;
                        } catch (OutOfMemoryError oome) {
                            tries--;
                        }
                    }
                    if (tries == 0) {
                        break;
                    }

                    // Rewinding lets put copy the old buffer from byte 0; the saved position is
                    // restored so new data is appended after it.
                    pcmBuffer.rewind();
                    newBuffer.put(pcmBuffer);
                    pcmBuffer = newBuffer;
                    pcmBuffer.position(position);
                }

                totalBytesDecoded += info.size;
                pcmBuffer.put(buffer, 0, info.size);
                decoder.releaseOutputBuffer(outIndex, false);
            } else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                decoderOutputBuffers = decoder.getOutputBuffers();
            }
        }
        // until end of stream or the expected number of frames is decoded
        while ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0 && pcmBuffer.position() / (2 * channelCount) < expectedFrames);

        // After this, pcmBuffer is rewound to 0 and switched to little-endian before the
        // ShortBuffer view is taken, so the view reads samples in that order.
        sampleCount = pcmBuffer.position() / (2 * channelCount);
        pcmBuffer.rewind();
        pcmBuffer.order(ByteOrder.LITTLE_ENDIAN);
        shortBuffer = pcmBuffer.asShortBuffer();

        int sampleRate = this.sampleRate;
        float sec = (endSec - startSec) * 1000000f;
        // The same length check as on the early-stop path, applied after a full decode.
        float estimatedSec = (totalBytesDecoded * 1000000 / (sampleRate * (bitWidth / 8.0f) * channelCount));
        if (sec / estimatedSec > 1.5f) {
            bitWidth /= 2;
        }

        extractor.release();
        decoder.stop();
        decoder.release();
        shortBuffer.rewind();
    }


    /**
     * Paths are joined by plain concatenation, so outputDir is expected to end with a separator.
     */
    public void startCut() {
        durationMs = MediaUtil.getDuration(sourcePath);
        tempPath = outputDir + System.currentTimeMillis() + ".wav";
        outputPath = outputDir + outputName;
        // An end beyond the source is clamped to its duration and the whole file is read.
        if (endSec * 1000 > durationMs) {
            cutPercentage = 1;
            endSec = durationMs / 1000f;
        } else {
            if (durationMs == 0) {
                cutPercentage = 1;
            } else {
                // Adds a 2% margin: ending at 30 s in a 60000 ms file gives 0.5 + 0.02 = 0.52.
                cutPercentage = endSec * 1000 / durationMs + 0.02f;
                DebugLog.verbose("AudioCutter", "mPercentageToCut: " + cutPercentage);
            }

        }

        try {
            cutAudio();
        } catch (IOException | InvalidInputException e) {
            e.printStackTrace();
        }
    }
}
