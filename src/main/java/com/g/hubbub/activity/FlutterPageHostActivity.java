package com.g.hubbub.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.g.hubbub.HubbubApplication;
import com.g.hubbub.R;
import com.g.hubbub.controllers.ChatController;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.custom_views.SweetAlertDialog;
import com.g.hubbub.flutter.BroadcastStatusCallBack;
import com.g.hubbub.flutter.ConfirmationDialogCallback;
import com.g.hubbub.flutter.utils.FlutterUtils;
import com.g.hubbub.flutterm.FlutterDelegate;
import com.g.hubbub.flutterm.InterfaceFlutterScreenManager;
import com.g.hubbub.fragments.RepliesToPostFragment;
import com.g.hubbub.retrofit.model.Community;
import com.g.hubbub.retrofit.model.FeaturedContentModel;
import com.g.hubbub.retrofit.model.NetworkSelectionModel;
import com.g.hubbub.retrofit.model.hub.Chat;
import com.g.hubbub.retrofit.model.hub.Hub;
import com.g.hubbub.retrofit.model.hub.HubStory;
import com.g.hubbub.utils.FlutterInvocationHelperUtils;
import com.g.hubbub.utils.FlutterMessengerUtility;
import com.g.hubbub.utils.ImageUtilities;
import com.g.hubbub.utils.ToolsAndFunctions;
import com.google.gson.Gson;

import io.flutter.embedding.android.ExclusiveAppComponent;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

/**
 * Shows one Flutter screen on its own: the extra "SCREEN_TYPE" names it ("community_screen",
 * "event_detail", ...) and the extra "data" is the JSON it opens with. It uses the secondary
 * Flutter engine, like the conversation screen, and answers the screen's calls into the app.
 */
public class FlutterPageHostActivity extends AppCompatActivity implements ExclusiveAppComponent<Activity> {

    private static final String TAG = "FlutterPageHost";
    public static final int CREATE_POST_REQUEST_CODE = 2436;
    public static final int CREATE_STORY_HOME = 3458;
    public static final int CREATE_STORY_COMMUNITY = 3459;

    public FlutterDelegate flutterDelegate;
    public RelativeLayout flutterContainer;
    public String screenType;
    public String data;
    public MethodChannel.Result createPostResult;
    public MethodChannel.Result createStoryResult;

    public RelativeLayout getFlutterContainer() {
        return flutterContainer;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flutter_page_host);
        flutterContainer = findViewById(R.id.flutterContainer);

        readExtras(getIntent());
        if (!attachFlutter()) {
            ToolsAndFunctions.showToast(this, getString(R.string.flutter_page_unavailable));
            finish();
            return;
        }
        startPage();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readExtras(intent);
        startPage();
    }

    /**
     * Another screen (a conversation, another page) may have taken the shared engine while this
     * one was stopped; then it is attached again and the page restarted.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        FlutterDelegate delegate = HubbubApplication.getInstance().getFlutterDelegateSecondary();
        if (delegate != null && !delegate.isAttachedTo(this) && attachFlutter())
            startPage();
    }

    public final void readExtras(Intent intent) {
        screenType = intent.getStringExtra("SCREEN_TYPE");
        data = intent.getStringExtra("data");
        ToolsAndFunctions.showLogs(TAG, "screen - ", screenType, "\tdata - ", data);
    }

    public final boolean attachFlutter() {
        flutterDelegate = HubbubApplication.getInstance().getFlutterDelegateSecondary();
        if (flutterDelegate == null) {
            Log.e(TAG, "Flutter initialization failed.");
            return false;
        }
        flutterDelegate.initEngineAndMethodChannel(screenManager, FlutterUtils.getFlutterBridge());
        flutterDelegate.setFlutterView(getFlutterContainer());
        flutterDelegate.setFlutterToActivity(this, getLifecycle());
        return true;
    }

    public final void startPage() {
        if (flutterDelegate == null || TextUtils.isEmpty(screenType))
            return;
        // The dashboard's screen names map to engine keys; a name without a mapping is a key.
        String key = FlutterUtils.getFlutterViewKeyForScreen(screenType);
        final String screenKey = TextUtils.isEmpty(key) ? screenType : key;
        new Handler().post(() -> {
            if (flutterDelegate != null)
                flutterDelegate.startScreenWithData(screenKey, data);
        });
    }

    public final FlutterMessengerUtility getMessenger() {
        return flutterDelegate != null ? flutterDelegate.getFlutterMessengerUtility() : null;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (flutterDelegate != null)
            flutterDelegate.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (flutterDelegate != null)
            flutterDelegate.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (flutterDelegate != null)
            flutterDelegate.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (flutterDelegate != null)
            flutterDelegate.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == CREATE_POST_REQUEST_CODE && resultCode == RESULT_OK && intent != null) {
            handleCreatePostResult(intent);
        } else if ((requestCode == CREATE_STORY_HOME || requestCode == CREATE_STORY_COMMUNITY)
                && resultCode == RESULT_OK && intent != null) {
            handleCreateStoryResult(intent);
        }
        if (flutterDelegate != null)
            flutterDelegate.setActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (flutterDelegate != null)
            flutterDelegate.setRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // The created post goes back to the screen that asked, and the screen reloads.
    public final void handleCreatePostResult(Intent intent) {
        if (createPostResult == null)
            return;
        HashMap<String, Object> response = new HashMap<>();
        response.put("data", intent.getStringExtra("data"));
        createPostResult.success(response);
        createPostResult = null;
        FlutterMessengerUtility.refreshCurrentScreen(this);
    }

    // The story just taken goes back as an uploading story, as the dashboard does it.
    public final void handleCreateStoryResult(Intent intent) {
        if (createStoryResult == null)
            return;
        String thumbnailPath = intent.getStringExtra("thumbnailPath");
        String videoPath = intent.getStringExtra("editedFilePath");
        String imagePath = intent.getStringExtra("imagePath");

        HubStory story = new HubStory();
        story.setUserpostId(intent.getStringExtra("temporaryUserPostId"));
        story.setUserId(SettingsController.getUserID(this));
        if (thumbnailPath != null) {
            story.setPhotoUrl(thumbnailPath);
            story.setThumbnail(thumbnailPath);
            story.setThumbnailBase(ImageUtilities.getBase64ImageFromPath(thumbnailPath));
        } else if (videoPath != null) {
            story.setVideoUrl(videoPath);
            story.setThumbnail(imagePath);
            story.setThumbnailBase(ImageUtilities.getBase64ImageFromPath(imagePath));
        }
        story.setDatetime(System.currentTimeMillis() + "");
        story.setUserName(SettingsController.getUserName(this));
        story.setUploading(true);

        HashMap<String, Object> response = new HashMap<>();
        response.put("data", new Gson().toJson(story));
        createStoryResult.success(response);
        createStoryResult = null;
    }

    @Override
    public void detachFromFlutterEngine() {

    }

    @NonNull
    @Override
    public Activity getAppComponent() {
        return this;
    }

    public final void openBrowser(String url) {
        if (TextUtils.isEmpty(url))
            return;
        Intent intent = new Intent(this, BrowserActivity.class);
        intent.putExtra("URL", url);
        startActivity(intent);
    }

    public InterfaceFlutterScreenManager screenManager = new InterfaceFlutterScreenManager() {
        @Override
        public void displaySweetAlertPopup(String message, int type) {
            SweetAlertDialog dialog = new SweetAlertDialog(FlutterPageHostActivity.this, type).setTitleText(message);
            dialog.show();
        }

        @Override
        public void showUserProfile(String userId) {
            Intent intent = new Intent(FlutterPageHostActivity.this, ViewPublicProfileActivity.class);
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
            FlutterInvocationHelperUtils.showStories(json, index, FlutterPageHostActivity.this);
        }

        @Override
        public void packageDetailsSubmitted() {

        }

        @Override
        public void launchChangeEmailIdFlow() {
            openBrowser("https://nimbus.example/app_pages/update_email_address?" + "&user_id="
                    + SettingsController.getUserID(FlutterPageHostActivity.this) + "&auth_key="
                    + SettingsController.getAuthKey(FlutterPageHostActivity.this));
        }

        @Override
        public void launchPrivateChatActivity(Context context, String userId, String userName, String conversationId) {
            Intent intent = new Intent(FlutterPageHostActivity.this, PrivateMessageConversationActivity.class);
            intent.putExtra("VIEW_USER_ID", userId);
            intent.putExtra("CONVERSATION_ID", conversationId);
            intent.putExtra("userName", userName);
            startActivity(intent);
        }

        @Override
        public void launchCommunityChatActivity(Context context, Chat chat) {
            Intent intent = new Intent(FlutterPageHostActivity.this, ChatActivity.class);
            intent.putExtra("chat", (Parcelable) chat);
            startActivity(intent);
        }

        @Override
        public void chatLeft(String chatId) {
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
        public void showConfirmationSweetDialog(String message, int type, ConfirmationDialogCallback callback) {
            SweetAlertDialog dialog = new SweetAlertDialog(FlutterPageHostActivity.this, type).setTitleText(message);
            dialog.setConfirmClickListener(sweetAlertDialog -> {
                sweetAlertDialog.dismissWithAnimation();
                if (callback != null)
                    callback.onConfirm();
            });
            dialog.setCancelClickListener(sweetAlertDialog -> {
                sweetAlertDialog.dismissWithAnimation();
                if (callback != null)
                    callback.onReject();
            });
            dialog.show();
        }

        @Override
        public void createPost(Community community, MethodChannel.Result result) {
            createPostResult = result;
            Intent intent = new Intent(FlutterPageHostActivity.this, CreatePostActivity.class);
            if (community != null)
                intent.putExtra("data", new Gson().toJson(community));
            startActivityForResult(intent, CREATE_POST_REQUEST_CODE);
        }

        @Override
        public void openCreateStoryPage(String hubId, MethodChannel.Result result) {
            createStoryResult = result;
            if (TextUtils.isEmpty(hubId)) {
                startActivityForResult(new Intent(FlutterPageHostActivity.this, ChooseMediaAppStoryActivity.class), CREATE_STORY_HOME);
            } else {
                Intent intent = new Intent(FlutterPageHostActivity.this, ChooseMediaHubActivity.class);
                intent.putExtra("hubId", hubId);
                startActivityForResult(intent, CREATE_STORY_COMMUNITY);
            }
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
            finish();
        }

        @Override
        public void replyToPost(String messageJson) {
            try {
                CreatePostActivity.FMessage message = new Gson().fromJson(messageJson, CreatePostActivity.FMessage.class);
                if (message != null && message.getPosted_by() != null && !TextUtils.isEmpty(message.getPosted_by().getUser_id())
                        && !TextUtils.isEmpty(message.getUserpost_id())) {
                    RepliesToPostFragment dialog = RepliesToPostFragment.newInstance();
                    dialog.setOriginalMessage(message.getUserpost_id(), message.getPosted_by().getUser_name(), message.getPosted_by().getUser_id());
                    dialog.show(getSupportFragmentManager(), "replies_to_post_fragment");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void networkSelected(NetworkSelectionModel networkSelectionModel) {

        }

        @Override
        public void openFeaturedContent(FeaturedContentModel model) {
            if (model != null && model.getAction() != null)
                openBrowser(model.getAction().getUrl());
        }

        @Override
        public void openWebPage(String url, MethodChannel.Result result) {
            openBrowser(url);
        }

        @Override
        public void goToHomeScreen(boolean editProfile) {
            SettingsController.chooseAndLaunchPreVerificationOrHomeActivity(FlutterPageHostActivity.this);
            finish();
        }

        @Override
        public void askTourConfirmation(String title, MethodChannel.Result result) {
            SweetAlertDialog dialog = new SweetAlertDialog(FlutterPageHostActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(String.format(getString(R.string.tour_start_confirmation), title != null ? title : ""));
            dialog.setConfirmClickListener(sweetAlertDialog -> {
                sweetAlertDialog.dismissWithAnimation();
                HashMap<String, Object> response = new HashMap<>();
                response.put("confirm", true);
                result.success(response);
            });
            dialog.setCancelClickListener(sweetAlertDialog -> {
                sweetAlertDialog.dismissWithAnimation();
                HashMap<String, Object> response = new HashMap<>();
                response.put("confirm", false);
                result.success(response);
            });
            dialog.show();
        }

        @Override
        public void openCommunity(String communityJson) {
            if (TextUtils.isEmpty(communityJson))
                return;
            Hub hub = new Gson().fromJson(communityJson, Hub.class);
            if (hub != null && !TextUtils.isEmpty(hub.getHubId())) {
                Intent intent = new Intent(FlutterPageHostActivity.this, FlutterPageHostActivity.class);
                intent.putExtra("SCREEN_TYPE", "community_screen");
                intent.putExtra("data", new Gson().toJson(hub));
                startActivity(intent);
            }
        }

        @Override
        public void openServiceDesk(String serviceJson) {

        }
    };
}
