/*
 * Plays an intro video through a player wrapper whose setup and release follow the fragment
 * lifecycle. The wrapper is built in onViewCreated, so it exists before onStart first uses it. The
 * start/stop and resume/pause pairs each call matching init and release methods.
 */
package com.video.master.function.guide.vip_guide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.video.master.base.fragment.BaseFragment
import com.video.master.function.edit.player.GoExoPlayerWrapper
import com.zalmevik.video.master.R

class OldFilterIntroFragment : BaseFragment() {
    /**
     * Assigned in setupView (onViewCreated), before onStart.
     */
    private lateinit var exoPlayer: GoExoPlayerWrapper
    private var playWhenReady = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val inflate = inflater.inflate(R.layout.fc, container, false)
        return inflate
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Pairs with onResume; both call the legacy-API methods.
     */
    override fun onPause() {
        super.onPause()
        exoPlayer.releasePlayerOnLegacyApi()
    }

    override fun onResume() {
        super.onResume()
        exoPlayer.initPlayerOnLegacyApi()
    }

    /**
     * Pairs with onStop; both call the modern-API methods.
     */
    override fun onStart() {
        super.onStart()
        // Set before init, so a player created here gets the flag; playWhenReady is never changed,
        // so it is always true.
        exoPlayer.setPlayWhenReady(playWhenReady)
        exoPlayer.initPlayerOnModernApi()
    }

    override fun onStop() {
        super.onStop()
        exoPlayer.releasePlayerOnModernApi()
    }

    private fun setupView() {
        exoPlayer = GoExoPlayerWrapper(requireContext())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
    }
}
