package com.video.master.gpuimage.filter.older;

/**
 * Posted when an old-look level is picked in OldFilterChooseFragment.
 */
public class FilterSelectedEvent {
    /**
     * The clicked item's index, which is also the level, from 0 to LEVEL_COUNT - 1.
     */
    private final int position;

    public FilterSelectedEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
