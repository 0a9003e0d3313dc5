// Stand-in for co.revely.gradient.RevelyGradient (not served). Only the chain the app calls:
// RevelyGradient.sweep().colors(int[]).alpha(float).onBackgroundOf(View), which really sets a
// sweep gradient drawable of those colours and that opacity as the view's background.
package co.revely.gradient;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class RevelyGradient {

    public int gradientType;
    public int[] colors;
    public float alpha = 1f;

    public RevelyGradient(int gradientType) {
        this.gradientType = gradientType;
    }

    public static RevelyGradient sweep() {
        return new RevelyGradient(GradientDrawable.SWEEP_GRADIENT);
    }

    public RevelyGradient colors(int[] colors) {
        this.colors = colors;
        return this;
    }

    // Opacity from 0 to 1.
    public RevelyGradient alpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public GradientDrawable onBackgroundOf(View view) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setGradientType(gradientType);
        if (colors != null && colors.length > 1) {
            drawable.setColors(colors);
        } else if (colors != null && colors.length == 1) {
            drawable.setColor(colors[0]);
        }
        drawable.setAlpha(Math.round(Math.max(0f, Math.min(1f, alpha)) * 255));
        view.setBackground(drawable);
        return drawable;
    }
}
