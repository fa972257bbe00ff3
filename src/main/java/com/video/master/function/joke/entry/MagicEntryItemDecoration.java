/*
 * Spaces the single-column magic list. Every row gets a 10dp top gap and 24dp on both sides, and
 * the last row gets an extra 13dp at the bottom.
 */
package com.video.master.function.joke.entry;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cs.bd.commerce.util.DrawUtils;

public class MagicEntryItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The base call zeroes outRect, so any row that is not last keeps a bottom offset of 0.
        super.getItemOffsets(outRect, view, parent, state);
        outRect.top = DrawUtils.dip2px(10);

        int pos = parent.getChildAdapterPosition(view);
        // The comparison uses the layout manager's item count, so only the final adapter position
        // gets the bottom gap.
        if (pos == parent.getLayoutManager().getItemCount() - 1) {
            outRect.bottom = DrawUtils.dip2px(13);
        }

        outRect.left = DrawUtils.dip2px(10 + 14);
        outRect.right = DrawUtils.dip2px(10 + 14);
    }
}
