/*
 * A plain ScrollView subclass whose only constructor is the one that layout XML inflation calls.
 */
package com.g.hubbub.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The hub page's scrolling column.
 */
public class LockableScrollView extends ScrollView {

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
