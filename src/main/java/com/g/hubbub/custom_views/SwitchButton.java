/*
 * Draws a track whose colour blends from the unchecked to the checked colour as thumbFraction goes
 * from 0 to 1, with a white, optionally shadowed thumb at the matching point between the track's
 * rounded ends. The checked state flips only in toggle, which moves thumbFraction with a 200 ms
 * animation or at once and then notifies the listener; setChecked and taps both go through toggle.
 * A tap counts only when the finger lifts inside the view, which then runs performClick. The
 * wanted size comes from dimension resources, adjusted by the parent's measure spec.
 */
package com.g.hubbub.custom_views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.g.hubbub.R;

/**
 * An on/off switch: a rounded track with a round thumb. A tap toggles it; every change of state
 * is reported to the OnCheckedChangeListener.
 */
public class SwitchButton extends View {

    private static final String TAG = "SwitchButton";
    private static final int ANIMATION_MILLIS = 200;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    /**
     * Changed only through toggle, which also moves thumbFraction and notifies the listener.
     */
    public boolean checked = false;
    /**
     * Whether setChecked and the no-argument toggle animate the thumb.
     */
    public boolean enableEffect = true;
    public boolean shadowEffect = true;
    // Thumb position: 0 is off (left), 1 is on (right).
    public float thumbFraction = 0;
    public ValueAnimator animator;
    public OnCheckedChangeListener onCheckedChangeListener;
    public Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF trackBounds = new RectF();
    public int checkedColor;
    public int uncheckedColor;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkedColor = getResources().getColor(R.color.switch_button_checked);
        uncheckedColor = getResources().getColor(R.color.switch_button_unchecked);
        thumbPaint.setColor(Color.WHITE);
        // The thumb has a shadow from the start; setShadowEffect(false) removes it.
        setShadowEffect(true);
        setClickable(true);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Asking for the state it already has does nothing and does not notify the listener.
        if (this.checked == checked) {
            return;
        }
        // Goes through toggle, so the listener is called for setChecked as well as for taps.
        toggle(enableEffect);
    }

    public void toggle() {
        toggle(enableEffect);
    }

    // Flips the state, moving the thumb with or without animation.
    public void toggle(boolean animate) {
        checked = !checked;
        float target = checked ? 1f : 0f;
        if (animator != null) {
            // Cancelling leaves thumbFraction where the old animation stopped, and the new
            // animation starts from there, so a quick second tap reverses from midway.
            animator.cancel();
        }
        if (animate) {
            animator = ValueAnimator.ofFloat(thumbFraction, target);
            animator.setDuration(ANIMATION_MILLIS);
            animator.addUpdateListener(animation -> {
                thumbFraction = (float) animation.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            thumbFraction = target;
            invalidate();
        }
        // The listener is called at once, before any animation finishes.
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    public void setEnableEffect(boolean enableEffect) {
        this.enableEffect = enableEffect;
    }

    public void setShadowEffect(boolean shadowEffect) {
        this.shadowEffect = shadowEffect;
        if (shadowEffect) {
            float radius = 2 * getResources().getDisplayMetrics().density;
            // A 2dp blur shifted down by 1dp, which is 4 and 2 pixels at density 2.
            thumbPaint.setShadowLayer(radius, 0, radius / 2, 0x55000000);
        } else {
            thumbPaint.clearShadowLayer();
        }
        invalidate();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) getResources().getDimension(R.dimen.switch_button_width);
        int height = (int) getResources().getDimension(R.dimen.switch_button_height);
        // resolveSize keeps the resource size unless the spec is EXACTLY, or is AT_MOST with a
        // smaller limit.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled switch does not consume touches, so they pass on to its parent.
            return false;
        }
        // Only a lift inside the bounds counts, so dragging off the view before lifting cancels
        // the tap.
        if (event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= 0 && event.getX() <= getWidth()
                && event.getY() >= 0 && event.getY() <= getHeight()) {
            performClick();
        }
        // Returning true for ACTION_DOWN keeps the later move and up events coming to this view.
        return true;
    }

    @Override
    public boolean performClick() {
        toggle();
        // toggle runs before super.performClick, so a click listener sees the new state.
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The track is inset by 3dp on every side, and the thumb's radius is half an inset smaller
        // than the track's half height.
        float inset = 3 * getResources().getDisplayMetrics().density;
        trackBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        float radius = trackBounds.height() / 2;
        trackPaint.setColor(blend(uncheckedColor, checkedColor, thumbFraction));
        // setColor has just reset the alpha; a disabled switch draws its track at half alpha.
        trackPaint.setAlpha(isEnabled() ? 255 : 128);
        canvas.drawRoundRect(trackBounds, radius, radius, trackPaint);

        float thumbRadius = radius - inset / 2;
        // The thumb's centre travels between the centres of the track's two rounded ends, so at
        // fraction 0.5 it sits midway.
        float left = trackBounds.left + radius;
        float right = trackBounds.right - radius;
        canvas.drawCircle(left + (right - left) * thumbFraction, trackBounds.centerY(), thumbRadius, thumbPaint);
    }

    public static int blend(int from, int to, float fraction) {
        // Each channel is interpolated linearly and the result is fully opaque: halfway from black
        // to white gives rgb(127, 127, 127).
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * fraction);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * fraction);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction);
        return Color.rgb(r, g, b);
    }
}
