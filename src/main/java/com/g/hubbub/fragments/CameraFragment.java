/*
 * Runs a full-screen camera screen that takes a photo on a tap and records a video on a long
 * press, then hands the saved file path to a CameraInterface. onCreateView binds the views and,
 * once every permission in the list is granted, addCameraListener registers the photo and video
 * callbacks; otherwise checkPermissions and onRequestPermissionsResult prompt the user or show a
 * settings placeholder. A photo goes from onPictureTaken through captureQuickSnap, which rotates
 * it and writes a JPEG. A recording starts in startRecording and ends in onRecordingStopped, which
 * runs twice: first to call stopVideo, then again from onVideoTaken to report the finished file.
 * isRecording, recordingTimer, recordingSeconds and rawVideoOutputFile are shared across these
 * paths, and setCameraInterface must be called before any result arrives.
 */
package com.g.hubbub.fragments;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.g.hubbub.R;
import com.g.hubbub.activity.HomeActivity;
import com.g.hubbub.appConfig.AppConfigController;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.custom_views.CircleProgressBar;
import com.g.hubbub.custom_views.SweetAlertDialog;
import com.g.hubbub.custom_views.toolTips.Tooltip;
import com.g.hubbub.interfaces.CameraInterface;
import com.g.hubbub.retrofit.model.profile_Content.ProfileContent;
import com.g.hubbub.utils.ToolsAndFunctions;
import com.g.hubbub.videorecorder.media.CameraHelper;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Mode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment itself is the long-click, click and progress-complete listener; onClick and
 * onLongClick tell sources apart by view id.
 */
public class CameraFragment extends IntroFragment implements View.OnLongClickListener, View.OnClickListener, CircleProgressBar.OnProgressCompleteInterface {

    public static final String TAG = CameraFragment.class.getSimpleName();
    public boolean isRegistrationFlow = false;
    public static int targetOutputVideoWidth = 320;
    public static int targetOutputVideoHeight = 568;
    public static int targetOutputPhotoWidth = 720;
    public static int targetOutputPhotoHeight = 1080;
    public Button recordButton;
    public CircleProgressBar progressBar;
    public ImageView cameraChangeButton;
    public CameraView cameraView;
    public File rawVideoOutputFile;
    /**
     * Passed to progressBar.startAnimation; when that animation completes, onProgressComplete ends
     * the recording. showShareVideoTip lowers it from 20000 to 10000.
     */
    public int maxRecordingDurationMillis = 20000;
    public RelativeLayout cameraHolder;
    public ImageView flashButton;
    public boolean isFlashOn = false;
    public RelativeLayout backLayout;
    /**
     * Base orientation in degrees for computeRotation; it stays 0 unless assigned from outside.
     */
    public int deviceOrientation = 0;
    public Context context;
    /**
     * Request code that onRequestPermissionsResult matches before handling a result.
     */
    public static final int RC_CAMERA_FRAGMENT_PERMISSIONS = 100;
    /**
     * The inflater, container and attachToRoot flag are kept from onCreateView so
     * showPermissionErrorPlaceholder can inflate later with the same arguments.
     */
    public LayoutInflater layoutInflater;
    public ViewGroup container;
    public boolean attachToRoot;
    public FrameLayout permissionErrorFrame;
    /**
     * All three are checked; any one missing makes checkPermissions prompt or show the error.
     */
    public String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Counts warning popups shown; once it reaches 2, checkPermissions shows the error placeholder
     * instead of prompting again.
     */
    public int permissionRequestCount = 0;
    /**
     * Counts denials with "don't ask again"; any value above 0 makes every later checkPermissions
     * show the error placeholder.
     */
    public int permanentlyDeniedCount = 0;
    /**
     * Key passed to CameraHelper and SettingsController to name both the video file and the photo
     * file.
     */
    public String temporaryUserpostId = "";
    /**
     * Starts at -1 and is cycled by toggleCameraChange; 0 maps to Facing.FRONT and any other value
     * to Facing.BACK. With two cameras: -1 becomes 0 (front), then 1 (back), then 0.
     */
    public int currentCameraId = -1;
    public int outputRecordingRotation;
    /**
     * The value "image_only" (any case) stops onCreateView from attaching the long-press listener,
     * so no video can be recorded.
     */
    public String mediaType = "";

    /**
     * Created once when the class loads; getInstance returns this shared object, while newInstance
     * builds a new fragment on each call.
     */
    public static CameraFragment instance = new CameraFragment();

    /**
     * An identity matrix from the constructor; onPictureTaken applies it when copying the decoded
     * bitmap.
     */
    public Matrix photoMatrix;
    /**
     * Blocks a second startRecording, and decides whether a tap in takePictureOrStop takes a
     * picture or stops recording.
     */
    public boolean isRecording;
    public Timer recordingTimer;
    /**
     * Incremented once per second by recordingTimer's background thread and reset to 0 when a
     * recording ends or the fragment pauses.
     */
    public int recordingSeconds;
    public String photoPath;
    /**
     * Receives photoTaken, videoTaken and onBackPressed; those calls have no null check, so it
     * must be set first.
     */
    public CameraInterface cameraInterface;

    public static CameraFragment getInstance() {
        return instance;
    }

    public static CameraFragment newInstance() {
        return new CameraFragment();
    }

    public CameraFragment() {

        new PointF();

        photoMatrix = new Matrix();

        new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTapEvent(MotionEvent ev) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                toggleCameraChange();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });

        isRecording = false;

        // Starts empty rather than null; onResume shows the share tip only when it contains
        // "register".
        source = "";

    }

    public String getSource() {
        return source;
    }

    public void setSource(String s) {
        source = s;
    }

    public String source;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Kept for checkPermissions, toggleFlashButton, the settings intent and the retry tooltip.
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Puts the host activity's window into full screen as soon as the fragment is created.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onResume() {
        super.onResume();


        Log.e(TAG, "OnResume Camera Fragment:: onCamera Value :: " + SettingsController.getAnyString(getActivity(), "on_camera"));
        // The stored "on_camera" value is set to "NO" by onRecordingStopped after a video is
        // saved, so this tip, which caps recording at 10 seconds, only appears before that.
        if (SettingsController.getAnyString(getActivity(), "on_camera").equalsIgnoreCase("YES")) {

            try {
                if (getSource() != null && getSource().contains("register"))
                    showShareVideoTip();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // onPause closed the camera and ended any recording, so the flag and button are reset to
        // the idle state here.
        isRecording = false;
        resetRecordButton();
    }

    /**
     * The timer's first tick runs at once, so recordingSeconds is 1 right after start and reaches
     * 4 about three seconds in; only then can a tap stop the recording.
     */
    public final void startRecording() {
        if (!isRecording) {
            recordingTimer = new Timer();
            recordingTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    recordingSeconds++;
                }
            }, 0, 1000L);
            // Video mode is set before startVideoCapture calls takeVideo; onRecordingStopped
            // switches back to PICTURE.
            cameraView.setMode(Mode.VIDEO);
            // Passes true to the host HomeActivity's setSwipingEnabled; onPause and
            // onRecordingStopped pass false.
            setSwipeLock(true);
            startVideoCapture();
            isRecording = true;
            animateRecordButton(recordButton);
            // Registers this fragment so onProgressComplete ends the recording once
            // maxRecordingDurationMillis has run, e.g. 20000 ms by default.
            progressBar.setOnProgressCompleteInterface(this);
            progressBar.startAnimation(maxRecordingDurationMillis);
        }
    }

    /**
     * The duration drops to 10000 ms as soon as the popup is shown, whether or not the user clicks
     * it; the click only stores that the profile video screen was reached.
     */
    public final void showShareVideoTip() {
        ToolsAndFunctions.showInfoPopup(getActivity(), ContextCompat.getColor(getActivity(), R.color.black_30), SweetAlertDialog.NORMAL_TYPE, getResources().getString(R.string.share_10_seconds_video), new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                SettingsController.setHasMadeItToProfileVideoScreen(getActivity());
            }
        });
        maxRecordingDurationMillis = 10000;
    }

    // Animate record button when recording starts.
    public final void animateRecordButton(Button recordButton) {
        // The cast needs a GradientDrawable background, which resetRecordButton installs from
        // onCreateView before any recording. The button goes from round (radius 300) to a rounded
        // square (radius 20) at half size over 500 ms.
        ObjectAnimator cornerAnimation = ObjectAnimator.ofFloat((GradientDrawable) recordButton.getBackground(), "cornerRadius", new float[]{300.0f, 20.0f});
        ObjectAnimator scaleXAnimation = ObjectAnimator.ofFloat(recordButton, "scaleX", new float[]{0.5f});
        ObjectAnimator scaleYAnimation = ObjectAnimator.ofFloat(recordButton, "scaleY", new float[]{0.5f});

        AnimatorSet set = new AnimatorSet();
        set.playTogether(cornerAnimation, scaleXAnimation, scaleYAnimation);
        set.setDuration(500).start();
    }

    /**
     * Does nothing when the host is not a HomeActivity, including when the fragment is detached
     * and getActivity is null.
     */
    public final void setSwipeLock(boolean b) {
        FragmentActivity activity = getActivity();
        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).setSwipingEnabled(b);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closing the camera on pause frees it for other apps; the view lifecycle owner reopens it
        // when resumed. A recording cannot carry over, so its timer and the swipe lock end here.
        if (isRecording) {
            recordingTimer.cancel();
            recordingSeconds = 0;
            setSwipeLock(false);
        }
        releaseCamera();
        resetRecordButton();

    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Stored for showPermissionErrorPlaceholder, which may run after a permission result, long
        // after this call.
        layoutInflater = inflater;
        this.container = container;
        attachToRoot = false;

        View view = inflater.inflate(R.layout.fragment_camera, container, false);

        RelativeLayout child = view.findViewById(R.id.rlAnimate);

        cameraView = view.findViewById(R.id.cameraView);
        // Binding CameraView to the view lifecycle lets it open and close itself with the view;
        // releaseCamera and onDestroy also act on it directly.
        cameraView.setLifecycleOwner(getViewLifecycleOwner());

        recordButton = view.findViewById(R.id.camera_recording_button);
        progressBar = view.findViewById(R.id.custom_progressBar);
        cameraChangeButton = view.findViewById(R.id.btnCameraChange);
        flashButton = view.findViewById(R.id.btnFlash);
        cameraHolder = view.findViewById(R.id.cameraHolder);
        RelativeLayout flashlayout = view.findViewById(R.id.relFlash);
        backLayout = view.findViewById(R.id.relBack);
        permissionErrorFrame = view.findViewById(R.id.error_permission_frame);

        // The back, progress bar, flash and camera-switch views all go to onClick, which
        // dispatches by id.
        backLayout.setOnClickListener(this);
        progressBar.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        cameraChangeButton.setOnClickListener(this);

        // If media type is not image only. Long press will start recording.
        if (TextUtils.isEmpty(mediaType) || !mediaType.equalsIgnoreCase("image_only")) {
            progressBar.setOnLongClickListener(this);
        }

        // Installs the GradientDrawable background that animateRecordButton later casts.
        resetRecordButton();

        // The camera callbacks are registered here only if every permission is already granted;
        // otherwise onRequestPermissionsResult registers them after a grant.
        if (checkPermissions()) {
            addCameraListener();
        }


        return view;
    }

    public final void addCameraListener() {

        if (permissionErrorFrame != null)
            permissionErrorFrame.setVisibility(View.GONE);

        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(PictureResult result) {

                // Decodes the JPEG bytes, copies them through photoMatrix, then rotates by the
                // result's rotation; captureQuickSnap then applies the device orientation and
                // writes the file.
                byte[] originalJpeg = result.getData();
                Bitmap rotatedBitmap = BitmapFactory.decodeByteArray(originalJpeg, 0, originalJpeg.length);

                rotatedBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(),
                        rotatedBitmap.getHeight(), photoMatrix, true);

                rotatedBitmap = TransformationUtils.rotateImage(rotatedBitmap, result.getRotation());

                captureQuickSnap(rotatedBitmap);
            }

            @Override
            public void onVideoTaken(VideoResult result) {
                // The file is finished once the camera hands the video over after a stop.
                if (!isRecording) {
                    onRecordingStopped();
                }
            }
        });
    }

    // Display prompt to enable permissions.
    public final boolean checkPermissions() {

        final List<String> missingPermissions = new ArrayList<>();
        for (final String permission : permissions) {
            final int result = ContextCompat.checkSelfPermission(context, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }

        if (!missingPermissions.isEmpty()) {

            if (permanentlyDeniedCount > 0 || permissionRequestCount >= 2) // Permanently denied or already asked twice, show error message
            {
                showPermissionError();
                return false;
            }

            permissionRequestCount++;
            // The popup color comes from the theme text color string in the app configuration.
            ToolsAndFunctions.showInfoPopup(getActivity(), Color.parseColor(AppConfigController.getThemePrimaryTextColor()), SweetAlertDialog.WARNING_TYPE,
                    getString(R.string.enable_camera_request), new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                            requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]), RC_CAMERA_FRAGMENT_PERMISSIONS);
                        }
                    });
            return false;

        } else {
            return true;
        }
    }

    public final void showPermissionError() {
        permissionErrorFrame.setVisibility(View.VISIBLE);
        showPermissionErrorPlaceholder(permissionErrorFrame);
    }

    // This will Display placeholder to the user when permission hasn't been granted and it was denied permanently.
    // Provide alternative to enable settings from the app.
    public final void showPermissionErrorPlaceholder(FrameLayout permissionErrorFrame) {
        // The placeholder is inflated without attaching, since attachToRoot is false, and then
        // added to the error frame.
        View errorView = layoutInflater.inflate(R.layout.camera_permission_error_placeholder, container, attachToRoot);
        RelativeLayout relRetry = errorView.findViewById(R.id.relRetry);
        permissionErrorFrame.addView(errorView);
        // A click anywhere on the error frame opens this app's system details page, built from its
        // package name, where the user can grant the permissions.
        permissionErrorFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == RC_CAMERA_FRAGMENT_PERMISSIONS) {

            // Collect permissions that user has just denied.
            Map<String, Integer> deniedPermissions = new HashMap<>();
            int deniedCount = 0;

            // grantResults and permissions line up by index, so each denied result is stored under
            // its permission name.
            for (int i = 0; i < grantResults.length; i++) {

                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    deniedPermissions.put(permissions[i], grantResults[i]);
                    deniedCount++;
                }
            }

            if (deniedCount == 0) // User has granted permissions
            {
                // Nothing was denied, so the camera callbacks are registered and the error frame
                // is hidden.
                addCameraListener();
            } else {
                for (Map.Entry<String, Integer> entry : deniedPermissions.entrySet()) {
                    String permissionName = entry.getKey();
                    int permissionResult = entry.getValue();

                    if (!shouldShowRequestPermissionRationale(permissionName))// User denied also asked not to ask again.
                    {
                        // This counter is never reset, so one permanent denial makes later checks
                        // show the error placeholder.
                        permanentlyDeniedCount++;
                    }
                }

                // Show the error placeholder once a permission was permanently denied, otherwise ask again
                if (permanentlyDeniedCount > 0)
                    showPermissionError();
                else {
                    // Asks again only while fewer than two popups have been shown; after the
                    // second, a denial leaves the screen as it is until the next check.
                    if (permissionRequestCount < 2)
                        checkPermissions();
                }
            }
        }
    }

    /**
     * Exceptions are only printed, leaving the previous facing in place.
     */
    public void toggleCameraChange() {

        try {
            // The legacy Camera count only sets how far the id cycles; with three cameras, ids 1
            // and 2 both select Facing.BACK.
            int numCameras = Camera.getNumberOfCameras();
            if (currentCameraId == (numCameras - 1)) {
                currentCameraId = 0;
            } else {
                currentCameraId++;
            }

            if (currentCameraId == 0) {
                cameraView.setFacing(Facing.FRONT);

            } else {
                cameraView.setFacing(Facing.BACK);
            }

            // Flash visibility is re-evaluated for the device and the icon is shown as off after
            // each switch.
            toggleFlashButton();
            flashButton.setImageResource(R.drawable.icon_flash_off);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Without a window manager, deviceOrientation is returned unchanged. Otherwise, in display
     * rotation 0 or 180 with the front camera, 180 is added modulo 360: 0 becomes 180 and 270
     * becomes 90. The result is stored as "currentOrientation" before being returned.
     */
    public final int computeRotation() {

        if (getActivity().getWindowManager() == null) {
            return deviceOrientation;
        }

        int device_display_orientation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        int image_orientation = deviceOrientation;

        Log.d(TAG, "Current Camera Connected : " + currentCameraId);

        // The facing set on CameraView by toggleCameraChange decides the flip.
        if ((device_display_orientation == Surface.ROTATION_0 || device_display_orientation == Surface.ROTATION_180) && cameraView.getFacing() == Facing.FRONT) {
            image_orientation = (deviceOrientation + 180) % 360;
        }

        Log.d(TAG, "Pic capture Temp Orientation : " + image_orientation);

        SettingsController.setOrientation(getActivity(), "currentOrientation", image_orientation);

        return image_orientation;
    }

    /**
     * Returns true only when cameraId is an existing index whose info reports a front camera; -1
     * or an out-of-range id gives false.
     */
    public boolean isCameraFrontFacing(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && i == cameraId)
                return true;
        }

        return false;
    }

    /**
     * INVISIBLE rather than GONE keeps the button's layout space on devices without a flash.
     */
    public void toggleFlashButton() {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            flashButton.setVisibility(View.VISIBLE);
        } else {
            flashButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clears the progress ring and cancels its animation, then replaces the background so
     * animateRecordButton's shrink is undone.
     */
    public final void resetRecordButton() {

        progressBar.setProgress(0);
        progressBar.setColor(Color.WHITE, Color.WHITE);
        progressBar.cancelAnimation();

        // Restore the full-size rounded red record button.
        GradientDrawable gd = new GradientDrawable();
        float radius = 300;
        gd.setCornerRadius(radius);
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(Color.RED);

        recordButton.setScaleX(1);
        recordButton.setScaleY(1);
        recordButton.setBackground(gd);
    }

    /**
     * If no output file is obtained, nothing is recorded and no message is shown; exceptions from
     * file creation or takeVideo show the device camera error popup.
     */
    public final void startVideoCapture() {
        try {
            if (createOutputFile()) {

                cameraView.takeVideo(rawVideoOutputFile);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Show the error.
            ToolsAndFunctions.showInfoPopup(getActivity(), ToolsAndFunctions.getHexColorBar(), SweetAlertDialog.WARNING_TYPE, getString(R.string.device_camera_error), new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();
                }
            });
        }
    }

    /**
     * Builds the video file from temporaryUserpostId; returns false when CameraHelper gives no
     * file.
     */
    public final boolean createOutputFile() {
        rawVideoOutputFile = CameraHelper.getOutputMediaFile(temporaryUserpostId, ProfileContent.CONTENT_TYPE.VIDEO);
        return rawVideoOutputFile != null;
    }

    public void captureQuickSnap(Bitmap capture_bmp) {

        // Rotate bitmap based on current device Orientation.
        int mOrientation = computeRotation();
        capture_bmp = ToolsAndFunctions.rotateBitmap(capture_bmp, (360 - mOrientation));

        java.io.File f = null;
        FileOutputStream fOut = null;

        try {

            // Any existing file at this path is deleted and recreated so the JPEG is written to an
            // empty file.
            photoPath = SettingsController.getPathForRawContent(temporaryUserpostId);
            f = new File(photoPath);
            if (f.exists()) {
                f.delete();
            }
            f.createNewFile();
            fOut = new FileOutputStream(f);

            // JPEG at quality 90; an IOException returns early, so no path is stored and
            // cameraInterface is not notified.
            capture_bmp.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            fOut.close();

        } catch (IOException ex) {
            ex.printStackTrace();
            return;
        } finally {
            try {
                if (fOut != null) {
                    fOut.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // Reached only when the photo was written.
        SettingsController.setAnyString(getActivity(), "image", photoPath);

        // Requires cameraInterface to be set, as there is no null check.
        cameraInterface.photoTaken(photoPath);
    }


    /**
     * Only the progress bar gets this listener, and only when mediaType isn't image_only.
     * Returning true consumes the press, so onClick does not also fire for it.
     */
    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.custom_progressBar) {
            if (checkPermissions())
                startRecording();
        }

        return true;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.custom_progressBar:
                takePictureOrStop();
                break;
            case R.id.relBack:
                onBackPressed();
                break;

            case R.id.btnFlash:

                // isFlashOn mirrors the flash mode last set on CameraView and chooses the matching
                // icon.
                if (!isFlashOn) {
                    isFlashOn = true;
                    cameraView.setFlash(Flash.ON);

                    flashButton.setImageResource(R.drawable.icon_flash_on);
                } else {
                    isFlashOn = false;
                    cameraView.setFlash(Flash.OFF);

                    flashButton.setImageResource(R.drawable.icon_flash_off);
                }
                break;

            case R.id.btnCameraChange:
                toggleCameraChange();
                break;
        }
    }

    /**
     * While recording, a tap before recordingSeconds reaches 4 is ignored; a later tap clears the
     * flag and calls onRecordingStopped, which stops the video. When idle, the view switches to
     * picture mode and the result arrives in onPictureTaken.
     */
    public final void takePictureOrStop() {
        if (isRecording) {
            if (recordingSeconds >= 4) {
                isRecording = false;
                resetRecordButton();
                onRecordingStopped();
            }
        } else {
            cameraView.setMode(Mode.PICTURE);
            cameraView.takePicture();
        }
    }


    public void onBackPressed() {
        cameraInterface.onBackPressed();
    }

    /**
     * The null check covers a fragment destroyed before its view was ever created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cameraView != null)
            cameraView.destroy();
    }

    /**
     * The stop is posted to the UI thread; the isRecording check means a recording already stopped
     * by a tap is not stopped twice. Nothing happens once the fragment is detached.
     */
    @Override
    public void onProgressComplete() {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    ToolsAndFunctions.showLogs("onProgressComplete:");

                    if (isRecording) {
                        isRecording = false;
                        resetRecordButton();
                        onRecordingStopped();
                    }
                }
            });
        }

    }

    /**
     * On the first call stopVideo is issued and the method returns; CameraView then delivers
     * onVideoTaken, which calls this again with no video in progress to finish the steps below.
     */
    public void onRecordingStopped() {
        // The camera finishes the file only after stopVideo; onVideoTaken then calls this again.
        if (cameraView.isTakingVideo()) {
            cameraView.stopVideo();
            return;
        }
        // Ends the once-per-second counter and resets it so the next recording starts from 0.
        recordingTimer.cancel();
        recordingSeconds = 0;

        if (rawVideoOutputFile != null && rawVideoOutputFile.exists()) {

            // After a saved video, "on_camera" becomes "NO" so onResume stops showing the share
            // tip, and the path is stored under "fileName" before being reported.
            SettingsController.setAnyString(getActivity(), "on_camera", "NO");

            if (rawVideoOutputFile != null) {
                SettingsController.setAnyString(getActivity(), "fileName", rawVideoOutputFile.getPath());

                cameraInterface.videoTaken(rawVideoOutputFile.getPath());
            }
        } else {

            // With no file to report, the facing is set from currentCameraId, 0 giving BACK and
            // others FRONT, and a tooltip asks the user to record again.
            try {
                if (currentCameraId == 0)
                    cameraView.setFacing(Facing.BACK);
                else
                    cameraView.setFacing(Facing.FRONT);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (context != null) {
                ToolsAndFunctions.showPopTip(context, 202, cameraHolder, Tooltip.Gravity.TOP, getString(R.string.please_record_again), "please_record_again", new ToolsAndFunctions.OnToolTipClickListener() {
                    @Override
                    public void onClick() {
                        SettingsController.incrementTwoOffKey(context, "please_record_again");
                    }
                });
            }
        }

        // Swiping is passed false again and the view returns to picture mode, so the next tap
        // takes a photo.
        setSwipeLock(false);
        cameraView.setMode(Mode.PICTURE);
    }

    /**
     * Must be set before any capture, because both output file names are built from it.
     */
    public void setTemporaryUserpostID(String temporaryUserpostID) {
        temporaryUserpostId = temporaryUserpostID;
    }

    /**
     * Read only in onCreateView, so it must be set before the view is created to affect long
     * press.
     */
    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Closes the camera but keeps the view; the view lifecycle owner reopens it on resume.
     */
    public void releaseCamera() {
        if (cameraView != null) {
            cameraView.close();
        }
    }

    public CameraInterface getCameraInterface() {
        return cameraInterface;
    }

    public void setCameraInterface(CameraInterface cameraInterface) {
        this.cameraInterface = cameraInterface;
    }
}
