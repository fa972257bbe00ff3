/*
 * Binds AgingSelector items into rows showing a label, a thumbnail and a border. The selected row
 * shows its border, and both the border and the image slide up 6 dp. Selection is kept in two
 * places, each item's selected flag and selectedPosition. selectPosition updates both and
 * refreshes only the old and new rows, so they must stay in step with the data passed in.
 */
package com.video.master.function.aging

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.video.master.base.adapter.BaseAdapter
import com.video.master.base.adapter.BaseViewHolder
import com.video.master.utils.DensityUtils
import com.video.master.utils.setVisible
import com.zalmevik.video.master.R

internal class AgingAdapter(context: Context) : BaseAdapter<AgingSelector, BaseViewHolder>(context, R.layout.fs) {

    /**
     * Starts at 0, which assumes the first item arrives already selected.
     */
    private var selectedPosition: Int = 0

    override fun convert(holder: BaseViewHolder?, item: AgingSelector?, position: Int) {
        if (holder == null || item == null) return
        val title = holder.findView<TextView>(R.id.amg)
        val previewImg = holder.findView<ImageView>(R.id.a0i)
        val border = holder.findView<View>(R.id.aav)
        title.text = item.text
        // The first thumbnail is fitted inside its view; the others are cropped to fill it.
        if (position == 0) {
            previewImg.scaleType = ImageView.ScaleType.CENTER_INSIDE
        } else {
            previewImg.scaleType = ImageView.ScaleType.CENTER_CROP
        }
        previewImg.setImageResource(item.thumbId)
        // Rebinding after notifyItemChanged animates a newly selected row up and a deselected row
        // back to zero over 500 ms.
        if (item.selected) {
            val ty = (-DensityUtils.dpToPx(context, 6f)).toFloat()
            previewImg.animate().translationY(ty).setDuration(500).start()
            border.animate().translationY(ty).setDuration(500).start()
        } else {
            previewImg.animate().translationY(0f).setDuration(500).start()
            border.animate().translationY(0f).setDuration(500).start()
        }
        border.setVisible(item.selected)
    }

    fun selectPosition(position: Int) {
        val size = data.size
        // Out-of-range positions and re-selecting the current position do nothing.
        if (position in 0 until size && selectedPosition != position) {
            getItem(selectedPosition).selected = false
            getItem(position).selected = true
            notifyItemChanged(position)
            notifyItemChanged(selectedPosition)
            selectedPosition = position
        }
    }

}
