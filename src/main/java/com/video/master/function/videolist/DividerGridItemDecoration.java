package com.video.master.function.videolist;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing between the items of a grid or list laid out in spans, with optional spacing on the
 * outer edges. Across the spans every item gets the same share of the row, so all cells keep one
 * size. Horizontal lists run along x: left and right are then the ends of the list, top and bottom
 * the outer sides of the spans.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int spanCount;
    private final boolean horizontal;
    private final boolean drawLeft;
    private final boolean drawTop;
    private final boolean drawRight;
    private final boolean drawBottom;
    private final boolean drawInnerDivider;
    private final int maxCount;

    private DividerGridItemDecoration(Builder builder) {
        spacing = builder.spacing;
        // A span count below 1 becomes 1, so the divisions below never divide by zero.
        spanCount = Math.max(1, builder.spanCount);
        horizontal = builder.horizontal;
        drawLeft = builder.drawLeft;
        drawTop = builder.drawTop;
        drawRight = builder.drawRight;
        drawBottom = builder.drawBottom;
        drawInnerDivider = builder.drawInnerDivider;
        maxCount = builder.maxCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views being removed have no adapter position and get no offsets.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Only the last-line test uses the capped count; items past maxCount get no end edge.
        int count = Math.min(state.getItemCount(), maxCount);
        int inner = drawInnerDivider ? spacing : 0;

        // Cross axis: the spans of one line share the line so that each cell is equally wide.
        int crossStartEdge = (horizontal ? drawTop : drawLeft) ? spacing : 0;
        int crossEndEdge = (horizontal ? drawBottom : drawRight) ? spacing : 0;
        int span = position % spanCount;
        // Example: spacing 10, 3 spans, both edges, inner on: share = (10+10+2·10)/3 = 13. Spans
        // get start/end 10/3, 7/6, 4/9: gaps of 10, and each cell gives up 13. The remainder lost
        // to integer division leaves the last outer edge at 9.
        int share = (crossStartEdge + crossEndEdge + (spanCount - 1) * inner) / spanCount;
        int crossStart = crossStartEdge + span * (inner - share);
        int crossEnd = share - crossStart;

        // Main axis: spacing before every line but the first, edges before the first and after the
        // last line.
        int line = position / spanCount;
        // Math.max keeps lastLine at 0 for an empty list; with one span, count 0 would give -1.
        int lastLine = (Math.max(count, 1) - 1) / spanCount;
        boolean mainStartEdge = horizontal ? drawLeft : drawTop;
        boolean mainEndEdge = horizontal ? drawRight : drawBottom;
        // The first line takes the start edge in place of the inner spacing.
        int mainStart = line == 0 ? (mainStartEdge ? spacing : 0) : inner;
        int mainEnd = line == lastLine && mainEndEdge ? spacing : 0;

        if (horizontal) {
            outRect.set(mainStart, crossStart, mainEnd, crossEnd);
        } else {
            outRect.set(crossStart, mainStart, crossEnd, mainEnd);
        }
    }

    public static class Builder {
        private int spacing;
        private int spanCount = 1;
        private boolean horizontal;
        private boolean drawLeft;
        private boolean drawTop;
        private boolean drawRight;
        private boolean drawBottom;
        /**
         * Inner spacing is on and the item count uncapped unless set.
         */
        private boolean drawInnerDivider = true;
        private int maxCount = Integer.MAX_VALUE;

        public Builder setSpacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        public Builder setSpanCount(int spanCount) {
            this.spanCount = spanCount;
            return this;
        }

        public Builder setHorizontal(boolean horizontal) {
            this.horizontal = horizontal;
            return this;
        }

        public Builder setDrawLeft(boolean drawLeft) {
            this.drawLeft = drawLeft;
            return this;
        }

        public Builder setDrawTop(boolean drawTop) {
            this.drawTop = drawTop;
            return this;
        }

        public Builder setDrawRight(boolean drawRight) {
            this.drawRight = drawRight;
            return this;
        }

        public Builder setDrawBottom(boolean drawBottom) {
            this.drawBottom = drawBottom;
            return this;
        }

        /**
         * Left and right edges together.
         */
        public Builder setShowEdges(boolean showEdges) {
            // Sets left and right whatever the orientation; in a horizontal list these are the
            // ends of the list.
            this.drawLeft = showEdges;
            this.drawRight = showEdges;
            return this;
        }

        public Builder setDrawInnerDivider(boolean drawInnerDivider) {
            this.drawInnerDivider = drawInnerDivider;
            return this;
        }

        /**
         * Caps the item count used to find the last line, for adapters that report a huge count.
         */
        public Builder setMaxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public DividerGridItemDecoration build() {
            return new DividerGridItemDecoration(this);
        }
    }
}
