/*
 * Bundles the inputs of one composition: watermark and compose flags, the parent output size,
 * body-detection data and the magic video metadata. Values are filled through
 * VideoComposeSourceBuilder, whose setters write straight into a single instance. ComposeFactory
 * reads the metadata to pick an effect, BaseComposeFilter reads the parent size, and
 * FilterGroupComposer reads the watermark flag.
 */
package com.video.master.function.magicvideo.video.compose;

import com.video.master.function.magicvideo.entity.MagicVideoListData;
import com.video.master.function.magicvideo.tensorflow.HumanBodyData;

/**
 * 对合成输入条件的封装
 *
 */
public class VideoComposeSource {

    private boolean useWatermark;
    private boolean useCompose;

    private int parentWidth;
    private int parentHeight;

    private HumanBodyData humanBodyData;
    private MagicVideoListData magicVideoData;

    public HumanBodyData getHumanBodyData() {
        return humanBodyData;
    }

    /**
     * Requires setHumanBodyData to have been called with a non-null value; the same holds for
     * getHumanBodyInfo.
     */
    public String getHumanBodyPath() {
        return humanBodyData.getResultPath();
    }

    public MagicVideoListData getMagicVideoData() {
        return magicVideoData;
    }

    public int getParentHeight() {
        return parentHeight;
    }

    public int getParentWidth() {
        return parentWidth;
    }

    /**
     * Returns an empty string when no metadata was set; otherwise the metadata's file path data
     * must be present.
     */
    public String getMagicFilePath() {
        if (magicVideoData == null) {
            return "";
        }
        return magicVideoData.getFilePathData().getPath();
    }

    /**
     * Returns the body data's source path rather than its result path.
     */
    public String getHumanBodyInfo() {
        return humanBodyData.getSourcePath();
    }

    public boolean isUseWatermark() {
        return useWatermark;
    }

    public static VideoComposeSourceBuilder builder() {
        return new VideoComposeSourceBuilder();
    }

    @Override
    public String toString() {
        return "VideoComposeSource{" +
                "mParentWidth=" + parentWidth +
                ", mParentHeight=" + parentHeight +
                ", mUseCompose=" + useCompose +
                ", mUseWatermark=" + useWatermark +
                '}';
    }

    /**
     * Each builder wraps one source created up front. build returns that same instance every time,
     * so setter calls made after build still change the built source.
     */
    public static class VideoComposeSourceBuilder {
        private VideoComposeSource source;

        public VideoComposeSourceBuilder() {
            source = new VideoComposeSource();
        }

        public VideoComposeSource build() {
            return source;
        }

        public VideoComposeSourceBuilder setHumanBodyData(HumanBodyData humanBody) {
            source.humanBodyData = humanBody;
            return this;
        }

        public VideoComposeSourceBuilder setMagicVideoData(MagicVideoListData magicVideoData) {
            source.magicVideoData = magicVideoData;
            return this;
        }

        public VideoComposeSourceBuilder setParentHeight(int videoHeight) {
            source.parentHeight = videoHeight;
            return this;
        }

        public VideoComposeSourceBuilder setParentWidth(int videoWidth) {
            source.parentWidth = videoWidth;
            return this;
        }

        public VideoComposeSourceBuilder setUseCompose(boolean useCompose) {
            source.useCompose = useCompose;
            return this;
        }

        public VideoComposeSourceBuilder setUseWatermark(boolean useWatermark) {
            source.useWatermark = useWatermark;
            return this;
        }
    }
}
