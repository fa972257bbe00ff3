/*
 * SurfaceProvider built around a SurfaceTexture. The constructor wraps the texture in a new
 * Surface. The SurfaceView and TextureView getters return fields that nothing here assigns, so
 * both return null.
 */
package com.video.master.function.edit.player;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;

public class SurfaceTextureProvider implements SurfaceProvider {
    private TextureView textureView;
    private Surface surface;
    private SurfaceView surfaceView;

    public SurfaceTextureProvider(SurfaceTexture surfaceTexture) {
        surface = new Surface(surfaceTexture);
    }

    @Override
    public Surface getSurface() {
        return surface;
    }

    @Override
    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    @Override
    public TextureView getTextureView() {
        return textureView;
    }
}
