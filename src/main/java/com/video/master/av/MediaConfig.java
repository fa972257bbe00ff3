package com.video.master.av;

/**
 * What one camera recording is encoded to: the output file, the H.264 video size and bit rate,
 * the AAC audio (when recorded), the rotation hint and the place it was shot.
 */
public class MediaConfig {
    public static final String VIDEO_MIME = "video/avc";
    public static final String AUDIO_MIME = "audio/mp4a-latm";
    public static final int FRAME_RATE = 30;
    public static final int I_FRAME_INTERVAL = 1;
    public static final int AUDIO_CHANNELS = 1;

    private final String outputPath;
    private final boolean withAudio;
    private final int videoWidth;
    private final int videoHeight;
    private final int orientation;
    private final int videoBitRate;
    private final int audioBitRate;
    private final int audioSampleRate;
    private final boolean hasLocation;
    private final float latitude;
    private final float longitude;

    private MediaConfig(Builder builder) {
        outputPath = builder.outputPath;
        withAudio = builder.withAudio;
        videoWidth = builder.videoWidth;
        videoHeight = builder.videoHeight;
        orientation = builder.orientation;
        videoBitRate = builder.videoBitRate;
        audioBitRate = builder.audioBitRate;
        audioSampleRate = builder.audioSampleRate;
        hasLocation = builder.hasLocation;
        latitude = builder.latitude;
        longitude = builder.longitude;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public boolean isWithAudio() {
        return withAudio;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getVideoBitRate() {
        return videoBitRate;
    }

    public int getAudioBitRate() {
        return audioBitRate;
    }

    public int getAudioSampleRate() {
        return audioSampleRate;
    }

    public boolean hasLocation() {
        return hasLocation;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public static class Builder {
        private final String outputPath;
        private final boolean withAudio;
        private int videoWidth = 1280;
        private int videoHeight = 720;
        private int orientation;
        private int videoBitRate = 4000000;
        private int audioBitRate = 64000;
        private int audioSampleRate = 44100;
        private boolean hasLocation;
        private float latitude;
        private float longitude;

        public Builder(String outputPath, boolean withAudio) {
            this.outputPath = outputPath;
            this.withAudio = withAudio;
        }

        public Builder setVideoSize(int width, int height) {
            videoWidth = width;
            videoHeight = height;
            return this;
        }

        /**
         * Rotation hint in degrees written to the file (0, 90, 180 or 270).
         */
        public Builder setOrientation(int degrees) {
            orientation = degrees;
            return this;
        }

        public Builder setVideoBitRate(int bitRate) {
            videoBitRate = bitRate;
            return this;
        }

        public Builder setAudioBitRate(int bitRate) {
            audioBitRate = bitRate;
            return this;
        }

        public Builder setAudioSampleRate(int sampleRate) {
            audioSampleRate = sampleRate;
            return this;
        }

        public Builder setLocation(float latitude, float longitude) {
            hasLocation = true;
            this.latitude = latitude;
            this.longitude = longitude;
            return this;
        }

        public MediaConfig build() {
            return new MediaConfig(this);
        }
    }
}
