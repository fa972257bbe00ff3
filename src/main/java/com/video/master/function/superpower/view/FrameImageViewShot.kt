/*
 * A zoomable frame that inflates its own layout and plays a looping frame animation as its
 * background while it is visible. The setVisibility override drives the animation: VISIBLE starts
 * it, while INVISIBLE or GONE clears the background and stops it.
 */
package com.video.master.function.superpower.view

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.video.master.common.ui.zoom.ZoomFrameLayout
import com.zalmevik.video.master.R

class FrameImageViewShot @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ZoomFrameLayout(context, attrs, defStyleAttr) {

    private var frameAnimation: AnimationDrawable? = null
    
    init {
        LayoutInflater.from(context).inflate(R.layout.jb, this, true)
    }
    private fun startFrameAnimation() {
        // Skips the reload while the animation is still running, so repeated VISIBLE calls do not
        // restart it.
        if (frameAnimation?.isRunning == true) return
        frameAnimation = resources.getDrawable(R.drawable.`is`) as AnimationDrawable
        frameAnimation?.isOneShot = false
        background = frameAnimation
        frameAnimation?.start()
    }

    private fun stopFrameAnimation() {
        // The background is cleared before stopping, so no frame stays drawn.
        background = null
        frameAnimation?.stop()
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        when (visibility) {
            View.VISIBLE -> startFrameAnimation()
            View.INVISIBLE, View.GONE -> stopFrameAnimation()
        }
    }
}
