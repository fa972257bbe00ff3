/*
 * Decodes one input audio file, cuts a time range from it, repeats that range until a requested
 * length is reached, converts it to a target channel count, bit width and volume, and muxes the
 * result into a video. setVolume starts CutTask, which runs prepareCut, then cutAudio, then
 * decodeToPcm, writing raw PCM to a temp clip that is resampled or renamed into the final clip.
 * mixWithMusic and the end of cutting meet under this object's lock: whichever finishes second
 * starts MixTask, and mixStarted keeps it to one run. With volume at 0.05 or below no cut starts
 * and the video is only renamed to the mixed path.
 */
package com.video.master.audio;

import android.content.Context;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import app.media.audio.pcm.convert.ChannelConverter;

import com.video.master.application.StoragePaths;
import com.video.master.application.WowApplication;
import com.video.master.subscribe.opp.OppFlags;
import com.video.master.utils.StorageUtils;
import com.video.master.utils.file.FileUtils;
import com.video.master.utils.logging.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.surina.soundtouch.SoundTouch;

public class AudioFactory {

    /**
     * Every intermediate path below is fixed inside this one directory, so all instances share the
     * same temp files; the constructor creates it.
     */
    public static final String TEMP_DIR = StoragePaths.wonderVideoDir + File.separator + "audioTemp/";
    /**
     * The clip the mixer reads, made either by resampling the temp clip or by renaming it.
     */
    private final static String CLIP_FILE_PATH = TEMP_DIR + "clip_audio_file.wav";//裁剪后文件
    /**
     * Raw clip written chunk by chunk by cutAudio before any resampling.
     */
    private static final String CLIP_TEMP_FILE_PATH = TEMP_DIR + "clip_audio_file_temp.wav";
    private static final String FINAL_AUDIO_FILE_PATH = TEMP_DIR + "final_audio_file.wav";//音频编辑后文件

    private File sourceFile = null;
    /**
     * Bits per source sample: starts at 16, is replaced by the decoder's bit-width when the track
     * reports one, may be halved by decodeToPcm, and is set to dstBitWidth once cutting ends.
     */
    private int bitWidth = 16;
    private int sampleRate;//采样率，由音频文件自动生成
    private int channels;//通道数，由音频文件自动生成
    /**
     * Decoded sample frames, counted at two bytes per sample per channel; used only for
     * avgBitRate.
     */
    private int sampleCount;//采样点数
    private List<String> inputPaths = new ArrayList<>();
    /**
     * Length in milliseconds the output clip must reach; cutAudio counts it in 100 ms chunks.
     */
    private int cutLengthMs;
    private int avgBitRate;//比特率
    private Context context;
    /**
     * Passed on to the muxer, and also needed for resampling: when false, the clip keeps the
     * source sample rate.
     */
    private boolean keepOriginalAudio = true;
    /**
     * Set by setVolume when volume is above 0.05 and cleared when cutting fails; when false,
     * mixing only renames the video.
     */
    private boolean needsMuxing = false;
    private String videoPath;
    private AudioCallback callback;
    private int fileSize;
    /**
     * mixStarted keeps MixTask to a single run; musicReady records that the clip was done before
     * any video path arrived. Both are read and written under this object's lock.
     */
    private boolean mixStarted;
    private boolean musicReady;
    private float endTime;
    private float startTime;
    private ByteBuffer pcmBuffer;
    private ShortBuffer shortBuffer;
    private float volume = 1.0f;
    /**
     * Share of the input file's bytes, set by prepareCut, after which decodeToPcm stops feeding
     * the decoder.
     */
    private float cutPercentage;
    private int dstSampleRate;
    private int dstChannels;
    private int dstBitWidth;

    /**
     * Two fixed threads used only for MixTask; cutting runs on AsyncTask's shared pool instead.
     */
    LinkedBlockingQueue taskQueue = new LinkedBlockingQueue<Runnable>();
    ExecutorService executor = new ThreadPoolExecutor(2, 2, 0,
            TimeUnit.MILLISECONDS, taskQueue);

    /**
     * Only the one given path is stored. A missing file or an unlisted extension is just logged,
     * and construction goes on regardless.
     */
    public AudioFactory(Context context, String inputPath, float startTime, float endTime, int cutLengthMs, int dstSampleRate, int dstChannels, int dstBitWidth) {
        this.cutLengthMs = cutLengthMs;
        this.startTime = startTime;
        this.endTime = endTime;
        this.context = context.getApplicationContext();
        this.dstSampleRate = dstSampleRate;
        this.dstChannels = dstChannels;
        this.dstBitWidth = dstBitWidth;

        if (inputPath != null) inputPaths.add(inputPath);
        for (String path : inputPaths) {
            File file = new File(path);
            if (!file.exists()) DebugLog.verbose("AudioFactory", "file not exit: " + path);
            // Check file extension
            String fileName = file.getName().toLowerCase();
            // The extension is the text after the last dot of the lowercased name; a name without
            // a dot gives one part, which is then checked whole.
            String[] parts = fileName.split("\\.");
            if (parts.length < 2) {
                DebugLog.error("AudioFactory", "file not support: " + path);
            }
            if (!Arrays.asList(supportedExtensions()).contains(parts[parts.length - 1])) {
                DebugLog.error("AudioFactory", "file not support: " + path);
            }
        }
        // The directory must exist before cutAudio opens its output stream.
        StorageUtils.createDir(TEMP_DIR);
    }

    /**
     * Runs on CutTask's thread. It sets cutPercentage from the requested end time so decoding can
     * stop early, then cuts. If cutting throws, no clip appears, so muxing is switched off and
     * MixTask is started (it will only rename the video) or musicReady is set for a later
     * mixWithMusic.
     */
    private void prepareCut() {
        int duration = getDuration(inputPaths.get(0));
        // An end past the file's length clamps endTime and decodes the whole file: endTime 40 s on
        // a 30,000 ms file gives endTime 30 and cutPercentage 1.
        if (endTime * 1000 > duration) {
            cutPercentage = 1.0f;
            endTime = (float) duration / 1000.0F;
        } else if (duration == 0) {
            cutPercentage = 1.0f;
        } else {
            // Otherwise decoding goes a little past the end point: endTime 10 s of a 40,000 ms
            // file gives 10000 / 40000 + 0.02 = 0.27 of the file's bytes, taking byte position as
            // proportional to time.
            cutPercentage = endTime * 1000 / duration + 0.02f;
            DebugLog.verbose("AudioFactory", "mPercentageToCut: " + cutPercentage);
        }
        //1.号称循环播放时，实际在裁剪
        try {
            cutAudio(inputPaths.get(0), startTime, endTime, true);
        } catch (IOException | InvalidInputException e) {
            e.printStackTrace();
            synchronized (this) {
                needsMuxing = false;
                if (videoPath != null) {
                    if (!mixStarted) {
                        mixStarted = true;
                        new MixTask().executeOnExecutor(executor);
                    }
                } else {
                    musicReady = true;
                }
            }
        }

    }

    /**
     * @param fileToCutPath 文件
     * @param startTime     开始裁剪时间
     * @param endTime       结束时间
     * @param loop          是否需要循环播放裁剪
     * @throws IOException
     * @throws InvalidInputException
     */
    private void cutAudio(String fileToCutPath, float startTime, float endTime, boolean loop) throws IOException, InvalidInputException {

        DebugLog.verbose("AudioFactory", "start cut");
        // Fills pcmBuffer and sets sampleRate, channels and possibly bitWidth, which every offset
        // below depends on.
        decodeToPcm(new File(fileToCutPath));

        File clipFile = new File(CLIP_TEMP_FILE_PATH);
        FileOutputStream fos = new FileOutputStream(clipFile);
        float clipTimeS = endTime - startTime;//裁剪时长
        DebugLog.verbose("AudioFactory", "clip time: " + ((int) clipTimeS + 1));
        int clippedLength = 0;
        // Each outer pass copies the start-to-end range once and passes repeat while loop is true.
        // Example: a 3 s range with cutLengthMs 7000 gives two full passes (6000 ms), then the
        // third stops inside the inner loop at 7100 ms, because the break needs the count to pass
        // cutLengthMs, not just reach it.
        while (cutLengthMs > clippedLength) {
            int lengthBefore = clippedLength;
            // Get clip offset in source data
            int clipOffsetBytes = (int) (startTime * sampleRate) * 2 * channels; // 2表示每个采样点的字节数 * 声道数
            int clipLengthBytes = (int) (clipTimeS * sampleRate);
            clipLengthBytes = clipLengthBytes * channels * 2;//2 表示每个采样点的字节数
            /**
             * 每次取0.1s的采样点音频数据
             */
            final int bufferSize = sampleRate / 10 * channels * 2;
            byte[] buffer = new byte[bufferSize];
            // The start is clamped into the decoded data; an offset past the end leaves nothing
            // remaining, so each chunk of that pass is written as zeros.
            if (clipOffsetBytes < 0) {
                pcmBuffer.position(0);
            } else if (clipOffsetBytes > pcmBuffer.limit()) {
                pcmBuffer.position(pcmBuffer.limit());
            } else {
                pcmBuffer.position(clipOffsetBytes);
            }
            boolean needToBreak = false;

            while (clipLengthBytes >= bufferSize) {
                // When decoded data runs out, the chunk is zeroed from the remaining count onward
                // and the remainder is copied to its front, so a range past the source's end
                // becomes silence.
                if (pcmBuffer.remaining() < bufferSize) {// bytes不够
                    for (int i = pcmBuffer.remaining(); i < bufferSize; i++)
                        buffer[i] = 0;//最后一个片段填0
                    pcmBuffer.get(buffer, 0, pcmBuffer.remaining());//剩余的取
                } else {
                    pcmBuffer.get(buffer);
                }

                fos.write(toTargetFormat(buffer));
                clipLengthBytes -= bufferSize;
                clippedLength += 100;
                // Breaking here skips the leftover tail and the loop test, so the clip ends in the
                // middle of the range.
                if (cutLengthMs < clippedLength) {
                    needToBreak = true;
                    break;
                }
            }

            if (needToBreak) break;

            // In case the number of samples to modify were not dividable by bufferSize
            if (clipLengthBytes > 0) {
                if (pcmBuffer.remaining() < clipLengthBytes) {// bytes不够
                    for (int i = pcmBuffer.remaining(); i < clipLengthBytes; i++)
                        buffer[i] = 0;//最后一个片段填0
                    pcmBuffer.get(buffer, 0, pcmBuffer.remaining());//剩余的取
                } else {
                    pcmBuffer.get(buffer, 0, clipLengthBytes);
                }
                byte[] tail = toTargetFormat(Arrays.copyOf(buffer, clipLengthBytes));

                clipLengthBytes -= bufferSize;
                fos.write(tail);
            }

            // One pass ends the loop when loop is false; it also ends it when a pass wrote no full
            // chunk (a range under 100 ms), since clippedLength could then never grow.
            if (!loop || clippedLength == lengthBefore) break;
        }

        //裁剪完成
        bitWidth = dstBitWidth;
        channels = dstChannels;

        fos.close();
        // Resampling needs both a rate mismatch and keepOriginalAudio; otherwise the temp clip is
        // renamed and keeps the source rate.
        if (sampleRate != dstSampleRate && keepOriginalAudio) {
            DebugLog.warn("AudioFactory", " 原采样率与目标不一致， 开始重采样：mSampleRate = " + sampleRate + ", mDstSampleRate = " + dstSampleRate + ", path = " + clipFile.getAbsolutePath());
            SoundTouch soundTouch = new SoundTouch();
            soundTouch.c(clipFile.getAbsolutePath(), CLIP_FILE_PATH, sampleRate, dstSampleRate, bitWidth, dstChannels);//重采样
            soundTouch.a();// 销毁
            sampleRate = dstSampleRate;
            channels = dstChannels;
            bitWidth = dstBitWidth;
        } else { //不需要重采样， 只需要重命名文件
            DebugLog.warn("AudioFactory", " 不需要重采样， mSampleRate = " + sampleRate + ", mDstSampleRate = " + dstSampleRate +
                    "， 是否包括视频原声：" + keepOriginalAudio + " , path = " + clipFile.getAbsolutePath());
            clipFile.renameTo(new File(CLIP_FILE_PATH));
        }
        DebugLog.info("AudioFactory", "cut success");
        // Second half of the handshake with mixWithMusic: if a video path is already set, mixing
        // starts now; if not, the flag lets mixWithMusic start it.
        synchronized (this) {
            if (videoPath != null) {
                DebugLog.verbose("AudioFactory", "自动混合，因为之前调用混合时还没准备好音乐");
                if (!mixStarted) {
                    mixStarted = true;
                    new MixTask().executeOnExecutor(executor);
                }
            } else {
                DebugLog.verbose("AudioFactory", "设置音乐已准备好，待调用混合");
                musicReady = true;
            }
        }
    }

    /**
     * Converts one piece of source PCM to the target channel count and bit width, then scales its
     * volume. The piece itself may be changed and returned.
     */
    private byte[] toTargetFormat(byte[] pcm) {
        byte[] converted = pcm;
        if (channels != dstChannels) {//需要转换声道数
            // bitWidth / 8 is bytes per sample, e.g. 2 for 16-bit data.
            converted = ChannelConverter.convertChannels(channels, dstChannels, bitWidth / 8, pcm);
        }
        if (bitWidth != dstBitWidth) {// 需要将 8位采样点 转为 16位采样点，或者相反
            converted = ChannelConverter.convertBitWidth(bitWidth / 8, dstBitWidth / 8, converted);
        }

        if (volume < 1.0f) {//您可以使用简单公式（每个样本 * 因子）来独立增加/减少音频片段的音量（平均，RMS）。|系数|应保持在[0..1]范围内
            // Volume is applied by reading byte pairs as little-endian 16-bit samples; an odd
            // trailing byte is left alone. Example: bytes 0x10, 0x27 form 10000, which at volume
            // 0.5 becomes 5000 and is written back as 0x88, 0x13.
            for (int i = 0; i + 1 < converted.length; i += 2) {
                short s = 0;
                s |= (converted[i] & 0xFF) << 0;//如果是8bit如何进行调节
                s |= (converted[i + 1] & 0xFF) << 8;
                s *= volume;
                converted[i] = (byte) s;
                converted[i + 1] = (byte) (s >> 8);
            }
        }
        return converted;
    }

    /**
     * Each call above 0.05 starts a new background cut; at 0.05 or below nothing starts and
     * needsMuxing stays as it was, so a later mixWithMusic with no earlier call above the
     * threshold only renames the video.
     */
    public void setVolume(float volume, boolean keepOriginal) {
        this.volume = volume;
        this.keepOriginalAudio = keepOriginal;
        if (volume - 0.0f > 0.05F) {
            needsMuxing = true;
            startCutTask();
        }
    }

    /**
     * Puts _m before the extension: /a/b.mp4 gives /a/b_m.mp4. With the preview flag on, _m is
     * appended to the whole path instead. With no dot at all, a fresh output file is requested,
     * falling back to a random .mp4 name in the app's files directory.
     */
    public static String getMixedPath(String videoInputPath) {
        if (OppFlags.isPreviewEnabled()) {
            return videoInputPath + "_m";
        } else {
            int start = videoInputPath.lastIndexOf('.');
            if (start < 0) {
                File outputFile = StorageUtils.createOutputFile(WowApplication.getApp(), 2);
                if (outputFile == null) {
                    return WowApplication.getApp().getFilesDir() + File.separator + Math.abs(new Random().nextInt()) + ".mp4";
                }
                return outputFile.getAbsolutePath();
            }
            String path = videoInputPath.substring(0, start) + "_m";
            path += videoInputPath.substring(start, videoInputPath.length());
            return path;
        }
    }

    /**
     * Matched against the lowercased extension in the constructor.
     */
    private static String[] supportedExtensions() {
        return new String[]{"mp3", "wav", "3gpp", "3gp", "amr", "aac", "m4a", "ogg"};
    }

    /**
     * Decodes the first audio track into pcmBuffer. Decoding stops at end of stream, once about
     * the track's duration in sample frames has been decoded, or early once the share of file
     * bytes read passes cutPercentage. The buffer's limit stays at its capacity, so bytes after
     * the decoded data read as zeros; the early return leaves the position where decoding stopped,
     * and cutAudio sets it itself before reading.
     */
    private void decodeToPcm(File sourceFile) throws IOException, InvalidInputException {
        int numTracks, audioTrackIndex = 0;

        MediaFormat format = null;
        final MediaExtractor extractor = new MediaExtractor();
        this.sourceFile = sourceFile;
        fileSize = (int) sourceFile.length();
        extractor.setDataSource(this.sourceFile.getPath());

        numTracks = extractor.getTrackCount();
        // Picks the first track whose MIME type starts with audio/; when none does, the loop ends
        // with the index equal to the track count.
        for (audioTrackIndex = 0; audioTrackIndex < numTracks; audioTrackIndex++) {
            format = extractor.getTrackFormat(audioTrackIndex);
            if (format.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                extractor.selectTrack(audioTrackIndex);
                break;
            }
        }
        if (audioTrackIndex == numTracks)
            throw new InvalidInputException("No audio track found in " + this.sourceFile);

        /** 下面获取了PCM数据的一些信息 */
        channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);

        if (format.containsKey("bit-width")) {
            this.bitWidth = format.getInteger("bit-width");
        }

        // Expected sample frames from the track duration: 30,000,000 us at 44100 Hz gives
        // 1,323,000.
        int sampleCountEstimate = (int) ((float) format.getLong(MediaFormat.KEY_DURATION) / 1000000f * (float) (sampleRate) + .5f);
        final MediaCodec codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, null, null, 0);
        codec.start();

        ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
        ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();

        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Starts at 1 MiB and is replaced by a larger copy whenever a decoded block does not fit.
        pcmBuffer = ByteBuffer.allocate(1048576);
        Boolean isFirstSampleFile = true;
        boolean sawInputEOS = false;
        int decodedSamplesSize = 0;//解码后sample块大小
        byte[] decodedSamples = null;
        int sampleSize = 0;
        long decodedBytes = 0;//解码出的PCM总字节数
        int totalReadBytes = 0;

        while (true) {
            int inputBufIndex = codec.dequeueInputBuffer(1000);
            if (!sawInputEOS && inputBufIndex >= 0) {

                ByteBuffer inputBuf = codecInputBuffers[inputBufIndex];
                inputBuf.clear();
                sampleSize = extractor.readSampleData(codecInputBuffers[inputBufIndex], 0);
                // A first AAC sample of exactly 2 bytes is skipped without being queued; its bytes
                // still count toward progress.
                if (isFirstSampleFile && format.getString(MediaFormat.KEY_MIME).equals(MediaFormat.MIMETYPE_AUDIO_AAC) && sampleSize == 2) {
                    extractor.advance();
                    totalReadBytes += sampleSize;
                } else if (sampleSize < 0) {
                    // An empty buffer carrying the end-of-stream flag; the output side then sees
                    // the flag and the loop ends.
                    codec.queueInputBuffer(inputBufIndex, 0, 0, -1, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    sawInputEOS = true;
                } else {
                    long presentationTimeUs = extractor.getSampleTime();
                    codec.queueInputBuffer(inputBufIndex, 0, sampleSize, presentationTimeUs, 0);
                    extractor.advance();
                    totalReadBytes += sampleSize;
                    // Progress is bytes read over file size, e.g. 270,000 of 1,000,000 gives 0.27,
                    // compared with cutPercentage from prepareCut.
                    float progress = ((float) totalReadBytes / (float) fileSize);
                    if (progress > cutPercentage) {
                        // 已读到需要裁剪的部分，提前结束解码
                        extractor.release();
                        codec.stop();
                        codec.release();
                        // Compares the requested range with the time the decoded bytes cover at
                        // the current bit width and halves bitWidth when the range is over 1.5
                        // times longer. Example: a 10 s range at 44100 Hz stereo 16-bit with
                        // 1,176,000 bytes decoded (about 6.67 s) gives exactly 1.5, so no change.
                        // With nothing decoded the divisor is zero, the ratio is infinite and
                        // bitWidth is halved.
                        if ((endTime - startTime) * 1000000 / (decodedBytes * 1000000L / (float) (sampleRate * (bitWidth / 8.0f) * channels)) > 1.5f) {
                            bitWidth = bitWidth / 2;
                        }
                        return;
                    }
                }
                isFirstSampleFile = false;
            }

            // Decode output
            final int res = codec.dequeueOutputBuffer(info, 1000);
            if (res >= 0) {
                if (info.size > 0) {
                    // The copy array only grows, sized to the largest block seen so far.
                    if (decodedSamplesSize < info.size) {
                        decodedSamplesSize = info.size;
                        decodedSamples = new byte[decodedSamplesSize];
                    }
                    // Read the buffer all at once
                    ByteBuffer outBuf = codecOutputBuffers[res];
                    outBuf.get(decodedSamples, 0, info.size);
                    outBuf.clear();
                    // The new capacity projects the full decode from bytes read so far, plus 20%:
                    // 2 MB decoded after reading a quarter of the file gives 2 MB * 4 * 1.2 = 9.6
                    // MB. If that leaves less than the block plus 5 MiB free, it becomes position
                    // + block + 5 MiB.
                    if (pcmBuffer.remaining() < info.size) {
                        int position = pcmBuffer.position();
                        double ratioDouble = fileSize * 1.0 / totalReadBytes;
                        int newSize = (int) (position * ratioDouble * 1.2);

                        // Check if the new position would have remaining bytes
                        if (newSize - position < info.size + 5 * (1 << 20)) {
                            // Seem to need a larger buffer
                            newSize = position + info.size + 5 * (1 << 20);
                        }
                        // Enlarge the buffer
                        ByteBuffer newDecodedBytes = null;
                        int n = 10;
                        // Try to allocate memory, retrying on OOM
                        while (n > 0) {
                            try {
                                newDecodedBytes = ByteBuffer.allocate(newSize);
                                break;
                            } catch (OutOfMemoryError oome) {
                                n--;
                            }
                        }

                        if (n == 0) {
                            break;
                        }
                        // Rewinding copies the whole old buffer up to its capacity, and restoring
                        // the position lets writing continue where it stopped.
                        pcmBuffer.rewind();
                        newDecodedBytes.put(pcmBuffer);
                        // Enlarge the remaining of the buffer

                        pcmBuffer = newDecodedBytes;
                        pcmBuffer.position(position);
                    }
                    final int numBytesDecoded = info.size;
                    decodedBytes += numBytesDecoded;
                    pcmBuffer.put(decodedSamples, 0, info.size);
                    codec.releaseOutputBuffer(res, false);
                }
            } else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // The output buffer array must be fetched again when the codec reports that it
                // changed.
                codecOutputBuffers = codec.getOutputBuffers();
            }

            // info keeps the values of the last output block, so this tests that block's flags.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {//结束标志
                break;// Did we get all the data?
            }
            //解码出的采样点数量达到预估数量就退出
            if (pcmBuffer.position() / (channels * 2) >= sampleCountEstimate) {
                break;// We got enough data
            }
        }

        sampleCount = pcmBuffer.position() / (channels * 2);
        pcmBuffer.rewind();
        // The order must be set before asShortBuffer, which takes the buffer's order at the moment
        // it is created.
        pcmBuffer.order(ByteOrder.LITTLE_ENDIAN);
        shortBuffer = pcmBuffer.asShortBuffer();

        float bitRate = fileSize * 8;
        // Average bit rate in kbit/s from file size over decoded time: 1,000,000 bytes at 44100 Hz
        // over 1,323,000 frames gives 8,000,000 * (44100 / 1,323,000) / 1000 = 266.
        avgBitRate = (int) (bitRate * (sampleRate / (float) sampleCount) / 1000);
        if ((endTime - startTime) * 1000000 / (decodedBytes * 1000000L / (float) (sampleRate * (bitWidth / 8.0f) * channels)) > 1.5f) {
            bitWidth = bitWidth / 2;
        }
        extractor.release();
        codec.stop();
        codec.release();
        shortBuffer.rewind();
    }

    /**
     * On API 19 and later only the one file is scanned; older versions broadcast a media-mounted
     * intent for the storage root instead.
     */
    private void scanMedia(String path) {
        if (Build.VERSION.SDK_INT >= 19) {//android 4.4
            MediaScannerConnection.scanFile(context, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                //指定扫描媒体后的回调监听器
                @Override
                public void onScanCompleted(String filepath, Uri uri) {
                    DebugLog.verbose("AudioFactory", "url");
                }
            });
        } else {
            try {
                String relationDir = StorageUtils.storageRoot;
                context.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + relationDir)));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Runs prepareCut on AsyncTask's shared pool, not on this object's two-thread executor.
     */
    public void startCutTask() {
        new CutTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Duration in milliseconds from MediaPlayer, or 0 when setDataSource or prepare throws
     * IOException.
     */
    public int getDuration(String uri) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        int duration = 0;
        try {
            mediaPlayer.setDataSource(uri);
            mediaPlayer.prepare();
            duration = mediaPlayer.getDuration();
            mediaPlayer.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return duration;
    }

    /**
     * 将音乐和目标文件合在一起
     *
     * @param videoPath //视频路径
     * @param callback  //回调监听器
     * @return
     */
    public synchronized boolean mixWithMusic(String videoPath, AudioCallback callback) {
        // The path is kept even when this returns false, so the end of cutAudio, or a failed
        // prepareCut, can start mixing with it.
        this.videoPath = videoPath;
        this.callback = callback;
        // The clip is already done, so the single MixTask can start now.
        if (musicReady) {
            DebugLog.verbose("AudioFactory", "音乐已准备好，开始混合");
            if (!mixStarted) {
                mixStarted = true;
                new MixTask().executeOnExecutor(executor);
            }
            return true;
        }
        // No music was asked for: the video is renamed to the mixed path and reported at once,
        // with no muxing.
        if (!needsMuxing) {
            String path = getMixedPath(videoPath);
            new File(this.videoPath).renameTo(new File(path));
            if (this.callback != null) {
                this.callback.onAudioReady(path);
            }
            scanMedia(path);
            return true;
        }
        DebugLog.verbose("AudioFactory", "音乐还没准备好，待准备好时自动混合");
        return false;
    }

    public interface AudioCallback {
        void onAudioReady(String path);

        void onProgress(float progress);
    }

    //执行混合音轨的异步任务
    private class MixTask extends AsyncTask<Void, Long, Boolean> {

        /**
         * Set in the background step and read again in onPostExecute.
         */
        private String outputPath;

        @Override
        protected Boolean doInBackground(Void... params) {
            outputPath = getMixedPath(videoPath);
            DebugLog.verbose("AudioFactory", "sampleRate: " + sampleRate + " avgBitRate: " + avgBitRate + " channels: " + channels);
            boolean readyImmediately = true;
            // needsMuxing may have been cleared by a failed cut, in which case the video is only
            // renamed.
            if (!needsMuxing) {
                new File(videoPath).renameTo(new File(outputPath));
                return readyImmediately;
            }
            // Uses the clip's final sample rate and channel count; the callback goes to the muxer
            // wrapped in a WeakReference.
            VideoMuxer videoMuxer = VideoMuxer.create(outputPath, sampleRate, channels, dstBitWidth, new WeakReference<AudioCallback>(callback));
            try {
                videoMuxer.mux(new File(videoPath), new File(CLIP_FILE_PATH), keepOriginalAudio, needsMuxing);
            } catch (VideoMuxer.VideoFormatErrorException e) {
                DebugLog.error("AudioFactory", "此视频中找不到视频轨道， 请确认这个视频是否损坏：" + videoPath);
                DebugLog.verbose("AudioFactory", "复制没有背景音乐的视频源文件: " + FileUtils.copyFile(videoPath, outputPath));
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Reports the output path whether muxing ran or fell back to a rename or copy.
            if (callback != null)
                callback.onAudioReady(outputPath);
            scanMedia(outputPath);
        }
    }

    private class InvalidInputException extends Exception {
        InvalidInputException(String msg) {
            super(msg);
        }
    }

    private class CutTask extends AsyncTask<Void, Long, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Errors from cutting are caught inside prepareCut, which sets up the fallback to a
            // plain rename.
            prepareCut();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }

    }
}
