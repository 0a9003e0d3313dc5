// Stand-in for com.github.mmin18.widget.RealtimeBlurView (not served). Before each frame it draws
// the window's content behind its own area (what is drawn before it) into a small bitmap, blurs
// that bitmap (box blur) and draws it over its area, topped with a translucent white tint; it
// redraws itself only when what is behind it changed. The app only shows and hides it.
package com.github.mmin18.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.Arrays;

public class RealtimeBlurView extends View {

    // The content is drawn at 1/DOWNSAMPLE of its size before blurring.
    private static final int DOWNSAMPLE = 4;
    /**
     * This is a fixed box radius in downsampled pixels. The library blurs with a Gaussian whose
     * radius is set in dp.
     */
    private static final int BLUR_RADIUS = 3;
    private static final int OVERLAY_COLOR = 0xAAFFFFFF;

    public Bitmap blurredBitmap;
    public int[] pixels;
    public int[] buffer;
    public int[] shownPixels;
    public boolean rendering = false;
    // Thrown by draw() while capturing, to stop drawing the views in front of this one.
    private static final RuntimeException STOP_DRAWING = new RuntimeException("stop");
    public Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public Rect source = new Rect();
    public Rect destination = new Rect();

    public final ViewTreeObserver.OnPreDrawListener preDrawListener = () -> {
        if (isShown()) {
            captureBehind();
        }
        return true;
    };

    public RealtimeBlurView(Context context) {
        this(context, null);
    }

    public RealtimeBlurView(Context context, AttributeSet attrs) {
        // The radius, downsampling and overlay colour attributes are ignored here. The library
        // reads them from attrs.
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        super.onDetachedFromWindow();
    }

    public final View getContentRoot() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity && ((Activity) context).getWindow() != null) {
            return ((Activity) context).getWindow().getDecorView();
        }
        return getRootView();
    }

    // Draws what lies behind this view into the small bitmap and blurs it.
    public final void captureBehind() {
        int width = Math.max(1, getWidth() / DOWNSAMPLE);
        int height = Math.max(1, getHeight() / DOWNSAMPLE);
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (blurredBitmap == null || blurredBitmap.getWidth() != width || blurredBitmap.getHeight() != height) {
            blurredBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            pixels = new int[width * height];
            buffer = new int[width * height];
            shownPixels = null;
        }
        View root = getContentRoot();
        int[] rootLocation = new int[2];
        int[] ownLocation = new int[2];
        root.getLocationOnScreen(rootLocation);
        getLocationOnScreen(ownLocation);

        blurredBitmap.eraseColor(0);
        Canvas canvas = new Canvas(blurredBitmap);
        canvas.scale(1f / DOWNSAMPLE, 1f / DOWNSAMPLE);
        canvas.translate(rootLocation[0] - ownLocation[0], rootLocation[1] - ownLocation[1]);
        // Drawing stops when it reaches this view, so neither it nor what lies in front of it
        // is blurred.
        rendering = true;
        try {
            root.draw(canvas);
        } catch (RuntimeException e) {
            if (e != STOP_DRAWING) {
                throw e;
            }
        } finally {
            rendering = false;
        }
        blurredBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        boxBlur(pixels, buffer, width, height, true);
        boxBlur(buffer, pixels, width, height, false);
        blurredBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (!Arrays.equals(pixels, shownPixels)) {
            shownPixels = pixels.clone();
            invalidate();
        }
    }

    // One pass of a box blur, along rows or along columns, from in to out.
    public static void boxBlur(int[] in, int[] out, int width, int height, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int k = Math.max(0, i - BLUR_RADIUS); k <= Math.min(length - 1, i + BLUR_RADIUS); k++) {
                    int pixel = horizontal ? in[line * width + k] : in[k * width + line];
                    a += pixel >>> 24;
                    r += (pixel >> 16) & 0xFF;
                    g += (pixel >> 8) & 0xFF;
                    b += pixel & 0xFF;
                    count++;
                }
                int index = horizontal ? line * width + i : i * width + line;
                out[index] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (rendering) {
            throw STOP_DRAWING;
        }
        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (blurredBitmap != null) {
            source.set(0, 0, blurredBitmap.getWidth(), blurredBitmap.getHeight());
            destination.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(blurredBitmap, source, destination, bitmapPaint);
        }
        canvas.drawColor(OVERLAY_COLOR);
    }
}
