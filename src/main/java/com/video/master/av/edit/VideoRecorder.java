/*
 * Re-encodes a video file through a GPU filter into a new MP4 file. A decoder thread plays frames
 * into a Surface backed by the renderer's SurfaceTexture. A render thread with its own Looper
 * draws each frame onto the encoder's input surface, which feeds a muxer. The two threads hand
 * frames over through one pending Timestamp guarded by lock: the decoder blocks in putFrame until
 * the render thread has drawn the previous frame and cleared it. startRecording must come first;
 * the render thread builds the encoder before the renderer surface, and on quit or end of input it
 * tears both down and reports completion to the listener.
 */
package com.video.master.av.edit;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.video.master.av.AudioInsertingEncoder;
import com.video.master.av.EglCore;
import com.video.master.gpuimage.util.GlUtils;
import com.video.master.av.MediaFileMuxer;
import com.video.master.av.Muxer;
import com.video.master.av.SurfaceOutputEncoder;
import com.video.master.gpuimage.GPUImageRenderer;
import com.video.master.gpuimage.GpuRenderListener;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.gpuimage.util.Rotation;
import com.video.master.utils.logging.DebugLog;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoRecorder {
    private final static String LOG_TAG = "d";
    private File inputFile;
    private File outputFile;
    private RenderThread renderThread;
    private VideoDecodeThread decoder;
    private Rotation rotationValue;
    private boolean finished;
    private RecordListener listener;
    /**
     * Shared with the decoder through FrameCallback.getFrameLock; it guards pendingFrame and wakes
     * the decoder when a frame has been drawn.
     */
    private Object lock = new Object();
    /**
     * Holds at most one frame: it is set by putFrame on the decoder side and cleared only by
     * notifyFrameConsumed.
     */
    private Timestamp pendingFrame;
    private int width;
    private int height;
    private GPUImageRenderer renderer;
    private Surface surface;
    private int bitRate;
    private String[] location;
    private int rotation;
    private GPUImageScaleType scaleType;
    private boolean mirror;
    /**
     * Set from the encoder's video duration in startEncoder; it is the denominator of the progress
     * ratio passed to onProgress.
     */
    private long currentTime;

    /**
     * A value of -1 means no lower trim bound; renderFrame clamps it with Math.max(startTime, 0)
     * before subtracting.
     */
    private long startTime = -1;

    /**
     * A value of -1 means no upper trim bound, because renderFrame only tests it when it is at
     * least 0.
     */
    private long endTime = -1;

    public VideoRecorder(File inputFile, File outputFile, BaseFilter filter,
                         int width, int height, int degrees, int bitRate, String[] location,
                         RecordListener listener) throws IOException {
        // Defaults: no scaling, the YOU_TUBE crop ratio, no mirroring, no crop rotation, and the
        // renderer's rotation left unchanged.
        this(inputFile, outputFile, filter, width, height, degrees, bitRate, location, GPUImageScaleType.NONE, VideoCropRatio.YOU_TUBE, false, 0, false, listener);

    }

    public VideoRecorder(File inputFile, File outputFile, BaseFilter filter,
                         int width, int height, int degrees, int bitRate, String[] location,
                         GPUImageScaleType scaleType, VideoCropRatio recorderRatio, boolean mirror,
                         int cropRotate, boolean canUse90RotateVideo, RecordListener listener) throws IOException {
        this.listener = listener;
        configure(inputFile, outputFile, filter, width, height, degrees, bitRate,
                location, scaleType, recorderRatio, mirror,
                cropRotate, canUse90RotateVideo, listener);
    }

    /**
     * Runs on the render thread after startEncoder has made the encoder surface current, so the
     * renderer's GL objects are created in that EGL context. Decoding starts only once the output
     * Surface exists.
     */
    private void setupSurface(int width, int height) {
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, width, height);
        surface = new Surface(renderer.getSurfaceTexture());
        decoder.startPlayback(surface);
    }

    /**
     * Runs on the render thread after its Looper has exited, so onComplete fires on both the quit
     * path and the end-of-input release path, after the renderer is destroyed.
     */
    private void releaseSurface() {
        if (surface != null) {
            surface.release();
        }
        renderer.destroy();
        notifyFinished();
    }

    /**
     * Requires the render thread to be running already, since its handler is null until run
     * creates it.
     */
    public void stopRecording() {
        renderThread.getHandler().sendQuit();
        // The decoder stops at its next pass; a frame it waits to hand over is let go, as the
        // render thread that would take it is quitting.
        decoder.requestStop();
        notifyFrameConsumed();
    }

    public void startRecording() {
        renderThread.start();
    }

    /**
     * Clearing pendingFrame and notifying under the same lock lets a decoder blocked in putFrame
     * store its next frame.
     */
    private void notifyFrameConsumed() {
        synchronized (lock) {
            pendingFrame = null;
            lock.notify();
        }
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Called on the decoder thread; it waits while the previous frame is still undrawn. An
     * interrupt is only logged and the loop keeps waiting, so the call returns only once the slot
     * is free.
     */
    private void putFrame(Timestamp timestamp) {
        synchronized (lock) {
            while (pendingFrame != null) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Log.e(LOG_TAG, "", e);
                }
            }
            pendingFrame = timestamp;
        }
    }

    /**
     * Reads the slot without clearing it; the frame stays pending until renderFrame finishes and
     * calls notifyFrameConsumed.
     */
    private Timestamp takeFrame() {
        synchronized (lock) {
            return pendingFrame;
        }
    }

    /**
     * Width and height come from the decoder's stream, while widthValue and heightValue are only
     * logged. The output size is taken later from the merge parameters in startEncoder.
     */
    private void configure(File inputFile, File outputFile, BaseFilter baseFilter,
                           int widthValue, int heightValue, int rotationValue, int bitRate, String[] location,
                           GPUImageScaleType scaleType, VideoCropRatio recorderRatio, boolean mirror, int cropRotate, boolean canUse90RotateVideo,
                           RecordListener listener) throws IOException {
        this.listener = listener;
        this.inputFile = inputFile;
        this.outputFile = outputFile;
        this.rotation = rotationValue;
        this.rotationValue = Rotation.fromInt(rotationValue);
        this.mirror = mirror;
        renderThread = new RenderThread(this, this.inputFile, this.outputFile, scaleType,
                recorderRatio, this.rotationValue, this.mirror, cropRotate, this.listener);
        decoder = new VideoDecodeThread(this.inputFile, frameCallback, releaseCallback, bitRate);
        width = decoder.getVideoWidth();
        height = decoder.getVideoHeight();
        this.bitRate = bitRate;
        this.location = location;
        this.scaleType = scaleType;
        renderer = new GPUImageRenderer(baseFilter);
        renderer.setRendererListener(new GpuRenderListener() {
            @Override
            public void onTextureReady(SurfaceTexture surface) {

            }

            @Override
            public void onSurfaceSizeChanged(int width, int height) {


            }

            @Override
            public void onFrameTimestamp(long pts) {
                // Each timestamp reported by the renderer becomes a frame message, so frames are
                // encoded on the render thread in arrival order.
                renderThread.getHandler().sendFrameTime(pts);
            }
        });
        renderer.setScaleType(this.scaleType);
        DebugLog.verbose(LOG_TAG, "Path:" + inputFile + " Width:" + widthValue + " Height:" + heightValue + " Degrees:"
                + rotationValue + " mBitRate:" + bitRate + " Location:" + Arrays.toString(location));
        renderer.setInputSize(width, height);
        if (canUse90RotateVideo) {
            // Example: rotation 90, cropRotate 180 and videoDegree 0 give -90, and one addition of
            // 360 makes 270.
            int angle = this.rotation - cropRotate - VideoEditDataManager.getInstance().getMergeParams().videoDegree;
            if (angle < 0) {
                angle += 360;
            }
            final int degrees = angle;
            renderer.setRotation(Rotation.fromInt(degrees));
        }

    }

    private void drawFrame() {
        renderer.onDrawFrame(null);
    }

    private FrameCallback frameCallback = new FrameCallback() {
        @Override
        public Object getFrameLock() {
            return lock;
        }

        @Override
        public void onFrame(long microSeconds) {
            putFrame(new Timestamp(microSeconds));
        }

        @Override
        public void onIdle() {
        }
    };

    /**
     * Called when decoding ends. Both messages queue on one Looper, so the encoder is stopped
     * (toggle with arg1 left at 0) before the loop is told to exit without stopping it again.
     */
    private ReleaseCallback releaseCallback = new ReleaseCallback() {
        @Override
        public void onRelease() {
            renderThread.getHandler().sendToggle();
            renderThread.getHandler().sendRelease();
        }
    };

    public int getBitRate() {
        return bitRate;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public int getHeight() {
        return height;
    }

    public boolean isFinished() {
        return finished;
    }

    public String[] getLocation() {
        return location;
    }

    public int getRotation() {
        return rotation;
    }

    public int getWidth() {
        return width;
    }

    private void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    private void notifyFinished() {
        if (listener != null) {
            listener.onComplete(outputFile);
        }
    }

    public interface RecordListener {
        void onProgress(float progress, long currentTime);

        void onComplete(File outputPath);
    }

    private static class Timestamp {
        private long timeUs;

        public Timestamp(long timeUs) {
            setTimeUs(timeUs);
        }

        public long getTimeUs() {
            return timeUs;
        }

        public void setTimeUs(long timeUs) {
            this.timeUs = timeUs;
        }
    }

    private static class RenderThread extends Thread {
        private File inputFile;
        private File outputFile;
        private AudioInsertingEncoder videoEncoder;
        private EglCore glCore;
        private SurfaceOutputEncoder encoderPipeline;
        private boolean recording;
        private Object lock = new Object();
        private volatile RenderHandler handler;
        private VideoRecorder owner;
        private RecordListener listener;

        public RenderThread(VideoRecorder owner, File inputFile, File outputFile,
                            GPUImageScaleType scaleType, VideoCropRatio recorderRatio,
                            Rotation rotationValue, boolean mirror, int cropRotate, RecordListener listener) {
            this.owner = owner;
            this.inputFile = inputFile;
            this.outputFile = outputFile;
            int rotate = cropRotate % 360;
            this.listener = listener;
        }

        /**
         * The timestamp argument is the renderer's frame time. It is used, divided by 1000, only
         * when no positive pending frame exists; in that case the frame is drawn but gets no
         * presentation time and no swap.
         */
        private void renderFrame(long timestamp) {
            Timestamp pendingFrame = owner.takeFrame();
            if (pendingFrame != null && pendingFrame.getTimeUs() > 0) {

                // Frames outside the trim range get a negative time; the rest are shifted behind the split point.
                long defTime = pendingFrame.getTimeUs();
                // Both sides are multiplied by 1000, so the comparison is the same as comparing
                // microseconds directly. Frames before startTime or after a set endTime map to -2 s
                // so the renderer sees them as outside the range.
                if(defTime * 1000 < owner.startTime * 1000 || (owner.endTime >= 0 && defTime * 1000 > owner.endTime * 1000))
                    defTime = -2000L * 1000;
                else
                    defTime = VideoEditDataManager.getInstance().getSplitPoint () + (defTime * 1000) - (Math.max(owner.startTime, 0) * 1000);

                // Example: no trim (startTime -1), split point 0 and a frame at 500000 give
                // 500000000, and dividing by 1000000 forces 500.
                owner.renderer.setForcedTimestamp(defTime / 1000000);
                // Drains output the encoder has already produced before the next frame is drawn
                // into its input surface.
                videoEncoder.drainEncoder(false, pendingFrame.getTimeUs(), true);
                owner.drawFrame();
                // The presentation time is the decoder's microsecond time multiplied by 1000; it
                // has to be set before swapBuffers submits the frame.
                encoderPipeline.setPresentationTime(pendingFrame.getTimeUs() * 1000);
                // Example: a frame at 2500000 with a duration of 10000000 reports 0.25. A duration
                // of 0 makes the ratio infinite or NaN.
                listener.onProgress((float) (((double) (pendingFrame.getTimeUs())) / ((double) owner.getCurrentTime())), owner.getCurrentTime());
                encoderPipeline.swapBuffers();
            } else {
                videoEncoder.drainEncoder(false, timestamp / 1000, true);
                owner.drawFrame();
            }
            // Runs on every branch, so the decoder is released even when the frame was not
            // encoded.
            owner.notifyFrameConsumed();
        }

        /**
         * Detaches the context from this thread before run calls glCore.release.
         */
        private void releaseGl() {
            GlUtils.checkGlError("releaseGl start");
            GlUtils.checkGlError("releaseGl done");
            glCore.makeNothingCurrent();
        }

        /**
         * Repeating the current state does nothing, so a second toggle neither rebuilds nor
         * re-stops the encoder.
         */
        private void setRecording(boolean recording) {
            if (recording == this.recording) {
                return;
            }

            if (recording) {
                startEncoder();
            } else {
                stopEncoder();
            }

            this.recording = recording;
        }

        /**
         * Passing true stops the encoder here; the release path passes false because the toggle
         * sent before it has already stopped it.
         */
        private void quitLooper(boolean shouldStopEncoder) {
            if (shouldStopEncoder) {
                stopEncoder();
            }
            Looper.myLooper().quit();
        }

        /**
         * Counts audio and video tracks so the muxer knows whether more than one track will be
         * written. If the source cannot be read, or a track has no MIME type, the method returns
         * without creating an encoder.
         */
        private void startEncoder() {
            String inputPath = inputFile.getPath();
            int trackCnt = 0;
            MediaExtractor extractor;
            try {
                extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(inputPath);
                    final int trackCount = extractor.getTrackCount();
                    for (int i = 0; i < trackCount; i++) {
                        final MediaFormat format = extractor.getTrackFormat(i);
                        String mime = format.getString(MediaFormat.KEY_MIME);
                        if (mime.startsWith("audio/") || mime.startsWith("video/")) trackCnt += 1;
                    }
                } catch (Exception e) {
                    DebugLog.error(LOG_TAG, "error path" + e.getMessage());
                    return;
                } finally {
                    try {
                        extractor.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                MediaFileMuxer muxer = MediaFileMuxer.create(outputFile.toString(), Muxer.FORMAT.MPEG4, (trackCnt > 1));
                muxer.setOrientationHint(owner.getRotation());
                String[] location = owner.getLocation();
                if (location != null) {
                    try {
                        // A location that fails to parse, or has fewer than two entries, is logged
                        // and the muxer goes on without it.
                        muxer.setLocation(Float.valueOf(location[0]), Float.valueOf(location[1]));
                    } catch (Throwable throwable) {
                        DebugLog.errorWithThrowable(LOG_TAG, "", throwable);
                    }
                }

                AudioInsertingEncoder encoder;
                final int destW = VideoEditDataManager.getInstance().getMergeParams().videoWidth;
                final int destH = VideoEditDataManager.getInstance().getMergeParams().videoHeight;
                // A nonzero caller bit rate is used once and its failure propagates; with 0, the
                // rates 2000000, then 1000000, then 0 are tried, and only the last failure
                // propagates.
                if (owner.getBitRate() != 0)
                    encoder = new AudioInsertingEncoder(destW, destH,
                            owner.getBitRate(),
                            muxer, inputPath);
                else {
                    try {
                        encoder = new AudioInsertingEncoder(destW, destH,
                                2000000,
                                muxer, inputPath);
                    } catch (Throwable throwable) {
                        try {
                            encoder = new AudioInsertingEncoder(destW, destH,
                                    1000000,
                                    muxer, inputPath);
                        } catch (Throwable throwable1) {
                            encoder = new AudioInsertingEncoder(destW, destH,
                                    0,
                                    muxer, inputPath);
                        }
                    }
                }
                owner.setCurrentTime(encoder.getVideoDuration());

                encoder.setTrimRange(owner.getStartTime(), owner.getEndTime(), owner.getCurrentTime(), owner.isFinished());

                // Making the encoder surface current here is why run calls setRecording before
                // surfaceChanged.
                encoderPipeline = new SurfaceOutputEncoder(glCore, encoder.getInputSurface());
                videoEncoder = encoder;
                encoderPipeline.makeCurrent();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Drains with the first flag set, releases, then nulls both fields, so a later quit with
         * stopEncoder does nothing more.
         */
        private void stopEncoder() {
            if (videoEncoder != null) {
                videoEncoder.drainEncoder(true, -1, true);
                videoEncoder.release();
                videoEncoder = null;
            }
            if (encoderPipeline != null) {

                encoderPipeline.release();
                encoderPipeline = null;
            }
        }

        private void surfaceChanged(int width, int height) {
            owner.setupSurface(width, height);
        }

        private void releaseSurface() {
            owner.releaseSurface();
        }

        /**
         * Returns null until run has created the handler; the field is volatile because other
         * threads read it.
         */
        public RenderHandler getHandler() {
            return handler;
        }

        @Override
        public void run() {
            Looper.prepare();
            handler = new RenderHandler(this);
            glCore = new EglCore(null, 3);
            setRecording(true);
            surfaceChanged(owner.getWidth(), owner.getHeight());
            synchronized (lock) {
                lock.notify();
            }
            Looper.loop();
            releaseSurface();
            releaseGl();
            glCore.release();
            synchronized (lock) {
            }
        }
    }

    /**
     * Holds its thread weakly; if the thread has been collected, messages are logged and dropped.
     */
    private static class RenderHandler extends Handler {
        private WeakReference<RenderThread> target;

        public RenderHandler(RenderThread renderThread) {
            target = new WeakReference<>(renderThread);
        }

        private void sendToggle() {
            sendMessage(obtainMessage(WHAT_TOGGLE, 0));
        }

        public void sendFrameTime(long timestamp) {
            // A 64-bit time is split across the two int arguments, the high half in arg1 and the
            // low half in arg2.
            sendMessage(obtainMessage(WHAT_FRAME, (int) (timestamp >> 32), (int) timestamp));
        }


        public void sendRelease() {
            sendMessage(obtainMessage(WHAT_RELEASE));
        }

        public void sendQuit() {
            sendMessage(obtainMessage(WHAT_QUIT));
        }

        private final static int WHAT_FRAME = 2;
        private final static int WHAT_TOGGLE = 3;

        private final static int WHAT_RELEASE = 5;
        private final static int WHAT_QUIT = 6;

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            RenderThread renderThread = target.get();
            if (renderThread == null) {
                Log.w(LOG_TAG, "RenderHandler.handleMessage: weak ref is null");
                return;
            }
            switch (what) {

                case WHAT_QUIT:
                    renderThread.quitLooper(true);
                    break;
                case WHAT_RELEASE:
                    renderThread.quitLooper(false);
                    break;
                case WHAT_FRAME:
                    // Masking arg2 stops a negative low half from sign-extending over the high
                    // bits. Example: arg1 1 and arg2 -1 rebuild 0x1FFFFFFFF.
                    renderThread.renderFrame((long) msg.arg1 << 32 | (msg.arg2 & 0xffffffffL));
                    break;
                case WHAT_TOGGLE:
                    // sendToggle leaves arg1 at 0, so in the shown code a toggle always stops
                    // recording.
                    boolean recording = msg.arg1 == 1;
                    renderThread.setRecording(recording);
                    break;
                default:
                    // Any message code other than the four handled ones throws and ends the render
                    // thread.
                    throw new RuntimeException("unknown message " + what);
            }
        }

    }

    /**
     * The decoder gets the recorder's lock from getFrameLock and calls onFrame with each frame's
     * time in microseconds; the recorder does nothing in onIdle.
     */
    public interface FrameCallback {
        void onFrame(long microSeconds);

        Object getFrameLock();

        void onIdle();
    }


    /**
     * Fired once decoding finishes, to stop the encoder and exit the render loop.
     */
    public interface ReleaseCallback {
        void onRelease();
    }

}
