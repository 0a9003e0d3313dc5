/*
 * Photographs the camera preview about once a second on a background thread, centre-crops each
 * picture to 224×224, classifies it, and matches the labels against recognitions loaded from a
 * JSON asset to fill a horizontal list. The camera and the classify thread start when the page
 * appears in its view pager, or resumes while visible, and only after the camera permission check
 * passes. They stop on pause, on disappearance, or when the user-visible hint turns false. The
 * running flag, guarded by lock, and the backgroundHandler field decide whether the repeating
 * runnable still takes pictures and reposts itself. Tapping an entry opens a hub screen, an audio
 * player or a chat, depending on the button and on whether the entry has a hub.
 */
package com.g.hubbub.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.g.hubbub.objectRecognition.ObjectRecognitionFrameProcessor;
import com.g.hubbub.retrofit.model.hub.Chat;
import com.g.hubbub.retrofit.model.hub.Hub;
import com.g.hubbub.utils.ListPaddingDecoration;
import com.g.hubbub.utils.ToolsAndFunctions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.otaliastudios.cameraview.BitmapCallback;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that shows the camera and lists the objects recognised in its frames.
 */
public class DiscoverFragment extends IntroFragment implements ObjectRecognitionFrameProcessor.ObjectRecognitionProcessorInterface {

    /**
     * Log tag built from the class's simple name.
     */
    public static final String TAG = DiscoverFragment.class.getSimpleName();

    // Threading
    public final Object lock = new Object();
    /**
     * Bound to backgroundThread's looper; classifyRunnable reposts itself only while this field is
     * non-null, so clearing it in stopCameraThread ends the loop.
     */
    public Handler backgroundHandler;
    /**
     * Recreated by every startCameraThread; stopCameraThread quits it, joins it and clears it.
     */
    public HandlerThread backgroundThread;

    /**
     * Request code passed to requestPermissions when the camera permission is asked for.
     */
    public static final int RC_DISCOVER_FRAGMENT_PERMISSIONS = 10021;
    public String[] permissions = new String[]{Manifest.permission.CAMERA};
    /**
     * Raised once per permission popup; ensureCameraPermission stops offering the popup once this
     * reaches 2.
     */
    public int permissionRequestCount = 0;
    /**
     * Must be zero or less for ensureCameraPermission to offer the popup.
     */
    public int pendingPermissionCount = 0;

    // Resources
    public DiscoverDetectedObjectsAdapter adapter;
    public CameraView cameraView;
    public FrameLayout errorPermissionFrame;
    public RecyclerView detectedObjectsRecycler;

    // Other
    public ImageClassifier imageClassifier;
    public Context context;
    public LayoutInflater layoutInflater;
    public ViewGroup container;

    /**
     * True from launchCamera until the next pause or disappearance; onResume relaunches only while
     * this is false.
     */
    public boolean cameraActive = false;
    /**
     * onResume restarts the camera only while this is true.
     */
    public boolean visibleInViewPager = false;

    /**
     * Replaced as a whole by classifyFrame or onSuccess for each result, then read on the UI
     * thread by updateDetectedObjects.
     */
    public List<String> labels = new ArrayList<>();
    /**
     * Holds the labels last pushed to the adapter, so a frame with the same labels causes no
     * refresh.
     */
    public List<String> previousLabels = new ArrayList<>();

    // Controls whether the [backgroundThread] is running.
    public boolean running = false;

    /**
     * Reassigned in onCreateView to the list read from the JSON asset; detected labels are matched
     * against it.
     */
    public ArrayList<ObjectRecognition> recognitions = new ArrayList<>();

    /**
     * Runs on backgroundThread. It takes a picture only while running is set, then reposts itself
     * after 1000 ms, giving about one picture per second. It reads running under lock, so the read
     * cannot interleave with start or stop changing the flag.
     */
    public Runnable classifyRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (lock) {
                if (running) {
                    takePicture();
                }
            }
            // The field is read on each run rather than captured, so the chain ends once
            // stopCameraThread has cleared it.
            if (backgroundHandler != null) {
                backgroundHandler.postDelayed(classifyRunnable, 1000);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for view setup, permission checks and resource lookups; it stays null until the
        // fragment is attached.
        this.context = context;
    }

    @Override
    public void onSuccess(List<String> labels) {
        // Labels delivered through the frame processor take the same update path as those from
        // classifyFrame.
        this.labels = labels;
        updateDetectedObjects();
    }

    @Override
    public void onError() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_discover, container, false);

        layoutInflater = inflater;
        this.container = container;
        cameraView = rootView.findViewById(R.id.cameraView);
        detectedObjectsRecycler = rootView.findViewById(R.id.rv_detected);
        // Adds spacing between the detected-object cards.
        detectedObjectsRecycler.addItemDecoration(new ListPaddingDecoration(context));
        errorPermissionFrame = rootView.findViewById(R.id.error_permission_frame);
        LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        detectedObjectsRecycler.setLayoutManager(llm);

        // The adapter receives the recognitions list as it is at this point; later updates go
        // through updateDetectedObjectsList.
        adapter = new DiscoverDetectedObjectsAdapter(context, recognitions);
        adapter.setListener(new DiscoverDetectedObjectsAdapter.OnDiscoveredObjectClickedListener() {
            @Override
            public void onListenClick(ObjectRecognition recognition) {
                Hub hub = recognition.getHub();

                /**
                 * If there is a hub, then launch hubs.
                 * Otherwise, play the recognition's audio.
                 */
                if (hub != null) {
                    Intent intent = new Intent(context, HubEventActivity.class);
                    Bundle bundle = new Bundle();
                    // The hub travels as a Serializable under the key "hub".
                    bundle.putSerializable("hub", hub);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    // Without a hub, the entry's title, subtitle, image and audio go as separate
                    // extras.
                    Intent intent = new Intent(context, PlayAudioActivity.class);

                    intent.putExtra("title", recognition.getTitle());
                    intent.putExtra("subtitle", recognition.getSubtitle());
                    intent.putExtra("image", recognition.getImage());
                    intent.putExtra("audio", recognition.getAudio());

                    startActivity(intent);
                }
            }

            @Override
            public void onReadClick(ObjectRecognition recognition) {
                // Copies the entry's chat name, id and joined flag into a new Chat, which is then
                // marked as not broadcasting.
                final Chat chat = new Chat(
                        recognition.getChat().getChatName(),
                        recognition.getChat().getChatId(),
                        recognition.getChat().isIs_joined());
                chat.setBroadcasting(false);
                // The thumbnail is the drawable named after the recognition label, turned into an
                // android.resource URI. With no such drawable, the id used is 0.
                final String thumbPath = getURLForResource(getDrawableResId(recognition.getLabel()));
                chat.setThumbnail(thumbPath);

                // The chat is saved to the community list before ChatActivity opens, and that
                // activity receives only the chat id under "communityId".
                SettingsController.addToCommunityList(context, chat);
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("communityId", chat.getChatId());
                startActivity(intent);
            }
        });
        detectedObjectsRecycler.setAdapter(adapter);

        // Returns null if the asset cannot be read.
        recognitions = loadJSONFromAsset();
        // Each picture requested by takePicture arrives here asynchronously, is converted to a
        // bitmap, cropped and scaled, then classified.
        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(@NonNull PictureResult result) {
                super.onPictureTaken(result);

                result.toBitmap(new BitmapCallback() {
                    @Override
                    public void onBitmapReady(@Nullable Bitmap bitmap) {
                        // A 640×480 picture becomes its central 480×480 square scaled to 224×224;
                        // see resizeBitmap.
                        Bitmap croppedBitmap = resizeBitmap(bitmap, 224, 224,
                                ResizeMode.RESIZE_CENTRE_CROP);
                        classifyFrame(croppedBitmap);
                    }
                });
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The classifier and the camera view are released only here; pause and disappearance just
        // close the camera.
        if (imageClassifier != null) {
            imageClassifier.close();
        }

        if (cameraView != null) {
            cameraView.destroy();
        }
    }

    @Override
    public void onFragmentAppearedInViewPager() {
        super.onFragmentAppearedInViewPager();

        // Set before the delayed launch so that a later onResume knows the page is showing.
        visibleInViewPager = true;
        // After 100 ms on the calling thread's looper, the permission is checked; if granted, the
        // camera and the classify thread start, otherwise a popup or the error cover is shown.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (checkCameraPermission()) {
                    launchCamera();
                }
            }
        }, 100);

    }

    @Override
    public void onFragmentDisappearedInViewPager() {
        super.onFragmentDisappearedInViewPager();
        // As in onPause, the classify thread stops before the camera closes; appearing again
        // relaunches both.
        stopCameraThread();
        cameraActive = false;
        stopCamera();

        visibleInViewPager = false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // stopCameraThread joins the thread, so no further takePicture call is issued once the
        // camera below is closed.
        stopCameraThread();
        cameraActive = false;
        if (cameraView != null) {
            cameraView.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Skips relaunch when the page is not showing or the camera is already running.
        if (visibleInViewPager && !cameraActive) {
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (checkCameraPermission()) {
                        launchCamera();
                    }
                }
            }, 100);
        }
    }

    //region Camera

    public final void launchCamera() {
        // Does nothing until the fragment's view exists.
        if (cameraView == null || getView() == null) {
            return;
        }

        if (errorPermissionFrame != null) {
            errorPermissionFrame.setVisibility(View.GONE);
        }
        // Binds the camera to the view's lifecycle rather than the fragment's.
        cameraView.setLifecycleOwner(getViewLifecycleOwner());
        cameraActive = true;
        cameraView.open();

        try {
            // The classifier of an earlier launch is closed before it is replaced.
            if (imageClassifier != null) {
                imageClassifier.close();
            }
            // On IOException the failure is only logged and the classify thread still starts
            // below.
            imageClassifier = new ImageClassifier(getActivity());
        } catch (IOException e) {
            Log.e(TAG, "Failed to initialize an image classifier.");
        }
        startCameraThread();
    }

    public final void startCameraThread() {
        // A new HandlerThread is created on each launch; the one from the previous launch is
        // stopped first if onPause or a disappearance has not already done so.
        stopCameraThread();
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        // Handler created after start(), since getLooper needs the thread running.
        backgroundHandler = new Handler(backgroundThread.getLooper());
        // Set under the same lock that classifyRunnable reads it with.
        synchronized (lock) {
            running = true;
        }
        // First run is immediate; later runs follow every 1000 ms.
        backgroundHandler.post(classifyRunnable);
    }

    public final void stopCameraThread() {
        if (backgroundThread != null) {
            // quitSafely, from API 18, lets messages already due finish and drops delayed ones
            // such as the pending repost; older versions quit at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                backgroundThread.quitSafely();
            } else {
                backgroundThread.quit();
            }
            try {
                // Waits for the thread to end. If interrupted, the fields stay set and running
                // stays true.
                backgroundThread.join();
                backgroundThread = null;
                backgroundHandler = null;
                synchronized (lock) {
                    running = false;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public final void stopCamera() {
        if (cameraView != null) {
            cameraView.close();
            // Besides closing, removes any frame processors attached to the camera view.
            cameraView.clearFrameProcessors();
            Log.d(TAG, "Stop Camera");
        }
    }

    public final void takePicture() {
        // Called on backgroundThread while lock is held; the picture is delivered later to the
        // listener set in onCreateView.
        cameraView.takePicture();
    }

    public final void classifyFrame(Bitmap bitmap) {
        // Frames are dropped when no classifier exists or the fragment is detached; in that case
        // the bitmap is not recycled here.
        if (imageClassifier == null || getActivity() == null) {
            return;
        }

        List<String> frameLabels = imageClassifier.classify(bitmap);

        // The bitmap is recycled right after classification and must not be used afterwards.
        bitmap.recycle();
        labels = frameLabels;
        updateDetectedObjects();
    }


    /**
     * Updates the list of detected objects on the UI thread.
     */
    public final void updateDetectedObjects() {

        // Nothing is updated once the fragment is detached.
        final Activity activity = getActivity();

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<ObjectRecognition> currentRecognitions = new ArrayList<>();
                    List<String> subLabels;

                    /** Only the first 5 labels are used.
                     */
                    if (labels.size() > 5) {
                        // subList is a view backed by labels, not a copy.
                        subLabels = labels.subList(0, 5);
                    } else {
                        subLabels = labels;
                    }

                    /**
                     * Loop through subLabels and check if recognitions
                     * contains any of those labels. Once it finds it, add
                     * which ever one that is found into arraylist [currentRecognitions].
                     */
                    for (String label : subLabels) {
                        // Every kept label is compared with every recognition, trimmed and
                        // ignoring case, so " Cup" matches "cup". Results follow label order, and
                        // a recognition is added once for each label it matches.
                        for (ObjectRecognition recog : recognitions) {
                            if (recog.getLabel().trim().equalsIgnoreCase(label.trim())) {
                                currentRecognitions.add(recog);
                            }
                        }
                    }

                    /**
                     * Ignore any updates if:
                     * 1. There is already a previousLabel &&
                     *
                     * 2. [previousLabels] is the same as [labels]
                     *
                     * We do this check so that we don't keep
                     * refreshing if all the camera is showing is
                     * the same thing.
                     */
                    if (previousLabels != null &&
                            labelsMatch(previousLabels, labels
                    )) {
                        // The comparison uses the full labels list, not only the first five, so a
                        // change after the fifth label still counts as new.
                        return;
                    }

                    /**
                     * Remember the labels shown now, so the next
                     * frame can be compared with them.
                     */
                    previousLabels = labels;

                    // Receives a fresh list per changed result; it is empty when no label matches.
                    adapter.updateDetectedObjectsList(currentRecognitions);
                }
            });

        }


    }


    //region Permissions
    public final boolean checkCameraPermission() {
        // Before onAttach there is no context, so the check fails without asking.
        if (context != null) {
            return ensureCameraPermission();
        }
        return false;
    }

    private boolean ensureCameraPermission() {
        final List<String> missingPermissions = new ArrayList<>();
        for (String permission : permissions) {
            int res = ContextCompat.checkSelfPermission(context, permission);
            if (res != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        if (!missingPermissions.isEmpty()) {
            // First refused check shows the popup (count 1), the second shows it again (count 2),
            // and every later one goes straight to the error cover.
            if (pendingPermissionCount <= 0 && permissionRequestCount < 2) {
                permissionRequestCount++;
                ToolsAndFunctions.showInfoPopup(getActivity(), ToolsAndFunctions.getHexColorBar(), SweetAlertDialog.WARNING_TYPE, getString(R.string.enable_camera_request), new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        // The system request is sent only after the user taps the popup; this call
                        // returns false before that.
                        requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]), RC_DISCOVER_FRAGMENT_PERMISSIONS);
                    }
                });
                return false;
            }
            showPermissionError();
            return false;
        }
        return true;
    }

    /**
     * [Permission check]
     */
    public final void showPermissionError() {
        // Each call inflates and adds another placeholder to the cover.
        errorPermissionFrame.setVisibility(View.VISIBLE);
        showRetryPlaceholder(errorPermissionFrame);
    }
    //endregion
    //endregion

    /**
     * Checks if 2 List of labels is equal.
     */
    public final boolean labelsMatch(List<String> l1, List<String> l2) {
        // Lists of different sizes never match; lists of the same size are compared position by
        // position.
        if (l1.size() != l2.size()) return false;
        for (int x = 0; x < l1.size(); x++) {
            String first = l1.get(x);
            String second = l2.get(x);
            // A position where either string is null is skipped, so [null] and ["dog"] count as
            // matching.
            if (first != null && second != null) {
                if (!first.equals(second)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Looks up the id of a drawable by its name.
     */
    public final int getDrawableResId(String drawableName) {
        // getIdentifier returns 0 when the app's package has no drawable with that name.
        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }

    public String getURLForResource(int resourceId) {
        return Uri.parse("android.resource://" + R.class.getPackage().getName() + "/" + resourceId).toString();
    }

    public ArrayList<ObjectRecognition> loadJSONFromAsset() {
        String json = null;
        try {
            // Needs an attached activity to reach its assets.
            InputStream is = getActivity().getAssets().open("object_recognition_data.json");
            // The buffer is sized from available() and filled by a single read before the bytes
            // are decoded as UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");

            //Convert string to an Arraylist of type "ObjectRecognition"
            Type type = new TypeToken<ArrayList<ObjectRecognition>>() {
            }.getType();
            // Gson maps the JSON array into a list of ObjectRecognition objects.
            ArrayList<ObjectRecognition> objectRecognitions = new Gson().fromJson(json, type);
            return objectRecognitions;
        } catch (IOException ex) {
            ex.printStackTrace();
            // Read failures give null, not an empty list.
            return null;
        }

    }

    /**
     * Pauses the camera when the fragment is no longer visible to the user.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only hiding triggers the teardown; showing again is handled by
        // onFragmentAppearedInViewPager and onResume.
        if (!isVisibleToUser) {
            onPause();
        }
    }

    /**
     * [Permission check]
     * Shows a placeholder on the cover that opens the app settings when tapped.
     */
    public final void showRetryPlaceholder(FrameLayout cover) {
        // Inflated with container for layout parameters but not attached; the cover adds it below.
        @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.camera_permission_error_placeholder, container, false);
        RelativeLayout relRetry = view.findViewById(R.id.relRetry);
        cover.addView(view);
        // The whole cover, not just the retry view, opens this app's details screen in system
        // settings, where camera access can be granted.
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
    }

    /**
     * Resizes or centre-crops a bitmap to the requested size.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int requestedWidth, int requestedHeight, ResizeMode mode) {

        // The input itself is returned unless replaced below, for example for non-positive sizes
        // or INSIDE mode with a bitmap no larger than the target.
        Bitmap result = bitmap;

        if (requestedWidth > 0 && requestedHeight > 0) {

            try {
                if (mode == ResizeMode.RESIZE_FIT || mode == ResizeMode.RESIZE_INSIDE || mode == ResizeMode.RESIZE_EXACT || mode == ResizeMode.RESIZE_CENTRE_CROP) {

                    Bitmap resizedBitmap = null;

                    if (mode == ResizeMode.RESIZE_EXACT) {
                        // EXACT stretches to the requested size and ignores aspect ratio.
                        resizedBitmap = Bitmap.createScaledBitmap(bitmap, requestedWidth, requestedHeight, false);
                    } else {
                        int bitmapWidth = bitmap.getWidth();
                        int bitmapHeight = bitmap.getHeight();

                        // scale is how many times the bitmap exceeds the target on its tighter
                        // side: 640×480 to 224×224 gives max(2.857, 2.143) = 2.857.
                        float scale = Math.max((float) bitmapWidth / (float) requestedWidth,
                                (float) bitmapHeight / (float) requestedHeight);

                        if (scale > 1 || mode == ResizeMode.RESIZE_FIT) {
                            // Divides both sides by scale so the bitmap fits the target, 640×480
                            // becoming 224×168; FIT also enlarges when scale is below 1.
                            resizedBitmap = Bitmap.createScaledBitmap(bitmap, (int) ((float) bitmapWidth / scale), (int) ((float) bitmapHeight / scale), false);
                        }

                        // Also runs for any oversized bitmap in FIT or INSIDE mode, replacing the
                        // fitted bitmap above with a scaled square crop.
                        if (scale > 1 || mode == ResizeMode.RESIZE_CENTRE_CROP) {

                            // Get the largest centered square crop
                            int size;
                            // size is half the shorter side, giving the largest centred square:
                            // for 640×480, size is 240 and the crop spans (80,0) to (560,480).
                            if (bitmapHeight - bitmapWidth > 0) {
                                size = bitmapWidth / 2;
                            } else {
                                size = bitmapHeight / 2;
                            }
                            Rect imageRect = new Rect(0, 0, bitmapWidth, bitmapHeight);
                            Rect cropRect = new Rect(imageRect.centerX() - size,
                                    imageRect.centerY() - size,
                                    imageRect.centerX() + size,
                                    imageRect.centerY() + size);

                            // The crop is cut from the input bitmap, not from the fitted one.
                            result = Bitmap.createBitmap(bitmap,
                                    cropRect.left, cropRect.top, cropRect.width(), cropRect.height(),
                                    null, true);

                            // The square is scaled to the requested size and is squashed if that
                            // size is not square.
                            resizedBitmap = Bitmap.createScaledBitmap(result, requestedWidth, requestedHeight, false);
                        }
                    }

                    if (resizedBitmap != null) {
                        // The intermediate bitmap, the crop or else the input, is recycled unless
                        // scaling returned the same object; in the crop path the input is left to
                        // the caller.
                        if (resizedBitmap != result) {
                            result.recycle();
                            result = resizedBitmap;
                        }
                    }
                }
            } catch (Exception e) {
                // On any exception, whatever result holds at that moment is returned: the input or
                // the unscaled crop.
                Log.w("AIC", "Failed to resize cropped image, return bitmap before resize", e);
            }
        }

        return result;
    }

    /**
     * When the bitmap exceeds the target, the three non-EXACT modes all crop to a square and then
     * scale; otherwise FIT enlarges to fit, INSIDE leaves it unchanged, and CENTRE_CROP crops and
     * scales.
     */
    public enum ResizeMode {RESIZE_FIT, RESIZE_INSIDE, RESIZE_EXACT, RESIZE_CENTRE_CROP}
}
