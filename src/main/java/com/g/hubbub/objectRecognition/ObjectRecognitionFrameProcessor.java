/*
 * Classifies camera preview frames at most once per CLASSIFY_INTERVAL_MS. It turns an NV21 frame
 * into an upright Bitmap by way of JPEG, runs the ImageClassifier on it, and reports the labels or
 * an error to the listener. The throttle time is stamped before any work is done, so a failed
 * frame also starts a new interval. Listener calls happen on whatever thread calls process.
 */
package com.g.hubbub.objectRecognition;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;

import androidx.annotation.NonNull;

import com.g.hubbub.fragments.ImageClassifier;
import com.otaliastudios.cameraview.frame.Frame;
import com.otaliastudios.cameraview.frame.FrameProcessor;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * A camera preview frame processor: classifies a frame about once a second and hands the labels
 * found (best first) to its listener. It runs on the camera's frame thread.
 */
public class ObjectRecognitionFrameProcessor implements FrameProcessor {

    private static final String TAG = "ObjectRecognitionFP";
    // Frames arriving sooner than this after the last classified one are skipped
    public static final long CLASSIFY_INTERVAL_MS = 1000;

    public interface ObjectRecognitionProcessorInterface {
        void onSuccess(List<String> labels);

        void onError();
    }

    private final ImageClassifier imageClassifier;
    private final ObjectRecognitionProcessorInterface listener;
    /**
     * Starting at 0 lets the first frame through, since now minus 0 is far above the interval.
     */
    private long lastClassifiedAt = 0;

    public ObjectRecognitionFrameProcessor(ImageClassifier imageClassifier, ObjectRecognitionProcessorInterface listener) {
        this.imageClassifier = imageClassifier;
        this.listener = listener;
    }

    @Override
    public void process(@NonNull Frame frame) {
        long now = System.currentTimeMillis();
        if (now - lastClassifiedAt < CLASSIFY_INTERVAL_MS) {
            return;
        }
        // Stamped before conversion and classification. A frame handled at 10500 ms makes every
        // frame up to 11499 ms return at once, whether or not this one succeeds.
        lastClassifiedAt = now;

        try {
            Bitmap bitmap = toBitmap(frame);
            if (bitmap == null) {
                listener.onError();
                return;
            }
            List<String> labels = imageClassifier.classify(bitmap);
            // The bitmap is recycled right after classify, so the classifier must not keep it.
            bitmap.recycle();
            listener.onSuccess(labels);
        } catch (Exception e) {
            Log.e(TAG, "Frame not classified: " + e.getMessage());
            listener.onError();
        }
    }

    // An NV21 preview frame as an upright bitmap; null for other frame formats
    public static Bitmap toBitmap(Frame frame) {
        // Only frames that carry a byte array in NV21 are handled; any other format returns null,
        // which process reports as onError.
        if (frame.getDataClass() != byte[].class || frame.getFormat() != ImageFormat.NV21) {
            return null;
        }
        byte[] data = frame.getData();
        int width = frame.getSize().getWidth();
        int height = frame.getSize().getHeight();

        YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // BitmapFactory cannot decode raw NV21, so the whole frame is first compressed to JPEG at
        // quality 90 and then decoded.
        yuvImage.compressToJpeg(new Rect(0, 0, width, height), 90, out);
        byte[] jpeg = out.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);

        int rotation = frame.getRotationToUser();
        // getRotationToUser gives degrees. A 90 rotation swaps the width and height of the result.
        // The unrotated bitmap is recycled because createBitmap with a non-identity matrix returns
        // a new bitmap.
        if (bitmap != null && rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            bitmap = rotated;
        }
        return bitmap;
    }
}
