/*
 * Hosts a GLSurfaceView whose frames come from an ExoPlayer wrapper and are drawn by GPUImage
 * through a FilterGroup. onCreateView inflates the layout, builds the player and renderer, then
 * calls the onSetupContent hook for subclasses. Once the GL surface texture exists, onTextureReady
 * connects the player, marks the surface ready and runs any deferred task; the lifecycle callbacks
 * initialise the player only after that point. Player callbacks keep the renderer's play position
 * and time range in step.
 */
package com.video.master.function.joke.result;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.video.master.application.WowApplication;
import com.video.master.av.play.AspectFrameLayout;
import com.video.master.function.edit.player.GoExoPlayerWrapper;
import com.video.master.function.edit.player.IMediaPlayerListener;
import com.video.master.function.edit.player.MediaPlayerException;
import com.video.master.function.edit.player.SurfaceTextureProvider;
import com.video.master.gpuimage.GPUImage;
import com.video.master.gpuimage.GpuRenderListener;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.FrameAnimationFilter;
import com.video.master.gpuimage.filter.GPUEmptyFilter;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.gpuimage.util.Rotation;
import com.zalmevik.video.master.R;

/**
 * Basic video render & play fragment
 */
public class GPUImageVideoFragment extends Fragment implements IMediaPlayerListener, GpuRenderListener {

    /**
     * Set in onAttach; the cast fails for hosts that are not an AppCompatActivity.
     */
    protected AppCompatActivity activity;
    protected View rootView;
    protected AspectFrameLayout aspectLayout;
    protected GLSurfaceView glView;
    protected GoExoPlayerWrapper player;
    protected GPUImage renderer;
    /**
     * Holds a single task: a second call before the surface is ready replaces the first.
     */
    private Runnable pendingRunnable;
    /**
     * Written on the GL thread in onTextureReady and read on the main thread, hence volatile.
     */
    protected volatile boolean surfaceReady;
    protected BaseFilter emptyRenderData = new GPUEmptyFilter();
    /**
     * Starts as a group holding the empty filter. setRenderData replaces the whole group, while
     * applyRenderData appends to the current one.
     */
    protected FilterGroup currentRenderData = new FilterGroup();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (AppCompatActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutRes(), container, false);
        aspectLayout = rootView.findViewById(R.id.u_);
        glView = rootView.findViewById(R.id.ub);
        // The renderer and player must exist before the subclass hook in the next call sets up its
        // content.
        setupRenderer();
        onSetupContent((ViewGroup) rootView);
        return rootView;
    }

    protected void onSetupContent(ViewGroup container) {

    }

    @LayoutRes
    protected int getLayoutRes() {
        return R.layout.dk;
    }

    protected void setupRenderer() {
        player = new GoExoPlayerWrapper(activity);
        renderer = new GPUImage(WowApplication.getApp());
        renderer.setRenderListener(this);
        renderer.setOutputSize(0, 0);
        renderer.setRotation(Rotation.NORMAL);
        renderer.setGLSurfaceView(glView);
        renderer.setScaleType(GPUImageScaleType.NONE, false);
        applyRenderData(emptyRenderData);
    }

    /**
     * Each call appends another filter to the current group rather than replacing it, then
     * reinstalls the group on the renderer.
     */
    public void applyRenderData(BaseFilter targetFilter) {
        currentRenderData.addFilter(targetFilter);
        renderer.setFilter(currentRenderData);
    }

    /**
     * The given group becomes the current render data; a non-null listener selects
     * setFilterWithCallback so the caller is told when the filter is applied.
     */
    public void setRenderData(FilterGroup filterGroup, GPUImage.FilterListener listener) {
        currentRenderData = filterGroup;
        if (listener == null) {
            renderer.setFilter(currentRenderData);
        } else {
            renderer.setFilterWithCallback(currentRenderData, listener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Failures during teardown are printed and swallowed, so onDestroy always completes.
        try {
            player.resetPlaybackPosition();
            FrameAnimationFilter.clearTextureCache();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume use the legacy-API pair of player calls, while start and stop use the
        // modern-API pair.
        player.releasePlayerOnLegacyApi();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recreation needs the surface. Before it exists, onTextureReady does this setup
        // instead.
        if (surfaceReady) {
            player.initPlayerOnLegacyApi();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Same guard as in onResume: until the surface exists, onTextureReady connects the player
        // instead.
        if (surfaceReady) {
            player.initPlayerOnModernApi();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        player.releasePlayerOnModernApi();
    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public void onLoadingStatusChanged(LoadingStatue statue) {

    }

    @Override
    public void onFrameTimestamp(long seekToPosition) {
        // Each new frame timestamp triggers a redraw of the GL view.
        renderer.requestRender();
    }

    @Override
    public void onSeekComplete(int focusedClip) {
        // The view's background is made transparent once a seek completes.
        if (glView != null) {
            glView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onCompletion() {

    }

    @Override
    public void onProgress(int sourceId, int localClipPosition, int globalVideoPosition,
                           boolean isVideoSource, long globalVideoPositionUs, long globalVideoDurationUs) {
        // Only the global position and duration, in microseconds, reach the renderer; the other
        // arguments are not used here.
        renderer.setTimeRange(globalVideoPositionUs, globalVideoDurationUs);
    }

    @Override
    public void onVideoSizeChanged(int videoWidth, boolean isVideoRotate) {

    }

    @Override
    public void onError(MediaPlayerException error) {

    }

    @Override
    public void onTextureReady(SurfaceTexture surfaceTexture) {
        // This runs on the GL thread, so a task deferred by runWhenSurfaceReady runs there too.
        // Play-when-ready follows isAutoPlay, which subclasses can override.
        player.setSourceProvider(new SurfaceTextureProvider(surfaceTexture));
        player.setPlayerListener(this);
        player.setPlayWhenReady(isAutoPlay());
        surfaceReady = true;
        // The field is cleared before the task runs, so a deferred task is never run twice.
        Runnable runnable = pendingRunnable;
        if (runnable != null) {
            pendingRunnable = null;
            runnable.run();
        }
    }

    /**
     * Once the surface is ready, the task runs immediately on the caller's thread; otherwise it
     * waits for onTextureReady.
     */
    public void runWhenSurfaceReady(Runnable runnable) {
        if (surfaceReady) {
            runnable.run();
        } else {
            pendingRunnable = runnable;
        }
    }

    protected boolean isAutoPlay() {
        return true;
    }

    @Override
    public void onSurfaceSizeChanged(int videoWidth, int videoHeight) {

    }

    @Override
    public void onPrepared() {
        syncRendererWithPlayer();
    }

    @Override
    public void onPlayStarted() {
        syncRendererWithPlayer();
    }

    @Override
    public void onStopped() {
    }

    /**
     * The value is a layout-params height, so WRAP_CONTENT works as well as a pixel size.
     */
    public void setPreviewHeight(int height) {
        aspectLayout.getLayoutParams().height = height;
        aspectLayout.requestLayout();
    }

    /**
     * Pushes the player's global position and active flag into the renderer; this is called after
     * prepare, play start, seeks and stops.
     */
    public void syncRendererWithPlayer() {
        int currentTimeUs = player.getGlobalPosition();
        renderer.updatePlayState(currentTimeUs, player.isPlayerActive());
    }
}
