/*
 * Gives each list item offsets along the scroll direction. The first item gets the edge padding
 * before it and the last item gets it after it; every other side gets half the gap, so two
 * neighbours add up to one full gap.
 */
package com.g.hubbub.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.g.hubbub.R;

/**
 * Padding for a list: an edge margin before the first and after the last item, and a gap
 * between items, along the list's direction.
 */
public class ListPaddingDecoration extends RecyclerView.ItemDecoration {

    public int edgePadding;
    public int itemGap;

    public ListPaddingDecoration(Context context) {
        // Dimensions are read once in pixels and cast to int, dropping any fraction.
        edgePadding = (int) context.getResources().getDimension(R.dimen.list_padding_edge);
        itemGap = (int) context.getResources().getDimension(R.dimen.list_padding_gap);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        // With a gap of 16, item 3 of 10 gets 8 before and 8 after; a single item gets the edge
        // padding on both sides.
        int before = position == 0 ? edgePadding : itemGap / 2;
        int after = position == count - 1 ? edgePadding : itemGap / 2;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Only a vertical LinearLayoutManager uses top and bottom; any other layout manager,
        // including horizontal ones, gets left and right.
        if (layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.VERTICAL) {
            outRect.top = before;
            outRect.bottom = after;
        } else {
            outRect.left = before;
            outRect.right = after;
        }
    }
}
