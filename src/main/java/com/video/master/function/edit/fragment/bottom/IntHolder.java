/*
 * Holds one int, set when the object is built and read only through getValue.
 */
package com.video.master.function.edit.fragment.bottom;

public class IntHolder {
    private int value;

    public IntHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
