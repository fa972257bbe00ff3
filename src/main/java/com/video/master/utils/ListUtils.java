package com.video.master.utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Null-safe list and array helpers: a null list counts as empty.
 */
public class ListUtils {

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static int size(Collection<?> list) {
        return list == null ? 0 : list.size();
    }

    public static boolean isValidIndex(List<?> list, int index) {
        return list != null && index >= 0 && index < list.size();
    }

    public static <T> T getOrNull(List<T> list, int index) {
        return isValidIndex(list, index) ? list.get(index) : null;
    }

    /**
     * Copies as many items as both arrays hold, from the start of each.
     */
    public static <T> void copy(T[] source, T[] target) {
        // Items beyond the shorter length are not copied from the source or are left untouched in
        // the target.
        System.arraycopy(source, 0, target, 0, Math.min(source.length, target.length));
    }

    /**
     * One array of the items of {@code first} followed by those of each of {@code rest}.
     */
    @SafeVarargs
    public static <T> T[] concat(T[] first, T[]... rest) {
        int length = first.length;
        for (T[] array : rest) {
            length += array.length;
        }
        // copyOf keeps the runtime component type of first, so an item of another type in rest
        // makes arraycopy throw ArrayStoreException.
        T[] result = Arrays.copyOf(first, length);
        int offset = first.length;
        for (T[] array : rest) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }
}
