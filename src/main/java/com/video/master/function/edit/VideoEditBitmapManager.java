/*
 * Keeps one process-wide LRU cache of bitmaps, capped at a tenth of the maximum heap. put and
 * putReturnRemoves store a bitmap only when its key is absent, so an existing entry is never
 * replaced; removeAll removes each key from a snapshot of the keys.
 */
package com.video.master.function.edit;

import android.graphics.Bitmap;

import com.video.master.application.WowApplication;
import com.video.master.function.edit.magic.load.BitmapLruCache;

import java.util.ArrayList;
import java.util.Set;

/**
 * Video edit bitmap manager.
 *
 */

public enum VideoEditBitmapManager {
  Instance;


  private BitmapLruCache cache;

  VideoEditBitmapManager() {
    initCache();
  }

  private void initCache() {
    WowApplication.getApp();
    // a tenth of the maximum heap size
    final long maxMemory = Runtime.getRuntime().maxMemory() / 10L;
    cache = new BitmapLruCache(maxMemory);
  }

  public void clear() {
    cache.clear();
  }

  public Bitmap get(String key) {
    return cache.get(key);
  }

  /**
   * Asks whether adding byteCount bytes would exceed the cap, without storing anything.
   */
  public boolean isOverIfPut(long byteCount) {
    return cache.wouldExceed(byteCount);
  }

  public void put(String key, Bitmap bitmap) {
    Bitmap oldVal = get(key);
    if (oldVal == null) {
      cache.put(key, bitmap);
    }
  }

  /**
   * Returns the bitmaps evicted to make room, or an empty list when the key already exists and
   * nothing was stored.
   */
  public ArrayList<Bitmap> putReturnRemoves(String key, Bitmap bitmap) {
    Bitmap oldVal = get(key);
    if (oldVal == null) {
      return this.cache.putAndReturnRemoved(key, bitmap);
    }

    return new ArrayList<>();
  }

  public void remove(String key) {
    if (get(key) != null) {
      cache.remove(key);
    }
  }

  public void removeAll() {
    Set<String> set = cache.snapshotKeys();
    for (String key : set) {
      cache.remove(key);
    }
  }
}
