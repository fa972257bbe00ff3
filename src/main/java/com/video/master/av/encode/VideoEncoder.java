/*
 * Sets up an H.264 encoder that takes its input from a surface, wraps that surface for OpenGL
 * drawing, and opens an MPEG-4 MediaMuxer for the output file. prepareEncoder is the entry point:
 * it builds the format, gets a bitrate from calcBitrate, and configures the codec. If that fails,
 * it searches other codecs through createHisiEncoder, initEncoderFallback or initEncoderLegacy. It
 * then creates the input surface, starts the codec, builds the EGL surface and creates the muxer,
 * retrying every color format the codec reports if surface creation or start fails. For drawing,
 * updateRotation must run before updateBuffers, because isSwapped reads rotation; drawFrame and
 * swapBuffersAt then render each frame with the buffers updateBuffers filled.
 */
package com.video.master.av.encode;

import android.annotation.TargetApi;
import android.media.CamcorderProfile;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Range;
import android.view.Surface;

import androidx.annotation.RequiresApi;

import app.media.MediaParams;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.video.master.av.EglCore;
import com.video.master.av.SurfaceOutputEncoder;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.data.TrimInfo;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.gpuimage.util.Rotation;
import com.video.master.gpuimage.util.TextureCoords;
import com.video.master.utils.ApkInfoUtils;
import com.video.master.utils.logging.DebugLog;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Subclasses share the encoder, muxer, EGL and coordinate state through protected fields. The
 * constructor stores only the inputs; codec, surface and muxer objects are created later by
 * prepareEncoder.
 */
public abstract class VideoEncoder {

    public static final String TAG = "c";
    protected EncoderListener listener;
    protected TrimInfo mediaInfo;
    protected EditMediaItem project;
    protected int width;
    protected int height;
    protected int finalDegree;
    /**
     * Records the format passed to a successful configure call in prepareEncoder,
     * initEncoderLegacy and the first attempt of initEncoderFallback.
     */
    MediaFormat format;
    protected File outputFile;
    protected File tempFile;
    protected FloatBuffer vertexBuffer;
    protected FloatBuffer textureBuffer;
    /**
     * Full-viewport quad in normalized device coordinates, in the order bottom-left, bottom-right,
     * top-left, top-right; updateBuffers scales these values for non-FULL scale types.
     */
    protected static final float[] VERTEX_COORDS = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f};
    protected Rotation rotation;
    protected MediaMuxer muxer;
    /**
     * Set to -1 by prepareEncoder, and muxerStarted to false, to mark that no track has been added
     * and the muxer is not running yet.
     */
    protected int trackIndex;
    protected boolean muxerStarted;
    protected MediaCodec encoder;
    protected MediaCodec.BufferInfo bufferInfo;
    protected EglCore eglCore;
    protected SurfaceOutputEncoder surfaceEncoder;
    protected FilterGroup filter;
    /**
     * Filled by queryMaxTextureSize; it keeps its previous value, 0 by default, if the GL query
     * throws.
     */
    protected int maxTextureSize;
    protected int textureId;
    protected GPUImageScaleType scaleType;
    protected float ratioX, ratioY, offsetX, offsetY;
    public static boolean sEnabled;

    VideoEncoder(EditMediaItem project,
                 MediaParams params,
                 File tempFile,
                 File destFile,
                 FilterGroup filter,
                 int width,
                 int height,
                 int degree,
                 GPUImageScaleType scaleType,
                 float ratioX, float ratioY,
                 float offsetX, float offsetY,
                 EncoderListener listener) {
        // Four bytes per float in a direct buffer with native byte order, so GL can read the
        // vertices straight from native memory.
        vertexBuffer = ByteBuffer.allocateDirect(4 * VERTEX_COORDS.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(VERTEX_COORDS).position(0);
        // Only allocated here; updateBuffers writes the texture coordinates before any frame is
        // drawn.
        textureBuffer = ByteBuffer.allocateDirect(4 * TextureCoords.TEXTURE_COORDS.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // A separate TrimInfo built from the project's start and end times, so the encoder keeps
        // its own trim range object.
        mediaInfo = new TrimInfo(project.getTrimInfo().getStartTime(), project.getTrimInfo().getEndTime());
        this.project = project;
        this.tempFile = tempFile;
        this.outputFile = destFile;
        this.filter = filter;
        this.width = width;
        this.height = height;
        this.finalDegree = degree;
        // Resets the project's media info; calcBitrate calls prepare() on it again before choosing
        // a bitrate.
        project.getMediaInfo().reset();
        this.scaleType = scaleType;
        this.listener = listener;
        this.ratioX = ratioX;
        this.ratioY = ratioY;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Targets 20,000,000 bps. On API 21+ it reads the current encoder's bitrate range, so encoder
     * must already be assigned. If 20 Mbps falls outside that range, it uses half the upper bound:
     * an upper bound of 12,000,000 gives 6,000,000.
     */
    private int calcBitrate(String mimeType) {
        project.getMediaInfo().prepare();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Range<Integer> range = encoder.getCodecInfo().getCapabilitiesForType(mimeType).getVideoCapabilities().getBitrateRange();
            int videoBitrate = 20000000;
            if (!range.contains(videoBitrate)) {
                videoBitrate = range.getUpper() / 2;
            }
            return videoBitrate;
        } else {
            int bitrate;
            int quality;

            // Below API 21, the highest camcorder profile available among 1080p, 720p and 480p
            // caps the target. A 720p profile at 12 Mbps yields 12,000,000, and with no profile
            // the method returns 20,000,000 unchanged.
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P)) {
                quality = CamcorderProfile.QUALITY_1080P;
            } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
                quality = CamcorderProfile.QUALITY_720P;
            } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
                quality = CamcorderProfile.QUALITY_480P;
            } else {
                return 20000000;
            }

            bitrate = 20000000;
            if (bitrate > CamcorderProfile.get(quality).videoBitRate) {
                bitrate = CamcorderProfile.get(quality).videoBitRate;
            }
            return bitrate;
        }
    }

    /**
     * Scans the codec list for the first encoder that advertises AVC, then creates and configures
     * it. If no codec matches, it returns without throwing and leaves encoder and format
     * unchanged.
     */
    private void initEncoderLegacy() throws IOException {
        boolean result = false;

        MediaFormat newFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        newFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        newFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        newFormat.setInteger(MediaFormat.KEY_BIT_RATE, 20000000);
        // An I-frame interval of 0 asks the codec to make every frame a key frame.
        newFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 0);

        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                continue;
            }
            try {
                String[] types = codecInfo.getSupportedTypes();
                int typesCount = types.length;
                for (int j = 0; j < typesCount; j++) {
                    if (types[j].equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                        encoder = MediaCodec.createByCodecName(codecInfo.getName());
                        // 通过一个特定的配置 configure() 方法，以启动 codec/编码器
                        newFormat.setInteger(MediaFormat.KEY_BIT_RATE, calcBitrate(MediaFormat.MIMETYPE_VIDEO_AVC));
                        encoder.configure(newFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                        result = true;
                        format = newFormat;
                        break;
                    }
                }
                // Stops the outer scan after the first codec that configures.
                if (result) break;
            } catch (Exception e) {
                e.printStackTrace();
                encoder.release();
                // A failure is rethrown only when the failing codec is the last entry in the list;
                // earlier failures move on to the next codec.
                if (i == MediaCodecList.getCodecCount() - 1) {
                    throw e;
                }
            }

        }
    }

    /**
     * First asks MediaCodecList for an encoder matching the format. If creating or configuring
     * that codec throws, it walks every encoder that accepts the format and returns at the first
     * one that configures. A failure there is rethrown only at the last list index.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initEncoderFallback() throws IOException {
        MediaFormat newFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        // On API 21 exactly, the format given to findEncoderForFormat must not contain a frame
        // rate, so the rate is added only on other levels.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP) {
            newFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        }
        newFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        newFormat.setInteger(MediaFormat.KEY_BIT_RATE, 20000000);
        newFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 0);

        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        try {
            encoder = MediaCodec.createByCodecName(mediaCodecList.findEncoderForFormat(newFormat));
            newFormat.setInteger(MediaFormat.KEY_BIT_RATE, calcBitrate(MediaFormat.MIMETYPE_VIDEO_AVC));
            encoder.configure(newFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            format = newFormat;
        } catch (Exception e) {
            e.printStackTrace();
            encoder.release();
            for (int i = 0; i < mediaCodecList.getCodecInfos().length; i++) {
                MediaCodecInfo codecInfo = mediaCodecList.getCodecInfos()[i];
                if (!codecInfo.isEncoder()) {
                    continue;
                }
                try {
                    // getCapabilitiesForType throws IllegalArgumentException for codecs that lack
                    // AVC; the catch below logs it and the loop continues.
                    MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
                    if (capabilities == null) continue;
                    if (capabilities.isFormatSupported(newFormat)) {
                        try {
                            encoder = MediaCodec.createByCodecName(codecInfo.getName());
                            newFormat.setInteger(MediaFormat.KEY_BIT_RATE, calcBitrate(MediaFormat.MIMETYPE_VIDEO_AVC));
                            encoder.configure(newFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                            return;
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            encoder.release();
                            if (i == mediaCodecList.getCodecInfos().length - 1) {
                                throw e2;
                            }
                        }
                    }
                } catch (IllegalArgumentException e3) {
                    e3.printStackTrace();
                }
            }
        }
    }

    /**
     * Moves a texture coordinate inward by offset: 0 becomes offset and any other value becomes 1
     * - offset. With offset 0.1, 0 becomes 0.1 and 1 becomes 0.9.
     */
    private float adjustCoord(float coord, float offset) {
        return coord == 0.0f ? offset : 1.0f - offset;
    }

    /**
     * At 90 or 270 degrees, the output's width and height swap relative to the source frame.
     */
    private boolean isSwapped() {
        return rotation == Rotation.ROTATION_270 || rotation == Rotation.ROTATION_90;
    }

    /**
     * Scales the source so it covers the output while keeping its aspect ratio, then either crops
     * texture coordinates (FULL) or shrinks the quad. Example: 1080x1920 output, rotation 0,
     * 1920x1080 source gives to_ratio = max(0.5625, 1.7778) = 1.7778, real size 3413x1920, and
     * ratios x 3.160 and y 1.0.
     */
    protected void updateBuffers() {
        float actualWidth = width;
        float actualHeight = height;

        if (isSwapped()) {
            actualWidth = height;
            actualHeight = width;
        }

        float to_ratio = Math.max(actualWidth / project.getMediaInfo().getWidth(), actualHeight / project.getMediaInfo().getHeight());
        int real_width = Math.round(project.getMediaInfo().getWidth() * to_ratio);
        int real_height = Math.round(project.getMediaInfo().getHeight() * to_ratio);

        float real_ratio_x = real_width / actualWidth;
        float real_ratio_y = real_height / actualHeight;

        float[] vertexData = VERTEX_COORDS;
        float[] textureData = TextureCoords.getCoords(rotation, false, false);

        // With the example numbers, halfDis_x = (1 - 0.3164) / 2 ≈ 0.342 and halfDis_y = 0, so the
        // texture spans about 0.342 to 0.658 horizontally: a centered crop. Offsets apply along x
        // at even indices and along y at odd indices.
        if (scaleType == GPUImageScaleType.FULL) {
            float halfDis_x =  (1.0f - 1.0f / real_ratio_x) / 2.0f;
            float halfDis_y =  (1.0f - 1.0f / real_ratio_y) / 2.0f;

            float left = adjustCoord(textureData[0], halfDis_x);
            float top = adjustCoord(textureData[1], halfDis_y);
            float right = adjustCoord(textureData[2], halfDis_x);
            float bottom = adjustCoord(textureData[3], halfDis_y);
            float leftTop = adjustCoord(textureData[4], halfDis_x);
            float leftBottom = adjustCoord(textureData[5], halfDis_y);
            float rightTop = adjustCoord(textureData[6], halfDis_x);
            float rightBottom = adjustCoord(textureData[7], halfDis_y);
            textureData = new float[] {
                    left, top,
                    right, bottom,
                    leftTop, leftBottom,
                    rightTop, rightBottom
            };
        } else {

            // With the example, the swap makes x 1.0 and y 3.160, so the quad keeps x at ±1 and y
            // at ±0.316. That yields a 1080x607 band, which matches the source's aspect ratio.
            if (!isSwapped()) {
                float temp = real_ratio_x;
                real_ratio_x = real_ratio_y;
                real_ratio_y = temp;
            }

            vertexData = new float[8];
            vertexData[0] = VERTEX_COORDS[0] / real_ratio_x;
            vertexData[1] = VERTEX_COORDS[1] / real_ratio_y;
            vertexData[2] = VERTEX_COORDS[2] / real_ratio_x;
            vertexData[3] = VERTEX_COORDS[3] / real_ratio_y;
            vertexData[4] = VERTEX_COORDS[4] / real_ratio_x;
            vertexData[5] = VERTEX_COORDS[5] / real_ratio_y;
            vertexData[6] = VERTEX_COORDS[6] / real_ratio_x;
            vertexData[7] = VERTEX_COORDS[7] / real_ratio_y;
        }

        // clear() resets position and limit so put() writes from index 0; position(0) then lets GL
        // read from the start.
        vertexBuffer.clear();
        vertexBuffer.put(vertexData).position(0);

        textureBuffer.clear();
        textureBuffer.put(textureData).position(0);
    }

    /**
     * Needs a current GL context; it returns a new texture name without binding it or setting
     * parameters.
     */
    protected int createTexture() {
        int[] texture = new int[1];

        GLES20.glGenTextures(1, texture, 0);

        return texture[0];
    }

    /**
     * Must run before updateBuffers, because isSwapped and getCoords read rotation.
     */
    protected void updateRotation() {
        DebugLog.info(TAG, " 设置视频角度， mFinalDegree = "+ finalDegree);
        rotation = Rotation.fromInt(finalDegree);
    }

    /**
     * Needs a current GL context, for example after setupEglSurface; any Throwable is logged and
     * ignored.
     */
    protected void queryMaxTextureSize() {
        try {
            IntBuffer buffer = IntBuffer.allocate(1);
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, buffer);
            buffer.position(0);
            maxTextureSize = buffer.get();
            DebugLog.info(TAG, "max texture size: " + maxTextureSize);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the encoder's input surface so GL draws on this thread become encoder input frames.
     */
    protected void setupEglSurface(Surface surface) {
        eglCore = new EglCore(null, 3);
        surfaceEncoder = new SurfaceOutputEncoder(eglCore, surface);
        surfaceEncoder.setup();
    }

    /**
     * Clears the color and depth buffers, then the filter group draws textureId using the quad and
     * texture coordinates last written by updateBuffers.
     */
    protected void drawFrame(long time) {
        DebugLog.verbose(TAG, " 处理 " + time + " 时刻的帧。。。。");
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        filter.onDrawFrame(textureId, vertexBuffer, textureBuffer, time);
    }

    /**
     * @param isRetry 是否重新试探codeFormat
     * @param codeFormat 要尝试的codeFormat
     * @throws IOException
     */
    protected boolean prepareEncoder(boolean isRetry, int codeFormat) throws IOException {
        // Returns true only after the codec has started, the EGL surface is set up and the muxer
        // is created. result carries the outcome of each recursive color-format retry.
        boolean result = false;
        bufferInfo = new MediaCodec.BufferInfo();
        MediaFormat newFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        // A retry uses one color format from the codec's reported list instead of the surface
        // color format.
        if (isRetry) {
            DebugLog.warn(TAG, "---逐个KEY_COLOR_FORMAT去试----，keyColorFormat = " + codeFormat);
            newFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, codeFormat);
        } else {
            newFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        }
        newFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        newFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            newFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ);
        }

        // supportedFormats comes from this default AVC codec before configure, so the retry loops
        // use its list even if a fallback later replaces encoder.
        encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        MediaCodecInfo.CodecCapabilities capabilityForType = encoder.getCodecInfo().getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
        int[] supportedFormats = capabilityForType.colorFormats;
        try {
            // calcBitrate reads encoder's capabilities, so it must run after the codec is created.
            int bitrate = calcBitrate(MediaFormat.MIMETYPE_VIDEO_AVC);
            newFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            try {
                encoder.configure(newFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            }catch (Exception e2){
                encoder.release();
                // When configure fails, the named-codec path runs only if the app flag allows it
                // on API 21+; every other outcome throws to the outer catch.
                if (ApkInfoUtils.isEncoderFallbackEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    MediaCodec createHisiEncoder = createHisiEncoder(width, height, bitrate);
                    encoder = createHisiEncoder;
                    if (createHisiEncoder != null) {
                        DebugLog.verbose("VideoMaker", "采用新方案成功");
                    } else {
                        throw new RuntimeException();
                    }
                } else {
                    throw new RuntimeException();
                }
            }
            format = newFormat;
        } catch (Exception e) {
            try {
                // Any exception from releasing the codec here is swallowed.
                encoder.release();
            } catch (Exception ex) {
                e.printStackTrace();
            }
            // A retry does no codec search and returns false, so the caller moves to the next
            // color format.
            if (isRetry) return false;
            // These searches replace encoder; when they give up, their exceptions leave this
            // method.
            if (Build.VERSION.SDK_INT >= 21) {
                DebugLog.info(TAG, " 初始化编码器失败！!启用5.0以上备用方案 ");
                initEncoderFallback();
            } else {
                DebugLog.info(TAG, " 初始化编码器失败！!启用5.0以下备用方案 ");
                initEncoderLegacy();
            }
        }

        //调用createInputSurface方法，使用Surface在编码器创建输入数据。一旦编码器已启动，再也不能调用createInputSurface方法。
        Surface surface = null;
        try {
            surface = encoder.createInputSurface();
        }catch (Exception e) {
            String logTemp = "编码器创建surface失败, e = ";
            FirebaseCrashlytics.getInstance().log(logTemp + e.toString());
            DebugLog.error(TAG, " 编码器创建surface失败 e = "+e.toString());
            e.printStackTrace();
            encoder.release();
            // Only the first call loops over color formats, and each recursive call passes true,
            // so retries never nest deeper than one level. It returns true at the first format
            // that works.
            if (!isRetry) {
                FirebaseCrashlytics.getInstance().log("---开始尝试所有colorFormat----");
                for (int i = 0; i < supportedFormats.length; i++) {
                    int codeFormat1 = supportedFormats[i];
                    result = prepareEncoder(true, codeFormat1);
                    if (result) return true;
                }
                DebugLog.error(TAG, "---尝试完所有colorFormat，都失败了----，colorFormats.length = " + supportedFormats.length);
                FirebaseCrashlytics.getInstance().log("---尝试完所有colorFormat，都失败了----");
            }
            return false;
        }
        try {
            encoder.start();
            FirebaseCrashlytics.getInstance().log("编码器开启成功");
        } catch (Exception ex) {
            String logTemp = "编码器开启失败, e = ";
            FirebaseCrashlytics.getInstance().log(logTemp +ex.toString());
            DebugLog.error(TAG, " 编码器开启失败, e = "+ ex.toString());
            ex.printStackTrace();
            encoder.release();
            if (!isRetry) {
                FirebaseCrashlytics.getInstance().log("---开始尝试所有colorFormat----");
                for (int i = 0; i < supportedFormats.length; i++) {
                    int codeFormat1 = supportedFormats[i];
                    result = prepareEncoder(true, codeFormat1);
                    if (result) return true;
                }
                DebugLog.error(TAG, "---尝试完所有colorFormat，都失败了----，colorFormats.length = " + supportedFormats.length);
                FirebaseCrashlytics.getInstance().log("---尝试完所有colorFormat，都失败了----");
            }
            return false;
        }
        // The EGL surface is built only after the codec has started.
        setupEglSurface(surface);

        // prepare MediaMuxer
        if (outputFile == null) return false;
        // No orientation hint is set because the rotation is already applied to the texture
        // coordinates in updateBuffers.
        muxer = new MediaMuxer(outputFile.toString(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        muxer.setOrientationHint(0);
        trackIndex = -1;
        muxerStarted = false;
        return true;
    }

    /**
     * Looks for the first preferred codec name in the full codec list. If it is absent, it uses
     * the second name without checking that it is listed. It configures the codec for surface
     * input at 30 fps with the given bitrate and returns null if any step throws.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static MediaCodec createHisiEncoder(int width, int height, int bitrate) {
        MediaCodec encoder = null;

        String localString = "OMX.hisi.video.encoder.avc";

        MediaFormat local = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        local.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        local.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        local.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        local.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 0);

        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        MediaCodecInfo[] arrayOfMediaCodecInfo;

        try {
            arrayOfMediaCodecInfo = mediaCodecList.getCodecInfos();

            boolean find_hisi_encoder = false;
            for (MediaCodecInfo codecInfo : arrayOfMediaCodecInfo) {
                String name = codecInfo.getName();
                if (name.equals(localString)) {
                    find_hisi_encoder = true;
                    break;
                }
            }

            if (!find_hisi_encoder) {
                localString = "OMX.google.h264.encoder";
            }

            encoder = MediaCodec.createByCodecName(localString);
            encoder.configure(local, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            e.printStackTrace();
            encoder = null;
        }

        return encoder;
    }

    /**
     * The presentation time must be set before swapBuffers so the submitted frame carries that
     * timestamp.
     */
    protected void swapBuffersAt(long time) {
        surfaceEncoder.setPresentationTime(time);
        surfaceEncoder.swapBuffers();
    }

    /**
     * Callback held in listener for progress with a current time, completion, and the ready output
     * file.
     */
    public interface EncoderListener {

        void onProgress(float progress, long currentTime);

        void onFinish();

        void onOutputReady(File file);

    }

}
