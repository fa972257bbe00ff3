/*
 * Receives callbacks from Animation2.applyAt: onStart and onEnd when progress begins and finishes,
 * and onUpdate with raw, uninterpolated progress.
 */
package com.video.master.gpuimage.animation;

public interface AnimationListener {
    void onStart();
    void onUpdate(float t);
    void onEnd();
}
