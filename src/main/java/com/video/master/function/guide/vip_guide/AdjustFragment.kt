/*
 * Builds the VIP guide's adjustment page, showing a remote sample image over a background view.
 * onCreateView inflates the layout, and onViewCreated starts an asynchronous fetch of VipItemBean
 * entries. The result callback loads every path of each bean typed "adjustment" into one image
 * view with Glide, and hides the background view once an image is ready. View lookups go through
 * an id-keyed cache built against the fragment's current view. onDestroyView empties that cache so
 * a recreated view is searched afresh.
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

class AdjustFragment : VideoEditBaseFragment() {

    private lateinit var viewRoot: View

    /**
     * Every path is requested into the same ImageView. Glide cancels the earlier request on a
     * reused target, so with several paths the last one ends up shown.
     */
    private fun loadImages() {
        VipItemBeanManager.getInstance().load(false, object : WowListDataLoader.ResourceListCallback<VipItemBean> {
            override fun onResult(isSuccess: Boolean, beans: List<VipItemBean>?) {
                // The load can finish after the fragment is detached or its view is gone; without a
                // context or view the result is dropped.
                if (context == null || view == null)
                    return
                DebugLog.verbose("VipGuide", "取到图片Url")
                val requestOptions = RequestOptions()
                // dontAnimate skips Glide's fade-in, and DiskCacheStrategy.DATA keeps the original
                // downloaded bytes on disk rather than the cropped result.
                requestOptions.dontAnimate().centerCrop().diskCacheStrategy(DiskCacheStrategy.DATA)
                beans?.let {
                    for (bean in it) {
                        if (bean.type.equals("adjustment")) {
                            for (path in bean.paths) {
                                // The non-null assertion relies on the context check at the top of
                                // this callback.
                                Glide.with(context!!)
                                        .load(path)
                                        .apply(requestOptions)
                                        .listener(object : RequestListener<Drawable> {
                                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                                                // Returning false lets Glide go on with its default
                                                // handling for the target, such as an error
                                                // drawable.
                                                return false
                                            }

                                            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                                                (getCachedView(ResourceIds.vipGuideAdjustmentPictureBg) as? ImageView)?.visibility = View.INVISIBLE
                                                return false
                                            }
                                        })
                                        .into((getCachedView(ResourceIds.vipGuideAdjustmentPicture) as ImageView))
                            }
                        }
                    }
                }
            }

            // A failed fetch does nothing, so the background view stays visible.
            override fun onFailure() {
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated root is stored here, but getCachedView searches this.view, the same root
        // once onCreateView has returned.
        viewRoot = inflater.inflate(R.layout.f5, container, false)
        return viewRoot
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadImages()
    }


    /**
     * Maps a view id to the view found for it. The map is created on the first lookup.
     */
    private var viewCache: HashMap<Int, View?>? = null
    fun clearViewCache() {
        viewCache?.clear()
    }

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
        // The cached views belong to the destroyed hierarchy. Without clearing, a recreated view
        // would get stale views from lookups.
        clearViewCache();
    }

}
