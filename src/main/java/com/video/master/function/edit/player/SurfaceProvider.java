/*
 * Abstraction that gives a player its render target as a Surface, a SurfaceView or a TextureView.
 */
package com.video.master.function.edit.player;

import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;

public interface SurfaceProvider {
    Surface getSurface();

    SurfaceView getSurfaceView();

    TextureView getTextureView();
}
