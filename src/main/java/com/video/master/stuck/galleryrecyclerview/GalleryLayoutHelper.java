package com.video.master.stuck.galleryrecyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Sizes the cards of a horizontal gallery: each card is as wide as the list less room for the
 * neighbours to peek in at both sides, and the first and last cards get outer margins so that
 * they too can settle in the middle.
 */
public class GalleryLayoutHelper {
    /** Width, in px per 1000 px of list, of the neighbour strips and of the gap between cards. */
    private static final int PEEK_PER_MILLE = 60;
    private static final int GAP_PER_MILLE = 20;

    private int listWidth;

    public void onCreateViewHolder(ViewGroup parent, View itemView) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        int width = parent.getWidth();
        // Kept for onBindViewHolder, which has no parent. Binding before any create sees 0 and
        // gives zero margins.
        listWidth = width;
        // List 1000 px: peek 60, gap 20, card 1000 - 2 × 80 = 840. A list not yet laid out has
        // width 0, and so does the card.
        lp.width = width - 2 * (peek(width) + gap(width));
        itemView.setLayoutParams(lp);
    }

    public void onBindViewHolder(View itemView, int position, int itemCount) {
        int width = listWidth;
        int gap = gap(width);
        int outer = peek(width) + gap;
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        // Outer margin peek + gap, 80 for a 1000 px list, centres the end cards. Inner edges take
        // gap / 2 each, so neighbours sit a full gap apart.
        int left = position == 0 ? outer : gap / 2;
        int right = position == itemCount - 1 ? outer : gap / 2;
        // Only sets the params when the margins change, which avoids a needless layout request on
        // rebind.
        if (lp.leftMargin != left || lp.rightMargin != right) {
            lp.setMargins(left, lp.topMargin, right, lp.bottomMargin);
            itemView.setLayoutParams(lp);
        }
    }

    private static int peek(int width) {
        // Integer division truncates: a 1080 px list gives 64, not 64.8.
        return width * PEEK_PER_MILLE / 1000;
    }

    private static int gap(int width) {
        return width * GAP_PER_MILLE / 1000;
    }
}
