package com.video.master.function.edit.magic.load;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Bitmaps by key, limited to a number of bytes; the least recently used entries leave first when a
 * new one needs room.
 */
public class BitmapLruCache {
    private final long maxBytes;
    /**
     * Access order: every get or put moves the entry to the end, so iteration starts with the
     * least recently used.
     */
    private final LinkedHashMap<String, Bitmap> map = new LinkedHashMap<>(16, 0.75f, true);
    private long size;

    public BitmapLruCache(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    private static long sizeOf(Bitmap bitmap) {
        return bitmap.getByteCount();
    }

    public synchronized Bitmap get(String key) {
        return map.get(key);
    }

    /**
     * The bitmaps pushed out are dropped; callers that need to release them use
     * putAndReturnRemoved.
     */
    public synchronized void put(String key, Bitmap bitmap) {
        putAndReturnRemoved(key, bitmap);
    }

    /**
     * Stores the bitmap and returns the bitmaps pushed out to keep within the limit.
     */
    public synchronized ArrayList<Bitmap> putAndReturnRemoved(String key, Bitmap bitmap) {
        Bitmap old = map.put(key, bitmap);
        if (old != null) {
            // A replaced bitmap no longer counts, so the size is not counted twice.
            size -= sizeOf(old);
        }
        size += sizeOf(bitmap);
        ArrayList<Bitmap> removed = new ArrayList<>();
        Iterator<Map.Entry<String, Bitmap>> it = map.entrySet().iterator();
        // The entry just stored is never removed, so one bitmap larger than the limit stays on its
        // own and size remains above maxBytes. Example: limit 100, a(40) and b(40) stored, put
        // c(40): size 120, a leaves, size 80.
        while (size > maxBytes && it.hasNext()) {
            Map.Entry<String, Bitmap> eldest = it.next();
            if (eldest.getKey().equals(key)) {
                continue;
            }
            size -= sizeOf(eldest.getValue());
            removed.add(eldest.getValue());
            it.remove();
        }
        return removed;
    }

    /**
     * True when byteCount more bytes would not fit beside what is stored.
     */
    public synchronized boolean wouldExceed(long byteCount) {
        return size + byteCount > maxBytes;
    }

    public synchronized void remove(String key) {
        Bitmap old = map.remove(key);
        if (old != null) {
            size -= sizeOf(old);
        }
    }

    public synchronized Set<String> snapshotKeys() {
        // A copy, so callers can iterate it while the cache changes.
        return new HashSet<>(map.keySet());
    }

    public synchronized void clear() {
        map.clear();
        size = 0;
    }
}
