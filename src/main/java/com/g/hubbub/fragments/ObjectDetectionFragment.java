package com.g.hubbub.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.g.hubbub.R;
import com.g.hubbub.flutterm.Content;
import com.g.hubbub.objectRecognition.ObjectRecognitionFrameProcessor;
import com.g.hubbub.utils.ToolsAndFunctions;
import com.otaliastudios.cameraview.CameraView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The recognition / detection tab: the camera preview is classified about once a second
 * (ImageClassifier) and the best labels are listed; tapping one launches the content for it
 * through InterfaceLaunchContent.
 */
public class ObjectDetectionFragment extends IntroFragment implements ObjectRecognitionFrameProcessor.ObjectRecognitionProcessorInterface {

    private static final String TAG = "ObjectDetectionFragment";
    public static final int RC_CAMERA_PERMISSION = 20241;
    public static final int MAX_LABELS = 5;
    public static final String CONTENT_TYPE_OBJECT = "object";

    public interface InterfaceLaunchContent {
        void launchContent(Content content);
    }

    public InterfaceLaunchContent interfaceLaunchContent;
    public Context context;
    public CameraView cameraView;
    public LinearLayout labelList;
    public TextView hint;
    public ImageClassifier imageClassifier;
    public List<String> shownLabels = new ArrayList<>();

    public void setInterfaceLaunchContent(InterfaceLaunchContent interfaceLaunchContent) {
        this.interfaceLaunchContent = interfaceLaunchContent;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_object_detection, container, false);
        cameraView = view.findViewById(R.id.objectDetectionCamera);
        labelList = view.findViewById(R.id.objectDetectionLabels);
        hint = view.findViewById(R.id.objectDetectionHint);
        try {
            imageClassifier = new ImageClassifier(getActivity());
            cameraView.addFrameProcessor(new ObjectRecognitionFrameProcessor(imageClassifier, this));
        } catch (IOException e) {
            ToolsAndFunctions.showLogs(TAG, "No image classifier: " + e.getMessage());
            hint.setText(R.string.frag_detection_unavailable);
        }
        return view;
    }

    public final boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onFragmentAppearedInViewPager() {
        super.onFragmentAppearedInViewPager();
        if (hasCameraPermission())
            openCamera();
        else
            requestPermissions(new String[]{Manifest.permission.CAMERA}, RC_CAMERA_PERMISSION);
    }

    @Override
    public void onFragmentDisappearedInViewPager() {
        super.onFragmentDisappearedInViewPager();
        if (cameraView != null)
            cameraView.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isVisibleInViewPager() && hasCameraPermission())
            openCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        cameraView.close();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cameraView.clearFrameProcessors();
        cameraView.destroy();
        if (imageClassifier != null)
            imageClassifier.close();
    }

    public final void openCamera() {
        if (cameraView != null && !cameraView.isOpened())
            cameraView.open();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != RC_CAMERA_PERMISSION)
            return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            openCamera();
        else
            hint.setText(R.string.frag_camera_needed);
    }

    // on the camera's frame thread
    @Override
    public void onSuccess(final List<String> labels) {
        if (getActivity() == null)
            return;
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
        shownLabels = labels;
        labelList.removeAllViews();
        hint.setVisibility(labels.isEmpty() ? View.VISIBLE : View.GONE);
        LayoutInflater inflater = LayoutInflater.from(labelList.getContext());
        for (final String label : labels) {
            TextView row = (TextView) inflater.inflate(R.layout.fragment_featured_card, labelList, false);
            row.setText(label);
            row.setOnClickListener(v -> {
                if (interfaceLaunchContent != null)
                    interfaceLaunchContent.launchContent(new Content(CONTENT_TYPE_OBJECT, label, null));
            });
            labelList.addView(row);
        }
    }
}
