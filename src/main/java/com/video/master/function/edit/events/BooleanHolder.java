/*
 * Holds a single boolean fixed at construction and returns it through getFlag.
 */
package com.video.master.function.edit.events;

public class BooleanHolder {
    private boolean flag;

    public BooleanHolder(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return this.flag;
    }
}
