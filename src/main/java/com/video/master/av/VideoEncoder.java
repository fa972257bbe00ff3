/*
 * Records what the camera renderer draws into an MP4, with H.264 video and, when the config asks
 * for it, AAC microphone sound, both written to one MediaFileMuxer. The constructor must run on
 * the renderer's GL thread, because it takes that thread's current EGL context. The video thread
 * builds an EGL surface on the encoder's input surface and then serves a queue of tasks: frame
 * requests, end requests and arbitrary runnables. The audio thread runs its own read-encode-write
 * loop. The expected call order is start, then stop (which only waits until the surface is ready),
 * then runOnEncoder per frame, then signalEnd and release.
 */
package com.video.master.av;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.view.Surface;

import com.video.master.utils.logging.DebugLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Records the camera renderer's frames to an MP4: an encoder thread with an EGL context shared
 * with the renderer's draws each frame into the H.264 encoder's input surface, and, when the
 * config asks for audio, a second thread encodes the microphone to AAC. Both write to one
 * MediaFileMuxer. Created on the renderer's GL thread, whose context it shares.
 */
public class VideoEncoder {
    private static final String TAG = "VideoEncoder";
    /**
     * Each dequeue waits at most 10 ms, so neither loop blocks long on an idle codec.
     */
    private static final long TIMEOUT_US = 10000;
    /**
     * FRAME and END are sentinels recognised by identity (==), so no other Runnable, even an empty
     * one, is taken as a frame or end request.
     */
    private static final Runnable FRAME = new Runnable() {
        @Override
        public void run() {
        }
    };
    private static final Runnable END = new Runnable() {
        @Override
        public void run() {
        }
    };

    private final MediaConfig config;
    private final RecordSurfaceCallback callback;
    private final EGLContext sharedContext;
    private final MediaFileMuxer muxer;
    private final MediaCodec videoCodec;
    private final Surface inputSurface;
    private final MediaCodec.BufferInfo videoInfo = new MediaCodec.BufferInfo();
    /**
     * The queue is unbounded, so runOnEncoder never blocks the renderer. Tasks run in strict FIFO
     * order on the video thread.
     */
    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final Object readyLock = new Object();
    private boolean ready;
    /**
     * Read by the audio thread on each input buffer; volatile so that a false set by signalEnd or
     * release is seen there.
     */
    private volatile boolean audioRunning;
    /**
     * Stays -1 until the encoder reports its output format; writeOutput drops buffers while it is
     * negative.
     */
    private int videoTrack = -1;
    private Thread videoThread;
    private Thread audioThread;

    public VideoEncoder(MediaConfig config, RecordSurfaceCallback callback) throws IOException {
        this.config = config;
        this.callback = callback;
        sharedContext = EGL14.eglGetCurrentContext();
        muxer = MediaFileMuxer.create(config.getOutputPath(), Muxer.FORMAT.MPEG4, config.isWithAudio());
        muxer.setOrientationHint(config.getOrientation());
        if (config.hasLocation()) {
            muxer.setLocation(config.getLatitude(), config.getLongitude());
        }
        // createInputSurface is only valid after configure and before start, which is why it is
        // done here and start() comes later.
        videoCodec = MediaCodec.createEncoderByType(MediaConfig.VIDEO_MIME);
        videoCodec.configure(createVideoFormat(config), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = videoCodec.createInputSurface();
    }

    /**
     * H.264 from the config: its size and bit rate, fed from a surface.
     */
    static MediaFormat createVideoFormat(MediaConfig config) {
        MediaFormat format = MediaFormat.createVideoFormat(MediaConfig.VIDEO_MIME,
                config.getVideoWidth(), config.getVideoHeight());
        // The surface colour format is what lets the codec take its input from inputSurface
        // instead of byte buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, config.getVideoBitRate());
        format.setInteger(MediaFormat.KEY_FRAME_RATE, MediaConfig.FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, MediaConfig.I_FRAME_INTERVAL);
        return format;
    }

    /**
     * AAC-LC, mono microphone sound at the config's sample rate and bit rate.
     */
    static MediaFormat createAudioFormat(MediaConfig config) {
        MediaFormat format = MediaFormat.createAudioFormat(MediaConfig.AUDIO_MIME,
                config.getAudioSampleRate(), MediaConfig.AUDIO_CHANNELS);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, config.getAudioBitRate());
        // Input buffer size bounds each microphone read. For example, 16384 bytes of mono 16-bit
        // PCM at 44100 Hz hold 8192 samples, about 186 ms.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16 * 1024);
        return format;
    }

    /**
     * Starts the encoder thread (and the microphone thread when the config has audio).
     */
    public void start() {
        // The codec is started before the thread that drains it exists.
        videoCodec.start();
        videoThread = new Thread(this::runVideo, "VideoEncoder");
        videoThread.start();
        if (config.isWithAudio()) {
            audioRunning = true;
            audioThread = new Thread(this::runAudio, "AudioEncoder");
            audioThread.start();
        }
    }

    /**
     * Stops the calling thread until the encoder thread has its surface ready, so the frames
     * sent after this are drawn.
     */
    public void stop() {
        // ready is set once the EGL surface is up, or in runVideo's finally when the thread ends.
        // An interrupt returns early with the interrupt flag restored.
        synchronized (readyLock) {
            while (!ready) {
                try {
                    readyLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * Runs the task on the encoder thread, where the encoder surface is current; null asks it
     * to record the camera's current frame.
     */
    public void runOnEncoder(Runnable task) {
        tasks.offer(task == null ? FRAME : task);
    }

    /**
     * Ends both streams: the frames queued before this are still recorded.
     */
    public void signalEnd() {
        // Clearing audioRunning makes the audio thread flag its next buffer as end of stream.
        // Because END goes to the back of the FIFO, every FRAME queued before it is still drawn.
        audioRunning = false;
        tasks.offer(END);
    }

    /**
     * Waits for both threads to finish their streams, then closes the file.
     */
    public void release() {
        // A second END may stay unread in the queue if signalEnd already ran; the thread has
        // stopped taking by then. The codec and muxer are released only after both joins, so no
        // thread writes to them afterwards.
        audioRunning = false;
        tasks.offer(END);
        join(videoThread);
        join(audioThread);
        videoCodec.release();
        muxer.release();
    }

    private static void join(Thread thread) {
        // Null when start was never called, or when the config has no audio.
        if (thread == null) {
            return;
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void runVideo() {
        // The shared context gives this thread access to the renderer's textures, including the
        // camera texture.
        EglCore eglCore = new EglCore(sharedContext, EglCore.FLAG_RECORDABLE | EglCore.FLAG_TRY_GLES3);
        SurfaceOutputEncoder surface = new SurfaceOutputEncoder(eglCore, inputSurface);
        surface.setup();
        synchronized (readyLock) {
            ready = true;
            readyLock.notifyAll();
        }
        try {
            while (true) {
                // take() blocks until the renderer posts work.
                Runnable task = tasks.take();
                if (task == END) {
                    // After end of input, drainVideo(true) loops until the buffer carrying
                    // BUFFER_FLAG_END_OF_STREAM has been written.
                    videoCodec.signalEndOfInputStream();
                    drainVideo(true);
                    break;
                } else if (task == FRAME) {
                    // Pending output is drained without waiting before each draw, so the encoder's
                    // output buffers don't fill up.
                    drainVideo(false);
                    callback.onFrameReady(false);
                    // The frame is stamped with the SurfaceTexture's timestamp, the same clock the
                    // audio thread reads, so the two tracks line up.
                    surface.setPresentationTime(callback.getSurfaceTexture().getTimestamp());
                    surface.swapBuffers();
                    callback.notifyTimestamp();
                } else {
                    task.run();
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            // A codec or EGL failure ends the loop without end of stream; the finally block still
            // frees the surface and wakes stop().
            DebugLog.error(TAG, "recording failed: " + e);
        } finally {
            callback.onFrameReady(true);
            callback.release();
            surface.release();
            eglCore.release();
            synchronized (readyLock) {
                ready = true;
                readyLock.notifyAll();
            }
        }
    }

    private void drainVideo(boolean endOfStream) {
        while (true) {
            // Negative codes other than the two handled here just loop again.
            int index = videoCodec.dequeueOutputBuffer(videoInfo, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // In a normal drain the first empty poll ends it; at end of stream polling
                // continues until the EOS buffer arrives.
                if (!endOfStream) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The format is reported once, before the first data buffer. If video is the last
                // expected track, addTrack starts the muxer.
                videoTrack = muxer.addTrack(videoCodec.getOutputFormat());
            } else if (index >= 0) {
                writeOutput(videoCodec, index, videoInfo, videoTrack);
                if ((videoInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    private void writeOutput(MediaCodec codec, int index, MediaCodec.BufferInfo info, int track) {
        ByteBuffer data = codec.getOutputBuffer(index);
        // Codec-config buffers are skipped because their data already travels in the output format
        // given to addTrack. Writes made before the muxer starts are dropped there.
        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && data != null && track >= 0) {
            data.position(info.offset);
            data.limit(info.offset + info.size);
            muxer.writeSampleData(track, data, info);
        }
        // Every dequeued buffer goes back to the codec, written or not, or the codec would run out
        // of output buffers.
        codec.releaseOutputBuffer(index, false);
    }

    /**
     * Reads the microphone into the AAC encoder, stamping each buffer with the time it was read,
     * on the same clock as the camera frames.
     */
    private void runAudio() {
        int sampleRate = config.getAudioSampleRate();
        int minBuffer = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = null;
        MediaCodec codec = null;
        int track = -1;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, 4096) * 2);
            codec = MediaCodec.createEncoderByType(MediaConfig.AUDIO_MIME);
            codec.configure(createAudioFormat(config), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            record.startRecording();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            while (true) {
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(in);
                        buffer.clear();
                        // read blocks until the microphone fills the buffer; a negative error
                        // result is queued as an empty buffer.
                        int read = record.read(buffer, buffer.capacity());
                        long ptsUs = System.nanoTime() / 1000;
                        // The buffer read after audioRunning turns false is the last one and
                        // carries the end-of-stream flag; no input is queued after it.
                        inputDone = !audioRunning;
                        codec.queueInputBuffer(in, 0, Math.max(read, 0), ptsUs,
                                inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    }
                }
                // Output is polled on every pass, including after input is done, until the EOS
                // buffer breaks the loop.
                int out = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    track = muxer.addTrack(codec.getOutputFormat());
                } else if (out >= 0) {
                    writeOutput(codec, out, info, track);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            DebugLog.error(TAG, "audio recording failed: " + e);
            // Without the sound track (no microphone, say) the file is written with the video alone.
            if (track < 0) {
                muxer.dropExpectedTrack();
            }
        } finally {
            if (record != null) {
                record.release();
            }
            // Both are freed whether the loop ended normally or by an exception.
            if (codec != null) {
                codec.release();
            }
        }
    }
}
