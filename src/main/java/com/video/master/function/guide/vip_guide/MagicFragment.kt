/*
 * Shows a two-column grid of animated GIFs for the "magic" section of the VIP guide. onCreateView
 * inflates the layout and keeps the root view. onViewCreated then runs setupMagicList, which fills
 * the grid with four empty entries and asks VipItemBeanManager for the item list. When the result
 * arrives, the paths of the "magic" entry replace the list, and the inner adapter is told to
 * rebind. The adapter reads picturePath on every bind and count, so swapping the list and calling
 * notifyDataSetChanged is all a refresh needs.
 */
package com.video.master.function.guide.vip_guide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.utils.logging.DebugLog
import com.video.master.wowhttp.WowListDataLoader
import com.zalmevik.video.master.R
import com.zalmevik.video.master.ResourceIds

class MagicFragment : VideoEditBaseFragment() {
    /**
     * Shared by the fragment and its adapter; set by setupMagicList before the adapter is
     * attached, so getItemCount never reads it uninitialised.
     */
    private lateinit var picturePath: ArrayList<String>
    private lateinit var viewRoot: View

    private fun getViewRoot(): View = viewRoot

    private fun getPicturePath(): ArrayList<String> = picturePath

    private fun setPicturePath(arrayList: ArrayList<String>) {
        picturePath = arrayList
    }

    private fun setupMagicList() {
        // Four entries give four cells (two rows of two) before the network result arrives.
        setPicturePath(arrayListOf("", "", "", ""))
        // Two spans per row, so the adapter's item count decides the number of rows, e.g. 6 paths
        // give 3 rows.
        requireView().findViewById<RecyclerView>(ResourceIds.vipGuideMagicList).layoutManager = GridLayoutManager(activity, 2)
        requireView().findViewById<RecyclerView>(ResourceIds.vipGuideMagicList).adapter = MagicItem()
        // Turns off this list's own nested scrolling so a scrolling parent moves it as one block.
        ViewCompat.setNestedScrollingEnabled(requireView().findViewById<RecyclerView>(ResourceIds.vipGuideMagicList), false)
        VipItemBeanManager.getInstance().load(false, object : WowListDataLoader.ResourceListCallback<VipItemBean> {
            override fun onFailure() {
            }

            override fun onResult(isSuccess: Boolean, list: List<VipItemBean>?) {
                // The callback can arrive after the fragment is detached or its view is destroyed;
                // with no context or view, requireView and Glide.with would fail, so the result is dropped.
                if (context == null || view == null) {
                    return
                }
                DebugLog.verbose("MYJ", "取到图片Url")
                if (list != null) {
                    for (vipItemBean in list) {
                        // Only entries typed "magic" are used; if several match, each replaces the
                        // paths and the last one stays.
                        if (vipItemBean.type == "magic") {
                            setPicturePath(vipItemBean.paths)
                            // Needed because the adapter only reads the new list on rebind;
                            // without it the grid keeps showing the old entries.
                            requireView().findViewById<RecyclerView>(ResourceIds.vipGuideMagicList).adapter?.notifyDataSetChanged()
                        }
                    }
                }
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewRoot = inflater.inflate(R.layout.fa, container, false)
        return getViewRoot()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupMagicList()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class MagicItem : RecyclerView.Adapter<MagicItem.MagicHolder>() {
        override fun onBindViewHolder(magicHolder: MagicHolder, i: Int) {
            if (context == null) {
                return
            }
            // These options are built but not applied to the GIF request
            val requestOptions = RequestOptions()
            requestOptions.centerCrop()
            requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA)
            requestOptions.dontAnimate()
            val gifRequest = Glide.with(context!!).asGif()
            // Position i indexes picturePath directly, which matches getItemCount, so i stays
            // within range.
            gifRequest.load(getPicturePath()[i])
            gifRequest.into(magicHolder.pictureView)
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): MagicHolder {
            // Inflated with no parent, so the root's layout params from the XML are not applied.
            return MagicHolder(View.inflate(viewGroup.context, R.layout.g5, null))
        }

        override fun getItemCount(): Int {
            return getPicturePath().size
        }

        /**
         * Throws if view is null; onCreateViewHolder always passes an inflated view.
         */
        inner class MagicHolder(view: View?) : RecyclerView.ViewHolder(view!!) {
            val pictureView: ImageView

            init {
                pictureView = itemView.findViewById(R.id.xp)
            }
        }
    }
}
