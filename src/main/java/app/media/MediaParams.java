/*
 * Holds the audio and video parameters of a media file, plus the crop mode and crop ratio. It can
 * derive the displayed frame size from the stored size and rotation, and it renders all fields as
 * text for logging.
 */
package app.media;

import com.video.master.av.edit.VideoCropRatio;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.utils.CropSize;

/**
 * <pre>
 *     desc   : 媒体文件参数
 * </pre>
 */
public class MediaParams {
    // 音频采样率
    public int audioSampleRate = 0;
    // 音频声道数
    public int audioChannels = 0;
    // 音频比特率
    public int audioBitRate = 0;
    // 视频宽度
    public int videoWidth = 0;
    // 视频高度
    public int videoHeight = 0;
    // 视频角度
    public int videoDegree = 0;
    // 视频裁剪模式
    public GPUImageScaleType cropType = GPUImageScaleType.NONE;
    // 视频裁剪比例
    public VideoCropRatio cropRatio = VideoCropRatio.INS_RECT;

    /**
     * A rotation of 90 or 270 swaps the dimensions. For example, 1920x1080 at 90 degrees gives
     * width 1080 and height 1920. Every other degree value, including 180, keeps the stored width
     * and height.
     */
    public CropSize toFrameSize() {
        CropSize size = new CropSize();
        if (videoDegree == 90 || videoDegree == 270) {
            size.setWidth(videoHeight);
            size.setHeight(videoWidth);
        } else {
            size.setHeight(videoHeight);
            size.setWidth(videoWidth);
        }

        return size;
    }

    @Override
    public String toString() {
        // The first line is fixed text. The last line calls cropRatio.getRatio(), so cropRatio
        // must not be null here.
        return  "\nAUDIO_TARGET_BIT_WIDTH:16" +
                "\nmAudioSampleRate:" + audioSampleRate +
                "\nmAudioChannel:" + audioChannels +
                "\nmAudioBitRate:" + audioBitRate +
                "\nmVideoWidth:" + videoWidth +
                "\nmVideoHeight:" + videoHeight +
                "\nmVideoDegree:" + videoDegree +
                "\nmCropType:" + cropType +
                "\nmCropRatio:" + cropRatio +
                "\nresultRatio:" + cropRatio.getRatio();
    }
}
