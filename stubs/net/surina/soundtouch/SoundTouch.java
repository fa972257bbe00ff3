// Stand-in for net.surina.soundtouch.SoundTouch (a JNI wrapper around the SoundTouch library; no registry
// serves it and its native code cannot load under Robolectric): resamples raw PCM files in Java by linear
// interpolation per channel. Small replacement, not the library.
package net.surina.soundtouch;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SoundTouch {
    private static final String TAG = "SoundTouch";

    /**
     * Resamples the interleaved little-endian PCM file inPath (8-bit unsigned, or 16/24/32-bit signed)
     * from srcRate to dstRate into outPath. Returns false (and logs) when a file cannot be read or written.
     */
    public boolean c(String inPath, String outPath, int srcRate, int dstRate, int bitWidth, int channels) {
        int bytesPerSample = bitWidth / 8;
        int frameSize = bytesPerSample * channels;
        long totalFrames = new File(inPath).length() / frameSize;
        try (InputStream in = new BufferedInputStream(new FileInputStream(inPath));
             OutputStream out = new BufferedOutputStream(new FileOutputStream(outPath))) {
            if (totalFrames == 0) {
                return true;
            }
            long[] current = new long[channels];
            long[] next = new long[channels];
            readFrame(in, current, bytesPerSample);
            if (totalFrames > 1) {
                readFrame(in, next, bytesPerSample);
            } else {
                System.arraycopy(current, 0, next, 0, channels);
            }
            long currentIndex = 0;
            for (long j = 0; ; j++) {
                long srcIndex = j * srcRate / dstRate;
                if (srcIndex >= totalFrames) {
                    break;
                }
                double fraction = (j * srcRate % dstRate) / (double) dstRate;
                while (currentIndex < srcIndex) {
                    long[] swap = current;
                    current = next;
                    next = swap;
                    currentIndex++;
                    if (currentIndex + 1 < totalFrames) {
                        readFrame(in, next, bytesPerSample);
                    } else {
                        System.arraycopy(current, 0, next, 0, channels);
                    }
                }
                for (int ch = 0; ch < channels; ch++) {
                    // Plain linear interpolation with no anti-alias filter, so downsampling can
                    // alias; SoundTouch's rate transposer low-pass filters first.
                    long sample = Math.round(current[ch] + (next[ch] - current[ch]) * fraction);
                    writeSample(out, sample, bytesPerSample);
                }
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "resample " + inPath + " -> " + outPath + " failed", e);
            return false;
        }
    }

    /** Releases the resampler; this one holds nothing between calls. */
    public void a() {
    }

    private static void readFrame(InputStream in, long[] frame, int bytesPerSample) throws IOException {
        for (int ch = 0; ch < frame.length; ch++) {
            long value = 0;
            for (int b = 0; b < bytesPerSample; b++) {
                int read = in.read();
                if (read < 0) {
                    throw new EOFException();
                }
                value |= (long) read << (8 * b);
            }
            if (bytesPerSample == 1) {
                value -= 128;
            } else {
                int shift = 64 - 8 * bytesPerSample;
                value = (value << shift) >> shift;
            }
            frame[ch] = value;
        }
    }

    private static void writeSample(OutputStream out, long sample, int bytesPerSample) throws IOException {
        if (bytesPerSample == 1) {
            sample += 128;
        }
        for (int b = 0; b < bytesPerSample; b++) {
            out.write((int) (sample >> (8 * b)) & 0xff);
        }
    }
}
