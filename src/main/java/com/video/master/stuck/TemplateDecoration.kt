/*
 * Spaces a two-column grid: even positions get 24dp on the left and 6.5dp on the right, odd
 * positions the mirror, every item 10dp on top, and items in the last row 10dp at the bottom.
 */
package com.video.master.stuck

import android.graphics.Rect
import android.view.View
import com.video.master.utils.DensityUtils

class TemplateDecoration : androidx.recyclerview.widget.RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: androidx.recyclerview.widget.RecyclerView, state: androidx.recyclerview.widget.RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        val layoutManager = parent.layoutManager
        val itemCount = layoutManager?.itemCount ?: 0

        if(position%2==0){
            outRect.left = DensityUtils.dpToPx(parent.context, 24f)
            outRect.right = DensityUtils.dpToPx(parent.context, 6.5f)
        }else{
            outRect.right = DensityUtils.dpToPx(parent.context, 24f)
            outRect.left = DensityUtils.dpToPx(parent.context, 6.5f)
        }
        outRect.top = DensityUtils.dpToPx(parent.context, 10f)
        // With an even count the last row holds two items, for example positions 4 and 5 of 6;
        // with an odd count it holds only the last one, for example position 6 of 7.
        if(itemCount%2==0){
            if(position == itemCount-1 || position == itemCount-2){
                outRect.bottom = DensityUtils.dpToPx(parent.context, 10f)
            }
        }else{
            if(position == itemCount-1){
                outRect.bottom = DensityUtils.dpToPx(parent.context, 10f)
            }
        }
    }
}
