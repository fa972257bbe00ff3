/*
 * Checks PCM conversion between mono and stereo and between 16-bit and 8-bit samples, on small
 * hand-built buffers.
 */
package app.media.audio.pcm.convert;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ChannelConverterTest {

    @Test
    public void stereoToMonoAveragesAndMonoToStereoCopies() {
        // 16-bit little endian: frame (1000, 3000) then (-2000, 0)
        byte[] stereo = {(byte) 0xE8, 0x03, (byte) 0xB8, 0x0B, 0x30, (byte) 0xF8, 0x00, 0x00};
        // Stereo to mono averages each frame: (1000+3000)/2 = 2000 and (-2000+0)/2 = -1000.
        byte[] mono = ChannelConverter.convertChannels(2, 1, 2, stereo);
        assertArrayEquals(new byte[]{(byte) 0xD0, 0x07, 0x18, (byte) 0xFC}, mono); // 2000, -1000
        assertArrayEquals(new byte[]{(byte) 0xD0, 0x07, (byte) 0xD0, 0x07, 0x18, (byte) 0xFC, 0x18, (byte) 0xFC},
                ChannelConverter.convertChannels(1, 2, 2, mono));
    }

    @Test
    public void bitWidthConversionKeepsTheLevel() {
        // 16-bit 0x4000 (half scale) and -0x8000 (minimum)
        byte[] wide = {0x00, 0x40, 0x00, (byte) 0x80};
        byte[] narrow = ChannelConverter.convertBitWidth(2, 1, wide);
        // 0x4000 becomes 128 + 64 = 192 in unsigned 8-bit, and -32768 becomes 0. Converting back
        // restores both exactly.
        assertArrayEquals(new byte[]{(byte) 0xC0, 0x00}, narrow); // unsigned 8-bit: 192 and 0
        assertArrayEquals(wide, ChannelConverter.convertBitWidth(1, 2, narrow));
    }

    @Test
    public void sameFormatIsPassedThroughAndPartialFramesDropped() {
        byte[] data = {1, 2, 3};
        assertArrayEquals(data, ChannelConverter.convertChannels(2, 2, 2, data));
        // Three bytes hold no whole 4-byte stereo frame, so the mono result is empty.
        assertArrayEquals(new byte[0], ChannelConverter.convertChannels(2, 1, 2, data));
    }
}
