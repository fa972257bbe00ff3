/*
 * Carries a float volume set at construction and changeable later through setVolume; no range is
 * enforced.
 */
package com.video.master.function.edit.resolution;

public class EditShareVolumeEvent {
    public float getVolume() {
        return mVolume;
    }

    private float mVolume;
    public EditShareVolumeEvent(float volume){
        mVolume = volume;
    }

    public void setVolume(float volume) {
        mVolume = volume;
    }
}
