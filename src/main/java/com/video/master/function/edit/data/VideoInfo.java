/*
 * Reads a video's size, rotation, bit rate, duration and recorded location through
 * MediaMetadataRetriever, either from a file path or from a raw resource's file descriptor, and
 * serves them through MediaInfo. Both constructors feed loadMetadata, which also derives the
 * display size by swapping width and height for a quarter-turn rotation. A read that throws is
 * printed, and the fields not yet read stay at 0 with an empty location array. For a file, reset
 * zeroes the sizes and prepare reads the file again.
 */
package com.video.master.function.edit.data;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoInfo implements MediaInfo {
    /**
     * ISO 6709 location as written by cameras, e.g. "+37.4219-122.0840/".
     */
    private static final Pattern LOCATION = Pattern.compile("([+-]\\d+(?:\\.\\d+)?)([+-]\\d+(?:\\.\\d+)?)");

    private String path;
    private int rawResId;
    private int width;
    private int height;
    private int degrees;
    private int bitRate;
    private long duration;
    /**
     * Empty rather than null, so callers of getLocations need no null check when the video has no
     * location.
     */
    private String[] locations = new String[0];
    private int correctedWidth;
    private int correctedHeight;

    public VideoInfo(String path) {
        this.path = path;
        // A null or empty path reads nothing: every number stays 0.
        if (TextUtils.isEmpty(path)) return;
        readFile();
    }

    /**
     * A video bundled as a raw resource; its id is handed out by getFrameRate (see there).
     */
    public VideoInfo(Context context, int rawResId) {
        this.rawResId = rawResId;
        // getPath reports this resource URI, built from the package name and the id.
        this.path = "android.resource://" + context.getPackageName() + "/" + rawResId;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // try-with-resources closes the descriptor once reading is done; the retriever is released
        // separately in finally.
        try (AssetFileDescriptor fd = context.getResources().openRawResourceFd(rawResId)) {
            retriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            loadMetadata(retriever);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            release(retriever);
        }
    }

    private void loadMetadata(MediaMetadataRetriever retriever) {
        // A missing key gives 0 through parseInt; a non-numeric value throws, which the caller's
        // catch prints.
        width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        degrees = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        bitRate = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // The duration key is in milliseconds; a missing value gives 0.
        duration = TextUtils.isEmpty(time) ? 0 : Long.parseLong(time.trim());
        String location = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
        if (!TextUtils.isEmpty(location)) {
            Matcher matcher = LOCATION.matcher(location);
            // find takes the first signed pair, so "+37.4219-122.0840/" gives "+37.4219" and
            // "-122.0840"; a string with no match keeps the previous array.
            if (matcher.find()) {
                locations = new String[]{matcher.group(1), matcher.group(2)};
            }
        }
        // Width and height stay as stored; the corrected sizes are the ones shown after rotation.
        if (isRotated()) {
            // For example, stored 1920 by 1080 at 90 degrees gives a corrected 1080 by 1920.
            correctedWidth = height;
            correctedHeight = width;
        } else {
            correctedWidth = width;
            correctedHeight = height;
        }
    }

    private static int parseInt(String value) {
        return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value.trim());
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            // A failing release is printed, not thrown, so neither read path fails after its
            // metadata is loaded.
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A raw resource keeps what its constructor read: it cannot be read again without a context.
     */
    @Override
    public void reset() {
        // Duration, bit rate, degrees and location are kept in both cases.
        if (rawResId == 0) {
            width = height = correctedWidth = correctedHeight = 0;
        }
    }

    /**
     * Reads the file's metadata again; a raw resource keeps what its constructor read.
     */
    @Override
    public void prepare() {
        // Nothing can be reread for a raw resource, and nothing exists to read for an empty path.
        if (rawResId != 0 || TextUtils.isEmpty(path)) {
            return;
        }
        readFile();
    }

    private void readFile() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            loadMetadata(retriever);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            release(retriever);
        }
    }

    private boolean isRotated() {
        // Only exact quarter turns swap the sides; 0 or 180 keeps the stored order.
        return degrees == 90 || degrees == 270;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    /**
     * The raw resource id of a bundled video, 0 for a file: GoExoPlayerWrapper plays an item with a
     * nonzero value from that resource.
     */
    @Override
    public int getFrameRate() {
        return rawResId;
    }

    @Override
    public int getDegrees() {
        return degrees;
    }

    @Override
    public int getBitRate() {
        return bitRate;
    }

    @Override
    public String[] getLocations() {
        return locations;
    }

    @Override
    public int getCorrectedWidth() {
        return correctedWidth;
    }

    @Override
    public int getCorrectedHeight() {
        return correctedHeight;
    }

    @Override
    public String toString() {
        return "Path:" + path +
                "\n Location:" + Arrays.toString(locations) +
                ", mBitRate:" + bitRate +
                "\n Width:" + width +
                ", Height:" + height +
                "\n Degrees:" + degrees +
                ", Duration:" + duration
                ;
    }
}
