/*
 * Builds one child view per adapter item, replacing all earlier children. Each child gets a click
 * listener that reports the view, its position and this layout to the OnTagClickListener.
 */
package com.g.hubbub.custom_views.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A FlowLayout filled from a TagAdapter; a tap on a tag is reported to the OnTagClickListener.
 */
public class TagFlowLayout extends FlowLayout {

    private static final String TAG = "TagFlowLayout";

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public TagAdapter tagAdapter;
    public OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter adapter) {
        tagAdapter = adapter;
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each lambda keeps its own copy of the index, which is the item's position in this
            // set of views.
            final int position = i;
            View tagView = adapter.getView(this, i, adapter.getItem(i));
            tagView.setOnClickListener(v -> {
                // The listener is read at tap time, so one set after setAdapter still gets taps;
                // with none set, taps do nothing.
                if (onTagClickListener != null) {
                    onTagClickListener.onTagClick(v, position, TagFlowLayout.this);
                }
            });
            addView(tagView);
        }
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }
}
