package com.g.hubbub.custom_views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image used as a button (e.g. a back arrow): clickable, and dimmed while pressed or disabled.
 */
public class ActionImageView extends AppCompatImageView {

    private static final String TAG = "ActionImageView";
    private static final float PRESSED_ALPHA = 0.5f;

    public ActionImageView(Context context) {
        this(context, null);
    }

    public ActionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable so the view takes touches and reaches the pressed state even before a click
        // listener is set.
        setClickable(true);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Runs on every press or enable change, so the dimming follows the state; a disabled image
        // looks the same as a pressed one.
        setAlpha(isPressed() || !isEnabled() ? PRESSED_ALPHA : 1f);
    }
}
