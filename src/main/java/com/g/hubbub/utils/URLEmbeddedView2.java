package com.g.hubbub.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The area of the chat screen that holds the preview of a link being written; laid out as a
 * vertical column.
 */
public class URLEmbeddedView2 extends LinearLayout {

    public URLEmbeddedView2(Context context) {
        // Both constructors go through the same path, so views made in code and inflated ones get
        // the vertical orientation.
        this(context, null);
    }

    public URLEmbeddedView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super, so this overrides any android:orientation from XML.
        setOrientation(VERTICAL);
    }
}
