/*
 * Runs a home screen that shows welcome posts as a chat-style list, with a horizontal strip of
 * stories above it and optional featured content, tour and event panels. Posts are first read from
 * the SettingsController cache on a background thread and drawn through refreshMessages and
 * toMessage. A network fetch in loadLandingPosts then replaces them when the server data differs.
 * A new post is shown at once under a temporary id, added to welcomePosts and saved; the upload
 * broadcasts later swap that temporary id for the server id. The context, welcomePosts,
 * pinnedPosts, messages and stories fields are shared by nearly every method, and onAttach must
 * run before anything else because it sets the context.
 */
package com.g.hubbub.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.g.hubbub.R;
import com.g.hubbub.activity.ChooseMediaAppStoryActivity;
import com.g.hubbub.activity.HubEventActivity;
import com.g.hubbub.activity.PdfRendererActivity;
import com.g.hubbub.activity.ViewStoryActivity;
import com.g.hubbub.adapter.HubStoryAdapter;
import com.g.hubbub.appConfig.AppConfigController;
import com.g.hubbub.appConfig.models.HomeScreen;
import com.g.hubbub.chatkit.commons.ImageLoader;
import com.g.hubbub.chatkit.commons.models.IMessage;
import com.g.hubbub.chatkit.messages.MessageHolders;
import com.g.hubbub.chatkit.messages.MessageInput;
import com.g.hubbub.chatkit.messages.MessagesList;
import com.g.hubbub.chatkit.messages.MessagesListAdapter;
import com.g.hubbub.chatkit.utils.DateFormatter;
import com.g.hubbub.controllers.AdminBroadcastController;
import com.g.hubbub.controllers.DirectoryController;
import com.g.hubbub.controllers.LikePostController;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.controllers.WelcomePostsController;
import com.g.hubbub.custom_views.SweetAlertDialog;
import com.g.hubbub.db.NotificationHandler;
import com.g.hubbub.interfaces.InterfaceShowBlurView;
import com.g.hubbub.model.TourModel;
import com.g.hubbub.retrofit.model.Community;
import com.g.hubbub.retrofit.model.WelcomeContent.WelcomeContent;
import com.g.hubbub.retrofit.model.WelcomePostsModel;
import com.g.hubbub.retrofit.model.community.PostedByModel;
import com.g.hubbub.retrofit.model.community.model.Message;
import com.g.hubbub.retrofit.model.community.model.User;
import com.g.hubbub.retrofit.model.directory.DirectoryData;
import com.g.hubbub.retrofit.model.discover.DiscoverData;
import com.g.hubbub.retrofit.model.hub.Hub;
import com.g.hubbub.retrofit.model.hub.HubPerson;
import com.g.hubbub.retrofit.model.hub.HubStory;
import com.g.hubbub.retrofit.model.privateMessageContent.PrivateMessageContent;
import com.g.hubbub.retrofit.model.push_notifications.NotificationWelcomePost;
import com.g.hubbub.service.UploadWelcomePostService;
import com.g.hubbub.tasksExecutor.DefaultExecutorSupplier;
import com.g.hubbub.utils.ImageUtilities;
import com.g.hubbub.utils.NetworkHelper;
import com.g.hubbub.utils.SpaceItemDecoration;
import com.g.hubbub.utils.ToolsAndFunctions;
import com.g.hubbub.utils.TourUtils;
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
import com.g.hubbub.wrappers.MessageListCallbackAdapter;
import com.google.gson.Gson;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click, delete, like, unlike, comment and community-tag listener for the main posts
 * adapter. It also formats date headers, handles retry clicks from RetryFragment, and serves as
 * the input listener of the message box, although onSubmit creates nothing.
 */
public class MenuWithWelcomeFragment extends IntroFragment implements MessagesListAdapter.OnMessageViewClickListener,
    MessagesListAdapter.OnMessageViewDeleteClickListener, MessagesListAdapter.OnMessageViewLikeClickListener,
    MessagesListAdapter.OnMessageViewUnlikeClickListener, MessagesListAdapter.OnMessageViewCommentClickListener,
    MessagesListAdapter.OnCommunityTagClickListener,
    DateFormatter.Formatter, RetryFragment.RetryListener, MessageInput.InputListener {
    public static final String TAG = MenuWithWelcomeFragment.class.getSimpleName();
    /**
     * Written by addPostFromPopover: true after a photo post, false after a video post.
     */
    public boolean imageUploaded;
    public ImageLoader imageLoader;
    /**
     * Rebuilt from scratch by refreshMessages, so it is null until the first render. onError uses
     * it to decide whether the retry view is needed, and addPostFromPopover appends local posts to
     * it only when it is non-null.
     */
    public ArrayList<Message> messages;
    /**
     * The cached model list behind the main adapter. onCreateView resets it to null.
     * loadCachedPosts or a differing server response fills it, and it is written back through
     * SettingsController.saveWelcomePosts after each local change.
     */
    public ArrayList<WelcomePostsModel.Message> welcomePosts;
    /**
     * Pinned posts from the same sources as welcomePosts. refreshMessages adds them ahead of the
     * normal posts in the list it builds.
     */
    public ArrayList<WelcomePostsModel.Message> pinnedPosts;
    public User currentUser;
    /**
     * The child fragment shown in R.id.placeholder when loading fails and nothing is displayed. It
     * is kept so that a later successful load can remove it.
     */
    public RetryFragment retryFragment;
    public MessagesList messagesList;
    /**
     * The adapter for the main list. This fragment is its listener for clicks, deletes, likes,
     * unlikes, comments and community tags.
     */
    public MessagesListAdapter<Message> messagesAdapter;
    /**
     * The adapter for the pinned list. Its like, unlike and comment callbacks go to a
     * MessageListCallbackAdapter instead of this fragment.
     */
    public MessagesListAdapter<Message> pinnedMessagesAdapter;
    public MessagesList pinnedMessagesList;
    public MessageInput messageInput;
    public Context context;
    /**
     * Before new posts are appended, the item with this id is deleted from the main adapter, so an
     * item carrying it is taken out whenever posts arrive.
     */
    public String headerId = "100";
    public TextView welcomeMainView;
    public TextView headerWelcomeMessage;
    public TextView addWelcomeMessage;
    public TextView addHubStory;
    /**
     * The object getInstance returns. It is created on the first call and reused afterwards.
     */
    public static MenuWithWelcomeFragment instance;
    /**
     * The request code passed to startActivityForResult when an admin picks story media;
     * onActivityResult matches it.
     */
    public static final int PICK_MEDIA_TO_UPLOAD_APP_STORY_WELCOME = 2248;
    /**
     * The request code for the storage permission request; onRequestPermissionsResult matches it.
     */
    public static final int WELCOME_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 54562;
    /**
     * The stories shown in the strip. addStory puts new ones at index 0, and a differing server
     * list or cached discover data replaces the whole list.
     */
    public ArrayList<HubStory> stories = new ArrayList<>();
    public ImageLoader pinnedPostsImageLoader;

    /**
     * Returns the same object on every call after the first. Fields such as context are set only
     * when that object goes through the fragment lifecycle.
     */
    public static MenuWithWelcomeFragment getInstance() {
        if (instance == null) {
            instance = new MenuWithWelcomeFragment();
        }
        return instance;
    }


    /**
     * The popup opened last by openMessagePopup. removeMessagePopup removes whatever this field
     * holds.
     */
    public MessagePopUpMenuFragment messagePopupMenu;
    /**
     * Text for the welcome header. It comes from the cache in loadCachedPosts or from the server
     * in loadLandingPosts, and updateWelcomeText writes it into welcomeMainView.
     */
    public String welcomeMessage;
    /**
     * The create-post popover opened last. onActivityResultFromHome forwards attachments to it
     * only while it is added.
     */
    public CreatePostPopoverFragment createPostPopover;
    public CircularProgressBar progressBar;
    public TextView storyLabel;
    public View storyLayout;
    public RecyclerView storyRecycler;
    public HubStoryAdapter storyAdapter;
    public View featuredTourParent;
    public ConstraintLayout rootLayout;
    /**
     * Filled once by initFeaturedTour. Once it is non-null, even as an empty list, the tour panel
     * is never looked up again.
     */
    public ArrayList<TourModel> tours;
    public MenuViewHandler menuViewHandler;
    public LinearLayout menuView;
    public int pinnedCount = 0;
    public int unpinnedCount = 1;
    public View featuredEventParent;
    /**
     * fileUrl and fileDescription are kept between a file click and the permission result, so that
     * the download can start after the user grants storage access.
     */
    public String fileUrl;
    public String fileDescription;
    /**
     * The people list from the last successful directory load; it is also stored through
     * SettingsController.setHubPersonsList.
     */
    public ArrayList<HubPerson> hubPersons = new ArrayList<>();
    public View featuredContentParent;

    /**
     * Registers the upload receiver for both upload actions, using the context stored by onAttach,
     * which the fragment lifecycle calls before onCreate. onDestroy unregisters the receiver with
     * the same context.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_welcome_file_upload_success");
        filter.addAction("broadcast_welcome_file_upload_failure");
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, filter);
    }

    /**
     * Receives the result of a welcome media upload. Both branches find the post by the temporary
     * id it was given when it was first shown (dummyUserPostId) and replace that list item in
     * place.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On success, a message is built that points at the uploaded thumbnail and download
            // URL and carries the server post id. It takes the place of the local preview.
            if (intent.getAction().equalsIgnoreCase("broadcast_welcome_file_upload_success")) {
                String userPostId = intent.getExtras().getString("user_post_id");
                String thumbnail = intent.getExtras().getString("thumbnail");
                String downloadURL = intent.getExtras().getString("downloadUrl");
                String body = intent.getExtras().getString("body");
                String dummyUserPostId = intent.getExtras().getString("dummyUserPostId");

                Message message = new Message(userPostId, currentUser, body);
                Message.Image image = new Message.Image(thumbnail);
                message.setImage(image);
                message.setLocalUri(false);
                message.setUrl(downloadURL);

                // This update is keyed by the temporary id, so the adapter swaps the preview for
                // the server-backed message instead of adding a second item.
                messagesAdapter.update(dummyUserPostId, message);
                // isImage is the type of the post this broadcast belongs to; it decides which URL
                // field gets set.
                if (intent.getExtras().getBoolean("isImage")) {
                    // The cached model whose temporary id matches gets the server id and URLs, so
                    // that a later refresh from the cache shows the uploaded media instead of
                    // local paths.
                    for (WelcomePostsModel.Message item : welcomePosts) {
                        if (dummyUserPostId.equalsIgnoreCase(item.getTemporaryUserpostId())) {
                            item.setUserpostId(userPostId);
                            item.setThumbnailURL(thumbnail);
                            item.setPhotoUrl(downloadURL);
                        }
                    }

                    message.setStoryImage(true);
                    // The patched list is saved at once, so a restart shows the uploaded post and
                    // not the local preview.
                    SettingsController.saveWelcomePosts(MenuWithWelcomeFragment.this.context, welcomePosts);

                } else {
                    for (WelcomePostsModel.Message item : welcomePosts) {
                        if (dummyUserPostId.equalsIgnoreCase(item.getTemporaryUserpostId())) {
                            item.setUserpostId(userPostId);
                            item.setThumbnailURL(thumbnail);
                            item.setVideoUrl(downloadURL);
                        }
                    }

                    message.setStoryVideo(true);
                    SettingsController.saveWelcomePosts(MenuWithWelcomeFragment.this.context, welcomePosts);
                }

            } else if (intent.getAction().equalsIgnoreCase("broadcast_welcome_file_upload_failure")) {
                String thumbnail = intent.getExtras().getString("thumbnail");
                String dummyUserPostId = intent.getExtras().getString("dummyUserPostId");
                boolean isImage = intent.getExtras().getBoolean("isImage");
                String localURL;
                if (isImage) {
                    // The local path is derived from the temporary id and the content type. The
                    // success and failure broadcasts must therefore carry the same temporary id
                    // that the post was created with.
                    localURL = SettingsController.getPathForPMLocalContent(dummyUserPostId, PrivateMessageContent.CONTENT_TYPE.PHOTO);
                } else {
                    localURL = SettingsController.getPathForPMLocalContent(dummyUserPostId, PrivateMessageContent.CONTENT_TYPE.VIDEO);
                }
                Message message = new Message(dummyUserPostId, currentUser, null);
                Message.Image image = new Message.Image(localURL);
                message.setImage(image);
                message.setHasMediaUploadFailed(true);
                message.setStoryImage(isImage);
                message.setUrl(localURL);

                messagesAdapter.update(dummyUserPostId, message);

                // Only the in-memory list is flagged in this branch; nothing is written through
                // SettingsController here.
                for (WelcomePostsModel.Message item : welcomePosts) {
                    if (item.getTemporaryUserpostId() != null && dummyUserPostId != null) {
                        if (item.getTemporaryUserpostId().equalsIgnoreCase(dummyUserPostId)) {
                            item.setHasMediaUploadFailed(true);
                        }
                    }
                }
            }
        }
    };


    /**
     * Handles the result of the story media picker. A non-null thumbnailPath means a photo, whose
     * path serves as both thumbnail and photo URL. Otherwise, a non-null editedFilePath means a
     * video, with imagePath as its thumbnail. The story is inserted under the temporary post id
     * returned by the picker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case PICK_MEDIA_TO_UPLOAD_APP_STORY_WELCOME:
                if (resultCode == Activity.RESULT_OK) {
                    String thumbnailPath = data.getStringExtra("thumbnailPath");
                    String editedFilePath = data.getStringExtra("editedFilePath");
                    String imagePath = data.getStringExtra("imagePath");
                    String temporaryUserPostID = data.getStringExtra("temporaryUserPostId");
                    if (thumbnailPath != null) {
                        HubStory story = new HubStory();
                        story.setUserpostId(temporaryUserPostID);
                        story.setUserId(SettingsController.getUserID(context));
                        story.setThumbnail(thumbnailPath);
                        story.setPhotoUrl(thumbnailPath);
                        story.setUserName(SettingsController.getUserName(context));
                        // storyAdapter is created in initStoryList, so a result that arrives
                        // before the views exist is dropped.
                        if (storyAdapter != null) {
                            addStory(story);
                        }
                    } else if (editedFilePath != null) {
                        HubStory story = new HubStory();
                        story.setUserpostId(temporaryUserPostID);
                        story.setUserId(SettingsController.getUserID(context));
                        story.setThumbnail(imagePath);
                        story.setVideoUrl(editedFilePath);
                        story.setUserName(SettingsController.getUserName(context));
                        if (storyAdapter != null) {
                            addStory(story);
                        }
                    }
                }
                break;
        }

    }

    /**
     * Forwards attachment results received by the host screen to the open create-post popover.
     * 12356 is the request code that showCreatePostPopover gives the popover. A result is ignored
     * when the popover is not currently added.
     */
    @Override
    public void onActivityResultFromHome(int requestCode, int resultCode, Intent data) {
        if ((requestCode == 13435 || requestCode == 12356) && resultCode == Activity.RESULT_OK) {
            String thumbnailPath = data.getStringExtra("thumbnailPath");
            String editedFilePath = data.getStringExtra("editedFilePath");
            String imagePath = data.getStringExtra("imagePath");
            String temporaryUserPostID = data.getStringExtra("temporaryUserPostId");
            if (createPostPopover != null && createPostPopover.isAdded()) {
                createPostPopover.setAttachmentData(thumbnailPath, editedFilePath, imagePath, temporaryUserPostID);
            }
        }
    }

    /**
     * New stories go to index 0, so the newest shows first; the whole list is then pushed to the
     * adapter. For example, with stories [A, B], adding C gives [C, A, B].
     */
    public final void addStory(HubStory story) {
        if (stories == null) {
            stories = new ArrayList<>();
        }
        stories.add(0, story);
        updateStoryList(stories);
    }

    /**
     * Builds the view and resets both post lists to null, so the cache load and the server load
     * fill them again. currentUser is built from the stored profile and used as the author of
     * locally created posts. initViews must run before the loaders because they write into the
     * views it finds.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_welcome_posts, container, false);
        // Gson turns a null list into the text "null", so after this reset any non-null server
        // list differs in the comparison in loadLandingPosts and is drawn.
        welcomePosts = null;
        pinnedPosts = null;
        currentUser = new User(SettingsController.getUserID(context), SettingsController.getUserName(context),
            SettingsController.getProfilePicURL(context), false, SettingsController.getCompany(context));
        currentUser.setCompanyTitle(SettingsController.getTitle(context));
        initViews(view);
        loadDiscoverStories();
        loadDirectory();
        // Called with empty welcome text; loadLandingPosts calls it again with the server text
        // once that arrives.
        refreshFeatured("");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The spinner stays up until loadCachedPosts hides it on the UI thread or the network load
        // reports an error.
        progressBar.setVisibility(View.VISIBLE);
        // The cache is shown first; when online, the server fetch follows and may replace it.
        loadCachedPosts();

        // EventBus throws if a subscriber registers twice, and this fragment also registers in
        // onFragmentAppearedInViewPager, so the check is needed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (NetworkHelper.isOnline(context)) {
            loadLandingPosts();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for later use by nearly every method, including background runnables that read
        // SettingsController.
        this.context = context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * A tap runs two separate checks: one for an attached file, one for a media URL. A message
     * that has both opens the file and also the story viewer.
     */
    @Override
    public void onMessageViewClick(View view, IMessage iMessage) {

        int sdk = Build.VERSION.SDK_INT;

        Message message = (Message) iMessage;
        if (message.getFile() != null) {

            fileUrl = message.getFile().getFileUrl();
            fileDescription = message.getFile().getFileDescription();

            // The check is on the URL text and is case-sensitive. For example, "…/a.pdf" opens the
            // viewer, while "…/a.PDF" goes down the download branch.
            if (fileUrl.endsWith("pdf")) {
                // Lollipop and later use the in-app PdfRendererActivity. Older versions ask the
                // system to view the URL, and nothing happens if no app can handle it.
                if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent = new Intent(context, PdfRendererActivity.class);
                    intent.putExtra("pdfUrl", fileUrl);
                    intent.putExtra("pdfName", fileDescription);
                    startActivity(intent);
                } else {
                    Intent target = new Intent(Intent.ACTION_VIEW, Uri.parse(fileUrl));
                    try {
                        startActivity(target);
                    } catch (ActivityNotFoundException e) {
                    }
                }
            } else {
                // From Marshmallow on, storage access is requested at runtime. fileUrl and
                // fileDescription are already stored, so onRequestPermissionsResult can start the
                // same download after a grant.
                if (sdk >= Build.VERSION_CODES.M) {
                    if (!hasStoragePermission()) {
                        requestStoragePermission();
                    } else {
                        SettingsController.downloadFile(context, fileUrl, fileDescription);
                    }
                } else {
                    SettingsController.downloadFile(context, fileUrl, fileDescription);
                }
            }
        }

        // A post with a media URL opens in ViewStoryActivity as a one-item story list starting at
        // index 0. Photo or video is chosen from isStoryImage.
        if (message.getUrl() != null && message.getUrl().length() > 0) {
            HubStory story = new HubStory();
            if (message.isStoryImage()) {
                story.setPhotoUrl(message.getUrl());
            } else {
                story.setVideoUrl(message.getUrl());
            }
            story.setThumbnail(message.getImageUrl());
            story.setBody(message.getText());
            story.setIsLiked(message.isLiked());
            story.setUserpostId(message.getUserPostId());
            story.setProfilePicUrl(message.getUser().getAvatar());
            story.setStoryVideo(message.isStoryVideo());
            if (message.getLikeCount() != null) {
                story.setLikes(message.getLikeCount());
            }
            if (message.getCommentCount() != null) {
                story.setPosts(message.getCommentCount());
            }
            story.setUserName(message.getUser().getName());
            if (!TextUtils.isEmpty(message.getUser().getCompanyName())) {
                story.setCompanyName(message.getUser().getCompanyName());
            }
            story.setUserId(message.getUser().getId());

            // When both counts are missing, likes and comments are turned off in the viewer. If
            // only one is missing, the other is still passed on.
            if (message.getLikeCount() == null && message.getCommentCount() == null) {
                story.setLikesAndCommentsDisabled(true);
            }

            ArrayList<HubStory> stories = new ArrayList<>();
            stories.add(story);

            Intent allHubStoriesIntent = new Intent(context, ViewStoryActivity.class);
            ToolsAndFunctions.setTag(allHubStoriesIntent, "News");
            allHubStoriesIntent.putExtra("startIndex", 0);
            // Comments are hidden unless the user is staff or admin.
            allHubStoriesIntent.putExtra("hideComment",
                !SettingsController.getIsUserStaff(context) && !SettingsController.getIsUserAdmin(context));
            allHubStoriesIntent.putParcelableArrayListExtra("hubStories", stories);
            startActivity(allHubStoriesIntent);
        }
    }

    /**
     * The server delete runs on a background thread, while the item is removed from the adapter at
     * once, without waiting for the server.
     */
    @Override
    public void onMessageViewDeleteClick(View view, IMessage iMessage) {
        final String id = iMessage.getId();
        DefaultExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                deletePost(id);
            }
        });
        Message message = (Message) iMessage;
        messagesAdapter.delete(message);
    }

    /**
     * Posts without a server id are still uploading and cannot be liked; the user sees a snackbar
     * instead. Otherwise the like is shown first (for example 4 likes become 5) and then sent. The
     * callbacks are empty, so the displayed state is not changed again after the server answers.
     */
    @Override
    public void onMessageViewLikeClick(View view, IMessage iMessage) {
        Log.d(TAG, "Message Liked");
        Message message = (Message) iMessage;
        if (TextUtils.isEmpty(message.getUserPostId())) {
            if (getView() != null) {
                ToolsAndFunctions.showSnackBar(getView(), context.getResources().getString(R.string.post_being_uploaded));
            }
            return;
        }
        message.setLiked(true);
        message.setLikes(iMessage.getLikeCount() + 1);
        messagesAdapter.update(message);
        LikePostController.getInstance().likePost(context, message.getUserPostId(),
            new LikePostController.LikePostListener() {
                @Override
                public void onError() {

                }

                @Override
                public void onSuccess() {

                }
            });
    }

    /**
     * The mirror of the like handler. For example, 5 likes become 4, and the change is shown
     * before the server call.
     */
    @Override
    public void onMessageViewUnlikeClick(View view, IMessage iMessage) {
        Log.d(TAG, "Message Liked");
        Message message = (Message) iMessage;
        if (TextUtils.isEmpty(message.getUserPostId())) {
            if (getView() != null) {
                ToolsAndFunctions.showSnackBar(getView(), context.getResources().getString(R.string.post_being_uploaded));
            }
            return;
        }
        message.setLiked(false);
        message.setLikes(iMessage.getLikeCount() - 1);
        messagesAdapter.update(message);
        LikePostController.getInstance().unlikePost(context, message.getUserPostId(),
            new LikePostController.LikePostListener() {
                @Override
                public void onError() {

                }

                @Override
                public void onSuccess() {

                }
            });
    }

    /**
     * Posts still uploading have no server id to reply to, so they are refused. Otherwise the
     * replies dialog opens as a child fragment of this one.
     */
    @Override
    public void onMessageViewCommentClick(View view, IMessage iMessage) {
        Log.d(TAG, "Message Commented");
        Message message = (Message) iMessage;
        if (TextUtils.isEmpty(message.getUserPostId())) {
            if (getView() != null) {
                ToolsAndFunctions.showSnackBar(getView(), context.getResources().getString(R.string.post_being_uploaded));
            }
            return;
        }
        RepliesToPostFragment fragment = RepliesToPostFragment.newInstance();
        fragment.setOriginalMessage(message);
        fragment.show(getChildFragmentManager(), "replies_to_post_fragment");
    }

    /**
     * Tagged community posts open the hub screen. The Community is converted to a Hub through
     * toHub, because the activity expects a serialized Hub.
     */
    @Override
    public void onCommunityTagClicked(IMessage message) {
        Message msg = (Message) message;
        if (msg.getCommunity() != null) {
            Intent hubIntent = new Intent(context, HubEventActivity.class);
            Bundle extras = new Bundle();
            extras.putSerializable("hub", toHub(msg.getCommunity()));
            hubIntent.putExtras(extras);
            startActivity(hubIntent);
        }
    }

    @Override
    public void retryClicked() {
        loadLandingPosts();
    }

    /**
     * Returns false for every input; no post is created from the message input here.
     */
    @Override
    public boolean onSubmit(CharSequence input) {
        return false;
    }

    /**
     * Date headers read "today" or "yesterday" from string resources; any other date uses the
     * day-month-year template.
     */
    @Override
    public String format(Date date) {
        if (DateFormatter.isToday(date)) {
            return getString(R.string.today);
        } else if (DateFormatter.isYesterday(date)) {
            return getString(R.string.yesterday);
        } else {
            return DateFormatter.format(date, DateFormatter.Template.STRING_DAY_MONTH_YEAR);
        }
    }

    /**
     * Runs every time the page comes into view: it registers for push events, shows the cache,
     * refetches when online and clears notifications on the welcome-post channel. context is null
     * if the page appears before onAttach, and then everything except registration is skipped.
     */
    @Override
    public void onFragmentAppearedInViewPager() {
        super.onFragmentAppearedInViewPager();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (context != null) {
            loadCachedPosts();
            if (NetworkHelper.isOnline(context)) {
                loadLandingPosts();
            }
            NotificationHandler.removeNotificationsForThisChannel(context, "com_g_hubbub_welcome_posts");
        }
    }

    /**
     * Receives a welcome-post push on the main thread. Because the subscription is sticky, a post
     * sent before registration is still delivered when the fragment registers. The push fields are
     * copied into a WelcomePostsModel.Message, with the datetime turned into a string, and then
     * converted by toMessage like a cached post.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(final NotificationWelcomePost welcomePost) {
        Message message = toMessage(new WelcomePostsModel.Message(welcomePost.getUserId(),
            welcomePost.getUserName(), welcomePost.getProfilePicUrl(), welcomePost.getUserpostId(),
            welcomePost.getBody(), String.valueOf(welcomePost.getDatetime()), welcomePost.getThumbnail(),
            welcomePost.getPhotoUrl(), welcomePost.getVideoUrl()));

        ArrayList<Message> newMessages = new ArrayList<>();
        newMessages.add(message);

        // The header item is removed before the new post is appended, the same order used by the
        // other places that add posts.
        messagesAdapter.deleteById(headerId);

        if (messagesAdapter != null) {
            messagesAdapter.addToEnd(newMessages, true);
        }
        onDataChanged();

        if (getActivity() != null) {
            // A full redraw is posted to the UI thread after the append.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    messagesAdapter.notifyDataSetChanged();
                }
            });
        }

        // stop further delivery of this event
        try {
            EventBus.getDefault().cancelEventDelivery(welcomePost);
        } catch (EventBusException ex) {

        }
    }

    /**
     * menuView is found in initViews, so before the view exists there is no menu handler state to
     * resume or pause.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (menuView != null) {
            menuViewHandler.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (menuView != null) {
            menuViewHandler.onPause();
        }
    }

    /**
     * Unregisters from push events while the page is off screen; onFragmentAppearedInViewPager
     * registers again.
     */
    @Override
    public void onFragmentDisappearedInViewPager() {
        super.onFragmentDisappearedInViewPager();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Finds every view and configures it. The order matters: rootLayout before applyBackground,
     * storyRecycler, storyLayout and addHubStory before initStoryList, and both MessagesLists
     * before initMessageAdapters.
     */
    public final void initViews(View view) {

        rootLayout = view.findViewById(R.id.root);
        applyBackground();


        messageInput = view.findViewById(R.id.input);
        messageInput.setInputListener(this);
        messageInput.shouldDisplayAttachmentButton(false);
        messageInput.setCustomHint(getContext().getResources().getString(R.string.add_comment));
        TextView title = view.findViewById(R.id.tvTitle);
        messagesList = view.findViewById(R.id.messagesList);
        ImageView messageAdd = view.findViewById(R.id.ivAdd);
        progressBar = view.findViewById(R.id.pbBar);

        storyLabel = view.findViewById(R.id.lblStory);
        storyLayout = view.findViewById(R.id.ll_story);
        headerWelcomeMessage = view.findViewById(R.id.headerWelcomeMessage);
        addHubStory = view.findViewById(R.id.addHubStory);
        addWelcomeMessage = view.findViewById(R.id.addWelcomeMessage);
        welcomeMainView = view.findViewById(R.id.wcMain);
        // welcomeMainView may later be pointed at the featured content fragment's text view by
        // initFeaturedContent; R.id.wcMain is looked up again when that panel is hidden.
        this.menuView = view.findViewById(R.id.menuView);
        this.featuredContentParent = view.findViewById(R.id.featuredContentFragmentParent);
        this.featuredTourParent = view.findViewById(R.id.featuredTourFragmentParent);
        this.featuredEventParent = view.findViewById(R.id.featuredEventFragmentParent);

        // pinned messages holder views
        RelativeLayout broadcastPostsHolder = view.findViewById(R.id.rlPinnedMessagesHolder);
        TextView broadcastPostsHolderTitle = view.findViewById(R.id.tvPinnedPosts);
        this.pinnedMessagesList = view.findViewById(R.id.mlPinned);


        // The menu handler is built from the application context, so getActivity() must be
        // non-null when the views are created.
        this.menuViewHandler = MenuViewHandler.getInstance(getActivity().getApplicationContext());
        this.menuViewHandler.init(this.menuView);

        storyRecycler = view.findViewById(R.id.recycler_view_story);
        initStoryList();
        // The default story title is the app name in the app_story format. A translated title from
        // the home screen config replaces it when one exists.
        storyLabel.setText(String.format(getString(R.string.app_story), getString(R.string.app_name)));

        AppConfigController.getInstance(context);
        HomeScreen data = AppConfigController.getHomeScreen();
        // With no home screen config, or no translation for the current language, the default
        // titles stay.
        if (data != null) {
            String appStoryTitle = ToolsAndFunctions.getTranslationForLanguage(getActivity(), data.getAppStoryTitle());
            String welcomePostTitle = ToolsAndFunctions.getTranslationForLanguage(getActivity(), data.getWelcomePostsTitle());
            if (appStoryTitle != null) {
                storyLabel.setText(appStoryTitle);
            }

            if (welcomePostTitle != null) {
                headerWelcomeMessage.setText(welcomePostTitle);
            }
        }

        initMessageAdapters();

        // Only admins see the add-welcome-post button; it stays in the layout's default visibility
        // otherwise.
        if (SettingsController.getIsUserAdmin(context)) {
            addWelcomeMessage.setVisibility(View.VISIBLE);
        }

        ToolsAndFunctions.updateTitleFontAsPerConfigJson(Objects.requireNonNull(getActivity()).getApplicationContext(), addWelcomeMessage);
        AppConfigController.getInstance(getActivity().getApplicationContext());
        addWelcomeMessage.setTypeface(AppConfigController.getHeadingTextTypeface(getActivity().getApplicationContext()));
        addWelcomeMessage.setTextColor(context.getResources().getColor(R.color.white));
        // styleButton runs after the font and colour are set and replaces the background with the
        // rounded theme-coloured shape.
        styleButton(addWelcomeMessage);

        addWelcomeMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreatePostPopover();
            }
        });
    }

    /**
     * Reads the cached posts and welcome text on a background thread, then applies them on the UI
     * thread if the fragment still has an activity. When both caches are empty, empty lists are
     * created so that later appends such as addPostFromPopover have a list to add to. Otherwise
     * the cached posts are drawn.
     */
    public final void loadCachedPosts() {
        DefaultExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                welcomePosts = SettingsController.getWelcomePosts(context);
                pinnedPosts = SettingsController.getPinnedPosts(context);
                welcomeMessage = SettingsController.getWelcomeMessage(context);

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // The spinner is hidden whether or not anything was cached.
                            progressBar.setVisibility(View.GONE);
                            updateWelcomeText();
                            if (welcomePosts == null && pinnedPosts == null) {
                                pinnedPosts = new ArrayList<>();
                                welcomePosts = new ArrayList<>();
                            } else {
                                refreshMessages(welcomePosts, pinnedPosts);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Writes into whichever view welcomeMainView points at, which may be the featured panel's text
     * view and not the layout's own.
     */
    public final void updateWelcomeText() {
        welcomeMainView.setText(welcomeMessage);
    }

    /**
     * Shows app stories from cached discover data. The UI is only touched when there is at least
     * one story, so an empty cache leaves the current strip as it is.
     */
    public final void loadDiscoverStories() {
        DefaultExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                final DiscoverData discoverData = SettingsController.getDiscoverData(context);
                if (getActivity() != null && discoverData != null &&
                    discoverData.getAppStories() != null && discoverData.getAppStories().size() > 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if (discoverData != null) {
                                updateStories(discoverData.getAppStories());
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Fetches the first page ("0") of welcome posts, pinned posts, stories and welcome text. The
     * server lists are compared with the current ones as Gson JSON, and the UI is only redrawn
     * when they differ. For example, three posts that serialize the same as what is shown cause no
     * redraw. Only the welcome list is compared, so a change to the pinned list alone with an
     * unchanged welcome list does not redraw.
     */
    public final void loadLandingPosts() {
        WelcomePostsController.getInstance().getLandingPagePosts(context, SettingsController.getUserID(context),
            SettingsController.getAuthKey(context), SettingsController.getNetworkId(context),
            "0", new WelcomePostsController.LandingPostListener() {
                @Override
                public void onSuccess(final ArrayList<WelcomePostsModel.Message> welcomePostList,
                                      final ArrayList<WelcomePostsModel.Message> pinnedList,
                                      final ArrayList<HubStory> storyList, final String welcomeText) {

                    if (welcomePostList != null) {
                        String newResult = new Gson().toJson(welcomePostList);
                        String oldData = new Gson().toJson(welcomePosts);
                        // The welcome text and featured panels are refreshed on every successful
                        // response, even when the post lists match.
                        welcomeMessage = welcomeText;
                        refreshFeatured(welcomeMessage);
                        if (!newResult.equals(oldData)) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        welcomePosts = welcomePostList;
                                        pinnedPosts = pinnedList;
                                        refreshMessages(welcomePosts, pinnedPosts);
                                        // dismiss retry popover if any
                                        if (retryFragment != null && retryFragment.isAdded()) {
                                            removeRetryFragment();
                                        }
                                    }
                                });
                            }
                        }
                    }

                    // Stories follow the same JSON comparison against the current stories field. A
                    // match leaves the strip untouched.
                    if (storyList != null) {
                        String responseData = new Gson().toJson(storyList);
                        String storedData = new Gson().toJson(stories);

                        if (!responseData.equals(storedData)) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        stories = storyList;
                                        updateStories(stories);
                                    }
                                });
                            }
                        }
                    }
                }

                // The retry view is only shown when nothing has been drawn yet; a failure after
                // posts are on screen only hides the spinner.
                @Override
                public void onError() {
                    progressBar.setVisibility(View.GONE);
                    if (messages == null || messages.size() <= 0) {
                        triggerRetryView();
                        if (retryFragment != null && retryFragment.isAdded()) {
                            retryFragment.error();
                        }
                    }
                }
            });
    }

    /**
     * Refreshes the three featured panels in turn from cached data. welcomeText is handed only to
     * the content panel.
     */
    public final void refreshFeatured(String welcomeText) {
        initFeaturedContent(welcomeText);
        initFeaturedTour();
        initFeaturedEvents();
    }

    /**
     * With cached featured contents and the fragment added, the content panel is shown. An
     * already-visible panel is only re-initialised when contentUpdated reports a change. Otherwise
     * the panel hides and welcomeMainView goes back to the layout's own text view.
     */
    public final void initFeaturedContent(String welcomeText) {
        List contents = SettingsController.getFeaturedContents(context);
        if (contents != null && contents.size() > 0 && isAdded()) {
            if (featuredContentParent.getVisibility() == View.VISIBLE) {
                FeaturedContentFragment featuredContentFragment = (FeaturedContentFragment)
                    (getChildFragmentManager().findFragmentById(
                        R.id.featuredContentFragment
                    ));
                if (featuredContentFragment.contentUpdated(contents)) {
                    featuredContentFragment.init(contents, welcomeText, featuredContentParent);
                }

            } else {
                featuredContentParent.setVisibility(View.VISIBLE);
                // The plain welcome text is hidden, and welcomeMainView is pointed at the panel's
                // own text view, so updateWelcomeText writes inside the panel from then on.
                welcomeMainView.setVisibility(View.GONE);
                FeaturedContentFragment featuredContentFragment = (FeaturedContentFragment)
                    (getChildFragmentManager().findFragmentById(R.id.featuredContentFragment));
                featuredContentFragment.init(contents, welcomeText, featuredContentParent);
                welcomeMainView = featuredContentFragment.getWcMain();
            }
        } else {
            featuredContentParent.setVisibility(View.GONE);
            if (getView() != null) {
                welcomeMainView = getView().findViewById(R.id.wcMain);
            }
            welcomeMainView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the events panel only when cached events exist. An empty list leaves the panel in
     * whatever state it was already in.
     */
    public final void initFeaturedEvents() {
        ToolsAndFunctions.showLogs("initFeaturedEvents");
        ArrayList events = SettingsController.getFeaturedEvents(context);
        if (events != null && events.size() > 0) {
            ToolsAndFunctions.showLogs("initFeaturedEvents size >> " + events.size());
            featuredEventParent.setVisibility(View.VISIBLE);
            FeaturedEventFragment featuredEventFragment = (FeaturedEventFragment)
                (getChildFragmentManager().findFragmentById(R.id.featuredEventFragment));
            featuredEventFragment.setFeaturedEvent(events, featuredEventParent);
        }
    }

    /**
     * Does nothing when the config turns the featured tour off. Tours are looked up only while the
     * field is still null: a first lookup that returns an empty list stores it, and later calls
     * skip the lookup. A null result lets the next call try again.
     */
    public final void initFeaturedTour() {
        AppConfigController.getInstance(context);
        if (AppConfigController.isDashboardFeaturedTourDisabled()) {
            return;
        }

        if (tours == null) {
            tours = TourUtils.getAvailableTours(getActivity().getApplicationContext());
            if (tours != null && tours.size() > 0) {
                // The tour fragment is only set up the first time the panel becomes visible.
                if (this.featuredTourParent.getVisibility() != View.VISIBLE) {
                    this.featuredTourParent.setVisibility(View.VISIBLE);
                    FeaturedTourFragment featuredTourFragment = (FeaturedTourFragment)
                        (getChildFragmentManager().findFragmentById(
                            R.id.featuredTourFragment));
                    featuredTourFragment.setTours(tours, this.featuredTourParent);
                }
            }
        }
    }

    /**
     * Builds both post adapters over one shared holders config and image loader.
     */
    public final void initMessageAdapters() {

        // The avatar size is read in pixels, divided by density and truncated to an int before it
        // goes to Utils.dpToPx. For example, 96px at density 2.0 gives 48. With a fractional
        // density the cast drops the fraction: 100px at 1.5 gives 66.
        float listItemSize = this.context.getResources()
            .getDimension(R.dimen.hub_people_width_height);
        float dpi = this.context.getResources().getDisplayMetrics().density;
        int newListItemSize = (int) (listItemSize / dpi);
        final int imageSize = Utils.dpToPx(newListItemSize, this.context);

        imageLoader = (imageView, url) -> loadAvatar(imageSize, imageView, url);
        MessageHolders holdersConfig = new MessageHolders()
            .setIncomingHeaderConfig(CustomHeaderMessageViewHolder.class, R.layout.item_header_message)
            .setOutcomingHeaderConfig(CustomHeaderMessageViewHolder.class, R.layout.item_header_message)
            .setIncomingTextConfig(CustomIncomingTextMessageViewHolder.class, R.layout.item_welcome_post_message)
            .setOutcomingTextConfig(CustomOutcomingTextMessageViewHolder.class, R.layout.item_welcome_post_outgoing_message)
            .setIncomingImageConfig(CustomIncomingImageMessageViewHolder.class, R.layout.item_welcome_post_message_image)
            .setOutcomingImageConfig(CustomOutcomingImageMessageViewHolder.class, R.layout.item_welcome_post_outgoing_message_image)
            .setIncomingPollConfig(CustomIncomingPollMessageViewHolder.class, R.layout.item_incoming_poll_message)
            .setOutcomingPollConfig(CustomOutcomingPollMessageViewHolder.class, R.layout.item_outcoming_poll_message)
            .setIncomingFileConfig(CustomIncomingFileMessageViewHolder.class, R.layout.item_welcome_post_message_file)
            .setOutcomingFileConfig(CustomOutcomingFileMessageViewHolder.class, R.layout.item_welcome_post_outgoing_message_file);
        String userId = SettingsController.getUserID(context);
        // Integer maths on 5 percent of the screen width. For example, 1080px gives 5400 / 100 =
        // 54.
        int maxWidth = ((ToolsAndFunctions.getScreenWidth(getActivity()) * 5) / 100);
        // Home-screen mode is set on the config object shared by both adapters.
        holdersConfig.setHomeScreen(true);
        messagesAdapter = new MessagesListAdapter<>(userId, holdersConfig, imageLoader, maxWidth);
        messagesAdapter.setOnMessageViewClickListener(this);
        messagesAdapter.setOnMessageViewDeleteClickListener(this);
        messagesAdapter.setOnMessageViewLikeClickListener(this);
        messagesAdapter.setOnMessageViewUnlikeClickListener(this);
        messagesAdapter.setOnMessageViewCommentClickListener(this);
        messagesAdapter.setOnCommunityTagClickListener(this);
        // A long press opens the post popup, acting on the main adapter.
        messagesAdapter.setOnMessageLongClickListener(new MessagesListAdapter.OnMessageLongClickListener<Message>() {
            @Override
            public void onMessageLongClick(Message message) {
                openMessagePopup(message, messagesAdapter);
            }
        });
        messagesAdapter.setDateHeadersFormatter(this);
        messagesList.setAdapter(messagesAdapter);

        // The pinned adapter shares the user id, holders, image loader and width. Like, unlike and
        // comment go through the callback adapter, and no click, delete or community-tag listeners
        // are set on it.
        pinnedMessagesAdapter = new MessagesListAdapter<>(userId, holdersConfig, imageLoader, maxWidth);
        // The anonymous subclass supplies this fragment's child fragment manager and view, so the
        // callback adapter can show dialogs and snackbars here.
        MessageListCallbackAdapter pinnedListCallbackAdapter = new MessageListCallbackAdapter(pinnedMessagesAdapter, context) {
            @Override
            public FragmentManager getFragmentManager() {
                return MenuWithWelcomeFragment.this.getChildFragmentManager();
            }

            @Override
            public View getView() {
                return MenuWithWelcomeFragment.this.getView();
            }
        };
        pinnedMessagesAdapter.setOnMessageViewLikeClickListener(pinnedListCallbackAdapter);
        pinnedMessagesAdapter.setOnMessageViewUnlikeClickListener(pinnedListCallbackAdapter);
        pinnedMessagesAdapter.setOnMessageViewCommentClickListener(pinnedListCallbackAdapter);
        // A long press on a pinned post opens the same popup, bound to the pinned adapter, so
        // hide, delete and reactions update that list.
        pinnedMessagesAdapter.setOnMessageLongClickListener(new MessagesListAdapter.OnMessageLongClickListener<Message>() {
            @Override
            public void onMessageLongClick(Message message) {
                openMessagePopup(message, pinnedMessagesAdapter);
            }
        });
        pinnedMessagesAdapter.setDateHeadersFormatter(this);
        pinnedMessagesList.setAdapter(pinnedMessagesAdapter);

    }

    /**
     * Empty or null URLs are skipped and the view keeps its content. Avatar views get the profile
     * image display. Every other image view is loaded through Glide, with a rounded bubble tinted
     * in the theme's secondary colour as placeholder, error and fallback image.
     */
    private void loadAvatar(int imageSize, ImageView imageView, String url) {
        if (url != null && url.length() > 0) {
            if (imageView.getId() == R.id.messageUserAvatar) {
                ImageUtilities.displayProfileImage(context, imageView, imageSize,
                    url, R.dimen.hub_people_width_height, R.dimen.hub_people_width_height, 5);
            } else {
                AppConfigController.getInstance(context);
                String currentColorHex = AppConfigController.getThemeSecondaryColor();
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.rounded_corner_message_buuble);
                // Color.parseColor throws IllegalArgumentException on a malformed string, so the
                // theme's secondary colour must be a valid colour string such as "#RRGGBB".
                drawable.setColorFilter(Color.parseColor(currentColorHex), PorterDuff.Mode.SRC_ATOP);
                Glide.with(context)
                    .asDrawable()
                    .load(url)
                    .centerCrop()
                    .placeholder(drawable)
                    .error(drawable)
                    .fallback(drawable)
                    .into(imageView);
            }
        }
    }

    /**
     * Checks WRITE_EXTERNAL_STORAGE against the host activity.
     */
    public final boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * After a grant, the file remembered at the tap is downloaded. After a denial that still
     * allows a rationale, a popup explains why and asks again. When no rationale is offered,
     * typically after the user chose not to be asked again, the app's system settings page opens
     * instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == WELCOME_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                SettingsController.downloadFile(context, fileUrl, fileDescription);
            } else {
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ToolsAndFunctions.showInfoPopup(getActivity(), ToolsAndFunctions.getHexColorBar(), SweetAlertDialog.WARNING_TYPE,
                        "Please enable storage permissions to download the file.", new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    WELCOME_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                            }
                        });
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Uses the fragment's requestPermissions, so the answer comes back to this fragment's
     * onRequestPermissionsResult with the welcome request code. When a rationale should be shown,
     * the request is made only after the user taps the popup.
     */
    public final void requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ToolsAndFunctions.showInfoPopup(getActivity(), ToolsAndFunctions.getHexColorBar(), SweetAlertDialog.WARNING_TYPE,
                "Please enable storage permissions to download the file.", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WELCOME_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                    }
                });
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                WELCOME_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Creates a fresh popover on each call and places it in R.id.placeholder, the same container
     * the retry view uses, so each one replaces the other there. The request code 12356 lets
     * onActivityResultFromHome route attachment results back to this popover. The transaction goes
     * on the back stack, so Back closes the popover.
     */
    public final void showCreatePostPopover() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        createPostPopover = CreatePostPopoverFragment.newInstance();
        createPostPopover.setRequestCode(12356);
        createPostPopover.setAreAttachmentsSupported(true);
        createPostPopover.setAreMessagesOptional(false);
        createPostPopover.setTitleText(String.format(getString(R.string.create_welcome_post_title), getString(R.string.app_name)));
        createPostPopover.setBackgroundViewToBlur(getView());
        createPostPopover.setCreatePostPopoverInterface(new CreatePostPopoverFragment.CreatePostPopoverInterface() {
            // A media post counts as a video when url is non-empty and as a photo otherwise. It is
            // queued for upload under its temporary id, the upload service is started with that id
            // and the body, and a local preview is shown. The upload receiver registered in
            // onCreate later matches the same temporary id.
            @Override
            public void onMediaItemSubmitted(String thumbnailURL, String url, String temporaryUserPostID, String body) {

                if (!TextUtils.isEmpty(url)) {
                    WelcomeContent welcomeContent = new WelcomeContent(temporaryUserPostID, WelcomeContent.CONTENT_TYPE.VIDEO);
                    SettingsController.addWelcomeContentToBeUploaded(getActivity(), welcomeContent);

                } else {
                    WelcomeContent welcomeContent = new WelcomeContent(temporaryUserPostID, WelcomeContent.CONTENT_TYPE.PHOTO);
                    SettingsController.addWelcomeContentToBeUploaded(getActivity(), welcomeContent);
                }

                Intent welcomePostService = new Intent(getActivity(), UploadWelcomePostService.class);
                welcomePostService.putExtra("temporaryUserpostID", temporaryUserPostID);
                welcomePostService.putExtra("body", body);
                UploadWelcomePostService.enqueueWork(getActivity(), welcomePostService);

                addPostFromPopover(thumbnailURL, url, temporaryUserPostID, body);

            }

            @Override
            public void textSubmitted(String body) {
                String temporaryUserPostID = SettingsController.generateTemporaryUserpostID();

                if (NetworkHelper.isOnline(getActivity())) {
                    // getLastLocation may return no location; the post is then sent without one.
                    Location location = SettingsController.getLastLocation(context);
                    WelcomePostsController.getInstance().createWelcomePost(
                        SettingsController.getUserID(context),
                        SettingsController.getAuthKey(context),
                        SettingsController.getNetworkId(context),
                        temporaryUserPostID, location == null ? null : location.getLatitude() + "",
                        location == null ? null : location.getLongitude() + "",
                        body, String.valueOf(System.currentTimeMillis()), new WelcomePostsController.WelcomePostCreatedListener() {
                            @Override
                            public void onSuccess() {
                                // The popover closes only after the server accepts the post; on
                                // error it stays open with its progress view hidden.
                                createPostPopover.closePopup();
                                removeCreatePostPopover();
                            }

                            @Override
                            public void onError() {
                                ToolsAndFunctions.showToast(context, getString(R.string.hub_broadcast_failed_message));
                                createPostPopover.hideProgressView();
                            }
                        });
                } else {
                    ToolsAndFunctions.showInfoPopup(getActivity(), ToolsAndFunctions.getHexColorBar(),
                        SweetAlertDialog.WARNING_TYPE, getString(R.string.check_internet_connection), new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                createPostPopover.hideProgressView();
                            }
                        });
                }

                // The local message is appended whether or not the device is online or the server
                // call succeeds.
                ArrayList<Message> list = new ArrayList<>();
                list.add(new Message(temporaryUserPostID, currentUser, body));
                messagesAdapter.deleteById(headerId);
                messagesAdapter.addToEnd(list, true);
                onDataChanged();
            }

            @Override
            public void removeCreatePostPopover() {
                MenuWithWelcomeFragment.this.removeCreatePostPopover();
            }
        });

        // Both blur callbacks are empty, so the popover's blur requests change nothing here.
        createPostPopover.setInterfaceShowBlurView(new InterfaceShowBlurView() {
            @Override
            public void showBlurView() {
            }

            @Override
            public void hideBlurView() {
            }
        });
        transaction.replace(R.id.placeholder, createPostPopover, CreatePostPopoverFragment.class.getSimpleName());
        transaction.addToBackStack(CreatePostPopoverFragment.class.getSimpleName());
        transaction.commitAllowingStateLoss();
    }

    /**
     * A non-null thumbnailURL marks a photo post. Otherwise a non-null url marks a video post, and
     * with both null nothing is added. Each branch shows a local preview under the temporary id
     * and then, through the main-thread executor, appends a cached model and saves welcomePosts.
     * Any exception there is only logged.
     */
    public final void addPostFromPopover(final String thumbnailURL, String url, final String temporaryUserPostID, final String body) {
        final ArrayList<Message> msgs = new ArrayList<>();
        if (thumbnailURL != null) {
            Message message = new Message(temporaryUserPostID, currentUser, body);
            Message.Image image = new Message.Image(thumbnailURL);
            message.setImage(image);
            message.setLocalUri(true);
            // This flag records the type of the most recent post added here; the upload
            // broadcasts carry the type of their own post.
            imageUploaded = true;

            // messages is null before the first refreshMessages, in which case only the adapter
            // receives the preview.
            if (messages != null) {
                messages.add(message);
            }

            msgs.add(message);
            messagesAdapter.deleteById(headerId);
            messagesAdapter.addToEnd(msgs, true);
            onDataChanged();

            DefaultExecutorSupplier.getInstance().forMainThreadTasks().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The cached copy stores the thumbnail as both thumbnail and photo URL,
                        // and an empty body even when the post has text.
                        WelcomePostsModel.Message message = new WelcomePostsModel.Message(currentUser.getId(),
                            currentUser.getName(), currentUser.getAvatar(), temporaryUserPostID,
                            "", String.valueOf(System.currentTimeMillis()), thumbnailURL, thumbnailURL, "");
                        message.setPostedBy(new PostedByModel(currentUser.getId(), currentUser.getAvatar(),
                            currentUser.getName(), currentUser.getCompanyName()));
                        // welcomePosts must already be a list here. loadCachedPosts guarantees
                        // this only when both caches were empty; otherwise the error from a null
                        // list is only logged.
                        welcomePosts.add(message);
                        SettingsController.saveWelcomePosts(context, welcomePosts);
                    } catch (Exception e) {
                        Log.d(TAG, e.getMessage() + "");
                    }
                }
            });
        } else if (url != null) {
            Message message = new Message(temporaryUserPostID, currentUser, body);
            // In the video branch, thumbnailURL is null, so the preview's image is built from
            // null.
            Message.Image image = new Message.Image(thumbnailURL);
            message.setImage(image);
            message.setLocalUri(true);
            imageUploaded = false;

            if (messages != null) {
                messages.add(message);
            }
            msgs.add(message);
            messagesAdapter.deleteById(headerId);
            messagesAdapter.addToEnd(msgs, true);
            onDataChanged();

            DefaultExecutorSupplier.getInstance().forMainThreadTasks().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // welcomePosts is an ArrayList changed and read on the UI thread only.
                        WelcomePostsModel.Message message = new WelcomePostsModel.Message(currentUser.getId(), currentUser.getName(),
                            currentUser.getAvatar(), temporaryUserPostID, "", String.valueOf(System.currentTimeMillis()),
                            "", "", url);
                        message.setPostedBy(new PostedByModel(currentUser.getId(), currentUser.getAvatar(),
                            currentUser.getName(), currentUser.getCompanyName()));
                        welcomePosts.add(message);
                        SettingsController.saveWelcomePosts(context, welcomePosts);
                    } catch (Exception e) {
                        Log.d(TAG, e.getMessage() + "");
                    }
                }
            });
        }
    }

    /**
     * Sends the pin state to the server. On success, everything is reloaded through
     * loadLandingPosts instead of the item being moved locally.
     */
    public final void pinPost(Message message, int isPinned) {
        LikePostController.getInstance().pinUnPinMessageHome(context, message.getUserPostId(), isPinned,
            new LikePostController.LikePostListener() {
                @Override
                public void onSuccess() {
                    loadLandingPosts();
                }

                @Override
                public void onError() {
                    ToolsAndFunctions.showSmallToast(context, "Failed to report the message!");
                }
            });
    }

    /**
     * Sends a report for the post's server id and shows a short toast on success or failure.
     */
    public final void reportPostToServer(Message message) {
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
     * The server id is added to the hidden list that refreshMessages filters on, so the post stays
     * hidden after the next refresh. A post without a server id is only removed from the given
     * adapter until the next refresh.
     */
    public final void hidePost(Message message, MessagesListAdapter<Message> adapter) {
        String id = message.getUserPostId();
        if (id != null) {
            SettingsController.addToHiddenPostsList(context, id);
        }
        adapter.delete(message);
    }

    /**
     * A null or empty list is ignored and the current stories stay. Otherwise the strip is shown,
     * the field takes the new list, and the adapter is refreshed.
     */
    public final void updateStories(ArrayList<HubStory> stories) {
        if (stories != null && stories.size() > 0) {
            storyLayout.setVisibility(View.VISIBLE);
            this.stories = stories;
            if (storyAdapter != null) {
                storyAdapter.updateStoryList(stories, true);
            }
        }
    }

    /**
     * Sets up a horizontal story strip with spacing taken from dimension resources. The adapter is
     * built over the current stories list.
     */
    public final void initStoryList() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        storyRecycler.setLayoutManager(mLayoutManager);
        int spacingBetweenStories = (int) context.getResources().getDimension(R.dimen.story_spacing_);
        int spacingOnSideOfStories = (int) context.getResources().getDimension(R.dimen.menu_side_spacing);
        storyRecycler.addItemDecoration(new SpaceItemDecoration(spacingBetweenStories, spacingOnSideOfStories));
        storyAdapter = new HubStoryAdapter(context, stories, true, false);

        // Admins always see the strip and the add-story button, which opens the media picker and
        // reports back through onActivityResult. Other users see the strip only when stories
        // already exist.
        if (SettingsController.getIsUserAdmin(context)) {
            storyLayout.setVisibility(View.VISIBLE);
            addHubStory.setVisibility(View.VISIBLE);
            ToolsAndFunctions.updateTitleFontAsPerConfigJson(Objects.requireNonNull(getActivity()).getApplicationContext(), addHubStory);
            AppConfigController.getInstance(getActivity().getApplicationContext());
            addHubStory.setTypeface(AppConfigController.getHeadingTextTypeface(getActivity().getApplicationContext()));
            addHubStory.setTextColor(context.getResources().getColor(R.color.white));
            styleButton(addHubStory);

            addHubStory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), ChooseMediaAppStoryActivity.class);
                    startActivityForResult(intent, PICK_MEDIA_TO_UPLOAD_APP_STORY_WELCOME);
                }
            });

        } else {
            if (stories != null && stories.size() > 0) {
                storyLayout.setVisibility(View.VISIBLE);
            }
        }

        // A tap looks up the tapped story's post id and opens ViewStoryActivity over the whole
        // list, starting at the last story with that id. For example, tapping index 2 in a list
        // with unique ids starts at 2.
        storyAdapter.setListener(new HubStoryAdapter.OnHubStoryItemClickListener() {
            @Override
            public void onHubStoryItemClick(View view, int clickedStoryIndex) {
                String userpostId = stories.get(clickedStoryIndex).getUserpostId();
                if (stories != null && stories.size() > 0) {
                    if (clickedStoryIndex < stories.size()) {
                        int startingIndex = 0;
                        if (stories != null && stories.size() > 0) {
                            // search for the story
                            for (int i = 0; i < stories.size(); i++) {
                                if (userpostId.equalsIgnoreCase(stories.get(i).getUserpostId())) {
                                    startingIndex = i;
                                }
                            }
                            Intent allHubStoriesIntent = new Intent(context, ViewStoryActivity.class);
                            ToolsAndFunctions.setTag(allHubStoriesIntent, "Story");
                            allHubStoriesIntent.putExtra("startIndex", startingIndex);
                            allHubStoriesIntent.putParcelableArrayListExtra("hubStories", stories);
                            allHubStoriesIntent.putExtra("HUB_NAME", "");
                            startActivity(allHubStoriesIntent);
                        }
                    }
                }
            }

            @Override
            public void onHubStoryDeleteClick(View view, int position) {

            }
        });

        storyRecycler.setAdapter(storyAdapter);
    }

    /**
     * Pushes the list to the adapter without checking it; addStory calls this only when
     * storyAdapter is non-null.
     */
    public final void updateStoryList(ArrayList<HubStory> stories) {
        storyAdapter.updateStoryList(stories, true);
    }

    /**
     * Loads the people directory and caches it through SettingsController. Errors are ignored and
     * leave hubPersons unchanged.
     */
    public final void loadDirectory() {
        DirectoryController.getInstance().getDirectoryData(context, SettingsController.getUserID(context),
            SettingsController.getAuthKey(context), SettingsController.getNetworkId(context),
            new DirectoryController.DirectoryListener() {
                @Override
                public void onSuccess(DirectoryData directoryData) {
                    hubPersons = directoryData.getPeople();
                    SettingsController.setHubPersonsList(context, hubPersons);
                }

                @Override
                public void onError() {

                }
            });
    }

    /**
     * Gives a button a rounded background in the theme's primary colour and the heading typeface.
     * Color.parseColor needs a valid colour string.
     */
    public final void styleButton(TextView button) {
        GradientDrawable buttonGradientDrawable = new GradientDrawable();
        int radius = (int) context.getResources().getDimension(R.dimen.sell_all_btn_radius);
        button.setTypeface(AppConfigController.getHeadingTextTypeface(context));
        buttonGradientDrawable.setCornerRadius(radius);
        AppConfigController.getInstance(context);
        int color = Color.parseColor(AppConfigController.getThemePrimaryColor());
        buttonGradientDrawable.setColor(color);
        button.setBackground(buttonGradientDrawable);
    }

    /**
     * Copies the fields of a Community into a Hub by serializing it to JSON and reading it back.
     * Fields whose names match are kept, fields that Hub lacks are dropped, and Hub-only fields
     * keep their defaults.
     */
    public final Hub toHub(Community community) {
        String json = new Gson().toJson(community);
        Hub hub = new Gson().fromJson(json, Hub.class);
        return hub;
    }


    /**
     * Sets the root background from the welcome background colours in the app config; rootLayout
     * must already be found.
     */
    public final void applyBackground() {
        AppConfigController.getInstance(context);
        rootLayout.setBackground(ToolsAndFunctions.createBackgroundDrawable(
            AppConfigController.getWelcomeBackgroundColors()));
    }

    /**
     * Converts a cached or server post into a list message. The datetime is read as epoch
     * milliseconds: null or "" means the current time, and "90000" means 90 seconds after the
     * epoch. Long.parseLong throws on any non-numeric text.
     */
    public final Message toMessage(WelcomePostsModel.Message message) {

        Date date = new Date();

        if (message.getDatetime() != null) {
            if (message.getDatetime().equalsIgnoreCase("")) {
                date = new Date();
            } else {
                date = new Date(Long.parseLong(message.getDatetime()));
            }
        } else {
            date = new Date();
        }


        User user;
        // A data type of 1 makes the current user the author, with their stored profile. Any other
        // value uses postedBy, or the post's own user fields when postedBy is null.
        // Integer.parseInt throws on a non-numeric data type.
        if (message.getData_type() != null && Integer.parseInt(message.getData_type()) == 1) {
            user = new User(SettingsController.getUserID(context), SettingsController.getUserName(context),
                SettingsController.getProfilePicURL(context), false, SettingsController.getCompany(context));
            user.setCompanyTitle(SettingsController.getTitle(context));
        } else {
            if (message.getPostedBy() != null) {
                user = new User(message.getPostedBy().getUserId(), message.getPostedBy().getUserName(),
                    message.getPostedBy().getProfilePicUrl(), false, message.getPostedBy().getCompanyName());
                user.setCompanyTitle(message.getPostedBy().getTitle());
            } else {
                user = new User(message.getUserId(), message.getUserName(), message.getProfilePicUrl(), false);
            }
        }

        Message chatMessage = new Message(message.getUserpostId(), message.getBody(), user, date);
        // A photo URL takes priority; a video URL is used only when there is no photo. Either way
        // the thumbnail becomes the message image.
        if (message.getPhotoUrl() != null && message.getPhotoUrl().length() > 0) {
            chatMessage.setUrl(message.getPhotoUrl());
            chatMessage.setStoryImage(true);
            chatMessage.setImage(new Message.Image(message.getThumbnailURL()));
        } else if (message.getVideoUrl() != null && message.getVideoUrl().length() > 0) {
            chatMessage.setUrl(message.getVideoUrl());
            chatMessage.setStoryVideo(true);
            chatMessage.setImage(new Message.Image(message.getThumbnailURL()));
        }

        // A file is attached on its own, apart from photo or video, with the post body passed as
        // the file's description.
        if (message.getFileUrl() != null && message.getFileUrl().length() > 0) {
            chatMessage.setFile(new Message.File(message.getFileUrl(), message.getBody(), message.getFileName()));
        }

        if (message.getLiked() != null) {
            chatMessage.setLiked(message.getLiked());
        }

        if (message.getUserpostId() != null) {
            chatMessage.setUserPostId(message.getUserpostId());
        }

        chatMessage.setLikes(message.getLikes());
        chatMessage.setComments(message.getPosts());
        chatMessage.setPinned(message.getIsPinned());
        // A missing high-priority flag is treated as false.
        chatMessage.setHighPriority(message.getHighpriority() != null ? message.getHighpriority() : false);
        chatMessage.setCommunity(message.getCommunity());
        if (message.getReaction() != null) {
            chatMessage.setReaction(message.getReaction());
        }
        if (message.getReplies() != null) {
            chatMessage.setReplies(message.getReplies());
        }
        // Converted posts always point at remote media, unlike the local previews in
        // addPostFromPopover.
        chatMessage.setLocalUri(false);
        return chatMessage;

    }

    /**
     * Removes every cached entry whose server id matches case-insensitively and saves the list,
     * keeping the last match. A matched post with a community is deleted through
     * deleteCommunityPost. Anything else, including an id with no cached match, goes to the
     * welcome-post delete call, whose callbacks are all empty.
     */
    public final void deletePost(final String id) {
        WelcomePostsModel.Message removedMessage = null;
        // This runs on the UI thread, and the cached list is pruned and saved before the
        // server delete. Posts with a community go through the admin-post endpoint using their hub
        // id.
        Iterator<WelcomePostsModel.Message> iterator = welcomePosts.iterator();
        while (iterator.hasNext()) {
            WelcomePostsModel.Message item = iterator.next();
            if (item.getUserpostId() != null && item.getUserpostId().equalsIgnoreCase(id)) {
                iterator.remove();
                removedMessage = item;
            }
        }
        SettingsController.saveWelcomePosts(context, welcomePosts);

        if (removedMessage != null && removedMessage.getCommunity() != null) {
            deleteCommunityPost(removedMessage);
        } else {
            WelcomePostsController.getInstance().deleteWelcomePost(SettingsController.getUserID(context),
                SettingsController.getAuthKey(context), SettingsController.getNetworkId(context), id,
                new WelcomePostsController.WelcomePostsListener() {
                    @Override
                    public void onSuccess(ArrayList<WelcomePostsModel.Message> messages, String ads) {

                    }

                    @Override
                    public void onDeleted() {

                    }

                    @Override
                    public void onError() {
                    }
                });
        }
    }

    /**
     * The caller guarantees that the message has a community; its hub id and the post id select
     * the admin post to delete. The callbacks are empty.
     */
    public final void deleteCommunityPost(WelcomePostsModel.Message message) {
        AdminBroadcastController.getInstance().deleteAdminPost(
            SettingsController.getUserID(context),
            SettingsController.getAuthKey(context),
            message.getCommunity().getHubId(),
            message.getUserpostId(), new AdminBroadcastController.AdminBroadcastListener() {
                @Override
                public void onSuccess() {


                }

                @Override
                public void deleteItem(String id) {

                }

                @Override
                public void onError() {

                }
            });
    }

    /**
     * Rebuilds messages from the given lists, not from the fields, with pinned posts first. Hidden
     * and deleted posts are skipped. The adapter is then cleared, refilled, redrawn and scrolled
     * to its last position.
     */
    public final void refreshMessages(ArrayList<WelcomePostsModel.Message> welcomePosts, final ArrayList<WelcomePostsModel.Message> pinnedPosts) {
        messages = new ArrayList<>();
        User user = new User(SettingsController.getUserID(context), SettingsController.getUserName(context),
            SettingsController.getProfilePicURL(context), false, SettingsController.getCompany(context));
        // pinned posts go first in the messages list
        if (pinnedPosts != null) {
            for (WelcomePostsModel.Message message : pinnedPosts) {
                // check if post is not hidden
                boolean hiddenPost = (message.getUserpostId() != null && message.getUserpostId().length() > 0) ?
                    SettingsController.isPostHidden(context, message.getUserpostId()) :
                    message.getTemporaryUserpostId() != null && message.getTemporaryUserpostId().length() > 0 ?
                        SettingsController.isPostHidden(context, message.getTemporaryUserpostId()) : false;

                if (!hiddenPost) {
                    if (!message.isDeleted()) {
                        // Forcing the flag lets toMessage and the popup treat these posts as
                        // pinned, whatever the server model said.
                        message.setIsPinned(true);
                        Message msg = toMessage(message);
                        messages.add(msg);
                    }
                }
            }
        }

        // welcomePosts must be non-null here; pinnedPosts alone is null-checked.
        for (WelcomePostsModel.Message message : welcomePosts) {
            // check if post is not hidden
            boolean hiddenPost = (message.getUserpostId() != null && message.getUserpostId().length() > 0) ?
                SettingsController.isPostHidden(context, message.getUserpostId()) :
                message.getTemporaryUserpostId() != null && message.getTemporaryUserpostId().length() > 0 ?
                    SettingsController.isPostHidden(context, message.getTemporaryUserpostId()) : false;
            if (!hiddenPost) {
                if (!message.isDeleted()) {
                    Message msg = toMessage(message);
                    messages.add(msg);
                }
            }
        }

        // Clearing first means each refresh replaces the whole list, so local previews not yet in
        // the lists disappear until they are cached.
        messagesAdapter.clear();
        messagesAdapter.addToEnd(messages, true);
        messagesAdapter.notifyDataSetChanged();
        messagesList.scrollToPosition(messagesAdapter.getItemCount() - 1);
        onDataChanged();
    }

    public final void onDataChanged() {
    }


    /**
     * Shows a new retry view in R.id.placeholder, but only while the fragment is added, so a
     * failure after leaving the screen does nothing.
     */
    public final void triggerRetryView() {
        if (isAdded() && getChildFragmentManager() != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            retryFragment = new RetryFragment();
            retryFragment.setRetryMessage(getString(R.string.error_no_welcome_messages));
            retryFragment.setRetryListener(this);
            transaction.replace(R.id.placeholder, retryFragment, RetryFragment.class.getSimpleName());
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Removes the last retry view created; with none, nothing happens.
     */
    public final void removeRetryFragment() {
        if (retryFragment != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(retryFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Removes the popup currently held in messagePopupMenu.
     */
    public final void removeMessagePopup() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.remove(messagePopupMenu);
        transaction.commitAllowingStateLoss();
    }

    public final void removeCreatePostPopover() {
        if (createPostPopover != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(createPostPopover);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Opens the long-press menu for one post, acting on the adapter it came from. Pinning needs a
     * non-community post with a server id, viewed by an admin or staff member. Deleting needs an
     * admin and a server id. Reply shows only when the post has a comment count.
     */
    public final void openMessagePopup(Message message, MessagesListAdapter<Message> messagesAdapter) {
        if (message != null) {
            boolean canPin = message.getCommunity() == null && !TextUtils.isEmpty(message.getUserPostId()) &&
                (SettingsController.getIsUserAdmin(
                    context) || SettingsController.getIsUserStaff(context));
            messagePopupMenu = MessagePopUpMenuFragment.newInstance();
            messagePopupMenu.setCanDeletePost(SettingsController.getIsUserAdmin(context)
                && !TextUtils.isEmpty(message.getUserPostId()));
            messagePopupMenu.hideShowPin(canPin, message.isPinned());
            messagePopupMenu.isEmojiEnable(true, message.getReaction());
            boolean messageHasComments = message.getComments() != null;
            messagePopupMenu.isAddReplyVisible(messageHasComments);
            messagePopupMenu.setInterfaceMessagePopUpMenu(new MessagePopUpMenuFragment.InterfaceMessagePopUpMenu() {
                @Override
                public void onReportPost() {
                    // Reporting and pinning run on background threads. Hiding, deleting and
                    // reactions go through the main-thread executor, and each action closes the
                    // popup.
                    DefaultExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
                        @Override
                        public void run() {
                            reportPostToServer(message);
                        }
                    });
                    removeMessagePopup();
                }

                @Override
                public void pinPost(int isPinned) {
                    DefaultExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
                        @Override
                        public void run() {
                            MenuWithWelcomeFragment.this.pinPost(message, isPinned);
                        }
                    });
                    removeMessagePopup();
                }

                @Override
                public void onHidePost() {
                    DefaultExecutorSupplier.getInstance().forMainThreadTasks().execute(new Runnable() {
                        @Override
                        public void run() {
                            hidePost(message, messagesAdapter);
                        }
                    });
                    removeMessagePopup();
                }

                // The item is removed from the adapter even when delete is false; the server
                // delete runs only when delete is true.
                @Override
                public void onDeletePost(boolean delete) {
                    final String id = message.getId();
                    DefaultExecutorSupplier.getInstance().forMainThreadTasks().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (delete) {
                                deletePost(id);
                            }
                        }
                    });
                    messagesAdapter.delete(message);
                    removeMessagePopup();
                }

                @Override
                public void onDismiss() {
                    if (messagePopupMenu != null) {
                        removeMessagePopup();
                    }
                }

                @Override
                public void emojiClicked(String emoji) {
                    DefaultExecutorSupplier.getInstance().forMainThreadTasks().execute(new Runnable() {
                        @Override
                        public void run() {
                            addReaction(message, emoji, false, messagesAdapter);
                        }
                    });
                    removeMessagePopup();
                }

                @Override
                public void emojiRemoveClicked() {
                    DefaultExecutorSupplier.getInstance().forMainThreadTasks().execute(new Runnable() {
                        @Override
                        public void run() {
                            addReaction(message, "", true, messagesAdapter);
                        }
                    });
                    removeMessagePopup();
                }

                @Override
                public void addReplyPost() {
                    // A reply goes through the same path as a comment tap, including the check for
                    // a server id.
                    onMessageViewCommentClick(null, message);
                    removeMessagePopup();
                }
            });
            messagePopupMenu.show(getChildFragmentManager(), MessagePopUpMenuFragment.class.getSimpleName());
        }
    }

    /**
     * A null reaction or a post without a server id changes nothing. Otherwise the reaction is
     * shown locally first and then sent: an empty string with removeReaction set clears it, and
     * any other string sets it. The server callbacks are empty, so the local change stays whatever
     * the server answers.
     */
    private void addReaction(Message message, String reaction, Boolean removeReaction, MessagesListAdapter<Message> adapter) {
        if (reaction == null) {
            return;
        }
        if (TextUtils.isEmpty(message.getUserPostId())) {
            return;
        }
        if (removeReaction) {
            if (message.getReaction() != null) {
                message.removeReaction();
            }
        } else {
            message.setReaction(reaction);
        }
        adapter.update(message);

        if (removeReaction) {
            LikePostController.getInstance().removeReaction(context, message.getUserPostId(),
                new LikePostController.LikePostListener() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });
        } else {
            LikePostController.getInstance().addReaction(context, message.getUserPostId(), reaction,
                new LikePostController.LikePostListener() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });
        }
    }
}
