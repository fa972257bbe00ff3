/*
 * Adds horizontal spacing around gallery cards: 24 dp before the first card, 24 dp after the last
 * card, and a 10 dp gap before every other card.
 */
package com.video.master.stuck

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.video.master.utils.DensityUtils

internal class StuckDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val position: Int = parent.getChildAdapterPosition(view)
        // With a single item, position 0 matches the first branch before itemCount - 1, so that
        // item gets only the 24 dp left inset.
        val itemCount = parent.layoutManager?.itemCount ?: 0
        when(position){
            0 -> {
                outRect.left = DensityUtils.dpToPx(parent.context, 24f)
            }
            itemCount - 1 -> {
                outRect.right = DensityUtils.dpToPx(parent.context, 24f)
                outRect.left = DensityUtils.dpToPx(parent.context, 10f)
            }
            else -> {
                outRect.left = DensityUtils.dpToPx(parent.context, 10f)
            }
        }
    }
}
