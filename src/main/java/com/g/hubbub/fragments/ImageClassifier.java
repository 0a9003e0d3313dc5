package com.g.hubbub.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.g.hubbub.objectRecognition.ObjectRecognition;
import com.g.hubbub.standin.ImageModelRuntime;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Names what a camera frame shows. Its labels are those of the discover objects in the asset
 * object_recognition_data.json; classify gives the labels the frame scores for, best first.
 */
public class ImageClassifier {

    private static final String TAG = "ImageClassifier";
    private static final String LABELS_ASSET = "object_recognition_data.json";
    // Labels scoring below this share of the frame are left out.
    private static final float THRESHOLD = 0.1f;

    public List<String> labels;
    public ImageModelRuntime runtime;

    public ImageClassifier(Activity activity) throws IOException {
        labels = loadLabels(activity);
        runtime = new ImageModelRuntime(labels.size());
        Log.d(TAG, "Created an image classifier with " + labels.size() + " labels.");
    }

    // The distinct labels of the asset's entries, in the asset's order.
    public static List<String> loadLabels(Activity activity) throws IOException {
        List<String> labels = new ArrayList<>();
        try (InputStream is = activity.getAssets().open(LABELS_ASSET);
             Reader reader = new InputStreamReader(is, StandardCharsets.UTF_8)) {
            Type type = new TypeToken<ArrayList<ObjectRecognition>>() {
            }.getType();
            ArrayList<ObjectRecognition> entries = new Gson().fromJson(reader, type);
            if (entries != null) {
                for (ObjectRecognition entry : entries) {
                    String label = entry.getLabel() != null ? entry.getLabel().trim() : "";
                    if (!TextUtils.isEmpty(label) && !labels.contains(label)) {
                        labels.add(label);
                    }
                }
            }
        } catch (JsonParseException e) {
            throw new IOException("Unreadable " + LABELS_ASSET, e);
        }
        return labels;
    }

    /**
     * The labels the frame scores at least THRESHOLD for, best first. Empty (never null) for no
     * frame or after close.
     */
    public synchronized List<String> classify(Bitmap bitmap) {
        List<String> result = new ArrayList<>();
        if (bitmap == null || runtime == null) {
            return result;
        }
        final float[] scores = runtime.run(bitmap);
        Integer[] order = new Integer[scores.length];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        Arrays.sort(order, (a, b) -> Float.compare(scores[b], scores[a]));
        for (int index : order) {
            if (scores[index] >= THRESHOLD) {
                result.add(labels.get(index));
            }
        }
        return result;
    }

    public synchronized void close() {
        if (runtime != null) {
            runtime.close();
            runtime = null;
        }
    }
}
