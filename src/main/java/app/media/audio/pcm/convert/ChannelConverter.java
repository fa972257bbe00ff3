package app.media.audio.pcm.convert;

/**
 * Converts interleaved little-endian PCM: channel count and sample width. 8-bit samples are
 * unsigned, wider ones signed.
 */
public final class ChannelConverter {
    private ChannelConverter() {
    }

    /**
     * More channels repeat the source channels in turn (mono to stereo copies the one channel);
     * fewer channels average the source channels that fold onto each (stereo to mono averages both).
     */
    public static byte[] convertChannels(int srcChannels, int dstChannels, int bytesPerSample, byte[] pcm) {
        if (srcChannels == dstChannels) return pcm;
        int frames = pcm.length / (srcChannels * bytesPerSample);
        byte[] out = new byte[frames * dstChannels * bytesPerSample];
        for (int f = 0; f < frames; f++) {
            int src = f * srcChannels * bytesPerSample;
            int dst = f * dstChannels * bytesPerSample;
            for (int c = 0; c < dstChannels; c++) {
                long value;
                if (dstChannels > srcChannels) {
                    value = read(pcm, src + (c % srcChannels) * bytesPerSample, bytesPerSample);
                } else {
                    long sum = 0;
                    int count = 0;
                    for (int s = c; s < srcChannels; s += dstChannels) {
                        sum += read(pcm, src + s * bytesPerSample, bytesPerSample);
                        count++;
                    }
                    value = sum / count;
                }
                write(out, dst + c * bytesPerSample, bytesPerSample, value);
            }
        }
        return out;
    }

    /** Rescales every sample from srcBytes to dstBytes per sample. */
    public static byte[] convertBitWidth(int srcBytes, int dstBytes, byte[] pcm) {
        if (srcBytes == dstBytes) return pcm;
        int samples = pcm.length / srcBytes;
        byte[] out = new byte[samples * dstBytes];
        int shift = (dstBytes - srcBytes) * 8;
        for (int i = 0; i < samples; i++) {
            long value = read(pcm, i * srcBytes, srcBytes);
            write(out, i * dstBytes, dstBytes, shift > 0 ? value << shift : value >> -shift);
        }
        return out;
    }

    private static long read(byte[] data, int offset, int bytes) {
        if (bytes == 1) {
            return (data[offset] & 0xFF) - 128;
        }
        long value = 0;
        for (int i = 0; i < bytes; i++) {
            value |= (long) (data[offset + i] & 0xFF) << (8 * i);
        }
        int bits = bytes * 8;
        return (value << (64 - bits)) >> (64 - bits);
    }

    private static void write(byte[] data, int offset, int bytes, long value) {
        if (bytes == 1) {
            data[offset] = (byte) (value + 128);
            return;
        }
        for (int i = 0; i < bytes; i++) {
            data[offset + i] = (byte) (value >> (8 * i));
        }
    }
}
