/*
 * Shows up to four sticker images for the "sticker" section of the VIP guide. After the view is
 * created, it asks VipItemBeanManager for the item list. For the entry whose type equals the
 * companion tag, the first four paths go to four fixed image views in order. Glide is bound to
 * this fragment, so its requests follow the fragment's lifecycle.
 */
package com.video.master.function.guide.vip_guide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.wowhttp.WowListDataLoader
import com.zalmevik.video.master.R
import com.zalmevik.video.master.ResourceIds

class StickerIntroFragment : VideoEditBaseFragment() {

    companion object{
        /**
         * Exposes the type string that selects the sticker entry from the loaded list.
         */
        fun getStickerTag(): String = stickerTag
        private val stickerTag: String = "sticker"
    }

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        return layoutInflater.inflate(R.layout.fd, viewGroup, false)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Runs once per view creation, so a recreated view fetches the list again.
        VipItemBeanManager.getInstance().load(false, object : WowListDataLoader.ResourceListCallback<VipItemBean> {
            override fun onFailure() {
            }

            override fun onResult(isSuccess: Boolean, list: List<VipItemBean>?) {
                // A result arriving after detach or after the view is destroyed is dropped so
                // requireView is not called on a missing view.
                if (context == null || view == null) {
                    return
                }
                if (list != null) {
                    for (vipItemBean in list) {
                        // Compared with the companion tag, "sticker"; other entries are skipped.
                        if (vipItemBean.type == getStickerTag()) {
                            // Each path's position picks its image view: index 0 goes to
                            // vipSticker1 and index 3 to vipSticker4. Paths from index 4 on match
                            // no branch and are not shown, and with fewer than four paths the
                            // remaining views stay unset.
                            for ((index, path) in vipItemBean.paths.withIndex()) {
                                when(index){
                                    0 -> {
                                        // fitCenter scales the whole image to fit inside the view
                                        // without cropping.
                                        Glide.with(this@StickerIntroFragment).load(path).apply(RequestOptions().fitCenter())
                                            .into(requireView().findViewById<ImageView>(ResourceIds.vipSticker1))
                                    }
                                    1 -> {
                                        Glide.with(this@StickerIntroFragment).load(path).apply(RequestOptions().fitCenter())
                                            .into(requireView().findViewById<ImageView>(ResourceIds.vipSticker2))
                                    }
                                    2 -> {
                                        Glide.with(this@StickerIntroFragment).load(path).apply(RequestOptions().fitCenter())
                                            .into(requireView().findViewById<ImageView>(ResourceIds.vipSticker3))
                                    }
                                    3 -> {
                                        Glide.with(this@StickerIntroFragment).load(path).apply(RequestOptions().fitCenter())
                                            .into(requireView().findViewById<ImageView>(ResourceIds.vipSticker4))
                                    }
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
