package com.video.master.utils;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Click throttling per key (a view, a listener or a view id): a click passes when the interval has
 * passed since the key's last passed click.
 */
public class ClickUtils {
    /**
     * Views and listeners are weak keys, so their entries go when they do. Number ids use the
     * strong map because a boxed number as a weak key can be dropped along with the caller's box.
     */
    private static final Map<Object, Long> lastClickTimes = new WeakHashMap<>();
    private static final Map<Object, Long> idClickTimes = new HashMap<>();

    private static Map<Object, Long> mapFor(Object key) {
        return key instanceof Number ? idClickTimes : lastClickTimes;
    }

    public static synchronized boolean isIntervalPassed(Object key, long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        Long last = mapFor(key).get(key);
        // A blocked click does not update the time. With 500 ms and the last pass at 1000, a click
        // at 1400 is refused and one at 1500 passes.
        if (last != null && now - last < intervalMs) {
            return false;
        }
        mapFor(key).put(key, now);
        return true;
    }
}
