/*
 * Inflates a static layout for the super camera intro page and keeps its root view.
 */
package com.video.master.function.guide.vip_guide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.zalmevik.video.master.R

class SuperCameraIntroFragment : VideoEditBaseFragment() {
    private lateinit var rootView: View

    private fun getRootView(): View? = rootView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fe, container, false)
        // Throws if container is null, so this fragment must be added to a parent view.
        container!!
        return getRootView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
