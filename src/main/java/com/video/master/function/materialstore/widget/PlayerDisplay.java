/*
 * Playback host that also exposes a view and its SurfaceHolder for display.
 */
package com.video.master.function.materialstore.widget;

import android.view.SurfaceHolder;
import android.view.View;

public interface PlayerDisplay extends PlaybackHost {

    View getView();

    SurfaceHolder getSurfaceHolder();
}
