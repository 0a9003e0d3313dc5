/*
 * Keeps a Flutter engine running on the application context and links it to whichever screen uses
 * it. initEngineAndMethodChannel opens the channel and names the screen manager for calls from
 * Dart, setFlutterView shows the engine in a container, and setFlutterToActivity lets plugins and
 * getLaunchContext reach the activity. The lifecycle methods pass activity events to the engine.
 * Messages to Dart go through invoke, which drops them until a channel exists. Calls from Dart go
 * through handleMethodCall, which turns their arguments into Java values and answers each call
 * once.
 */
package com.g.hubbub.flutterm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.g.hubbub.flutter.BroadcastStatusCallBack;
import com.g.hubbub.flutter.ConfirmationDialogCallback;
import com.g.hubbub.retrofit.model.Community;
import com.g.hubbub.retrofit.model.FeaturedContentModel;
import com.g.hubbub.retrofit.model.NetworkSelectionModel;
import com.g.hubbub.retrofit.model.hub.Chat;
import com.g.hubbub.utils.FlutterMessengerUtility;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.android.ExclusiveAppComponent;
import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Owns one Flutter engine (alive from construction) and the method channel to its Dart side.
 *
 * App -> Dart (invokeMethod): "startScreen" {screen, data}, "messageFromNative" {code, data},
 * "refreshCurrentScreen", "launchContent" (Content JSON), "cancelTour", "exitFullScreen",
 * "navigationCallback" (answered with a Boolean), "orderStatusReceived" (payload).
 * Objects other than plain values and maps go as Gson JSON strings.
 *
 * Dart -> app: each InterfaceFlutterScreenManager method under its own name, arguments in a map:
 * displaySweetAlertPopup {message, type}; showUserProfile {userId}; showProgressSpinner {message};
 * showPeopleList {title, people}; showStories {stories, index};
 * launchPrivateChatActivity {userId, userName, conversationId}; launchCommunityChatActivity {chat};
 * chatLeft {chatId}; notifyUserQueueWaitEnd / openQueueManagementNativeScreen {queue};
 * showConfirmationSweetDialog {message, type} (reply true on confirm, false on reject);
 * createPost {community} / openCreateStoryPage {hubId} / openWebPage {url} /
 * askTourConfirmation {title} (the screen manager replies); replyToPost {message};
 * networkSelected {network}; openFeaturedContent {content}; goToHomeScreen {editProfile};
 * openCommunity {community}; openServiceDesk {service}; registerBroadcastForOrderStatus;
 * and the argument-less updateProfilePicture, broadcastDeviceStatus, checkDevicePermissions,
 * initiateCheckInProcess, packageDetailsSubmitted, launchChangeEmailIdFlow, openSmartBoard,
 * goFullScreen, goNormal, closeCurrentScreen. JSON arguments may come as strings or maps.
 * Methods without a reply of their own are answered with success(null) once handled.
 */
public class FlutterDelegate {

    private static final String TAG = "FlutterDelegate";

    /**
     * This is the application context when there is one, so the engine holds no activity.
     */
    public Context context;
    public FlutterEngine flutterEngine;
    public FlutterView flutterView;
    public MethodChannel methodChannel;
    public String channelName;
    public FlutterMessengerUtility flutterMessengerUtility;
    public InterfaceFlutterScreenManager screenManager;
    public ExclusiveAppComponent<Activity> appComponent;
    public Gson gson = new Gson();

    public FlutterDelegate(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        flutterEngine = new FlutterEngine(this.context);
        // The default Dart entrypoint starts at once, so Dart runs before any view is attached.
        flutterEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
    }

    public boolean isFlutterEngineAlive() {
        // This is false when there is no engine or Dart is not running.
        return flutterEngine != null && flutterEngine.getDartExecutor().isExecutingDart();
    }

    /**
     * Opens the channel named by the bridge (once) and makes this screen manager the handler of
     * every call from the Dart side; a later screen manager takes over.
     */
    public void initEngineAndMethodChannel(InterfaceFlutterScreenManager screenManager, String bridge) {
        // The manager is stored before the channel check, so even a repeated bridge name hands
        // later calls to the new manager.
        this.screenManager = screenManager;
        // The channel, and the messenger utility with it, is built only on the first call or for a
        // new bridge name; the same name keeps the existing channel.
        if (methodChannel == null || !bridge.equals(channelName)) {
            channelName = bridge;
            methodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), bridge);
            flutterMessengerUtility = new FlutterMessengerUtility(methodChannel);
        }
        // A fresh handler is set each time, but it only forwards to handleMethodCall, which reads
        // the current screenManager.
        methodChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
                handleMethodCall(call, result);
            }
        });
    }

    public FlutterMessengerUtility getFlutterMessengerUtility() {
        return flutterMessengerUtility;
    }

    /**
     * Shows the engine in this container; a view shown elsewhere before is detached first.
     */
    public void setFlutterView(ViewGroup container) {
        // Only one FlutterView shows the engine at a time: the old one is detached and removed
        // from its parent before a new one is made in the container's context.
        if (flutterView != null) {
            flutterView.detachFromFlutterEngine();
            if (flutterView.getParent() instanceof ViewGroup)
                ((ViewGroup) flutterView.getParent()).removeView(flutterView);
        }
        flutterView = new FlutterView(container.getContext());
        container.addView(flutterView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        flutterView.attachToFlutterEngine(flutterEngine);
    }

    public void setFlutterToActivity(ExclusiveAppComponent<Activity> appComponent, Lifecycle lifecycle) {
        this.appComponent = appComponent;
        // Plugins reach the activity through this, and isAttachedTo and getLaunchContext read the
        // stored appComponent.
        flutterEngine.getActivityControlSurface().attachToActivity(appComponent, lifecycle);
    }

    public boolean isAttachedTo(Activity activity) {
        // This compares by identity with the activity the component wraps.
        return appComponent != null && appComponent.getAppComponent() == activity;
    }

    public void resetFlutterToActivity() {
        // After this, getLaunchContext falls back to the stored context.
        flutterEngine.getActivityControlSurface().detachFromActivity();
        appComponent = null;
    }

    // ----- lifecycle of the activity showing the engine -----

    public void onStart() {
        // Makes sure the Dart side runs before the screen shows.
        if (!flutterEngine.getDartExecutor().isExecutingDart())
            flutterEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
    }

    /**
     * Activity resume, pause and stop map to the engine's resumed, inactive and paused states.
     */
    public void onResume() {
        flutterEngine.getLifecycleChannel().appIsResumed();
    }

    public void onPause() {
        flutterEngine.getLifecycleChannel().appIsInactive();
    }

    public void onStop() {
        flutterEngine.getLifecycleChannel().appIsPaused();
    }

    public void onBackPressed() {
        // This asks the Dart navigator to pop its top route.
        flutterEngine.getNavigationChannel().popRoute();
    }

    public void setActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results and permission answers reach plugins through the activity surface.
        flutterEngine.getActivityControlSurface().onActivityResult(requestCode, resultCode, data);
    }

    public void setRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        flutterEngine.getActivityControlSurface().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // ----- app -> Dart -----

    public void startScreen(String screen) {
        // This is the same as startScreenWithData with null data, which goes out as null.
        startScreenWithData(screen, null);
    }

    /**
     * The data goes first on the channel, then the engine is asked to show the screen.
     */
    public void startScreenWithData(String screen, Object data) {
        HashMap<String, Object> args = new HashMap<>();
        args.put("screen", screen);
        // encode leaves null, strings, numbers, booleans and maps alone; a model object arrives as
        // a JSON string.
        args.put("data", encode(data));
        invoke("startScreen", args, null);
        flutterEngine.getNavigationChannel().pushRoute(screen);
    }

    public void launchContent(Content content) {
        // The content is sent as one JSON string of type, title and url, not as a map.
        invoke("launchContent", gson.toJson(content), null);
    }

    public void cancelTour() {
        invoke("cancelTour", null, null);
    }

    public void exitFullScreen() {
        invoke("exitFullScreen", null, null);
    }

    // The Dart side answers true when the app should go back natively, false when it went back.
    public void navigationCallback(MethodChannel.Result result) {
        // Without a channel the caller's result is answered with notImplemented here, since invoke
        // would drop the call and never answer it.
        if (methodChannel == null) {
            result.notImplemented();
            return;
        }
        invoke("navigationCallback", null, result);
    }

    public final void invoke(String method, Object args, MethodChannel.Result result) {
        // Until initEngineAndMethodChannel has run, calls are logged and dropped, and any result
        // passed in is never called.
        if (methodChannel == null) {
            Log.w(TAG, "No channel yet for " + method);
            return;
        }
        methodChannel.invokeMethod(method, args, result);
    }

    // Plain values and maps go as they are, other objects as JSON.
    public final Object encode(Object data) {
        // Example: a Chat object becomes its Gson JSON text, and a List, which is not in this set,
        // also goes as a JSON array string.
        if (data == null || data instanceof String || data instanceof Number || data instanceof Boolean
                || data instanceof Map)
            return data;
        return gson.toJson(data);
    }

    // ----- Dart -> app -----

    public final Context getLaunchContext() {
        // Activities launched for Dart start from the attached activity when there is one,
        // otherwise from the stored context.
        return appComponent != null ? appComponent.getAppComponent() : context;
    }

    public final void handleMethodCall(MethodCall call, final MethodChannel.Result result) {
        // The manager is read once into a local, so a manager set during this call does not change
        // who handles it.
        InterfaceFlutterScreenManager manager = screenManager;
        // Before any screen manager is set, every call gets notImplemented.
        if (manager == null) {
            result.notImplemented();
            return;
        }
        // Each case hands the decoded arguments to the screen manager. Cases that end with return
        // have passed the result on or answer it later. Every break leads to the success(null) at
        // the end, so each call is answered once.
        switch (call.method) {
            case "displaySweetAlertPopup":
                manager.displaySweetAlertPopup(stringArg(call, "message"), intArg(call, "type"));
                break;
            case "showUserProfile":
                manager.showUserProfile(stringArg(call, "userId"));
                break;
            case "showProgressSpinner":
                manager.showProgressSpinner(stringArg(call, "message"));
                break;
            case "showPeopleList":
                manager.showPeopleList(stringArg(call, "title"), stringArg(call, "people"));
                break;
            case "updateProfilePicture":
                manager.updateProfilePicture();
                break;
            case "broadcastDeviceStatus":
                manager.broadcastDeviceStatus();
                break;
            case "checkDevicePermissions":
                manager.checkDevicePermissions();
                break;
            case "initiateCheckInProcess":
                manager.initiateCheckInProcess();
                break;
            case "showStories":
                manager.showStories(stringArg(call, "stories"), intArg(call, "index"));
                break;
            case "packageDetailsSubmitted":
                manager.packageDetailsSubmitted();
                break;
            case "launchChangeEmailIdFlow":
                manager.launchChangeEmailIdFlow();
                break;
            case "launchPrivateChatActivity":
                manager.launchPrivateChatActivity(getLaunchContext(), stringArg(call, "userId"),
                        stringArg(call, "userName"), stringArg(call, "conversationId"));
                break;
            case "launchCommunityChatActivity":
                manager.launchCommunityChatActivity(getLaunchContext(), objectArg(call, "chat", Chat.class));
                break;
            case "chatLeft":
                manager.chatLeft(stringArg(call, "chatId"));
                break;
            case "registerBroadcastForOrderStatus":
                // Order-status payloads may arrive on any thread, but channel calls must be made
                // on the main thread, so each one goes through runOnMain.
                manager.registerBroadcastForOrderStatus(new BroadcastStatusCallBack() {
                    @Override
                    public void notificationReceived(String payload) {
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                invoke("orderStatusReceived", payload, null);
                            }
                        });
                    }
                });
                break;
            case "notifyUserQueueWaitEnd":
                manager.notifyUserQueueWaitEnd(stringArg(call, "queue"));
                break;
            case "openQueueManagementNativeScreen":
                manager.openQueueManagementNativeScreen(stringArg(call, "queue"));
                break;
            case "showConfirmationSweetDialog":
                // Answered when the user chooses.
                manager.showConfirmationSweetDialog(stringArg(call, "message"), intArg(call, "type"),
                        new ConfirmationDialogCallback() {
                            @Override
                            public void onConfirm() {
                                result.success(true);
                            }

                            @Override
                            public void onReject() {
                                result.success(false);
                            }
                        });
                // The method returns without success(null) because the dialog callback answers
                // later with true or false.
                return;
            case "createPost":
                // The screen manager gets the result to answer itself, as it also does for
                // openCreateStoryPage, openWebPage and askTourConfirmation.
                manager.createPost(objectArg(call, "community", Community.class), result);
                return;
            case "openCreateStoryPage":
                manager.openCreateStoryPage(stringArg(call, "hubId"), result);
                return;
            case "openSmartBoard":
                manager.openSmartBoard();
                break;
            case "goFullScreen":
                manager.goFullScreen();
                break;
            case "goNormal":
                manager.goNormal();
                break;
            case "closeCurrentScreen":
                manager.closeCurrentScreen();
                break;
            case "replyToPost":
                manager.replyToPost(stringArg(call, "message"));
                break;
            case "networkSelected":
                manager.networkSelected(objectArg(call, "network", NetworkSelectionModel.class));
                break;
            case "openFeaturedContent":
                manager.openFeaturedContent(objectArg(call, "content", FeaturedContentModel.class));
                break;
            case "openWebPage":
                manager.openWebPage(stringArg(call, "url"), result);
                return;
            case "goToHomeScreen":
                manager.goToHomeScreen(boolArg(call, "editProfile"));
                break;
            case "askTourConfirmation":
                manager.askTourConfirmation(stringArg(call, "title"), result);
                return;
            case "openCommunity":
                manager.openCommunity(stringArg(call, "community"));
                break;
            case "openServiceDesk":
                manager.openServiceDesk(stringArg(call, "service"));
                break;
            default:
                // Unknown method names get notImplemented, which Dart sees as a
                // MissingPluginException.
                result.notImplemented();
                return;
        }
        // This is reached only through a break, after the manager call has returned.
        result.success(null);
    }

    public final void runOnMain(Runnable runnable) {
        // The runnable runs at once on the main thread; from any other thread it is queued on the
        // main looper.
        if (Looper.myLooper() == Looper.getMainLooper())
            runnable.run();
        else
            new Handler(Looper.getMainLooper()).post(runnable);
    }

    // ----- argument decoding -----

    @Nullable
    public final String stringArg(MethodCall call, String key) {
        // A missing key and an explicit null both give null.
        Object value = call.hasArgument(key) ? call.argument(key) : null;
        if (value == null || value instanceof String)
            return (String) value;
        // A map or list from Dart is turned back into JSON text. Other values become their string
        // form; for example 42 gives "42" and true gives "true".
        if (value instanceof Map || value instanceof Iterable)
            return gson.toJson(value);
        return String.valueOf(value);
    }

    public final int intArg(MethodCall call, String key) {
        Object value = call.hasArgument(key) ? call.argument(key) : null;
        // A Number is truncated to int, so 2.9 gives 2. A string is parsed as a decimal int, so
        // "3" gives 3. Anything else, a missing key included, gives 0.
        if (value instanceof Number)
            return ((Number) value).intValue();
        if (value instanceof String)
            return Integer.parseInt((String) value);
        return 0;
    }

    public final boolean boolArg(MethodCall call, String key) {
        Object value = call.hasArgument(key) ? call.argument(key) : null;
        if (value instanceof Boolean)
            return (Boolean) value;
        // Only Boolean true, or a string that parseBoolean accepts such as "true" or "TRUE", gives
        // true; anything else is false.
        return value instanceof String && Boolean.parseBoolean((String) value);
    }

    @Nullable
    public final <T> T objectArg(MethodCall call, String key, Class<T> type) {
        // Through stringArg a map argument becomes JSON first, so a JSON string and a map are both
        // parsed by Gson into the type; null stays null.
        String json = stringArg(call, key);
        return json == null ? null : gson.fromJson(json, type);
    }
}
