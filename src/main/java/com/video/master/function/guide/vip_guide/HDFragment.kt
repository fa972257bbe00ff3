/*
 * Builds the VIP guide's HD page, showing a remote sample image over a background view.
 * onViewCreated starts an asynchronous fetch of VipItemBean entries. Every path of each bean typed
 * "hd" is loaded with Glide into one image view, with a placeholder, disk caching of the raw data
 * and no fade. When an image is ready, the background view is hidden. View lookups use an id-keyed
 * cache that onDestroyView empties.
 */
package com.video.master.function.guide.vip_guide

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.utils.logging.DebugLog
import com.video.master.wowhttp.WowListDataLoader
import com.zalmevik.video.master.R
import com.zalmevik.video.master.ResourceIds

class HDFragment : VideoEditBaseFragment() {

    private lateinit var viewRoot: View

    /**
     * Paths are loaded one after another into the same ImageView. Each new request cancels the
     * previous one on that target, so the last path is what remains.
     */
    private fun loadImages() {
        VipItemBeanManager.getInstance().load(false, object : WowListDataLoader.ResourceListCallback<VipItemBean> {
            override fun onResult(isSuccess: Boolean, beans: List<VipItemBean>?) {
                // A callback arriving after detach or after the view is destroyed is ignored.
                if (context == null || view == null)
                    return
                // This is a verbose log marking that the bean list arrived.
                DebugLog.verbose("VipGuide", "取到图片Url")
                beans?.let {
                    for (bean in it) {
                        if (bean.type.equals("hd")) {
                            for (path in bean.paths) {
                                // Glide.with(this fragment) ties the requests to this fragment's
                                // lifecycle.
                                val requestBuilder = Glide.with(this@HDFragment).load(path)
                                requestBuilder
                                        .apply(RequestOptions().placeholder(R.drawable.vip_img_holder).fitCenter().centerCrop().diskCacheStrategy(DiskCacheStrategy.DATA).dontAnimate())
                                        .listener(object : RequestListener<Drawable?> {
                                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>, isFirstResource: Boolean): Boolean {
                                                // Returning false leaves Glide's default failure
                                                // handling in place, so the placeholder stays.
                                                return false
                                            }

                                            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable?>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                                                (getCachedView(ResourceIds.vipGuideHDPictureBg) as? ImageView)?.visibility = View.INVISIBLE
                                                return false
                                            }
                                        })
                                        .into((getCachedView(ResourceIds.vipGuideHDPicture) as ImageView))
                            }
                        }
                    }
                }
            }

            // On failure nothing changes, so the background and placeholder stay visible.
            override fun onFailure() {
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated root is kept in viewRoot, though getCachedView searches this.view, which
        // refers to the same root after onCreateView returns.
        viewRoot = inflater.inflate(R.layout.f_, container, false)
        return viewRoot
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadImages()
    }


    /**
     * This is an id-to-view map, created lazily on the first lookup and emptied when the view is
     * destroyed.
     */
    private var viewCache: HashMap<Int, View?>? = null
    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * A cache hit returns the stored view. A miss, including a stored null, searches this.view and
     * records the result. Before onCreateView or after the view is gone, the method returns null.
     */
    fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        //viewCache已经存在了，那么就从viewCache中获取值
        var result: View? = viewCache!![id]
        if (result == null) {
            val viewRoot: View? = this.view
            if (viewRoot == null) {
                return null
            }
            result = viewRoot.findViewById<View>(id)
            viewCache!![id] = result
        }
        return result
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing is needed because the cached views belong to the hierarchy being destroyed.
        clearViewCache();
    }

}
