package com.g.hubbub.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing for a horizontal list: space after every item, and a side margin before the first and
 * after the last one.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    public int space;
    public int sideSpace;

    public SpaceItemDecoration(int space, int sideSpace) {
        this.space = space;
        this.sideSpace = sideSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // This is RecyclerView.NO_POSITION (-1) for a view being removed. Such a view gets no left
        // margin.
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        outRect.left = position == 0 ? sideSpace : 0;
        // Example: 3 items, space 8, sideSpace 16 give 16/8, 0/8 and 0/16 (left/right). A single
        // item gets 16 on both sides.
        outRect.right = position == count - 1 ? sideSpace : space;
    }
}
