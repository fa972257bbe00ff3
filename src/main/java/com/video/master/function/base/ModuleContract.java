/*
 * Host contract exposing its lifecycle owner, used by BaseModuleFragment to reach the activity.
 */
package com.video.master.function.base;

import androidx.lifecycle.LifecycleOwner;

public interface ModuleContract<T extends LifecycleOwner> {
    T getLifecycleOwner();
}
