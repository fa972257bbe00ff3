/*
 * Loads the picture for the "music" section of the VIP guide into one image view, and hides a
 * background image once a picture is ready. onViewCreated starts loadMusicImages, which fetches
 * the item list from VipItemBeanManager. Each path of an entry typed "music" goes to Glide with
 * shared options. A listener hides the background view when a load succeeds.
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
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.utils.logging.DebugLog
import com.video.master.wowhttp.WowListDataLoader
import com.zalmevik.video.master.R
import com.zalmevik.video.master.ResourceIds

class MusicFragment : VideoEditBaseFragment() {
    private lateinit var viewRoot: View

    private fun getViewRoot(): View = viewRoot

    fun loadMusicImages() {
        // The callback may run after the view is gone, which is why onResult checks context and
        // view first.
        VipItemBeanManager.getInstance().load(false, object : WowListDataLoader.ResourceListCallback<VipItemBean> {
            override fun onFailure() {
            }

            override fun onResult(isSuccess: Boolean, list: List<VipItemBean>?) {
                // Skips the result when the fragment is no longer attached or has no view, since
                // Glide.with(context!!) and requireView need them.
                if (context == null || view == null) {
                    return
                }
                DebugLog.verbose("MYJ", "取到图片Url")
                // Built once and applied to every path's request in the loop below.
                val requestOptions = RequestOptions()
                requestOptions.centerCrop()
                requestOptions.dontAnimate()
                requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA)
                if (list != null) {
                    for (vipItemBean in list) {
                        if (vipItemBean.type == "music") {
                            for (path in vipItemBean.paths) {
                                val request = Glide.with(context!!).load(path).apply(requestOptions)
                                request.listener(object : com.bumptech.glide.request.RequestListener<Drawable?> {
                                    // Returning false lets Glide run its normal failure handling,
                                    // and the background stays visible.
                                    override fun onLoadFailed(glideException: com.bumptech.glide.load.engine.GlideException?, model: Any?, target: Target<Drawable?>, isFirstResource: Boolean): Boolean {
                                        return false
                                    }

                                    // 4 is View.INVISIBLE, so the background keeps its space but
                                    // is hidden. view is read again here because this can fire
                                    // after the view is destroyed. Returning false lets Glide set
                                    // the drawable itself.
                                    override fun onResourceReady(drawable: Drawable, model: Any, target: Target<Drawable?>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                                        view?.findViewById<ImageView>(ResourceIds.vipGuideMusicPictureBg)?.visibility = 4
                                        return false
                                    }
                                })
                                // Every path targets the same picture view.
                                request.into(requireView().findViewById<ImageView>(ResourceIds.vipGuideMusicPicture))
                            }
                        }
                    }
                }
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The root is kept so getViewRoot can return it from onCreateView.
        viewRoot = inflater.inflate(R.layout.fb, container, false)
        return getViewRoot()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadMusicImages()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
