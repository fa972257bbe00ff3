/*
 * Hosts a page that owns a GoExoPlayerWrapper created when the view is created and then driven by
 * the lifecycle. onStart sets play-when-ready and calls the modern-API init, onResume calls the
 * legacy-API init, and onPause and onStop call the matching releases. The wrapper is lateinit and
 * assigned in onViewCreated, so the start and resume callbacks depend on onViewCreated running
 * before them, as the fragment lifecycle orders it.
 */
package com.video.master.function.guide.vip_guide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.function.edit.player.GoExoPlayerWrapper
import com.zalmevik.video.master.R

class AdjustmentFragment : VideoEditBaseFragment() {

    /**
     * This is handed to the wrapper on every onStart. Nothing in this class assigns it after it is
     * initialised to true.
     */
    private var playWhenReady = true




    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View? = inflater.inflate(R.layout.f6, container, false)
        return view
    }

    override fun onPause() {
        super.onPause()
        exoPlayer.releasePlayerOnLegacyApi()
    }

    override fun onResume() {
        super.onResume()
        exoPlayer.initPlayerOnLegacyApi()
    }

    override fun onStart() {
        super.onStart()
        exoPlayer.setPlayWhenReady(playWhenReady)
        exoPlayer.initPlayerOnModernApi()
    }

    override fun onStop() {
        super.onStop()
        exoPlayer.releasePlayerOnModernApi()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
    }

    private lateinit var exoPlayer: GoExoPlayerWrapper
    private fun setupView() {
        // Each new view gets a fresh wrapper, which replaces any wrapper from a previous view of
        // this fragment.
        exoPlayer = GoExoPlayerWrapper(requireContext())
    }

    private var viewCache: HashMap<Int, View?>? = null
    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache();
    }
}
