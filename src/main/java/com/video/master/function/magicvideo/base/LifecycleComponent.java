/*
 * Marker type for lifecycle observers. It adds no members of its own.
 */
package com.video.master.function.magicvideo.base;

import androidx.lifecycle.LifecycleObserver;

public interface LifecycleComponent extends LifecycleObserver {
}
