package com.g.hubbub.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Overlaps the items of a horizontal row of profile pictures: every row after the first is pulled
 * left by the (negative) margin, in pixels. itemCount is the number of people; with visibleCount,
 * the row holds that many faces plus the "+N" bubble, which overlaps the same way.
 */
public class NegativeMarginItemDecorator extends RecyclerView.ItemDecoration {

    public int margin;
    public int itemCount;
    public int visibleCount;

    public NegativeMarginItemDecorator(int margin, int itemCount) {
        // No cap: every person is shown and there is no bubble.
        this(margin, itemCount, itemCount);
    }

    public NegativeMarginItemDecorator(int margin, int itemCount, int visibleCount) {
        this.margin = margin;
        this.itemCount = itemCount;
        this.visibleCount = visibleCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The row holds at most visibleCount faces plus one "+N" bubble.
        int rows = Math.min(itemCount, visibleCount + 1);
        // Position 0 keeps its place, and NO_POSITION (-1) is never shifted. For example,
        // itemCount 10 and visibleCount 3 give 4 rows, and rows 1 to 3 are pulled left.
        if (position > 0 && position < rows) {
            outRect.left = margin;
        }
    }
}
