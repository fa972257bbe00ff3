package com.video.master.utils;

/**
 * A span of the joined timeline, start and end both inside it.
 */
public class TimeRange<S extends Number, E extends Number> {
    private final S start;
    private final E end;

    public TimeRange(S start, E end) {
        this.start = start;
        this.end = end;
    }

    public S getStart() {
        return start;
    }

    public E getEnd() {
        return end;
    }

    /**
     * Both ends are inclusive. The comparison goes through longValue, so fractional bounds are
     * truncated: a range from 1.9 to 3 contains 1.
     */
    public boolean contains(long value) {
        return value >= start.longValue() && value <= end.longValue();
    }
}
