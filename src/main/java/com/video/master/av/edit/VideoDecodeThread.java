/*
 * Decodes the video track of a file on its own thread and renders each decoded frame to a Surface,
 * signalling a frame callback around every render. The constructor reads the frame size up front.
 * startPlayback stores the surface and starts the thread, and run drives decodeVideo. decodeVideo
 * picks and configures a decoder through a chain of fallbacks, then hands off to decodeFrames,
 * which pumps samples until end of stream or until requestStop is called. On any exit, run wakes
 * threads waiting on the lock and calls the release callback.
 */
package com.video.master.av.edit;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.video.master.application.EventBusHelper;
import com.video.master.function.edit.resolution.EditShareRetryEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

class VideoDecodeThread implements Runnable {
    private static final String TAG = VideoRecorder.class.getSimpleName();

    /**
     * Threads waiting on this monitor are woken with notifyAll when run ends, whether decoding
     * succeeded or failed.
     */
    private final Object lock = new Object();
    /**
     * Volatile because requestStop writes it from another thread while decodeFrames reads it on
     * each loop pass.
     */
    private volatile boolean stopRequested;
    /**
     * One BufferInfo is reused for every output dequeue, so its fields only hold the most recent
     * buffer's values.
     */
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private File videoFile;
    private VideoRecorder.ReleaseCallback completionCallback;
    /**
     * Set by startPlayback before the thread starts, and passed to every configure call so that
     * frames render straight into it.
     */
    private Surface outputSurface;
    VideoRecorder.FrameCallback frameListener;
    private int videoWidth;
    private int videoHeight;
    private final int bitrate;

    /**
     * A temporary extractor reads only the track's width and height and is always released. A file
     * with no video track fails here with a RuntimeException.
     */
    public VideoDecodeThread(File videoFile, VideoRecorder.FrameCallback frameListener, VideoRecorder.ReleaseCallback completionCallback, int bitrate) throws IOException {
        this.videoFile = videoFile;
        this.frameListener = frameListener;
        this.completionCallback = completionCallback;
        this.bitrate = bitrate;
        MediaExtractor extractor = null;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(videoFile.toString());
            int trackIndex = findVideoTrack(extractor);
            if (trackIndex < 0) {
                throw new RuntimeException("No video track found in " + this.videoFile);
            }
            extractor.selectTrack(trackIndex);
            MediaFormat format = extractor.getTrackFormat(trackIndex);
            this.videoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
            this.videoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
        } finally {
            if (extractor != null) {
                extractor.release();
            }
        }
    }

    /**
     * Each pass feeds at most one sample and drains at most one output buffer, with 10 ms timeouts
     * on both dequeues. After the end-of-stream buffer is queued, input stops but draining goes on
     * until the decoder returns the flagged output buffer.
     */
    private void decodeFrames(MediaExtractor extractor, int trackIndex, MediaCodec decoder, VideoRecorder.FrameCallback listener) {
        boolean isEOS = false;
        boolean inputDone = false;
        ByteBuffer[] decoderBuffers = decoder.getInputBuffers();
        while (!isEOS) {
            if (this.stopRequested) {
                return;
            }
            if (!inputDone) {
                int inputBufIndex;
                try {
                    inputBufIndex = decoder.dequeueInputBuffer(10000);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    inputBufIndex = 0;
                }
                if (inputBufIndex >= 0) {
                    ByteBuffer inputBuf = decoderBuffers[inputBufIndex];
                    int chunkSize = extractor.readSampleData(inputBuf, 0);
                    if (chunkSize < 0) {
                        // no more samples: signal end of stream to the decoder
                        decoder.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        // A sample from another track is only logged, and is still queued.
                        if (extractor.getSampleTrackIndex() != trackIndex) {
                            Log.w(TAG, "WEIRD: got sample from track " + extractor.getSampleTrackIndex() + ", expected " + trackIndex);
                        }
                        long presentationTime = extractor.getSampleTime();
                        decoder.queueInputBuffer(inputBufIndex, 0, chunkSize, presentationTime, 0);
                        extractor.advance();
                    }
                }
            }
            if (!isEOS) {
                int outputBufIndex = decoder.dequeueOutputBuffer(this.bufferInfo, 10000);
                // Timeouts and buffer or format change notices have no frame to handle, so the
                // loop goes round again. Any other negative index is unexpected and aborts the
                // decode.
                if (outputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER || outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    continue;
                }
                if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    continue;
                }
                if (outputBufIndex < 0) {
                    throw new RuntimeException("unexpected result from decoder.dequeueOutputBuffer: " + outputBufIndex);
                }
                if ((this.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    isEOS = true;
                }
                // An empty buffer, such as a bare end-of-stream marker, is released without
                // rendering.
                boolean doRender = this.bufferInfo.size != 0;
                if (doRender && listener != null) {
                    // The render happens under the listener's frame lock, between onFrame with the
                    // timestamp in microseconds and onIdle. This lets the listener take its frame
                    // around each render.
                    synchronized (listener.getFrameLock()) {
                        listener.onFrame(this.bufferInfo.presentationTimeUs);
                        decoder.releaseOutputBuffer(outputBufIndex, doRender);
                        listener.onIdle();
                    }
                    continue;
                }
                decoder.releaseOutputBuffer(outputBufIndex, doRender);
            }
        }
    }

    /**
     * If the file is unreadable, FileNotFoundException is thrown before any codec resource is
     * created; any later failure is caught below.
     */
    public void decodeVideo() throws IOException {
        if (!this.videoFile.canRead()) {
            throw new FileNotFoundException("Unable to read " + this.videoFile);
        }
        MediaCodec decoder = null;
        MediaExtractor extractor = null;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(this.videoFile.toString());
            int trackIndex = findVideoTrack(extractor);
            if (trackIndex < 0) {
                throw new RuntimeException("No video track found in " + this.videoFile);
            }
            extractor.selectTrack(trackIndex);
            MediaFormat format = extractor.getTrackFormat(trackIndex);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
            format.setInteger(MediaFormat.KEY_BIT_RATE, this.bitrate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            String mime = format.getString(MediaFormat.KEY_MIME);
            decoder = MediaCodec.createDecoderByType(mime);
            // If configure fails, fallbacks follow. On API 21 and above, a rebuilt format with a
            // profile of 1 goes to the decoder the codec list picks. If that fails, every decoder
            // whose capabilities accept the format is tried, and the exception is rethrown only
            // when the last codec entry fails. Below API 21, each decoder listing the MIME type is
            // tried in order.
            try {
                decoder.configure(format, this.outputSurface, null, 0);
            } catch (Exception e) {
                decoder.release();
                // A fresh copy of the track format is used because the first configure attempt may
                // have left the earlier one in an unknown state.
                if (Build.VERSION.SDK_INT >= 21) {
                    MediaFormat format2 = extractor.getTrackFormat(trackIndex);
                    format2.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
                    format2.setInteger(MediaFormat.KEY_BIT_RATE, this.bitrate);
                    // On API 21 exactly, the frame-rate key is left out of the retry format.
                    if (Build.VERSION.SDK_INT != 21) {
                        format2.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
                    }
                    format2.setInteger(MediaFormat.KEY_PROFILE, 1);
                    MediaCodecList list = new MediaCodecList(MediaCodecList.ALL_CODECS);
                    try {
                        decoder = MediaCodec.createByCodecName(list.findDecoderForFormat(format2));
                        decoder.configure(format2, this.outputSurface, null, 0);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        decoder.release();
                        for (int i = 0; i < list.getCodecInfos().length; i++) {
                            MediaCodecInfo info2 = list.getCodecInfos()[i];
                            if (info2.isEncoder()) {
                                continue;
                            }
                            try {
                                MediaCodecInfo.CodecCapabilities capabilities = info2.getCapabilitiesForType(mime);
                                if (capabilities == null || !capabilities.isFormatSupported(format2)) {
                                    continue;
                                }
                                try {
                                    decoder = MediaCodec.createByCodecName(info2.getName());
                                    decoder.configure(format2, this.outputSurface, null, 0);
                                    break;
                                } catch (Exception e3) {
                                    e3.printStackTrace();
                                    decoder.release();
                                    if (i == list.getCodecInfos().length - 1) {
                                        throw e3;
                                    }
                                }
                            } catch (IllegalArgumentException ignored) {
                                // codec rejects this mime type or format; try the next one
                            }
                        }
                    }
                } else {
                    MediaFormat legacyFormat = extractor.getTrackFormat(trackIndex);
                    legacyFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
                    legacyFormat.setInteger(MediaFormat.KEY_BIT_RATE, this.bitrate);
                    legacyFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
                    for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
                        MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
                        if (!info.isEncoder()) {
                            boolean found = false;
                            try {
                                for (String type : info.getSupportedTypes()) {
                                    if (type.equalsIgnoreCase(mime)) {
                                        decoder = MediaCodec.createByCodecName(info.getName());
                                        decoder.configure(legacyFormat, this.outputSurface, null, 0);
                                        found = true;
                                        break;
                                    }
                                }
                                if (found) {
                                    break;
                                }
                            } catch (Exception e2) {
                                e2.printStackTrace();
                                decoder.release();
                                if (i == MediaCodecList.getCodecCount() - 1) {
                                    throw e2;
                                }
                            }
                        }
                    }
                }
            }
            // If start fails, a new decoder is configured with the shorter side set to 480 and the
            // longer side scaled to match, each rounded up to the codec's alignment. For example,
            // 1920x1080 gives round(853.33) = 853, which is aligned up to 854x480 when the
            // alignment is 2.
            try {
                decoder.start();
            } catch (IllegalStateException e3) {
                // retry with the video scaled so its shorter side is 480, aligned to the codec's requirements
                decoder.release();
                decoder = MediaCodec.createDecoderByType(mime);
                int inputWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                int inputHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
                int outputWidth = 480;
                int outputHeight;
                if (inputWidth >= inputHeight) {
                    outputWidth = Math.round(((float) (inputWidth * 480)) / inputHeight);
                    outputHeight = 480;
                } else {
                    outputHeight = Math.round(((float) (inputHeight * 480)) / inputWidth);
                }
                int widthAlignment = 2;
                int heightAlignment;
                // Alignment is read from the codec's video capabilities on API 21 and above; older
                // releases assume 2.
                if (Build.VERSION.SDK_INT >= 21) {
                    widthAlignment = decoder.getCodecInfo().getCapabilitiesForType(mime).getVideoCapabilities().getWidthAlignment();
                    heightAlignment = decoder.getCodecInfo().getCapabilitiesForType(mime).getVideoCapabilities().getHeightAlignment();
                } else {
                    heightAlignment = 2;
                }
                format.setInteger(MediaFormat.KEY_WIDTH, outputWidth % widthAlignment != 0 ? outputWidth + widthAlignment - outputWidth % widthAlignment : outputWidth);
                format.setInteger(MediaFormat.KEY_HEIGHT, outputHeight % heightAlignment != 0 ? outputHeight + heightAlignment - outputHeight % heightAlignment : outputHeight);
                decoder.configure(format, this.outputSurface, null, 0);
                decoder.start();
            }
            decodeFrames(extractor, trackIndex, decoder, this.frameListener);
        } catch (Exception e) {
            e.printStackTrace();
            EventBusHelper.post(new EditShareRetryEvent());
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            if (Build.VERSION.SDK_INT >= 21) {
                if (!(e instanceof MediaCodec.CodecException)) {
                    return;
                }
                MediaCodec.CodecException codecException = (MediaCodec.CodecException) e;
                if (Build.VERSION.SDK_INT >= 23) {
                    crashlytics.setCustomKey("MEDIACODEC_CODEC_EXCEPTION_ERROR_CODE", codecException.getErrorCode());
                }
                crashlytics.setCustomKey("MEDIACODEC_CODEC_EXCEPTION_MESSAGE", codecException.getMessage());
                crashlytics.setCustomKey("MEDIACODEC_CODEC_EXCEPTION_DIAGNOSTIC_INFO", codecException.getDiagnosticInfo());
                crashlytics.setCustomKey("MEDIACODEC_CODEC_EXCEPTION_IS_RECOVERABLE", codecException.isRecoverable());
                crashlytics.setCustomKey("MEDIACODEC_CODEC_EXCEPTION_IS_TRANSIENT", codecException.isTransient());
            }
            crashlytics.setCustomKey("Video_Width", this.videoWidth);
            crashlytics.setCustomKey("Video_Height", this.videoHeight);
            crashlytics.recordException(e);
        } finally {
            // stop may throw if the codec never started, so that is caught and release still runs.
            if (decoder != null) {
                try {
                    decoder.stop();
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
                decoder.release();
            }
            if (extractor != null) {
                extractor.release();
            }
        }
    }

    /**
     * Returns the index of the first track whose MIME type starts with "video/", or -1 if there is
     * none.
     */
    private static int findVideoTrack(MediaExtractor extractor) {
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void run() {
        // An IOException from decodeVideo is rethrown unchecked on this thread. The finally block
        // still notifies waiters and calls onRelease, so the callback fires on success and on
        // failure.
        try {
            decodeVideo();
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        } finally {
            synchronized (this.lock) {
                this.lock.notifyAll();
            }
            this.completionCallback.onRelease();
        }
    }

    /**
     * Makes decodeFrames return at its next pass; run() then releases the codec and reports
     * completion.
     */
    public void requestStop() {
        this.stopRequested = true;
    }

    /**
     * The surface must be set before the thread starts, because decodeVideo reads it when
     * configuring. If starting the thread throws, the error is recorded, then after a two-second
     * sleep one more start is tried.
     */
    public void startPlayback(Surface outputSurface) {
        this.outputSurface = outputSurface;
        try {
            new Thread(this, "Movie Player").start();
        } catch (Throwable e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            try {
                Thread.sleep(2000);
                new Thread(this, "Movie Player").start();
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Read from the track format when the object is built, so this is valid before playback
     * starts.
     */
    public int getVideoWidth() {
        return this.videoWidth;
    }

    public int getVideoHeight() {
        return this.videoHeight;
    }
}
