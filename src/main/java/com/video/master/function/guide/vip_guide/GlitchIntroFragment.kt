/*
 * Shows the VIP guide's glitch page. It sets three bundled GIF animations at once, then fetches
 * the VipItemBean list and loads each path of the "glitch" bean into the original-image view with
 * a placeholder. It finally gives the title a coloured shadow. All view access goes through an
 * id-keyed cache that onDestroyView clears.
 */
package com.video.master.function.guide.vip_guide

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.function.edit.view.SpecifiedBoldTextView
import com.video.master.wowhttp.WowListDataLoader
import com.zalmevik.video.master.R
import com.zalmevik.video.master.ResourceIds
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class GlitchIntroFragment : VideoEditBaseFragment() {


    /**
     * The companion holds the bean type key "glitch", read as GlitchIntroFragment.tag with the JVM
     * getter getTag.
     */
    companion object {
        private val glitchTag = "glitch"
        val tag: String
            @JvmName("getTag")
            get() {
                return glitchTag
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View? = inflater.inflate(R.layout.f9, container, false)
        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The GIFs are decoded from drawable resources on every view creation. getCachedView works
        // here because the fragment's view is already set when onViewCreated runs.
        val glitchGif = GifDrawable(resources, R.drawable.yi)
        val shakeGif = GifDrawable(resources, R.drawable.yw)
        val blendGif = GifDrawable(resources, R.drawable.ye)
        (getCachedView(ResourceIds.vipGlitchGlitch) as GifImageView).setImageDrawable(glitchGif)
        (getCachedView(ResourceIds.vipGlitchShake) as GifImageView).setImageDrawable(shakeGif)
        (getCachedView(ResourceIds.vipGlitchBlend) as GifImageView).setImageDrawable(blendGif)

        VipItemBeanManager.getInstance().load(false, object : WowListDataLoader.ResourceListCallback<VipItemBean> {
            override fun onFailure() {
            }

            override fun onResult(isSuccess: Boolean, beans: MutableList<VipItemBean>?) {
                if (context == null || view == null)
                    return
                beans?.let {
                    for (bean in it) {
                        // == on strings compares content, so this matches the same way as equals
                        // does elsewhere.
                        if (bean.type == GlitchIntroFragment.tag) {
                            for (path in bean.paths) {
                                val requestBuilder = Glide.with(this@GlitchIntroFragment).load(path)
                                requestBuilder
                                        .apply(RequestOptions().placeholder(R.drawable.vip_img_holder).fitCenter()
                                        )
                                        .into(getCachedView(ResourceIds.vipGlitchOriginal) as ImageView)
                            }
                        }
                    }
                }
            }
        });

        (getCachedView(ResourceIds.vipGlitchTitle) as SpecifiedBoldTextView).setShadowLayer(5F, -5F, 0F, Color.parseColor("#FFFF0050"))
        (getCachedView(ResourceIds.vipGlitchTitle) as SpecifiedBoldTextView).setShadowLayer(5F, 5F, 0F, Color.parseColor("#FF00DFFF"))
    }


    private var viewCache: HashMap<Int, View?>? = null
    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * getCachedView looks an id up in this.view once and caches it. It returns null without a
     * view, and a cached null is searched again.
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
        // Clearing the cache keeps references to the destroyed view hierarchy from being returned
        // after the view is recreated.
        clearViewCache();
    }

}
