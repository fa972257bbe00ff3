/*
 * Shows a looping, muted clip from a raw resource in a GLSurfaceView sized to the clip's aspect
 * ratio, next to title texts. setupPlayer builds a GPUImage renderer first. It hands the
 * renderer's SurfaceTexture to a GoExoPlayerWrapper only once the renderer reports the texture
 * ready, and player callbacks then push position and play state back into GPUImage. The host
 * activity's VIP introduction sets a flag that pauses the player and decides whether playback
 * restarts in onStart. Views come from a cache that onDestroyView clears, and lifecycle player
 * calls are skipped until setupPlayer has assigned the player.
 */
package com.video.master.function.advance.fragment

import android.graphics.Color
import android.graphics.SurfaceTexture
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.video.master.av.play.AspectFrameLayout
import com.video.master.base.fragment.BaseFragment
import com.video.master.function.advance.main.FunctionAdvanceActivity
import com.video.master.function.edit.data.EditMediaItem
import com.video.master.function.edit.player.GoExoPlayerWrapper
import com.video.master.function.edit.player.NoOpMediaPlayerListener
import com.video.master.function.edit.player.SurfaceTextureProvider
import com.video.master.function.edit.view.SpecifiedBoldTextView
import com.video.master.function.edit.view.SpecifiedLightTextView
import com.video.master.function.guide.VipIntroduce
import com.video.master.function.home.HomePageManager
import com.video.master.gpuimage.GPUImage
import com.video.master.gpuimage.GpuRenderListener
import com.video.master.gpuimage.filter.FilterGroup
import com.video.master.gpuimage.filter.GPUEmptyFilter
import com.video.master.gpuimage.scale.GPUImageScaleType
import com.video.master.gpuimage.util.Rotation
import com.zalmevik.video.master.ResourceIds
import com.zalmevik.video.master.R

open class AdvanceDefaultFragment : BaseFragment() {
    /**
     * Assigned only in setupPlayer, so the lifecycle methods check isInitialized before each use.
     */
    private lateinit var exoPlayer: GoExoPlayerWrapper
    open fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Maps a resource id to its view; it is created lazily and emptied in onDestroyView so views
     * from a destroyed hierarchy are not handed out again.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Returns null when the fragment has no view. A miss is stored as null, which reads as "not
     * cached", so the lookup repeats on the next call.
     */
    open fun getCachedView(resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var result = viewCache!![resId]
        if (result == null) {
            val v = view ?: return null
            result = v.findViewById(resId)
            viewCache!![resId] = result
        }
        return result
    }

    fun bindGlitchTitle() {
        val glitchTitle = getCachedView(ResourceIds.advanceGlitchTitle) as SpecifiedBoldTextView
        glitchTitle.text = HomePageManager.getWeekdayText()
    }

    /**
     * Throws if the fragment is detached, because activity is force-unwrapped.
     */
    open fun bindEditingTexts() {
        //标题
        bindGlitchTitle()
        val bottomTitle = getCachedView(ResourceIds.advanceGlitchTitle2) as SpecifiedLightTextView
        bottomTitle.text = activity!!.resources.getText(R.string.function_advance_tender_editing_style)
        val bottomContent = getCachedView(ResourceIds.advanceGlitchContent) as SpecifiedLightTextView
        bottomContent.text = activity!!.resources.getText(R.string.function_advance_default_concont)
    }

    /** VIP 介绍显示时为 true */
    private var vipFlag = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.d5, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindGlitchTitle()
        setupPlayer()
    }

    open fun setupPlayer() {
        val mediaItem = EditMediaItem(context, R.raw.h)
        val mediaItemList = ArrayList<EditMediaItem>()
        val w = mediaItem.mediaInfo.correctedWidth.toDouble()
        val h = mediaItem.mediaInfo.correctedHeight.toDouble()
        // Computed in Double so integer division does not truncate; a 1080x1920 clip gives 0.5625
        // rather than 0.
        val ar = w / h
        (getCachedView(ResourceIds.aspectFrameLayout) as AspectFrameLayout).setAspectRatio(ar)
        mediaItemList.add(mediaItem)
        exoPlayer = GoExoPlayerWrapper(context)
        val gpuImage = GPUImage(context)
        gpuImage.setRenderListener(object : GpuRenderListener {

            // The player is configured here because it needs the SurfaceTexture that exists only
            // once GPUImage has created it; the source and item list are set before prepareAsync.
            override fun onTextureReady(surfaceTexture: SurfaceTexture) {
                exoPlayer.setSourceProvider(SurfaceTextureProvider(surfaceTexture))
                exoPlayer.setVideoInfoList(mediaItemList)
                exoPlayer.setLooping(true)
                exoPlayer.setPlayWhenReady(true)
                exoPlayer.setMuted(true)
                exoPlayer.prepareAsync(true)
            }

            override fun onSurfaceSizeChanged(width: Int, height: Int) {
            }

            // Each new frame timestamp requests a redraw so the output follows the decoded video.
            override fun onFrameTimestamp(timestamp: Long) {
                gpuImage.requestRender()
            }
        })
        val filterGroup = FilterGroup()
        filterGroup.addFilter(GPUEmptyFilter())
        gpuImage.setFilter(filterGroup)
        gpuImage.setGLSurfaceView(getCachedView(ResourceIds.glsurfaceview) as GLSurfaceView)
        gpuImage.setImageSize(mediaItem.mediaInfo.width, mediaItem.mediaInfo.height)
        gpuImage.setScaleType(GPUImageScaleType.NONE, false)
        gpuImage.setRotation(Rotation.fromInt(mediaItem.mediaInfo.degrees))
        (getCachedView(ResourceIds.glsurfaceview) as GLSurfaceView).background = ContextCompat.getDrawable(context!!, R.drawable.mb)
        (activity as FunctionAdvanceActivity).setVisibilityListener(object : VipIntroduce.VisibilityListener {
            // The host must be a FunctionAdvanceActivity or the cast above throws; hiding the
            // introduction clears the flag and pauses, and showing it sets the flag.
            override fun onHidden() {
                vipFlag = false
                exoPlayer.pausePlayer()
            }

            override fun onShown() {
                vipFlag = true
                exoPlayer.handleTouchSeekFinish()
            }
        })

        // onCompletion, onPrepared and onVideoSizeChanged (only when changed is true) report
        // globalPosition plus timeOffset and isPlayerActive; with the offset at 0, a position of
        // 1500 is passed as 1500.
        exoPlayer.setPlayerListener(object : NoOpMediaPlayerListener() {
            override fun onCompletion() {
                super.onCompletion()
                val pos = exoPlayer.globalPosition + timeOffset
                gpuImage.updatePlayState(pos, exoPlayer.isPlayerActive)
            }

            override fun onPrepared() {
                super.onPrepared()
                val pos = exoPlayer.globalPosition + timeOffset
                gpuImage.updatePlayState(pos, exoPlayer.isPlayerActive)
            }

            override fun onVideoSizeChanged(videoIndex: Int, changed: Boolean) {
                super.onVideoSizeChanged(videoIndex, changed)
                if (changed) {
                    val pos = exoPlayer.globalPosition + timeOffset
                    gpuImage.updatePlayState(pos, exoPlayer.isPlayerActive)
                }
            }

            override fun onProgress(
                trackIndex: Int,
                videoIndex: Int,
                bufferingProgress: Int,
                playAtBuffering: Boolean,
                currentPosition: Long,
                duration: Long,
            ) {
                super.onProgress(trackIndex, videoIndex, bufferingProgress, playAtBuffering, currentPosition, duration)
                // Both ends are shifted by the same offset; position 2000 of 8000 gives the range
                // 2000..8000.
                gpuImage.setTimeRange(currentPosition + timeOffset, duration + timeOffset)
            }

            override fun onSeekComplete(position: Int) {
                super.onSeekComplete(position)
                // Here the play state comes from vipFlag rather than isPlayerActive. The drawable
                // set during setup covers the surface until a seek completes, and clearing it to
                // transparent then shows the rendered frames.
                gpuImage.updatePlayState((position + timeOffset), vipFlag)
                if (getCachedView(ResourceIds.glsurfaceview) != null) {
                    (getCachedView(ResourceIds.glsurfaceview) as GLSurfaceView).setBackgroundColor(Color.TRANSPARENT)
                }
            }
        })
    }

    companion object {
        /**
         * Fixed at 0, so every position given to GPUImage equals the player's own.
         */
        private val timeOffset: Long = 0
        fun getTimeOffset(): Long {
            return timeOffset
        }
    }

    override fun onStart() {
        super.onStart()
        // Playback starts here only while the VIP introduction is shown. This init pairs with the
        // release in onStop, and the legacy pair runs in onResume and onPause.
        if (this::exoPlayer.isInitialized) {
            exoPlayer.setPlayWhenReady(vipFlag)
            exoPlayer.initPlayerOnModernApi()
        }
    }

    override fun onStop() {
        super.onStop()
        if (this::exoPlayer.isInitialized) {
            exoPlayer.releasePlayerOnModernApi()
        }
    }

    override fun onResume() {
        super.onResume()
        if (this::exoPlayer.isInitialized) {
            exoPlayer.initPlayerOnLegacyApi()
        }
    }

    override fun onPause() {
        super.onPause()
        if (this::exoPlayer.isInitialized) {
            exoPlayer.releasePlayerOnLegacyApi()
        }
    }

    /**
     * Drops cached views so that a new view is looked up afresh when the fragment is shown again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
