package com.video.master.gpuimage.filter.older;

/**
 * Told when the old-look level of the camera changes.
 */
public interface OldFilterCallback {
    /**
     * level follows OldFilterManager, where 0 means the look is off.
     */
    void onFilterChanged(int level);
}
