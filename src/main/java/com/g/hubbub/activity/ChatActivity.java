package com.g.hubbub.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.g.hubbub.R;
import com.g.hubbub.appConfig.AppConfigController;
import com.g.hubbub.controllers.AppPermissionController;
import com.g.hubbub.controllers.ChatController;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.db.NotificationHandler;
import com.g.hubbub.fragments.ChatFragment;
import com.g.hubbub.fragments.ChatJoinPopupFragment;
import com.g.hubbub.interfaces.InterfaceCommunityPostCreated;
import com.g.hubbub.mesh.HeyHubClasses.CacheHelper;
import com.g.hubbub.outbox.AddToOutboxController;
import com.g.hubbub.retrofit.model.community.Post;
import com.g.hubbub.retrofit.model.hub.Chat;
import com.g.hubbub.retrofit.model.push_notifications.NotificationNewPostsFoundInCommunity;
import com.g.hubbub.service.ProcessSilentPushUtils;
import com.g.hubbub.tasksExecutor.DefaultExecutorSupplier;
import com.g.hubbub.utils.ToolsAndFunctions;
import com.google.gson.Gson;

import java.util.ArrayList;

public class ChatActivity extends CircleRevealActivity implements ChatFragment.LeaveChatInterface {

    public String TAG = ChatActivity.class.getSimpleName();

    public Chat chat;

    public ChatFragment chatFragment;

    public ChatJoinPopupFragment joinPopupFragment;

    public boolean resumed;

    // listener to notify caller when a post is created.
    public InterfaceCommunityPostCreated communityPostCreatedListener;

    public boolean meshBound = false;
    public ServiceConnection meshServiceConnection;

    public BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The payload comes from the ordered broadcast's result extras, not the intent extras.
            // Passing true gives an empty bundle rather than null when none were set.
            Bundle pkt = getResultExtras(true);

            Gson gson = new Gson();
            String json = pkt.getString("community_message");
            NotificationNewPostsFoundInCommunity notificPosts = gson.fromJson(json, NotificationNewPostsFoundInCommunity.class);

            // The same JSON is read twice: as the notification, for its community id, and as a
            // single Post to merge.
            Post post = gson.fromJson(json, Post.class);
            ArrayList<Post> posts = new ArrayList<>();
            posts.add(post);
            if (resumed && chatFragment != null) {
                Chat chat = chatFragment.getChat();
                // if currently active/visible channel received the broadcast.
                if (chat != null
                        && chat.getChatId() != null
                        && chat.getChatId().equals(notificPosts.getCommunityId())) {

                    // merge posts.
                    chat.setPosts(CacheHelper.mergeTwoPostArrays(chat.getPosts(), posts, 1000));

                    // update ui and db
                    DefaultExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
                        @Override
                        public void run() {
                            SettingsController.savePostsForLocalChatModel(ChatActivity.this, chat, true, new SettingsController.CacheChatPostsInterface() {
                                @Override
                                public void postsCached() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            for (Post post : posts) {
                                                chatFragment.postsJustIn(post);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    });
                    // shown here, so no notification for it
                    setResultCode(0);
                    // Receivers registered below priority 0 for this action never see a broadcast
                    // aborted here. That only happens when this screen is resumed and showing the
                    // chat the post belongs to; every other case falls through to them.
                    abortBroadcast();
                }
            }
        }
    };

    public BroadcastReceiver silentPushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handling is moved to the main thread because it changes the chat fragment's views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dispatchPushType(intent);
                }
            });
        }
    };


    // region lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These flags let the content lay out behind the status bar while keeping insets stable.
        // They are set before super.onCreate and setContentView.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_community);

        // This activity only routes: a joined chat goes straight to the conversation screen and
        // this activity finishes; otherwise the join popup is shown.
        loadCommunityModel();
        if (chat != null) {
            if (chat.isIs_joined()) {
                // chat already joined, open the conversation screen instead.
                startPrivateMessageActivity(chat);
            } else {
                addCommunityJoinPopUpFragment(chat);
            }
        } else {
            //something happened that should not be happening.
            ToolsAndFunctions.showToast(ChatActivity.this,  "Something unexpected happened.");
            finish();
        }

        // remove any stored notifications for this chat, since it is now being viewed.
        if (chat != null) {
            // This also runs when startPrivateMessageActivity has already called finish, so the
            // chat's notifications are cleared either way.
            NotificationHandler.removeNotificationsForThisChannel(ChatActivity.this, chat.getChatId());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This only builds the ServiceConnection. meshBound becomes true only when
        // onServiceConnected fires, and calling this again replaces the object.
        initMeshConnection();
        resumed = true;
        // mute community notification sounds while this screen is active.
        SettingsController.setCommunityNotificationSoundsEnabled(this, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        unbindMeshService();
        resumed = false;
        // This undoes the mute set in onResume, so sounds return as soon as the screen leaves the
        // foreground.
        SettingsController.setCommunityNotificationSoundsEnabled(this, true);
    }

    @Override
    public void onStart() {
        super.onStart();

        IntentFilter filter = new IntentFilter("com.heyhub.guinnesspartnership.notification");
        filter.setPriority(0);
        // This must stay paired with the unregisterReceiver in onStop. Unregistering a receiver
        // that was never registered throws IllegalArgumentException.
        registerReceiver(messageReceiver, filter);

        ProcessSilentPushUtils.onStart(getApplicationContext(), silentPushReceiver);

        initMeshConnection();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(messageReceiver);

        ProcessSilentPushUtils.onStop(getApplicationContext(), silentPushReceiver);

        unbindMeshService();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Chat cmModelFromActivity = null;

        if (chatFragment != null) {
            cmModelFromActivity = chatFragment.getChat();
        }

        Bundle extras = intent.getExtras();
        String json = extras.getString("community");
        Gson gson = new Gson();
        Chat newCm = gson.fromJson(json, Chat.class);

        // if new community model found and it has an id, then compare to active one we have.
        if (cmModelFromActivity != null
                && cmModelFromActivity.getChatId() != null
                && newCm != null
                && cmModelFromActivity.getChatId().equals(newCm.getChatId())) {
            // same community: forward the intent as a local broadcast.
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
            if (intent != null) {
                intent.setAction("broadcast_message");
                localBroadcastManager.sendBroadcast(intent);
            }

        } else {
            if (newCm != null) {
                removeCommunityFragment();
                startPrivateMessageActivity(newCm);
            }
        }
    }
    // endregion

    public final void loadCommunityModel() {

        // Precondition: the launching intent carries extras. The chat comes from the push
        // payload's community id, a parcelled "chat", or a "communityId" lookup, in that order. It
        // may still end up null, which onCreate answers by finishing.
        Bundle b = getIntent().getExtras();

        if (b.getBoolean("from_push_notification")) {
            String message = b.getString("pushMessage");
            Gson gson = new Gson();
            NotificationNewPostsFoundInCommunity notificationNewPostsFoundInCommunity = gson.fromJson(message, NotificationNewPostsFoundInCommunity.class);
            chat = SettingsController.getCommunityModel(this, notificationNewPostsFoundInCommunity.getCommunityId());
        } else {
            // check if extras contains whole model
            chat = getChatFromExtras();
            if (chat == null) {
                // load community from db.
                chat = SettingsController.getCommunityModel(ChatActivity.this, getIntent().getExtras().getString("communityId"));
            }
        }
    }

    /*
    This function will get community object from activity intent extras, if it contains it.
     */
    public final Chat getChatFromExtras() {
        // This returns null both when the key is absent and when it holds null, so callers fall
        // back to the id lookup.
        if (getIntent().getExtras().containsKey("chat")) {
            Chat c = getIntent().getExtras().getParcelable("chat");
            if (c != null) {
                return c;
            }
        }

        return null;
    }

    public void addCommunityJoinPopUpFragment(Chat chat) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        this.joinPopupFragment = ChatJoinPopupFragment.newInstance(chat);
        this.joinPopupFragment.setCommunityJoinInterface(new ChatJoinPopupFragment.ChatJoinInterface() {
            @Override
            public void joinClicked() {
                joinCommunityViaOutbox();
            }

            @Override
            public void joinChat(String chatId, String chatHost, String chatName) {
                joinChatDirectly(chatId, chatHost, chatName);
            }

            @Override
            public void chatJoined(com.g.hubbub.retrofit.model.hub.Chat joinedChat) {
                //chat has been joined, so remove the popup and switch to chat interface.
                removeJoinPopup();
                // This is the chat the popup was built for; joinedChat is not read.
                startPrivateMessageActivity(chat);
            }

            @Override
            public void onBackPressed() {
                finish();
            }
        });
        // The class-name tag is what onBackPressed looks this fragment up by.
        // commitAllowingStateLoss lets the swap happen after state is saved, at the cost of it not
        // being restored.
        transaction.replace(R.id.communityContainer, joinPopupFragment, ChatJoinPopupFragment.class.getSimpleName());
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void leftChat() {
        // called when the fragment has left the chat: remove it and show the join popup.
        removeCommunityFragment();

        // The flag is cleared so the popup is built for a chat the user is no longer in.
        chat.setIs_joined(false);
        addCommunityJoinPopUpFragment(chat);
    }

    public final void joinCommunityViaOutbox() {
        // add joined community to user's profile data and queue the join in the outbox.
        ChatController.getInstance().updateProfileDataWithJoinedChat(ChatActivity.this, chat.getChatId());


        AddToOutboxController.getInstance().joinCommunity(ChatActivity.this, chat);
    }

    public final void startPrivateMessageActivity(Chat communityModel) {
        Intent intent = new Intent(ChatActivity.this, PrivateMessageConversationActivity.class);

        // set chat_id
        intent.putExtra("CONVERSATION_ID", communityModel.getChatId());

        // set title
        intent.putExtra("userName", communityModel.getChatName());

        // set conversation type
        intent.putExtra("chat_type", "Chat");

        //start activity
        startActivity(intent);

        //close activity
        finish();
    }

    public final void joinChatDirectly(final String chatId, final String chatHost, final String chatName) {
        ChatController.ChatListener chatListener = new ChatController.ChatListener() {
            @Override
            public void onSuccess() {
                // The profile is only updated after the server join succeeds. Errors and the
                // outbox callback are ignored.
                ChatController.getInstance().updateProfileDataWithJoinedChat(ChatActivity.this, chatId);
            }

            @Override
            public void onError() {

            }

            @Override
            public void deleteItemFromOutbox() {

            }
        };
        ChatController.getInstance().joinChat(chatId, SettingsController.getUserID(ChatActivity.this),
                SettingsController.getAuthKey(ChatActivity.this), chatListener);
    }

    public final void removeJoinPopup() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // joinPopupFragment is assigned before any popup callback that leads here can fire.
        transaction.remove(joinPopupFragment);
        transaction.commitAllowingStateLoss();
    }

    public void removeCommunityFragment() {
        // nothing to remove while no chat fragment is shown
        if (chatFragment == null)
            return;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(chatFragment);
        transaction.commitAllowingStateLoss();
    }

    /*
    Pop the visible fragment's child back stack, or close the activity.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // Both tag checks can run in one press. If fragments exist but neither tag matches, the
        // press does nothing.
        if (fm.getFragments().size() > 0) {
            Fragment currentFragment = fm.findFragmentByTag(ChatFragment.class.getSimpleName());

            if (currentFragment instanceof ChatFragment) {
                if (chatFragment != null && chatFragment.isAdded()) {
                    // A child fragment is popped first. The activity closes only when the fragment
                    // has none.
                    if (chatFragment.getChildFragmentManager().getFragments().size() > 0) {
                        chatFragment.getChildFragmentManager().popBackStackImmediate();
                    } else {
                        // no fragment in back stack, so close activity.
                        finish();
                    }
                } else {
                    // fragment is not added for some reason.
                    // no fragment in back stack, so close activity.
                    finish();
                }
            }

            currentFragment = fm.findFragmentByTag(ChatJoinPopupFragment.class.getSimpleName());
            if (currentFragment instanceof ChatJoinPopupFragment) {
                if (joinPopupFragment != null && joinPopupFragment.isAdded()) {
                    if (joinPopupFragment.getChildFragmentManager().getFragments().size() > 0) {
                        joinPopupFragment.getChildFragmentManager().popBackStackImmediate();
                    } else {
                        // no fragment in back stack, so close activity.
                        finish();
                    }
                } else {
                    // fragment is not added for some reason.
                    // no fragment in back stack, so close activity.
                    finish();
                }
            }

        } else {
            // no fragment in back stack, so close activity.
            finish();
        }
    }

    public final void initMeshConnection() {
        if (AppConfigController.getInstance(this).isMeshEnabled()) {
            this.meshServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder iBinder) {
                    meshBound = true;
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    Log.d(TAG, "onServiceDisconnected " + componentName);
                    communityPostCreatedListener = null;
                    meshBound = false;
                }
            };
        }
    }

    public final void unbindMeshService() {
        if (AppConfigController.getInstance(this).isMeshEnabled()) {
            // unbindService throws IllegalArgumentException for a connection that is not bound, so
            // it is called only while meshBound is set.
            if (meshBound) {
                unbindService(meshServiceConnection);
                meshServiceConnection = null;
                meshBound = false;
            }
        }
    }

    public void setInterfaceCommunityPostCreated(InterfaceCommunityPostCreated listener) {
        this.communityPostCreatedListener = listener;
    }

    public InterfaceCommunityPostCreated getInterfaceChatPostCreated() {
        return this.communityPostCreatedListener;
    }

    public final void dispatchPushType(Intent intent) {
        String type = intent.getStringExtra("TYPE");
        // "27" mutes, "28" unmutes and "29" removes a post after clearing the saved notification.
        // Any other type is ignored.
        switch (type) {
            case "27":
                muteUser();
                break;
            case "28":
                unmuteUser();
                break;
            case "29":
                ProcessSilentPushUtils.clearSavedNotification(getApplicationContext());
                handlePostDeleted(intent);
                break;

        }
    }

    public final void handlePostDeleted(Intent intent) {
        String postId = intent.getStringExtra("DATA");
        // A missing or empty id is ignored.
        if (!TextUtils.isEmpty(postId)) {
            ToolsAndFunctions.showLogs("Post deleted - " + postId);
            if (chatFragment != null) {
                chatFragment.deleteThisPost(postId);
            }
        }
    }

    public final void muteUser() {
        if (chatFragment != null) {
            chatFragment.userMuted();
        }
    }

    public final void unmuteUser() {
        if (chatFragment != null) {
            chatFragment.userUnMuted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only these two request codes are forwarded to the chat fragment; any other code goes to
        // super alone.
        if (requestCode == ChatFragment.PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            chatFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (requestCode == ChatFragment.RC_APP_LOCATION_PERMISSIONS) {
            chatFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case AppPermissionController.RC_LOCATION_SETTINGS:
            case AppPermissionController.RC_LOCATION_SETTINGS_CHECK:
                // Once location settings come back enabled, the permission flow is started again.
                // Its callbacks do nothing here.
                if (resultCode == RESULT_OK) {

                    AppPermissionController.getInstance(this, new AppPermissionController.AppPermissionListener() {
                        @Override
                        public void onPermissionGranted() {

                        }

                        @Override
                        public void onPermissionsDenied() {

                        }
                    }).init();
                }
                break;
        }
    }
}
