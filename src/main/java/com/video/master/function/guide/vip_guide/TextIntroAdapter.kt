package com.video.master.function.guide.vip_guide

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.video.master.base.adapter.BaseAdapter
import com.video.master.base.adapter.BaseViewHolder
import com.zalmevik.video.master.R

/**
 * Shows text intro images in an endless loop by repeating the data list.
 */
class TextIntroAdapter(context: Context, data: List<String>) : BaseAdapter<String, BaseViewHolder>(context, R.layout.jm, data) {

    override fun convert(holder: BaseViewHolder, path: String, position: Int) {
        // Position is wrapped by the list size, e.g. with 3 paths position 7 shows item 1; an
        // empty list has no rows, so it is never bound.
        Glide.with(context).load(getData()!![position % getData()!!.size]).into(holder.findView<View>(R.id.ai4) as ImageView)
    }

    /**
     * Int.MAX_VALUE makes the list seem endless so scrolling wraps through the images; an empty
     * list has no rows.
     */
    override fun getItemCount(): Int = if (getData().isNullOrEmpty()) 0 else Int.MAX_VALUE

    /** Positions past the data wrap round it, as convert does. */
    override fun getItem(position: Int): String = getData()!![position % getData()!!.size]
}
