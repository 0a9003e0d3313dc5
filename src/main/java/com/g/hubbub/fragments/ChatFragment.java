/*
 * Shows one community chat and lets the user post to it. The posts list of Post models is the
 * source of truth. loadMessages turns it into Message rows for the MessagesList, and chat.setPosts
 * with the SettingsController cache keeps it on disk. On open, onViewCreated rebuilds rows from
 * the cache first and then asks ChatController for the newest page, which is merged into the cache
 * and shown again through reloadPostsFromCache. Text posts are added locally under a random UUID
 * and sent through createChatPost. Media and file posts are queued to UploadChatPostService, and
 * uploadReceiver swaps the temporary row for the server result when that service broadcasts
 * success or failure. Lifecycle order matters: onAttach stores context before onCreate registers
 * receivers, and initViews must run before setupMessagesAdapter.
 */
package com.g.hubbub.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.g.hubbub.HubbubApplication;
import com.g.hubbub.R;
import com.g.hubbub.activity.ChatActivity;
import com.g.hubbub.activity.PrivateMessageConversationActivity;
import com.g.hubbub.activity.ViewPublicProfileActivity;
import com.g.hubbub.activity.ViewStoryActivity;
import com.g.hubbub.adapter.NegativeMarginItemDecorator;
import com.g.hubbub.adapter.PeopleProfilePicAdapter;
import com.g.hubbub.appConfig.AppConfigController;
import com.g.hubbub.chatkit.commons.ImageLoader;
import com.g.hubbub.chatkit.commons.models.IGifPasser;
import com.g.hubbub.chatkit.commons.models.IMessage;
import com.g.hubbub.chatkit.messages.MessageHolders;
import com.g.hubbub.chatkit.messages.MessageInput;
import com.g.hubbub.chatkit.messages.MessagesList;
import com.g.hubbub.chatkit.messages.MessagesListAdapter;
import com.g.hubbub.chatkit.utils.DateFormatter;
import com.g.hubbub.controllers.AppPermissionController;
import com.g.hubbub.controllers.ChatController;
import com.g.hubbub.controllers.LikePostController;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.custom_views.SweetAlertDialog;
import com.g.hubbub.mesh.HeyHubClasses.CacheHelper;
import com.g.hubbub.outbox.AddToOutboxController;
import com.g.hubbub.retrofit.model.community.Post;
import com.g.hubbub.retrofit.model.community.Posts;
import com.g.hubbub.retrofit.model.community.communityContent.ChatContent;
import com.g.hubbub.retrofit.model.community.model.Message;
import com.g.hubbub.retrofit.model.community.model.User;
import com.g.hubbub.retrofit.model.community.post.Response;
import com.g.hubbub.retrofit.model.hub.Chat;
import com.g.hubbub.retrofit.model.hub.HubPerson;
import com.g.hubbub.retrofit.model.hub.HubStory;
import com.g.hubbub.service.NetworkChangeReceiver;
import com.g.hubbub.service.UploadChatPostService;
import com.g.hubbub.service.WifiStateResult;
import com.g.hubbub.tasksExecutor.DefaultExecutorSupplier;
import com.g.hubbub.utils.BannedUsersUtils;
import com.g.hubbub.utils.EmojiLikeDislike;
import com.g.hubbub.utils.GlideApp;
import com.g.hubbub.utils.HeaderItemDecoration;
import com.g.hubbub.utils.ImageUtilities;
import com.g.hubbub.utils.MessageGrouping;
import com.g.hubbub.utils.MessageGroupingUtil;
import com.g.hubbub.utils.NetworkHelper;
import com.g.hubbub.utils.PopupMenuTypeFace;
import com.g.hubbub.utils.ToolsAndFunctions;
import com.g.hubbub.utils.URLEmbeddedView2;
import com.g.hubbub.viewholders.messages.CustomHeaderMessageViewHolder;
import com.g.hubbub.viewholders.messages.CustomIncomingFileMessageViewHolder;
import com.g.hubbub.viewholders.messages.CustomIncomingImageMessageViewHolder;
import com.g.hubbub.viewholders.messages.CustomIncomingPollMessageViewHolder;
import com.g.hubbub.viewholders.messages.CustomIncomingTextMessageViewHolder;
import com.g.hubbub.viewholders.messages.CustomOutcomingFileMessageViewHolder;
import com.g.hubbub.viewholders.messages.CustomOutcomingImageMessageViewHolder;
import com.g.hubbub.viewholders.messages.CustomOutcomingPollMessageViewHolder;
import com.g.hubbub.viewholders.messages.CustomOutcomingTextMessageViewHolder;
import com.g.hubbub.workerAsyncTasks.Utils;
import com.google.gson.Gson;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is its own listener for message input, attachments, row clicks, paging, date
 * headers, the media chooser, upload retry and network changes. setupMessagesAdapter and initViews
 * hand this to each of those sources.
 */
public class ChatFragment extends IntroFragment implements
        MessageInput.InputListener,
        MessageInput.AttachmentsListener,
        MessagesListAdapter.OnMessageViewClickListener,
        MessagesListAdapter.OnLoadMoreListener,
        DateFormatter.Formatter,
        View.OnClickListener,
        ChooseMediaChat.ChatMediaNotifyInterface,
        CustomOutcomingImageMessageViewHolder.RetryListener,
        NetworkChangeReceiver.NetworkChangeListener, MessagesListAdapter.OnMessageViewDeleteClickListener, MessagesListAdapter.OnMessageViewLikeClickListener, MessagesListAdapter.OnMessageViewUnlikeClickListener, MessagesListAdapter.OnMessageViewCommentClickListener {

    /**
     * Request code for the storage permission. onRequestPermissionsResult matches it and then
     * starts the file download that was waiting for the permission.
     */
    public static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 22022;
    public static final int RC_APP_BLUETOOTH_PERMISSIONS = 101;
    /**
     * Request code that onRequestPermissionsResult checks before asking for the location settings
     * dialog.
     */
    public static final int RC_APP_LOCATION_PERMISSIONS = 102;
    /**
     * Static reference that newInstance overwrites each time it runs, so it points at the most
     * recently created chat fragment.
     */
    public static ChatFragment instance;
    private final String simpleClassName = ChatFragment.class.getSimpleName();
    public Context context;
    private String overlayPath;
    public static final int GIF_DRAWABLE_TAG = 224455663;

    /**
     * hasAttachment, temporaryPostId and attachmentPath are set together by showMediaAttachment or
     * showFileAttachment. onSubmit reads them and onRemoveAttachment clears them.
     */
    boolean hasAttachment;
    String temporaryPostId;
    String attachmentPath;
    /**
     * Filled only from the first page of server posts, with lastDateTime "0". It feeds user
     * tagging, the avatar strip and the reply sheet.
     */
    ArrayList<HubPerson> communityMembers;
    /**
     * Kept so loadMessages can remove the previous decoration before adding a new one over the
     * rebuilt list.
     */
    private HeaderItemDecoration headerDecoration;
    /**
     * Uri of the file picked in the media chooser. notifyIncomingFile sets it, and onSubmit puts
     * it on the message, the Post and the upload intent.
     */
    Uri pendingFileUri = null;
    public URLEmbeddedView2 urlEmbeddedView;

    public ImageLoader imageLoader;
    public MessagesList messagesList;
    public MessagesListAdapter<Message> messagesAdapter;

    private User currentUser;
    /**
     * Posts for this chat in the order the cache and server give them. The UI thread and
     * background runnables, such as deletePostById and updatePostIdAndSave, both change this list.
     */
    ArrayList<Post> posts = new ArrayList<>();
    /**
     * Paging cursor. "0" asks for the first page, and loadMorePosts replaces it with the datetime
     * of the last loaded post.
     */
    private String lastPostDateTime = "0";
    private Location lastLocation;
    /**
     * Set by newInstance or setChat. Every save writes its posts to the local cache, so it must be
     * non-null before any post is added or deleted.
     */
    Chat chat;
    private String userId;
    private String authKey;

    //list of all messages
    ArrayList<Message> messages = new ArrayList<>();
    RelativeLayout rootLayout;
    RelativeLayout userDetailsLayout;
    FrameLayout progressBarFrame;
    boolean isPhotoStory;

    TextView titleText;
    ImageView closeButton;
    String communityId;
    String communityName;
    FrameLayout errorFrame;
    MessageInput messageInput;
    ImageView menuButton, retryImage;
    NetworkChangeReceiver networkReceiver;
    IntentFilter networkIntentFilter;
    LinearLayout noInternetLayout;
    TextView nameText, retryLabel;
    RecyclerView peopleRecyclerView;
    PeopleViewPager peopleViewPager;
    MessagePopUpMenuFragment messagePopUpMenu;
    ChooseMediaChat chooseMediaFragment;

    ViewGroup container;
    /**
     * isJoined drives the join/leave menu item and setJoinStatus. attachToRoot stays false so
     * showNoPostsPlaceholder inflates without attaching to container.
     */
    boolean isBroadcasting, isJoined, attachToRoot, isMuted = false;
    public LeaveChatInterface leaveChatListener;
    CircularProgressBar progressBar, postsProgressBar;
    private Typeface normalTypeface;
    /**
     * typefaceStyle is set to -1 in onCreateView and passed to every PopupMenuTypeFace.
     * avatarSizePx is computed in initViews for profile images.
     */
    private int typefaceStyle, avatarSizePx;

    private String fileUrl, fileDescription;
    /**
     * True only while the attachment came from notifyIncomingFile. It selects the file branch both
     * in onSubmit and in uploadReceiver.
     */
    private boolean isFileUpload = false;
    /**
     * Built by initGifPasser and handed to messageInput, so it must exist before initViews calls
     * setGifPasser.
     */
    private IGifPasser gifPasser;


    /**
     * Puts the chat's id, name, joined flag, admin and broadcasting flag into the arguments
     * bundle, which onViewCreated reads back. The Chat object itself is only held in a field, so
     * it is not part of the saved arguments.
     */
    public static ChatFragment newInstance(Chat chat) {
        instance = new ChatFragment();
        Bundle args = new Bundle();
        args.putString("CommunityId", chat.getChatId());
        args.putString("CommunityName", chat.getChatName());
        args.putBoolean("IsJoined", chat.isIs_joined());
        args.putString("CommunityAdmin", chat.getChatAdmin());
        args.putBoolean("IsBroadcasting", chat.isBroadcasting());
        instance.setArguments(args);
        instance.chat = chat;
        return instance;
    }

    /**
     * Safe to call from a background runnable because it posts to the UI thread. It does nothing
     * while the fragment has no activity or view.
     */
    public final void showPostUploadingSnackBar(){
        if(getActivity() != null && getView() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToolsAndFunctions.showSnackBar(getView(), context.getResources().getString(R.string.post_being_uploaded));

                }
            });
        }
    }
    /**
     * Opens the member viewer in mediaSelectionContainer and puts it on the child back stack. The
     * viewer's close callback removes it through removePeopleViewPager.
     */
    private final void showPeopleViewPager(Bundle extras) {
        FragmentManager fManager = getChildFragmentManager();
        FragmentTransaction tx = fManager.beginTransaction();
        peopleViewPager = new PeopleViewPager();
        peopleViewPager.setArguments(extras);
        peopleViewPager.setInterfacePeopleViewPager(new PeopleViewPager.InterfacePeopleViewPager() {
            @Override
            public void closePeopleViewPager() {
                removePeopleViewPager();
            }
        });
        tx.replace(R.id.mediaSelectionContainer, peopleViewPager,
                PeopleViewPager.class.getSimpleName());
        tx.addToBackStack(PeopleViewPager.class.getSimpleName());
        // commitAllowingStateLoss does not throw when state has already been saved, but then this
        // transaction is not restored with the fragment.
        tx.commitAllowingStateLoss();
    }
    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is currently granted. onMessageViewClick calls
     * it only on Android M and later.
     */
    private boolean hasStoragePermission() {
        int asked = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (asked == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Sends a text post to the server. On success, a background task writes the returned server id
     * into the matching local post, keyed by the temporary id given to ChatController. An error is
     * ignored, and the post stays cached under its temporary id.
     */
    private void createChatPost(String hubId, Post post) {

        ChatController.CreatePostListener mPostListener = new ChatController.CreatePostListener() {
            @Override
            public void onSuccess(String tempUserPostId, final Response responseObj) {

                // A null response leaves the post without a server id, so findUserPostId keeps
                // returning null for it and deleting it only shows the uploading snackbar.
                if(responseObj!= null) {

                    DefaultExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
                        @Override
                        public void run() {
                            updatePostIdAndSave(tempUserPostId, responseObj.getUserpostId());
                        }
                    });
                }

            }

            @Override
            public void onError() {

            }

        };
        ChatController.getInstance().createChatPost(getActivity(), hubId, post, mPostListener);
        AppConfigController appConfigController = AppConfigController.getInstance(context);
        // When mesh is enabled and Bluetooth is on, the post and chat also go to the hosting
        // ChatActivity. A failed cast or a missing interface is caught and printed, so it does not
        // stop the send.
        if(AppConfigController.isMeshEnabled() && ToolsAndFunctions.isBluetoothEnabled()){
            try {
                ((ChatActivity)getActivity()).getInterfaceChatPostCreated().chatPostCreated(post, chat);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

    }
    /**
     * Removes every post whose server id matches, ignoring case, caches the shorter list, and then
     * asks the server to delete. Both callbacks are empty, so a server failure does not restore
     * the local post. It runs on a background thread.
     */
    private void deletePostById(final String postId) {
        // Removing through the iterator avoids the ConcurrentModificationException that removing
        // inside a for-each loop would throw.
        final Iterator i = posts.iterator();
        while (i.hasNext()) {
            Post post = (Post) i.next();
            if (post.getUserpostId() != null
                    && post.getUserpostId().equalsIgnoreCase(postId)) {
                i.remove();
            }
        }
        // The chat must hold the trimmed list before the cache save, so later saves of chat do not
        // bring the post back.
        chat.setPosts(posts);

        final String userId = SettingsController.getUserID(context);
        final String authKey = SettingsController.getAuthKey(context);

        SettingsController.saveChatPostsAfterDeleting(context, chat.getChatId(), posts);
        final ChatController.DeletePostListener deletePostListener = new ChatController.DeletePostListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
            }
        };
        ChatController.getInstance().deleteChatPost(userId, authKey, communityId, postId, deletePostListener);
    }
    /**
     * Maps a temporary post id to its server id, ignoring case. It returns null when no post
     * matches and also when the match has no server id yet, which callers treat as still
     * uploading.
     */
    private String findUserPostId(String temporaryUserPostId) {
         for (Post p : posts) {
            if (p.getTemporaryUserpostId() != null
                    && p.getTemporaryUserpostId().equalsIgnoreCase(temporaryUserPostId)) {
                return p.getUserpostId();
            }
        }

     return null;
    }
    /**
     * Requests one page of posts after lastDateTime. Both outcomes hide all loading and error
     * views first. On success, a non-empty page is merged into a snapshot of posts on a background
     * thread, saved, and shown again through reloadPostsFromCache.
     */
    private void loadCommunityPosts(String communityId, final String userId, final String joined, String authKey, final String lastDateTime) {

        ChatController.CommunityPostsListener communityPostsListener = new ChatController.CommunityPostsListener() {
            @Override
            public void onSuccess(Posts response) {
                progressBar.setVisibility(View.GONE);
                if (progressBarFrame != null) {
                    progressBarFrame.setVisibility(View.INVISIBLE);
                }

                if (errorFrame != null) {
                    errorFrame.setVisibility(View.INVISIBLE);
                }

                if (nameText != null) {
                    nameText.setVisibility(View.INVISIBLE);
                }

                if (postsProgressBar != null) {
                    postsProgressBar.setVisibility(View.INVISIBLE);
                }

                final List<Post> postList = response.getPosts();

                // A null list still leaves the spinners hidden, but member setup and merging are
                // skipped.
                if (postList == null) {
                    return;
                }

                if (postList.size() >= 0) {
                    // Only the first page, with cursor "0", updates the members for tagging and
                    // the avatar strip. Older pages leave them as they are.
                    if (lastDateTime.equalsIgnoreCase("0")) {
                        communityMembers = (ArrayList<HubPerson>) response.getCommunityJoinedUsers();
                        messageInput.enableUserTagging(communityMembers);
                        setupPeopleList();
                    }
                }

                // Needs context and chat because the merge writes into chat and saves through
                // context, and an empty page has nothing to merge.
                if (postList.size() > 0 && context != null && chat != null) {
                    DefaultExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (postList != null && posts != null) {
                                // The merge works on a copy so it reads a fixed snapshot of posts,
                                // not the live list.
                                ArrayList<Post> currentPosts = new ArrayList<>(posts);
                                // The merged list is capped at
                                // CacheHelper.CONST_MAX_POSTS_TO_STORE_PER_COMMUNITY before it
                                // becomes the chat's posts.
                                chat.setPosts(CacheHelper.mergeTwoPostArrays(currentPosts,
                                        postList, CacheHelper.CONST_MAX_POSTS_TO_STORE_PER_COMMUNITY));
                                SettingsController.savePostsForLocalChatModel(context, chat,
                                        true, new SettingsController.CacheChatPostsInterface() {
                                            @Override
                                            public void postsCached() {
                                                // After the save finishes, the cache is read back
                                                // and compared with posts, and rows are rebuilt only
                                                // if something changed.
                                                reloadPostsFromCache();
                                            }

                                        });
                            }
                        }
                    });
                }

            }
            @Override
            public void onError() {
                progressBar.setVisibility(View.GONE);
                if (progressBarFrame != null) {
                    progressBarFrame.setVisibility(View.INVISIBLE);
                }

                if (errorFrame != null) {
                    errorFrame.setVisibility(View.INVISIBLE);
                }

                if (nameText != null) {
                    nameText.setVisibility(View.INVISIBLE);
                }

                if (postsProgressBar != null) {
                    postsProgressBar.setVisibility(View.INVISIBLE);
                }
                // The empty-chat placeholder appears only when the request failed and nothing is
                // shown. On a failed page load with posts already on screen, the list stays as it
                // is.
                if (posts != null && posts.size() == 0) {
                    showNoPostsPlaceholder();
                }

            }
        };
        ChatController.getInstance().getChatPosts(communityId, userId, joined, authKey, lastDateTime, communityPostsListener);
    }
    /**
     * Takes the last post as the cursor, so posts must be non-empty. onLoadMore checks this before
     * calling. Offline, nothing is requested.
     */
    private void loadMorePosts() {

        // the last loaded post's time is used as the paging cursor
        Post lastPost = posts.get(posts.size() - 1);
        if (lastPost == null) {
            return;
        }

        // Appending "" makes the cursor a String, and a null datetime becomes the text "null".
        lastPostDateTime = lastPost.getDatetime() + "";
        if(NetworkHelper.isOnline(context)){
            loadCommunityPosts(communityId, userId, "true", authKey, lastPostDateTime);
        }

    }
    /**
     * isSection returns false for every position. The header text for position p is the formatted
     * createdAt of messages[p - 1] from the fragment field at draw time. Position 0, or an index
     * outside the list, yields an empty string.
     */
    private HeaderItemDecoration.SectionCallback createSectionCallback(final ArrayList<Message> msgsList) {
        return new HeaderItemDecoration.SectionCallback() {

            @Override
            public boolean isSection(int position) {
                return false;
            }

            @Override
            public String getSectionHeader(int position) {

                try {
                    Message msgA;
                    if (position > 0) {
                        msgA = messages.get(position - 1);
                        return format(msgA.getCreatedAt());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return "";
            }
        };
    }
    /**
     * Records the server id as hidden so later loadMessages passes skip the post, then removes the
     * row. A message without a server id is only removed from the adapter, so a later rebuild
     * shows it again.
     */
    private void hideMessage(Message message, MessagesListAdapter<Message> messagesListAdapter) {

        String postId = message.getUserPostId();
        if (postId != null) {
            SettingsController.addToHiddenPostsList(context, postId);
        }

        messagesListAdapter.delete(message);
    }
    /**
     * Compares ids ignoring case. It returns false when messageId is null or no row matches.
     */
    private boolean hasMessageWithId(final String messageId) {
        for (Message msg : messages) {
            if (msg.getId() != null && messageId != null && msg.getId().equalsIgnoreCase(messageId)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Needs messagesList and imageLoader from initViews and userId from onCreateView, so
     * onViewCreated calls it after both. Each message type gets its own incoming and outgoing
     * holder and layout.
     */
    private void setupMessagesAdapter() {

        //used to define custom layouts for ChatMessage rows
        MessageHolders holdersConfig = new MessageHolders()
                .setIncomingHeaderConfig(CustomHeaderMessageViewHolder.class, R.layout.item_header_message)
                .setOutcomingHeaderConfig(CustomHeaderMessageViewHolder.class, R.layout.item_header_message)
                .setIncomingTextConfig(
                        CustomIncomingTextMessageViewHolder.class,
                        R.layout.item_chat_custom_incoming_text_message)
                .setOutcomingTextConfig(
                        CustomOutcomingTextMessageViewHolder.class,
                        R.layout.item_chat_custom_outcoming_text_message)
                .setIncomingImageConfig(
                        CustomIncomingImageMessageViewHolder.class,
                        R.layout.item_chat_custom_incoming_image_message)
                .setOutcomingImageConfig(
                        CustomOutcomingImageMessageViewHolder.class,
                        R.layout.item_chat_custom_outcoming_image_message)
                .setIncomingPollConfig(
                        CustomIncomingPollMessageViewHolder.class,
                        R.layout.item_incoming_poll_message
                )
                .setOutcomingPollConfig(
                        CustomOutcomingPollMessageViewHolder.class,
                        R.layout.item_outcoming_poll_message
                )
                .setIncomingFileConfig(
                        CustomIncomingFileMessageViewHolder.class,
                        R.layout.item_chat_incoming_file_message)
                .setOutcomingFileConfig(
                        CustomOutcomingFileMessageViewHolder.class,
                        R.layout.item_chat_outcoming_file_message)
        ;


        // The bubble padding is 5% of the screen width. On a 1080 px wide screen that is 54 px.
        int defaultBubblePadding = ToolsAndFunctions.getScreenWidth(getActivity()) * 5 * 1 / 100;
        // The adapter is given the current user's id, so it can tell this user's messages from
        // others', plus the image loader and bubble padding.
        messagesAdapter = new MessagesListAdapter<Message>(userId, holdersConfig, imageLoader, defaultBubblePadding);

        messagesAdapter.setLoadMoreListener(this);
        messagesAdapter.setOnMessageViewClickListener(this);
        messagesAdapter.setDateHeadersFormatter(this);
        messagesAdapter.setOnMessageViewDeleteClickListener(this);
        messagesAdapter.setOnMessageViewLikeClickListener(this);
        messagesAdapter.setOnMessageViewUnlikeClickListener(this);
        messagesAdapter.setOnMessageViewCommentClickListener(this);

        // A long press opens the per-message action menu, the same one used for report, hide,
        // reply, emoji and delete.
        messagesAdapter.setOnMessageLongClickListener(new MessagesListAdapter.OnMessageLongClickListener<Message>() {
            @Override
            public void onMessageLongClick(Message message) {
                showMessagePopUpMenu(message, messagesAdapter);
            }
        });
        messagesList.setAdapter(messagesAdapter);

    }
    /**
     * Sends the mute state to the server, with 0 from the mute item and 1 from unmute. Both
     * callbacks are empty, so the local mute list set by showPopup stays even if the request
     * fails.
     */
    private void muteUnMuteMessage(String hubId, int flag) {

        LikePostController.getInstance().muteUnMuteMessage(context, hubId, flag, new LikePostController.LikePostListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Binds views and builds the image loader. rootLayout and userDetailsLayout must be found
     * before applyThemeColors reads them, and initGifPasser must run before
     * messageInput.setGifPasser.
     */
    private void initViews(View view) {

        rootLayout = view.findViewById(R.id.root);
        userDetailsLayout = view.findViewById(R.id.rlUserDetails);
        applyThemeColors();
        initGifPasser();
        urlEmbeddedView = view.findViewById(R.id.urlPreview);
        titleText = view.findViewById(R.id.tv_name);
        closeButton = view.findViewById(R.id.iv_close);
        errorFrame = view.findViewById(R.id.error_frame);
        ImageView oopsImage = view.findViewById(R.id.imgRefresh);
        noInternetLayout = view.findViewById(R.id.ll_error_no_internet);
        progressBarFrame = view.findViewById(R.id.frame_progress_bar);
        peopleRecyclerView = view.findViewById(R.id.rv_people);
        peopleRecyclerView.setVisibility(View.VISIBLE);
        // This vertical layout manager is replaced by a horizontal one further down before any
        // adapter is attached.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        peopleRecyclerView.setLayoutManager(mLayoutManager);
        progressBar = view.findViewById(R.id.pbBar);
        menuButton = view.findViewById(R.id.iv_menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopup(view);
            }
        });
        noInternetLayout.setOnClickListener(this);
        messagesList = view.findViewById(R.id.messagesList);
        this.messageInput = view.findViewById(R.id.input);
        messageInput.setInputListener(this);
        messageInput.setAttachmentsListener(this);
        messageInput.setGifPasser(gifPasser);

        // Turns the avatar dimension into dp and back to px with Utils.dpToPx. At density 2.0, a
        // 96 px dimension becomes 48 dp, and the int cast drops any fraction before converting
        // back.
        float peopleWidth = context.getResources().getDimension(R.dimen.hub_people_width_height);
        float peopleWidthDP = peopleWidth / context.getResources().getDisplayMetrics().density;
        avatarSizePx = Utils.dpToPx((int) peopleWidthDP, context);

        // Null or empty urls load nothing. Avatar views, recognised by id, go through the profile
        // image helper. Every other image loads with Glide, center-cropped, with a bubble shape
        // tinted in the theme secondary color as its placeholder, error and fallback image.
        imageLoader = new ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, String imageUrl) {
                if (imageUrl != null && imageUrl.length() > 0) {
                    if (imageView.getId() == R.id.messageUserAvatar) {
                        ImageUtilities.displayProfileImage(ChatFragment.this.context, imageView,
                                avatarSizePx, imageUrl, R.dimen.hub_people_width_height,
                                R.dimen.hub_people_width_height);
                    } else {
                        AppConfigController appConfigController = AppConfigController.getInstance(context);

                        String color = AppConfigController.getThemeSecondaryColor();
                        Drawable shape = ContextCompat.getDrawable(context, R.drawable.rounded_corner_message_buuble);
                        // SRC_ATOP paints the theme color over the shape's opaque pixels, so the
                        // bubble outline keeps its form in the new color.
                        shape.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);

                        CircularProgressBar progress = new CircularProgressBar(context);

                        Glide.with(context).
                                asDrawable().
                                load(imageUrl).
                                centerCrop().
                                placeholder(shape).
                                error(shape).
                                fallback(shape).
                        into(imageView);
                    }
                }


            }
        };

        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

        peopleRecyclerView.setLayoutManager(linearLayoutManager);


        // Closing finishes the hosting activity, not just this fragment.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

    }

    /**
     * Every callback posts to the UI thread before touching messageInput views. OnResult takes the
     * GIF path as a photo attachment with an empty overlay, and the given id becomes the temporary
     * post id.
     */
    private void initGifPasser() {
        gifPasser = new IGifPasser(
        ) {
            @Override
            public void OnLoading() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messageInput.getRlAttachment().setVisibility(View.VISIBLE);
                        messageInput.getProgressBarAttachment().setVisibility(View.VISIBLE);

                    }
                });
            }

            @Override
            public void OnResult(String path, String id) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A GIF goes through the photo branch of onSubmit, so the file flag is
                        // cleared first.
                        isFileUpload = false;
                        showMediaAttachment(path, "", id);
                        messageInput.getProgressBarAttachment().setVisibility(View.GONE);

                    }
                });

            }

            @Override
            public void onError() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messageInput.getRlAttachment().setVisibility(View.GONE);
                        messageInput.getProgressBarAttachment().setVisibility(View.GONE);

                    }
                });
            }
        };


    }

    /**
     * isJoined changes only when the callback arrives. A successful join also records the chat in
     * the stored profile data.
     */
    private void joinChat(final String communityId, String userId, String authKey) {
        final ChatController.ChatListener joinChatListener = new ChatController.ChatListener() {
            @Override
            public void onSuccess() {
                isJoined = true;
                ChatController.getInstance().updateProfileDataWithJoinedChat(context, communityId);
            }

            @Override
            public void onError() {
                isJoined = false;
            }

            @Override
            public void deleteItemFromOutbox() {

            }
        };

        ChatController.getInstance().joinChat(communityId, userId, authKey, joinChatListener);
    }
    /**
     * Offline joins change local state at once and queue the join in the outbox for later, with no
     * server call now.
     */
    private void joinCommunityOffline() {
        isJoined = true;
        ChatController.getInstance().updateProfileDataWithJoinedChat(context, this.communityId);
        AddToOutboxController.getInstance().joinCommunity(context, chat);
    }
    /**
     * Failure puts isJoined back to true. Success clears it and updates the stored profile on
     * another background task.
     */
    private void leaveChat(final String communityId, String userId, String authKey) {
        final ChatController.ChatListener leaveChatListener = new ChatController.ChatListener() {
            @Override
            public void onSuccess() {
                isJoined = false;
                DefaultExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
                    @Override
                    public void run() {
                        ChatController.getInstance().updateProfileDataWithLeftChat(context, communityId);

                    }
                });


            }

            @Override
            public void onError() {
                isJoined = true;
            }

            @Override
            public void deleteItemFromOutbox() {

            }
        };

        ChatController.getInstance().leaveChat(communityId, userId, authKey, leaveChatListener);
    }
    /**
     * Offline leave mirrors joinCommunityOffline: local state changes now and the leave request
     * waits in the outbox.
     */
    private void leaveCommunityOffline() {
        isJoined = false;
        ChatController.getInstance().updateProfileDataWithLeftChat(context, this.communityId);
        AddToOutboxController.getInstance().leaveCommunity(context, chat);
    }

    /**
     * Marks the first post with a matching server id as deleted instead of removing it, because
     * loadMessages skips deleted posts. When a match is found, the adapter is cleared and rebuilt
     * from the cached list. With no match, nothing changes.
     */
    public void deleteThisPost(String postId) {

        if(posts == null || posts.size() <= 0){
            return;
        }
        boolean postHasBeenDeleted = false;

        for(Post post: posts) {
            if (post == null || post.getUserpostId() == null) {
                continue;
            }
            if (post.getUserpostId().equalsIgnoreCase(postId)) {
                messagesAdapter.clear();
                post.setDeleted(true);
                postHasBeenDeleted = true;
                break;
            }

        }

        if(postHasBeenDeleted){
            chat.setPosts(posts);
            SettingsController.saveChatPostsAfterDeleting(context, chat.getChatId(),posts);
            loadMessages(posts);
        }
    }

    /**
     * Previews an attachment picked as a file. A non-empty overlayPath, which notifyIncomingFile
     * always derives, makes the background task run the thumbnail helper for the temporary id. The
     * preview then shows the icon_cloud drawable. An empty path hides the preview and disables
     * send.
     */
    private void showFileAttachment(String path, String overlayPath, String temporaryPostId) {
        if (path != null && path.length() > 0) {
            messageInput.getRlAttachment().setVisibility(View.VISIBLE);
            hasAttachment = true;
            this.temporaryPostId = temporaryPostId;
            attachmentPath = path;
            if(overlayPath != null && overlayPath.length() > 0){
                this.overlayPath = overlayPath;
                DefaultExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
                    @Override
                    public void run() {
                        String pathForVideoThumbnail = SettingsController.getPathForLocalContentThumbnail(temporaryPostId);
                        String sourcePathOfRawVideo = SettingsController.getPathForRawContent(temporaryPostId);
                        String overlayPath = SettingsController.getPathForLocalContentOverlay(temporaryPostId);
                        String thumbnailPath = ImageUtilities.createThumbnailForVideoPost(sourcePathOfRawVideo, overlayPath, pathForVideoThumbnail);
                        if(getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BitmapFactory.Options opt = new BitmapFactory.Options();
                                    // inSampleSize 2 decodes at half width and height, so a 200 by
                                    // 200 resource becomes 100 by 100, a quarter of the pixels.
                                    opt.inSampleSize = 2;
                                    Bitmap logo = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_cloud, opt);
                                    messageInput.getIvAttachment().setImageBitmap(logo);
                                }
                            });
                        }

                    }
                });
            }
            else if(path != null) {
                GlideApp.with(context)
                        .load(path)
                        .placeholder(R.drawable.black)
                        .thumbnail(GlideApp.with(context).load(path))
                        .into(messageInput.getIvAttachment());
            }

            // Send is enabled here because an attachment alone is enough to submit. onSubmit does
            // not require text in the attachment branch.
            messageInput.getButton().setEnabled(true);

        }
        else {
            messageInput.getRlAttachment().setVisibility(View.GONE);
            messageInput.getButton().setEnabled(false);

        }
    }
    /**
     * Previews a photo, GIF or video. A non-empty overlayPath marks a video: its thumbnail is
     * built from the raw and overlay content stored under the temporary id, off the main thread,
     * and decoded at half size on the UI thread. Otherwise Glide loads the path itself.
     */
    private void showMediaAttachment(String path, String overlayPath, String tempPostId) {

        if (path != null && path.length() > 0) {
            messageInput.getRlAttachment().setVisibility(View.VISIBLE);
            hasAttachment = true;
            temporaryPostId = tempPostId;
            attachmentPath = path;
            // The overlay given here is kept for onSubmit, where a non-empty overlay selects the
            // video branch.
            if(overlayPath != null && overlayPath.length() > 0){
                this.overlayPath = overlayPath;
                DefaultExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
                    @Override
                    public void run() {
                        String pathForVideoThumbnail = SettingsController.getPathForLocalContentThumbnail(temporaryPostId);
                        String sourcePathOfRawVideo = SettingsController.getPathForRawContent(temporaryPostId);
                        String overlayPath = SettingsController.getPathForLocalContentOverlay(temporaryPostId);
                        final String thumbnailPath = ImageUtilities.createThumbnailForVideoPost(sourcePathOfRawVideo, overlayPath, pathForVideoThumbnail);
                        if(getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    File imgFile = new File(thumbnailPath);
                                    BitmapFactory.Options opt = new BitmapFactory.Options();
                                    opt.inSampleSize = 2;
                                    Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getPath(), opt);
                                    messageInput.getIvAttachment().setImageBitmap(bitmap);
                                }
                            });
                        }

                    }
                });
            }
            else if(path != null) {
                GlideApp.with(context)
                        .load(path)
                        .placeholder(R.drawable.black)
                        .thumbnail(GlideApp.with(context).load(path))
                        .into(messageInput.getIvAttachment());
            }

            messageInput.getButton().setEnabled(true);
        }
        else {

            messageInput.getRlAttachment().setVisibility(View.GONE);
            messageInput.getButton().setEnabled(false);

        }
    }

    /**
     * Date header text: the localized "today" or "yesterday" string for those days, and
     * DateFormatter's "custom" pattern for every other date.
     */
    @Override
    public String format(Date date) {
        String today_str = "";
        if (DateFormatter.isToday(date)) {
            today_str = getString(R.string.today);
        } else if (DateFormatter.isYesterday(date)) {
            today_str = getString(R.string.yesterday);
        } else {
            today_str = DateFormatter.format(date, "custom");
        }
        return today_str;
    }
    /**
     * Fills the avatar strip with the members from the first page. Tapping any avatar opens the
     * member viewer at position 0 with the whole list.
     */
    private void setupPeopleList() {
        PeopleProfilePicAdapter peopleAdapter = new PeopleProfilePicAdapter(
                context, communityMembers, "hideStrok");
        peopleAdapter.setListener(new PeopleProfilePicAdapter.OnHubPeopleItemClickListener() {
            @Override
            public void onHubPeopleItemClick(View view, int position) {
                Bundle extras = new Bundle();
                extras.putString("title", getString(R.string.members));
                extras.putInt("position", 0);
                extras.putParcelableArrayList("peopleList", communityMembers);
                showPeopleViewPager(extras);
            }
        });
        // The -40 margin overlaps neighbouring avatars. The member count is passed too, so the
        // decorator knows which item is last.
        peopleRecyclerView.addItemDecoration(new NegativeMarginItemDecorator(-
                40, communityMembers.size()));
        peopleRecyclerView.setAdapter(peopleAdapter);
    }
    public Chat getChat() {
        return this.chat;
    }
    /**
     * Reads the cached posts on a background thread. If they serialize to the same JSON as the
     * in-memory list, nothing is redrawn. Otherwise, on the UI thread, posts is replaced by the
     * cache and the rows are rebuilt, or the empty placeholder is shown. With no activity, the
     * cached list is dropped.
     */
    private void reloadPostsFromCache() {
        DefaultExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Post> cachedPosts = SettingsController.getChatPosts(context, communityId);

                // Comparing Gson output checks every serialized field of both lists, so equality
                // does not depend on Post.equals.
                if (new Gson().toJson(cachedPosts).equals(new Gson().toJson(posts))) {
                    // called when the posts are the same
                    return;
                }

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            messagesAdapter.clear();
                            posts = cachedPosts;
                            if (posts.size() > 0) {
                                loadMessages(posts);
                            } else if (posts.size() == 0) {
                                showNoPostsPlaceholder();
                            }
                        }
                    });
                }
            }
        });
    }
    /**
     * Hides the keyboard for whichever view has focus. With no focused view it does nothing.
     */
    public void hideSoftKeyboard(){
        View view = getActivity().getCurrentFocus();
        if(view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    /**
     * Removes the chooser without using the back stack. showMediaChooser assigns
     * chooseMediaFragment when it opens the chooser, and removal must come after that.
     */
    private void removeChooseMediaFragment() {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.remove(this.chooseMediaFragment);
        ft.commitAllowingStateLoss();
    }
    private void removeMessagePopUpMenu() {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.remove(this.messagePopUpMenu);
        ft.commitAllowingStateLoss();
    }
    private void removePeopleViewPager() {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.remove(this.peopleViewPager);
        ft.commitAllowingStateLoss();
    }

    /**
     * Rebuilds the message list from posts. It does not clear the adapter, so callers clear it
     * first. Banned users are filtered out of the given list in place. Null, hidden and deleted
     * posts are skipped, and each remaining post becomes one Message appended after the existing
     * rows.
     */
    public void loadMessages(List<Post> posts) {
        BannedUsersUtils.filterContent(context, posts);
        messages = new ArrayList<Message>();
        if(posts != null) {

            for (int i = 0; i < posts.size(); i++) {
                boolean shouldAddMessage = true;
                Post p = posts.get(i);
                if (p == null) {
                    shouldAddMessage = false;
                } else if (p.getUserpostId() != null && p.getUserpostId().length() > 0) {
                    if (SettingsController.isPostHidden(context, p.getUserpostId())) {
                        shouldAddMessage = false;
                    } else if (p.isDeleted()) {
                        shouldAddMessage = false;
                    }
                } else if (p.getTemporaryUserpostId() != null && p.getTemporaryUserpostId().length() > 0) {
                    if (SettingsController.isPostHidden(context, p.getTemporaryUserpostId())) {
                        shouldAddMessage = false;
                    }
                }

                if (shouldAddMessage) {
                    User user = new User(p.getUserId(), p.getUserName(), p.getProfilePicUrl(), false, null);
                    // A null or empty datetime shows as now. Otherwise it is read as epoch
                    // milliseconds, so 1000 becomes one second after the epoch and non-numeric
                    // text throws NumberFormatException.
                    Date date = new Date();
                    if (p.getDatetime() != null) {
                        if (p.getDatetime().equalsIgnoreCase("")) {
                            date = new Date();
                        } else {
                            date = new Date(Long.parseLong(p.getDatetime()));
                        }
                    }


                    Message message = new Message(p.getUserpostId(), p.getBody(), user, date);
                    message.setHasMediaUploadFailed(p.isHasMediaUploadFailed());
                    // Media kind is chosen in order: a photo url makes an image story, then a
                    // video url makes a video story, then an id ending in ".gif" is treated as an
                    // image using the photo url. All three use the thumbnail url as the row image.
                    if (p.getPhotoUrl() != null && p.getPhotoUrl().length() > 0) {
                        message.setUrl(p.getPhotoUrl());
                        message.setStoryImage(true);
                        Message.Image img = new Message.Image(p.getThumbnailURL());
                        message.setImage(img);
                    } else if (p.getVideoUrl() != null && p.getVideoUrl().length() > 0) {
                        message.setUrl(p.getVideoUrl());
                        message.setStoryVideo(true);
                        Message.Image img = new Message.Image(p.getThumbnailURL());
                        message.setImage(img);
                    } else if (p.getUserpostId() != null && p.getUserpostId().toLowerCase().endsWith(".gif")) {
                        message.setUrl(p.getPhotoUrl());
                        message.setStoryImage(true);
                        Message.Image img = new Message.Image(p.getThumbnailURL());
                        message.setImage(img);
                    }
                    // A file is attached separately from the media kind, with the post body as its
                    // description.
                    if (p.getFileUrl() != null && p.getFileUrl().length() > 0) {
                        Message.File imgFile = new Message.File(p.getFileUrl(), p.getBody(), p.getFileName());
                        message.setFile(imgFile);
                    }
                    if (p.getLiked() != null) {
                        message.setLiked(p.getLiked());
                    }
                    message.setLikes(p.getLikes());
                    message.setComments(p.getPosts());
                    if (p.getUserpostId() != null) {
                        message.setUserPostId(p.getUserpostId());
                    }
                    // This liked flag overrides the one set a few lines earlier from the post's
                    // liked value.
                    if (p.getIsLiked() != null) {

                        message.setLiked(p.getIsLiked());
                    }

                    if (p.getLat() != null) {
                        message.setLat(p.getLat());
                    }
                    if (p.getLng() != null) {
                        message.setLng(p.getLng());
                    }
                    if (p.getReaction() != null)
                        message.setReaction(p.getReaction());
                    messages.add(message);
                }
            }
        }

        // Grouping may rewrite the list, and the grouped list becomes messages, which the section
        // header callback reads by position.
        messages = MessageGrouping.messagesGrouping(messages);
        // The adapter's own date headers are off because the HeaderItemDecoration added below
        // draws them.
        messagesAdapter.setDontShowDateHeader(true);
        messagesAdapter.addToEnd(messages, false);

        // Each call replaces the earlier HeaderItemDecoration, so only one reads the current list.
        if (headerDecoration != null) {
            messagesList.removeItemDecoration(headerDecoration);
        }
        headerDecoration = new HeaderItemDecoration(messages, getResources().getDimensionPixelSize(R.dimen.recycler_section_header_height), false, createSectionCallback(messages));
        messagesList.addItemDecoration(headerDecoration);
    }
    /**
     * Reports by server id and shows a toast with the outcome.
     */
    private void reportMessage(Message message) {
        LikePostController.getInstance().reportPost(context, message.getUserPostId(), new LikePostController.LikePostListener() {
            @Override
            public void onSuccess() {
                ToolsAndFunctions.showSmallToast(context, "Message Reported");
            }

            @Override
            public void onError() {
                ToolsAndFunctions.showSmallToast(context, "Failed to report the message!");
            }
        });
    }
    /**
     * When Android says a rationale should be shown, a warning dialog comes first and its button
     * makes the request. Otherwise the request goes out at once. The answer arrives in
     * onRequestPermissionsResult under PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE.
     */
    private void requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            ToolsAndFunctions.showInfoPopup(getActivity(), ToolsAndFunctions.getHexColorBar(),
                    SweetAlertDialog.WARNING_TYPE, getActivity().
                            getResources().getString(R.string.enable_storage_request),
                    new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                            ActivityCompat.requestPermissions(getActivity(),

                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                            return;
                        }
                    });
        } else {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void notifyIncomingFile(Uri fileUri, String temporaryUserPostId) {
        // The chooser is removed before the preview so the input bar is visible again.
        removeChooseMediaFragment();
        this.pendingFileUri = fileUri;
        // Marks this attachment as a file so onSubmit and uploadReceiver take their file branches.
        isFileUpload = true;
        File file = new File(fileUri.getPath());
        String path = file.getPath();
        // notifyIncomingFile takes the part of the Uri path after the first ':', or the whole path
        // when it has none. With "/document/primary:Download/a.pdf" the result is "Download/a.pdf".
        String overlayPath = path.substring(path.indexOf(':') + 1);
        // The preview path is the local thumbnail path for the temporary id, not the picked file
        // itself.
        showFileAttachment(SettingsController.getPathForLocalContentThumbnail(temporaryUserPostId), overlayPath, temporaryUserPostId);
    }

    /**
     * An image attachment has an empty overlay, so onSubmit later treats it as a photo story.
     */
    @Override
    public void notifyIncomingImage(String tempFile, String temporaryUserPostId) {
        isFileUpload = false;
        showMediaAttachment(tempFile, "", temporaryUserPostId);
        removeChooseMediaFragment();
    }

    /**
     * The overlay path is what marks this attachment as video in showMediaAttachment and onSubmit.
     */
    @Override
    public void notifyIncomingVideo( String overlayPath,String raw_video_path, String temporaryUserPostId) {
        isFileUpload = false;
        showMediaAttachment(raw_video_path, overlayPath, temporaryUserPostId);
        removeChooseMediaFragment();
    }
    /**
     * Saves chat on a background thread. append is passed through to the cache, and the completion
     * callback does nothing.
     */
    private void savePostsForLocalChat(final Context context, final Chat chat, final boolean append) {

        DefaultExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                SettingsController.savePostsForLocalChatModel(context, chat,
                        append, new SettingsController.CacheChatPostsInterface() {
                            @Override
                            public void postsCached() {

                            }
                        });
            }
        });
    }
    /**
     * Handles the upload service's local broadcasts. Success broadcasts are recognised by the
     * from_upload_service extra. The row under the dummy id is replaced, and the matching posts
     * get the server id, thumbnail and download url, then are saved. A failure broadcast rebuilds
     * the row as retryable and queues the chat to the outbox.
     */
    BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getExtras().getBoolean("from_upload_service")){
                String postId = intent.getExtras().getString("user_post_id");
                String thumbnail = intent.getExtras().getString("thumbnail");
                String downloadUrl = intent.getExtras().getString("downloadUrl");
                final String dummyUserPostId = intent.getExtras().getString("dummyUserPostId");
                String body = intent.getExtras().getString("body");

                Message message = new Message(postId, currentUser, body);
                message.setImage(new Message.Image(thumbnail));
                message.setLocalUri(false);
                message.setUrl(downloadUrl);
                // update finds the row by the dummy id and puts in the message that carries the
                // server id, so later lookups by server id find it.
                messagesAdapter.update(dummyUserPostId, message);

                // The branch comes from the fragment's current isFileUpload and isPhotoStory
                // flags, which the last onSubmit set, not from the broadcast.
                if(isFileUpload)
                {
                    for (Post post : posts) {
                        if (dummyUserPostId.equalsIgnoreCase(post.getTemporaryUserpostId())) {
                            post.setUserpostId(postId);
                            post.setThumbnailURL(thumbnail);
                            post.setFileUrl(downloadUrl);
                        }
                    }
                    message.setIsFile(true);
                    chat.setPosts(posts);
                    // The server url goes into the file, photo or video field, matching the
                    // branch, so a later loadMessages rebuilds the same kind of row.
                    savePostsForLocalChat(ChatFragment.this.context, chat, true);

                }

                else if(isPhotoStory) {
                    for (Post post : posts) {
                        if (dummyUserPostId.equalsIgnoreCase(post.getTemporaryUserpostId())) {
                            post.setUserpostId(postId);
                            post.setThumbnailURL(thumbnail);
                            post.setPhotoUrl(downloadUrl);
                        }
                    }
                    message.setStoryImage(true);
                    chat.setPosts(posts);
                    savePostsForLocalChat(ChatFragment.this.context, chat, true);

                }

                else {
                    for (Post post : posts) {
                        if (dummyUserPostId.equalsIgnoreCase(post.getTemporaryUserpostId())) {
                            post.setUserpostId(postId);
                            post.setThumbnailURL(thumbnail);
                            post.setVideoUrl(downloadUrl);
                        }
                    }
                    message.setStoryVideo(true);
                    chat.setPosts(posts);
                    savePostsForLocalChat(ChatFragment.this.context, chat, true);

                }




            }
            else if(intent.getAction().equalsIgnoreCase("broadcast_file_upload_failure")){
                String videoThumbPath = intent.getExtras().getString("thumbnail");
                String dummyUserPostId = intent.getExtras().getString("dummyUserPostId");

                boolean isImage = intent.getExtras().getBoolean("isImage");
                boolean isFile = intent.getExtras().getBoolean("isFile");

                String pathForStoryContent;
                if(isImage) {
                    pathForStoryContent = SettingsController.getPathForLocalContent(dummyUserPostId);
                }
                else {
                    pathForStoryContent = SettingsController.getPathForLocalContent(dummyUserPostId);
                }


                // A failed upload is rebuilt under its dummy id, pointing at local content; a file
                // also keeps its uri.
                // onMessageViewClick can then re-enqueue it when hasMediaUploadFailed is true.
                Message message = new Message(dummyUserPostId, currentUser, null);
                message.setImage(new Message.Image(pathForStoryContent));
                message.setHasMediaUploadFailed(true);
                message.setStoryImage(isImage);
                message.setIsFile(isFile);
                message.setUrl(pathForStoryContent);
                messagesAdapter.update(dummyUserPostId, message);

                // Flags the matching post as failed so the cached post rebuilds as retryable. For
                // files, the message also gets the post's stored uri, which the retry needs.
                for(Post post : posts){
                    if(post.getTemporaryUserpostId() != null && dummyUserPostId != null &&
                            post.getTemporaryUserpostId().equalsIgnoreCase(dummyUserPostId)){
                        post.setHasMediaUploadFailed(true);
                        if (isFile) {
                            message.setUriPath(Uri.parse(post.getUriPath()));
                        }
                    }
                }
                DefaultExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Queues the chat's posts to the outbox on a background thread after the
                        // failure flags are set.
                        SettingsController.addChatPostToOutbox(ChatFragment.this.context, chat, null);
                    }
                });

            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * The keyboard is hidden before the chooser opens.
     */
    @Override
    public void onAddAttachments() {
        hideSoftKeyboard();
        showMediaChooser();
    }
    /**
     * Every later method reads context through this field, so the fragment must be attached before
     * they run.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }
    /**
     * On Lollipop and later, colours the status bar with the theme primary color. It registers
     * uploadReceiver, which onDestroy unregisters, and EventBus, checking first because
     * registering the same subscriber twice throws.
     */
    @SuppressLint("ResourceType")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            AppConfigController appConfigController = AppConfigController.getInstance(this.context);

            window.setStatusBarColor(Color.parseColor(AppConfigController.getThemePrimaryColor()));
        }

        // Three actions are registered. uploadReceiver handles success by the from_upload_service
        // extra and failure by the action name.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("broadcast_message");
        intentFilter.addAction("broadcast_file_upload_success");
        intentFilter.addAction("broadcast_file_upload_failure");
        LocalBroadcastManager.getInstance(context).
                registerReceiver(uploadReceiver, intentFilter);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        AppConfigController appConfigController = AppConfigController.getInstance(this.context);

        if (AppConfigController.isMeshEnabled()) {
        }
    }
    /**
     * Reads the user id and auth key that the adapter and network calls use, and builds the
     * connectivity receiver and filter that onStart registers. The theme typeface is loaded for
     * the popup menu spans.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        this.container = container;
        attachToRoot = false;
        userId = SettingsController.getUserID(context);
        authKey = SettingsController.getAuthKey(context);
        lastLocation = SettingsController.getLastLocation(context);
        if(lastLocation == null){

        }
        else {
            String curLat = String.valueOf(lastLocation.getLatitude());
            String curLng = String.valueOf(lastLocation.getLongitude());
        }
        networkReceiver = new NetworkChangeReceiver();
        networkIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        AppConfigController appConfigController = AppConfigController.getInstance(this.context);
        String normalText = appConfigController.getNormalText();
        normalTypeface = appConfigController.getNormalTextTypeface(context);
        typefaceStyle = -1;
        return view;
    }
    /**
     * Unregisters the receiver and the EventBus subscriber that onCreate registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).
                unregisterReceiver(uploadReceiver);
        EventBus.getDefault().unregister(this);
    }
    /**
     * When Wi-Fi connects, app permissions are checked, and both results are ignored. EventBus
     * allows cancelling delivery only from a POSTING-mode subscriber, so with MAIN mode the cancel
     * can throw EventBusException, which is swallowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WifiStateResult event) {
        if(event.isConnectedToWifi()){
            AppPermissionController.getInstance(getActivity(), new AppPermissionController.AppPermissionListener() {
                @Override
                public void onPermissionGranted() {

                }
                @Override
                public void onPermissionsDenied() {

                }
            }).checkAppPermissions();

        }

        try {
            EventBus.getDefault().cancelEventDelivery(event);
        } catch (EventBusException ignored) {
        }
    }
    /**
     * The page numbers are ignored. Paging uses the datetime of the last post instead, and only
     * when some posts are loaded.
     */
    @Override
    public void onLoadMore(int page, int totalItemsCount) {
        if (posts.size() > 0) {
            loadMorePosts();
        }
    }
    /**
     * For a file, it opens the local copy when a uri is known and starts a download, asking for
     * storage permission first on Android M and later. Then, for a message with a url: a failed
     * upload is enqueued again if online, a GIF id does nothing, and anything else opens
     * ViewStoryActivity with a single story built from the message.
     */
    @Override
    public void onMessageViewClick(View view, IMessage iMessage) {

        ArrayList<HubStory> stories = new ArrayList<HubStory>();
        Message msg = (Message) iMessage;
        if (msg.getFile() != null) {
            // The url and description are kept in fields because the download may wait for
            // onRequestPermissionsResult.
            fileUrl = msg.getFile().getFileUrl();
            fileDescription = msg.getFile().getFileDescription();
            if (msg.getUriPath() != null) {
                File file = new File(msg.getUriPath().getPath());
                try {
                    SettingsController.openFile(context, file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!hasStoragePermission()) {
                    requestStoragePermission();
                } else {
                    SettingsController.downloadFile(context, fileUrl, fileDescription);
                }
            } else {
                SettingsController.downloadFile(context, fileUrl, fileDescription);
            }
        }
        // Rows without a url, such as plain text and files with no media, stop here after any file
        // handling.
        if (msg.getUrl() == null || msg.getUrl().equalsIgnoreCase("")) {
            return;
        }
        String postId = msg.getId();
        // When a failed upload is retried, images and videos put their paths into different
        // extras. For images, the thumbnail goes in as the target file and the url as the overlay.
        // For videos, the url is both the raw and the target path. A file goes again from its uri.
        if (msg.hasMediaUploadFailed()) {
            if (NetworkHelper.isOnline(context)) {
                if (msg.isStoryImage()) {
                    Intent intent = new Intent(context, UploadChatPostService.class);
                    intent.putExtra("target_output_file_path", msg.getImageUrl());
                    intent.putExtra("overlay_image_path", msg.getUrl());
                    intent.putExtra("community_id", communityId);
                    intent.putExtra("dummyUserPostId", msg.getId());

                    UploadChatPostService.enqueueWork(context, intent);

                } else {
                    Intent intent = new Intent(context, UploadChatPostService.class);
                    if (msg.isFile()) {
                        intent.putExtra("uriPath", msg.getUriPath().toString());
                    } else {
                        intent.putExtra("raw_video_path", msg.getUrl());
                    }
                    intent.putExtra("target_output_file_path", msg.getUrl());
                    intent.putExtra("overlay_image_path", msg.getImageUrl());
                    intent.putExtra("community_id", communityId);
                    intent.putExtra("dummyUserPostId", msg.getId());
                    UploadChatPostService.enqueueWork(context, intent);
                }
            } else {
                ToolsAndFunctions.showSmallToast(context, getString(R.string.device_offline));
            }
        } else {

            if (msg.getId() != null && msg.getId().toLowerCase().endsWith("gif")) {

            } else {
                HubStory story = new HubStory();
                if (msg.isStoryImage()) {
                    story.setPhotoUrl(msg.getUrl());
                } else {
                    story.setVideoUrl(msg.getUrl());
                }

                story.setThumbnail(msg.getImageUrl());
                story.setBody(msg.getText());
                story.setProfilePicUrl(msg.getUser().getAvatar());
                story.setIsLiked(msg.isLiked());
                if (msg.getLikeCount() != null) {

                    story.setLikes(msg.getLikeCount());
                }
                if(msg.getCommentCount() != null){

                    story.setPosts(msg.getCommentCount());
                }
                // With both counts null, the story viewer disables likes and comments.
                if(msg.getLikeCount() == null && msg.getCommentCount() == null){
                    story.setLikesAndCommentsDisabled(true);
                }
                story.setUserpostId(msg.getUserPostId());
                story.setLat(msg.getLat());
                story.setLng(msg.getLng());
                story.setUserName(msg.getUser().getName());
                stories.add(story);
                Intent intent = new Intent(context, ViewStoryActivity.class);
                intent.putExtra("startIndex", 0);

                intent.putParcelableArrayListExtra("hubStories", stories);
                startActivity(intent);
            }
        }
    }
    @Override
    public void onMessageViewCommentClick(View view, IMessage iMessage) {
        Message msg = (Message) iMessage;
        RepliesToPostFragment fragment =
                RepliesToPostFragment.newInstance();
        fragment.setOriginalMessage(msg);
        fragment.show(getChildFragmentManager(),
                "replies_to_post_fragment");
    }
    /**
     * Resolves the server id, falling back to the temporary-id lookup. A background task deletes
     * by that id, or shows the uploading snackbar when there is none. The row is removed from the
     * adapter only when the lookup gave a non-null id.
     */
    @Override
    public void onMessageViewDeleteClick(View view, IMessage iMessage) {
        Message m = (Message)iMessage;

        final String finalPostId;
        String postId;
        if(TextUtils.isEmpty(m.getUserPostId())){
            postId = findUserPostId(m.getId());
        }
        else {
            postId = m.getUserPostId();
        }
        finalPostId = postId;

        DefaultExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                if(!TextUtils.isEmpty(finalPostId)) {

                    deletePostById(finalPostId);
                }
                else {
                    showPostUploadingSnackBar();
                }
            }


        });
        if(postId != null) {
            messagesAdapter.delete(m);
        }
    }

    /**
     * Optimistic like: the row updates first, so a count of 4 shows 5 before the server answers.
     * Failures are ignored and are not rolled back.
     */
    @Override
    public void onMessageViewLikeClick(View view, IMessage iMessage) {

        Message msg = (Message)iMessage;
        msg.setLiked(true);
        msg.setLikes(msg.getLikeCount() +1);
        messagesAdapter.update(msg);

        LikePostController.getInstance().likePost(context, msg.getUserPostId(), new LikePostController.LikePostListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Optimistic unlike: a count of 5 shows 4 right away, and the server result is ignored.
     */
    @Override
    public void onMessageViewUnlikeClick(View view, IMessage iMessage) {
        Message msg = (Message)iMessage;
        msg.setLiked(false);
        msg.setLikes(msg.getLikeCount() -1);
        messagesAdapter.update(msg);

        LikePostController.getInstance().unlikePost(context, msg.getUserPostId(), new LikePostController.LikePostListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * The no-internet banner follows connectivity changes from the receiver that onStart
     * registers.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {

        if (!isConnected) {
            noInternetLayout.setVisibility(View.VISIBLE);
        } else {
            noInternetLayout.setVisibility(View.GONE);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * Clears every piece of attachment state that onSubmit reads, so the next submit without a new
     * attachment goes down the text branch.
     */
    @Override
    public void onRemoveAttachment() {
        hasAttachment = false;
        messageInput.getIvAttachment().setImageBitmap(null);
        messageInput.getRlAttachment().setVisibility(View.GONE);
        messageInput.getButton().setEnabled(false);
        temporaryPostId = null;
        attachmentPath = null;
        overlayPath = null;

    }
    /**
     * A granted location result opens the location settings request. A granted storage result
     * starts the download saved by onMessageViewClick. A storage denial without a rationale opens
     * the app's system settings page, and one with a rationale shows the warning dialog again and
     * re-requests.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == RC_APP_LOCATION_PERMISSIONS){
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppPermissionController.getInstance(getActivity(), new AppPermissionController.AppPermissionListener() {
                    @Override
                    public void onPermissionGranted() {

                    }

                    @Override
                    public void onPermissionsDenied() {

                    }
                }).displayLocationSettingsRequest();

            }
        }
        else if(requestCode == PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE){
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                SettingsController.downloadFile(context, fileUrl, fileDescription);
            }
            else{
                boolean showRationale = shouldShowRequestPermissionRationale(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (! showRationale) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                } else {

                    ToolsAndFunctions.showInfoPopup(getActivity(), ToolsAndFunctions.getHexColorBar(),
                            SweetAlertDialog.WARNING_TYPE, getActivity().
                                    getResources().getString(R.string.enable_storage_request),
                            new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                    ActivityCompat.requestPermissions(getActivity(),

                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                                    return;
                                }
                            });
                }
            }
        }
    }
    /**
     * The keyboard is hidden whenever the fragment resumes with a focused view.
     */
    @Override
    public void onResume() {

        super.onResume();
        View view = getActivity().getCurrentFocus();
        if(view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    /**
     * Registers connectivity tracking for the visible period. onStop undoes this.
     */
    @Override
    public void onStart() {
        super.onStart();
        registerNetworkReceiver();
        HubbubApplication.getInstance().setConnectivityListener(this);

    }
    @Override
    public void onStop() {
        super.onStop();
        unregisterNetworkReceiver();
    }
    /**
     * With an attachment and a temporary id, it shows a local row, adds and caches a Post under
     * that id, records the content to upload, enqueues UploadChatPostService, and then clears the
     * attachment. Otherwise it sends non-empty trimmed text as a text post. Returning true tells
     * MessageInput the input was accepted.
     */
    @Override
    public boolean onSubmit(CharSequence input) {
        if(hasAttachment && temporaryPostId != null){
            String body = input.toString().trim();
            Message msg = new Message(temporaryPostId, currentUser, body);
            msg.setImage(new Message.Image(attachmentPath));
            msg.setLocalUri(true);

            Intent intent = new Intent(getActivity(), UploadChatPostService.class);
            if (this.pendingFileUri != null){
                msg.setUriPath(this.pendingFileUri);
            }
            // The time difference is checked before the new message joins messages, so it is
            // compared with the earlier rows.
            MessageGroupingUtil.checkTimeDiff(messages,msg, messagesAdapter);

            messages.add(msg);
            messagesAdapter.addToStart(msg, true);
            messagesAdapter.notifyDataSetChanged();

            Post post;
            // File, video or photo is chosen in that order. A file needs isFileUpload, and a video
            // needs a non-empty overlay. isPhotoStory is set here for uploadReceiver to read when
            // the upload finishes.
            if(isFileUpload){
                String fileName = SettingsController.getFileName(getContext(), pendingFileUri);
                post = new Post(currentUser.getId(), System.currentTimeMillis() + "", "", "", null, currentUser.getName(), currentUser.getAvatar(), "", body, false, "", "", overlayPath, fileName, this.pendingFileUri);
                post.setTemporaryUserpostId(temporaryPostId);
                intent.putExtra("uriPath", pendingFileUri.toString());

            }
            else if(overlayPath != null && overlayPath.length() > 0){
                isPhotoStory = false;
                post = new Post(currentUser.getId(), System.currentTimeMillis() + "", "", "", null, currentUser.getName(), currentUser.getAvatar(), overlayPath, body, false, "", "", "", "", this.pendingFileUri);
                post.setTemporaryUserpostId(temporaryPostId);
            }
            else {
                isPhotoStory = true;

                // For a photo, attachmentPath goes into both image arguments of the Post
                // constructor, so the local file serves as photo and thumbnail until the upload
                // replaces them.
                post = new Post(currentUser.getId(), System.currentTimeMillis() + "", "", "", null, currentUser.getName(), currentUser.getAvatar(), "", body, false, attachmentPath, attachmentPath, "", "", this.pendingFileUri);

                post.setTemporaryUserpostId(temporaryPostId);

            }
            posts.add(post);
            this.chat.setPosts(posts);
            savePostsForLocalChat(context, this.chat, true);
            // The ChatContent type recorded for upload follows the same file, photo, video choice
            // as the Post above.
            if(isFileUpload){
                ChatContent chatContent = new ChatContent(temporaryPostId, ChatContent.CONTENT_TYPE.FILE);
                SettingsController.addChatStoryContentToBeUploaded(getActivity(), chatContent, communityId);
            }

            else if(isPhotoStory){
                ChatContent chatContent = new ChatContent(temporaryPostId, ChatContent.CONTENT_TYPE.PHOTO);
                SettingsController.addChatStoryContentToBeUploaded(getActivity(), chatContent, communityId);
            }
            else{

                ChatContent chatContent = new ChatContent(temporaryPostId, ChatContent.CONTENT_TYPE.VIDEO);
                SettingsController.addChatStoryContentToBeUploaded(getActivity(), chatContent, communityId);
            }

            intent.putExtra("community_id", communityId);
            intent.putExtra("temporaryUserpostID", temporaryPostId);

            intent.putExtra("body", body);

            UploadChatPostService.enqueueWork(getActivity(), intent);
            // Clearing happens after enqueueWork, and the intent already holds copies of the id,
            // body and community.
            onRemoveAttachment();
            return true;
        }
        else {
            // In plain text posts the random UUID serves as both the message id and the temporary
            // post id. That lets createChatPost's callback map the server id back onto the same
            // post.
            String body = input.toString().trim();
            if(body == null || body.isEmpty()){
                return false;
            }
            String userpostId = UUID.randomUUID().toString();
            Message msg = new Message(userpostId, currentUser, body);

            MessageGroupingUtil.checkTimeDiff(messages,msg, messagesAdapter);

            messages.add(msg);
            messagesAdapter.addToStart(msg, true);
            messagesAdapter.notifyDataSetChanged();
            // The last known location is read fresh for each text post instead of using the value
            // read in onCreateView.
            Location location = SettingsController.getLastLocation(getActivity());

            // no known location: send the post without coordinates
            String postLat = location != null ? ""+location.getLatitude() : "";
            String postLng = location != null ? ""+location.getLongitude() : "";
            Post post = new Post(currentUser.getId(),""+ System.currentTimeMillis(), postLat, postLng, null, currentUser.getName(), currentUser.getAvatar(), "", body, false, "", "");
            post.setTemporaryUserpostId(userpostId);
            posts.add(post);
            this.chat.setPosts(posts);
            savePostsForLocalChat(context, this.chat, true);

            // The post is cached before sending, so it survives a failed request under its
            // temporary id.
            createChatPost(this.communityId, post);
            return true;
        }
    }
    /**
     * initViews comes first so views exist. Arguments then fill communityId and communityName,
     * with empty strings when missing. The adapter and current user are built next, and rows come
     * from the cache before the optional first network page.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("CommunityId")) {
                communityId = args.getString("CommunityId");
            } else {
                communityId = "";
            }

            if (args.containsKey("CommunityName")) {
                communityName = args.getString("CommunityName");

            } else {
                communityName = "";
            }

            if (args.containsKey("CommunityAdmin")) {
                String communityAdmin = args.getString("CommunityAdmin");
            }

            // A missing IsJoined key counts as not joined.
            isJoined = args.containsKey("IsJoined") && args.getBoolean("IsJoined");


            if (args.containsKey("position")) {
                int position = args.getInt("position");
            }

            if (args.containsKey("IsBroadcasting")) {
                args.getBoolean("IsBroadcasting");

            }
        }

        setupMessagesAdapter();
        titleText.setText(communityName);
        // A TextView scrolls its marquee only while it is selected, so titles longer than 15
        // characters are selected.
        if (communityName.length() > 15) {
            titleText.setSelected(true);
        }
        titleText.setTextColor(Color.parseColor("#ffffff"));
        // The open chat's id and name are stored in settings, where other parts of the app can
        // read which chat is open.
        SettingsController.setAnyString(context, "chatID", communityId);
        SettingsController.setAnyString(context, "chatName", communityName);
        // currentUser must exist before onSubmit or uploadReceiver builds messages with it.
        currentUser = new User(userId, SettingsController.getUserName(context), SettingsController.getProfilePicURL(context), false, SettingsController.getCompany(context));
        reloadPostsFromCache();

        if (NetworkHelper.isOnline(context)) {
            loadCommunityPosts(communityId, userId, "true", authKey, "0");
        }

    }
    /**
     * Sets the root background from the community chat background colors and the header bar to the
     * theme primary color.
     */
    private void applyThemeColors(){
        rootLayout.setBackground(ToolsAndFunctions.createBackgroundDrawable(AppConfigController.getInstance(context).
                getCommunityChatBackgroundColors()));
        userDetailsLayout.setBackgroundColor(Color.parseColor(AppConfigController.
                getInstance(context).getThemePrimaryColor()));
    }

    @Override
    public void onRetryClicked() {

    }

    @Override
    public void onAttachmentClicked() {

    }

    /**
     * Reloads from cache only when no row already uses the post's temporary id. Own text posts use
     * their UUID as the row id, so an incoming copy of one does not reload.
     */
    public void postsJustIn( Post post) {

        if (!hasMessageWithId(post.getTemporaryUserpostId())) {
            reloadPostsFromCache();
        }

    }
    /**
     * Each opening makes a new temporary post id, which the chooser uses to name local content,
     * and shows the chooser in mediaSelectionContainer on the child back stack.
     */
    private void showMediaChooser() {
        temporaryPostId = SettingsController.generateTemporaryUserpostID();
        FragmentManager fManager = getChildFragmentManager();
        FragmentTransaction tx = fManager.beginTransaction();
        chooseMediaFragment = chooseMediaFragment.newInstance(temporaryPostId);
        chooseMediaFragment.setChatMediaNotifyInterface(this);
        if(chooseMediaFragment.isAdded()){
            tx.show(chooseMediaFragment);
        }
        else {
            tx.replace(R.id.mediaSelectionContainer, chooseMediaFragment, ChooseMediaChat.class.getSimpleName());
        }
        tx.addToBackStack(ChooseMediaChat.class.getSimpleName());
        tx.commitAllowingStateLoss();
    }
    /**
     * Registers only on Android N and later. Unregistering is wrapped in a catch, so it is
     * harmless when the receiver was never registered.
     */
    public void registerNetworkReceiver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.context.registerReceiver(networkReceiver, networkIntentFilter);
        }
    }
    @Override
    public void removeChooseMediaChat() {
        removeChooseMediaFragment();
    }
    /**
     * The warning shows only while hasTwoOffKeyBeenUsed returns false for
     * "join_community_warning", and each showing increments that key.
     */
    private void showJoinCommunityWarning() {
        if (!SettingsController.hasTwoOffKeyBeenUsed(context, "join_community_warning")) {
            ToolsAndFunctions.showInfoPopup(
                    context,
                    ToolsAndFunctions.getHexColorCafe(), SweetAlertDialog.WARNING_TYPE,
                    getString(R.string.join_community_pop_up_message), null
            );

            SettingsController.incrementTwoOffKey(
                    context,
                    "join_community_warning"
            );
        }
    }
    public void setChat(Chat chat){
        this.chat = chat;
    }
    /**
     * isJoined toggles the direction. Offline, the helpers update local state and queue in the
     * outbox. Online, the call runs in the background, and its callback then sets isJoined again.
     */
    public void setJoinStatus() {
        // When leaving, the warning dialog shows while its key is unused, and its button calls
        // leftChat. Otherwise leftChat is called at once. In both cases the leave continues below
        // without waiting for the dialog.
        if (isJoined) {
            if (!SettingsController.hasTwoOffKeyBeenUsed(context, "leave_community_warning")) {
                showLeaveCommunityWarning();
            } else {
                leaveChatListener.leftChat();
            }
            // Offline, the outbox helper handles the change and the server call is skipped.
            if(!NetworkHelper.isOnline(context)){
                leaveCommunityOffline();
                return;
            }
            DefaultExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
                @Override
                public void run() {
                    leaveChat(communityId, userId, authKey);
                }
            });

        } else {

            showJoinCommunityWarning();

            if(!NetworkHelper.isOnline(context)){
                joinCommunityOffline();
                return;
            }
            DefaultExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
                @Override
                public void run() {
                    joinChat(communityId, userId, authKey);
                }
            });

        }
    }
    public void setLeaveChatInterface(LeaveChatInterface listener) {
        leaveChatListener = listener;
    }
    /**
     * Builds the menu fresh on each open from isJoined and the stored mute state, so it always
     * offers the opposite action. Each title gets the theme typeface through a PopupMenuTypeFace
     * span.
     */
    public void showPopup(View v) {
        isMuted = SettingsController.isHubOrCommunityMute(context, communityId);
        ContextThemeWrapper ctw = new ContextThemeWrapper(context.getApplicationContext(), R.style.PopUpMenuStyle);
        PopupMenu popup = new PopupMenu(ctw, v);

        if (isJoined) {
            // The order values 1, 2, 5 and 6 keep join or leave above mute or unmute.
            popup.getMenu().add(1, R.id.menu_leave_chat, 2, getString(R.string.leave_community));
            MenuItem leaveMenuItem = popup.getMenu().findItem(R.id.menu_leave_chat);
            SpannableString leaveSpan = new SpannableString(getString(R.string.leave_community));
            PopupMenuTypeFace customFont = new PopupMenuTypeFace("", normalTypeface, typefaceStyle);
            leaveSpan.setSpan(customFont, 0, leaveSpan.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            leaveMenuItem.setTitle(leaveSpan);
        } else {
            popup.getMenu().add(1, R.id.menu_join_community, 1, getString(R.string.join_community));
            MenuItem joinMenuItem = popup.getMenu().findItem(R.id.menu_join_community);
            SpannableString joinSpan = new SpannableString(getString(R.string.join_community));
            PopupMenuTypeFace customFont = new PopupMenuTypeFace("", normalTypeface, typefaceStyle);
            joinSpan.setSpan(customFont, 0, joinSpan.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            joinMenuItem.setTitle(joinSpan);
        }

        if (isMuted) {
            popup.getMenu().add(1, R.id.menu_unmute_notifications, 6, getString(R.string.unmute_notification));
            MenuItem menuItem = popup.getMenu().findItem(R.id.menu_unmute_notifications);
            SpannableString menuSpan = new SpannableString(getString(R.string.unmute_notification));
            PopupMenuTypeFace customFont = new PopupMenuTypeFace("", normalTypeface, typefaceStyle);
            menuSpan.setSpan(customFont, 0, menuSpan.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            menuItem.setTitle(menuSpan);
        } else {
            popup.getMenu().add(1, R.id.menu_mute_notifications, 5, getString(R.string.mute_notification));
            MenuItem menuItem = popup.getMenu().findItem(R.id.menu_mute_notifications);
            SpannableString menuSpan = new SpannableString(getString(R.string.mute_notification));
            PopupMenuTypeFace customFont = new PopupMenuTypeFace("", normalTypeface, typefaceStyle);
            menuSpan.setSpan(customFont, 0, menuSpan.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            menuItem.setTitle(menuSpan);
        }
        popup.setGravity(Gravity.END);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.menu_join_community: {
                        setJoinStatus();
                        return true;
                    }
                    case R.id.menu_start_broadcasting: {
                        isBroadcasting = true;
                        chat.setBroadcasting(true);
                        SettingsController.addToCommunitiesIAmBroadcasting(context, chat.getChatId());
                        return true;
                    }
                    case R.id.menu_stop_broadcasting: {
                        chat.setBroadcasting(false);
                        isBroadcasting = false;
                        SettingsController.removeFromCommunitiesIAmBroadcasting(context, chat.getChatId());
                        return true;
                    }
                    // Muting also clears the chat's broadcasting flag, then stores the mute
                    // locally and on the server with flag 0.
                    case R.id.menu_mute_notifications: {
                        chat.setBroadcasting(false);
                        isMuted = true;
                        SettingsController.addToMuteList(context, chat.getChatId());
                        muteUnMuteMessage(chat.getChatId(), 0);
                        return true;
                    }
                    case R.id.menu_unmute_notifications: {

                        isMuted = false;
                        SettingsController.removeFromMuteList(context, chat.getChatId());
                        muteUnMuteMessage(chat.getChatId(), 1);
                        return true;
                    }
                    // Join and leave both go to setJoinStatus, which picks the direction from
                    // isJoined.
                    case R.id.menu_leave_chat: {
                        setJoinStatus();
                        return true;
                    }
                    default:
                        break;

                }

                return false;
            }
        });
        popup.show();

    }
    /**
     * Shows the leave warning, whose button calls leftChat, then increments the key so
     * setJoinStatus skips the warning next time.
     */
    private void showLeaveCommunityWarning() {
        ToolsAndFunctions.showInfoPopup(
                context,
                ToolsAndFunctions.getHexColorCafe(),
                SweetAlertDialog.WARNING_TYPE,
                getString(R.string.leave_community_pop_up_message),

                new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        leaveChatListener.leftChat();
                    }
                }
        );

        SettingsController.incrementTwoOffKey(
                context,
                "leave_community_warning"
        );
    }
    /**
     * Delete is offered only when the message sender's id equals the stored user id, ignoring
     * case. The popup carries the message's current reaction for the emoji row.
     */
    private void showMessagePopUpMenu(final Message message, final MessagesListAdapter<Message> messagesListAdapter) {

        final boolean canDelete;
        if(message.getUser().getId().equalsIgnoreCase(SettingsController.getUserID(context))){
            canDelete = true;
        }
        else{
            canDelete = false;
        }
        if (message != null) {
            messagePopUpMenu = messagePopUpMenu.newInstance();

            messagePopUpMenu.setCanDeletePost(canDelete);
            messagePopUpMenu.isEmojiEnable(true, message.getReaction());
            messagePopUpMenu.setInterfaceMessagePopUpMenu(new MessagePopUpMenuFragment.InterfaceMessagePopUpMenu() {
                @Override
                public void onReportMessage() {
                    reportMessage(message);
                }

                @Override
                public void onSendMessage() {
                    Intent privateMsgIntent = new Intent(context, PrivateMessageConversationActivity.class);
                    privateMsgIntent.putExtra("VIEW_USER_ID", message.getUser().getId());
                    privateMsgIntent.putExtra("userName", message.getUser().getName());
                    startActivity(privateMsgIntent);

                }

                @Override
                public void onViewProfile() {
                    Intent intent = new Intent(context, ViewPublicProfileActivity.class);
                    intent.putExtra("VIEW_USER_ID", message.getUser().getId());
                    context.startActivity(intent);
                }

                // Same steps as onMessageViewDeleteClick: resolve the server id, delete or show
                // the uploading snackbar in the background, and remove the row when the id is not
                // null.
                @Override
                public void onDeleteMessage() {
                    final String finalPostId;
                    String postId;
                    if(TextUtils.isEmpty(message.getUserPostId())){
                        postId = findUserPostId(message.getId());
                    }
                    else {
                        postId = message.getUserPostId();
                    }
                    finalPostId = postId;

                    DefaultExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
                        @Override
                        public void run() {
                            if(!TextUtils.isEmpty(finalPostId)) {

                                deletePostById(finalPostId);
                            }
                            else {
                                showPostUploadingSnackBar();
                            }
                        }


                    });
                    if(postId != null) {
                        messagesAdapter.delete(message);
                    }

                }

                @Override
                public void onHideMessage() {
                    hideMessage(message, messagesListAdapter);
                }
                // Unlike the row's comment click, this reply sheet also gets communityMembers, so
                // replies can tag members.
                @Override
                public void addReply(){
                    Log.d(simpleClassName, "Message Commented");
                    RepliesToPostFragment fragment =
                            RepliesToPostFragment.newInstance();
                    fragment.setOriginalMessage(message);
                    fragment.setHubPersonList(communityMembers);
                    fragment.show(getChildFragmentManager(),
                            "replies_to_post_fragment");
                }

                @Override
                public void removeMenu() {
                    removeMessagePopUpMenu();
                }

                // Reaction changes go through EmojiLikeDislike, which gets the adapter so it can
                // refresh the row.
                @Override
                public void selectedEmoji(String emojiCode, final boolean isAddEmoji) {
                    EmojiLikeDislike.likeDisLikeEmoji(getContext(), message, emojiCode, messagesAdapter,
                            isAddEmoji);

                }
                @Override
                public void pinned() {
                }

                @Override
                public void unPinned() {
                }
            });

            messagePopUpMenu.show(getChildFragmentManager(), MessagePopUpMenuFragment.class.getSimpleName());
        }

    }
    /**
     * Any exception from unregistering, such as the receiver never having been registered before
     * Android N, is printed and ignored.
     */
    public void unregisterNetworkReceiver() {
        try {
            this.context.unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Filters banned users out of posts in place and rebuilds the rows. The size is checked again
     * because filtering may leave the list empty, which shows the placeholder.
     */
    public void userMuted() {
        if(posts != null && posts.size() > 0) {
            messagesAdapter.clear();
            BannedUsersUtils.filterContent(context, posts);
            if (posts.size() > 0) {
                loadMessages(posts);
            } else {
                showNoPostsPlaceholder();
            }
        }
    }
    /**
     * Shows the cache first, then resets the cursor to "0" and reloads the first page when online,
     * so posts hidden while muted come back.
     */
    public void userUnMuted() {
        reloadPostsFromCache();
        if (NetworkHelper.isOnline(context)) {
            lastPostDateTime = "0";
            loadCommunityPosts(communityId, userId, "true", authKey, lastPostDateTime);
        }
    }
    /**
     * Makes errorFrame visible, and while the fragment is added, inflates a fresh placeholder into
     * it on each call. Tapping the placeholder hides the frame without removing the view.
     */
    private void showNoPostsPlaceholder() {
        errorFrame.setVisibility(View.VISIBLE);
        if (isAdded()) {
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.connection_error_placeholder, container, attachToRoot);

            RelativeLayout relError = view.findViewById(R.id.relError);
            relError.setBackgroundResource(R.color.black_10);

            RelativeLayout relRetry = view.findViewById(R.id.relRetry);
            retryImage = view.findViewById(R.id.imgRetry);
            retryLabel = view.findViewById(R.id.lblRetry);
            retryImage.setVisibility(View.INVISIBLE);
            retryLabel.setVisibility(View.INVISIBLE);

            TextView mLblMessage = view.findViewById(R.id.lblMessage);
            // A radius of 20 with zero offset draws a soft shadow centred behind the text.
            mLblMessage.setShadowLayer(20, 0, 0, R.color.black);
            mLblMessage.setText(getString(R.string.no_community_posts));


            errorFrame.addView(view);
            relError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorFrame.setVisibility(View.INVISIBLE);

                }
            });
        }
    }
    /**
     * Writes the server id onto every post whose temporary id matches, ignoring case, then saves
     * chat with append. A null server id leaves the posts unchanged but still saves. It runs on a
     * background thread from createChatPost.
     */
    private void updatePostIdAndSave(String dummyPostId, String realPostId) {
        for(Post p : posts){
            if(dummyPostId != null && dummyPostId.equalsIgnoreCase(p.getTemporaryUserpostId())){
                if(realPostId == null){
                    continue;
                }
                p.setUserpostId(realPostId);

            }
        }

        chat.setPosts(posts);
        SettingsController.savePostsForLocalChatModel(context, this.chat,
                true, new SettingsController.CacheChatPostsInterface() {
                    @Override
                    public void postsCached() {

                    }
                });



    }

    /**
     * The host implements this, and setLeaveChatInterface sets it. setJoinStatus and the leave
     * warning call leftChat, so it must be set before the menu's leave item is used.
     */
    public interface LeaveChatInterface {
        public void leftChat();
    }

}
