package com.g.hubbub.activity;

import android.animation.Animator;
import android.os.Bundle;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of screens that open with a circular reveal: the content grows as a circle from the point
 * given in the extras "revealX"/"revealY" (pixels), or from the centre.
 */
public class CircleRevealActivity extends AppCompatActivity {

    private static final String TAG = "CircleRevealActivity";

    public static final String EXTRA_REVEAL_X = "revealX";
    public static final String EXTRA_REVEAL_Y = "revealY";
    public static final long REVEAL_DURATION = 400;

    public boolean revealShown;

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Only on a fresh start, not when the screen is restored
        if (savedInstanceState == null) {
            scheduleReveal();
        }
    }

    public final void scheduleReveal() {
        final View content = findViewById(android.R.id.content);
        if (content == null)
            return;

        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                revealContent(content);
            }
        });
    }

    public final void revealContent(View content) {
        if (revealShown || !content.isAttachedToWindow() || content.getWidth() == 0 || content.getHeight() == 0)
            return;

        revealShown = true;
        int centerX = getIntent().getIntExtra(EXTRA_REVEAL_X, content.getWidth() / 2);
        int centerY = getIntent().getIntExtra(EXTRA_REVEAL_Y, content.getHeight() / 2);
        float finalRadius = (float) Math.hypot(Math.max(centerX, content.getWidth() - centerX), Math.max(centerY, content.getHeight() - centerY));

        Animator reveal = ViewAnimationUtils.createCircularReveal(content, centerX, centerY, 0, finalRadius);
        reveal.setDuration(REVEAL_DURATION);
        reveal.start();
    }
}
