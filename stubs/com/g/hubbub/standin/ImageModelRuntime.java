// Stand-in for the model runtime of the app's image classifier (no model or model runtime can be
// had here). It ranks labelCount classes from the frame's own pixels: the colour circle is cut
// into labelCount equal hue sectors, class i owning sector i, and a class scores the share of the
// frame's pixels whose hue falls in its sector, each pixel weighted by its saturation and
// brightness. So the frame decides the ranking; a grey, white or dark frame scores every class
// near 0.
package com.g.hubbub.standin;

import android.graphics.Bitmap;

public class ImageModelRuntime {

    private static final String TAG = "ImageModelRuntime";

    public int labelCount;
    public boolean closed = false;

    public ImageModelRuntime(int labelCount) {
        this.labelCount = labelCount;
    }

    // One score per class, each from 0 to 1, summing to at most 1.
    public float[] run(Bitmap frame) {
        float[] scores = new float[labelCount];
        if (closed || labelCount == 0 || frame == null) {
            return scores;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pixel : pixels) {
            int r = (pixel >> 16) & 0xFF;
            int g = (pixel >> 8) & 0xFF;
            int b = pixel & 0xFF;
            int max = Math.max(r, Math.max(g, b));
            int min = Math.min(r, Math.min(g, b));
            if (max == 0 || max == min) {
                continue;
            }
            float saturation = (max - min) / (float) max;
            float value = max / 255f;
            int sector = (int) (hue(r, g, b, max, min) / 360f * labelCount) % labelCount;
            scores[sector] += saturation * value;
        }
        for (int i = 0; i < labelCount; i++) {
            scores[i] /= pixels.length;
        }
        return scores;
    }

    // Hue in degrees, 0 to under 360.
    public static float hue(int r, int g, int b, int max, int min) {
        float delta = max - min;
        float h;
        if (max == r) {
            h = 60 * ((g - b) / delta);
        } else if (max == g) {
            h = 60 * ((b - r) / delta + 2);
        } else {
            h = 60 * ((r - g) / delta + 4);
        }
        return h < 0 ? h + 360 : h;
    }

    public void close() {
        closed = true;
    }
}
