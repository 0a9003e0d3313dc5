package com.g.hubbub.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.g.hubbub.R;
import com.g.hubbub.utils.ToolsAndFunctions;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;

import java.io.File;
import java.util.Arrays;

/**
 * The mail scan tab: photographs letters and parcels with the camera and keeps the scans (JPEGs in
 * the app's files, folder mail_scans), shown newest first. The camera permission is asked for the
 * home activity with request 20231, which hands the answer back to onRequestPermissionsResult.
 */
public class MailScanFragment extends IntroFragment {

    private static final String TAG = "MailScanFragment";
    public static final int RC_CAMERA_PERMISSION = 20231;

    public Context context;
    public CameraView cameraView;
    public TextView scanButton;
    public TextView countText;
    public LinearLayout scanStrip;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mail_scan, container, false);
        cameraView = view.findViewById(R.id.mailScanCamera);
        scanButton = view.findViewById(R.id.mailScanButton);
        countText = view.findViewById(R.id.mailScanCount);
        scanStrip = view.findViewById(R.id.mailScanStrip);
        scanButton.setOnClickListener(v -> scan());
        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(@NonNull PictureResult result) {
                File file = new File(scanFolder(), "scan_" + System.currentTimeMillis() + ".jpg");
                result.toFile(file, saved -> showScans());
            }
        });
        showScans();
        return view;
    }

    public final File scanFolder() {
        File folder = new File(context.getFilesDir(), "mail_scans");
        folder.mkdirs();
        return folder;
    }

    public final boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onFragmentAppearedInViewPager() {
        super.onFragmentAppearedInViewPager();
        if (hasCameraPermission())
            openCamera();
        else if (getActivity() != null)
            requestCamera();
    }

    // asked for the home activity, which hands the answer back
    public void requestCamera() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, cameraRequestCode());
    }

    public int cameraRequestCode() {
        return RC_CAMERA_PERMISSION;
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
        cameraView.destroy();
    }

    public final void openCamera() {
        if (cameraView != null && !cameraView.isOpened())
            cameraView.open();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != cameraRequestCode())
            return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            openCamera();
        else
            onCameraDenied();
    }

    public void onCameraDenied() {
        ToolsAndFunctions.showToast(context, getString(R.string.frag_camera_needed));
    }

    public final void scan() {
        if (cameraView.isOpened())
            cameraView.takePicture();
        else
            onFragmentAppearedInViewPager();
    }

    public final void showScans() {
        if (scanStrip == null || context == null)
            return;
        File[] scans = scanFolder().listFiles();
        if (scans == null)
            scans = new File[0];
        Arrays.sort(scans, (a, b) -> b.getName().compareTo(a.getName()));
        countText.setText(getResources().getQuantityString(R.plurals.frag_mail_scan_count, scans.length, scans.length));
        scanStrip.removeAllViews();
        int size = ToolsAndFunctions.dip2px(context, 72);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 8;
        for (File scan : scans) {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageBitmap(BitmapFactory.decodeFile(scan.getPath(), options));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMarginEnd(ToolsAndFunctions.dip2px(context, 6));
            scanStrip.addView(image, params);
        }
    }
}
