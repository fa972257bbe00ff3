/*
 * Shows the VIP guide's filter page. After inflating the layout, it fetches the VipItemBean list
 * and loads every path of each bean whose type is "filter" into a single image view with Glide.
 * When a picture arrives, the view switches to FIT_XY scaling and a transparent background. View
 * lookups go through an id-keyed cache that onDestroyView empties.
 */
package com.video.master.function.guide.vip_guide

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.wowhttp.WowListDataLoader
import com.zalmevik.video.master.R
import com.zalmevik.video.master.ResourceIds

class FilterIntroFragment : VideoEditBaseFragment() {

    /**
     * The companion exposes the bean type key "filter" as tag, with its JVM getter name fixed as
     * getTag.
     */
    companion object {
        private val filterTag = "filter"
        val tag: String
            @JvmName("getTag")
            get() {
                return filterTag
            }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View? = inflater.inflate(R.layout.f8, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        VipItemBeanManager.getInstance().load(false, object : WowListDataLoader.ResourceListCallback<VipItemBean> {
            override fun onFailure() {
            }

            override fun onResult(isSuccess: Boolean, beans: MutableList<VipItemBean>?) {
                // The fragment's view is named explicitly so the check reads the fragment's
                // current view. A callback after detach or view destruction is dropped.
                if (context == null || this@FilterIntroFragment.view == null)
                    return
                beans?.let {
                    for (bean in it) {
                        // The qualified name reads the companion's "filter" key rather than the
                        // fragment's own tag property.
                        if (bean.type.equals(FilterIntroFragment.tag)) {
                            for (path in bean.paths) {
                                // Glide.with(this fragment) binds the request to this fragment's
                                // lifecycle.
                                val requestBuilder=Glide.with(this@FilterIntroFragment).load(path)
                                requestBuilder.listener(object : RequestListener<Drawable?> {
                                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>, isFirstResource: Boolean): Boolean {
                                                return false
                                            }

                                            // Scale type and background change only when an image
                                            // is ready. Until then, the view keeps whatever scale
                                            // type and background it already had.
                                            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable?>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                                                (getCachedView(ResourceIds.vipFilterImg) as ImageView).scaleType=ImageView.ScaleType.FIT_XY
                                                (getCachedView(ResourceIds.vipFilterImg) as ImageView).setBackgroundColor(Color.TRANSPARENT)

                                                return false
                                            }
                                        })
                                // All paths target the same view. Glide cancels the previous
                                // request on that target, so the last path is what remains.
                                requestBuilder.into(getCachedView(ResourceIds.vipFilterImg) as ImageView)
                            }
                        }
                    }
                }
            }
        });
    }


    private var viewCache: HashMap<Int, View?>? = null
    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * getCachedView returns the view for an id, searching this.view once and caching the result.
     * It returns null while no view exists, and a cached null triggers another search.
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
        // Dropping the cached references here stops the next view from being handed views of the
        // old hierarchy.
        clearViewCache();
    }

}
