/*
 * Spaces the two-column face-joke grid. Every cell gets a 10dp top gap and the last cell an extra
 * bottom gap. Outer columns get a wider side margin than the inner gutter.
 */
package com.video.master.function.joke.entry;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cs.bd.commerce.util.DrawUtils;

public class JokeEntryItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        // With a span count of 2, even positions form the left column; for example, position 4 is
        // left and position 5 is right.
        boolean isLeft = pos % 2 == 0;
        outRect.top = DrawUtils.dip2px(10);

        if (pos == parent.getLayoutManager().getItemCount() - 1) {
            outRect.bottom = DrawUtils.dip2px(13);
        }
        if (isLeft) {
            // The outer edge is 24dp and the inner edge 4dp, so the gutter between two cells
            // totals 8dp.
            outRect.left = DrawUtils.dip2px(10 + 14);
            outRect.right = DrawUtils.dip2px(4);
        } else {
            outRect.left = DrawUtils.dip2px(4);
            outRect.right = DrawUtils.dip2px(10 + 14);
        }
    }
}
