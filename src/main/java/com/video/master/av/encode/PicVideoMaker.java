/*
 * Turns one picture item into a silent encoded video on a background thread. startEncoding builds
 * the maker and starts PicVideoMakerThread, which prepares the encoder, sets up GL state, then for
 * each frame drains pending output, draws, reports progress and swaps the frame into the encoder
 * with its presentation time. drainEncoder moves encoded buffers into the muxer, starting the
 * muxer on the first output format change and passing that format to formatListener. A failed
 * prepareEncoder, IOException or IllegalStateException releases everything and calls onProgress(1)
 * and onFinish; success calls onOutputReady with the output file instead.
 */
package com.video.master.av.encode;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.media.MediaParams;
import com.video.master.av.edit.VideoCropRatio;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.data.ImageInfo;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.OverlayFilter;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.utils.logging.DebugLog;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class PicVideoMaker extends VideoEncoder {
    private static final String TAG2 = "a";

    /**
     * Told the encoder's output format once, right after the muxer has been started with it.
     */
    private JointVideoProcessor.FormatListener formatListener;

    private int totalFrames;
    private long durationUs;

    private PicVideoMaker(EditMediaItem fItem, MediaParams mediaParams, File audioFile, File outputFile, long videoDuration,
                          FilterGroup filter, int dstWidth, int dstHeight, int clockWise, GPUImageScaleType fillMode,
                          VideoCropRatio ratio, boolean audioEnabled, int audioTrackIndex, boolean isPip,
                          float backgroundRed, float backgroundGreen, float backgroundBlue, float backgroundAlpha,
                          EncoderListener listener, JointVideoProcessor.FormatListener formatListener) {
        super(fItem, mediaParams, audioFile, outputFile, filter, dstWidth, dstHeight, clockWise, fillMode,
                backgroundRed, backgroundGreen, backgroundBlue, backgroundAlpha, listener);
        ImageInfo anImage = (ImageInfo) fItem.getMediaInfo();
        durationUs = videoDuration;
        // Frame count at 30 per second, truncated: videoDuration 3000 gives (3000 / 1000) * 30 =
        // 90 frames; values under about 34 give 0, so no frame is drawn and only the end-of-stream
        // drain runs.
        totalFrames = (int) ((videoDuration / 1000f) * 30f);
        this.formatListener = formatListener;
    }

    /**
     * Returns at once; all results arrive later through listener on the worker thread.
     */
    public static void startEncoding(EditMediaItem fItem, MediaParams mediaParams, File audioFile, File outputFile, long videoDuration,
                                     FilterGroup filter, int dstWidth, int dstHeight, int clockWise, GPUImageScaleType fillMode,
                                     VideoCropRatio ratio, boolean audioEnabled, int audioTrackIndex, boolean isPip,
                                     float backgroundRed, float backgroundGreen, float backgroundBlue, float backgroundAlpha,
                                     EncoderListener listener, JointVideoProcessor.FormatListener formatListener) {

        new PicVideoMaker(fItem, mediaParams, audioFile, outputFile, videoDuration, filter, dstWidth, dstHeight, clockWise, fillMode,
                ratio, audioEnabled, audioTrackIndex, isPip, backgroundRed, backgroundGreen, backgroundBlue, backgroundAlpha,
                listener, formatListener).startThread();
    }

    private void startThread() {
        Thread thread = new PicVideoMakerThread(new WeakReference<>(this));
        thread.setName("PicVideoMakerThread");
        thread.start();
    }

    /**
     * The presentation time must be set before the swap, because the swap is what hands the drawn
     * frame to the encoder's input surface stamped with that time.
     */
    @Override
    protected void swapBuffersAt(long timeStampUs) {
        surfaceEncoder.setPresentationTime(timeStampUs);
        surfaceEncoder.swapBuffers();
    }

    /**
     * With endOfStream false this empties whatever output is ready and returns on the first
     * INFO_TRY_AGAIN_LATER; with true it first signals end of input, then keeps polling until a
     * buffer flagged END_OF_STREAM arrives.
     */
    protected void drainEncoder(boolean endOfStream) {

        if (endOfStream) {
            try {
                encoder.signalEndOfInputStream();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(new Exception("PicVideoMaker : signalEndOfInputStream, mEncoderFormat = " + format.toString()));
                throw e;
            }
        }

        ByteBuffer[] encoderOutputBuffers = null;
        // Before API 21 output buffers are reached through this array, which is refreshed on
        // INFO_OUTPUT_BUFFERS_CHANGED; newer levels fetch each buffer by index instead.
        if (Build.VERSION.SDK_INT < 21) {
            encoderOutputBuffers = encoder.getOutputBuffers();
        }
        while (true) {
            // A codec in an error state throws here on every call, so the exception ends the
            // picture's render, which the thread's catch reports through onFinish as it does a
            // failed set-up.
            int encoderStatus = -1;
            try {
                // Polls with a 10 microsecond timeout, so a non-final drain costs almost nothing
                // when no output is ready.
                encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, 10L);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                if (Build.VERSION.SDK_INT >= 21) {
                    FirebaseCrashlytics.getInstance().log("PicVideo mEncoder Format："+format);
                }
                throw e;
            }
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    break;      // out of while
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                if(Build.VERSION.SDK_INT < 21) {
                    encoderOutputBuffers = encoder.getOutputBuffers();
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // should happen before receiving buffers, and should only happen once
                if (muxerStarted) {
                    // The muxer can get its track only from this one format change, and that must
                    // come before any data buffer.
                    throw new RuntimeException("format changed twice");
                }
                MediaFormat newFormat = encoder.getOutputFormat();
                String audioFormat = "encoder output format changed: " + newFormat;

                // now that we have the Magic Goodies, start the muxer
                trackIndex = muxer.addTrack(newFormat);
                muxer.start();
                muxerStarted = true;

                // Listeners see the format only after the track is added and the muxer is running.
                formatListener.onFormat(newFormat);
            } else if (encoderStatus < 0) {
                Log.w(TAG2, "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
                // let's ignore it
            } else {
                ByteBuffer encodedData = null;
                if (Build.VERSION.SDK_INT < 21) {
                    if(encoderOutputBuffers == null) {
                        throw new RuntimeException("encoderOutputBuffer " + encoderStatus +
                                " was null");
                    }
                    encodedData = encoderOutputBuffers[encoderStatus];
                } else {
                    encodedData = encoder.getOutputBuffer(encoderStatus);
                }
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                }

                // Codec config data is already in the format given to addTrack, so it is dropped
                // here instead of written as a sample.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    bufferInfo.size = 0;
                }

                if (bufferInfo.size != 0) {
                    // A data buffer before the format change would have no track to go to.
                    if (!muxerStarted) {
                        throw new RuntimeException("muxer hasn't started");
                    }

                    // Restricts the buffer to the bytes bufferInfo marks as valid before writing
                    // them.
                    encodedData.position(bufferInfo.offset);
                    encodedData.limit(bufferInfo.offset + bufferInfo.size);
                    muxer.writeSampleData(trackIndex, encodedData, bufferInfo);
                }

                // Each dequeued buffer is handed back to the codec, written or not, or the codec
                // runs out of output buffers.
                encoder.releaseOutputBuffer(encoderStatus, false);

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        Log.w(TAG2, "reached end of stream unexpectedly");
                        FirebaseCrashlytics.getInstance().log("reached end of stream unexpectedly");
                    }
                    break;      // out of while
                }
            }
        }
    }

    /**
     * Sets the viewport to the output size and activates the filter program before telling the
     * filter its size, then rebuilds the vertex data through updateBuffers.
     */
    void onSurfaceChanged() {
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(filter.getProgram());
        filter.onOutputSizeChanged(width, height);
        updateBuffers();
        DebugLog.info(TAG2, " onSurfaceChanged---> mDstWidth: " + width + "  mDstHeight: " + height);
    }

    void onSurfaceCreated() {
        textureId = createTexture();
        GLES20.glClearColor(ratioX, ratioY, offsetX, offsetY);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        // GL_ONE with GL_ONE_MINUS_SRC_ALPHA blends sources whose colour is premultiplied by alpha
        // over the clear colour.
        GLES20.glEnable(GLES20.GL_BLEND);

        //设置混合时的运算因子
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        filter.init();
        queryMaxTextureSize();
        DebugLog.info(TAG2, " onSurfaceCreated---> mSurfaceTextureID: " + textureId);
    }

    /**
     * Stops and frees the encoder, EGL surface, EGL core and muxer in that order; an
     * IllegalStateException from a codec or muxer stop is only printed so the remaining resources
     * are still freed.
     */
    protected void release() {
        if (encoder != null) {
            try {
                encoder.stop();
                encoder.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        if (surfaceEncoder != null) {
            surfaceEncoder.release();
            surfaceEncoder = null;
        }

        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }

        if (muxer != null) {
            try {
                muxer.stop();
                muxer.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        for (BaseFilter item : filter.getFilterList()) {
            if (item instanceof OverlayFilter) {
            }
        }
        // Frees the filter chain's GL resources, so the EGL context must not be released by any
        // earlier step that this needs.
        filter.destroy();
    }

    /**
     * Frame n is stamped (n + 1) * 33333333: frame 0 gives 33,333,333 and frame 29 gives
     * 1,000,000,000, one thirtieth of a second apart.
     */
    private long frameTimeUs(int currentFrame) {
        return (currentFrame + 1) * 33333333L;
    }

    private static class PicVideoMakerThread extends Thread {
        private PicVideoMaker maker;

        PicVideoMakerThread(WeakReference<PicVideoMaker> reference) {
            maker = reference.get();
        }

        @Override
        public void run() {
            try {
                sEnabled = true;
                // A false return skips this picture: resources are released and the listener is
                // told it finished at full progress, with no onOutputReady.
                boolean ret = maker.prepareEncoder(false, 0);
                if (!ret) {
                    FirebaseCrashlytics.getInstance().log("prepareEncoder失败， 跳过本图片");
                    maker.release();
                    maker.listener.onProgress(1, maker.durationUs);
                    maker.listener.onFinish();
                    return;
                }

                if (maker == null) {
                    DebugLog.warn(TAG2, " 程序被回收，生成视频中断 ");
                    return;
                }
                // GL set-up must follow a successful prepareEncoder and must run in this order,
                // texture and filter init before the size-dependent viewport and buffers.
                maker.updateRotation();
                maker.onSurfaceCreated();
                maker.onSurfaceChanged();
                if (maker == null) {
                    DebugLog.warn(TAG2, " 程序被回收，生成视频中断 ");
                    return;
                }
                // Render frames, swap buffers, and encode at every frame interval time, in nanoseconds
                for (int frameIndex = 0; frameIndex < maker.totalFrames; ++frameIndex) {

                    maker.drainEncoder(false);
                    if (maker == null) {
                        DebugLog.warn(TAG2, " 程序被回收，生成视频中断 ");
                        return;
                    }
                    long frameTimeNs = maker.frameTimeUs(frameIndex);
                    // Frame 0 gives 33,333,333 / 1,000,000 = 33.
                    long frameTimeMs = (long) (frameTimeNs / 1000000f);
                    float split = VideoEditDataManager.getInstance().getSplitPoint() / 1000000f;
                    // The split point divided by 1,000,000 is added and 1 taken off: frame 0 with
                    // a split point of 0 gives 33 + 0 - 1 = 32, passed to drawFrame.
                    long frameTimeNsForFilter = (long) (frameTimeMs + split - 1f);

                    maker.drawFrame(frameTimeNsForFilter);
                    if (maker == null) {
                        DebugLog.warn(TAG2, " 程序被回收，生成视频中断 ");
                        return;
                    }
                    // Progress is frameTimeMs over durationUs: frame 29 of a 3000 duration gives
                    // 1000 / 3000, about 0.33.
                    maker.listener.onProgress((float) (frameTimeMs / (double)(maker.durationUs)), maker.durationUs);
                    maker.swapBuffersAt(frameTimeNs);
                }
                // Signals end of input and waits until the encoder has emitted its final buffer.
                maker.drainEncoder(true);
                if (maker == null) {
                    DebugLog.warn(TAG2, " 程序被回收，生成视频中断 ");
                    return;
                }
                // Release stops the muxer, which finishes the output file, so the listener is told
                // only afterwards.
                maker.release();
                maker.listener.onOutputReady(maker.outputFile);
            } catch (IOException | IllegalStateException e) {
                e.printStackTrace();
                maker.release();
                maker.listener.onProgress(1, maker.durationUs);
                maker.listener.onFinish();
            }
        }
    }
}
