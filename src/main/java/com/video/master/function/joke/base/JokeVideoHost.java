package com.video.master.function.joke.base;

import androidx.lifecycle.LifecycleOwner;

import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.player.GoExoPlayerWrapper;
import com.video.master.gpuimage.GPUImage;

/**
 * The joke preview as its strategies see it: player, renderer and the steps that rebuild it.
 */
public interface JokeVideoHost {

    /**
     * Rebuilds the render chain from the joke and the user's face; withIntroTop reports the face
     * change.
     */
    void applyFilter(boolean withIntroTop, GPUImage.FilterListener listener);

    void setMediaData(EditMediaItem mediaItem);

    void refreshPreview();

    void stopPlayback();

    void releasePlayer();

    /**
     * Runs the task once the preview surface exists.
     */
    void runWhenReady(Runnable runnable);

    GoExoPlayerWrapper getPlayer();

    GPUImage getRenderer();

    /**
     * The screen holding this preview, for the chosen joke and the shared view models.
     */
    JokeHost getJokeHost();

    /**
     * Owner that strategies observe LiveData with, tied to the preview's lifecycle.
     */
    LifecycleOwner getOwner();
}
