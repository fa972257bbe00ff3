/*
 * A frame layout that holds a GLSurfaceView, ties it to a GpuVideoWrapper player, and relays the
 * player's callbacks to an optional videoCallBack. Construction runs in a fixed order: it resolves
 * the hosting activity, creates the surface view, registers a one-shot global layout listener,
 * then builds and starts the player. Callers set clips and filters through bindEditInfo and
 * setImageFilter, and can defer work until the view has a width through postWhenLaidOut. When the
 * surface view detaches, it clears the frame-animation texture cache on its GL thread before that
 * thread stops.
 */
package com.video.master.function.template.editpage.module

import android.content.Context
import android.content.ContextWrapper
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import java.util.concurrent.CountDownLatch
import com.video.master.av.play.AspectFrameLayout
import com.video.master.function.base.GpuVideoWrapper
import com.video.master.function.base.PlaybackListener
import com.video.master.function.edit.data.EditMediaItem
import com.video.master.gpuimage.filter.BaseFilter
import com.video.master.utils.logging.DebugLog

/**
 * 功能简介:      视频播放View
 * 实现的主要功能:  针对模板视频播放的视图层封装
 */
class GpuVideoPlayerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyle: Int = 0
) : AspectFrameLayout(context, attrs, defStyle), PlaybackListener,
    ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Set once in init from the context chain. It is null when no AppCompatActivity wraps the
     * context, and it is the lifecycle owner passed to the player builder.
     */
    var hostActivity: AppCompatActivity? = null

    var glSurfaceView: GLSurfaceView? = null
    var videoWrapper: GpuVideoWrapper? = null
    var videoEditInfo: EditMediaItem? = null
    var videoCallBack: PlaybackListener? = null

    /**
     * Holds only the latest action deferred by postWhenLaidOut, so a second call before layout
     * replaces the first.
     */
    private var pendingLayoutAction: Runnable? = null
    /**
     * Holds the size from the first onSizeChanged call made while this is still zero, and later
     * resizes leave it unchanged.
     */
    var parentWidth = 0
    var parentHeight = 0

    private val activity: AppCompatActivity?
        get() {
            // Unwraps ContextWrapper layers until it finds an AppCompatActivity, so a themed
            // wrapper around the activity still resolves. Any other base context ends the walk
            // with null.
            var context = context
            while (context is ContextWrapper) {
                if (context is AppCompatActivity) return context
                context = context.baseContext
            }
            return null
        }

    /**
     * The builder in initPlayer reads hostActivity and glSurfaceView, so both must be set before
     * it runs.
     */
    init {
        hostActivity = activity
        setupGlSurfaceView()
        initPlayer()
    }

    private fun setupGlSurfaceView() {
        glSurfaceView = object : GLSurfaceView(context) {
            override fun onDetachedFromWindow() {
                // Runs on the GL thread through queueEvent before that thread stops, so the
                // texture cache is cleared where the GL context lives.
                val released = CountDownLatch(1)
                queueEvent {
                    try {
                        ReleaseGlRunnable.run()
                    } finally {
                        released.countDown()
                    }
                }
                // Blocks the detaching thread until the queued release has run. The finally above
                // counts down even if the release throws, so this wait still ends.
                released.await()
                // The base class stops the GL thread only after the cache has been released.
                super.onDetachedFromWindow()
            }
        }
        addView(glSurfaceView, FrameLayout.LayoutParams(-1, -1))

        // Registered once here, and onGlobalLayout removes it after the first layout pass.
        viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    private fun initPlayer() {
        val builder = GpuVideoWrapper.builder()
        builder.setPlayWhenReady(false)
        builder.setContainer(this) //视频播放的UI
        builder.setLifecycleOwner(hostActivity)
        builder.setSurfaceView(glSurfaceView)
        builder.setListener(this)
        val wrapper = builder.build()//构建播放器
        videoWrapper = wrapper
        wrapper?.initPlayer() //初始化播放器
    }

    /**
     * Each PlaybackListener callback is passed on to videoCallBack and dropped when none is set.
     */
    override fun onPlayStarted() {
        videoCallBack?.onPlayStarted()
    }

    override fun onFrameReady() {
        videoCallBack?.onFrameReady()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The texture cache is released by glSurfaceView when it detaches, before its GL thread stops.
    }

    fun postWhenLaidOut(action: Runnable?) {
        if (action == null) {
            return
        }
        // A nonzero width means layout has already happened, so the action is posted to the next
        // loop. Otherwise it waits for onGlobalLayout.
        if (width > 0) {
            rootView.post(action)
        } else {
            pendingLayoutAction = action
        }
    }

    /**
     * The listener removes itself before acting, so this path posts the pending action at most
     * once. A null pending action is ignored by postWhenLaidOut.
     */
    override fun onGlobalLayout() {
        if (rootView.viewTreeObserver.isAlive) {
            rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
        postWhenLaidOut(pendingLayoutAction)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Example: a first call with (1080, 1920) stores that size, and a later call with (1080,
        // 1500) only logs. If the first call has width 0, the next call is still recorded.
        if (parentWidth == 0) {
            parentWidth = w
            parentHeight = h
            DebugLog.verbose("GpuVideoPlayerView", "getSize($w, $h)")
        }
        DebugLog.verbose("GpuVideoPlayerView", "onSizeChanged($w, $h)")
    }

    fun setPlaybackActive(playing: Boolean) {
        // Passes the flag to the wrapper's loading overlay, and does nothing when no wrapper was
        // built.
        videoWrapper?.updateLoading(playing, 0x99000000.toInt(), true)
    }

    fun setImageFilter(filter: BaseFilter) {
        videoWrapper?.setFilter(filter) //设置GlFilter
    }

    fun bindEditInfo(editInfo: EditMediaItem, filter: BaseFilter? = null) {
        // Compares by identity, so rebinding the same object skips setClip while an equal but
        // distinct item is set again. A given filter is applied in both cases.
        if (videoEditInfo == null || videoEditInfo !== editInfo) {
            videoWrapper?.setClip(editInfo) //设置视频编辑信息
            videoEditInfo = editInfo //记录视频编辑信息
        }
        filter?.let { videoWrapper?.setFilter(it) }
    }

    /**
     * 判断当前player是否可用
     */
    fun hasActivePlayer(): Boolean {
        // Returns false when the wrapper or its player is null, or when the active flag is false.
        return videoWrapper?.player?.isPlayerActive == true
    }

    override fun onPrepared() {
        videoCallBack?.onPrepared()
    }

    override fun onClipChanged(editInfo: EditMediaItem?) {
        videoCallBack?.onClipChanged(editInfo)
    }

    override fun onBufferingUpdate(percent: Int) {
        videoCallBack?.onBufferingUpdate(percent)
    }

    override fun onCompletion() {
        videoCallBack?.onCompletion()
    }
}
