/*
 * Holds the metadata of one audio file in public fields and is Serializable, so an entry can be
 * passed along whole. Equality goes through TextUtils.equals, so two entries whose fileUrl is null
 * count as equal, and hashCode gives 0 for both, which keeps hashed collections consistent. The
 * duration text is built from the millisecond duration on first request and kept.
 */
package com.video.master.audio;

import android.text.TextUtils;

import com.video.master.utils.logging.DebugLog;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

/**
 * One audio file entry; equality and the hash are both by fileUrl.
 */
public class AudioEntry implements Serializable {
    public long id;

    public String fileName;

    public String size;

    public String title;

    public long duration;

    public String artist;

    public String album;

    public String year;

    public String mime;

    public String fileUrl;

    public boolean isPlaying;

    public boolean mIsSelected;

    /**
     * Cached output of formatDuration: null until getDurationInTimeFormat is first called, and not
     * rebuilt if duration changes afterwards.
     */
    private String durationFormatted;

    @Override
    public String toString() {
        return "AudioEntry{" +
                "id=" + id +
                ", fileName='" + fileName + '\'' +
                ", title='" + title + '\'' +
                ", duration=" + duration +
                ", artist='" + artist + '\'' +
                ", album='" + album + '\'' +
                ", year='" + year + '\'' +
                ", mime='" + mime + '\'' +
                ", size='" + size + '\'' +
                ", fileUrl='" + fileUrl + '\'' +
                ", isPlaying=" + isPlaying +
                '}';
    }

    public String getTitle() {
        return title;
    }

    // convert duration to hours:minutes:seconds or minutes:seconds
    private String formatDuration() {
        DebugLog.verbose("AudioEntry", "dr: " + duration);
        // Minutes and seconds are what remains after whole hours and whole minutes are taken out:
        // 3,725,000 ms gives 1 h, then 62 - 60 = 2 min, then 3725 - 3720 = 5 s.
        long hours = TimeUnit.MILLISECONDS.toHours(duration);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration));
        long seconds = TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration));

        if (0 == hours) {
            // Under an hour the result is mm:ss, e.g. 125,000 ms gives 02:05; a length below one
            // second, such as 400 ms, shows as 00:01 rather than 00:00.
            return (0 == minutes && 0 == seconds) ? "00:01" : String.format("%02d:%02d", minutes, seconds);
        } else {
            return String.format("%2d:%2d:%02d", hours, minutes, seconds);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (obj == this) {
            return true;
        }
        if (obj instanceof AudioEntry && TextUtils.equals(((AudioEntry) obj).fileUrl, fileUrl))
            return true;
        return false;
    }

    @Override
    public int hashCode() {
        // Hash is taken from fileUrl, matching equals.
        return fileUrl == null ? 0 : fileUrl.hashCode();
    }

    public String getDurationInTimeFormat() {
        // Formatting runs only on the first call; later calls return the stored string.
        if (durationFormatted == null) {
            durationFormatted = formatDuration();
        }
        return durationFormatted;
    }
}
