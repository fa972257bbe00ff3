package com.video.master.utils;

import java.util.Locale;

/**
 * Number text for reports: decimals with a fixed count of places, and file sizes.
 */
public class FormatUtils {

    /**
     * The value rounded to {@code digits} places, with a dot: 1.234f and 2 give "1.23".
     */
    public static String formatDecimal(float value, int digits) {
        // Locale.US keeps the dot as the decimal separator where the default locale would write a
        // comma.
        return String.format(Locale.US, "%." + digits + "f", value);
    }

    /**
     * Bytes as B, KB, MB or GB (1024 based) with two places above bytes: 1536 gives "1.50KB".
     */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double size = bytes / 1024.0;
        int unit = 0;
        // GB is the largest unit, so 2048 GB prints as "2048.00GB".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", size, units[unit]);
    }
}
