package com.video.master.utils.time;

import com.video.master.utils.VersionUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Text for play times (an int or long count of milliseconds, "mm:ss") and for moments (a long
 * epoch time, "yyyy-MM-dd HH:mm:ss"), and day counts since the first start of the app.
 */
public class TimeFormatter {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    /**
     * Shared by the "mm:ss" formatting; {@link #reset()} empties it.
     */
    private static final StringBuilder builder = new StringBuilder();

    /**
     * Negative input prints "00:00". Minutes are never capped at 59, so 3,725,000 ms prints
     * "62:05". It is synchronized because every call reuses the one builder.
     */
    public static synchronized String formatDuration(long ms) {
        long totalSeconds = Math.max(ms, 0) / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        builder.setLength(0);
        if (minutes < 10) {
            builder.append('0');
        }
        builder.append(minutes).append(':');
        if (seconds < 10) {
            builder.append('0');
        }
        builder.append(seconds);
        return builder.toString();
    }

    public static synchronized void reset() {
        builder.setLength(0);
    }

    /**
     * A new SimpleDateFormat is made per call, since one instance is not safe to share across
     * threads. Locale.US keeps the digits ASCII, and the default time zone applies.
     */
    public static String formatTime(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeMillis));
    }

    public static String formatDuration(int ms) {
        return formatDuration((long) ms);
    }

    /**
     * Both times are read in the device's default time zone, so two moments can be one day here
     * and two days in another zone.
     */
    public static boolean isSameDay(long time1, long time2) {
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(time1);
        Calendar second = Calendar.getInstance();
        second.setTimeInMillis(time2);
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * True while fewer than {@code days} whole days have passed since the app first started.
     */
    public static boolean isWithinDays(int days) {
        // DAY_MS widens days to long, so 30 days is 2,592,000,000 ms without int overflow.
        return System.currentTimeMillis() - VersionUtils.getFirstStartTime() < days * DAY_MS;
    }

    public static boolean isOverDays(int days) {
        return !isWithinDays(days);
    }
}
