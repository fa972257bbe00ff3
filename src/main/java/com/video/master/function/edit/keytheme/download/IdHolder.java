/*
 * Wraps one int, set only through the constructor and read by getValue.
 */
package com.video.master.function.edit.keytheme.download;

public class IdHolder {
    private int value;

    public IdHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
