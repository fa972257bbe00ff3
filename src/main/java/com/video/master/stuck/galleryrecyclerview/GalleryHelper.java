package com.video.master.stuck.galleryrecyclerview;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gallery behaviour of a horizontal RecyclerView: every swipe settles one card in the middle, the
 * cards beside it are drawn smaller, and the list opens on the initial position.
 */
public class GalleryHelper {
    private static final float SIDE_SCALE = 0.9f;
    private int initialPosition;

    public void setInitialPosition(int position) {
        initialPosition = position;
    }

    public void attachToRecyclerView(final RecyclerView recyclerView, final LinearLayoutManager manager) {
        // The snap helper settles one item per fling with its centre on the list's centre.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Rescales on every scroll step so each card's height follows its distance from
                // the centre.
                scaleChildren(view);
            }
        });
        // Scrolls first so the initial card gets laid out; the posted block runs after that
        // layout.
        manager.scrollToPosition(initialPosition);
        recyclerView.post(() -> {
            // Null when the card was not laid out; then only the scaling is applied.
            View card = manager.findViewByPosition(initialPosition);
            if (card != null) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) card.getLayoutParams();
                // The offset positions the item's outer edge, margin included, so the left margin
                // is taken off to centre the card itself. List 1080, card 900, margin 40: (1080 -
                // 900) / 2 - 40 = 50.
                manager.scrollToPositionWithOffset(initialPosition, (recyclerView.getWidth() - card.getWidth()) / 2 - lp.leftMargin);
            }
            scaleChildren(recyclerView);
        });
    }

    /** A card in the middle keeps its size; one a full card width away is drawn at SIDE_SCALE. */
    private static void scaleChildren(RecyclerView recyclerView) {
        float center = recyclerView.getWidth() / 2f;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            // Skips unmeasured children, whose zero width would divide by zero below.
            if (child.getWidth() == 0) {
                continue;
            }
            // Distance is measured in card widths and capped at 1. A card whose centre is half a
            // width off gives 0.5, so its scale is 0.95.
            float distance = Math.min(1f, Math.abs(child.getLeft() + child.getWidth() / 2f - center) / child.getWidth());
            float scale = 1f - (1f - SIDE_SCALE) * distance;
            // Only the height is scaled, so horizontal spacing and snapping stay the same.
            child.setScaleY(scale);
        }
    }
}
