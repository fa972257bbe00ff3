package com.video.master.utils;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Click throttling per key (a view, a listener or a view id): a click passes when the interval has
 * passed since the key's last passed click.
 */
public class ClickUtils {
    /**
     * Entries are never removed, so each distinct key stays referenced here.
     */
    private static final Map<Object, Long> lastClickTimes = new HashMap<>();

    /**
     * Synchronized because the static HashMap is shared and not thread-safe.
     */
    public static synchronized boolean isIntervalPassed(Object key, long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastClickTimes.get(key);
        if (last != null && now - last < intervalMs) {
            return false;
        }
        lastClickTimes.put(key, now);
        return true;
    }
}
