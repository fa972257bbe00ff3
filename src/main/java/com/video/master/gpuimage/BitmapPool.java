/*
 * Keeps a process-wide set of mutable ARGB_8888 bitmaps, ordered by byte size, so they can be
 * reused. recycle stores a bitmap under its allocation byte count unless enough bitmaps of that
 * size or larger are already pooled. obtain walks the entries from the requested size upward,
 * drops recycled bitmaps, and removes and returns the first live one. Both methods are
 * synchronized on the class.
 */
package com.video.master.gpuimage;

import android.graphics.Bitmap;

import com.video.master.utils.logging.DebugLog;

import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Bitmap复用池
 *
 */
public class BitmapPool {

    /**
     * 按字节大小排序, 这里的size使用{@link Bitmap#getAllocationByteCount()}
     * 这里使用TreeMap保证取byteSize比指定的要大或者相等的更節省内存
     */
    private static TreeMap<Integer, Bitmap> pool;
    static {
        // Equal sizes compare as 1 rather than 0. A second bitmap with the same byte count is
        // therefore added as its own entry instead of replacing the first. As a result, the map
        // can hold duplicates but no entry can be found by exact key.
        Comparator<Integer> comparator = (Integer lhs, Integer rhs) -> {
        if (lhs != null && rhs != null) {
        if (lhs.equals(rhs)) {
        // 这里不能返回0，否则会被当作相同的key覆盖哟~
        return 1;
        }
        return lhs - rhs;
        }
        return 0;
        };
        pool = new TreeMap<>(comparator);
    }

    /**
     * 清理Bitmap池
     */
    public static void clear() {
        pool.clear();
    }

    /**
     * 获取Bitmap复用池里的存储的byteSize大于或者等于width * height * 4的bitmap
     *
     * @param width  期望的宽
     * @param height 期望的高
     * @return 可复用的bitmap, 没有则返回null
     */
    public static synchronized Bitmap obtain(int width, int height) {
        // Four bytes per pixel, matching the ARGB_8888 rule that recycle enforces; for example,
        // 100x50 asks for 20000 bytes.
        int size = width * height * 4;
        // Values come out in ascending key order, so the smallest fitting bitmap is tried first.
        Iterator<Bitmap> iterator = tailPool(size).values().iterator();
        while (iterator.hasNext()) {
            Bitmap bitmap = iterator.next();
            if (bitmap.isRecycled()) {
                // Recycled bitmaps are dropped as they are met, and the search goes on to the next
                // larger entry.
                iterator.remove();
            } else {
                // The bitmap leaves the pool before it is returned, so it is never handed to two
                // callers.
                iterator.remove();
                return bitmap;
            }
        }
        return null;
    }

    /**
     * 统计Bitmap池中实际大于或者等于指定size的bitmap的个数
     *
     * @param size 指定的size
     * @return Bitmap池中实际大于或者等于指定size的bitmap的个数
     */
    private static int countPooled(int size) {
        return tailPool(size).size();
    }

    private static SortedMap<Integer, Bitmap> tailPool(int size) {
        // The comparator never reports equality, so a key equal to size - 1 also compares as
        // greater and falls in this view, along with every larger key.
        return pool.tailMap(size - 1);
    }

    /**
     * 回收Bitmap, 存入Bitmap池
     * 规则：
     * 1. bitmap不能为空
     * 2. bitmap能被修改
     * 3. bitmap没有被回收
     * 4. bitmap的config=Bitmap.ARGB_8888
     * 5. 池中实际大于或者等于bitmap字节大小的bitmap个数不能大于maxPoolCount个
     *
     * @param bitmap 回收的bitmap
     */
    public static synchronized boolean recycle(Bitmap bitmap) {
        if (bitmap == null
                || !bitmap.isMutable()
                || bitmap.isRecycled()
                || bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            return false;
        }

        int byteSize = byteSize(bitmap);
        final int maxPoolCount = 12;
        // The count is checked before the put. With 12 such entries the put still happens and the
        // count reaches 13.
        if (countPooled(byteSize) > maxPoolCount) {
            DebugLog.verbose("ReuseBitmap","Bitmap复用池已达最大数目，不再存储");
            return false;
        }

        // A same-size entry already in the pool stays; this one is added beside it.
        pool.put(byteSize, bitmap);
        return true;
    }

    private static int byteSize(Bitmap bitmap) {
        try {
            return bitmap.getAllocationByteCount();
        } catch (NullPointerException ignore) {
            // Fallback size is row bytes times height; for example, a 100x50 bitmap with 400 row
            // bytes gives 20000.
            return bitmap.getHeight() * bitmap.getRowBytes();
        }
    }

}
