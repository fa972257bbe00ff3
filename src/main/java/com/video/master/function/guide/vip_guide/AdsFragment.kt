/*
 * Shows the VIP guide's remove-ads page. After inflating the layout, it asks VipItemBeanManager
 * for the bean list and loads the first path of each bean typed "removeAd" into the ads image view
 * with Glide. A failed fetch only logs a warning. View lookups use an id-keyed cache that
 * onDestroyView clears.
 */
package com.video.master.function.guide.vip_guide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.utils.logging.DebugLog
import com.video.master.wowhttp.WowListDataLoader
import com.zalmevik.video.master.R
import com.zalmevik.video.master.ResourceIds

class AdsFragment : VideoEditBaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View? = inflater.inflate(R.layout.f7, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        VipItemBeanManager.getInstance().load(false, object : WowListDataLoader.ResourceListCallback<VipItemBean> {
            override fun onFailure() {
                DebugLog.warn(tag, "去广告页图片加载失败")
            }

            override fun onResult(isSuccess: Boolean, beans: MutableList<VipItemBean>?) {
                // activity is checked as well because the Glide request below is bound to the
                // activity and asserts it non-null.
                if (context == null || activity == null || this@AdsFragment.view == null)
                    return
                beans?.let {
                    for (bean in it) {
                        // paths[0] requires each matching bean to carry at least one path, and an
                        // empty list throws.
                        if (bean.type.equals(removeAdKey)) {
                            // Glide.with(activity) ties the request to the activity's lifecycle
                            // rather than to this fragment's.
                            Glide.with(activity!!).load(bean.paths[0])
                                    .into(getCachedView(ResourceIds.vipAdsImg) as ImageView)
                        }
                    }
                }
            }
        });
    }

    /**
     * This is the log tag for the warning in onFailure.
     */
    private val tag = "AdsFragment"
    private val removeAdKey = "removeAd"
    private var viewCache: HashMap<Int, View?>? = null
    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * getCachedView finds a view by id once and then reuses it, returning null while the fragment
     * has no view. A stored null is looked up again on the next call.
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
        clearViewCache();
    }

}
