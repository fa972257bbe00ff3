package app.media.audio.pcm.convert;

/**
 * Converts interleaved little-endian PCM between channel counts and between sample widths.
 * 8-bit samples are unsigned (silence is 128), wider ones signed, as in WAV data.
 */
public class ChannelConverter {

    /**
     * Mono to many copies the one sample into every channel; many to mono averages the channels;
     * other counts keep the first channels and fill new ones from the last source channel.
     * A trailing partial frame is dropped.
     */
    public static byte[] convertChannels(int srcChannels, int dstChannels, int bytesPerSample, byte[] data) {
        // Equal, zero or negative counts return the same array, not a copy.
        if (srcChannels == dstChannels || srcChannels <= 0 || dstChannels <= 0) {
            return data;
        }
        // Only whole frames count: e.g. 10 bytes of 16-bit stereo (4 bytes a frame) hold 2 frames,
        // and the last 2 bytes are dropped.
        int frames = data.length / (srcChannels * bytesPerSample);
        byte[] out = new byte[frames * dstChannels * bytesPerSample];
        for (int f = 0; f < frames; f++) {
            int src = f * srcChannels * bytesPerSample;
            int dst = f * dstChannels * bytesPerSample;
            if (dstChannels == 1) {
                long sum = 0;
                for (int ch = 0; ch < srcChannels; ch++) {
                    sum += readSample(data, src + ch * bytesPerSample, bytesPerSample);
                }
                // Integer division truncates toward zero: e.g. 16-bit samples 3 and -4 sum to -1
                // and average to 0.
                writeSample(out, dst, bytesPerSample, sum / srcChannels);
            } else {
                for (int ch = 0; ch < dstChannels; ch++) {
                    // Extra destination channels repeat the last source channel: e.g. stereo to 4
                    // channels gives L, R, R, R.
                    int from = src + Math.min(ch, srcChannels - 1) * bytesPerSample;
                    System.arraycopy(data, from, out, dst + ch * bytesPerSample, bytesPerSample);
                }
            }
        }
        return out;
    }

    /**
     * Rescales every sample to the new width, e.g. 16-bit 0x4000 becomes 8-bit 0xC0 (unsigned)
     * and back to 0x4000.
     */
    public static byte[] convertBitWidth(int srcBytes, int dstBytes, byte[] data) {
        if (srcBytes == dstBytes || srcBytes <= 0 || dstBytes <= 0) {
            return data;
        }
        int samples = data.length / srcBytes;
        byte[] out = new byte[samples * dstBytes];
        // A positive shift widens, e.g. 8 to 16 bits shifts left by 8. A negative shift narrows by
        // dropping the low bytes.
        int shift = 8 * (dstBytes - srcBytes);
        for (int i = 0; i < samples; i++) {
            long value = readSample(data, i * srcBytes, srcBytes);
            value = shift > 0 ? value << shift : value >> -shift;
            writeSample(out, i * dstBytes, dstBytes, value);
        }
        return out;
    }

    private static long readSample(byte[] data, int offset, int bytes) {
        long value = 0;
        for (int b = 0; b < bytes; b++) {
            value |= (long) (data[offset + b] & 0xff) << (8 * b);
        }
        if (bytes == 1) {
            // 8-bit samples are unsigned, so 0x80 becomes 0 and the range is -128..127.
            return value - 128;
        }
        int unused = 64 - 8 * bytes;
        // Sign extension: the top byte is moved up to bit 63 and shifted back arithmetically, so
        // 16-bit 0xFFFF reads as -1.
        return (value << unused) >> unused;
    }

    private static void writeSample(byte[] out, int offset, int bytes, long value) {
        if (bytes == 1) {
            // The 8-bit offset is undone. Bits beyond the sample width are cut off by the byte
            // casts.
            value += 128;
        }
        for (int b = 0; b < bytes; b++) {
            out[offset + b] = (byte) (value >> (8 * b));
        }
    }
}
