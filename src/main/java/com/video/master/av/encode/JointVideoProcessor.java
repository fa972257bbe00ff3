/*
 * Joins several video files into one MP4 on a background thread. For each input, the first audio
 * track is decoded into a temporary PCM file, or silence is written when the input has none, and
 * that PCM is matched to the target channel count and sample rate. Every PCM file is then
 * re-encoded as AAC into a single audio track, and every input's video samples are copied into a
 * single video track without re-encoding. One MediaMuxer is shared by these steps in a fixed
 * order: the video track is added first, the audio track is added and the muxer started when the
 * first AAC encoder reports its format, and the muxer is stopped only after all video is written.
 * Progress is posted as JointResult events: decoding maps to 0–60, encoding to 60–90 and video
 * copying to 90–100, and the run ends with status 3001 on failure or 2001 with the output path on
 * success.
 */
package com.video.master.av.encode;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.video.master.application.EventBusHelper;
import com.video.master.utils.MediaUtil;
import com.video.master.utils.StorageUtils;
import com.video.master.utils.logging.DebugLog;

import app.media.MediaParams;
import app.media.audio.pcm.convert.ChannelConverter;
import app.media.event.JointResult;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.surina.soundtouch.SoundTouch;

/**
 *
 * 视频拼接业务逻辑实现类
 *
 */
public class JointVideoProcessor {

    /**
     * Log tag shared by the processor and its worker thread.
     */
    private static final String TAG = "视频拼接";

    /**
     * 当前运算的进度值
     */
    private float progress;
    /**
     * 待拼接的视频
     */
    private List<String > inputPaths;
    /**
     * 最后拼接成功的文件
     */
    private File outputFile;

    /**
     * Most recently posted event. Each progress report and each final status creates a new
     * JointResult and stores it here just before posting it.
     */
    private JointResult result;
    /**
     * 采样率
     */
    private int sampleRate = 48000;
    /**
     * 声道数量
     */
    private int channelCount = 2;
    /**
     * AAC bit rate in bits per second, passed to the encoder as KEY_BIT_RATE. The only constructor
     * assigns every one of these audio settings, so the initial values written on these fields
     * never survive construction.
     */
    private int bitrate = 96000;
    /**
     * 采样位宽
     */
    private int bitWidth = 16;
    /**
     * 视频背景音乐的音量大小
     */
    private float volume = 1.0f;
    /**
     * 所有的音频信息，用于记录每个音轨的状态
     */
    private HashMap<String, AudioInfo> audioInfoMap;
    /**
     * 用于写出视频的MediaMuxer
     */
    private MediaMuxer muxer;

    /**
     * 第一个视频的MediaFormat，用于MediaMuxer的addTrack方法
     */
    private MediaFormat firstVideoFormat;

    /**
     * Called on the worker thread after a successful join, before the success event is posted.
     * join always passes null here, so on that entry path completion is reported only through the
     * posted JointResult.
     */
    private FinishListener finishListener;

    /**
     * Muxer index of the single video track. createMuxer assigns it before the muxer starts, and
     * joinVideoTracks uses it for every video sample of every input.
     */
    private int videoTrackIndex;
    /**
     * 待拼接视频的总时长，构造时计算
     */
    private double totalDurationMs;

    /**
     * Returns at once: the caller's thread builds the processor, which also sums the input
     * durations, and then starts the worker thread. firstVideoFormat may be null; the worker then
     * reads it from the first input. Results arrive only as posted JointResult events.
     */
    public static void join(MediaParams आदर्शMediaParams,  List<String> inputVideo,
                              File dstVideo, int sampleRate,
                              int channelCount, int bitrate, int bitWidth,
                              float volume, MediaFormat firstVideoFormat) {
        JointVideoProcessor joint = new JointVideoProcessor(आदर्शMediaParams, inputVideo,
                dstVideo, sampleRate, channelCount,  bitrate, bitWidth,
                 volume, firstVideoFormat, null);
        joint.startWorker();
    }

    /**
     * Copies the input list, so changes the caller makes to its list after this call do not alter
     * which files are joined. The audio map is sized to the number of inputs because each input
     * adds at most one PCM entry.
     */
    private JointVideoProcessor(MediaParams mediaParams,
                                  List<String> inputVideo,
                                  File dstVideo,
                                  int sampleRate,
                                  int channelCount,
                                  int bitrate,
                                  int bitWidth,
                                  float volume,
                                  MediaFormat firstVideoFormat,
                                  FinishListener listener) {
        inputPaths = new ArrayList<>(inputVideo);
        this.outputFile = dstVideo;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.bitrate = bitrate;
        this.bitWidth = bitWidth;
        this.volume = volume;
        this.firstVideoFormat = firstVideoFormat;
        this.finishListener = listener;
        audioInfoMap = new HashMap<>(inputVideo.size());

        // The total must be known before any stage runs, because every progress report divides by
        // it.
        computeTotalDuration();

    }


    /**
     * The thread is handed a weak reference, but JointVideoThread resolves it once into a strong
     * field, so the processor stays reachable for the whole run.
     */
    private void startWorker() {
        Thread thread = new JointVideoThread(new WeakReference<>(this));
        thread.setName("JointVideoThread");
        thread.start();
    }

    /**
     * 计算待拼接的视频总时长
     */
    private void computeTotalDuration() {
        // The code treats each getDurationSeconds result as seconds, adds them all, and scales the
        // sum once to milliseconds. For example, inputs of 3.5 s and 6.5 s give 10.0, which
        // becomes 10000 ms. If every input reports 0, the total stays 0, and every later progress
        // division by it yields infinity or NaN.
        for (String path : inputPaths) {
            totalDurationMs += MediaUtil.getDurationSeconds(path);
        }
        totalDurationMs *= 1000;
        DebugLog.warn(TAG, " 待拼接的视频总时长： " + totalDurationMs);
    }

    /**
     * 通过反射释放direct buffer
     */
    private void releaseBuffer(ByteBuffer buffer) {
        // Frees the native memory behind a direct buffer at once instead of waiting for garbage
        // collection, by calling the platform class java.nio.NioUtils through reflection. Any
        // Throwable, including the class or method being absent, is only printed, so the join goes
        // on either way.
        try {
            Method cleaner = Class.forName("java.nio.NioUtils")
                    .getMethod("freeDirectBuffer", ByteBuffer.class);
            cleaner.invoke(null, buffer);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * 解析拼接出来的最终文件的视频MediaFormat，因为App在某些情况下会传过来空值，
     * 所以当本类没有拿到正确的mFirstVideoMediaFormat时，
     * 从第一个视频中分析并重新获取一次
     *
     */
    private void extractFirstVideoFormat() {
        // Only the first input is read. If its data source cannot be set, the IOException is
        // rethrown unchecked; the worker catches it and posts status 3001.
        MediaExtractor extractor = null;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(inputPaths.get(0));
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        int trackCount = extractor.getTrackCount();
        DebugLog.info(TAG, "外部传进来的视频MediaFormat为空，尝试从extractor获取");

        // Takes the first track whose MIME starts with "video/". A missing csd-0 or csd-1 is only
        // logged, and the format is still used. If the file has no video track, firstVideoFormat
        // stays null.
        for (int k = 0; k < trackCount; k++) {
            MediaFormat format = extractor.getTrackFormat(k);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                if (format.getByteBuffer("csd-0") == null) {
                    DebugLog.info(TAG, "MediaFormat的csd-0为空！！！！");
                }
                if (format.getByteBuffer("csd-1") == null) {
                    DebugLog.info(TAG, "MediaFormat的csd-1为空！！！！");
                }
                firstVideoFormat = format;
                DebugLog.info(TAG, "添加视频轨道");
                break;
            }
        }
        extractor.release();
    }

    /**
     * 创建MediaMuxer，并且把要输出的视频的MediaFormat加入到muxer
     *
     * @return 成功了返回true，失败了返回false
     */
    private boolean createMuxer() {
        try {
            DebugLog.info(TAG, " 创建MediaMuxer ");
            // The video track has to be added here, before encodeAudioTracks starts the muxer,
            // because MediaMuxer accepts new tracks only before start. Only IOException is caught;
            // returning false makes the worker post status 3001.
            muxer = new MediaMuxer(outputFile.getAbsolutePath(),
                    MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            DebugLog.info(TAG, " 加入第一个视频的MediaFormat到MediaMuxer ");
            videoTrackIndex = muxer.addTrack(
                    firstVideoFormat);
        } catch (IOException e) {
            DebugLog.error(TAG, " 创建MediaMuxer失败！！！ ");
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     *
     * 处理输入的视频当中的音轨：<br>
     * 1.
     * 当前输入的视频中，都要存在音轨 <br>
     * 2.
     * 从原视频中抽取pcm文件 <br>
     * 3.
     * 对原pcm数据的采样率统一化 <br>
     *
     *
     * @return 所有要被处理成AAC并被写入muxer的PCM音轨文件。此时拿到的都是采样率统一后的结果
     */
    private List<File> prepareAudioTracks() {
        DebugLog.info(TAG, " 开始处理音频 ");
        // The returned list follows the order of inputPaths, so the audio segments are later
        // encoded, and their timestamps chained, in that same order. An input skipped by one of
        // the continue statements below contributes no entry.
        List<File> pcms = new ArrayList<>();
        // Audio duration, in milliseconds, of the inputs already handled. It is used only as a
        // progress base. For example, after a 4 s input it is 4000, and 4000 × 100 = 400000, which
        // is the unit reportProgress expects (tens of microseconds).
        long totalDuration = 0;
        for (String path : inputPaths) {
            AudioInfo input = new AudioInfo();

            File srcVideo = new File(path);

            File srcPcm = StorageUtils.getPcmFile();
            // The name of the resampled file is derived by inserting "re" before ".pcm", for
            // example "/x/a.pcm" becomes "/x/are.pcm". If the path has no ".pcm", both File
            // objects name the same file, which is why each deletion below first checks that the
            // two differ.
            File resamplePcm = new File(srcPcm.getAbsolutePath().replace(".pcm", "re.pcm"));

            // Any failure to create or open a file skips this input with continue. It then gets no
            // PCM file and no AudioInfo, so its video is still copied later, but no audio is
            // produced for it.
            if (!srcPcm.exists()) {
                try {
                    srcPcm.getParentFile().mkdirs();
                    srcPcm.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().log("读取原PCM失败, srcPcmFile = " + srcPcm.getAbsolutePath() + ", resampledPcmFile = " + resamplePcm.getAbsolutePath() + e.toString());
                    continue;
                }
            }
            if (!resamplePcm.exists()) {
                try {
                    resamplePcm.getParentFile().mkdirs();
                    resamplePcm.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().log("读取原PCM失败, srcPcmFile = " + srcPcm.getAbsolutePath() + ", resampledPcmFile = " + resamplePcm.getAbsolutePath() + e.toString());
                    continue;
                }
            }
            BufferedOutputStream srcPcmFileOutputSteam = null;
            try {
                srcPcmFileOutputSteam = new BufferedOutputStream(new FileOutputStream(srcPcm));
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().log("读取原PCM失败, srcPcmFile = " + srcPcm.getAbsolutePath() + ", resampledPcmFile = " + resamplePcm.getAbsolutePath() + e.toString());
                continue;
            }

            FileInputStream inputStream = null;
            FileDescriptor srcVideoFd = null;
            try {
                // The file descriptor is used when it can be obtained, and the path string is used
                // otherwise. A failure to open the file skips the input; a failure in
                // setDataSource is only printed.
                inputStream = new FileInputStream(srcVideo);
                srcVideoFd = inputStream.getFD();
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().log("读取原视频文件失败， e = " + e.toString() + ", path = " + srcVideo.getAbsolutePath());
                continue;
            }
            MediaExtractor extractor = new MediaExtractor();
            try {
                if (srcVideoFd != null) {
                    extractor.setDataSource(srcVideoFd);
                } else {
                    extractor.setDataSource(srcVideo.getAbsolutePath());
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            MediaFormat format = null;
            String mime = "audio/mp4a-latm";
            boolean findAudio = false;
            long srcDuration = 0;
            long srcAudioDuration = 0;
            // Defaults used when the input has no audio track: the source rate is taken to equal
            // the target rate, so the silent PCM is never resampled.
            int numTracks = extractor.getTrackCount();
            // Defaults used when the input has no audio track: the target rate, stereo, and bit
            // width 0 meaning unknown. The bit width is filled in only if the decoder reports
            // "bit-width".
            int oriPcmSampleRate = sampleRate;
            int oriAudioBitWidth = 0;
            int oriAudioChannelCount = 2;
            // Only the first audio track is selected and decoded, because findAudio blocks any
            // later audio tracks. The video track's duration is read here so that audio decoding
            // can stop at the end of the picture.
            for (int i = 0; i < numTracks; ++i) {
                MediaFormat movieFormat = extractor.getTrackFormat(i);
                String trackMime = movieFormat.getString(MediaFormat.KEY_MIME);
                if (trackMime.startsWith("audio/") && !findAudio) {
                    format = movieFormat;
                    findAudio = true;
                    // This container rate is the one compared with the target rate to decide on
                    // resampling; the decoder's output format is not consulted for it.
                    oriPcmSampleRate = movieFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    DebugLog.info(TAG, " 获取源视频音频的采样率： " + oriPcmSampleRate);
                    extractor.selectTrack(i);
                    srcAudioDuration = movieFormat.getLong(MediaFormat.KEY_DURATION);
                    // Saved in AudioInfo, replacing that class's default of 48K.
                    int maxInputSize = movieFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                    input.setMaxInputSize(maxInputSize);
                    FirebaseCrashlytics.getInstance().log("音轨数据为：" + format.toString());
                    // When the container format has no csd-0, a fixed two-byte value is set on the
                    // same format object that is later passed to decoder.configure, so the decoder
                    // always receives a csd-0 entry.
                    if (!movieFormat.containsKey("csd-0")) {
                        FirebaseCrashlytics.getInstance().log("音轨数据缺少csd-0");
                        ByteBuffer byteBuffer = ByteBuffer.wrap(new byte[]{0x12, 0x12});
                        movieFormat.setByteBuffer("csd-0", byteBuffer);
                    }
                    mime = trackMime;
                } else if (trackMime.startsWith("video/")) {
                     srcDuration = movieFormat.getLong(MediaFormat.KEY_DURATION);
                }
            }

            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Fallbacks for when the container reports no duration. getDurationSeconds × 1000
            // gives milliseconds, and × 1000 again gives microseconds; for example, 4.2 s becomes
            // 4200 ms and then 4,200,000 µs. srcDuration caps the decoded audio; srcAudioDuration
            // sizes the silence and feeds progress and the bit-width check.
            long curDuration = (long)(MediaUtil.getDurationSeconds(srcVideo.getAbsolutePath()) * 1000);
            if (srcDuration == 0) {
                srcDuration = curDuration * 1000;
            }
            if (srcAudioDuration == 0) {
                srcAudioDuration = curDuration * 1000;
            }

            DebugLog.info(TAG, " 获取原视频时长成功， curDuration = " + curDuration);

            input.setDurationUs(srcAudioDuration);
            if (format == null) {
                DebugLog.warn(TAG, " ---原视频没有音轨--- ");
            }

            if (findAudio) {
                DebugLog.warn(TAG, " 当前视频有音轨，开始抽取pcm文件并处理 ");
                MediaCodec decoder = null;
                try {
                    // The decoder is created from the audio track's MIME. A failure here is
                    // rethrown and ends the whole run through the worker's catch.
                    decoder = MediaCodec.createDecoderByType(mime);

                } catch (IOException e) {
                    DebugLog.error(TAG, " 获取音频解码器失败，抛出异常！！！ ");
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
                decoder.configure(format, null, null, 0);
                decoder.start();
                DebugLog.verbose(TAG, " 音频解码器开始成功 ");
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                ByteBuffer[] decoderInputBuffer = null;
                ByteBuffer[] decoderoutputBuffersArray = null;
                // Before API 21, codec buffers can be reached only through the array getters, and
                // the output array has to be fetched again after INFO_OUTPUT_BUFFERS_CHANGED. From
                // API 21 on, the per-index getters are used instead.
                if (Build.VERSION.SDK_INT < 21) {
                    decoderInputBuffer = decoder.getInputBuffers();
                }
                boolean inputSawEOS = false;
                boolean outputSawEOS = false;
                // Each pass makes one input attempt and one output attempt, each with a 1 ms
                // timeout, so feeding and draining advance together. The loop ends only when an
                // output buffer carries END_OF_STREAM.
                while (!outputSawEOS) {
                    if (!inputSawEOS) {
                        int inputBufIndex = -1;
                        try {
                            // If dequeueInputBuffer throws IllegalStateException, the error is
                            // recorded and the index stays -1, so this pass feeds nothing and only
                            // tries to drain.
                            inputBufIndex = decoder.dequeueInputBuffer(1000);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(new Exception("jointVideo dequeueInputBuffer 失败"));
                        }
                        if (inputBufIndex > -1) {
                            ByteBuffer srcBuf = null;
                            if (Build.VERSION.SDK_INT < 21) {
                                srcBuf = decoderInputBuffer[inputBufIndex];
                                srcBuf.clear();
                            } else {
                                srcBuf = decoder.getInputBuffer(inputBufIndex);
                            }
                            // A negative size means the extractor has no more samples. An empty
                            // buffer flagged END_OF_STREAM is then queued so the decoder flushes
                            // what it still holds.
                            int sampleSize = extractor.readSampleData(srcBuf, 0);
                            if (sampleSize < 0) {
                                decoder.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                DebugLog.verbose(TAG, "源数据已读到末尾 ！！！！");
                                inputSawEOS = true;
                            } else {
                                long presentationTimeUs = extractor.getSampleTime();
                                // Samples stamped after the video track's duration are not
                                // decoded, so audio longer than the picture is cut at the video
                                // length. For example, with a 5,000,000 µs video, an audio sample
                                // at 5,020,000 µs ends the input here.
                                if (presentationTimeUs > srcDuration) {
                                    // 根据时间戳判断，不用往解码器插入数据了
                                    decoder.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                    DebugLog.verbose(TAG, "时间戳超过视频轨长度，停止读取音频 ！！！！");
                                    inputSawEOS = true;
                                } else {
                                    try {
                                        // If queueing fails, the failure is recorded and that
                                        // sample is dropped, but the extractor still advances to
                                        // the next one.
                                        decoder.queueInputBuffer(inputBufIndex, 0, sampleSize, presentationTimeUs, extractor.getSampleFlags());
                                        DebugLog.verbose(TAG, "插入音频数据到解码器： size=" + sampleSize + " ,presentationTimeUs : " + presentationTimeUs + ", flag: " + extractor.getSampleFlags());
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                        FirebaseCrashlytics.getInstance().log("audioDecoder queueInputBuffer failed,  decodeFormat：" + format);
                                    }
                                }
                                extractor.advance();
                            }
                        } else {
                            DebugLog.verbose(TAG, "input buffer not available");
                        }
                    }

                    if (!outputSawEOS) {
                        int outputBufIndex = -1;
                        try {
                            outputBufIndex = decoder.dequeueOutputBuffer(info, 1000);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(new Exception("音频处理dequeueOutputBuffer报错， decodeFormat = " + format.toString()));
                            throw e;
                        }

                        if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            // The decoder's actual channel count and bit width replace the
                            // defaults. They control channel conversion for every later buffer of
                            // this input and the bit-width choice made after decoding.
                            MediaFormat decodeFormat = decoder.getOutputFormat();
                            DebugLog.verbose(TAG, "decoder output format changed: " + decodeFormat);
                            if (decodeFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                                oriAudioChannelCount = decodeFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                                DebugLog.info(TAG, "当前音频声道数：" + oriAudioChannelCount);
                                if (oriAudioChannelCount != channelCount) {
                                    DebugLog.info(TAG, "不等于目标音轨，需要统一声道数！！！");
                                }
                            }
                            if (decodeFormat.containsKey("bit-width")) {
                                oriAudioBitWidth = decodeFormat.getInteger("bit-width");
                                DebugLog.info(TAG, "当前音频采样位宽：" +  oriAudioBitWidth);
                            }
                        } else if (outputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                            DebugLog.info(TAG, " 解码器还没有输出，等待。。。 ");
                        } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                            if (Build.VERSION.SDK_INT < 21) {
                                decoderoutputBuffersArray = decoder.getOutputBuffers();
                            }
                            DebugLog.info(TAG, " INFO_OUTPUT_BUFFERS_CHANGED, 5.0以下此时获取OutputBuffers ");
                        } else if (outputBufIndex < 0) {
                            DebugLog.error(TAG, " dequeueOutputBuffer发生未知错误， 抛出异常！！！！");
                            throw new RuntimeException("unexpected result from decoder.dequeueOutputBuffer: "
                                    + outputBufIndex);
                        } else {
                            // Codec-config buffers hold no PCM, so they are released and skipped.
                            // continue goes back to the top of the loop for the next attempt.
                            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                                DebugLog.info(TAG, " 获取到的是音轨格式数据，忽略 ");
                                decoder.releaseOutputBuffer(outputBufIndex, false);
                                continue;
                            }
                            DebugLog.info(TAG, "成功解码原文件音轨 outputBufIndex： " + outputBufIndex + ", size= " + info.size + ", presentationTimeUs = " + info.presentationTimeUs);

                            ByteBuffer buffer = null;
                            if (Build.VERSION.SDK_INT < 21) {
                                if (decoderoutputBuffersArray == null) {
                                    try {
                                        decoderoutputBuffersArray = decoder.getOutputBuffers();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        DebugLog.error(TAG, "getOutputBuffers crash了，break，outputBufIndex = " + outputBufIndex);
                                        FirebaseCrashlytics.getInstance().log("getOutputBuffers crash了，break，outputBufIndex = " + outputBufIndex);
                                        continue;
                                    }
                                }
                                buffer = decoderoutputBuffersArray[outputBufIndex];
                            } else {
                                buffer = decoder.getOutputBuffer(outputBufIndex);
                            }
                            byte[] b = null;
                            // When the decoder's channel count differs from the target,
                            // ChannelConverter is given the source and target counts, the bytes
                            // per sample (bitWidth / 8, for example 2 for 16-bit), and a copy of
                            // this buffer's info.size bytes. The array it returns is what gets
                            // written to the PCM file.
                            if (oriAudioChannelCount != channelCount) {
                                DebugLog.info(TAG, " 声道数与目标不一致，开始统一声道数"
                                        + ", 原声道数：" + oriAudioChannelCount
                                        + "， 目标声道数：" +  channelCount
                                        + ", buf size = " + info.size);
                                byte[] buf = new byte[info.size];
                                buffer.get(buf);
                                b = ChannelConverter.convertChannels(oriAudioChannelCount, channelCount,
                                        bitWidth / 8, buf);
                                DebugLog.info(TAG, " 声道处理完成: resultArray size：" + b.length);
                            } else {
                                b = new byte[info.size];
                                buffer.get(b);
                            }

                             // Decode-stage progress. The progress field is still 0 here, and at
                             // most 60 is added. Example: with a 10000 ms total, 4000 ms of
                             // earlier inputs and a timestamp of 1,000,000 µs, the value is 4000 ×
                             // 100 + 100000 = 500000; divided by 10000 that is 50, and × 0.6 that
                             // is 30%.
                             reportProgress((long) (totalDuration * 100.0f + info.presentationTimeUs / 10.f), 0.6f);

                            try {
                                // A write failure is only printed; that buffer's samples are then
                                // missing from the PCM file.
                                srcPcmFileOutputSteam.write(b);
                                DebugLog.info(TAG, " 写入pcm数据, size: " + b.length);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            buffer.clear();
                            try {
                                decoder.releaseOutputBuffer(outputBufIndex, false);

                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(new Exception("音频处理releaseOutputBuffer报错， decodeFormat = " + format.toString()));
                            }

                            // The PCM stream is closed only on the decoder's end of stream, so the
                            // file is complete before any resampling reads it.
                            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                DebugLog.info(TAG, " 音频解码结束 ");
                                outputSawEOS = true;
                                extractor.release();
                                decoder.stop();
                                decoder.release();
                                try {
                                    srcPcmFileOutputSteam.close();
                                } catch (IOException e) {
                                    DebugLog.error(TAG, " srcPcmFileOutputSteam关闭失败！！！ ");
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            } else {
                DebugLog.warn(TAG, " 当前视频没有音轨，添加一个静音音轨 ");
                // Size in bytes of a silent PCM covering the source duration. Example: 48000 Hz ×
                // 2 bytes × 2 channels for 3,000,000 µs gives 192000 × 3 = 576000 bytes, written
                // as 140 full 4096-byte blocks (573440 bytes) plus a 2560-byte remainder.
                long fileTotalSize = (long)(sampleRate * (bitWidth / 8) * channelCount * srcAudioDuration / 1000000f);
                int pcmBufSize = 4096;
                byte[] b = new byte[pcmBufSize];
                Arrays.fill(b, (byte) 0);
                long removeDuration = 0;
                for (int k = 0; k < fileTotalSize / pcmBufSize; k++) {
                    try {
                        srcPcmFileOutputSteam.write(b);
                        // Milliseconds of silence written so far. In the 3 s example, the first
                        // block gives 4096 / 576000 × 3,000,000 / 1000 ≈ 21 ms.
                        removeDuration = (long) (((k + 1) * pcmBufSize) / (float)fileTotalSize * srcAudioDuration / 1000.f);
                        DebugLog.info(TAG, " 已添加静音音轨长度：writtenDuration = " + removeDuration);
                        reportProgress((long) ((totalDuration + removeDuration) * 100.0f), 0.6f);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Writes the bytes left after the last full block, so the file length matches
                // fileTotalSize.
                int leftSize = (int) fileTotalSize % pcmBufSize;
                if (leftSize != 0) {
                    byte[] leftBytes = new byte[leftSize];
                    Arrays.fill(leftBytes, (byte) 0);
                    try {
                        srcPcmFileOutputSteam.write(leftBytes);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    extractor.release();
                    srcPcmFileOutputSteam.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            DebugLog.warn(TAG, " 成功分离原视频"
                            + srcVideo.getAbsolutePath() + " 的PCM数据：" + srcPcm
                            + " ， 等待重采样");
                    // Resampling runs only when the container's rate differs from the target rate.
                    // The SoundTouch object receives the source and target paths, both rates, the
                    // configured bitWidth and the target channel count; curBitWidth goes only into
                    // the AudioInfo.
                    if (oriPcmSampleRate != sampleRate) {
                        DebugLog.info(TAG, " PCM采样率与目标采样率不一致，开始重采样: srcSampleRate = "
                                + oriPcmSampleRate
                                + ", dstSampleRate = " + sampleRate);
                        int curBitWidth = oriAudioBitWidth;
                        if (oriAudioBitWidth == 0) {
                            curBitWidth = bitWidth;
                            DebugLog.info(TAG, "原视频采样位数未取得，curBitWidth = mBitWidth");
                        }
                        SoundTouch soundTouch = new SoundTouch();
                        soundTouch.c(srcPcm.getAbsolutePath(), resamplePcm.getAbsolutePath(), oriPcmSampleRate,
                                sampleRate, bitWidth, channelCount);
                        soundTouch.a();
                        DebugLog.info(TAG, "重采样完成, resampledPcmFile: "
                                + resamplePcm.getAbsolutePath());
                        // From here on the resampled file stands for this input, and it is
                        // registered in the map under its own path, which is the key
                        // encodeAudioTracks looks up.
                        pcms.add(resamplePcm);
                        int finalBitwidth = curBitWidth;
                        // Checks whether the file is much shorter than expected. The expected
                        // duration in µs is length × 1,000,000 / (rate × bytes per sample ×
                        // channels). If the source duration is over 1.5 times that, the recorded
                        // width is halved, which doubles the timestamps later computed from the
                        // byte counts. For an empty file the ratio is infinite, so the width is
                        // halved.
                        if (srcAudioDuration / (resamplePcm.length() * 1000000 / (sampleRate * (bitWidth / 8f) * channelCount)) > 1.5f) {
                            finalBitwidth = finalBitwidth / 2;
                        }
                        input.setBitWidth(finalBitwidth);
                        input.setChannelCount(channelCount);
                        input.setSampleRate(sampleRate);

                        audioInfoMap.put(resamplePcm.getAbsolutePath(), input);
                        // The source PCM is no longer needed once the resampled file is kept,
                        // unless both names point to the same file.
                        if (srcPcm.exists() && srcPcm.isFile() && !resamplePcm.equals(srcPcm)) {
                            try {
                                srcPcm.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(new Exception("删除原PCM文件失败，路径：" +   srcPcm.getAbsolutePath() + "， 异常： " + e.toString()));
                            }
                        }
                    } else {
                        DebugLog.info(TAG, " PCM采样率与目标采样率一致，不需要重采样, PCM文件大小为：" + srcPcm.length() +", srcSampleRate = "
                                + oriPcmSampleRate
                                + ", dstSampleRate = " + sampleRate);
                        pcms.add(srcPcm);
                        // An unknown width is taken as 16 for this check. Example: a 10,000,000 µs
                        // source at 48000 Hz stereo 16-bit expects 1,920,000 bytes; a 960,000-byte
                        // file measures 5,000,000 µs, giving a ratio of 2, so 8 is recorded.
                        // Otherwise the decoder's width is recorded, or the configured one if the
                        // decoder reported none.
                        int finalBitwidth = oriAudioBitWidth == 0 ? 16 : oriAudioBitWidth;
                        if (srcAudioDuration / (srcPcm.length() * 1000000 / (sampleRate * (finalBitwidth / 8f) * channelCount)) > 1.5f) {
                            finalBitwidth = 8;
                        } else {
                            finalBitwidth = oriAudioBitWidth == 0 ? bitWidth : oriAudioBitWidth;
                        }
                        input.setBitWidth(finalBitwidth);
                        input.setChannelCount(channelCount);
                        // Channel count is always the target count, because channel conversion
                        // already happened while decoding.
                        input.setSampleRate(oriPcmSampleRate);
                        audioInfoMap.put(srcPcm.getAbsolutePath(), input);

                        // The resampled file is not used on this path, so it is removed, unless it
                        // is the same file as the source.
                        if (resamplePcm.exists() && resamplePcm.isFile() && !resamplePcm.equals(srcPcm)) {
                            try {
                                resamplePcm.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(new Exception("删除重采样PCM文件失败，路径：" +  resamplePcm.getAbsolutePath() + "， 异常： " + e.toString()));
                            }
                        }
                    }

            // Adds this input's audio duration, converted from µs to ms, to the progress base.
            totalDuration = (long) (totalDuration + srcAudioDuration / 1000.0f);

        }
        // The encoding stage's progress starts from this base.
        progress = 60;

        return pcms;
    }

    /**
     * 把所有pcm文件编码成aac并写入muxer
     *
     * @param pcms
     */
    private void encodeAudioTracks(List<File> pcms) {
        // 编码音频
        DebugLog.info(TAG, " ------开始拼接音频----- ");
        MediaCodec encoder = null;
        // Shared by every PCM file. Only the first encoder's output format becomes the audio
        // track, and all later encoders write to that same audioTrackIndex.
        boolean isMuxerStart = false;
        int audioTrackIndex = 0;
        // Offset in µs added to every timestamp of the current PCM file: the sum of the last
        // timestamps of the files before it.
        long totalTimeStamp = 0;
        for (File pcmFile : pcms) {
            // Every file returned by prepareAudioTracks has an entry here, stored under the same
            // absolute path.
            AudioInfo audioInfo = audioInfoMap.get(pcmFile.getAbsolutePath());
            FileInputStream pcmInputStream = null;
            BufferedInputStream pCMFileInputStream = null;
            try {
                pcmInputStream = new FileInputStream(pcmFile);
                pCMFileInputStream = new BufferedInputStream(pcmInputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw new RuntimeException("找不到pcm文件，抛出异常！！！， path = " + pcmFile.getAbsolutePath());
            }
            // Each PCM file gets a new AAC-LC encoder with the same target rate, channels and bit
            // rate. Only the muxer and the timestamp offset carry over between files.
            MediaFormat encoderFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
                    sampleRate, channelCount);
            encoderFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
                    MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            encoderFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            int curBufferSize = audioInfo.maxInputSize % 2048;

            encoderFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 10 * 1024);
            try {
                encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            } catch (IOException e) {
                DebugLog.error(TAG, " 获取音频编码器失败，抛出异常！！！ ");
                e.printStackTrace();
                throw new RuntimeException(e);
            }
            encoder.configure(encoderFormat, null, null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            DebugLog.verbose(TAG, " 音频编码器开始成功 ");
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            ByteBuffer[] encoderInputBuffersArray = null;
            ByteBuffer[] encoderOutputBuffersArray = null;
            if (Build.VERSION.SDK_INT < 21) {
                encoderInputBuffersArray = encoder.getInputBuffers();
                encoderOutputBuffersArray = encoder.getOutputBuffers();
            }
            long totalSize = 0;
            boolean inputSawEOS = false;
            long lastPresentationTimeUs = 0;
            while (true) {
                if (!inputSawEOS) {
                    int encoderInputBufferIndex = encoder.dequeueInputBuffer(10);
                    if (encoderInputBufferIndex >= 0) {
                        ByteBuffer encoderInputBuffer = null;
                        if (Build.VERSION.SDK_INT < 21) {
                            encoderInputBuffer = encoderInputBuffersArray[encoderInputBufferIndex];
                            encoderInputBuffer.clear();

                        } else {
                            encoderInputBuffer = encoder.getInputBuffer(encoderInputBufferIndex);
                        }
                        DebugLog.info(TAG, " 获取到encoderInputBuffer，position = " + encoderInputBuffer.position()
                                + "， limit = " + encoderInputBuffer.limit());
                        // Reads at most the free space left in the input buffer. A return of -1 at
                        // the end of the file, or 0, queues END_OF_STREAM.
                        int limit = encoderInputBuffer.limit() - encoderInputBuffer.position();
                        byte[] buf = new byte[limit];
                        int chunkSize = 0;
                        try {
                            chunkSize = pCMFileInputStream.read(buf, 0, limit);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (chunkSize <= 0) {
                            encoder.queueInputBuffer(encoderInputBufferIndex,
                                    0, 0, 0l, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputSawEOS = true;
                            DebugLog.info(TAG, " pcm读取结束，写入BUFFER_FLAG_END_OF_STREAM ");
                        } else {

                            // Volume can only lower the samples; 1.0 or more leaves them
                            // unchanged. Each byte pair is read as a little-endian 16-bit sample.
                            // Example: at 0.5, the bytes 0x00, 0x10 give 4096, which becomes 2048
                            // and is written back as 0x00, 0x08.
                            if (volume < 1.0f) {
                                DebugLog.info(TAG, " 视频背景音调整，调整参数为： " + volume);
                                // byte类型的左右位移，会把本来有符号数的符号位给改了，故统一先转为有符号int类型，再运算
                                for (int i = 0; i < buf.length; i += 2) {
                                    short curShort = (short) (((buf[i] & 0xff) << 0)
                                            | ((buf[i + 1] & 0xff) << 8));

                                    curShort *= volume;
                                    buf[i] = (byte) curShort;
                                    buf[i + 1] = (byte)(curShort >> 8);
                                }
                            }

                            encoderInputBuffer.put(buf);
                            totalSize += chunkSize;

                            // The timestamp comes from the bytes read so far, counted after this
                            // chunk. At 48000 Hz, 16-bit stereo (192000 bytes/s), the first 4096
                            // bytes give 1,000,000 × 4096 / 192000 ≈ 21333 µs.
                            long presentationTimeUs = (long) (1000000l * totalSize
                                    / (audioInfo.getSampleRate() * (audioInfo.getBitWidth() / 8f) * audioInfo.getChannelCount()));
                            DebugLog.warn(TAG, "pcm读取到数据，送入编码器，chunkSize = "
                                    + chunkSize + ", totalSize = " + totalSize
                                    + ", presentationTimeUs =  " + presentationTimeUs);
                            encoder.queueInputBuffer(encoderInputBufferIndex,
                                    0, chunkSize, presentationTimeUs, 0);
                        }
                    }
                }
                // get encoded data
                int outputBufferIndex = encoder.dequeueOutputBuffer(info, 10);
                if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet
                    DebugLog.verbose(TAG, " 编码器outputBuffer暂时没有数据，跳出 ");
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    if (Build.VERSION.SDK_INT < 21) {
                        encoderOutputBuffersArray = encoder.getOutputBuffers();
                    }
                    DebugLog.verbose(TAG, " 编码器收到INFO_OUTPUT_BUFFERS_CHANGED，不用管 ");
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // should happen before receiving buffers, and should only happen once
                    MediaFormat newFormat = encoder.getOutputFormat();
                    DebugLog.verbose(TAG, "encoder output format changed: " + newFormat);
                    // The muxer can start only after both tracks exist, so it starts on the first
                    // encoder's format change. Later encoders' format changes are ignored.
                    if (!isMuxerStart) {
                        audioTrackIndex = muxer.addTrack(newFormat);
                        muxer.start();
                        isMuxerStart = true;
                    }
                } else if (outputBufferIndex < 0) {
                    // let's ignore it
                    DebugLog.warn(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + outputBufferIndex);
                } else {
                    ByteBuffer encoderOutputBuffer = null;
                    if (Build.VERSION.SDK_INT < 21) {
                        if (encoderOutputBuffersArray != null) {
                            encoderOutputBuffer = encoderOutputBuffersArray[outputBufferIndex];
                        } else {
                            encoderOutputBuffersArray = encoder.getOutputBuffers();
                            encoderOutputBuffer = encoderOutputBuffersArray[outputBufferIndex];
                            DebugLog.error(TAG, " encoderOutputBuffers为null， 立刻用getOutputBuffers获取：outputBufferIndex = " + outputBufferIndex);
                        }

                    } else {
                        encoderOutputBuffer = encoder.getOutputBuffer(outputBufferIndex);
                    }
                    if (encoderOutputBuffer == null) {
                        throw new RuntimeException("encoderOutputBuffer " + outputBufferIndex
                                + " was null");
                    }
                    // Codec-config data is zeroed out so it is never written as a sample; the
                    // muxer gets that data from the format passed to addTrack.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        info.size = 0;
                    }

                    // A buffer is written only if it has data, the muxer has started, and its
                    // timestamp does not go back before the last one (END_OF_STREAM buffers pass
                    // either way). Output that arrives before the muxer starts is dropped.
                    if (info.size > 0 && (info.presentationTimeUs >= lastPresentationTimeUs
                            || (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                            && isMuxerStart) {
                        encoderOutputBuffer.position(info.offset);
                        encoderOutputBuffer.limit(info.offset + info.size);
                        // Negative timestamps, and end-of-stream timestamps that are not positive
                        // or that go backward, are replaced by the last timestamp + 1, so the
                        // timestamps written for this file keep rising.
                        if (info.presentationTimeUs < 0 || (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                DebugLog.info(TAG, " pcm读取到末尾，presentationTimeUs = " + info.presentationTimeUs + ", totalTimeStamp = " + totalTimeStamp);
                                if (info.presentationTimeUs > 0 && lastPresentationTimeUs <= info.presentationTimeUs) {
                                    lastPresentationTimeUs = info.presentationTimeUs;
                                    info.presentationTimeUs += totalTimeStamp;
                                } else {
                                    DebugLog.error(TAG, " presentationTimeUs小于上一帧的时间戳或者小于等于0，原因未明，presentationTimeUs = "
                                            + info.presentationTimeUs + "，curLastTimeUs = " + lastPresentationTimeUs);
                                    lastPresentationTimeUs += 1;
                                    info.presentationTimeUs = lastPresentationTimeUs + totalTimeStamp;
                                }

                            } else {
                                DebugLog.error(TAG, " presentationTimeUs小于0，原因未明，强制让其等于上一帧的时间戳+1，presentationTimeUs = " + info.presentationTimeUs + "，curLastTimeUs = " + lastPresentationTimeUs + ", flags = " + info.flags);
                                lastPresentationTimeUs += 1;
                                info.presentationTimeUs = lastPresentationTimeUs + totalTimeStamp;
                            }

                        } else {
                            // A timestamp that goes backward is replaced the same way. Otherwise
                            // the raw value is kept as the new last one, and the offset is added.
                            // Example: 23219 µs in the second file, with a 3,000,000 µs offset, is
                            // written as 3,023,219 µs.
                            if (lastPresentationTimeUs > info.presentationTimeUs) {
                                DebugLog.error(TAG, " presentationTimeUs小于上一帧的时间戳，原因未明，presentationTimeUs = "
                                        + info.presentationTimeUs + "，curLastTimeUs = " + lastPresentationTimeUs
                                        + ", 让presentationTimeUs + 1, curLastTimeUs + 1");
                                lastPresentationTimeUs += 1;
                                info.presentationTimeUs = lastPresentationTimeUs + totalTimeStamp;
                            } else {
                                DebugLog.info(TAG, " 时间戳正常，presentationTimeUs = " + info.presentationTimeUs + "， curLastTimeUs = " + lastPresentationTimeUs + "，totalTimeStamp = " + totalTimeStamp);
                                lastPresentationTimeUs = info.presentationTimeUs;
                                info.presentationTimeUs += totalTimeStamp;
                            }

                        }

                        DebugLog.verbose(TAG, "音频编码器完成编码传给muxer，buffer序号是： " + outputBufferIndex
                                + " (大小=" + info.size + ")"
                                + "，presentationTimeUs = " + info.presentationTimeUs);

                        // Encode-stage progress, added to the base of 60 and at most 30. The
                        // timestamp already includes the offset, so it covers all earlier files.
                        reportProgress((long)(info.presentationTimeUs / 10.f), 0.3f);
                        // An end-of-stream buffer from any PCM file but the last is written with
                        // flags 0, so the muxer sees no end of stream in the middle of the track.
                        // The last file's flags pass through unchanged.
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0
                                && pcms.indexOf(pcmFile) != pcms.size() - 1) {
                            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                            bufferInfo.set(info.offset, info.size, info.presentationTimeUs,
                                    0);
                            muxer.writeSampleData(audioTrackIndex,
                                    encoderOutputBuffer, bufferInfo);
                        } else {
                            muxer.writeSampleData(audioTrackIndex,
                                    encoderOutputBuffer, info);
                        }

                    } else if (!isMuxerStart) {
                        DebugLog.errorObjects(TAG, " 这时候Muxer还没start，继续等待， size = " + info.size
                                + ", presentationTimeUs = " + info.presentationTimeUs,
                                ",  flags = " + info.flags);
                    } else {
                        DebugLog.info(TAG, " 收到异常的pcm数据，不写入muxer， size = " + info.size
                                + ", info.presentationTimeUs = " + info.presentationTimeUs
                                + ", info.flags = " + info.flags);
                    }

                    encoder.releaseOutputBuffer(outputBufferIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        // The next file's timestamps start after this file's last written
                        // timestamp. For example, if the first file ends at 3,000,000 µs, the
                        // second starts from that offset.
                        totalTimeStamp += lastPresentationTimeUs;
                        DebugLog.warn(TAG, " pcm写入结束，记录总的时间戳，跳出"
                                + ", totalTimeStamp = " + totalTimeStamp
                                + ", size = " + info.size
                                + ", presentationTimeUs = " + info.presentationTimeUs
                                + ", trackIndex = " + audioTrackIndex
                                + ", pcms.size = " + pcms.size());
                        break;
                    }
                } // end if
            }

            // Each file's encoder is stopped and released before the next file gets a new one.
            encoder.stop();
            encoder.release();

            try {
                pcmInputStream.close();
                pCMFileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                DebugLog.error(TAG, " 设置pcm的inputStream关闭失败， path = " + pcmFile.getAbsolutePath());
            }
        }

        // With no PCM files, no audio track was added and the muxer never started, so it is
        // started here with only the video track.
        if (pcms.size() == 0) {
            FirebaseCrashlytics.getInstance().log("pcm 音频列表为空，直接start muxer！！");
            muxer.start();
        }
        // The video stage's progress starts from this base.
        progress = 90;
    }

    /**
     * 处理视频轨：按顺序把每个视频的视频帧写入muxer，
     * 每个视频的时间戳都在上一个视频结束时的时间戳之上累加，
     * 若最后一帧早于该视频的时长，则按时长补齐
     *
     */
    private void joinVideoTracks() {
        DebugLog.warn(TAG, " ------开始拼接视频轨------- ");
        // End time in µs of all clips already written; each clip's sample times are shifted by
        // this amount.
        long lastTimeStamp = 0;
        for (String tmpVideoItem : inputPaths) {
            File curVideoFile = new File(tmpVideoItem);
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(curVideoFile.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            int numTracks = extractor.getTrackCount();
            int bufferSize = -1;
            MediaFormat curFormat;
            long curDuration = 0;
            // Every track whose MIME starts with "video/" is selected, and the size and duration
            // of the last one found are the ones kept.
            for (int i = 0; i < numTracks; ++i) {
                curFormat = extractor.getTrackFormat(i);
                String curMime = curFormat.getString(MediaFormat.KEY_MIME);
                if (curMime.startsWith("video/")) {
                    extractor.selectTrack(i);
                    if (curFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = curFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                    }
                    if (curFormat.containsKey(MediaFormat.KEY_DURATION)) {
                        curDuration = curFormat.getLong(MediaFormat.KEY_DURATION);
                    }  else {
                        curDuration = (long)(MediaUtil.getDurationSeconds(curVideoFile.getAbsolutePath()) * 1000) ;
                    }
                    DebugLog.info(TAG, " 获取视频轨参数，mCurBufferSize = " + bufferSize + "， curDuration = " + curDuration);
                }
            }
            // Falls back to 2048 bytes when the format gives no maximum sample size.
            if (bufferSize < 0) {
                bufferSize = 2048;
            }
            // One direct buffer per clip, sized to that clip's largest sample. It is freed through
            // releaseBuffer once the clip is done.
            ByteBuffer inputBuffer = ByteBuffer.allocateDirect(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

            boolean sawEOS = false;

            // 当前视频中上一帧写入muxer的时间戳
            long lastFrameTimeUs = lastTimeStamp;
            do {
                info.offset = 0;
                // A negative size means no sample is available; the clip ends when advance returns
                // false.
                info.size = extractor.readSampleData(inputBuffer, 0);
                if (info.size < 0) {
                    sawEOS = !extractor.advance();
                } else {
                    info.flags = extractor.getSampleFlags();

                    long sampleTime = extractor.getSampleTime();
                    // Shifts the clip's sample time onto the joined timeline. A result earlier
                    // than the previous frame is replaced by the previous frame + 1. Example: with
                    // a 5,000,000 µs offset, a sample at 33,333 µs is written at 5,033,333 µs.
                    long shiftedTimeUs = sampleTime + lastTimeStamp;
                    if (shiftedTimeUs < lastFrameTimeUs) {
                        FirebaseCrashlytics.getInstance().log(" 当前getSampleTime小等于上一帧，原因不明，sampleTime = " + sampleTime + "，flags = " + info.flags + ", size = " + info.size);
                        DebugLog.error(TAG, " 当前getSampleTime小等于上一帧，原因不明，sampleTime = " + sampleTime + "，flags = " + info.flags + ", size = " + info.size);
                        info.presentationTimeUs = lastFrameTimeUs + 1;
                    } else {
                        info.presentationTimeUs = shiftedTimeUs;
                    }

                    long presentationTimeUs = info.presentationTimeUs;
                    if (lastFrameTimeUs > presentationTimeUs) {
                        presentationTimeUs = lastFrameTimeUs;
                    }

                    DebugLog.info(TAG, " 写入视频帧，size = " + info.size + "， presentationTimeUs = " + info.presentationTimeUs
                            + ", mVideoTrackIndex = " + videoTrackIndex + ", flags = " + info.flags);

                    reportProgress((long)(presentationTimeUs / 10.f), 0.1f);
                    // The sample's bytes, flags and shifted timestamp are written as they are,
                    // without decoding.
                    muxer.writeSampleData(videoTrackIndex, inputBuffer, info);
                    sawEOS = !extractor.advance();
                    lastFrameTimeUs = presentationTimeUs;

                } // end if
            } while (!sawEOS);

            // If the last frame ends before the clip's duration, the next clip's offset is moved
            // up to that duration. Example: a 5,000,000 µs clip whose last frame lies 4,966,667 µs
            // in is padded by 33,333 µs, so the next clip starts 5,000,000 µs after this one
            // began.
            long duration = curDuration - (lastFrameTimeUs - lastTimeStamp);
            if (duration > 0) {
                lastFrameTimeUs += duration;
            }

            lastTimeStamp = lastFrameTimeUs; // 重新记录最后一帧的时间戳
            DebugLog.info(TAG, " 处理完一个视频：" + curVideoFile.getAbsolutePath());

            extractor.release();
            inputBuffer.clear();
            releaseBuffer(inputBuffer);
        }
        try {
            // The muxer is stopped and released only after every video input is written. A stop
            // error is logged and rethrown, so the run reports failure.
            muxer.stop();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log("Muxer stop失败！！！, mFirstVideoMediaFormat = " + firstVideoFormat.toString());
            throw new RuntimeException(e);
        }
        // A release failure is only logged, because the file was already finalized by stop.
        try {
            muxer.release();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log("Muxer release失败！！！, mFirstVideoMediaFormat = " + firstVideoFormat.toString());
        }
        // Progress is set here; the worker posts the final status and 100 separately.
        progress = 100;
    }

    /**
     *
     * 上报拼接进度告诉调用方：当前阶段的基准进度加上按时间戳折算出的进度
     *
     * @param curTimeStampUs 当前时间戳
     * @param percentType    当前阶段所占的比例
     */
    private void reportProgress(long curTimeStampUs, float percentType) {
        float lastProgress = progress;
        // curTimeStampUs is in tens of µs and totalDurationMs in ms, so their ratio is a
        // percentage of the whole (0–100). That percentage is scaled by the stage's share and
        // added to the stage's base. Example: a 20000 ms total and a frame at 5,000,000 µs give
        // 500000 / 20000 = 25, × 0.1 = 2.5, so 92.5 on the video stage's base of 90.
        float curProgress = (float) (curTimeStampUs / totalDurationMs * percentType);

        DebugLog.debug(TAG, " 当前进度： " + (lastProgress + curProgress)
                + ", percentType = " + percentType + ", curTimeStamp = " + curTimeStampUs
                + "， curProgress = " + curProgress);
        // Each report is a new JointResult handed to EventBusHelper.post, so receivers never see
        // one event object change after it is posted.
        result = new JointResult();
        result.setProgress(lastProgress +  curProgress);
        EventBusHelper.post(result);
    }

    public interface FormatListener {
        void onFormat(MediaFormat format);
    }

    /**
     * Receives the finished output file once, on the worker thread, only after every stage has
     * succeeded.
     */
    public interface FinishListener {
        void onFinished(File outputFile);
    }


    /**
     * Describes one PCM file, as recorded by prepareAudioTracks and read by encodeAudioTracks.
     * sampleRate × bitWidth / 8 × channelCount is the byte rate that turns bytes read into encoder
     * timestamps, so a smaller width here makes the same bytes span more time.
     */
    class AudioInfo {

        /**
         * Used when the source has no audio track; otherwise replaced by the audio track's
         * KEY_MAX_INPUT_SIZE.
         */
        int maxInputSize = 1024 * 48;
        int sampleRate;
        int channelCount;
        int bitWidth;
        void setChannelCount(int c) {
            this.channelCount = c;
        }
        void setBitWidth(int w) {
            this.bitWidth = w;
        }
        int getBitWidth() {
            return bitWidth;
        }
        int getChannelCount() {
            return channelCount;
        }
        void setMaxInputSize(int size) {
            maxInputSize = size;
        }
        void setDurationUs(long durationUs) {

        }
        public int getSampleRate() {
            return sampleRate;
        }

        public void setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
        }

    }

    /**
     * Resolves the weak reference once in its constructor and keeps the result in a strong field,
     * so the processor cannot be collected while run executes. The field is null only if the
     * referent was already gone when the thread was built.
     */
    private static class JointVideoThread extends Thread {

        private JointVideoProcessor processor;

        JointVideoThread(WeakReference<JointVideoProcessor> reference) {
            this.processor = reference.get();
        }

        @Override
        public void run() {
            if (processor != null) {
                DebugLog.verbose(TAG, " prepare ");

                // The stages must run in this order: the video format is needed to add the video
                // track; the muxer must exist before audio encoding starts it; and video copying
                // both needs the started muxer and stops it.
                if (processor.firstVideoFormat == null) {
                    try {
                        processor.extractFirstVideoFormat();
                    } catch (Exception e) {
                        // Every failure path posts the same status 3001 and returns without
                        // calling the finish listener or deleting the PCM files.
                        processor.result = new JointResult();
                        processor.result.setStatus(3001);
                        EventBusHelper.post(processor.result);
                        return;
                    }

                }

                if (!processor.createMuxer()) {
                    processor.result = new JointResult();
                    processor.result.setStatus(3001);
                    EventBusHelper.post(processor.result);
                    return;
                }

                DebugLog.verbose(TAG, " processAudio ");
                List<File> pcms;
                try {
                    pcms = processor.prepareAudioTracks();
                    processor.encodeAudioTracks(pcms);
                } catch (Exception e) {
                    processor.result = new JointResult();
                    processor.result.setStatus(3001);
                    EventBusHelper.post(processor.result);
                    return;
                }
                // An exception here releases the muxer and posts the failure status.
                try {
                    processor.joinVideoTracks();
                } catch (Exception e) {
                    try {
                        processor.muxer.release();
                    } catch (Exception releaseError) {
                        releaseError.printStackTrace();
                    }
                    processor.result = new JointResult();
                    processor.result.setStatus(3001);
                    EventBusHelper.post(processor.result);
                    return;
                }
                // 处理完成，删掉这些pcm文件
                for (File pcmFile : pcms) {
                    if (pcmFile.exists() && pcmFile.isFile()) {
                        pcmFile.delete();
                    }
                }
                if (processor == null) {
                    DebugLog.warn(TAG, " 程序被回收，生成视频中断 ");
                    return;
                }
            }

            // Reached directly when the processor was null from the start, since the block above
            // is then skipped.
            if (processor == null) {
                DebugLog.warn(TAG, " 程序被回收，生成视频中断 ");
                return;
            }
            DebugLog.warn(TAG, "  finish mDstVideo: " + processor.outputFile.getAbsolutePath());
            // On success the listener is called first, and then the final event with status 2001,
            // the output path and progress 100 is posted.
            if (processor.finishListener != null) {
                processor.finishListener.onFinished(processor.outputFile);
            }
            processor.result = new JointResult();
            processor.result.setStatus(2001);
            processor.result.setOutputPath(processor.outputFile.getAbsolutePath());
            processor.result.setProgress(100);
            EventBusHelper.post(processor.result);

        }
    }
}
