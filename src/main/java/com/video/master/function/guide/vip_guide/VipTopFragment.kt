/*
 * Top page of the VIP guide, which paints its title text with a horizontal three-colour gradient
 * once the title has a measured width.
 */
package com.video.master.function.guide.vip_guide

import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.function.edit.view.SpecifiedTextView
import com.zalmevik.video.master.R
import com.zalmevik.video.master.ResourceIds

/**
 * vip 顶部页面
 */
class VipTopFragment : VideoEditBaseFragment() {
    /**
     * Opaque ARGB stops. With null positions, LinearGradient spaces them evenly, so a 300 px title
     * gets them at x = 0, 150 and 300.
     */
    private val gradientColors = intArrayOf(0xFFFFBA39.toInt(), 0xFFF4D48C.toInt(), 0xFFEE9F3F.toInt())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fh, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 标题宽度确定后再设置横向渐变文字颜色
        requireView().findViewById<SpecifiedTextView>(ResourceIds.vip_top_title1).post(object : Runnable {
            override fun run() {
                val width = requireView().findViewById<SpecifiedTextView>(ResourceIds.vip_top_title1).width.toFloat()
                // CLAMP holds the end colours beyond x = 0 and x = width.
                val gradient = LinearGradient(0f, 0f, width, 0f, gradientColors, null, Shader.TileMode.CLAMP)
                requireView().findViewById<SpecifiedTextView>(ResourceIds.vip_top_title1).paint.shader = gradient
                // Redraws the view so the new shader shows; setting paint.shader alone does not
                // trigger a redraw.
                requireView().findViewById<SpecifiedTextView>(ResourceIds.vip_top_title1).postInvalidate()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
