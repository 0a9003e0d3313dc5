/*
 * Runs a one-to-one chat screen. It reads a stored conversation, shows it through a chat adapter,
 * fetches newer pages from the server and sends text or media messages. Sending is optimistic:
 * each message appears at once under a temporary id, is stored locally, and is later matched to
 * the real post id when the send call or the upload service reports back. Three local broadcast
 * receivers supply live data: incoming messages (onResume to onPause), upload results (onCreate to
 * onDestroy) and block changes (onAttach to onDetach). Server pages are merged into the list kept
 * by SettingsController, and the screen then reloads from that stored list through
 * loadConversation. Attachment state lives in shared fields that the media chooser callbacks set
 * and onRemoveAttachment clears after each send.
 */
package com.g.hubbub.fragments;

import android.Manifest;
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.g.hubbub.R;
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
import com.g.hubbub.controllers.InboxController;
import com.g.hubbub.controllers.LikePostController;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.custom_views.SweetAlertDialog;
import com.g.hubbub.mesh.HeyHubClasses.CacheHelper;
import com.g.hubbub.retrofit.model.CreatePostModel;
import com.g.hubbub.retrofit.model.CreatePrivatePostModel;
import com.g.hubbub.retrofit.model.GetMessageConversationModel;
import com.g.hubbub.retrofit.model.community.model.Message;
import com.g.hubbub.retrofit.model.community.model.User;
import com.g.hubbub.retrofit.model.hub.HubPerson;
import com.g.hubbub.retrofit.model.hub.HubStory;
import com.g.hubbub.retrofit.model.privateMessageContent.PrivateMessageContent;
import com.g.hubbub.service.UploadPMPostService;
import com.g.hubbub.tasksExecutor.DefaultExecutorSupplier;
import com.g.hubbub.utils.ConstantValues;
import com.g.hubbub.utils.GlideApp;
import com.g.hubbub.utils.HeaderItemDecoration;
import com.g.hubbub.utils.ImageUtilities;
import com.g.hubbub.utils.MessageGrouping;
import com.g.hubbub.utils.NetworkHelper;
import com.g.hubbub.utils.PopupMenuTypeFace;
import com.g.hubbub.utils.ToolsAndFunctions;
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
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the listener for its own input bar, for the adapter's click, delete, like, unlike,
 * comment and load-more callbacks, and for the media chooser. Every callback below therefore runs
 * on this one instance and reads and writes the same fields.
 */
public class PrivateMessagesFragment extends IntroFragment implements MessageInput.InputListener, MessageInput.AttachmentsListener, MessagesListAdapter.OnMessageViewClickListener,
                                                                      MessagesListAdapter.OnLoadMoreListener, DateFormatter.Formatter, View.OnClickListener, ChooseMediaPrivateMessages.PrivateMessagesMediaNotifyInterface,
                                                                      MessagesListAdapter.OnMessageViewDeleteClickListener, MessagesListAdapter.OnMessageViewLikeClickListener,
                                                                      MessagesListAdapter.OnMessageViewUnlikeClickListener,MessagesListAdapter.OnMessageViewCommentClickListener{

    public static final String TAG = PrivateMessagesFragment.class.getSimpleName();
    /**
     * Assigned in onAttach and used by nearly every method. onCreate can already read it because
     * onAttach always runs before onCreate.
     */
    public Context context;
    public MessagesList messagesList;
    public MessageInput messageInput;
    public RecyclerView peopleRecyclerView;
    public ImageView closeButton;
    public MessagesListAdapter<Message> messagesAdapter;
    public ChooseMediaPrivateMessages chooseMediaFragment;
    /**
     * The persisted form of the conversation. loadConversation's background read replaces it
     * wholesale, onSubmit appends to it when sending media, and uploadReceiver patches its entries
     * by temporary id before saving it back.
     */
    public ArrayList<GetMessageConversationModel.Message> conversationMessages;
    public PeopleProfilePicAdapter peopleAdapter;
    /**
     * Members returned by the server. setupJoinedUsers builds the avatar strip from this field,
     * not from its parameter.
     */
    public ArrayList<HubPerson> joinedUsers = new ArrayList<>();
    public String viewUserId;
    /**
     * May start null or empty. When a server response carries a conversation id, loadNewMessages
     * overwrites this field, so later reads and saves use the server's key.
     */
    public String conversationId;
    /**
     * Temporary post id of the pending attachment. showChooseMedia generates it, the chooser
     * callbacks overwrite it with their own ids, and onRemoveAttachment resets it to null.
     */
    public String attachmentTemporaryId;
    /**
     * Content URI of a picked file. onSubmit needs it in the file branch for the file name and for
     * the upload extra.
     */
    public Uri attachmentUri=null;
    /**
     * A non-empty value makes onSubmit store the media as a video entry. It also sends the
     * show-attachment methods down their thumbnail-generation branch.
     */
    public String attachmentThumbnailUrl;
    public IGifPasser gifPasser;
    public ImageLoader imageLoader;
    public User currentUser;
    public int avatarSize;
    public TextView nameTextView;
    public View bottomSeparator;
    public View menuButton;
    public FrameLayout errorFrame;
    public String userName;
    public Typeface typeface;
    public int typefaceStyle;
    /**
     * Chooses which item showPopup offers. The popup toggles it before the block request goes out,
     * and loadNewMessages sets it to true when the server reports the user as blocked.
     */
    public boolean isBlocked;
    /**
     * Together with a non-null attachmentTemporaryId, this routes onSubmit to the media-upload
     * path instead of the text path.
     */
    public boolean hasAttachment;
    public String attachmentUrl;
    public boolean isGifAttachment;
    /**
     * Chooses the photo branch in uploadReceiver. A file attachment is checked first and takes
     * precedence over this flag.
     */
    public boolean isSlackStory;
    /**
     * Set by disableInput or a block action. updateMenuVisibility hides the menu button while it
     * is true.
     */
    public boolean isInputDisabled;
    /**
     * Decided inside onSubmit. A media send with no thumbnail URL counts as a photo, and this
     * picks the content type that is queued for upload.
     */
    public boolean isPhotoAttachment;
    public MessagePopUpMenuFragment popUpMenuFragment;
    /**
     * Recomputed on every long press. The delete callback reads it later, so it holds the
     * ownership of the message whose menu was opened last.
     */
    public boolean isMessageOwner;
    /**
     * Keeps the member strip and user tagging to the first response that carries members. Later
     * pages only refresh the stored list.
     */
    public int joinedUsersLoadCount=0;
    /**
     * fileUrl and fileDescription are kept across the storage permission request, so
     * onRequestPermissionsResult can start the same download once access is granted.
     */
    public String fileDescription;
    public String fileUrl;
    public boolean isFileAttachment;
    /**
     * Local broadcast action that blockReceiver filters on in onAttach and checks again in
     * onReceive.
     */
    public static final String BLOCK_UNBLOCK_USER_ACTION = "block_unblock_user";
    public RelativeLayout rootLayout;
    public RelativeLayout userDetailsLayout;
    /**
     * Chat models in display order. applyMessageGrouping always compares a new message against the
     * last element here, so every new message is appended after it is grouped.
     */
    public ArrayList<Message> messages = new ArrayList<>();
    /**
     * The single section-header decoration on the message list. populateMessages swaps it out on
     * each rebuild.
     */
    public HeaderItemDecoration headerItemDecoration;
    /**
     * Request code shared by both permission request paths. onRequestPermissionsResult acts only
     * on this code.
     */
    public static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 33033;

    /**
     * Registered only while the fragment is resumed. Messages broadcast while it is paused are not
     * added to the list live.
     */
    public BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads every field from the intent extras. The extras must be present, because each
            // getString call goes through them.
            String senderUserID = intent.getExtras().getString("sender_user_id");
            String senderUsername = intent.getExtras().getString("sender_user_name");
            String message = intent.getExtras().getString("body");
            long datetime = intent.getExtras().getLong("dateTime");
            String dataType = intent.getExtras().getString("dataType");
            String urlProfilePic = intent.getExtras().getString("profile_pic_url");
            // Only broadcasts whose dataType equals "2", compared ignoring case, are shown. Every
            // other value is dropped without effect.
            if (dataType.equalsIgnoreCase("2")) {
                // The sender becomes a User with no company. The sender id also serves as the
                // message id.
                User user = new User(senderUserID, senderUsername, urlProfilePic,false, null);
                Message chatMessage = new Message(senderUserID, message, user, new Date(datetime));
                // Grouping has to run before addToStart so the flags are set when the row first
                // binds. The message is then appended, so the next comparison uses it.
                applyMessageGrouping(messages,chatMessage);
                messages.add(chatMessage);
                messagesAdapter.addToStart(chatMessage, true);
            }
        }
    };
    /**
     * Receives the result of UploadPMPostService for media sends. It swaps the optimistic row for
     * the uploaded one, or marks it as failed, using the temporary id that onSubmit put in the
     * service intent.
     */
    public BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("broadcast_pm_file_upload_success")) {
                String uploadedPostID = intent.getExtras().getString("user_post_id");
                String thumbnail = intent.getExtras().getString("thumbnail");
                String downloadUrl = intent.getExtras().getString("downloadUrl");
                String temporary_id = intent.getExtras().getString("dummyUserPostId");
                String body = intent.getExtras().getString("body");

                // Builds a replacement under the real post id, with the thumbnail as its image and
                // the download URL as its target. update(temporary_id, ...) puts it in place of
                // the row that was shown under the temporary id.
                Message message = new Message(uploadedPostID, currentUser, body);
                message.setImage(new Message.Image(thumbnail));
                message.setLocalUri(false);
                message.setUrl(downloadUrl);


                messagesAdapter.update(temporary_id, message);
                // The media kind comes from the fragment's current attachment flags, not from the
                // broadcast. onRemoveAttachment leaves isFileAttachment and isSlackStory as they
                // were, so the flags still describe the last picked attachment when the broadcast
                // arrives.
                if (isFileAttachment) {
                    // Each stored entry with a matching temporary id gets the real post id, the
                    // thumbnail and the file URL. The whole list is then written back under the
                    // current conversation id.
                    for (GetMessageConversationModel.Message msg : conversationMessages) {
                        if (temporary_id.equalsIgnoreCase(msg.getTemporaryUserpostId())) {
                            msg.setUserpostId(uploadedPostID);
                            msg.setThumbnailURL(thumbnail);
                            msg.setFileUrl(downloadUrl);
                        }
                    }
                    message.setIsFile(true);
                    SettingsController.savePersonalMessagesWithThisUser(PrivateMessagesFragment.this.context, conversationId, conversationMessages);
                } else if (isSlackStory) {
                    // Photo branch: same matching as the file branch, but the download URL is
                    // stored as the photo URL and the row is marked as a story image.
                    for (GetMessageConversationModel.Message msg : conversationMessages) {
                        if (temporary_id.equalsIgnoreCase(msg.getTemporaryUserpostId())) {
                            msg.setUserpostId(uploadedPostID);
                            msg.setThumbnailURL(thumbnail);
                            msg.setPhotoUrl(downloadUrl);
                        }
                    }
                    message.setStoryImage(true);
                    SettingsController.savePersonalMessagesWithThisUser(PrivateMessagesFragment.this.context, conversationId, conversationMessages);
                } else {
                    // Video branch: the download URL becomes the video URL of the matching stored
                    // entries and the row is marked as a story video.
                    for (GetMessageConversationModel.Message msg : conversationMessages) {
                        if (temporary_id.equalsIgnoreCase(msg.getTemporaryUserpostId())) {
                            msg.setUserpostId(uploadedPostID);
                            msg.setThumbnailURL(thumbnail);
                            msg.setVideoUrl(downloadUrl);
                        }
                    }
                    message.setStoryVideo(true);
                    SettingsController.savePersonalMessagesWithThisUser(PrivateMessagesFragment.this.context, conversationId, conversationMessages);
                }
            } else if (intent.getAction().equalsIgnoreCase("broadcast_pm_file_upload_failure")) {
                String thumbnail = intent.getExtras().getString("thumbnail");
                String temporaryUserpostID = intent.getExtras().getString("dummyUserPostId");
                boolean isImage = intent.getExtras().getBoolean("isImage");
                String localPath;
                if (isImage) {
                    // The local path is derived from the temporary post id alone.
                    localPath = SettingsController.getPathForLocalContent(temporaryUserpostID);
                } else {
                    localPath = SettingsController.getPathForLocalContent(temporaryUserpostID);
                }

                // Rebuilt with null text and the local file as both image and URL, flagged as
                // failed. isImage decides whether it is drawn as a story image.
                Message message = new Message(temporaryUserpostID, currentUser, null);
                message.setImage(new Message.Image(localPath));
                message.setHasMediaUploadFailed(true);
                message.setStoryImage(isImage);
                message.setUrl(localPath);

                messagesAdapter.update(temporaryUserpostID, message);
                // Matching stored entries are flagged in memory. Both ids are null-checked before
                // the case-insensitive comparison.
                for (GetMessageConversationModel.Message msg : conversationMessages) {
                    if (msg.getTemporaryUserpostId() != null && temporaryUserpostID != null && msg.getTemporaryUserpostId().equalsIgnoreCase(temporaryUserpostID)) {
                        msg.setHasMediaUploadFailed(true);
                    }
                }
            }
        }
    };
    /**
     * Registered in onAttach and removed in onDetach, so block changes reach the screen even while
     * it is paused.
     */
    public BroadcastReceiver blockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only while attached to an activity and only for the block action. The payload
            // carries the new state, the acting user's id and a message for the toast.
            if (getActivity() != null && intent != null && intent.getAction().equalsIgnoreCase(BLOCK_UNBLOCK_USER_ACTION)) {
                final boolean isBlocked = intent.getBooleanExtra("user_action", false);
                final String userID = intent.getStringExtra("action_by_user");
                final String actionMessage = intent.getStringExtra("action_message");
                // handleBlockAction touches views, so the work is posted to the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An exception from handleBlockAction is swallowed, and the toast is still
                        // shown afterwards.
                        try {
                            handleBlockAction(isBlocked, userID, actionMessage);
                        } catch (Exception e) {
                            // ignore
                        }
                        ToolsAndFunctions.showToast(PrivateMessagesFragment.this.context, actionMessage);
                    }
                });
            }
        }
    };

    /**
     * Packs the three values under the argument keys that onCreate reads back. A null conversation
     * id is allowed: the first server response can supply one.
     */
    public static PrivateMessagesFragment newInstance(String viewUserId, String userName, String conversationId) {
        PrivateMessagesFragment fragment = new PrivateMessagesFragment();
        Bundle args = new Bundle();
        args.putString("VIEW_USER_ID", viewUserId);
        args.putString("CONVERSATION_ID", conversationId);
        args.putString("userName",userName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores an outgoing text message before the server confirms it. The stored entry's temporary
     * id is the chat message's id, which is what handleUploadedMessage later matches to record the
     * real post id. The write runs on the background executor, and its completion callback does
     * nothing.
     */
    public final void saveTemporaryMessage(Message message) {
        // The datetime is the current time in milliseconds as a string, which populateMessages
        // later turns back into a Date with Long.parseLong.
        GetMessageConversationModel.Message msg = new GetMessageConversationModel.Message(currentUser.getId(), "" + System.currentTimeMillis(),
                "", "", null, currentUser.getName(), currentUser.getAvatar(),
                "", message.getText(), false, "", "");
        msg.setTemporaryUserpostId(message.getId());

        DefaultExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                SettingsController.addPersonalMessageWithThisUser(context, conversationId, msg, new SettingsController.CachePrivateMessagePostsInterface() {
                    @Override
                    public void postsCached() {
                    }
                });
            }
        });

    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout. All view lookups happen in onViewCreated through initViews.
        return inflater.inflate(R.layout.fragment_private_messages, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Reads the arguments, tints the status bar and registers uploadReceiver for the
        // fragment's whole life; onDestroy unregisters it.
        super.onCreate(savedInstanceState);
        
        // Setting the status bar colour needs API 21 or later, together with the flag that lets
        // the window draw system bar backgrounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getActivity().getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.parseColor(AppConfigController.getInstance(context).getThemePrimaryColor()));
        }
        viewUserId = getArguments().getString("VIEW_USER_ID");
        conversationId = getArguments().getString("CONVERSATION_ID");
        userName = getArguments().getString("userName");
        IntentFilter uploadIntentFilter = new IntentFilter();
        uploadIntentFilter.addAction("broadcast_pm_file_upload_success");
        uploadIntentFilter.addAction("broadcast_pm_file_upload_failure");
        LocalBroadcastManager.getInstance(context).registerReceiver(uploadReceiver, uploadIntentFilter);
        typeface = AppConfigController.getNormalTextTypeface(context);
        // Passed unchanged to every PopupMenuTypeFace span that showPopup creates.
        typefaceStyle = -1;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters here. initViews creates imageLoader before setupMessagesAdapter hands
        // it to the adapter, and conversationMessages must exist before the loaders run, because
        // onSubmit and onLoadMore read it.
        initViews(view);
        currentUser = new User(SettingsController.getUserID(context), SettingsController.getUserName(context),
                SettingsController.getProfilePicURL(context), false, SettingsController.getCompany(context));
        conversationMessages = new ArrayList<>();
        setupMessagesAdapter();
        loadConversation();
        // The stored conversation and the server fetch at offset "0" start together. When the
        // server returns messages, they are merged into storage and loadConversation runs again.
        loadNewMessages("0");
        nameTextView.setText(userName);
        // Selecting the view is what lets a marquee ellipsize scroll, so names longer than 15
        // characters can scroll if the layout uses that mode.
        if(userName.length()>15){
            nameTextView.setSelected(true);
        }
        nameTextView.setTextColor(Color.parseColor("#ffffff"));
    }

    /**
     * Maps each message kind (header, text, image, poll, file) and direction to a custom view
     * holder and layout. It then wires every adapter callback back to this fragment.
     */
    public final void setupMessagesAdapter() {
        MessageHolders holdersConfig = new MessageHolders()
                .setIncomingHeaderConfig(CustomHeaderMessageViewHolder.class, R.layout.item_header_message)
                .setOutcomingHeaderConfig(CustomHeaderMessageViewHolder.class, R.layout.item_header_message)

                .setIncomingTextConfig(CustomIncomingTextMessageViewHolder.class, R.layout.item_chat_custom_incoming_text_message)
                .setOutcomingTextConfig(CustomOutcomingTextMessageViewHolder.class, R.layout.item_chat_custom_outcoming_text_message)
                .setIncomingImageConfig(CustomIncomingImageMessageViewHolder.class, R.layout.item_chat_custom_incoming_image_message)
                .setOutcomingImageConfig(CustomOutcomingImageMessageViewHolder.class, R.layout.item_chat_custom_outcoming_image_message)
                .setIncomingPollConfig(CustomIncomingPollMessageViewHolder.class, R.layout.item_incoming_poll_message)
                .setOutcomingPollConfig(CustomOutcomingPollMessageViewHolder.class, R.layout.item_outcoming_poll_message)
                .setIncomingFileConfig(CustomIncomingFileMessageViewHolder.class, R.layout.item_chat_incoming_file_message)
                .setOutcomingFileConfig(CustomOutcomingFileMessageViewHolder.class, R.layout.item_chat_outcoming_file_message);
        // Bubble padding is 5% of the screen width, using integer maths: a 1080 px wide screen
        // gives 1080 * 5 / 100 = 54 px.
        int defaultBubblePadding = (ToolsAndFunctions.getScreenWidth(getActivity())) * 5 / 100;

        // The current user's id tells the adapter which messages are outgoing, and imageLoader
        // must already be set by initViews.
        messagesAdapter = new MessagesListAdapter<>(SettingsController.getUserID(context), holdersConfig, imageLoader, defaultBubblePadding);
        messagesAdapter.setLoadMoreListener(this);
        messagesAdapter.setOnMessageViewClickListener(this);
        messagesAdapter.setDateHeadersFormatter(this);
        messagesAdapter.setOnMessageViewDeleteClickListener(this);
        messagesAdapter.setOnMessageViewLikeClickListener(this);
        messagesAdapter.setOnMessageViewUnlikeClickListener(this);
        messagesAdapter.setOnMessageViewCommentClickListener(this);
        // A long press opens the per-message menu, with actions for delete, flag, copy and report.
        messagesAdapter.setOnMessageLongClickListener(new MessagesListAdapter.OnMessageLongClickListener<Message>() {
            @Override
            public void onMessageLongClick(Message message) {
                showMessageMenu(message, messagesAdapter);
            }
        });

        messagesList.setAdapter(messagesAdapter);
    }

    /**
     * Finds and wires the views. rootLayout and userDetailsLayout must be looked up before
     * applyThemeColors runs, and the GIF passer must exist before messageInput receives it.
     */
    public final void initViews(View view){
        rootLayout = view.findViewById(R.id.root);
        userDetailsLayout = view.findViewById(R.id.rlUserDetails);
        applyThemeColors();
        nameTextView = view.findViewById(R.id.tv_name);
        menuButton = view.findViewById(R.id.iv_menu);
        createGifPasser();
        errorFrame = view.findViewById(R.id.error_frame);
        closeButton = view.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        peopleRecyclerView = view.findViewById(R.id.rv_people);
        peopleRecyclerView.setVisibility(View.VISIBLE);
        // The vertical layout manager is replaced two lines later by a horizontal one, which is
        // the one the member strip uses.
        peopleRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        LinearLayoutManager hlayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        peopleRecyclerView.setLayoutManager(hlayoutManager);
        messagesList = view.findViewById(R.id.messagesList);
        bottomSeparator = view.findViewById(R.id.bottom_separator);
        messageInput = view.findViewById(R.id.input);
        messageInput.setInputListener(this);
        messageInput.setAttachmentsListener(this);
        messageInput.setGifPasser(gifPasser);
        // Turns the dimension from pixels into whole dp, dropping the fraction, and then back
        // through Utils.dpToPx. For example, 121 px at density 3 becomes 40 dp before conversion
        // back.
        avatarSize = Utils.dpToPx((int) (context.getResources().getDimension(R.dimen.hub_people_width_height) / context.getResources().getDisplayMetrics().density), context);
        setupMenuButton();
        // Created at the end of initViews. setupMessagesAdapter runs after initViews, so the
        // adapter receives a non-null loader.
        imageLoader = (imageView, url) -> {
            loadImage(imageView, url);
        };
    }

    public final void applyThemeColors() {
        // Background colours come from the app configuration on each call. The primary colour is
        // also used for the status bar in onCreate.
        rootLayout.setBackground(ToolsAndFunctions.createBackgroundDrawable(AppConfigController.getInstance(context).getPrivateMessageBackgroundColors()));
        userDetailsLayout.setBackgroundColor(Color.parseColor(AppConfigController.getInstance(context).getThemePrimaryColor()));
    }

    /**
     * A null or empty URL leaves the view untouched. Avatar views go through the profile-image
     * helper at avatarSize, and every other image goes through Glide with a tinted bubble
     * drawable.
     */
    private void loadImage(ImageView imageView,String url)
    {
        if (url != null && url.length() > 0) {
            if (imageView.getId() == R.id.messageUserAvatar) {
                ImageUtilities.displayProfileImage(context, imageView, avatarSize, url, R.dimen.hub_people_width_height, R.dimen.hub_people_width_height);
            } else {
                String color = AppConfigController.getInstance(context).getThemeSecondaryColor();
                // The bubble drawable is tinted with the theme's secondary colour and used as
                // placeholder, error and fallback image.
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.rounded_corner_message_buuble);
                drawable.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
                Glide.with(context).load(url).centerCrop().placeholder(drawable).error(drawable).fallback(drawable).into(imageView);
            }
        }
    }

    /**
     * The input bar calls these callbacks around a GIF fetch, and each one posts its UI work to
     * the main thread. A finished GIF is treated as a photo attachment.
     */
    public final void createGifPasser(){
        gifPasser = new IGifPasser() {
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
            public void OnResult(String url, String tempid) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Sets photo mode, which sends uploadReceiver down its image branch. The
                        // empty thumbnail makes showMediaAttachment load the preview straight from
                        // the URL.
                        isSlackStory = true;
                        isGifAttachment = false;
                        isFileAttachment = false;
                        showMediaAttachment(url, "", tempid);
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

    @Override
    public void onClick(View v) {
        // The close button finishes the host activity, not just this fragment.
        if (v.getId() == R.id.iv_close) {
            getActivity().finish();
        }
    }


    public final void setupMenuButton() {
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopup(view);
            }
        });
    }

    /**
     * Shows the preview for a picked file and makes it the pending attachment. notifyIncomingFile
     * passes a size label as thumbnailUrl, so the thumbnail branch runs: thumbnail generation
     * happens in the background and a fixed cloud icon is shown as the preview. An empty url hides
     * the preview and disables send.
     */
    public final void showFileAttachment(String url, String thumbnailUrl, String tempid) {
        if (url != null && url.length() > 0) {
            messageInput.getRlAttachment().setVisibility(View.VISIBLE);
            hasAttachment = true;
            attachmentTemporaryId = tempid;
            attachmentUrl = url;
            if (thumbnailUrl != null && thumbnailUrl.length() > 0) {
                attachmentThumbnailUrl = thumbnailUrl;
                DefaultExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
                    @Override
                    public void run() {
                        String thumbnail_path = SettingsController.getPathForLocalContentThumbnail(attachmentTemporaryId);
                        ImageUtilities.createThumbnailForVideoPost(SettingsController.getPathForRawContent(attachmentTemporaryId), SettingsController.getPathForLocalContentOverlay(attachmentTemporaryId), thumbnail_path);
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BitmapFactory.Options o = new BitmapFactory.Options();
                                    // An inSampleSize of 2 decodes at half width and half height,
                                    // so a 200x200 resource becomes 100x100.
                                    o.inSampleSize = 2;
                                    Bitmap b = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_cloud, o);
                                    messageInput.getIvAttachment().setImageBitmap(b);
                                }
                            });
                        }
                    }
                });
            } else {
                if (url != null) {
                    GlideApp.with(context).load(url).placeholder(R.drawable.black).thumbnail(GlideApp.with(context).load(url)).into(messageInput.getIvAttachment());
                }
            }
            // Enables send even with no text, so an attachment can be sent on its own.
            messageInput.getButton().setEnabled(true);
        } else {
            messageInput.getRlAttachment().setVisibility(View.GONE);
            messageInput.getButton().setEnabled(false);
        }
    }

    /**
     * Same flow as showFileAttachment, for images and videos. With a non-empty thumbnail (video),
     * the generated thumbnail file is decoded at half size and shown. With an empty one (image or
     * GIF), Glide loads the url directly with a black placeholder.
     */
    public final void showMediaAttachment(String url, String thumbnailUrl, String tempid) {
        if (url != null && url.length() > 0) {
            messageInput.getRlAttachment().setVisibility(View.VISIBLE);
            hasAttachment = true;
            attachmentTemporaryId = tempid;
            attachmentUrl = url;
            if (thumbnailUrl != null && thumbnailUrl.length() > 0) {
                attachmentThumbnailUrl = thumbnailUrl;
                DefaultExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
                    @Override
                    public void run() {
                        String thumbnail_path = SettingsController.getPathForLocalContentThumbnail(attachmentTemporaryId);
                        // The returned file name is the path that the UI-thread step decodes into
                        // the preview bitmap.
                        String fileName = ImageUtilities.createThumbnailForVideoPost(SettingsController.getPathForRawContent(attachmentTemporaryId), SettingsController.getPathForLocalContentOverlay(attachmentTemporaryId), thumbnail_path);

                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    File imgFile = new File(fileName);
                                    BitmapFactory.Options o = new BitmapFactory.Options();
                                    o.inSampleSize = 2;
                                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getPath(), o);
                                    messageInput.getIvAttachment().setImageBitmap(myBitmap);
                                }
                            });
                        }
                    }
                });
            } else {
                if (url != null) {
                    Glide.with(context).load(url).centerCrop().placeholder(R.drawable.black).error(R.drawable.black).fallback(R.drawable.black).into(messageInput.getIvAttachment());
                }
            }
            messageInput.getButton().setEnabled(true);
        } else {
            messageInput.getRlAttachment().setVisibility(View.GONE);
            messageInput.getButton().setEnabled(false);
        }
    }

    /**
     * Does nothing when there is no conversation id. Otherwise it reads the stored messages and
     * members on the background executor, then on the UI thread clears the adapter and rebuilds
     * it. A null stored list leaves the adapter empty and resets conversationMessages to an empty
     * list.
     */
    public final void loadConversation() {
        if (conversationId != null && conversationId.length() > 0) {
            DefaultExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
                @Override
                public void run() {
                    conversationMessages = SettingsController.getPersonalMessagesWithThisUser(context, conversationId);
                    // The member list is only read here. The avatar strip itself is built from
                    // server data in loadNewMessages.
                    joinedUsers = SettingsController.getPersonalMessagesJointUserList(context, conversationId);

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                messagesAdapter.clear();
                                if (conversationMessages != null) {
                                    populateMessages(conversationMessages);
                                } else {
                                    conversationMessages = new ArrayList<>();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Converts stored entries into chat messages, then rebuilds the adapter and section headers in
     * one pass. Entries hidden by removeMessage are skipped: the real post id is checked when
     * present, the temporary id otherwise.
     */
    public final void populateMessages(@NotNull final ArrayList<GetMessageConversationModel.Message> conversationMessages) {
        messages = new ArrayList<>();
        Message messageAdd;
        for (GetMessageConversationModel.Message message : conversationMessages) {
            User user;
            Message.File file;

            if(message.getUserpostId()!=null && message.getUserpostId().length()>0){
                if(SettingsController.isPostHidden(context,message.getUserpostId()))
                    continue;
            }else if(message.getTemporaryUserpostId()!=null && message.getTemporaryUserpostId().length()>0){
                if(SettingsController.isPostHidden(context,message.getTemporaryUserpostId()))
                    continue;
            }

            // A null or empty datetime becomes the current time. Any other value must be a number
            // of milliseconds, because Long.parseLong throws on anything else.
            Date date;
            if (message.getDatetime() != null) {
                if (message.getDatetime().equalsIgnoreCase(""))
                    date = new Date();
                else
                    date = new Date(Long.parseLong(message.getDatetime()));
            } else
                date = new Date();

            // When data_type parses to 1, the row is given the current user's identity from
            // settings, which makes the adapter draw it as outgoing. Any other number, or a null
            // type, uses the entry's own user fields.
            if (message.getData_type() != null) {
                if (Integer.parseInt(message.getData_type()) == 1) {
                    user = new User(SettingsController.getUserID(context), SettingsController.getUserName(context),
                            SettingsController.getProfilePicURL(context), false, SettingsController.getCompany(context));
                } else {
                    user = new User(message.getUserId(), message.getUserName(), message.getProfilePicUrl(), false, null);
                }
            } else {
                user = new User(message.getUserId(), message.getUserName(), message.getProfilePicUrl(), false, null);
            }
            messageAdd = new Message(message.getUserpostId(), message.getBody(), user, date);
            // A photo URL takes precedence over a video URL, and either way the stored thumbnail
            // becomes the row's image.
            if (message.getPhotoUrl() != null && message.getPhotoUrl().length() > 0) {
                messageAdd.setUrl(message.getPhotoUrl());
                messageAdd.setStoryImage(true);
                messageAdd.setImage(new Message.Image(message.getThumbnailURL()));
            } else if (message.getVideoUrl() != null && message.getVideoUrl().length() > 0) {
                messageAdd.setUrl(message.getVideoUrl());
                messageAdd.setStoryVideo(true);
                messageAdd.setImage(new Message.Image(message.getThumbnailURL()));
            }
            if (message.getUserpostId() != null)
                messageAdd.setUserPostId(message.getUserpostId());

            // A file is attached independently of photo or video. The body doubles as the file
            // description.
            if (message.getFileUrl() != null && message.getFileUrl().length() > 0) {
                file = new Message.File(message.getFileUrl(), message.getBody(), message.getFileName());
                messageAdd.setFile(file);
            }

            // A null liked value leaves the model's default. Likes and comment counts are copied
            // as they are.
            if(message.getLiked()!=null)
               messageAdd.setLiked(message.getLiked());
            messageAdd.setLikes(message.getLikes());
            messageAdd.setComments(message.getPosts());
            messages.add(messageAdd);
        }
        messagesAdapter.clear();
        // The grouped list replaces messages, so later applyMessageGrouping calls compare against
        // its last element.
        messages = MessageGrouping.messagesGrouping(messages);
        messagesAdapter.addToEnd(messages,false);
        // Each repopulate replaces the earlier header decoration, so only one reads the current list.
        if (headerItemDecoration != null) {
            messagesList.removeItemDecoration(headerItemDecoration);
        }
        // The decoration uses the section header height dimension. Its callback reads the same
        // list that was just added to the adapter.
        headerItemDecoration = new HeaderItemDecoration(messages, getResources().getDimensionPixelSize(R.dimen.recycler_section_header_height),false, createSectionCallback(messages));
        messagesList.addItemDecoration(headerItemDecoration);
        messagesAdapter.notifyDataSetChanged();
    }

    /**
     * Reads this.joinedUsers, which loadNewMessages assigns just before calling, so the field and
     * the argument are the same list here. A tap on any avatar opens the member pager on the full
     * list.
     */
    public final void setupJoinedUsers(ArrayList<HubPerson> joinedUsers) {
        peopleAdapter = new PeopleProfilePicAdapter(context, this.joinedUsers, "hideStrok");
        peopleAdapter.setListener(new PeopleProfilePicAdapter.OnHubPeopleItemClickListener() {
            @Override
            public void onHubPeopleItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.members));
                // The pager always opens at index 0, whichever avatar was tapped.
                bundle.putInt("position", 0);
                bundle.putParcelableArrayList("peopleList", PrivateMessagesFragment.this.joinedUsers);
                showPeopleViewPager(bundle);
            }
        });
        peopleRecyclerView.addItemDecoration(new NegativeMarginItemDecorator(-40, this.joinedUsers.size()));
        peopleRecyclerView.setAdapter(peopleAdapter);
    }

    public PeopleViewPager peopleViewPager;
    /**
     * Shows the member pager in the same container as the media chooser and puts it on the back
     * stack. Its close callback removes it through removePeopleViewPager.
     */
    public final void showPeopleViewPager(Bundle bundle) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        peopleViewPager = new PeopleViewPager();
        peopleViewPager.setArguments(bundle);
        peopleViewPager.setInterfacePeopleViewPager(new PeopleViewPager.InterfacePeopleViewPager() {
            @Override
            public void closePeopleViewPager() {
                removePeopleViewPager();
            }
        });
        ft.replace(R.id.mediaSelectionContainer, peopleViewPager, PeopleViewPager.class.getSimpleName());
        ft.addToBackStack(PeopleViewPager.class.getSimpleName());
        // commitAllowingStateLoss lets the commit go through after the state is saved, at the cost
        // of this transaction being dropped on restore.
        ft.commitAllowingStateLoss();
    }

    /**
     * Removes whichever chooser instance showChooseMedia last created. All three chooser callbacks
     * call this method.
     */
    public final void removeChooseMedia(){
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(chooseMediaFragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Removes the last message menu fragment in the same way.
     */
    public final void removePopUpMenu(){
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(popUpMenuFragment);
        ft.commitAllowingStateLoss();
    }

    public final void removePeopleViewPager() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(peopleViewPager);
        ft.commitAllowingStateLoss();
    }

    /**
     * Takes the media path when an attachment is pending and has a temporary id, and the text path
     * otherwise. Both paths add the message to the list before any network work, and both return
     * true once the message has been accepted.
     */
    @Override
    public boolean onSubmit(CharSequence input) {
        if (hasAttachment && attachmentTemporaryId != null) {
            String message = input.toString().trim();

            // The optimistic row uses the temporary id and the local attachment URL, marked as a
            // local URI, until uploadReceiver swaps it for the uploaded version.
            Message msg = new Message(attachmentTemporaryId, currentUser, message);
            msg.setImage(new Message.Image(attachmentUrl));
            msg.setLocalUri(true);

            Intent uploadServiceIntent = new Intent(getActivity(), UploadPMPostService.class);
            if (attachmentUri != null) {
                msg.setUriPath(attachmentUri);
            }
            // Grouping runs before the row is added, so its flags are already set when the row
            // first binds.
            applyMessageGrouping(messages,msg);
            messages.add(msg);
            messagesAdapter.addToStart(msg, true);
            messagesAdapter.notifyDataSetChanged();
            GetMessageConversationModel.Message messageServer;

            // Stores one of three shapes. A file entry carries the name looked up from the URI. A
            // video entry is chosen when a thumbnail URL exists and has a null body. A photo entry
            // has no thumbnail and puts attachmentUrl in two slots. Each shape keeps the temporary
            // id so it can be matched later.
            if (isFileAttachment) {
                String file_name = SettingsController.getFileName(getContext(), attachmentUri);
                messageServer = new GetMessageConversationModel.Message(currentUser.getId(), String.valueOf(System.currentTimeMillis()), "", "",
                        null, currentUser.getName(), currentUser.getAvatar(),
                        "", message, false, "", "", attachmentThumbnailUrl, file_name, attachmentUri);
                messageServer.setTemporaryUserpostId(attachmentTemporaryId);
                // The file branch needs attachmentUri to be non-null, and notifyIncomingFile sets
                // it.
                uploadServiceIntent.putExtra("uriPath", attachmentUri.toString());
            } else {
                if (attachmentThumbnailUrl != null && attachmentThumbnailUrl.length() > 0) {
                    isPhotoAttachment = false;
                    messageServer = new GetMessageConversationModel.Message(currentUser.getId(), String.valueOf(System.currentTimeMillis()), "", "",
                            null, currentUser.getName(), currentUser.getAvatar(),
                            attachmentThumbnailUrl, null, false, "", "");
                    messageServer.setTemporaryUserpostId(attachmentTemporaryId);
                } else {
                    isPhotoAttachment = true;
                    messageServer = new GetMessageConversationModel.Message(currentUser.getId(), String.valueOf(System.currentTimeMillis()), "", "",
                            null, currentUser.getName(), currentUser.getAvatar(),
                            "", message, false, attachmentUrl, attachmentUrl);
                    messageServer.setTemporaryUserpostId(attachmentTemporaryId);
                }
            }

            conversationMessages.add(messageServer);
            // Saved synchronously before the upload is queued, so the entry exists for
            // uploadReceiver to patch.
            SettingsController.savePersonalMessagesWithThisUser(context, conversationId, conversationMessages);

            // The queued content type follows the same branch choice, so the queued record agrees
            // with the stored entry.
            if (isFileAttachment) {
                PrivateMessageContent privateMessageContent = new PrivateMessageContent(attachmentTemporaryId, PrivateMessageContent.CONTENT_TYPE.FILE);
                SettingsController.addPrivateMessageContentToBeUploaded(getActivity(), privateMessageContent, conversationId);
            } else {
                if (isPhotoAttachment) {
                    PrivateMessageContent privateMessageContent = new PrivateMessageContent(attachmentTemporaryId, PrivateMessageContent.CONTENT_TYPE.PHOTO);
                    SettingsController.addPrivateMessageContentToBeUploaded(getActivity(), privateMessageContent, conversationId);
                } else {
                    PrivateMessageContent privateMessageContent = new PrivateMessageContent(attachmentTemporaryId, PrivateMessageContent.CONTENT_TYPE.VIDEO);
                    SettingsController.addPrivateMessageContentToBeUploaded(getActivity(), privateMessageContent, conversationId);
                }
            }
            // The conversation id is sent under the "recipientUserpostID" key, together with the
            // temporary id and the trimmed text. The service then broadcasts a success or failure
            // that carries the temporary id back.
            uploadServiceIntent.putExtra("recipientUserpostID", conversationId);
            uploadServiceIntent.putExtra("temporaryUserpostID", attachmentTemporaryId);
            uploadServiceIntent.putExtra("body", message);
            UploadPMPostService.enqueueWork(getActivity(), uploadServiceIntent);
            // Clears the preview and the pending-attachment fields, so the next submit takes the
            // text path. The file and photo flags keep their values.
            onRemoveAttachment();
            return true;
        } else {
            String message = input.toString().trim();
            // Whitespace-only input trims to empty and returns false, so nothing is shown or sent.
            if (message == null || message.isEmpty())
                return false;
            // A random UUID serves as the temporary id, for both the row and the stored entry.
            String tempPostID = UUID.randomUUID().toString();
            Message msg = new Message(tempPostID, currentUser, message);
            applyMessageGrouping(messages,msg);
            messages.add(msg);
            messagesAdapter.addToStart(msg, true);
            messagesAdapter.notifyDataSetChanged();
            saveTemporaryMessage(msg);
            // The raw input, not the trimmed text, is sent.
            sendNewMessage(input.toString(), tempPostID);
            return true;
        }
    }

    /**
     * Adds the last known location when one exists and leaves both coordinates null otherwise. On
     * a successful response, handleUploadedMessage records the returned post id. A failure is only
     * logged, so the row keeps its temporary id.
     */
    public void sendNewMessage(final String body, final String temporaryUserpostID) {
        String latitude = null, longitude = null;
        Location lastLocation = SettingsController.getLastLocation(context);
        if (lastLocation != null) {
            latitude = String.valueOf(lastLocation.getLatitude());
            longitude = String.valueOf(lastLocation.getLongitude());
        }
        InboxController.getInstance().send_message(SettingsController.getUserID(context), SettingsController.getAuthKey(context),
                viewUserId, conversationId, temporaryUserpostID, latitude, longitude, body, "0", new Callback<CreatePrivatePostModel>() {
                    @Override
                    public void onResponse(Call<CreatePrivatePostModel> call, Response<CreatePrivatePostModel> response) {
                        if (response != null && response.body() != null) {
                            handleUploadedMessage(temporaryUserpostID, response.body().getUserPostId(), body);
                        }
                    }

                    @Override
                    public void onFailure(Call<CreatePrivatePostModel> call, Throwable t) {
                        Log.d(TAG, "Error");
                    }
                });
    }

    @Override
    public void onAddAttachments() {
        // Opening the chooser also generates a fresh temporary id for the coming attachment.
        showChooseMedia();
    }

    /**
     * Creates a new chooser each time with the new temporary id and the conversation id, and puts
     * it on the back stack. A freshly created fragment is not yet added, so the replace branch is
     * the one that runs.
     */
    public final void showChooseMedia() {
        attachmentTemporaryId = SettingsController.generateTemporaryUserpostID();

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        chooseMediaFragment = ChooseMediaPrivateMessages.newInstance(attachmentTemporaryId);
        chooseMediaFragment.setConversationId(conversationId);
        chooseMediaFragment.setPrivateMessagesMediaNotifyInterface(this);
        if (chooseMediaFragment.isAdded()) {
            ft.show(chooseMediaFragment);
        } else {
            ft.replace(R.id.mediaSelectionContainer, chooseMediaFragment, ChooseMediaPrivateMessages.class.getSimpleName());
        }
        ft.addToBackStack(ChooseMediaPrivateMessages.class.getSimpleName());
        ft.commitAllowingStateLoss();
    }

    /**
     * Builds a one-item menu from isBlocked. The item is added with the mute or unmute string and
     * its id, then retitled with the block or unblock string inside a PopupMenuTypeFace span that
     * covers its full length.
     */
    public void showPopup(View v) {
        Context wrapper = new ContextThemeWrapper(context.getApplicationContext(), R.style.PopUpMenuStyle);
        PopupMenu popup = new PopupMenu(wrapper, v);
        if (isBlocked) {
            popup.getMenu().add(1, R.id.menu_unmute_notifications, 6, getString(R.string.unmute_notification));
            MenuItem menuItem = popup.getMenu().findItem(R.id.menu_unmute_notifications);
            SpannableString spannableString = new SpannableString(getString(R.string.unblock_user));
            spannableString.setSpan(new PopupMenuTypeFace("", typeface, typefaceStyle), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            menuItem.setTitle(spannableString);
        } else {
            popup.getMenu().add(1, R.id.menu_mute_notifications, 5, getString(R.string.mute_notification));
            MenuItem menuItem = popup.getMenu().findItem(R.id.menu_mute_notifications);
            SpannableString spannableString = new SpannableString(getString(R.string.block_user));
            spannableString.setSpan(new PopupMenuTypeFace("", typeface, typefaceStyle), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            menuItem.setTitle(spannableString);
        }

        popup.setGravity(Gravity.END);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_mute_notifications:
                    case R.id.menu_unmute_notifications:
                        // Both items flip isBlocked before the request goes out, so the next popup
                        // shows the opposite item whatever the server answers.
                        isBlocked = !isBlocked;
                        blockUnblockUser();
                        return true;
                }
                return false;
            }
        });
        popup.show();
    }

    /**
     * Sends the already-toggled isBlocked for the viewed user. Both callbacks are empty, so the
     * local flag is not restored when the request fails.
     */
    public final void blockUnblockUser() {
        LikePostController.getInstance().blockUnblockUser(context, viewUserId, isBlocked, new LikePostController.LikePostListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Acts only when the broadcast names the viewed user, compared ignoring case. It records the
     * state, disables or enables the input, and updates the menu button to match.
     */
    public final void handleBlockAction(final boolean isBlock, final String userID, final String actionMessage) {
        if (!TextUtils.isEmpty(viewUserId) && !TextUtils.isEmpty(userID) && viewUserId.equalsIgnoreCase(userID)) {
            isInputDisabled = isBlock;
            if (isBlock) {
                messageInput.disabledInput();
            } else {
                messageInput.enableInput();
            }
            updateMenuVisibility();
        }
    }

    /**
     * Decides the timestamp flags for a message about to be appended. It starts a new group unless
     * the last message has the same sender and the time difference reported by DateFormatter is
     * below ConstantValues.timeDifferenceForGroupMsg. Joining a group moves the "last" flag from
     * the previous message to the new one. An empty or null list always starts a new group.
     */
    public final void applyMessageGrouping(ArrayList<Message> messages, Message msg){
        if(messages!=null && messages.size()>0){
            Message messageLast = messages.get(messages.size()-1);

            if(messageLast.getUser().getId().equals(msg.getUser().getId())){
                long diff = DateFormatter.calculateDifferenceInMillis(msg.getCreatedAt(),messageLast.getCreatedAt());

                if(diff<ConstantValues.timeDifferenceForGroupMsg ){
                    msg.setShowDateTimeForGrouping(true);
                    msg.setShowLastDateTimeForGrouping(true);
                    messageLast.setShowLastDateTimeForGrouping(false);
                    // The previous message's flag changed, so its existing row is redrawn.
                    messagesAdapter.update(messageLast);
                }else{
                    msg.setShowDateTimeForGrouping(false);
                    msg.setShowLastDateTimeForGrouping(true);
                }
            }else{
                msg.setShowDateTimeForGrouping(false);
                msg.setShowLastDateTimeForGrouping(true);
            }
        }else{
            msg.setShowDateTimeForGrouping(false);
            msg.setShowLastDateTimeForGrouping(true);
        }
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked. onMessageViewClick calls this only on API 23 and
     * later.
     */
    public final boolean hasStoragePermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)
            return true;
        return false;
    }

    /**
     * Header text comes from format(), applied to the message at that position. Position 0 gets an
     * empty string, and isSection always returns false. The callback keeps the list it was created
     * with, which is why populateMessages creates a new one on each rebuild.
     */
    public final HeaderItemDecoration.SectionCallback createSectionCallback(final ArrayList<Message> messages){
        return new HeaderItemDecoration.SectionCallback() {
            @Override
            public boolean isSection(int position) {
                return false;
            }

            @Override
            public String getSectionHeader(int position) {
                if(position>0){
                    return format(messages.get(position).getCreatedAt());
                }
                return "";
            }
        };
    }

    /**
     * Hides the post for later loads by adding its real id to the hidden list that
     * populateMessages filters, then removes the row. A message with no post id is removed from
     * the adapter only.
     */
    public final void removeMessage(Message message, MessagesListAdapter<Message> adapter) {
        String userPostId = message.getUserPostId();
        if (userPostId != null) {
            SettingsController.addToHiddenPostsList(context, userPostId);
        }
        adapter.delete(message);
    }

    @Override
    public void onAttachmentClicked() {

    }

    @Override
    public void skipClicked() {
        // Skipping closes the chooser without changing any attachment state.
        removeChooseMedia();
    }

    @Override
    public void notifyIncomingFile(Uri uri, String tempPostID) {
        removeChooseMedia();
        attachmentUri = uri;
        isFileAttachment = true;
        // This takes the text after the first ":" in the URI path as the size label, or the whole
        // path when it has none.
        String length = new File(uri.getPath()).getPath();
        // For a path "x:12 KB", indexOf returns 1 and substring(2) yields "12 KB". With no colon,
        // indexOf returns -1 and substring(0) keeps the whole path.
        final String filesize_withunit = length.substring(length.indexOf(':') + 1);
        // The size label goes into the thumbnail slot. That sends showFileAttachment down its
        // thumbnail branch.
        showFileAttachment(SettingsController.getPathForLocalContentThumbnail(tempPostID), filesize_withunit, tempPostID);
    }

    @Override
    public void notifyIncomingImage(String path, String tempPostID) {
        isSlackStory = true;
        isFileAttachment = false;
        showMediaAttachment(path,"",tempPostID);
        removeChooseMedia();

    }

    @Override
    public void notifyIncomingVideo(String thumbnail_path, String file_path, String tempPostID) {
        isSlackStory = false;
        isFileAttachment = false;
        showMediaAttachment(file_path,thumbnail_path,tempPostID);
        removeChooseMedia();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must be stored here, before onCreate, which already uses it for the theme
        // and the receiver registration.
        this.context = context;
        LocalBroadcastManager.getInstance(context).registerReceiver(blockReceiver, new IntentFilter(BLOCK_UNBLOCK_USER_ACTION));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onAttach and uses the same stored context.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(blockReceiver);
    }

    /**
     * Hides the menu when no user is being viewed or when input is disabled, and shows it
     * otherwise.
     */
    public final void updateMenuVisibility() {
        if (TextUtils.isEmpty(viewUserId) || isInputDisabled) {
            menuButton.setVisibility(View.GONE);
        } else {
            menuButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the per-message menu. Delete is offered only when the sender id matches the current
     * user id, ignoring case. Reactions are enabled with the message's current reaction, and reply
     * is hidden. The callback receives a code and handles delete, flag, copy or report.
     */
    public final void showMessageMenu(Message message, MessagesListAdapter<Message> adapter) {
        isMessageOwner = message.getUser().getId().equalsIgnoreCase(SettingsController.getUserID(context));
        if (message != null) {
            popUpMenuFragment = MessagePopUpMenuFragment.newInstance();
            popUpMenuFragment.setCanDeletePost(isMessageOwner);
            popUpMenuFragment.isEmojiEnable(true, message.getReaction());
            popUpMenuFragment.isAddReplyVisible(false);
            popUpMenuFragment.setInterfaceMessagePopUpMenu(i -> {
                // Deletion runs on the background executor. A message with a real post id is
                // deleted on the server, and one without shows the still-uploading snackbar.
                if (i == MessagePopUpMenuFragment.CODE_DELETE && isMessageOwner && message != null) {

                    String postID = message.getUserPostId();
                    DefaultExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
                        @Override
                        public void run() {
                            if(postID!=null) {
                                deleteRemoteMessage(postID);
                            } else {
                                showUploadingMessage();
                            }
                        }
                    });

                    // The row is marked deleted and redrawn only when settings hold a post id for
                    // this message's id.
                    String storedPostID = SettingsController.getMessagePostIdAfterTemporaryId(context, message.getId());
                    if(storedPostID!=null) {
                        message.setIsDeleted(true);
                        messagesAdapter.update(message);
                    }

                    if (popUpMenuFragment != null) {
                        popUpMenuFragment.dismiss();
                    }


                    if (popUpMenuFragment != null) {
                        popUpMenuFragment.dismiss();
                        popUpMenuFragment = null;
                    }
                }else if(i==MessagePopUpMenuFragment.CODE_FLAG && message!=null){
                    message.setIs_flagged_inappropriate(true);
                    messagesAdapter.update(message);

                    LikePostController.getInstance().flagPost(context, message.getUserPostId(), new LikePostController.LikePostListener() {
                        @Override
                        public void onSuccess() {
                            ToolsAndFunctions.showSmallToast(context, "Message Flagged");
                        }

                        @Override
                        public void onError() {

                        }
                    });
                }else if(i==MessagePopUpMenuFragment.CODE_COPY && message!=null){
                    // Copies only the message text to the clipboard.
                    SettingsController.copyTextToClipboard(context,message.getText());
                    if (popUpMenuFragment != null) {
                        popUpMenuFragment.dismiss();
                        popUpMenuFragment = null;
                    }
                }else if(i==MessagePopUpMenuFragment.CODE_REPORT && message!=null){
                    // Reporting reports its own success or failure by toast and closes the menu at
                    // once.
                    reportMessage(message);

                    if (popUpMenuFragment != null) {
                        popUpMenuFragment.dismiss();
                        popUpMenuFragment = null;
                    }
                }
            });
            popUpMenuFragment.show(getChildFragmentManager(), MessagePopUpMenuFragment.class.getSimpleName());
        }
    }

    /**
     * Called after a text send succeeds. It reads a fresh copy of the stored list, sets the real
     * post id on the first entry with the matching temporary id, saves that list and redraws the
     * row with the post id. The in-memory conversationMessages keeps the temporary-only entry
     * until the next loadConversation. Without a match, nothing is saved or redrawn.
     */
    public final void handleUploadedMessage(final String temporaryID, final String userPostID, final String messageBody) {
        ToolsAndFunctions.showLogs("UPID -> " + userPostID);
        final ArrayList<GetMessageConversationModel.Message> messages = SettingsController.getPersonalMessagesWithThisUser(context, conversationId);
        GetMessageConversationModel.Message message = null;

        for (GetMessageConversationModel.Message dummymsg : messages) {
            if (temporaryID != null && temporaryID.equalsIgnoreCase(dummymsg.getTemporaryUserpostId()) && userPostID != null) {
                dummymsg.setUserpostId(userPostID);
                message = dummymsg;
                break;
            }
        }
        if (message != null) {
            SettingsController.savePersonalMessagesWithThisUser(context, conversationId, messages);

            Message chatMessage = new Message(temporaryID, currentUser, messageBody);
            chatMessage.setUserPostId(userPostID);
            messagesAdapter.update(chatMessage);
        }
    }

    /**
     * Marks the first in-memory entry with this post id as deleted. Only an entry that also has a
     * temporary id causes a save and the removal of its row. A server-loaded entry with no
     * temporary id is flagged in memory only.
     */
    public void deleteThisPost(String userPostID) {
        if (conversationMessages != null && conversationMessages.size() > 0) {
            String temporaryID = "";
            for (GetMessageConversationModel.Message message : conversationMessages) {
                if (message != null && message.getUserpostId() != null && message.getUserpostId().equalsIgnoreCase(userPostID)) {
                    message.setDeleted(Boolean.TRUE);
                    temporaryID = message.getTemporaryUserpostId();
                    break;
                }
            }
            if (!TextUtils.isEmpty(temporaryID)) {
                SettingsController.savePersonalMessagesWithThisUser(context, conversationId, conversationMessages);
                messagesAdapter.deleteById(userPostID);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(uploadReceiver);
    }

    /**
     * Clears the preview and the pending-attachment fields and disables send. The flags that
     * describe the media kind are left as they are.
     */
    @Override
    public void onRemoveAttachment() {

        messageInput.getIvAttachment().setImageBitmap(null);
        messageInput.getRlAttachment().setVisibility(View.GONE);
        messageInput.getButton().setEnabled(false);

        hasAttachment = false;
        attachmentTemporaryId = null;
        attachmentUrl = null;
        attachmentThumbnailUrl = null;
    }

    @Override
    public void onLoadMore(int page, int totalItemsCount) {
        // Paging starts only once some stored messages exist, because the offset comes from the
        // last stored entry.
        if (conversationMessages.size() > 0) {
            loadMoreMessages();
        }
    }

    public final void loadMoreMessages() {
        // The offset is the last entry's datetime as a string. If that datetime is null,
        // String.valueOf yields "null", and that string is sent as the offset. When the device is
        // offline, no request is made.
        GetMessageConversationModel.Message lastMsg = conversationMessages.get(conversationMessages.size() - 1);
        if (lastMsg == null) {

            return;
        }

        String offset = String.valueOf(lastMsg.getDatetime());

        if (NetworkHelper.isOnline(context)) {
            loadNewMessages(offset);
        }
    }

    /**
     * Fetches a page after the given offset. It reads the permission flags from the raw JSON,
     * parses the rest with Gson, takes over the server's conversation id, sets up members on the
     * first response, and merges messages into storage before reloading the screen.
     */
    public void loadNewMessages(final String offset){
        InboxController.getInstance().get_message_conversation(SettingsController.getUserID(context),viewUserId,conversationId,offset,SettingsController.getAuthKey(context), new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if(response!=null && response.body()!=null){
                    final JsonElement data = response.body();

                    if(data!=null) {
                        try {
                            // If "responses_enabled" is present and false, the input and separator
                            // are hidden. If it is present and true, they are left as they were.
                            // If it is missing, both are shown.
                            if(((JsonObject)data).has("responses_enabled")){
                                if(!((JsonObject)data).get("responses_enabled").getAsBoolean()){
                                    bottomSeparator.setVisibility(View.GONE);
                                    messageInput.setVisibility(View.GONE);
                                }
                            }else{
                                bottomSeparator.setVisibility(View.VISIBLE);
                                messageInput.setVisibility(View.VISIBLE);
                            }

                            // "replies_disabled" only ever disables input, and "is_blocked" only
                            // ever sets isBlocked to true. Neither key turns its state back off
                            // here.
                            if (((JsonObject)data).has("replies_disabled") && ((JsonObject)data).get("replies_disabled").getAsBoolean()) {
                                disableInput();
                            }
                            if(((JsonObject)data).has("is_blocked") && ((JsonObject)data).get("is_blocked").getAsBoolean()){
                                isBlocked = true;
                            }
                            updateMenuVisibility();
                        }catch (Exception ex){
                            Log.d(TAG,ex.getMessage());
                        }


                        // The response tree is turned back into text and mapped onto the
                        // conversation model.
                        GetMessageConversationModel messagesObj = new Gson().fromJson(data.toString(), GetMessageConversationModel.class);

                        String newConversationId = messagesObj.getConversationId();
                        if (newConversationId != null && newConversationId.length() > 0) {
                            conversationId = newConversationId;
                        }

                        if (errorFrame != null) {
                            errorFrame.setVisibility(View.GONE);
                        }
                        if (messagesObj != null && messagesObj.getMessages() != null) {
                            final ArrayList<GetMessageConversationModel.Message> messages = messagesObj.getMessages();

                            if (messagesObj.getCommunityJoinedUsers() != null) {
                                joinedUsers = (ArrayList<HubPerson>)messagesObj.getCommunityJoinedUsers();
                                // This is saved under the conversation id, the response's when it
                                // sent one.
                                SettingsController.savePersonalMessagesJointUserList(context, conversationId, joinedUsers);
                                // The member list and tagging are set up only for the first response
                                if (joinedUsers != null) {
                                    if (joinedUsersLoadCount == 0) {
                                        messageInput.enableUserTagging(joinedUsers);
                                        setupJoinedUsers(joinedUsers);
                                        joinedUsersLoadCount++;
                                    }
                                }
                            }

                            // Server entries marked as deleted are removed from the page and
                            // deleted from storage on the background executor. If any were
                            // removed, the stored list is read again so the merge starts from the
                            // updated storage.
                            if (messages != null && messages.size() > 0) {
                                DefaultExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean isUpdated = false;
                                        for (Iterator<GetMessageConversationModel.Message> iterator = messages.iterator(); iterator.hasNext(); ) {
                                            GetMessageConversationModel.Message msg = iterator.next();
                                            if (msg.getDeleted() != null && msg.getDeleted()) {
                                                iterator.remove();
                                                SettingsController.deletePersonalMessageWithThisUser(context, conversationId, msg, null);
                                                isUpdated = true;
                                            }
                                        }
                                        if (isUpdated) {
                                            conversationMessages = SettingsController.getPersonalMessagesWithThisUser(context, conversationId);
                                            if (conversationMessages == null) {
                                                conversationMessages = new ArrayList<>();
                                            }
                                        }

                                        // Local and server lists are merged with a cap of 1000 and
                                        // written back under the conversation id, the server's
                                        // when it returned one. The UI then reloads from storage through
                                        // loadConversation, so storage, not this in-memory list,
                                        // is what the screen shows.
                                        ArrayList<GetMessageConversationModel.Message> mergedMessages = CacheHelper.mergeTwoMessageArrays(conversationMessages, messages, CacheHelper.CONST_MAX_POSTS_TO_STORE_PER_COMMUNITY);
                                        SettingsController.savePersonalMessagesWithThisUser(context, conversationId, mergedMessages);

                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Rebuilds the screen from the merged stored list,
                                                    // on the UI thread.
                                                    loadConversation();
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {

            }
        });
    }

    /**
     * Unlike handleBlockAction, this does not update the menu. loadNewMessages calls
     * updateMenuVisibility right afterwards.
     */
    public final void disableInput(){
        messageInput.disabledInput();
        isInputDisabled = true;
    }

    /**
     * Reloads the screen from storage, picking up whatever has been saved since the last load.
     */
    public void postsJustIn(){
        loadConversation();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so live messages are handled only while the
        // screen is in front.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(messageReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens for private-message broadcasts, which messageReceiver filters further by data
        // type.
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_private_message");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(messageReceiver, filter);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * When access is granted, starts the download that was waiting on fileUrl and fileDescription.
     * When it is denied and a rationale may still be shown, explains the need and asks again. When
     * it is denied otherwise, opens this app's details page in system settings.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                SettingsController.downloadFile(context,fileUrl,fileDescription);
            } else {
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ToolsAndFunctions.showInfoPopup(getActivity(), ToolsAndFunctions.getHexColorBar(), SweetAlertDialog.WARNING_TYPE, getString(R.string.enable_storage_request), new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                        }
                    });
                } else {
                    Intent i = new Intent();
                    i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    i.setData(Uri.fromParts("package", context.getPackageName(), null));
                    startActivity(i);
                }
            }
        }
    }

    /**
     * Shows the explanation popup before asking when the system says a rationale should be shown,
     * and asks directly otherwise. Both routes use the request code that
     * onRequestPermissionsResult checks.
     */
    public final void requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ToolsAndFunctions.showInfoPopup(getActivity(), ToolsAndFunctions.getHexColorBar(), SweetAlertDialog.WARNING_TYPE, getString(R.string.enable_storage_request), new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                }
            });
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * A tap on a file starts its download, and a tap on a message with a URL opens the story
     * viewer. A message that has both does both.
     */
    @Override
    public void onMessageViewClick(View view, IMessage messageObj) {
        Message cuMessage = (Message) messageObj;
        if (cuMessage.getFile() != null) {
            fileUrl = cuMessage.getFile().getFileUrl();
            fileDescription = cuMessage.getFile().getFileDescription();
            // Below API 23, storage access is granted at install time, so the download starts
            // without a runtime check.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                if (!hasStoragePermission()) {
                    requestStoragePermission();
                } else {
                    SettingsController.downloadFile(context,fileUrl,fileDescription);
                }
            }else{
                SettingsController.downloadFile(context,fileUrl,fileDescription);
            }
        }
        if (cuMessage.getUrl() != null) {
            HubStory story = new HubStory();
            // Any URL not marked as a story image is opened as a video.
            if (cuMessage.isStoryImage()) {
                story.setPhotoUrl(cuMessage.getUrl());
            } else {
                story.setVideoUrl(cuMessage.getUrl());
            }
            story.setThumbnail(cuMessage.getImageUrl());
            story.setBody(cuMessage.getText());
            story.setIsLiked(cuMessage.isLiked());
            story.setUserpostId(cuMessage.getUserPostId());
            story.setProfilePicUrl(cuMessage.getUser().getAvatar());
            if(cuMessage.getLikeCount()!=null)
                story.setLikes(cuMessage.getLikeCount());
            if(cuMessage.getCommentCount()!=null)
                story.setPosts(cuMessage.getCommentCount());
            // Likes and comments are disabled in the viewer only when both counts are null.
            if(cuMessage.getLikeCount()==null && cuMessage.getCommentCount()==null){
                story.setLikesAndCommentsDisabled(true);
            }
            story.setUserName(cuMessage.getUser().getName());

            ArrayList<HubStory> stories = new ArrayList<>();
            stories.add(story);


            // Opens the viewer with a list of one story, starting at index 0.
            Intent intent = new Intent(context, ViewStoryActivity.class);
            intent.putExtra("startIndex", 0);
            intent.putParcelableArrayListExtra("hubStories", stories);
            startActivity(intent);
        }
    }

    @Override
    public void onMessageViewDeleteClick(View view, final IMessage messageObj) {
        final Message msg = (Message) messageObj;
        final String remotePostID = msg.getUserPostId();
        DefaultExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                if(remotePostID!=null) {
                    deleteRemoteMessage(msg.getUserPostId());
                } else {
                    showUploadingMessage();
                }
            }
        });
        if (remotePostID != null){
            messagesAdapter.delete(msg);
        }
    }

    /**
     * Can be called from the background executor, because it posts the snackbar to the UI thread.
     * It does nothing when the activity or the view is gone.
     */
    public final void showUploadingMessage() {
        if(getActivity()!=null && getView()!=null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToolsAndFunctions.showSnackBar(getView(), context.getResources().getString(R.string.post_being_uploaded));
                }
            });
        }
    }

    public final void deleteRemoteMessage(String remotePostID) {
        // Both callbacks are empty, so the outcome of the server delete is not reported or
        // reflected anywhere.
        InboxController.getInstance().deleteMessage(SettingsController.getUserID(context),SettingsController.getAuthKey(context), viewUserId,
                conversationId,remotePostID, new Callback<CreatePostModel>() {
                    @Override
                    public void onResponse(Call<CreatePostModel> call, Response<CreatePostModel> response) {

                    }

                    @Override
                    public void onFailure(Call<CreatePostModel> call, Throwable t) {

                    }
                });
    }

    @Override
    public void onMessageViewLikeClick(View view, IMessage message) {
        Message msg = (Message) message;
        msg.setLiked(true);
        messagesAdapter.update(msg);
    }

    @Override
    public void onMessageViewUnlikeClick(View view, IMessage message) {
        Message msg = (Message) message;
        msg.setLiked(false);
        messagesAdapter.update(msg);
    }

    @Override
    public String format(Date date) {
        if (DateFormatter.isToday(date)) {
            return getString(R.string.today);
        } else if (DateFormatter.isYesterday(date)) {
            return getString(R.string.yesterday);
        } else {
            return DateFormatter.format(date, "custom");
        }
    }

    @Override
    public void onMessageViewCommentClick(View view, IMessage message) {
        Message cuMessage = (Message) message;
        final RepliesToPostFragment fragment = RepliesToPostFragment.newInstance();
        fragment.setUserPostId(cuMessage.getId());
        fragment.show(getChildFragmentManager(),"replies_to_post_fragment");
    }

    public final void reportMessage(final Message msg){
        // Reports the post by its real id and shows a toast for both success and failure.
        LikePostController.getInstance().reportPost(context, msg.getUserPostId(), new LikePostController.LikePostListener() {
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
}
