package com.g.hubbub.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.g.hubbub.R;

/**
 * A FrameLayout whose content fades out towards its edges. By default only the bottom edge
 * fades; setFadeSizes(top, left, bottom, right) sets each fade length in pixels (0 = no fade).
 */
public class FadingEdgeLayout extends FrameLayout {

    private static final String TAG = "FadingEdgeLayout";

    public int fadeTop;
    public int fadeLeft;
    public int fadeBottom;
    public int fadeRight;
    public Paint fadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FadingEdgeLayout(Context context) {
        this(context, null);
    }

    public FadingEdgeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // DST_IN keeps the children's pixels scaled by the gradient's alpha: transparent clears
        // them, and black leaves them as drawn.
        fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        fadeBottom = (int) getResources().getDimension(R.dimen.fading_edge_default_size);
    }

    public void setFadeSizes(int top, int left, int bottom, int right) {
        fadeTop = top;
        fadeLeft = left;
        fadeBottom = bottom;
        fadeRight = right;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // With nothing to fade or no size, children are drawn directly, without an offscreen
        // layer.
        if (width == 0 || height == 0 || fadeTop + fadeLeft + fadeBottom + fadeRight == 0) {
            super.dispatchDraw(canvas);
            return;
        }
        // The children are drawn into a layer, whose alpha is then cut down along each edge.
        int saved = canvas.saveLayer(0, 0, width, height, null);
        super.dispatchDraw(canvas);
        if (fadeTop > 0) {
            drawFade(canvas, 0, 0, width, fadeTop, 0, 0, 0, fadeTop);
        }
        if (fadeBottom > 0) {
            // With height 400 and fadeBottom 40, the rect spans 360 to 400. It is opaque at 360
            // and transparent at 400.
            drawFade(canvas, 0, height - fadeBottom, width, height, 0, height, 0, height - fadeBottom);
        }
        // Where two fades overlap at a corner, both alphas apply, so the corner fades more.
        if (fadeLeft > 0) {
            drawFade(canvas, 0, 0, fadeLeft, height, 0, 0, fadeLeft, 0);
        }
        if (fadeRight > 0) {
            drawFade(canvas, width - fadeRight, 0, width, height, width, 0, width - fadeRight, 0);
        }
        // Composites the faded layer onto the canvas; it must pair with saveLayer above.
        canvas.restoreToCount(saved);
    }

    // Fills the rect with a gradient from transparent at (x0,y0) to opaque at (x1,y1).
    public final void drawFade(Canvas canvas, int left, int top, int right, int bottom,
                               float x0, float y0, float x1, float y1) {
        // A new gradient per edge, since each edge has its own end points.
        fadePaint.setShader(new LinearGradient(x0, y0, x1, y1, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawRect(left, top, right, bottom, fadePaint);
    }
}
