/*
 * Plays the items in dataList through GoExoPlayerWrapper and draws the frames with GPUImage,
 * through a single empty filter, onto a GLSurfaceView from an inflated layout. The player is set
 * up only when GPUImage reports its SurfaceTexture ready, so dataList should be filled before that
 * happens. Once prepared, the player loops and starts. Player callbacks feed the position, active
 * state and time range back to GPUImage, and every frame timestamp requests a render.
 */
package com.video.master.ui

import android.content.Context
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.video.master.application.WowApplication
import com.video.master.function.edit.data.EditMediaItem
import com.video.master.function.edit.player.GoExoPlayerWrapper
import com.video.master.function.edit.player.IMediaPlayerListener
import com.video.master.function.edit.player.MediaPlayerException
import com.video.master.function.edit.player.SurfaceTextureProvider
import com.video.master.gpuimage.GPUImage
import com.video.master.gpuimage.GpuRenderListener
import com.video.master.gpuimage.filter.FilterGroup
import com.video.master.gpuimage.filter.GPUEmptyFilter
import com.video.master.gpuimage.scale.GPUImageScaleType
import com.zalmevik.video.master.R

class ExoVideoView : FrameLayout, IMediaPlayerListener {

    private var rootView: View? = null
    private lateinit var holder: PlayerViewHolder

    private lateinit var gpuImage: GPUImage
    private lateinit var exoPlayer: GoExoPlayerWrapper
    private lateinit var gpuImageFilterGroup: FilterGroup

    /**
     * Set only in onCompletion, from the player's total duration.
     */
    var total:Int = 0
    /**
     * Handed to the player when onTextureReady runs, not at construction.
     */
    val dataList: ArrayList<EditMediaItem> = ArrayList()

    private class PlayerViewHolder {
        var surfaceView: GLSurfaceView? = null
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    private fun initViews() {
        // A constructor call always finds rootView null, so the layout is inflated here and its
        // holder is kept in the view's tag; the else branch reads that tag back.
        if (rootView == null) {
            holder = PlayerViewHolder()
            rootView = LayoutInflater.from(context).inflate(R.layout.ft, this, false).also {
                holder.surfaceView = it.findViewById(R.id.v5)
                it.tag = holder
            }
        } else {
            holder = rootView?.tag as PlayerViewHolder
        }
        addView(rootView)
        // initPlayer needs holder.surfaceView, so it must come after the inflation above.
        initPlayer()
    }

    private fun syncProgress() {
        val position = exoPlayer.getGlobalPosition()
        gpuImage.updatePlayState(position.toLong(), exoPlayer.isPlayerActive())
    }

    fun initPlayer() {
        exoPlayer = GoExoPlayerWrapper(context)
        gpuImage = GPUImage(WowApplication.getApp())

        gpuImage.setRenderListener(object : GpuRenderListener {
            override fun onTextureReady(surfaceTexture: SurfaceTexture) {
                // Source, list, listener, looping and play-when-ready are all set before
                // prepareAsync, so preparation starts with them in place.
                exoPlayer.setSourceProvider(SurfaceTextureProvider(surfaceTexture))
                exoPlayer.setVideoInfoList(dataList)
                exoPlayer.setPlayerListener(this@ExoVideoView)
                exoPlayer.setLooping(true)
                exoPlayer.setPlayWhenReady(true)
                exoPlayer.prepareAsync(true)
            }

            override fun onSurfaceSizeChanged(width: Int, height: Int) {
            }

            override fun onFrameTimestamp(timeUs: Long) {
                gpuImage.requestRender()
            }
        })

        //设置渲染器参数
        gpuImageFilterGroup = FilterGroup().apply {
            addFilter(GPUEmptyFilter())
        }
        gpuImage.setFilter(gpuImageFilterGroup)
        gpuImage.setGLSurfaceView(holder.surfaceView)
        gpuImage.setScaleType(GPUImageScaleType.NONE,false)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The GL surface ends with the window, and the looping player is released with it (one of
        // the pair runs on each API level); the next attach creates the surface again, and
        // onTextureReady prepares a new player.
        exoPlayer.releasePlayerOnLegacyApi()
        exoPlayer.releasePlayerOnModernApi()
    }

    override fun onLoadingStatusChanged(status: IMediaPlayerListener.LoadingStatue?) {
    }

    override fun onPrepared() {
    }

    override fun onVideoSizeChanged(index: Int, isNeedLoadingView: Boolean) {
        // Only a size change that asks for the loading view pushes the current position to
        // GPUImage; index is not used.
        if (isNeedLoadingView) {
            syncProgress()
            return
        }
    }

    override fun onStopped() {}

    override fun onBufferingUpdate(percent: Int) {}

    override fun onProgress(
        windowIndex: Int,
        frame: Int,
        totalFrame: Int,
        isAtStart: Boolean,
        currentPosition: Long,
        totalDuration: Long,
    ) {
        // Only the current position and total duration reach GPUImage; the frame and window values
        // are ignored.
        gpuImage.setTimeRange(currentPosition, totalDuration)
    }

    override fun onPlayStarted() {
        syncProgress()
    }

    override fun onSeekComplete(windowIndex: Int) {
        // After each seek, the surface's background is made transparent.
        holder.surfaceView?.setBackgroundColor(Color.TRANSPARENT)
    }

    override fun onCompletion() {
        exoPlayer.getGlobalPosition()
        // total is refreshed on completion before the position is pushed to GPUImage.
        total = exoPlayer.getTotalDuration()
        syncProgress()
    }

    override fun onError(error: MediaPlayerException?) {
        val message = "onPlayError===" + error
    }
}
