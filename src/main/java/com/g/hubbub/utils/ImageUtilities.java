/*
 * Loads round profile pictures with Glide, builds a JPEG thumbnail from a video's first frame with
 * an optional overlay, and turns an image file into a small base64 JPEG. The bordered profile
 * variant paints a white oval behind the view and pads it, then delegates to the plain variant, so
 * the ring shows around the cropped picture.
 */
package com.g.hubbub.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.util.Base64;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image helpers: profile pictures, video thumbnails and small base64 previews.
 */
public class ImageUtilities {

    private static final String TAG = "ImageUtilities";
    /**
     * Bound used for downsampling: the decoded preview's longer side stays below twice this value.
     */
    private static final int BASE64_MAX_SIDE = 200;

    // A round profile picture of sizePx (or the given dimensions when sizePx is 0).
    public static void displayProfileImage(Context context, ImageView imageView, int sizePx, String url, int widthDimen, int heightDimen) {
        // A sizePx above zero sets both sides; otherwise the two dimension resources give the
        // width and height.
        int width = sizePx > 0 ? sizePx : context.getResources().getDimensionPixelSize(widthDimen);
        int height = sizePx > 0 ? sizePx : context.getResources().getDimensionPixelSize(heightDimen);
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions().override(width, height).circleCrop())
                .into(imageView);
    }

    // The same with a white ring of borderDp around the picture.
    public static void displayProfileImage(Context context, ImageView imageView, int sizePx, String url, int widthDimen, int heightDimen, int borderDp) {
        // The border is given in dp and turned into pixels for the padding.
        int border = ToolsAndFunctions.dip2px(context, borderDp);
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        ring.setColor(Color.WHITE);
        imageView.setBackground(ring);
        imageView.setPadding(border, border, border, border);
        displayProfileImage(context, imageView, sizePx, url, widthDimen, heightDimen);
    }

    /**
     * Writes a JPEG thumbnail of the video's first frame (with the overlay drawn on top when its
     * file exists) to thumbnailPath. Returns thumbnailPath, or null when no frame could be read.
     */
    public static String createThumbnailForVideoPost(String videoPath, String overlayPath, String thumbnailPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap frame;
        try {
            retriever.setDataSource(videoPath);
            // Time 0 asks for a frame at the very start; a bad path or unreadable video makes the
            // retriever throw, which is turned into a null frame.
            frame = retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            frame = null;
        } finally {
            try {
                // The retriever is released whether or not a frame was read.
                retriever.release();
            } catch (IOException e) {
                // nothing left to free
            }
        }
        if (frame == null) {
            return null;
        }
        // A mutable ARGB copy is needed because a Canvas can only draw onto a mutable bitmap.
        Bitmap thumbnail = frame.copy(Bitmap.Config.ARGB_8888, true);
        if (overlayPath != null && new File(overlayPath).exists()) {
            Bitmap overlay = BitmapFactory.decodeFile(overlayPath);
            if (overlay != null) {
                // The overlay is stretched to cover the whole frame, whatever its own size.
                new Canvas(thumbnail).drawBitmap(overlay, null, new Rect(0, 0, thumbnail.getWidth(), thumbnail.getHeight()), null);
            }
        }
        try (FileOutputStream out = new FileOutputStream(thumbnailPath)) {
            // The thumbnail is written as JPEG at quality 85; a failed write returns null instead
            // of the path.
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (IOException e) {
            return null;
        }
        return thumbnailPath;
    }

    // A small JPEG preview of the image file as base64, or null.
    public static String getBase64ImageFromPath(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        // The sample doubles until one more halving would bring the longer side under
        // BASE64_MAX_SIDE: a 1000-pixel side gives sample 4 and a 250-pixel decode, and an
        // unreadable file keeps sample 1.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= BASE64_MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A file that is not a decodable image ends here with null.
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
        // NO_WRAP keeps the base64 text on one line.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
