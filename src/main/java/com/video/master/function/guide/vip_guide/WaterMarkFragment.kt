/*
 * Remove-watermark guide page that shows one image taken from the guide resources. Once the view
 * exists, it asks VipItemBeanManager for the resource list and picks beans typed "watermark". It
 * loads the first path of each such bean into contentImage with Glide, showing a placeholder
 * meanwhile. When the image arrives, the scale type switches to FIT_XY; a failed list load is only
 * logged.
 */
package com.video.master.function.guide.vip_guide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.utils.logging.DebugLog
import com.video.master.wowhttp.WowListDataLoader
import com.zalmevik.video.master.R

/**
 * 去水印 页面
 */
class WaterMarkFragment : VideoEditBaseFragment() {
    private val logTag = "WaterMarkFragment"

    /**
     * Compared against VipItemBean.type to find this page's resource.
     */
    private val watermarkKey = "watermark"

    private lateinit var rootView:View

    private lateinit var contentImage:ImageView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fi, container, false)
        // Throws NullPointerException if the fragment is inflated without a parent container.
        container!!
        // Kept in a field so the Glide callbacks can reach the view without looking it up again.
        contentImage = rootView.findViewById<ImageView>(R.id.arm)!!
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        VipItemBeanManager.getInstance().load(false, object : WowListDataLoader.ResourceListCallback<VipItemBean> {
            override fun onResult(isSuccess: Boolean, cachedData: MutableList<VipItemBean>?) {
                // Ignores results that arrive after the fragment has lost its context.
                context ?: return
                cachedData?.forEach {
                    if (it.type == watermarkKey) {
                        val vipItemBean = it
                        // Glide.with(fragment) ties the request to this fragment's lifecycle;
                        // paths[0] requires the bean to hold at least one path.
                        val requestBuilder = Glide.with(this@WaterMarkFragment)
                            .load(vipItemBean.paths[0])
                            .apply(RequestOptions().placeholder(R.drawable.vip_img_holder))

                        requestBuilder.listener(object : com.bumptech.glide.request.RequestListener<android.graphics.drawable.Drawable> {
                            override fun onResourceReady(resource: android.graphics.drawable.Drawable, model: Any, target: Target<android.graphics.drawable.Drawable>?, dataSource: com.bumptech.glide.load.DataSource, isFirstResource: Boolean): Boolean {
                                // Stretches the loaded image to fill the view; while the
                                // placeholder shows, the scale type stays as the layout set it.
                                contentImage.scaleType = ImageView.ScaleType.FIT_XY
                                // Returning false lets Glide go on to set the drawable into
                                // contentImage itself.
                                return false
                            }

                            override fun onLoadFailed(e: com.bumptech.glide.load.engine.GlideException?, model: Any?, target: Target<android.graphics.drawable.Drawable>, isFirstResource: Boolean): Boolean {
                                // Returning false leaves failure handling to Glide's default
                                // behaviour.
                                return false
                            }
                        })

                        requestBuilder.into(contentImage)
                    }
                }
            }

            override fun onFailure() {
                DebugLog.log(logTag, "去水印页图片加载失败")
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
