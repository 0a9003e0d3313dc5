/*
 * Reuses MailScanFragment's camera handling to show labels for what the camera sees. onCreateView
 * builds an ImageClassifier and attaches a frame processor to the camera, which reports label
 * lists to onSuccess on the camera's thread. onSuccess keeps at most MAX_LABELS of them and passes
 * the copy to showLabels on the UI thread. showLabels rebuilds the row list only when the labels
 * change, and a tapped row launches a Content through interfaceLaunchContent. If the classifier
 * cannot be built, no processor is added and the hint reports that detection is unavailable.
 */
package com.g.hubbub.fragments;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.g.hubbub.R;
import com.g.hubbub.flutterm.Content;
import com.g.hubbub.objectRecognition.ObjectRecognitionFrameProcessor;
import com.g.hubbub.utils.ToolsAndFunctions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The recognition / detection tab: the camera preview is classified about once a second
 * (ImageClassifier) and the best labels are listed; tapping one launches the content for it
 * through InterfaceLaunchContent. The camera handling is the mail scan tab's.
 */
public class ObjectDetectionFragment extends MailScanFragment implements ObjectRecognitionFrameProcessor.ObjectRecognitionProcessorInterface {

    private static final String TAG = "ObjectDetectionFragment";
    /**
     * requestCamera asks with this code and cameraRequestCode returns it, so both refer to the
     * same permission request.
     */
    public static final int RC_CAMERA_PERMISSION = 20241;
    public static final int MAX_LABELS = 5;
    /**
     * Type given to every Content launched from a label row.
     */
    public static final String CONTENT_TYPE_OBJECT = "object";

    public interface InterfaceLaunchContent {
        void launchContent(Content content);
    }

    public InterfaceLaunchContent interfaceLaunchContent;
    public LinearLayout labelList;
    public TextView hint;
    public ImageClassifier imageClassifier;
    /**
     * Labels now on screen, compared against each new result to avoid rebuilding an unchanged
     * list.
     */
    public List<String> shownLabels = new ArrayList<>();

    public void setInterfaceLaunchContent(InterfaceLaunchContent interfaceLaunchContent) {
        this.interfaceLaunchContent = interfaceLaunchContent;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_object_detection, container, false);
        cameraView = view.findViewById(R.id.objectDetectionCamera);
        labelList = view.findViewById(R.id.objectDetectionLabels);
        hint = view.findViewById(R.id.objectDetectionHint);
        // If the classifier fails to load, the camera preview still runs but no frames are
        // classified.
        try {
            imageClassifier = new ImageClassifier(getActivity());
            cameraView.addFrameProcessor(new ObjectRecognitionFrameProcessor(imageClassifier, this));
        } catch (IOException e) {
            ToolsAndFunctions.showLogs(TAG, "No image classifier: " + e.getMessage());
            hint.setText(R.string.frag_detection_unavailable);
        }
        return view;
    }

    @Override
    public void requestCamera() {
        requestPermissions(new String[]{Manifest.permission.CAMERA}, RC_CAMERA_PERMISSION);
    }

    @Override
    public int cameraRequestCode() {
        return RC_CAMERA_PERMISSION;
    }

    @Override
    public void onCameraDenied() {
        hint.setText(R.string.frag_camera_needed);
    }

    @Override
    public void onDestroyView() {
        // Frame processors are removed before the classifier is closed, so no further frame is
        // handed to a closed classifier.
        cameraView.clearFrameProcessors();
        super.onDestroyView();
        // Null when construction failed in onCreateView.
        if (imageClassifier != null)
            imageClassifier.close();
    }

    // on the camera's frame thread
    @Override
    public void onSuccess(final List<String> labels) {
        // A frame finishing after the fragment has detached has no activity to post to, so it is
        // dropped.
        if (getActivity() == null)
            return;
        // subList is only a view of the incoming list, so it is copied before crossing threads.
        // With 8 labels the first 5 are kept, with 3 all 3 are kept, and an empty list stays
        // empty, which shows the hint.
        final List<String> best = new ArrayList<>(labels.subList(0, Math.min(MAX_LABELS, labels.size())));
        getActivity().runOnUiThread(() -> showLabels(best));
    }

    @Override
    public void onError() {
        ToolsAndFunctions.showLogs(TAG, "Frame not classified");
    }

    public final void showLabels(List<String> labels) {
        // the list is only rebuilt when what is seen changes
        if (labelList == null || labels.equals(shownLabels))
            return;
        // List equality is element by element and in order, so the same labels in the same order
        // skip the rebuild.
        shownLabels = labels;
        labelList.removeAllViews();
        // The hint shows only while there are no labels.
        hint.setVisibility(labels.isEmpty() ? View.VISIBLE : View.GONE);
        LayoutInflater inflater = LayoutInflater.from(labelList.getContext());
        for (final String label : labels) {
            TextView row = (TextView) inflater.inflate(R.layout.fragment_featured_card, labelList, false);
            row.setText(label);
            // Each row captures its own label; with no listener set, a tap does nothing.
            row.setOnClickListener(v -> {
                if (interfaceLaunchContent != null)
                    interfaceLaunchContent.launchContent(new Content(CONTENT_TYPE_OBJECT, label, null));
            });
            labelList.addView(row);
        }
    }
}
