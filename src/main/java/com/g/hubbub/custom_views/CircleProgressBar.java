/*
 * Draws a faded full ring with an arc over it whose sweep is progress out of 100, starting at the
 * top. Progress is set directly by setProgress or driven by startAnimation, whose ValueAnimator
 * writes progress on each frame and redraws. The animator field holds only the current animation:
 * each animation's end listener clears that field only while it still points at itself, and calls
 * the completion interface only when that run was not cancelled. Detaching from the window cancels
 * any running animation.
 */
package com.g.hubbub.custom_views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A ring that fills clockwise from the top. startAnimation(ms) fills it over that time and then
 * tells the OnProgressCompleteInterface; cancelAnimation stops it without telling.
 */
public class CircleProgressBar extends View {

    private static final String TAG = "CircleProgressBar";
    /**
     * onDraw scales progress against this value, so 25 sweeps 90 degrees.
     */
    private static final int MAX_PROGRESS = 100;
    // The ring behind the arc is drawn faded, so an arc of the same colour still shows.
    private static final int BACKGROUND_ALPHA = 0x66;

    public interface OnProgressCompleteInterface {
        void onProgressComplete();
    }

    public Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF arcBounds = new RectF();
    public float progress = 0;
    public ValueAnimator animator;
    public OnProgressCompleteInterface onProgressCompleteInterface;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 4dp stroke, so 8 pixels at density 2; onDraw insets the oval by half of it so the
        // stroke isn't cut off at the view's edges.
        float strokeWidth = 4 * getResources().getDisplayMetrics().density;
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        // Default colours, applied through setColor so the background ring is faded too.
        setColor(Color.RED, Color.WHITE);
    }

    public void setOnProgressCompleteInterface(OnProgressCompleteInterface listener) {
        onProgressCompleteInterface = listener;
    }

    // Colour of the filled arc and of the ring behind it.
    public void setColor(int progressColor, int backgroundColor) {
        progressPaint.setColor(progressColor);
        backgroundPaint.setColor(backgroundColor);
        // setColor also sets the alpha, so the alpha is set after it. The colour's own alpha is
        // scaled by 0x66/255: opaque white (255) becomes 102, and white at alpha 128 becomes 51.
        backgroundPaint.setAlpha(BACKGROUND_ALPHA * Color.alpha(backgroundColor) / 255);
        invalidate();
    }

    // Progress from 0 to 100.
    public void setProgress(int value) {
        // Out-of-range values are clamped: -5 becomes 0 and 150 becomes 100.
        progress = Math.max(0, Math.min(MAX_PROGRESS, value));
        invalidate();
    }

    // Fills the ring from its current progress to full over the given time.
    public void startAnimation(int durationMillis) {
        // Any running animation is cancelled first, so its listener sees the cancel and does not
        // report completion.
        cancelAnimation();
        // The fill starts from the current progress, so at 40 with 1000 ms the remaining 60 fill
        // linearly over one second.
        final ValueAnimator newAnimator = ValueAnimator.ofFloat(progress, MAX_PROGRESS);
        newAnimator.setDuration(durationMillis);
        newAnimator.setInterpolator(new LinearInterpolator());
        newAnimator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        newAnimator.addListener(new AnimatorListenerAdapter() {
            // Kept per animation: cancel is followed by onAnimationEnd, so onAnimationEnd needs
            // this flag to tell a finished run from a cut-short one.
            boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When a newer animation has replaced this one, the field is left pointing at the
                // newer one.
                if (animator == newAnimator) {
                    animator = null;
                }
                if (!cancelled && onProgressCompleteInterface != null) {
                    onProgressCompleteInterface.onProgressComplete();
                }
            }
        });
        animator = newAnimator;
        newAnimator.start();
    }

    public void cancelAnimation() {
        if (animator != null) {
            ValueAnimator running = animator;
            // The field is cleared before cancel(), so the end listener, which runs during cancel,
            // leaves the field alone.
            animator = null;
            running.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animation stops redrawing a view that is no longer shown, and completion is not
        // reported for it.
        cancelAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = progressPaint.getStrokeWidth() / 2;
        arcBounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawOval(arcBounds, backgroundPaint);
        // -90 puts the start at the top, and the sweep grows clockwise: progress 50 draws a half
        // ring.
        canvas.drawArc(arcBounds, -90, 360 * progress / MAX_PROGRESS, false, progressPaint);
    }
}
