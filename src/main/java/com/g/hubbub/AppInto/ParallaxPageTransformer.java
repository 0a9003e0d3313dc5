package com.g.hubbub.AppInto;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves chosen views of a page at their own speed while the page slides, so they lag behind or
 * run ahead of the page. A factor of 0 leaves a view with the page; -1 holds it in place.
 */
public class ParallaxPageTransformer implements ViewPager.PageTransformer {

    private static final String TAG = "ParallaxPageTransformer";

    public List<ParallaxTransformInformation> viewsToParallax = new ArrayList<>();

    public ParallaxPageTransformer() {
    }

    public ParallaxPageTransformer addViewToParallax(ParallaxTransformInformation information) {
        viewsToParallax.add(information);
        return this;
    }

    @Override
    public void transformPage(View page, float position) {
        // Example: a page 1000 px wide at position 0.5 is 500 px right of rest. enterFactor -1
        // gives translationX -500, which holds the view still.
        int pageWidth = page.getWidth();

        for (ParallaxTransformInformation information : viewsToParallax) {
            // Looked up on each page every frame. A page without this id is skipped, so one
            // transformer serves pages with different layouts.
            View view = page.findViewById(information.viewId);
            if (view == null) {
                continue;
            }

            if (position <= -1 || position >= 1 || position == 0) {
                // Off screen or at rest: back in place
                view.setTranslationX(0);
            } else if (position < 0) {
                // Leaving to the left
                view.setTranslationX(position * pageWidth * information.exitFactor);
            } else {
                // Coming in from the right
                view.setTranslationX(position * pageWidth * information.enterFactor);
            }
        }
    }

    /**
     * One view of a page (by id) and its speed factors while the page comes in and goes out.
     */
    public static class ParallaxTransformInformation {

        public int viewId;
        public float enterFactor;
        public float exitFactor;

        public ParallaxTransformInformation(int viewId, float enterFactor, float exitFactor) {
            this.viewId = viewId;
            this.enterFactor = enterFactor;
            this.exitFactor = exitFactor;
        }
    }
}
