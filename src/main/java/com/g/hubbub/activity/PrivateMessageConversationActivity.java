/*
 * Hosts the application's secondary Flutter engine as the "message_window" screen for one
 * conversation, chosen by the launch extras. onCreate reads those extras, binds the shared
 * secondary FlutterDelegate to this activity's container and posts the start data to it;
 * onNewIntent either re-broadcasts an intent for the open conversation or switches to another one.
 * Between onStart and onStop three receivers are registered: ordered private-message broadcasts
 * become event 101, silent pushes are dispatched by type to events 412, 413, 102 and 401, and
 * local block/unblock broadcasts become event 411. The Flutter side calls back through
 * screenManager, where most requests are ignored and a few open activities, show the replies sheet
 * or finish this one.
 */
package com.g.hubbub.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.g.hubbub.HubbubApplication;
import com.g.hubbub.R;
import com.g.hubbub.controllers.ChatController;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.db.NotificationHandler;
import com.g.hubbub.flutter.BroadcastStatusCallBack;
import com.g.hubbub.flutter.ConfirmationDialogCallback;
import com.g.hubbub.flutter.utils.FlutterUtils;
import com.g.hubbub.flutterm.FlutterDelegate;
import com.g.hubbub.flutterm.InterfaceFlutterScreenManager;
import com.g.hubbub.fragments.RepliesToPostFragment;
import com.g.hubbub.retrofit.model.Community;
import com.g.hubbub.retrofit.model.FeaturedContentModel;
import com.g.hubbub.retrofit.model.GetMessageConversationModel;
import com.g.hubbub.retrofit.model.NetworkSelectionModel;
import com.g.hubbub.retrofit.model.hub.Chat;
import com.g.hubbub.retrofit.model.push_notifications.NotificationPrivateMessage;
import com.g.hubbub.service.ProcessSilentPushUtils;
import com.g.hubbub.utils.FlutterInvocationHelperUtils;
import com.g.hubbub.utils.FlutterMessengerUtility;
import com.g.hubbub.utils.ToolsAndFunctions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.flutter.embedding.android.ExclusiveAppComponent;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateMessageConversationActivity extends HeyHubBaseActivity
        implements ExclusiveAppComponent<Activity> {

    /**
     * Action that blockUnblockReceiver is registered for in onStart; the receiver also compares it
     * case-insensitively, so senders must use this value.
     */
    public static final String BLOCK_UNBLOCK_USER_ACTION = "block_unblock_user";

    /**
     * Filled from the launch extras in onCreate and overwritten in onNewIntent when another
     * conversation arrives; startMessageScreen prefers conversationId over viewUserId and
     * conversationName over userName whenever the preferred one is non-empty.
     */
    public String viewUserId, conversationName, conversationId, userName, chatType;
    /**
     * The application-wide secondary delegate taken in initFlutter; when it is null every call
     * guarded on it here is skipped.
     */
    public FlutterDelegate flutterDelegate;
    public RelativeLayout flutterContainer;
    /**
     * Cached in onCreate from the secondary delegate and left null if that has no messenger, so
     * sends guarded on it are silently dropped; forwardPostDeleted and privateMessageReceiver look
     * the messenger up afresh instead.
     */
    public FlutterMessengerUtility messengerUtility;

    /**
     * Set only in onCreate and only when the extra is present; onNewIntent keeps the old value
     * even when it switches conversation.
     */
    public boolean isFromNotification = false;

    public RelativeLayout getFlutterContainer() {
        return flutterContainer;
    }

    /**
     * Listens only while started, from onStart to onStop; user_action defaults to false when
     * absent, and the other two extras may be null and are passed on as null.
     */
    public BroadcastReceiver blockUnblockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equalsIgnoreCase(BLOCK_UNBLOCK_USER_ACTION)) {
                boolean isUserBlocked = intent.getBooleanExtra("user_action", false);
                String actionBy = intent.getStringExtra("action_by_user");
                String actionMessage = intent.getStringExtra("action_message");
                ToolsAndFunctions.showLogs("USER BLOCKED/UNBLOCKED");
                // Event 411 carries the block state, who acted and the message.
                sendUserBlockStatus(isUserBlocked, actionBy, actionMessage);
                // runOnUiThread runs the toast at once when already on the main thread and queues
                // it otherwise.
                PrivateMessageConversationActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToolsAndFunctions.showToast(PrivateMessageConversationActivity.this, actionMessage);
                    }
                });
            }
        }
    };

    /**
     * Packs the three values under the keys isUserBlocked, actionBy and actionMessage; nothing is
     * sent if messengerUtility was never set.
     */
    public final void sendUserBlockStatus(boolean isUserBlocked, String actionBy, String actionMessage) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("isUserBlocked", isUserBlocked);
        map.put("actionBy", actionBy);
        map.put("actionMessage", actionMessage);
        if (messengerUtility != null)
            messengerUtility.sendMessageToFlutter(411, map);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Lets the content lay out behind the system bars while keeping insets stable, which the
        // full-screen Flutter view relies on for its area.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_messages);
        flutterContainer = findViewById(R.id.flutterContainer);

        Intent intent = getIntent();
        // Without extras every string field stays null, including chatType, because the "Direct"
        // default below applies only inside getString; the screen is then started with null id,
        // name and type.
        if (intent.getExtras() != null) {
            viewUserId = intent.getExtras().getString("VIEW_USER_ID");
            conversationName = intent.getExtras().getString("CONVERSATION_NAME");
            conversationId = intent.getExtras().getString("CONVERSATION_ID");
            userName = intent.getExtras().getString("userName");
            // getString with a default returns "Direct" both when the key is missing and when it
            // maps to null.
            chatType = intent.getExtras().getString("chat_type", "Direct");
            if (intent.getExtras().containsKey("isFromNotification"))
                isFromNotification = intent.getExtras().getBoolean("isFromNotification");

            ToolsAndFunctions.showLogs("UserViewId -", viewUserId, "\tConv - ", conversationId,
                    "\tUname - " + userName, "\tcType - ", chatType);
        }
        // initFlutter must set flutterDelegate before the runnable posted by startMessageScreen
        // runs, since that runnable reads the field when it executes.
        initFlutter();
        startMessageScreen();

        // Both lookups are null-checked, so a missing secondary delegate or messenger leaves
        // messengerUtility null rather than failing.
        if (HubbubApplication.getInstance().getFlutterDelegateSecondary() != null)
            if (HubbubApplication.getInstance().getFlutterDelegateSecondary().getFlutterMessengerUtility() != null)
                messengerUtility = HubbubApplication.getInstance().getFlutterDelegateSecondary().getFlutterMessengerUtility();

        // Clears any shown notifications for the opened conversation id.
        NotificationHandler.removeNotificationsForThisChannel(this, conversationId);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // TextUtils.equals treats two nulls as equal, so with conversation "A" open a new intent
        // for "A" is re-sent locally while one for "B" replaces all fields and restarts the
        // Flutter screen.
        super.onNewIntent(intent);
        ToolsAndFunctions.showLogs("onNewIntent");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        if (intent != null && intent.getExtras() != null) {
            if (TextUtils.equals(intent.getExtras().getString("CONVERSATION_ID"), conversationId)) {
                // The action is set on the incoming intent itself before it is broadcast locally,
                // so the open screen is not restarted.
                intent.setAction("broadcast_private_message");
                localBroadcastManager.sendBroadcast(intent);
            } else {
                // isFromNotification is not re-read here, so the restarted screen is sent the
                // value from onCreate.
                viewUserId = intent.getExtras().getString("VIEW_USER_ID");
                conversationName = intent.getExtras().getString("CONVERSATION_NAME");
                conversationId = intent.getExtras().getString("CONVERSATION_ID");
                userName = intent.getExtras().getString("userName");
                chatType = intent.getExtras().getString("chat_type", "Direct");
                startMessageScreen();
                NotificationHandler.removeNotificationsForThisChannel(this, conversationId);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Lifecycle calls are forwarded to the delegate only when one exists.
        if (flutterDelegate != null)
            flutterDelegate.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (flutterDelegate != null)
            flutterDelegate.onResume();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so a back press never finishes the activity here; it only sends
        // event 201, and the screen closes only when a screenManager callback such as
        // closeCurrentScreen calls finish.
        if (messengerUtility != null)
            messengerUtility.sendMessageToFlutter(201);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handed to the delegate and are dropped when it is null.
        if (flutterDelegate != null)
            flutterDelegate.setActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (flutterDelegate != null)
            flutterDelegate.setRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public final void initFlutter() {
        // Reuses the delegate the application already holds instead of creating an engine; its
        // initialisation wires in screenManager and the bridge, then the container view, then this
        // activity with its lifecycle.
        flutterDelegate = HubbubApplication.getInstance().getFlutterDelegateSecondary();
        if (flutterDelegate != null) {
            Log.e("TAG", "Flutter initialization successful.");
            flutterDelegate.initEngineAndMethodChannel(screenManager, FlutterUtils.getFlutterBridge());
            // setFlutterView is skipped when the layout has no flutterContainer, but the delegate
            // is still attached to the activity.
            if (getFlutterContainer() != null)
                flutterDelegate.setFlutterView(getFlutterContainer());
            flutterDelegate.setFlutterToActivity(this, getLifecycle());
        } else Log.e("TAG", "Flutter initialization failed.");
    }

    /**
     * Callbacks the Flutter screen triggers; the empty bodies mean those requests have no effect
     * while this activity hosts it.
     */
    public InterfaceFlutterScreenManager screenManager = new InterfaceFlutterScreenManager() {
        @Override
        public void displaySweetAlertPopup(String message, int type) {

        }

        @Override
        public void showUserProfile(String userId) {
            Intent intent = new Intent(PrivateMessageConversationActivity.this, ViewPublicProfileActivity.class);
            // VIEW_USER_ID is the same key this activity reads from its own extras.
            intent.putExtra("VIEW_USER_ID", userId);
            startActivity(intent);
        }

        @Override
        public void showProgressSpinner(String message) {

        }

        @Override
        public void showPeopleList(String title, String hubPeopleJson) {

        }

        @Override
        public void updateProfilePicture() {

        }

        @Override
        public void broadcastDeviceStatus() {

        }

        @Override
        public void checkDevicePermissions() {

        }

        @Override
        public void initiateCheckInProcess() {

        }

        @Override
        public void showStories(String json, int index) {
            FlutterInvocationHelperUtils.showStories(json, index, PrivateMessageConversationActivity.this);
        }

        @Override
        public void packageDetailsSubmitted() {

        }

        @Override
        public void launchChangeEmailIdFlow() {

        }

        @Override
        public void launchPrivateChatActivity(Context mActivity, String userId, String userName, String conversationId) {

        }

        @Override
        public void launchCommunityChatActivity(Context mActivity, Chat chat) {
            Intent intent = new Intent(mActivity, ChatActivity.class);
            // The cast throws ClassCastException unless the Chat instance is Parcelable; this
            // activity finishes right after, so back does not return to this conversation.
            intent.putExtra("chat", (Parcelable) chat);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }

        @Override
        public void chatLeft(String chatId) {
            // Records the left chat in profile data, when a context is available, before closing.
            if (getApplicationContext() != null)
                ChatController.getInstance().updateProfileDataWithLeftChat(getApplicationContext(), chatId);
            finish();
        }

        @Override
        public void registerBroadcastForOrderStatus(BroadcastStatusCallBack statusCallback) {

        }

        @Override
        public void notifyUserQueueWaitEnd(String queueJson) {

        }

        @Override
        public void openQueueManagementNativeScreen(String queueJson) {

        }

        @Override
        public void showConfirmationSweetDialog(String message, int type, ConfirmationDialogCallback confirmationDialogCallback) {

        }

        @Override
        public void createPost(Community community, MethodChannel.Result result) {

        }

        @Override
        public void openCreateStoryPage(String hubId, MethodChannel.Result result) {

        }

        @Override
        public void openSmartBoard() {

        }

        @Override
        public void goFullScreen() {

        }

        @Override
        public void goNormal() {

        }

        @Override
        public void closeCurrentScreen() {
            // Closes this activity; the shared Flutter engine stays owned by the application.
            finish();
        }

        @Override
        public void replyToPost(String messageJson) {
            // Opens the replies sheet only when the parsed message has a poster with a non-empty
            // user id and a non-empty post id; otherwise nothing happens, and malformed JSON is
            // caught and printed.
            try {
                Gson gson = new Gson();
                CreatePostActivity.FMessage originalMessage = gson.fromJson(messageJson, CreatePostActivity.FMessage.class);
                if (originalMessage != null && originalMessage.getPosted_by() != null && !TextUtils.isEmpty(originalMessage.getPosted_by().getUser_id()) && !TextUtils.isEmpty(originalMessage.getUserpost_id())) {
                    RepliesToPostFragment repliesToPostFragment = RepliesToPostFragment.newInstance();
                    repliesToPostFragment.setOriginalMessage(originalMessage.getUserpost_id(), originalMessage.getPosted_by().getUser_name(), originalMessage.getPosted_by().getUser_id());
                    repliesToPostFragment.show(getSupportFragmentManager(), "replies_to_post_fragment");
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        @Override
        public void networkSelected(NetworkSelectionModel networkSelectionModel) {

        }

        @Override
        public void openFeaturedContent(FeaturedContentModel featuredContentModel) {

        }

        @Override
        public void openWebPage(String url, MethodChannel.Result result) {

        }

        @Override
        public void goToHomeScreen(boolean editProfile) {
            // Chooses the home or pre-verification screen and then closes this one; the
            // editProfile flag is not used here.
            SettingsController.chooseAndLaunchPreVerificationOrHomeActivity(PrivateMessageConversationActivity.this);
            finish();
        }

        @Override
        public void askTourConfirmation(String title, MethodChannel.Result result) {

        }

        @Override
        public void openCommunity(String communityJson) {

        }

        @Override
        public void openServiceDesk(String serviceJson) {

        }
    };

    @Override
    public void onStart() {
        // Runs first so that a missing or dead engine relaunches the app before any receiver is
        // registered.
        super.onStart();
        //ensure that flutter engines are alive
        ensureFlutterEnginesAlive();

        // Not exported, so only broadcasts from this app reach it; priority 0 places it among
        // other receivers of an ordered broadcast, which this receiver then aborts.
        IntentFilter filter = new IntentFilter("com.heyhub.guinnesspartnership.notification.privateMessage");
        filter.setPriority(0);
        ContextCompat.registerReceiver(this, privateMessageReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ProcessSilentPushUtils.onStart(getApplicationContext(), postDeletedReceiver);
        // All three registrations are undone in onStop, which keeps the register/unregister pair
        // balanced, since unregistering a receiver that is not registered throws.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(blockUnblockReceiver,
                new IntentFilter(BLOCK_UNBLOCK_USER_ACTION));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Safe to call unconditionally only because onStart registered it before every onStop.
        unregisterReceiver(privateMessageReceiver);
        if (flutterDelegate != null) {
            flutterDelegate.onStop();
        }
        ProcessSilentPushUtils.onStop(getApplicationContext(), postDeletedReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(blockUnblockReceiver);
    }

    /**
     * Nothing is released when the engine detaches from this component.
     */
    @Override
    public void detachFromFlutterEngine() {

    }

    @NonNull
    @Override
    public Activity getAppComponent() {
        return this;
    }

    public final void startMessageScreen() {
        // The Handler uses the calling thread's looper, so the start is queued and runs after
        // onCreate or onNewIntent returns, reading the fields at that moment. With conversationId
        // "" and viewUserId "u7", user_id becomes "u7".
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> map = new HashMap<>();
                map.put("isFromNotification", isFromNotification);
                map.put("user_id", (TextUtils.isEmpty(conversationId)) ? viewUserId : conversationId);
                map.put("user_name", (TextUtils.isEmpty(conversationName)) ? userName : conversationName);
                map.put("type", chatType);
                if (flutterDelegate != null)
                    flutterDelegate.startScreenWithData("message_window", map);
            }
        });
    }

    public final void ensureFlutterEnginesAlive() {
        // Relaunches the app if either the primary or the secondary delegate is missing or its
        // engine is not alive; onStart still continues afterwards.
        if (HubbubApplication.getInstance().getFlutterDelegate() == null || !HubbubApplication.getInstance().getFlutterDelegate().isFlutterEngineAlive() || HubbubApplication.getInstance().getFlutterDelegateSecondary() == null || !HubbubApplication.getInstance().getFlutterDelegateSecondary().isFlutterEngineAlive()) {
            SettingsController.reLaunchApp(getApplicationContext());
        }
    }

    /**
     * Handles every silent-push type, not only deletions, by passing the intent to
     * handlePushNotification on the main thread.
     */
    public BroadcastReceiver postDeletedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PrivateMessageConversationActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handlePushNotification(intent);
                }
            });
        }
    };

    public final void notifyFlutterUserMuted() {
        // Event 412 is sent for push type 27 and event 413 for type 28, each only when
        // messengerUtility is set.
        if (messengerUtility != null)
            messengerUtility.sendMessageToFlutter(412);
    }

    public final void notifyFlutterUserUnmuted() {
        if (messengerUtility != null)
            messengerUtility.sendMessageToFlutter(413);
    }

    public final void forwardPostDeleted(Intent intent) {
        // DATA holds the deleted post id; a null or empty id sends nothing, otherwise it goes out
        // as event 401.
        String postId = intent.getStringExtra("DATA");
        if (!TextUtils.isEmpty(postId)) {
            ToolsAndFunctions.showLogs("Post deleted - " + postId);
            if (HubbubApplication.getInstance().getFlutterDelegateSecondary() != null) {
                if (HubbubApplication.getInstance().getFlutterDelegateSecondary().getFlutterMessengerUtility() != null) {
                    HubbubApplication.getInstance().getFlutterDelegateSecondary().getFlutterMessengerUtility()
                            .sendMessageToFlutter(401, postId);
                }
            }
        }
    }

    public final void handlePushNotification(Intent intent) {
        // Dispatch by push TYPE: 27 and 28 notify mute changes, 47 refreshes reactions, 29 and 32
        // clear the saved notification before forwarding the deletion, 50 passes DATA as a JSON
        // event, and any other type is ignored.
        String type = intent.getStringExtra("TYPE");
        ToolsAndFunctions.showLogs("PUSH RECEIVED - ", type);
        switch (type) {
            case "27":
                notifyFlutterUserMuted();
                break;
            case "28":
                notifyFlutterUserUnmuted();
                break;
            case "47":
                handleReactionPush(intent);
                break;
            case "29":
            case "32":
                ProcessSilentPushUtils.clearSavedNotification(getApplicationContext());
                forwardPostDeleted(intent);
                break;
            case "50":
                // If DATA does not parse as a JSON object the exception is printed and the event
                // is dropped.
                try {
                    JSONObject eventJson = new JSONObject(intent.getStringExtra("DATA"));
                    ProcessSilentPushUtils.newEventCreated(eventJson, getApplicationContext());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    public final void handleReactionPush(Intent intent) {
        // Any failure while parsing or building the message is caught, printed and logged together
        // with the raw DATA string, and nothing is sent.
        String postData = intent.getStringExtra("DATA");
        Gson gson = new Gson();
        try {
            NotificationPrivateMessage message = gson.fromJson(postData, NotificationPrivateMessage.class);
            // Reactions are parsed separately from DATA and replace whatever value Gson set on the
            // message.
            attachReactions(postData, message);
            // Built the same way as in privateMessageReceiver, with empty strings, null and false
            // for the fields a push does not carry, but with reactions added; it is sent as event
            // 102.
            GetMessageConversationModel.Message conversationMessage = new GetMessageConversationModel.Message(
                    message.getUserId(), String.valueOf(message.getDatetime()), "",
                    "", null, message.getUserName(), message.getProfilePicUrl(),
                    message.getVideoUrl(), message.getBody(), false,
                    message.getPhotoUrl(), message.getThumbnail());

            conversationMessage.setTemporaryUserpostId(message.getTemporaryPostId());
            conversationMessage.setUserpostId(message.getUserPostId());
            conversationMessage.setConversationId(message.getConversationId());
            conversationMessage.setReactions(message.getReactions());
            if (messengerUtility != null)
                messengerUtility.sendMessageToFlutter(102, new Gson().toJson(conversationMessage));
        } catch (Exception exception) {
            exception.printStackTrace();
            ToolsAndFunctions.showLogs("JSON - REACT \t", postData);
        }
    }

    public BroadcastReceiver privateMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads from the ordered broadcast's result extras; passing true creates an empty
            // bundle when there are none.
            Bundle bundle = getResultExtras(true);
            Gson gson = new Gson();
            NotificationPrivateMessage message = gson.fromJson(bundle.getString("private_message"),
                    NotificationPrivateMessage.class);
            GetMessageConversationModel.Message conversationMessage = new GetMessageConversationModel.Message(
                    message.getUserId(), String.valueOf(message.getDatetime()), "",
                    "", null, message.getUserName(), message.getProfilePicUrl(),
                    message.getVideoUrl(), message.getBody(), false,
                    message.getPhotoUrl(), message.getThumbnail());

            conversationMessage.setTemporaryUserpostId(message.getTemporaryPostId());
            conversationMessage.setUserpostId(message.getUserPostId());
            conversationMessage.setConversationId(message.getConversationId());

            // Looks the messenger up afresh from the secondary delegate and sends the new message
            // as event 101 only when both exist.
            if (HubbubApplication.getInstance().getFlutterDelegateSecondary() != null) {
                if (HubbubApplication.getInstance().getFlutterDelegateSecondary().getFlutterMessengerUtility() != null) {
                    HubbubApplication.getInstance().getFlutterDelegateSecondary().getFlutterMessengerUtility()
                            .sendMessageToFlutter(101, new Gson().toJson(conversationMessage));
                }
            }

            // Sets result code 0 and aborts, so receivers of lower priority in the ordered
            // broadcast do not get this message.
            setResultCode(0);
            abortBroadcast();
        }
    };

    /**
     * Reads the "reactions" value from the raw JSON and reparses it as a map of string arrays, so
     * {"reactions":{"like":["u1","u2"]}} yields like mapped to [u1, u2]; a missing key or a wrong
     * shape throws and leaves an empty map.
     */
    public final void attachReactions(String postData, NotificationPrivateMessage message) {
        try {

            JSONObject data = new JSONObject(postData);
            Object reactionJsonData = data.get("reactions");
            String reactions = reactionJsonData.toString();
            Gson gson = new Gson();

            Type stringMapType = new TypeToken<Map<String, String[]>>() {
            }.getType();
            Map<String, String[]> reactionsMap = gson.fromJson(reactions, stringMapType);

            message.setReactions(reactionsMap);
        } catch (Exception exception) {
            exception.printStackTrace();
            message.setReactions(new HashMap<String, String[]>());
        }
    }

}
