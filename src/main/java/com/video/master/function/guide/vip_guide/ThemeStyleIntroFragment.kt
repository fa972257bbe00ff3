/*
 * Intro page that plays a video through GoExoPlayerWrapper, with setup and teardown split across
 * the lifecycle. The wrapper is created once in onViewCreated. The ModernApi init/release pair
 * runs in onStart/onStop and the LegacyApi pair runs in onResume/onPause, so each init has its
 * release in the mirrored callback.
 */
package com.video.master.function.guide.vip_guide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.video.master.base.fragment.BaseFragment
import com.video.master.function.edit.player.GoExoPlayerWrapper
import com.zalmevik.video.master.R

/**
 * 主题风格介绍页
 */
class ThemeStyleIntroFragment : BaseFragment() {
    /**
     * Never changed here, so playback is asked to start on every onStart.
     */
    private var autoPlay=true

    /**
     * Assigned in initViews (onViewCreated), before onStart.
     */
    private lateinit var player: GoExoPlayerWrapper

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fg, container, false)
    }

    override fun onPause() {
        super.onPause()
        player.releasePlayerOnLegacyApi()
    }

    override fun onResume() {
        super.onResume()
        player.initPlayerOnLegacyApi()
    }

    override fun onStart() {
        super.onStart()
        player.setPlayWhenReady(autoPlay)
        player.initPlayerOnModernApi()
    }

    override fun onStop() {
        super.onStop()
        player.releasePlayerOnModernApi()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        player = GoExoPlayerWrapper(requireContext())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
