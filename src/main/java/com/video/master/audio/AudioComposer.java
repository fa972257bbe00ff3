package com.video.master.audio;

/**
 * Audio composing settings passed between the music tools.
 */
public class AudioComposer {

    /**
     * One music cut: the range of the source in milliseconds, the PCM it is turned into (rate,
     * channels, bits per sample, volume) and where that is written. keepVideoAudio tells whether
     * the video's own sound stays beside it.
     */
    public static class AudioCutParams {
        /**
         * Values are stored unchecked, including an end before the start.
         */
        public String sourcePath;
        public String outputDir;
        public String outputName;
        public int startMs;
        public int endMs;
        public int sampleRate;
        public int channels;
        public int bitWidth;
        public float volume;
        public boolean keepVideoAudio;
    }
}
