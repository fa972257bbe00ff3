package com.video.master.function.joke.entity;

/**
 * A seek bar position with its kind: 0 while dragging, 1 at the start of a drag, 2 on release.
 */
public class TypedValue2 {

    private final int type;
    private final int value;

    /**
     * Private: only the three factories below make instances, so type is always 0, 1 or 2.
     */
    private TypedValue2(int type, int value) {
        this.type = type;
        this.value = value;
    }

    public static TypedValue2 seekTo(int value) {
        return new TypedValue2(0, value);
    }

    public static TypedValue2 dragStarted(int value) {
        return new TypedValue2(1, value);
    }

    public static TypedValue2 dragStopped(int value) {
        return new TypedValue2(2, value);
    }

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }
}
