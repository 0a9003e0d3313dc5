package com.g.hubbub.wrappers;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The app's button: its text is shown as written (no forced capitals); the screens set its
 * colours and background.
 */
public class HHButton extends AppCompatButton {

    private static final String TAG = "HHButton";

    public HHButton(Context context) {
        // Buttons built in code go through the two-argument constructor, so they also lose the
        // forced capitals.
        this(context, null);
    }

    public HHButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is set after super, so it wins over textAllCaps from the theme or the layout's
        // attributes.
        setAllCaps(false);
    }
}
