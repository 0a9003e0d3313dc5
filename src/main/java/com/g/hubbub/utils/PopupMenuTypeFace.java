package com.g.hubbub.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A span that draws popup menu titles in the app's typeface. style is a Typeface style
 * (Typeface.BOLD, ...); a negative style keeps the typeface as it is.
 */
public class PopupMenuTypeFace extends TypefaceSpan {

    public Typeface typeface;

    public PopupMenuTypeFace(String family, Typeface typeface, int style) {
        super(family);
        // Typeface.create gives a styled copy. A null typeface stays null, and applyTypeface then
        // leaves the paint's typeface as it was.
        this.typeface = typeface != null && style >= 0 ? Typeface.create(typeface, style) : typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // Drawing and measuring use the same typeface, so measured widths match the drawn text.
        applyTypeface(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint);
    }

    public final void applyTypeface(Paint paint) {
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
    }
}
