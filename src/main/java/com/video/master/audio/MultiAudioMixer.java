/*
 * Mixes equal-length byte arrays of audio, where create returns a sample-by-sample mixer that
 * combines exactly two inputs and passes a single one through.
 */
package com.video.master.audio;

import java.io.IOException;

public abstract class MultiAudioMixer {


    public static class AudioMixException extends IOException {
        public AudioMixException(String detailMessage) {
            super(detailMessage);
        }

    }


    public static MultiAudioMixer create() {
        return new SampleMixer();
    }

    /**
     * The returned array may be one of the inputs itself.
     */
    abstract byte[] mix(byte[][] audios);


    private static class SampleMixer extends MultiAudioMixer {

        @Override
        byte[] mix(byte[][] audios) {

            if (audios == null || audios.length == 0) {
                return null;
            }
            // Mixing writes into the first input, so its original content is overwritten.
            byte[] result = audios[0];
            if (audios.length == 1) {
                return result;
            }

            // With more than two inputs, the first is returned unmixed.
            if (audios.length > 2) {
                return result;
            }

            for (int i = 0; i < audios.length; i++) {
                if (audios[i].length != result.length) {
                    return null;
                }
            }
            for (int i = 0; i < result.length; i++) {
                byte a1 = audios[0][i];
                byte a2 = audios[1][i];
                // Each byte is treated as a signed value: 100 and 100 give 200 - 10000/127 = 122;
                // -100 and -100 give -122; mixed signs are simply summed.
                if (a1 < 0 && a2 < 0) {
                    // 避免溢出  ，使得值在小于 min时，又缓慢增长
                    result[i] = (byte) (a1 + a2 - (a1 * a2) / (-127));
                } else if (a1 > 0 && a2 > 0) {
                    // 当正数累加或绝对值较小时，mix结果接近a1+a2
                    result[i] = (byte) (a1 + a2 - (a1 * a2) / 127);
                } else {
                    result[i] = (byte) (a1 + a2);
                }
            }

            return result;
        }
    }


}
