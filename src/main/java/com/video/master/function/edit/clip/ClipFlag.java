/*
 * Immutable holder for one boolean flag, set only through the constructor.
 */
package com.video.master.function.edit.clip;

public class ClipFlag {
    private boolean enabled = false;

    public ClipFlag(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
