/*
 * Shows the back camera preview on a view pager page, classifies a centre crop of it twice a
 * second, and lists matching entries of a bundled JSON catalogue as tappable cards. When the page
 * appears, the camera permission is checked, with an explanation popup and up to two system
 * requests. Then initCameraAndClassifier builds the classifier, starts a background HandlerThread
 * and opens the camera once the TextureView has a surface. The background loop grabs the preview
 * bitmap, resizes it to 224x224, classifies it and hands the labels to the UI thread, which maps
 * up to five of them to catalogue entries. Leaving the page or pausing stops the camera and joins
 * the thread, and a later resume while visible starts them again.
 */
package com.g.hubbub.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.g.hubbub.R;
import com.g.hubbub.activity.ChatActivity;
import com.g.hubbub.activity.HubEventActivity;
import com.g.hubbub.activity.PlayAudioActivity;
import com.g.hubbub.adapter.DiscoverDetectedObjectsAdapter;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.custom_views.SweetAlertDialog;
import com.g.hubbub.objectRecognition.ObjectRecognition;
import com.g.hubbub.retrofit.model.hub.Chat;
import com.g.hubbub.retrofit.model.hub.Hub;
import com.g.hubbub.tasksExecutor.DefaultExecutorSupplier;
import com.g.hubbub.utils.ListPaddingDecoration;
import com.g.hubbub.utils.ToolsAndFunctions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the texture listener so that, when the preview surface is not ready at start, the
 * camera is opened from onSurfaceTextureAvailable instead.
 */
public class DiscoverAltFragment extends IntroFragment implements
        TextureView.SurfaceTextureListener {

    public static final String TAG = DiscoverAltFragment.class.getSimpleName();

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult ignores results that
     * carry any other code.
     */
    public static final int RC_DISCOVER_FRAGMENT_PERMISSIONS = 10011;

    public TextureView previewTexture;
    public HandlerThread backgroundThread;
    public Handler backgroundHandler;
    /**
     * Guards cameraRunning. The classify loop holds it for a whole classification, so a stop that
     * clears the flag waits for an in-flight frame to finish.
     */
    public final Object cameraLock;

    /**
     * Each entry is checked on every request, and only those not yet granted are asked for.
     */
    public String[] requiredPermissions = {Manifest.permission.CAMERA};
    public RecyclerView detectedRecyclerView;
    public FrameLayout permissionErrorFrame;

    /**
     * Number of explanation popups shown so far; once it reaches 2, later checks show the error
     * placeholder instead of asking again.
     */
    public int permissionRequestCount = 0;
    /**
     * Counts denials for which the system no longer offers a rationale; any nonzero value makes
     * every later check go straight to the error placeholder.
     */
    public int permissionDeniedCount = 0;

    public int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Read and written under cameraLock; true from startBackgroundThread until
     * stopBackgroundThread has joined the thread.
     */
    public boolean cameraRunning = false;

    public Camera camera;
    public ImageClassifier imageClassifier;

    /**
     * Replaced by the background loop after each frame and read on the UI thread by
     * updateDetectedObjects.
     */
    public List<String> detectedLabels = new ArrayList<>();
    /**
     * The label list last pushed to the adapter, so an unchanged result does not redraw the cards.
     */
    public List<String> previousLabels = new ArrayList<>();

    public DiscoverDetectedObjectsAdapter detectedObjectsAdapter;

    /**
     * Catalogue entries matched against classifier labels; onCreateView replaces it with the list
     * parsed from the asset file.
     */
    public ArrayList<ObjectRecognition> mObjectRecognitions = new ArrayList<>();

    /**
     * True once initCameraAndClassifier has run; cleared on pause and on each card click, and
     * onResume restarts the camera only while it is false.
     */
    public boolean cameraStarted = false;
    /**
     * Set while this page is the one shown in the pager, so onResume does not open the camera for
     * a page that is off screen.
     */
    public boolean visibleInPager = false;
    public Context context;
    public ViewGroup container;
    public LayoutInflater layoutInflater;

    public DiscoverAltFragment() {
        cameraLock = new Object();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover_alt, container, false);
        this.layoutInflater = inflater;
        this.container = container;

        previewTexture = view.findViewById(R.id.preview);
        detectedRecyclerView = view.findViewById(R.id.rv_detected);
        permissionErrorFrame = view.findViewById(R.id.error_permission_frame);

        detectedRecyclerView.addItemDecoration(new ListPaddingDecoration(context));

        // Cards are laid out as a horizontal strip, with padding between items from the decoration
        // above.
        LinearLayoutManager llm = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        detectedRecyclerView.setLayoutManager(llm);

        detectedObjectsAdapter = new DiscoverDetectedObjectsAdapter(context,
                mObjectRecognitions);

        // Card actions; each clears cameraStarted before launching another activity.
        detectedObjectsAdapter.setListener(new DiscoverDetectedObjectsAdapter.OnDiscoveredObjectClickedListener() {
            @Override
            public void onListenClick(ObjectRecognition objectRecognition) {
                cameraStarted = false;
                Hub hub = objectRecognition.getHub();
                // An entry linked to a hub opens its event screen; otherwise the entry's own
                // title, subtitle, image and audio are handed to the audio player.
                if(hub != null) {
                    Intent intent = new Intent(context, HubEventActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("hub", hub);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, PlayAudioActivity.class);
                    intent.putExtra("title", objectRecognition.getTitle());
                    intent.putExtra("subtitle", objectRecognition.getSubtitle());
                    intent.putExtra("image", objectRecognition.getImage());
                    intent.putExtra("audio", objectRecognition.getAudio());
                    startActivity(intent);
                }
            }

            @Override
            public void onReadClick(ObjectRecognition objectRecognition) {
                cameraStarted = false;
                // Copies the entry's chat into a new non-broadcasting Chat whose thumbnail is the
                // drawable named after the recognition label, stores it in the community list,
                // then opens the chat by its id.
                Chat populateChat = new Chat(objectRecognition.getChat().getChatName(),
                        objectRecognition.getChat().getChatId(), objectRecognition.getChat().isIs_joined());
                populateChat.setBroadcasting(false);
                populateChat.setThumbnail(getURLForResource(getDrawableId(objectRecognition.getLabel())));

                SettingsController.addToCommunityList(context, populateChat);

                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("communityId", populateChat.getChatId());
                startActivity(intent);
            }
        });
        detectedRecyclerView.setAdapter(detectedObjectsAdapter);

        // Parsed after the adapter is built; when reading the asset fails, this field becomes
        // null.
        mObjectRecognitions = loadJSONFromAsset();

        return view;
    }

    @Override
    public void onDestroy() {
        // The classifier exists only if the camera was started at least once.
        if(imageClassifier != null)
            imageClassifier.close();

        super.onDestroy();
    }

    @Override
    public void onFragmentAppearedInViewPager() {
        super.onFragmentAppearedInViewPager();
        // Keeps the screen on while the camera page is shown; the flag is cleared again when the
        // page disappears.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        visibleInPager = true;
        // Posts the permission check 100 ms later on the main thread. The camera and classifier
        // start here only when the permission is already granted; otherwise they start from
        // onRequestPermissionsResult.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(requestCameraPermissions())
                    initCameraAndClassifier();
            }
        }, 100);
    }

    @Override
    public void onFragmentDisappearedInViewPager() {
        super.onFragmentDisappearedInViewPager();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Reuses onPause to stop the camera and join the classify thread.
        onPause();
        visibleInPager = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        stopCamera();
        stopBackgroundThread();
        cameraStarted = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == RC_DISCOVER_FRAGMENT_PERMISSIONS) {
            Map<String, Integer> permissionsResults = new HashMap<>();
            int deniedCount = 0;

            // Collects only the denied permissions; granted entries are not recorded.
            for (int i = 0; i < grantResults.length; i++) {
                if(grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    permissionsResults.put(permissions[i], grantResults[i]);
                    deniedCount++;
                }
            }

            // When nothing was denied, including an empty result array, the camera starts at once.
            if(deniedCount == 0) {
                initCameraAndClassifier();
            } else {
                for (Map.Entry<String, Integer> entry : permissionsResults.entrySet()) {
                    String permName = entry.getKey();
                    int permResult = entry.getValue();

                    // A denial that can still be explained is not counted, so the user may be
                    // asked again; shouldShowRequestPermissionRationale returns false once the
                    // user has chosen not to be asked again, and those denials are counted.
                    if (shouldShowRequestPermissionRationale(permName)) {
                        continue;
                    }
                    permissionDeniedCount++;
                }
                // Any permanent denial shows the placeholder. Otherwise the flow is retried while
                // fewer than two popups have been shown, and after that nothing further happens
                // here.
                if(permissionDeniedCount > 0)
                    showPermissionError();
                else {
                    if(permissionRequestCount < 2)
                        requestCameraPermissions();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarts after a pause, for example on return from a card's activity, only while the
        // page is visible and not already started.
        if(visibleInPager && !cameraStarted) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(requestCameraPermissions())
                        initCameraAndClassifier();
                }
            }, 100);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture tex, int width, int height) {
        onTextureReady(tex, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        stopCamera();
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        // The new surface size drives the scale applied in adjustTextureAspect.
        adjustTextureAspect(width, height);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {}

    /**
     * Returns true only when every required permission is already granted. Otherwise it returns
     * false and shows either the error placeholder or, for the first two attempts, a warning popup
     * whose button issues the system request. The answer arrives in onRequestPermissionsResult,
     * which starts the camera.
     */
    public final boolean requestCameraPermissions() {
        // Before onAttach there is no context to check against, so nothing starts.
        if(context == null)
            return false;

        List<String> permsNeeded = new ArrayList<>();
        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                permsNeeded.add(permission);
            }
        }
        if (!permsNeeded.isEmpty()) {
            // No further requests are made after a permanent denial or after two popups.
            if (permissionDeniedCount > 0 || permissionRequestCount >= 2) {
                showPermissionError();
                return false;
            } else {
                permissionRequestCount++;

                ToolsAndFunctions.showInfoPopup(getActivity(),
                        ToolsAndFunctions.getHexColorBar(),
                        SweetAlertDialog.WARNING_TYPE,
                        getString(R.string.enable_camera_request),
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();

                                requestPermissions(permsNeeded.toArray(new String[permsNeeded.size()]),
                                        RC_DISCOVER_FRAGMENT_PERMISSIONS);
                            }
                        });
                return false;
            }
        }
        return true;
    }

    public final void initCameraAndClassifier() {
        if(permissionErrorFrame != null)
            permissionErrorFrame.setVisibility(View.GONE);

        try {
            // The classifier of an earlier appearance is closed before it is replaced.
            if (imageClassifier != null)
                imageClassifier.close();
            // An IOException from the constructor is only logged.
            imageClassifier = new ImageClassifier(getActivity());
        } catch (IOException e) {
            Log.e(TAG, "Failed to initialize an image classifier.");
        }

        // The HandlerThread is created and started on an executor thread rather than on the
        // calling thread.
        DefaultExecutorSupplier.getInstance().forBackgroundTasks()
                .execute(new Runnable() {
            @Override
            public void run() {
                startBackgroundThread();
            }
        });

        // A surface that already exists will not fire onSurfaceTextureAvailable again, so the
        // camera is opened directly; otherwise the listener opens it when the surface arrives.
        if (previewTexture.isAvailable()) {
            onTextureReady(previewTexture.getSurfaceTexture(), previewTexture.getWidth(), previewTexture.getHeight());
        } else {
            previewTexture.setSurfaceTextureListener(this);
        }
        // Set even when opening the camera or building the classifier failed, so onResume does not
        // retry until the next pause.
        cameraStarted = true;
    }

    public final void onTextureReady(SurfaceTexture tex, int width, int height) {
        // The camera must be opened before the preview can be attached to the texture.
        openCamera(width, height);
        startPreview(tex);
    }

    /**
     * Failures to open or configure the camera are only logged, and camera keeps its previous
     * value (null, or a released camera), which startPreview then fails on and logs.
     * Continuous-picture focus is set only if the device lists it.
     */
    public final void openCamera(int width, int height) {
        try {
            camera = Camera.open(cameraId);
            setCameraDisplayOrientation(camera);
            Camera.Parameters parameters = camera.getParameters();
            List<String> FocusModes = parameters.getSupportedFocusModes();
            if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(parameters);
        } catch (Exception ex) {
            Log.d(TAG, "" + ex.getMessage());
        }
    }

    public final void showPermissionError() {
        // Makes the frame visible and fills it with the placeholder that links to the app
        // settings.
        permissionErrorFrame.setVisibility(View.VISIBLE);
        showPermissionErrorPlaceholder(permissionErrorFrame);
    }

    /**
     * Rotates the preview to match the display. The display rotation is turned into degrees and
     * combined with the sensor's mounting angle. For the back camera with a 90 degree sensor and
     * the display at 90 degrees, the result is (90 - 90 + 360) % 360 = 0.
     */
    public void setCameraDisplayOrientation(Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        WindowManager wm = getActivity().getWindowManager();
        int degrees = 0;

        int rotation = wm.getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }

        int result;
        // The front camera image is mirrored, so the sum is negated: sensor 270 and display 0 give
        // (270 + 0) % 360 = 270, then (360 - 270) % 360 = 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            // Adding 360 keeps the difference non-negative before the modulo.
            result = (info.orientation - degrees + 360) % 360;
        }
        Log.d(TAG, "Orientation of device: " + degrees + " resulting orientation: " + result);
        camera.setDisplayOrientation(result);
    }

    public final void startPreview(SurfaceTexture tex) {
        try {
            // A null camera fails here as a RuntimeException and is logged like any other failure.
            camera.setPreviewTexture(tex);
            camera.startPreview();
        } catch (IOException | RuntimeException ioe) {
            Log.e(TAG, "Error start camera preview: " + ioe.getMessage());
        }
    }

    public final void stopCamera() {
        try {
            // Stops and releases without clearing the field; openCamera replaces it on the next
            // start.
            if (camera != null) {
                camera.stopPreview();
                camera.release();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error stop camera preview: " + e.getMessage());
        }
    }

    /**
     * Called from an executor task, not the UI thread. The handler is bound to the new thread's
     * looper before the classify loop is posted. Synchronized with stopBackgroundThread, so a stop
     * never finds a thread that is created but not yet started, which it could not quit but would
     * join for ever.
     */
    public final synchronized void startBackgroundThread() {
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());

        synchronized (cameraLock) {
            cameraRunning = true;
        }
        backgroundHandler.post(classifyRunnable);
    }

    public final synchronized void stopBackgroundThread() {
        // Nothing is stopped if the thread was never started or has already been joined.
        if(backgroundThread != null) {
            // quitSafely, available from API 18, lets messages that are already due run and drops
            // the delayed reposts of the classify loop; quit drops all pending messages.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                backgroundThread.quitSafely();
            else
                backgroundThread.quit();

            try {
                // Blocks the calling thread until a running classification returns and the looper
                // exits.
                backgroundThread.join();
                backgroundThread = null;
                backgroundHandler = null;
                synchronized (cameraLock) {
                    cameraRunning = false;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Modes for resizeBitmap; the classify loop uses only RESIZE_CENTRE_CROP.
     */
    public enum ResizeMode {
        RESIZE_FIT,
        RESIZE_INSIDE,
        RESIZE_EXACT,
        RESIZE_CENTRE_CROP
    }

    /**
     * Runs on the background looper. It classifies one frame while cameraRunning is true and
     * reposts itself every 500 ms as long as a handler exists, so the loop ends once
     * stopBackgroundThread clears the handler.
     */
    public Runnable classifyRunnable = new Runnable() {
        @Override
        public void run() {
            // Holding cameraLock across classifyFrame makes a concurrent stop wait for the frame.
            synchronized (cameraLock) {
                if (cameraRunning)
                    classifyFrame();
            }
            if(backgroundHandler != null)
                backgroundHandler.postDelayed(classifyRunnable, 500);
        }
    };

    public final void classifyFrame() {
        // Skips the frame until the classifier, the activity and a camera all exist.
        if (imageClassifier == null || getActivity() == null || camera == null) {
            return;
        }

        final Bitmap[] bitmap = new Bitmap[1];

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // Takes the preview as currently shown, crops its centre square and scales it to
            // 224x224 for the classifier.
            bitmap[0] = resizeBitmap(previewTexture.getBitmap(),
                    224, 224, ResizeMode.RESIZE_CENTRE_CROP);
        } else {
            // older versions read the texture bitmap on the UI thread
            if(getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bitmap[0] = resizeBitmap(previewTexture.getBitmap(),
                                224, 224,
                                ResizeMode.RESIZE_CENTRE_CROP);
                    }
                });
            }
        }

        final List<String> list = imageClassifier.classify(bitmap[0]);
        // The bitmap is recycled once classify has returned, then the labels are published for the
        // UI thread.
        if(bitmap[0] != null)
            bitmap[0].recycle();
        detectedLabels = list;
        updateDetectedObjects();
    }

    /**
     * Posts to the UI thread. There, up to five labels are taken in order, and for each one every
     * catalogue entry whose trimmed label matches it, ignoring case, is collected. With labels [a,
     * b, c, d, e, f], only a to e are looked up, and one label may yield several cards.
     */
    public final void updateDetectedObjects() {
        Activity activity = getActivity();
        if(activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Read once, as the next tick may replace the field while this runs.
                    List<String> labels = detectedLabels;
                    List<String> objectsToShow = new ArrayList<>();
                    ArrayList<ObjectRecognition> objectRecognitions = new ArrayList<>();
                    if(labels.size() > 5)
                        objectsToShow = labels.subList(0, 5);
                    else
                        objectsToShow = labels;
                    for (String key : objectsToShow) {
                        for (ObjectRecognition recognition : mObjectRecognitions) {
                            if(recognition.getLabel().trim().equalsIgnoreCase(key.trim())) {
                                objectRecognitions.add(recognition);
                            }
                        }
                    }
                    // The matches are built first, but the adapter is updated only when the label
                    // list differs from the last one shown.
                    if(previousLabels != null) {
                        if (equalLabelLists(previousLabels, labels))
                            return;
                    }
                    previousLabels = labels;
                    detectedObjectsAdapter.updateDetectedObjectsList(objectRecognitions);
                }
            });
    }

    /**
     * Returns the input unchanged for non-positive bounds or a null mode, since the enum has only
     * these four values.
     */
    public static Bitmap resizeBitmap(Bitmap bmp, int boundX, int boundY, ResizeMode resizeMode) {
        Bitmap bitmap = bmp;

        if(boundX <= 0 || boundY <= 0)
            return bitmap;

        try {
            if (resizeMode != ResizeMode.RESIZE_FIT && resizeMode != ResizeMode.RESIZE_INSIDE
                    && resizeMode != ResizeMode.RESIZE_EXACT && resizeMode != ResizeMode.RESIZE_CENTRE_CROP)
                return bitmap;

            Bitmap resizeBmp = null;
            if(resizeMode == ResizeMode.RESIZE_EXACT) {
                // Exact scaling ignores the aspect ratio.
                resizeBmp = Bitmap.createScaledBitmap(bmp, boundX, boundY, false); // resize to exact width and height (may introduce distortion)
            } else {
                int bmpWidth = bmp.getWidth(), bmpHeight = bmp.getHeight();
                // ratio is the larger shrink factor. For a 1080x1920 preview into 224x224 it is
                // max(4.82, 8.57) = 8.57, so the first branch scales to 126x224 and the crop
                // branch then replaces that result.
                float ratio = Math.max((float)bmpWidth/ (float)boundX , (float)bmpHeight / (float)boundY);

                // resize bitmap if is larger than view or resize mode is RESIZE_FIT (maximum size mode)
                if (ratio > 1 || resizeMode == ResizeMode.RESIZE_FIT)
                    resizeBmp = Bitmap.createScaledBitmap(bmp, (int) ((float) bmpWidth / ratio), (int) ((float) bmpHeight / ratio), false);

                // crop a centred square and scale it to the bounds if the bitmap is larger than the bounds
                // or resize mode is RESIZE_CENTRE_CROP
                if (ratio > 1 || resizeMode == ResizeMode.RESIZE_CENTRE_CROP) {
                    // For the same frame the shortest side is 1080, the radius 540 and the centre
                    // (540, 960). That gives a 1080x1080 crop from (0, 420), which is then scaled
                    // to 224x224.
                    int shortestSide = bmpHeight - bmpWidth > 0 ? bmpWidth : bmpHeight;
                    int radius = shortestSide / 2;
                    Rect bmpRect = new Rect(0, 0, bmpWidth, bmpHeight);
                    Rect pointRect = new Rect(bmpRect.centerX() - radius, bmpRect.centerY() - radius,
                            bmpRect.centerX() + radius, bmpRect.centerY() + radius);

                    int width = pointRect.width(), height = pointRect.height();
                    bitmap = Bitmap.createBitmap(bmp, pointRect.left, pointRect.top, width, height, null, true);
                    resizeBmp = Bitmap.createScaledBitmap(bitmap, boundX, boundY, false);
                }
            }

            if(resizeBmp != null) {
                // The identity check keeps the returned bitmap from being recycled when scaling
                // handed back the same object.
                if(resizeBmp != bitmap) {
                    // release the source (or the intermediate crop) once a new bitmap was produced
                    bitmap.recycle();
                }
                return resizeBmp;
            }
        } catch(Exception e) {
            // On any failure the last bitmap reached is returned: the input, or the centre crop if
            // cropping succeeded.
            Log.w("AIC", "Failed to resize cropped image, return bitmap before resize", e);
        }

        return bitmap;
    }

    /**
     * Compares the lists position by position; differing sizes are unequal, and a null on either
     * side counts as a match.
     */
    public final boolean equalLabelLists(List<String> list0, List<String> list1) {
        if(list0.size() != list1.size())
            return false;

        for(int i = 0; i < list0.size(); i++) {
            String string0 = list0.get(i);
            String string1 = list1.get(i);
            if(string0 != null && string1 != null && !string0.equals(string1))
                return false;
        }

        return true;
    }

    /**
     * Keeps the view width and sets the content height from the given size's aspect ratio,
     * centring it vertically. For a 1080x1920 view and a 1080x1440 size, the height becomes 1440,
     * the y scale 0.75 and the offset 240.
     */
    public final void adjustTextureAspect(int textureViewWidth, int textureViewHeight){
        try {
            int bwidth = previewTexture.getWidth();
            int bheight = previewTexture.getHeight();

            int cwidth = bwidth;
            int cheight = (int) (bwidth * ((double) textureViewHeight / textureViewWidth));

            int diffX = (bwidth - cwidth) / 2;
            int diffY = (bheight - cheight) / 2;

            Log.v(TAG, "video=" + textureViewWidth + "x" + textureViewHeight +
                    " view=" + bwidth + "x" + bheight +
                    " newView=" + cwidth + "x" + cheight +
                    " off=" + diffX + "," + diffY);

            Matrix txform = new Matrix();
            previewTexture.getTransform(txform);
            // setScale replaces the transform that getTransform read, and the translate then
            // centres the result.
            txform.setScale(cwidth/(float)bwidth, cheight/(float)bheight);
            txform.postTranslate(diffX, diffY);
            previewTexture.setTransform(txform);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Hiding the page through the visibility hint also stops the camera and the thread.
        if(!isVisibleToUser) {
            onPause();
        }
    }

    public String getURLForResource(int resourceId) {
        // Builds an android.resource URI from the package of the R class and the numeric id; an id
        // of 0 from a missing drawable still yields a URI.
        return Uri.parse("android.resource://" + R.class.getPackage().getName() + "/" + resourceId).toString();
    }

    public final int getDrawableId(String imageName) {
        // The label text is used as the drawable name; getIdentifier returns 0 when no such
        // drawable exists.
        return context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
    }

    /**
     * Reads the whole asset into a buffer sized by available(), decodes it as UTF-8 and parses it
     * with Gson into catalogue entries; an IOException is logged and gives null.
     */
    public ArrayList<ObjectRecognition> loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getActivity().getAssets().open("object_recognition_data.json");
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

            ArrayList<ObjectRecognition> objectRecognitions = new Gson().fromJson(json, new TypeToken<ArrayList<ObjectRecognition>>(){}.getType());

            return objectRecognitions;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public final void showPermissionErrorPlaceholder(FrameLayout permissionErrorFrame) {
       // Inflates the settings placeholder into the error frame. A tap anywhere on the frame opens
       // this app's system details screen, where the permission can be granted.
       final View placeholderView = layoutInflater.inflate(R.layout.camera_permission_error_placeholder, container, false);

        RelativeLayout goToSettingsClickable =  placeholderView.findViewById(R.id.relRetry);

        permissionErrorFrame.addView(placeholderView);

        permissionErrorFrame.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent appInfo = new Intent();
                        appInfo.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        appInfo.setData(Uri.fromParts("package", context.getPackageName(), null));

                        startActivity(appInfo);
                    }
                }
        );
    }
}
