/*
 * Ties a player wrapper to a GPUImage renderer drawing into a GLSurfaceView, and drives both from
 * the host's lifecycle. Builder creates the wrapper, which registers itself as a lifecycle
 * observer; initPlayer or initPlayerWithSource must then create player and renderer before clips
 * or lifecycle callbacks touch them. The renderer reports its SurfaceTexture in onTextureReady,
 * which gives it to the player and sets prepared; work queued by setClip through runWhenPrepared
 * waits until then. Player callbacks return here, are forwarded to the PlaybackListener, and push
 * position and time range into the renderer.
 */
package com.video.master.function.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.video.master.application.WorkerThreads;
import com.video.master.application.WowApplication;
import com.video.master.av.play.AspectFrameLayout;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.player.GoExoPlayerWrapper;
import com.video.master.function.edit.player.IMediaPlayerListener;
import com.video.master.function.edit.player.MediaPlayerException;
import com.video.master.function.edit.player.SurfaceTextureProvider;
import com.video.master.function.edit.text.view.LoadingOverlay;
import com.video.master.function.magicvideo.video.flame.FlameParticleEffect;
import com.video.master.gpuimage.GPUImage;
import com.video.master.gpuimage.GpuRenderListener;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.gpuimage.util.Rotation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 对基于Gpu视频播放器的封装
 */
public class GpuVideoWrapper implements IMediaPlayerListener, GpuRenderListener, LifecycleObserver {
    /** 图像绘制渲染器 */
    private GPUImage renderer;
    /** 封装了GoExoPlayer播放核心的播放器 */
    private GoExoPlayerWrapper player;

    /**
     * View the renderer draws into; onSeekComplete also clears its background to transparent.
     */
    private GLSurfaceView surfaceView;
    /** 容器,以便调整大小 */
    private FrameLayout container;
    /** 是否循环 */
    private boolean looping;
    /** setclip后，播放器初始化成功后，是否已经开始过播放了 */
    private AtomicBoolean started = new AtomicBoolean(false);
    /** 播放器准备好了吗? surfaceTexture 可获取后 */
    private volatile boolean prepared;
    /** 当前滤镜 */
    private BaseFilter source;
    /** 准备好后即可运行的任务 */
    private Runnable pendingTask;
    /** 准备好后是否自动开始播放 */
    private boolean playWhenReady;
    /**
     * Taken from the lifecycle owner in the constructor; the player is built with it.
     */
    private Context context;
    /**
     * May be null; each forwarding call checks it first.
     */
    private PlaybackListener listener;
    /** 生命周期拥有者 */
    private LifecycleOwner lifecycleOwner;
    /** 当前播放的元素 */
    private EditMediaItem clip;
    /** 播放的视频素材队列 */
    private List<EditMediaItem> clips = new ArrayList<>(3);

    /**
     * Options are set on the returned Builder, then build creates the wrapper.
     */
    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void onLoadingStatusChanged(LoadingStatue statue) {
    }

    @Override
    public void onError(MediaPlayerException e) {
    }

    @Override
    public void onVideoSizeChanged(int index, boolean enabled) {
    }

    @Override
    public void onSeekComplete(int currentPosition) {
        // Runs only when a surface view was supplied, and then expects a non-null container. The
        // container is shrunk by one pixel and set back to MATCH_PARENT on the next posted step,
        // so its layout changes twice; example: a 1080x1920 container becomes 1080x1919, then
        // match parent again.
        if (surfaceView != null) {
            surfaceView.setBackgroundColor(Color.TRANSPARENT);
            int width = container.getWidth();
            int height = container.getHeight();
            ViewGroup.LayoutParams lp = container.getLayoutParams();
            lp.width = width;
            lp.height = height - 1;
            container.setLayoutParams(lp);
            container.post(() -> {
                ViewGroup.LayoutParams lp1 = container.getLayoutParams();
                lp1.width = FrameLayout.LayoutParams.MATCH_PARENT;
                lp1.height = FrameLayout.LayoutParams.MATCH_PARENT;
                container.setLayoutParams(lp1);
            });
        }
    }

    @Override
    public void onProgress(int index, int currentSecond, int totalSecond, boolean isVideo, long rawPosition, long duration) {
        // Feeds raw position and duration to the renderer so its time-based drawing follows
        // playback; the renderer must already exist.
        renderer.setTimeRange(rawPosition, duration);
    }

    public void onPlaybackStateChanged(int state, boolean playing) {
    }

    /**
     * 设置滤镜，并请求渲染
     *
     * @param source the filter
     */
    public void setFilter(BaseFilter source) {
        // The renderer destroys the old filter when it takes the new one, so only one filter set
        // through this method is attached at a time.
        this.source = source;
        // The callback runs once the renderer has taken the filter and is forwarded as
        // onFrameReady.
        renderer.setFilterWithCallback(source, () -> {
            if (listener != null) {
                listener.onFrameReady();
            }
        });
        // Asks for a redraw so the new filter shows without waiting for the next frame timestamp.
        renderer.requestRender();
    }

    /**
     * 获取视频播放器
     * @return 播放器
     */
    public GoExoPlayerWrapper getPlayer() {
        return player;
    }

    /**
     * 初始化播放器
     */
    public void initPlayer() {
        // Must run after build and before setClip or the pause and stop events, which use player
        // and renderer without a null check.
        player = new GoExoPlayerWrapper(context);
        // The renderer is built with the application context rather than the host context.
        renderer = new GPUImage(WowApplication.getApp());
        // This wrapper then receives onTextureReady, which completes preparation.
        renderer.setRenderListener(this);

        // Size 0x0 is a starting value; the real video size reaches the renderer later through
        // setClip.
        renderer.setOutputSize(0, 0);
        renderer.setRotation(Rotation.NORMAL);
        // The surface view must have been set on the Builder; the renderer's texture later arrives
        // through onTextureReady.
        renderer.setGLSurfaceView(surfaceView);
        renderer.setScaleType(GPUImageScaleType.NONE, false);
    }

    /**
     * 初始化播放器，并设置初始滤镜
     *
     * @param source the filter
     */
    public void initPlayerWithSource(BaseFilter source) {
        // Same setup as initPlayer, but the filter goes straight to the renderer: the source field
        // stays null and no onFrameReady callback follows.
        player = new GoExoPlayerWrapper(context);
        renderer = new GPUImage(WowApplication.getApp());
        renderer.setRenderListener(this);

        renderer.setOutputSize(0, 0);
        renderer.setRotation(Rotation.NORMAL);
        renderer.setFilter(source);
        renderer.setGLSurfaceView(surfaceView);
        renderer.setScaleType(GPUImageScaleType.NONE, false);
    }

    @Override
    public void onFrameTimestamp(long videoDuration) {
        // Each frame timestamp from the player triggers one render request, so drawing follows the
        // video frames.
        renderer.requestRender();
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
    }

    @Override
    public void onBufferingUpdate(int percent) {
        if (listener != null) {
            listener.onBufferingUpdate(percent);
        }
    }

    @Override
    public void onCompletion() {
        if (listener != null) {
            listener.onCompletion();
        }
        // The final position is pushed into the renderer after the listener has been told.
        syncPosition();
    }

    /**
     * 暂停播放
     */
    public void stopPlayback() {
        // Does nothing when initPlayer has not run yet.
        if (player != null) {
            player.pausePlayer();
        }
    }

    /**
     * 停止拖动时seek到指定位置
     */
    public void finishTouchSeek() {
        // While playing, the renderer's play state is first set to position 0 and not playing,
        // then the player finishes the seek.
        if (player.isPlaying()) {
            renderer.updatePlayState(0, false);
        }
        player.handleTouchSeekFinish();
    }

    /**
     * 从头重新播放
     */
    public void restart() {
        // Both steps always run on the main thread: directly when already there, otherwise posted
        // through WorkerThreads.runOnMain.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            player.replayFromStart();
            renderer.updatePlayState(0, player.isPlayerActive());
        } else {
            WorkerThreads.runOnMain(() -> {
                player.replayFromStart();
                renderer.updatePlayState(0, player.isPlayerActive());
            });
        }
    }

    public void release() {
    }

    /**
     * 页面销毁时复位，并移除对生命周期的监听
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Errors from resetting the player or releasing textures are printed and swallowed, so the
        // observer is still removed below.
        try {
            player.resetPlaybackPosition();
            FlameParticleEffect.releaseTextures();
        } catch (Throwable th) {
            th.printStackTrace();
        }
        // After removal this wrapper gets no more lifecycle events from the owner.
        lifecycleOwner.getLifecycle().removeObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        // Pause and resume use the player's legacy pair of calls, start and stop use the modern
        // pair.
        player.releasePlayerOnLegacyApi();
    }

    /**
     * 页面可交互时(onResume)：如果已经准备好，则初始化Player
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        // Before onTextureReady the player has no surface, so init is skipped; the first clip then
        // starts through setClip's pending task instead.
        if (prepared) {
            player.initPlayerOnLegacyApi();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Same guard as onResume: nothing is set up until the texture has arrived.
        if (prepared) {
            player.initPlayerOnModernApi();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        // Called with no prepared check, so the player must exist by the time the host stops.
        player.releasePlayerOnModernApi();
    }

    /**
     * 准备好后运行任务
     *
     * @param task 需要运行的任务
     */
    public void runWhenPrepared(Runnable task) {
        // Only one task is kept: a second call before preparation replaces the first. Once
        // prepared, the task runs at once on the caller's thread.
        if (prepared) {
            task.run();
        } else {
            pendingTask = task;
        }
    }

    /**
     * 设置容器高度
     * @param containerHeight 容器高度
     */
    public void setContainerHeight(int containerHeight) {
        // Takes pixels or layout constants; setClip passes -2, the value of
        // ViewGroup.LayoutParams.WRAP_CONTENT.
        container.getLayoutParams().height = containerHeight;
        container.requestLayout();
    }

    /**
     * 设置视频片段
     *
     * @param info 视频片段素材
     */
    public void setClip(EditMediaItem info) {
        // Wrap content lets the aspect-ratio container size itself from the ratio set below.
        setContainerHeight(-2);
        this.clip = info;
        // The queue holds only this one clip after each call.
        clips.clear();
        clips.add(info);

        // Example: 1920x1080 gives about 1.78; a height of 0 gives Infinity, or NaN if the width
        // is also 0.
        float ratio = (float) info.getMediaInfo().getWidth() / info.getMediaInfo().getHeight();
        // Only the two aspect-aware container types take the ratio; a plain FrameLayout keeps its
        // current size.
        if (container instanceof AspectFrameLayout) {
            ((AspectFrameLayout) container).setAspectRatio(ratio);
        } else if (container instanceof AspectRatioFrameLayout) {
            ((AspectRatioFrameLayout) container).setAspectRatio(ratio);
        }

        // Deferred until the texture exists, since the player needs its surface before preparing.
        runWhenPrepared(() -> {
            // RENDERER
            renderer.setImageSize(clip.getMediaInfo().getWidth(), clip.getMediaInfo().getHeight());
            // PLAYER
            player.setVideoInfoList(clips);
            // The first clip sets looping and prepares the player; later clips reuse it and only
            // reload sources.
            if (started.get()) {
                player.reloadSources();
            } else {
                player.setLooping(looping);
                player.prepareAsync(true);
            }
            started.set(true);
            if (listener != null) {
                listener.onClipChanged(info);
            }
        });
    }

    @Override
    public void onPrepared() {
        if (listener != null) {
            listener.onPrepared();
        }
        // Pushes the prepared position into the renderer after the listener has been told.
        syncPosition();
    }

    @Override
    public void onPlayStarted() {
        if (listener != null) {
            listener.onPlayStarted();
        }
    }

    /**
     * 设置Loading是否可见
     * @param visible 是否可见
     */
    public void setLoadingVisible(boolean visible) {
        // Shows on black, or hides at once without animation.
        updateLoading(visible, Color.BLACK, false);
    }

    /**
     * 更新loading视图
     * @param visible 是否可见
     * @param backgroundColor 背景色
     * @param animated 是否以动画隐藏
     */
    public void updateLoading(boolean visible, int backgroundColor, boolean animated) {
        if (visible) {
            // The overlay is one shared instance shown over this container.
            LoadingOverlay.getInstance(WowApplication.getApp()).show(container, backgroundColor, null);
        } else {
            if (animated) {
                LoadingOverlay.getInstance(WowApplication.getApp()).hideWithAnimation();
            } else {
                LoadingOverlay.getInstance(WowApplication.getApp()).reset();
            }
        }
    }

    /**
     * 同步播放位置
     */
    public void syncPosition() {
        // Reads the player's position and active state and passes both to the renderer in one
        // call; used after prepare, completion and stop.
        int currentPosition = player.getGlobalPosition();
        renderer.updatePlayState(currentPosition, player.isPlayerActive());
    }

    @Override
    public void onStopped() {
        syncPosition();
        // Unlike onProgress, the time range here comes from the current window offset and start
        // position.
        renderer.setTimeRange(player.getCurrentWindowOffset(), player.getCurrentWindowStartPosition());
    }

    /**
     * 当SurfaceTexture可用时，设置播放器并运行等待的任务
     *
     * @param texture the GL SurfaceTexture
     */
    @Override
    public void onTextureReady(SurfaceTexture texture) {
        // Provider and listener are attached before prepared is set, so a task run below or a
        // later start or resume finds the player wired up.
        player.setSourceProvider(new SurfaceTextureProvider(texture));
        player.setPlayerListener(this);
        player.setPlayWhenReady(playWhenReady);
        prepared = true;

        if (pendingTask != null) {
            // Cleared before running, so the same task can never run twice.
            Runnable task = pendingTask;
            pendingTask = null;
            task.run();
        }
    }

    /**
     * Fields are copied from the builder; lifecycleOwner must be set, since it is dereferenced to
     * add the observer.
     */
    private GpuVideoWrapper(Builder builder) {
        this.looping = builder.looping;
        this.playWhenReady = builder.playWhenReady;
        this.lifecycleOwner = builder.lifecycleOwner;
        this.surfaceView = builder.surfaceView;
        this.container = builder.container;
        this.listener = builder.listener;

        // A Fragment owner gives its context, null if not attached; any other owner is cast to
        // AppCompatActivity and throws ClassCastException if it is not one.
        if (lifecycleOwner instanceof Fragment) {
            this.context = ((Fragment) lifecycleOwner).getContext();
        } else {
            this.context = (AppCompatActivity) lifecycleOwner;
        }

        // 添加生命周期监听
        lifecycleOwner.getLifecycle().addObserver(this);
    }

    /**
     * All options default to false or null; build needs only lifecycleOwner, while the container
     * is first used by setClip and the surface view by initPlayer.
     */
    public static class Builder {
        /** 是否循环 */
        private boolean looping;
        /** 容器宽高，用于调整大小 */
        private FrameLayout container;
        /** 准备好后是否自动播放 */
        private boolean playWhenReady;
        private LifecycleOwner lifecycleOwner;
        private GLSurfaceView surfaceView;

        private PlaybackListener listener;

        public Builder() {
        }

        /**
         * Each call creates a new wrapper, which adds itself as another observer on the owner.
         */
        public GpuVideoWrapper build() {
            return new GpuVideoWrapper(this);
        }

        /**
         * Each setter returns this so calls can be chained.
         */
        public Builder setContainer(FrameLayout container) {
            this.container = container;
            return this;
        }

        public Builder setPlayWhenReady(boolean playWhenReady) {
            this.playWhenReady = playWhenReady;
            return this;
        }

        public Builder setLifecycleOwner(LifecycleOwner lifecycleOwner) {
            this.lifecycleOwner = lifecycleOwner;
            return this;
        }

        public Builder setLooping(boolean looping) {
            this.looping = looping;
            return this;
        }

        public Builder setSurfaceView(GLSurfaceView surfaceView) {
            this.surfaceView = surfaceView;
            return this;
        }

        public Builder setListener(PlaybackListener listener) {
            this.listener = listener;
            return this;
        }
    }
}
