/*
 * Shows the home screen's welcome feed: posts with pinned ones first, a horizontal strip of app
 * stories, and optional featured content and event sections. Cached posts are read from
 * SettingsController on a background thread, then refreshed from WelcomePostsController, and the
 * list is rebuilt only when the server data serialises to different JSON. A new post appears at
 * once as a local row keyed by a temporary id. A local upload broadcast later replaces that row
 * with the uploaded version and updates the cached list. Sticky EventBus events append posts
 * pushed while the page is visible.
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
import com.g.hubbub.activity.PdfRendererActivity;
import com.g.hubbub.activity.ViewStoryActivity;
import com.g.hubbub.adapter.HubStoryAdapter;
import com.g.hubbub.appConfig.AppConfigController;
import com.g.hubbub.appConfig.models.HomeScreen;
import com.g.hubbub.chatkit.commons.ImageLoader;
import com.g.hubbub.chatkit.commons.models.IMessage;
import com.g.hubbub.chatkit.messages.MessageHolders;
import com.g.hubbub.chatkit.messages.MessagesList;
import com.g.hubbub.chatkit.messages.MessagesListAdapter;
import com.g.hubbub.chatkit.utils.DateFormatter;
import com.g.hubbub.controllers.LikePostController;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.controllers.WelcomePostsController;
import com.g.hubbub.custom_views.SweetAlertDialog;
import com.g.hubbub.db.NotificationHandler;
import com.g.hubbub.interfaces.InterfaceShowBlurView;
import com.g.hubbub.retrofit.model.WelcomeContent.WelcomeContent;
import com.g.hubbub.retrofit.model.WelcomePostsModel;
import com.g.hubbub.retrofit.model.community.PostedByModel;
import com.g.hubbub.retrofit.model.community.model.Message;
import com.g.hubbub.retrofit.model.community.model.User;
import com.g.hubbub.retrofit.model.discover.DiscoverData;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own listener for the main adapter's click, delete, like, unlike and comment
 * callbacks, for its date-header formatting and for the retry screen. The pinned adapter sends its
 * like, unlike and comment callbacks to a separate MessageListCallbackAdapter instead.
 */
public class WelcomePostsFragment extends IntroFragment
        implements MessagesListAdapter.OnMessageViewClickListener, MessagesListAdapter.OnMessageViewDeleteClickListener,
        MessagesListAdapter.OnMessageViewLikeClickListener,
        MessagesListAdapter.OnMessageViewUnlikeClickListener,
        MessagesListAdapter.OnMessageViewCommentClickListener,
        DateFormatter.Formatter, RetryFragment.RetryListener {

    public static final String logTag = MenuWithWelcomeFragment.class.getSimpleName();

    /**
     * Both lists are built from the same MessageHolders setup in initMessageAdapters.
     * updateMessages fills messagesList with pinned and regular posts together, while
     * pinnedMessagesList has its own adapter and listener wiring.
     */
    public MessagesList            messagesList;
    public MessagesList            pinnedMessagesList;
    public MessagesListAdapter<Message> messagesAdapter;
    public MessagesListAdapter<Message> pinnedMessagesAdapter;

    public ImageLoader imageLoader;
    public ImageLoader pinnedPostsImageLoader;

    /**
     * Raw model lists in the form SettingsController caches them. Both are null until the cache or
     * the server answers. The upload receiver, deletePost and addPendingMessage change
     * welcomePosts in place and then save it back.
     */
    public ArrayList<WelcomePostsModel.Message> welcomePosts;
    public ArrayList<WelcomePostsModel.Message> pinnedPosts;
    public String welcomeMessage;
    public User currentUser;

    public View storyLayout;
    /**
     * Display messages built by the last updateMessages call. loadLandingPagePosts shows the retry
     * screen on error only while this is null or empty, and addPendingMessage appends to it when
     * it exists.
     */
    public ArrayList<Message> messageList;

    public TextView     headerWelcomeText;
    public TextView     addStoryButton;
    public TextView     addWelcomeButton;
    public TextView     mainWelcomeText;
    public LinearLayout menuView;
    public View         featuredContentParent;
    public View         featuredEventParent;
    public MenuViewHandler menuViewHandler;
    public ConstraintLayout rootLayout;
    public TextView appStoryLabel;
    public RetryFragment retryFragment;

    /**
     * Set to true by addPendingMessage after a photo is queued.
     */
    public boolean hasLocalUpload;

    /**
     * Request code for the story media picker started by the add-story button; onActivityResult
     * acts only on this code.
     */
    public static final int PICK_MEDIA_TO_UPLOAD_APP_STORY_WELCOME = 2248;

    /**
     * Request code for the storage permission asked before a non-PDF file download; it is checked
     * in onRequestPermissionsResult and reused by the popups that ask again.
     */
    public static final int WELCOME_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 54562;

    /**
     * Assigned in onAttach. Nearly every method reads it, so none of them may run before the
     * fragment is attached.
     */
    public Context context;

    public RecyclerView recyclerView;
    public CircularProgressBar progressBar;
    /**
     * Saved by onMessageViewClick so a download held up by the storage permission can start from
     * onRequestPermissionsResult once access is granted.
     */
    public String fileUrl;
    public String fileDescription;

    public MessagePopUpMenuFragment messagePopUpMenu;
    public CreatePostPopoverFragment createPostPopover;

    /**
     * Id of the row that textSubmitted, addPendingMessage and onEvent remove from messagesAdapter
     * before they append a single post.
     */
    public String headerId = "100";

    public static MenuWithWelcomeFragment menuWithWelcomeFragment;
    /**
     * Current app stories, shared with storyAdapter. updateStories and loadLandingPagePosts
     * replace the list, and addStory inserts at its front. loadLandingPagePosts compares it to the
     * server list as JSON so an unchanged list is not redrawn.
     */
    public ArrayList<HubStory> stories = new ArrayList<>();

    // Flags sent with the pin/unpin request
    public int pinFlagOff = 0;
    public int pinFlagOn = 1;

    public ArrayList<HubPerson> hubPeople = new ArrayList<>();

    /**
     * Creates the MenuWithWelcomeFragment on the first call and returns that same static instance
     * on every later call.
     */
    public static MenuWithWelcomeFragment getInstance(){

        if(menuWithWelcomeFragment== null){
            menuWithWelcomeFragment = new MenuWithWelcomeFragment();
        }
        return menuWithWelcomeFragment;
    }


    /**
     * Acts only on the storage request code. A grant downloads the file saved in fileUrl and
     * fileDescription. A denial either explains and offers to ask again, or opens this app's
     * system settings page so the user can grant the permission there.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        if (requestCode == WELCOME_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                SettingsController.downloadFile(context, fileUrl, fileDescription);

            }
            else {


                // Android reports no rationale once the user has chosen not to be asked again, and
                // then another request would show nothing, so the settings screen is the remaining
                // route.
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {


                    ToolsAndFunctions.showInfoPopup(getActivity(), ToolsAndFunctions.getHexColorBar(), SweetAlertDialog.WARNING_TYPE, "Please enable storage permissions to download the file.",
                            new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WELCOME_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                                }
                            });
                } else {

                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A package URI built from this app's package name makes the details screen
                    // open for this app.
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        }


    }

    /**
     * When Android says a rationale is due, a popup explains the need and the request goes out
     * only after the user taps it; otherwise the request is sent straight away. Either way the
     * answer arrives under WELCOME_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE.
     */
    public final void requestStoragePermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ToolsAndFunctions.showInfoPopup(getActivity(), ToolsAndFunctions.getHexColorBar(), SweetAlertDialog.WARNING_TYPE, "Please enable storage permissions to download the file.",
                    new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WELCOME_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                        }
                    });
        } else {

            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WELCOME_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        }
    }

    public final boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Backs imageLoader, so it runs for every image either adapter asks for. Avatar views go
     * through ImageUtilities at the hub-people size. Any other view is loaded by Glide,
     * centre-cropped, with the rounded bubble drawable tinted in the theme's secondary colour used
     * as placeholder, error and fallback image. A null or empty url returns without touching the
     * view.
     */
    private void loadUserImage(int imageSize, ImageView imageView, String url) {
        if (url != null && url.length() > 0) {
            if (imageView.getId() == R.id.messageUserAvatar) {
                ImageUtilities.displayProfileImage(context, imageView, imageSize, url, R.dimen.hub_people_width_height,
                        R.dimen.hub_people_width_height, 5);
            } else {
                AppConfigController.getInstance(context);
                String themeSecondaryColor = AppConfigController.getThemeSecondaryColor();
                Drawable placeholder = ContextCompat.getDrawable(context, R.drawable.rounded_corner_message_buuble);
                // Color.parseColor throws IllegalArgumentException when the configured secondary
                // colour is not a parsable colour string.
                placeholder.setColorFilter(Color.parseColor(themeSecondaryColor), PorterDuff.Mode.SRC_ATOP);
                Glide.with(context).asDrawable()
                        .load(url).centerCrop().placeholder(placeholder).error(placeholder).fallback(placeholder).into(imageView);
            }
        }
    }

    /**
     * Binds views and wires the screen in an order the calls depend on. rootLayout is found before
     * applyBackground, the story views before initStories, and both message lists before
     * initMessageAdapters. Labels from the home-screen config replace the defaults only when a
     * translation comes back non-null, and only admins see the add-welcome-post button.
     */
    public final void initViews(View v) {
        rootLayout = v.findViewById(R.id.root);
        applyBackground();
        TextView titleText = v.findViewById(R.id.tvTitle);
        messagesList = v.findViewById(R.id.messagesList);
        ImageView imageViewAdd = v.findViewById(R.id.ivAdd);

        progressBar = v.findViewById(R.id.pbBar);

        appStoryLabel = v.findViewById(R.id.lblStory);
        storyLayout = v.findViewById(R.id.ll_story);
        headerWelcomeText = v.findViewById(R.id.headerWelcomeMessage);
        addStoryButton = v.findViewById(R.id.addHubStory);
        addWelcomeButton = v.findViewById(R.id.addWelcomeMessage);
        mainWelcomeText = v.findViewById(R.id.wcMain);

        menuView = v.findViewById(R.id.menuView);
        featuredContentParent = v.findViewById(R.id.featuredContentFragmentParent);
        View featuredTourParent = v.findViewById(R.id.featuredTourFragmentParent);
        featuredEventParent = v.findViewById(R.id.featuredEventFragmentParent);


        RelativeLayout rlPinnedMessagesHolder = v.findViewById(R.id.rlPinnedMessagesHolder);
        TextView       tvPinnedPosts          = v.findViewById(R.id.tvPinnedPosts);
        pinnedMessagesList = v.findViewById(R.id.mlPinned);

        // The handler comes from a shared getInstance. onResume and onPause forward to it only
        // once menuView has been set here.
        menuViewHandler = MenuViewHandler.getInstance(getActivity().getApplicationContext());
        menuViewHandler.init(menuView);

        recyclerView = v.findViewById(R.id.recycler_view_story);
        initStories();
        // Sets the default story label first; a translated title from the home-screen config
        // replaces it below when one exists.
        appStoryLabel.setText(String.format(getString(R.string.app_story), getString(R.string.app_name)));

        AppConfigController.getInstance(context);
        HomeScreen homeScreen = AppConfigController.getHomeScreen();
        if (homeScreen != null) {

            String appStoryText = ToolsAndFunctions.getTranslationForLanguage(getActivity(), homeScreen.getAppStoryTitle());
            String wcMessage = ToolsAndFunctions.getTranslationForLanguage(getActivity(), homeScreen.getWelcomePostsTitle());
            if (appStoryText != null) {
                appStoryLabel.setText(appStoryText);
            }
            if (wcMessage != null) {
                headerWelcomeText.setText(wcMessage);
            }
        }

        initMessageAdapters();

        if (SettingsController.getIsUserAdmin(context)) {
            addWelcomeButton.setVisibility(View.VISIBLE);
        }


        ToolsAndFunctions.updateTitleFontAsPerConfigJson(getActivity().getApplicationContext(), addWelcomeButton);
        AppConfigController.getInstance(getActivity().getApplicationContext());

        addWelcomeButton.setTypeface(AppConfigController.getHeadingTextTypeface(getActivity().getApplicationContext()));
        addWelcomeButton.setTextColor(context.getResources().getColor(R.color.white));

        styleButton(addWelcomeButton);

        // Tapping the admin button opens the create-post popover.
        addWelcomeButton.setOnClickListener(v1 -> showCreatePostPopover());
    }


    /**
     * Refreshes both featured sections. onCreateView passes an empty welcome text, and
     * loadLandingPagePosts later passes the server's text.
     */
    public final void initFeatured(String welcomeMessage) {
        initFeaturedContent(welcomeMessage);
        initFeaturedEvents();
    }

    /**
     * Shows the featured content section when the stored list is non-empty and the fragment is
     * added, and otherwise hides it and shows the plain welcome text. If the section is already
     * visible, the child fragment is reinitialised only when contentUpdated reports a change,
     * which avoids redrawing on each refresh.
     */
    public final void initFeaturedContent(String welcomeMessage) {
        List featured = SettingsController.getFeaturedContents(context);
        if (featured != null && featured.size() > 0 && isAdded()) {

            if (featuredContentParent.getVisibility() == View.VISIBLE) {

               FeaturedContentFragment fragment =

                        (FeaturedContentFragment) getChildFragmentManager().findFragmentById(R.id.featuredContentFragment);
                if (fragment.contentUpdated(featured)) {
                    fragment.init(featured, welcomeMessage, featuredContentParent);
                }
            } else {

                featuredContentParent.setVisibility(View.VISIBLE);
                mainWelcomeText.setVisibility(View.GONE);
                FeaturedContentFragment fragment = (FeaturedContentFragment) getChildFragmentManager().findFragmentById(R.id.featuredContentFragment);
                fragment.init(featured, welcomeMessage, featuredContentParent);
                // From here on mainWelcomeText points at the featured fragment's welcome view, so
                // setWelcomeMessageText writes into the featured section.
                mainWelcomeText = fragment.getWcMain();
            }
        } else {
            featuredContentParent.setVisibility(View.GONE);

            if(getView()!=null) {
                // Points mainWelcomeText back at this layout's own view, which undoes the swap
                // made when the featured section was shown. Without a view, the previous reference
                // is kept.
                mainWelcomeText = getView().findViewById(R.id.wcMain);
            }
            mainWelcomeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the featured event section and hands it the stored events when at least one exists.
     * With a null or empty list nothing changes, so the section keeps whatever visibility it had.
     */
    public final void initFeaturedEvents() {


        ToolsAndFunctions.showLogs("initFeaturedEvents");
        ArrayList featured = SettingsController.getFeaturedEvents(context);
        if (featured != null && featured.size() > 0) {
            ToolsAndFunctions.showLogs("initFeaturedEvents size >> "+featured.size());
            featuredEventParent.setVisibility(View.VISIBLE);
            FeaturedEventFragment fragment = (FeaturedEventFragment) getChildFragmentManager().findFragmentById(R.id.featuredEventFragment);
            fragment.setFeaturedEvent(featured, featuredEventParent);
        }
    }

    /**
     * Converts the avatar dimension from pixels to dp by dividing by the display density, then
     * passes that to Utils.dpToPx; for example 120 px at density 3.0 gives 40. Both adapters share
     * holdersConfig, imageLoader, senderId and the date-header padding. Only the main adapter
     * sends delete and plain click callbacks to this fragment.
     */
    public final void initMessageAdapters() {

        int imageSize = (int) (context.getResources().getDimension(R.dimen.hub_people_width_height)
                / context.getResources().getDisplayMetrics().density);
        final int connectedUserImageSize = Utils.dpToPx(imageSize, context);
        imageLoader =
                (imageView, url) -> loadUserImage(connectedUserImageSize,imageView,url);

        MessageHolders holdersConfig = new MessageHolders()
                .setIncomingHeaderConfig(CustomHeaderMessageViewHolder.class, R.layout.item_header_message)
                .setOutcomingHeaderConfig(CustomHeaderMessageViewHolder.class, R.layout.item_header_message)
                .setIncomingTextConfig(
                        CustomIncomingTextMessageViewHolder.class,
                        R.layout.item_welcome_post_message)
                .setOutcomingTextConfig(
                        CustomOutcomingTextMessageViewHolder.class,
                        R.layout.item_welcome_post_outgoing_message)
                .setIncomingImageConfig(
                        CustomIncomingImageMessageViewHolder.class,
                        R.layout.item_welcome_post_message_image)
                .setOutcomingImageConfig(
                        CustomOutcomingImageMessageViewHolder.class,
                        R.layout.item_welcome_post_outgoing_message_image)
                .setIncomingPollConfig(
                        CustomIncomingPollMessageViewHolder.class,
                        R.layout.item_incoming_poll_message)
                .setOutcomingPollConfig(
                        CustomOutcomingPollMessageViewHolder.class,
                        R.layout.item_outcoming_poll_message)
                .setIncomingFileConfig(
                        CustomIncomingFileMessageViewHolder.class,
                        R.layout.item_welcome_post_message_file)
                .setOutcomingFileConfig(
                        CustomOutcomingFileMessageViewHolder.class,
                        R.layout.item_welcome_post_outgoing_message_file);



        String senderId = SettingsController.getUserID(context);
        // The side padding of the date headers is 5 percent of the screen width: on a screen 1080
        // px wide, 1080 * 5 / 100 = 54. Integer division drops any fraction.
        int dateHeaderPaddingSide = (ToolsAndFunctions.getScreenWidth(getActivity()) * 5) / 100;

        holdersConfig.setHomeScreen(true);
        messagesAdapter =
                new MessagesListAdapter<>(
                        senderId, holdersConfig, imageLoader, dateHeaderPaddingSide);
        messagesAdapter.setOnMessageViewClickListener(this);
        messagesAdapter.setOnMessageViewDeleteClickListener(this);
        messagesAdapter.setOnMessageViewLikeClickListener(this);
        messagesAdapter.setOnMessageViewUnlikeClickListener(this);
        messagesAdapter.setOnMessageViewCommentClickListener(this);


        // A long press opens the post menu bound to this adapter, so hiding or deleting removes
        // the row from the list in which it was pressed.
        messagesAdapter.setOnMessageLongClickListener(
                new MessagesListAdapter.OnMessageLongClickListener<Message>() {
                    @Override
                    public void onMessageLongClick(Message message) {
                        showMessagePopUp(message, messagesAdapter);
                    }
                });

        messagesAdapter.setDateHeadersFormatter(this);
        messagesList.setAdapter(messagesAdapter);


        pinnedMessagesAdapter =
                new MessagesListAdapter<Message>(senderId, holdersConfig, imageLoader, dateHeaderPaddingSide);
        // The anonymous subclass gives the shared callback helper this fragment's child
        // FragmentManager and root view.
        MessageListCallbackAdapter pinnedPostsClickListeners
                = new MessageListCallbackAdapter(pinnedMessagesAdapter, context) {
            @Override
            public FragmentManager getFragmentManager() {
                return WelcomePostsFragment.this.getChildFragmentManager();
            }

            @Override
            public View getView() {
                return WelcomePostsFragment.this.getView();
            }
        };
        pinnedMessagesAdapter.setOnMessageViewLikeClickListener(pinnedPostsClickListeners);
        pinnedMessagesAdapter.setOnMessageViewUnlikeClickListener(pinnedPostsClickListeners);
        pinnedMessagesAdapter.setOnMessageViewCommentClickListener(pinnedPostsClickListeners);

        pinnedMessagesAdapter.setOnMessageLongClickListener(
                new MessagesListAdapter.OnMessageLongClickListener<Message>() {
                    @Override
                    public void onMessageLongClick(Message message) {
                        showMessagePopUp(message, pinnedMessagesAdapter);
                    }
                });

        pinnedMessagesAdapter.setDateHeadersFormatter(this);
        pinnedMessagesList.setAdapter(pinnedMessagesAdapter);
    }


    /**
     * Passes the attachment picked for a new post on to the open popover. 12356 is the code set in
     * showCreatePostPopover. Results without RESULT_OK, with other codes, or arriving after the
     * popover has gone are ignored.
     */
    @Override
    public void onActivityResultFromHome(int requestCode, int resultCode, Intent data) {

        if ((requestCode == 13435 || requestCode == 12356)
                && resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra("thumbnailPath");
            String videoPath = data.getStringExtra("editedFilePath");
            String imagePath = data.getStringExtra("imagePath");
            String pendingUploadPostId = data.getStringExtra("temporaryUserPostId");

            if (createPostPopover != null && createPostPopover.isAdded()) {
                createPostPopover.setAttachmentData(path, videoPath, imagePath, pendingUploadPostId);
            }
        }
    }

    /**
     * Builds a create-post popover that needs message text and accepts attachments, and blurs this
     * fragment's view behind it. Media submissions go to the upload service and text submissions
     * go straight to the server. Both add a local row right away.
     */
    public final void showCreatePostPopover() {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        createPostPopover = CreatePostPopoverFragment.newInstance();
        createPostPopover.setRequestCode(12356);

        createPostPopover.setAreAttachmentsSupported(true);

        createPostPopover.setAreMessagesOptional(false);
        createPostPopover.setTitleText(String.format(getString(R.string.create_welcome_post_title), getString(R.string.app_name)));
        createPostPopover.setBackgroundViewToBlur(getView());
        // Both blur callbacks are empty, so the popover's blur requests do nothing in this
        // fragment.
        createPostPopover.setInterfaceShowBlurView(new InterfaceShowBlurView() {
            @Override
            public void showBlurView() {
            }

            @Override
            public void hideBlurView() {
            }
        });

        createPostPopover.setCreatePostPopoverInterface(new CreatePostPopoverFragment.CreatePostPopoverInterface() {
            @Override
            public void removeCreatePostPopover() {
                dismissCreatePostPopover();

            }

            // A non-empty videoPath marks the item as a video, and anything else counts as a
            // photo. The entry is stored under the temporary post id, then the upload service is
            // queued with that id and the body, and the local row is added last.
            @Override
            public void onMediaItemSubmitted(String path, String videoPath, String pendingUploadPostId, String body) {
                if (!TextUtils.isEmpty(videoPath)) {
                    WelcomeContent content = new WelcomeContent(pendingUploadPostId, WelcomeContent.CONTENT_TYPE.VIDEO);
                    SettingsController.addWelcomeContentToBeUploaded(getActivity(), content);

                } else {

                    WelcomeContent content = new WelcomeContent(pendingUploadPostId, WelcomeContent.CONTENT_TYPE.PHOTO);
                    SettingsController.addWelcomeContentToBeUploaded(getActivity(), content);
                }
                Intent mServiceIntent = new Intent(getActivity(), UploadWelcomePostService.class);
                mServiceIntent.putExtra("temporaryUserpostID", pendingUploadPostId);
                mServiceIntent.putExtra("body", body);
                UploadWelcomePostService.enqueueWork(getActivity(), mServiceIntent);
                addPendingMessage(path, videoPath, pendingUploadPostId, body);
            }

            @Override
            public void textSubmitted(String body) {


                // Generated before the online check so the local row below is labelled with the
                // same temporary id whether or not a request is sent.
                String userpostId = SettingsController.generateTemporaryUserpostID();
                if (NetworkHelper.isOnline(getActivity())) {
                    // getLastLocation may return no location; the post is then sent without one.
                    Location location = SettingsController.getLastLocation(WelcomePostsFragment.this.context);
                    WelcomePostsController.getInstance().createWelcomePost(
                            SettingsController.getUserID(WelcomePostsFragment.this.context),
                            SettingsController.getAuthKey(WelcomePostsFragment.this.context),
                            SettingsController.getNetworkId(WelcomePostsFragment.this.context),
                            userpostId, location == null ? null : "" + location.getLatitude(),
                            location == null ? null : "" + location.getLongitude(),
                            body, String.valueOf(System.currentTimeMillis()), new WelcomePostsController.WelcomePostCreatedListener() {
                                @Override
                                public void onSuccess() {

                                    // On success the popover closes its own view and is then
                                    // removed from the child manager.
                                    createPostPopover.closePopup();
                                    removeCreatePostPopover();

                                }

                                @Override
                                public void onError() {
                                    ToolsAndFunctions.showToast(WelcomePostsFragment.this.context, getString(R.string.hub_broadcast_failed_message));
                                    createPostPopover.hideProgressView();
                                }
                            });
                } else {
                    ToolsAndFunctions.showInfoPopup(getActivity(), ToolsAndFunctions.getHexColorBar(), SweetAlertDialog.WARNING_TYPE,
                            getString(R.string.check_internet_connection), new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {

                            createPostPopover.hideProgressView();
                        }
                    });
                }
                // The local row is appended in both the online and offline paths, including after
                // the no-connection popup.
                ArrayList<Message> temp = new ArrayList<>();
                temp.add(new Message(userpostId, currentUser, body));
                messagesAdapter.deleteById(headerId);
                messagesAdapter.addToEnd(temp, true);


            }
        });
        // Replacing into the placeholder with a back-stack entry lets Back remove the popover.
        // commitAllowingStateLoss lets the transaction run after state has been saved, but such a
        // change is not kept when state is restored.
        fragmentTransaction.replace(R.id.placeholder, createPostPopover, createPostPopover.getClass().getSimpleName());
        fragmentTransaction.addToBackStack(createPostPopover.getClass().getSimpleName());
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Rebuilds the whole main list: pinned posts first, each flagged as pinned, then regular
     * posts. A post is skipped if it is deleted or its id is on the hidden list. The hidden check
     * uses userpostId when that is non-empty and the temporary id otherwise, so a post with
     * neither id is never filtered as hidden. The adapter is cleared, refilled and scrolled to its
     * last item.
     */
    public final void updateMessages(ArrayList<WelcomePostsModel.Message> messages, ArrayList<WelcomePostsModel.Message> pinnedMessagesList) {

        messageList = new ArrayList<>();
        User user = new User(SettingsController.getUserID(context), SettingsController.getUserName(context), SettingsController.getProfilePicURL(context), false, SettingsController.getCompany(context));

        if (pinnedMessagesList != null) {
            for (WelcomePostsModel.Message message : pinnedMessagesList) {
                if (message.getUserpostId() != null && message.getUserpostId().length() > 0
                        ? SettingsController.isPostHidden(context, message.getUserpostId())
                        : (message.getTemporaryUserpostId() != null && message.getTemporaryUserpostId().length() > 0 && SettingsController.isPostHidden(context, message.getTemporaryUserpostId()))) {
                    continue;
                }
                if(message.isDeleted()){
                    continue;
                }
                message.setIsPinned(true);
                messageList.add(toMessage(message));
            }
        }


        for (WelcomePostsModel.Message message : messages) {
            if (message.getUserpostId() != null && message.getUserpostId().length() > 0
                    ? SettingsController.isPostHidden(context, message.getUserpostId())
                    : (message.getTemporaryUserpostId() != null && message.getTemporaryUserpostId().length() > 0 && SettingsController.isPostHidden(context, message.getTemporaryUserpostId()))) {
                continue;
            }
            if(message.isDeleted()){
                continue;
            }
            messageList.add(toMessage(message));
        }


        messagesAdapter.clear();
        messagesAdapter.addToEnd(messageList, true);
        messagesAdapter.notifyDataSetChanged();
        messagesList.scrollToPosition(messagesAdapter.getItemCount() - 1);
    }

    /**
     * Turns a server or cached model into an adapter Message. datetime holds epoch milliseconds,
     * so "5000" becomes five seconds after the epoch. A null or empty datetime falls back to the
     * current time. Any other non-numeric text makes Long.parseLong throw NumberFormatException.
     */
    public final Message toMessage(WelcomePostsModel.Message message) {
        Date date;
        if (message.getDatetime() != null) {
            if (message.getDatetime().equalsIgnoreCase("")) {
                date = new Date();
            } else {
                date = new Date(Long.parseLong(message.getDatetime()));
            }
        } else {
            date = new Date();
        }


        // A data_type of 1 marks the signed-in user's own post, which is drawn with the stored
        // profile and title. Any other value, or none, uses postedBy when present and otherwise
        // the flat user fields, which carry no company. Integer.parseInt throws for non-numeric
        // data_type text.
        User user;
        if (message.getData_type() != null) {
            if (Integer.parseInt(message.getData_type()) == 1) {

                 user = new User(SettingsController.getUserID(context), SettingsController.getUserName(context), SettingsController.getProfilePicURL(context), false, SettingsController.getCompany(context));
                user.setCompanyTitle(SettingsController.getTitle(context));


            } else {

                if(message.getPostedBy() != null) {
                    user = new User(message.getPostedBy().getUserId(), message.getPostedBy().getUserName(), message.getPostedBy().getProfilePicUrl(), false, message.getPostedBy().getCompanyName());
                    user.setCompanyTitle(message.getPostedBy().getTitle());
                } else {
                    user = new User(message.getUserId(), message.getUserName(), message.getProfilePicUrl(), false);


                }

            }
        } else {

            if(message.getPostedBy() != null) {
                user = new User(message.getPostedBy().getUserId(), message.getPostedBy().getUserName(), message.getPostedBy().getProfilePicUrl(), false, message.getPostedBy().getCompanyName());
                user.setCompanyTitle(message.getPostedBy().getTitle());
            } else {
                user = new User(message.getUserId(), message.getUserName(), message.getProfilePicUrl(), false);

            }
        }



        Message chatMessage = new Message(message.getUserpostId(), message.getBody(), user, date);


        // A photo URL takes precedence over a video URL, and in either case the thumbnail becomes
        // the row image. A file attachment is added separately and uses the body as its
        // description.
        if (message.getPhotoUrl() != null && message.getPhotoUrl().length() > 0) {
            chatMessage.setUrl(message.getPhotoUrl());
            chatMessage.setStoryImage(true);
            chatMessage.setImage(new Message.Image(message.getThumbnailURL()));
        } else if (message.getVideoUrl() != null && message.getVideoUrl().length() > 0) {
            chatMessage.setUrl(message.getVideoUrl());
            chatMessage.setStoryVideo(true);
            chatMessage.setImage(new Message.Image(message.getThumbnailURL()));
        }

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
        // A missing high-priority flag counts as false.
        chatMessage.setHighPriority(message.getHighpriority() != null ? message.getHighpriority() : false);
        chatMessage.setCommunity(message.getCommunity());


        if(message.getReaction() != null){
            chatMessage.setReaction(message.getReaction());
        }

        if(message.getReplies() != null){
            chatMessage.setReplies(message.getReplies());
        }

        // Rows built from server or cached data are marked not local, while addPendingMessage
        // marks its rows local.
        chatMessage.setLocalUri(false);
        return chatMessage;
    }

    /**
     * Reads the cached posts, pinned posts and welcome text on a background executor, and applies
     * them on the UI thread only while an activity is still attached. The fields are written on
     * the background thread before the UI runnable reads them.
     */
    public final void loadWelcomePostsFromCache() {

        DefaultExecutorSupplier.getInstance().forBackgroundTasks()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        welcomePosts = SettingsController.getWelcomePosts(context);
                        pinnedPosts = SettingsController.getPinnedPosts(context);
                        welcomeMessage = SettingsController.getWelcomeMessage(context);
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    progressBar.setVisibility(View.GONE);
                                    setWelcomeMessageText();
                                    // With nothing cached, both fields become empty lists and the
                                    // adapter is left alone; otherwise the list is rebuilt from
                                    // the cache.
                                    if (welcomePosts == null && pinnedPosts==null) {
                                        pinnedPosts = new ArrayList<>();
                                        welcomePosts = new ArrayList<>();
                                    } else {

                                        updateMessages(welcomePosts,pinnedPosts);
                                    }
                                }
                            });
                        }
                    }
                });
    }




    /**
     * Gives the button the heading typeface and a rounded GradientDrawable in the theme's primary
     * colour. The radius is the sell_all_btn_radius dimension truncated to whole pixels.
     */
    public final void styleButton(TextView button) {

        GradientDrawable shape = new GradientDrawable();
        int cornerRadius = (int) context.getResources().getDimension(R.dimen.sell_all_btn_radius);
        button.setTypeface(AppConfigController.getHeadingTextTypeface(context));

        shape.setCornerRadius(cornerRadius);
        AppConfigController.getInstance(context);
        shape.setColor(Color.parseColor(AppConfigController.getThemePrimaryColor()));

        button.setBackground(shape);
    }

    /**
     * Needs rootLayout, which is why initViews calls this right after finding the root view.
     */
    public final void applyBackground() {

        AppConfigController.getInstance(context);
        rootLayout.setBackground(ToolsAndFunctions.createBackgroundDrawable(AppConfigController.getWelcomeBackgroundColors()));
    }



    /**
     * Android calls onAttach before onCreate, so the context is ready when onCreate registers the
     * upload receiver.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    /**
     * menuView is set in initViews right before menuViewHandler is fetched, so this check also
     * keeps the handler from being used before the views exist.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(menuView!=null) {
            menuViewHandler.onResume();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if(menuView!=null) {
            menuViewHandler.onPause();
        }
    }

    /**
     * Sets both post lists to null so the loads started in onViewCreated fill them again, and
     * builds currentUser from the stored profile for local rows. Then it wires the views, reads
     * cached stories and sets up the featured sections with an empty welcome text.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_menu_welcome_posts, container, false);
        welcomePosts = null;
        pinnedPosts = null;
        currentUser = new User(SettingsController.getUserID(context), SettingsController.getUserName(context), SettingsController.getProfilePicURL(context), false, SettingsController.getCompany(context));
        currentUser.setCompanyTitle(SettingsController.getTitle(context));

        initViews(v);
        loadDiscoverStories();
        initFeatured("");

        return v;
    }

    /**
     * Removes every cached welcome post whose id matches postId, ignoring case; posts with no
     * server id are kept. It then saves the list and asks the server to delete the post. All three
     * server callbacks are empty, so no local state changes on success, error or delete.
     */
    public final void deletePost(String postId) {
        for (Iterator<WelcomePostsModel.Message> iterator = welcomePosts.iterator(); iterator.hasNext(); ) {
            WelcomePostsModel.Message message = iterator.next();
            if(message.getUserpostId() != null && message.getUserpostId().equalsIgnoreCase(postId))
            {
                iterator.remove();
            }
        }
        SettingsController.saveWelcomePosts(context, welcomePosts);
        WelcomePostsController.getInstance().deleteWelcomePost(SettingsController.getUserID(context),
                SettingsController.getAuthKey(context),
                SettingsController.getNetworkId(context),
                postId,
                new WelcomePostsController.WelcomePostsListener() {
                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onSuccess(ArrayList<WelcomePostsModel.Message> welcomePostsModel, String welcomeMessage) {

                    }

                    @Override
                    public void onDeleted() {

                    }
                });
    }

    /**
     * Reads cached discover data on a background executor. Only if it holds at least one app story
     * and an activity is still attached are the stories passed to updateStories on the UI thread.
     */
    public final void loadDiscoverStories() {

        DefaultExecutorSupplier.getInstance().forBackgroundTasks()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        DiscoverData data = SettingsController.getDiscoverData(context);
                        if (getActivity() != null && data != null) {
                            if (data.getAppStories() != null && data.getAppStories().size() > 0) {

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (data != null) {
                                            updateStories(data.getAppStories());
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
    }

    /**
     * Places a RetryFragment in the placeholder with this fragment as its listener, so
     * retryClicked reloads the posts. Unlike the create-post popover it gets no back-stack entry,
     * and nothing happens when the fragment is not added.
     */
    public final void showRetryView() {

        if (isAdded() && getChildFragmentManager() != null) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            retryFragment = new RetryFragment();
            retryFragment.setRetryMessage(getString(R.string.error_no_welcome_messages));
            retryFragment.setRetryListener(this);
            fragmentTransaction.replace(R.id.placeholder, retryFragment, retryFragment.getClass().getSimpleName());
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Fetches posts, pinned posts, stories and the welcome text from the server starting at offset
     * "0". Each part is applied only when it differs from what is already held.
     */
    public final void loadLandingPagePosts() {
        WelcomePostsController.getInstance().getLandingPagePosts(context, SettingsController.getUserID(context),
                SettingsController.getAuthKey(context),
                SettingsController.getNetworkId(context), "0", new WelcomePostsController.LandingPostListener() {
                    @Override
                    public void onError() {
                        progressBar.setVisibility(View.GONE);
                        // The retry screen appears only when nothing is on screen; when posts are
                        // already shown, a failed refresh only hides the spinner.
                        if (messageList == null || messageList.size() <= 0) {

                            showRetryView();
                            if (retryFragment != null && retryFragment.isAdded()) {
                                retryFragment.error();
                            }
                        }
                    }

                    @Override
                    public void onSuccess(ArrayList<WelcomePostsModel.Message> welcomePosts, ArrayList<WelcomePostsModel.Message> pinnedPosts, ArrayList<HubStory> stories,String welcomeMessage) {
                        if (welcomePosts != null) {

                            // Gson serialises both lists so they can be compared by content. On
                            // the first load the old field is null and serialises to "null", so
                            // any returned list counts as changed and the screen is filled.
                            String oldJson = new Gson().toJson(WelcomePostsFragment.this.welcomePosts);
                            String newJson = new Gson().toJson(welcomePosts);
                            WelcomePostsFragment.this.welcomeMessage = welcomeMessage;
                            // Runs on every success that includes a post list, even when the posts
                            // are unchanged, so the featured sections and welcome text are
                            // refreshed each time.
                            initFeatured(WelcomePostsFragment.this.welcomeMessage);

                            if (!newJson.equals(oldJson)) {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Both fields are assigned inside the UI runnable, so
                                            // the held lists and the rendered list change together
                                            // on the UI thread.
                                            WelcomePostsFragment.this.welcomePosts = welcomePosts;
                                            WelcomePostsFragment.this.pinnedPosts = pinnedPosts;
                                            updateMessages(WelcomePostsFragment.this.welcomePosts, WelcomePostsFragment.this.pinnedPosts);
                                            if(retryFragment!=null && retryFragment.isAdded()){
                                                removeRetryFragment();
                                            }
                                        }
                                    });
                                }
                            }
                        }

                        // A null story list ends the callback. Otherwise stories are compared by
                        // JSON in the same way and replaced on the UI thread only when they
                        // differ.
                        if (stories == null) {
                            return;
                        }
                        String oldStories = new Gson().toJson(WelcomePostsFragment.this.stories);
                        String newStories = new Gson().toJson(stories);
                        if (!oldStories.equals(newStories) && getActivity() != null) {

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    WelcomePostsFragment.this.stories = stories;
                                    updateStories(WelcomePostsFragment.this.stories);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Each time the page becomes visible, this registers for post events, shows cached posts and
     * refreshes from the server when online. It then clears this channel's pending notifications,
     * since the posts are now on screen.
     */
    @Override
    public void onFragmentAppearedInViewPager() {
        super.onFragmentAppearedInViewPager();

        // The check avoids a second registration, for which EventBus throws EventBusException;
        // onViewCreated may have registered already.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (context != null) {
            loadWelcomePostsFromCache();
            if(NetworkHelper.isOnline(context)){
                loadLandingPagePosts();
            }
            NotificationHandler.removeNotificationsForThisChannel(context, "com_g_hubbub_welcome_posts");
        }

    }

    /**
     * While the page is hidden, pushed posts are not delivered to this fragment.
     */
    @Override
    public void onFragmentDisappearedInViewPager() {
        super.onFragmentDisappearedInViewPager();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles the two upload actions registered in onCreate. Both branches find the pending row by
     * the temporary id sent as dummyUserPostId.
     */
    public BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase("broadcast_welcome_file_upload_success")) {
                String userPostId = intent.getExtras().getString("user_post_id");

                String thumbnailURL = intent.getExtras().getString("thumbnail");
                String downloadURL = intent.getExtras().getString("downloadUrl");
                String body = intent.getExtras().getString("body");
                String id = intent.getExtras().getString("dummyUserPostId");
                // The replacement row carries the server post id and remote URLs, and update(id,
                // ...) puts it in place of the row keyed by the temporary id.
                Message messageToUpdate = new Message(userPostId, currentUser, body);
                messageToUpdate.setImage(new Message.Image(thumbnailURL));
                messageToUpdate.setLocalUri(false);
                messageToUpdate.setUrl(downloadURL);
                messagesAdapter.update(id, messageToUpdate);


                // isImage is the media type of the upload this broadcast belongs to: true for a
                // photo and false for a video. It decides whether the downloaded URL is stored as
                // a photo or a video.
                if (intent.getExtras().getBoolean("isImage")) {

                    // Cached posts are matched by temporary id and given the real id and URLs, and
                    // the list is saved so a later cache load shows the uploaded version.
                    for (WelcomePostsModel.Message message : welcomePosts) {
                        if (id.equalsIgnoreCase(message.getTemporaryUserpostId())) {
                            message.setUserpostId(userPostId);
                            message.setThumbnailURL(thumbnailURL);
                            message.setPhotoUrl(downloadURL);
                        }
                    }

                    messageToUpdate.setStoryImage(true);
                    SettingsController.saveWelcomePosts(WelcomePostsFragment.this.context, welcomePosts);

                } else {

                    for (WelcomePostsModel.Message message : welcomePosts) {
                        if (id.equalsIgnoreCase(message.getTemporaryUserpostId())) {
                            message.setUserpostId(userPostId);
                            message.setThumbnailURL(thumbnailURL);
                            message.setVideoUrl(downloadURL);
                        }
                    }

                    messageToUpdate.setStoryVideo(true);
                    SettingsController.saveWelcomePosts(WelcomePostsFragment.this.context, welcomePosts);

                }


            } else if (intent.getAction().equalsIgnoreCase("broadcast_welcome_file_upload_failure")) {
                String thumbnailURL = intent.getExtras().getString("thumbnail");
                String temporaryUserPostId = intent.getExtras().getString("dummyUserPostId");
                boolean isImage = intent.getExtras().getBoolean("isImage");

                // On failure the row shows the locally stored file again, flagged as failed. The
                // path comes from the private-message local content helper, keyed by the same
                // temporary id and media type.
                String mUri;
                if (isImage) {
                    mUri = SettingsController.getPathForPMLocalContent(temporaryUserPostId, PrivateMessageContent.CONTENT_TYPE.PHOTO);

                } else {
                    mUri = SettingsController.getPathForPMLocalContent(temporaryUserPostId, PrivateMessageContent.CONTENT_TYPE.VIDEO);
                }

                Message message = new Message(temporaryUserPostId, currentUser, null);
                message.setImage(new Message.Image(mUri));
                message.setHasMediaUploadFailed(true);
                message.setStoryImage(isImage);
                message.setUrl(mUri);
                messagesAdapter.update(temporaryUserPostId, message);


                // The failed flag is set on the cached models only in memory; this branch does not
                // save welcomePosts.
                for (WelcomePostsModel.Message welcomePostsMessage : welcomePosts) {
                    if (welcomePostsMessage.getTemporaryUserpostId() != null && temporaryUserPostId != null && welcomePostsMessage.getTemporaryUserpostId().equalsIgnoreCase(temporaryUserPostId)) {
                        welcomePostsMessage.setHasMediaUploadFailed(true);
                    }
                }
            }
        }
    };

    /**
     * Writes into whichever view mainWelcomeText points at, the featured section's or this
     * layout's own, as chosen in initFeaturedContent.
     */
    public final void setWelcomeMessageText() {
        mainWelcomeText.setText(welcomeMessage);

    }

    /**
     * progressBar is bound in initViews during onCreateView, so it exists here. The cache load or
     * a failed server load hides it again.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar.setVisibility(View.VISIBLE);
        loadWelcomePostsFromCache();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if(NetworkHelper.isOnline(context)){
            loadLandingPagePosts();
        }
    }

    /**
     * Shows a just-submitted upload at once as a local row keyed by the temporary id, then adds a
     * matching model to welcomePosts and saves it so the upload receiver can later find it by that
     * id. path is checked first, so an item with both paths counts as a photo, and with neither
     * path nothing happens.
     */
    public final void addPendingMessage(String path, String videoPath, String pendingUploadPostId, String body) {

        if (path != null) {
            final ArrayList<Message> tempMessages = new ArrayList<>();
            Message tempMessage = new Message(pendingUploadPostId, currentUser, body);
            tempMessage.setImage(new Message.Image(path));
            tempMessage.setLocalUri(true);

            hasLocalUpload = true;
            if (messageList != null) {
                messageList.add(tempMessage);
            }
            tempMessages.add(tempMessage);
            messagesAdapter.deleteById(headerId);
            messagesAdapter.addToEnd(tempMessages, true);
            // The cache update runs on the UI thread, like the other changes of welcomePosts, and
            // exceptions are only logged. The row already shown in the adapter stays visible even
            // if saving fails, for example when welcomePosts is still null.
            DefaultExecutorSupplier.getInstance().forMainThreadTasks()
                    .execute(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                // Following the constructor order used in onEvent, the local path
                                // fills both the thumbnail and photo slots, the video slot stays
                                // empty and the body is passed as an empty string.
                                WelcomePostsModel.Message pendingPost = new WelcomePostsModel.Message(currentUser.getId(),
                                        currentUser.getName(), currentUser.getAvatar(), pendingUploadPostId, "",
                                        String.valueOf(System.currentTimeMillis()), path, path, "");
                                pendingPost.setPostedBy(new PostedByModel(currentUser.getId(), currentUser.getAvatar(), currentUser.getName(), currentUser.getCompanyName()));


                                welcomePosts.add(pendingPost);
                                SettingsController.saveWelcomePosts(WelcomePostsFragment.this.context, welcomePosts);
                            } catch (Exception e) {
                                Log.d(logTag, "" + e.getMessage());
                            }
                        }
                    });

        } else if (videoPath != null) {


            final ArrayList<Message> tempMessages = new ArrayList<>();
            Message tempMessage = new Message(pendingUploadPostId, currentUser, body);
            tempMessage.setImage(new Message.Image(path));
            tempMessage.setLocalUri(true);

            // False marks the most recent pending upload as a video.
            hasLocalUpload = false;
            if (messageList != null) {
                messageList.add(tempMessage);
            }
            tempMessages.add(tempMessage);
            messagesAdapter.deleteById(headerId);
            messagesAdapter.addToEnd(tempMessages, true);
            DefaultExecutorSupplier.getInstance().forMainThreadTasks()
                    .execute(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                // Here the thumbnail and photo slots stay empty and videoPath
                                // fills the video slot.
                                WelcomePostsModel.Message pendingPost = new WelcomePostsModel.Message(currentUser.getId(),
                                        currentUser.getName(), currentUser.getAvatar(), pendingUploadPostId, "",
                                        String.valueOf(System.currentTimeMillis()), "", "", videoPath);
                                pendingPost.setPostedBy(new PostedByModel(currentUser.getId(), currentUser.getAvatar(), currentUser.getName(), currentUser.getCompanyName()));

                                welcomePosts.add(pendingPost);
                                SettingsController.saveWelcomePosts(WelcomePostsFragment.this.context, welcomePosts);
                            } catch (Exception e) {
                                Log.d(logTag, "" + e.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * Registers uploadReceiver for both upload actions from onCreate to onDestroy rather than per
     * visibility, so uploads that finish while the page is hidden still update the list. The
     * context was already set in onAttach.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter lf = new IntentFilter();
        lf.addAction("broadcast_welcome_file_upload_success");
        lf.addAction("broadcast_welcome_file_upload_failure");

        LocalBroadcastManager.getInstance(context).registerReceiver(uploadReceiver, lf);

    }

    /**
     * Undoes the registrations made in onCreate and for EventBus.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(uploadReceiver);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onMessageViewDeleteClick(View view, IMessage message) {
        // The id is captured before the row is removed. The server delete and cache update run
        // after this on the UI thread, while the row is removed at once.
        String deletedMessageUserPostId = message.getId();
        DefaultExecutorSupplier.getInstance().forMainThreadTasks()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        deletePost(deletedMessageUserPostId);

                    }
                });

        // The cast relies on both adapters being typed for Message.
        Message messageToDelete = (Message) message;
        messagesAdapter.delete(messageToDelete);
    }

    /**
     * Changes the row before the request is sent: a count of 4 becomes 5 and the liked state is
     * set. Both listener callbacks are empty, so the row keeps the change whatever the server
     * answers.
     */
    @Override
    public void onMessageViewLikeClick(View view, IMessage message) {

        Log.d(logTag, "Message Liked");

        Message likedMessage = (Message) message;
        likedMessage.setLiked(true);
        likedMessage.setLikes(message.getLikeCount() + 1);
        messagesAdapter.update(likedMessage);
        LikePostController.getInstance().likePost(context, likedMessage.getUserPostId(),
                new LikePostController.LikePostListener() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });

    }

    /**
     * Mirrors the like handler: a count of 4 becomes 3 and the liked state is cleared before the
     * request, and neither outcome changes the row afterwards.
     */
    @Override
    public void onMessageViewUnlikeClick(View view, IMessage message) {

        Log.d(logTag, "Message Liked");

        Message likedMessage = (Message) message;
        likedMessage.setLiked(false);
        likedMessage.setLikes(message.getLikeCount() - 1);
        messagesAdapter.update(likedMessage);
        LikePostController.getInstance().unlikePost(context, likedMessage.getUserPostId(),
                new LikePostController.LikePostListener() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });

    }

    /**
     * Opens the replies sheet for the tapped post on the child fragment manager.
     */
    @Override
    public void onMessageViewCommentClick(View view, IMessage message) {
        Log.d(logTag, "Message Commented");
        Message originalMessage = (Message) message;
        RepliesToPostFragment fragment = RepliesToPostFragment.newInstance();
        fragment.setOriginalMessage(originalMessage);
        fragment.show(getChildFragmentManager(),"replies_to_post_fragment");
    }

    /**
     * A tap can do two independent things. A file attachment is opened or downloaded, and a
     * non-empty media URL opens the story viewer. A post with both does both.
     */
    @Override
    public void onMessageViewClick(View view, IMessage message) {

        int versionCode = Build.VERSION.SDK_INT;
        Message clickedMessage = (Message) message;
        if (clickedMessage.getFile() != null) {

            fileUrl = clickedMessage.getFile().getFileUrl();
            fileDescription = clickedMessage.getFile().getFileDescription();

            // The PDF test is a case-sensitive suffix check on the URL, so "report.PDF", or a URL
            // with a query string after .pdf, takes the download path instead.
            if (fileUrl.endsWith("pdf")) {

                // From Lollipop on, PDFs open in the in-app renderer. Older devices hand the URL
                // to any installed viewer, and if there is none the exception is ignored and
                // nothing opens.
                if (versionCode >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent = new Intent(context, PdfRendererActivity.class);
                    intent.putExtra("pdfUrl", fileUrl);
                    intent.putExtra("pdfName", fileDescription);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fileUrl));
                    try {

                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {

                    }
                }
            } else {

                // Runtime storage permission applies only from Marshmallow on; below it the
                // download starts directly. Without the permission, the download waits for
                // onRequestPermissionsResult.
                if (versionCode >= Build.VERSION_CODES.M) {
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

        // Builds a one-item story list and opens the viewer at index 0. isStoryImage picks photo
        // or video, so any URL not flagged as a photo is passed as a video.
        if (clickedMessage.getUrl() != null && clickedMessage.getUrl().length() > 0) {
            HubStory story = new HubStory();

            if (clickedMessage.isStoryImage()) {
                story.setPhotoUrl(clickedMessage.getUrl());
            } else {
                story.setVideoUrl(clickedMessage.getUrl());
            }
            story.setThumbnail(clickedMessage.getImageUrl());
            story.setBody(clickedMessage.getText());
            story.setIsLiked(clickedMessage.isLiked());
            story.setUserpostId(clickedMessage.getUserPostId());
            story.setProfilePicUrl(clickedMessage.getUser().getAvatar());
            story.setStoryVideo(clickedMessage.isStoryVideo());

            if (clickedMessage.getLikeCount() != null) {
                story.setLikes(clickedMessage.getLikeCount());
            }

            if (clickedMessage.getCommentCount() != null) {
                story.setPosts(clickedMessage.getCommentCount());
            }

            story.setUserName(clickedMessage.getUser().getName());

            if (!TextUtils.isEmpty(clickedMessage.getUser().getCompanyName())) {

                story.setCompanyName(clickedMessage.getUser().getCompanyName());
            }



            // When both counts are null, the viewer is told to disable likes and comments.
            if(clickedMessage.getLikeCount() == null && clickedMessage.getCommentCount()==null){

                story.setLikesAndCommentsDisabled(true);
            }


            ArrayList<HubStory> hubStories = new ArrayList<>();
            hubStories.add(story);
            Intent intent = new Intent(context, ViewStoryActivity.class);
            ToolsAndFunctions.setTag(intent,"News");
            intent.putExtra("startIndex", 0);
            intent.putParcelableArrayListExtra("hubStories", hubStories);
            startActivity(intent);
        }
    }

    /**
     * Sticky delivery means a post pushed before registration still arrives once the page
     * registers. The notification is rebuilt as a model, converted like any server post and
     * appended to the end of the main list.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(NotificationWelcomePost notificationWelcomePost) {
        WelcomePostsModel.Message m = new WelcomePostsModel.Message(notificationWelcomePost.getUserId(),
                notificationWelcomePost.getUserName(),
                notificationWelcomePost.getProfilePicUrl(),
                notificationWelcomePost.getUserpostId(),
                notificationWelcomePost.getBody(),
                String.valueOf(notificationWelcomePost.getDatetime()),
                notificationWelcomePost.getThumbnail(),
                notificationWelcomePost.getPhotoUrl(),
                notificationWelcomePost.getVideoUrl());
        Message messageToAdd = toMessage(m);
        ArrayList<Message> localMessages = new ArrayList<>();
        localMessages.add(messageToAdd);
        // The row with headerId is removed before appending, as the other single-post paths do.
        messagesAdapter.deleteById(headerId);
        if(messagesAdapter != null) {
            messagesAdapter.addToEnd(localMessages, true);
        }


        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // This handler already runs on the main thread, where runOnUiThread executes
                    // the refresh at once.
                    messagesAdapter.notifyDataSetChanged();
                }
            });
        }

        // The cancel call sits in a try block because EventBus throws EventBusException when it
        // cannot cancel delivery from this subscriber; the exception is ignored.
        try {

            EventBus.getDefault().cancelEventDelivery(notificationWelcomePost);
        } catch (EventBusException e) {
        }
    }

    /**
     * Ignores null or empty lists, so an empty result never clears stories already shown. Before
     * initStories has created storyAdapter, only the field is replaced.
     */
    public final void updateStories(ArrayList<HubStory> storyList) {

        if (storyList == null || storyList.size() <= 0) {
            return;
        }

        storyLayout.setVisibility(View.VISIBLE);
        stories = storyList;
        if (storyAdapter != null)
            storyAdapter.updateStoryList(storyList, true);

    }

    /**
     * Date headers read "today" or "yesterday" from string resources for those days, and a
     * day-month-year string otherwise.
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
     * Created in initStories over the stories list held at that moment; updateStories and
     * refreshStoryAdapter hand it later lists.
     */
    public HubStoryAdapter storyAdapter;

    /**
     * Sets up the horizontal story strip with spacing between and beside items. Admins always see
     * the strip and an add-story button that opens the media picker. Other users see the strip
     * only if stories already exist at this point. updateStories shows it later once stories
     * arrive.
     */
    public final void initStories() {
        LinearLayoutManager llm = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(llm);
        int spacingBetweenStories = (int) context.getResources().getDimension(R.dimen.story_spacing_);
        int spacingOnSideOfStories = (int) context.getResources().getDimension(R.dimen.menu_side_spacing);
        recyclerView.addItemDecoration(new SpaceItemDecoration(spacingBetweenStories, spacingOnSideOfStories));
        storyAdapter = new HubStoryAdapter(context, stories, true, false);

        if (SettingsController.getIsUserAdmin(context)) {

            storyLayout.setVisibility(View.VISIBLE);
            addStoryButton.setVisibility(View.VISIBLE);
            ToolsAndFunctions.updateTitleFontAsPerConfigJson(getActivity().getApplicationContext(), addStoryButton);
            AppConfigController.getInstance(getActivity().getApplicationContext());

            addStoryButton.setTypeface(AppConfigController.getHeadingTextTypeface(getActivity().getApplicationContext()));
            addStoryButton.setTextColor(context.getResources().getColor(R.color.white));

            styleButton(addStoryButton);

            addStoryButton.setOnClickListener(new View.OnClickListener() {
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

        storyAdapter.setListener(new HubStoryAdapter.OnHubStoryItemClickListener() {
            @Override
            public void onHubStoryItemClick(View v, int position) {
                String storyClickedUserPostId = stories.get(position).getUserpostId();
                if (stories != null && stories.size() > 0 && position < stories.size()) {

                    if (stories != null && stories.size() > 0) {

                        // The clicked story's index is looked up again by id, and when ids repeat
                        // the last match wins: ids [a, b, a] clicked at 0 start the viewer at
                        // index 2.
                        int positionOfClickedStory = 0;
                        for (int i = 0; i < stories.size(); i++) {
                            if (storyClickedUserPostId.equalsIgnoreCase(stories.get(i).getUserpostId())) {
                                positionOfClickedStory = i;
                            }
                        }

                        Intent intent = new Intent(WelcomePostsFragment.this.context, ViewStoryActivity.class);
                        ToolsAndFunctions.setTag(intent,"Story");
                        intent.putExtra("startIndex", positionOfClickedStory);
                        intent.putParcelableArrayListExtra("hubStories", stories);
                        intent.putExtra("HUB_NAME", "");
                        WelcomePostsFragment.this.startActivity(intent);
                    }
                }

            }

            @Override
            public void onHubStoryDeleteClick(View view, int position) {

            }
        });

        recyclerView.setAdapter(storyAdapter);
    }


    /**
     * Sends the pin flag for the post; pinFlagOn or pinFlagOff is chosen by showMessagePopUp. On
     * success it reloads landing posts, which redraw the list only if the returned JSON differs.
     */
    public final void pinMessage(Message messageToPin, int flagOn) {
        LikePostController.getInstance().pinUnPinMessageHome(context, messageToPin.getUserPostId(), flagOn, new LikePostController.LikePostListener() {
            @Override
            public void onSuccess() {
                loadLandingPagePosts();
            }

            @Override
            public void onError() {
                ToolsAndFunctions.showSmallToast(context, "Failed to report the message!");
            }
        });
    }

    /**
     * Adds the server id to the hidden list so updateMessages skips the post on every later
     * rebuild. A post without a server id is removed from the adapter only, and nothing is
     * recorded for it.
     */
    public final void hidePost(Message messageToHide, MessagesListAdapter<Message> adapter) {
        String userPostId = messageToHide.getUserPostId();
        if (userPostId != null) {
            SettingsController.addToHiddenPostsList(context, userPostId);
        }
        adapter.delete(messageToHide);
    }


    /**
     * Builds the long-press menu for one post. Pin is offered to admins or staff and delete only
     * to admins, both only for posts with a server id, while reactions and add-reply are always
     * enabled. Every action works on the adapter passed in.
     */
    public final void showMessagePopUp(Message messageToInspect, MessagesListAdapter<Message> adapter) {


        if (messageToInspect != null) {
            boolean showPinOption = (!TextUtils.isEmpty(messageToInspect.getUserPostId())) && (SettingsController.getIsUserAdmin(context) || SettingsController.getIsUserStaff(context));

            messagePopUpMenu = MessagePopUpMenuFragment.newInstance();
            messagePopUpMenu.setCanDeletePost(SettingsController.getIsUserAdmin(context) && !TextUtils.isEmpty(messageToInspect.getUserPostId()));
            messagePopUpMenu.hideShowPin(showPinOption, messageToInspect.isPinned());
            messagePopUpMenu.isEmojiEnable(true,messageToInspect.getReaction());
            messagePopUpMenu.isAddReplyVisible(true);
            messagePopUpMenu.setInterfaceMessagePopUpMenu(new MessagePopUpMenuFragment.InterfaceMessagePopUpMenu() {
                @Override
                public void onForwardPost() {
                }

                @Override
                public void onHidePost() {
                    // Pinned posts cannot be hidden from this menu; the request is ignored.
                    if(messageToInspect.isPinned()){
                        return;
                    }
                    hidePost(messageToInspect,adapter);
                }

                @Override
                public void onReportPost() {
                    if (NetworkHelper.isOnline(getActivity())) {
                        reportPost(messageToInspect);
                    } else {

                        ToolsAndFunctions.showInfoPopup(getActivity(), ToolsAndFunctions.getHexColorBar(), SweetAlertDialog.WARNING_TYPE,
                                getString(R.string.check_internet_connection), new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {

                            }
                        });
                    }
                }

                @Override
                public void onDeletePost() {

                    // deletePost edits the cached regular list and calls the server, and the row
                    // is removed from the adapter the menu was opened from.
                    String userPostId = messageToInspect.getUserPostId();
                    deletePost(userPostId);
                    adapter.delete(messageToInspect);


                }

                @Override
                public void onCopyPost() {
                    SettingsController.copyToClipboard(getActivity(), messageToInspect.getText());
                }

                @Override
                public void onPinUnpin() {
                    // Toggles the state: a pinned post is sent pinFlagOff and an unpinned one
                    // pinFlagOn.
                    if (messageToInspect.isPinned()) {
                        pinMessage(messageToInspect, pinFlagOff);

                    } else {
                        pinMessage(messageToInspect, pinFlagOn);
                    }
                }

                @Override
                public void onEmojiSelected(String emojiName,String emojiString) {
                }

                @Override
                public void onShowReplies() {
                   // Replies need a server id, so a pending local post does not open the sheet.
                   if(TextUtils.isEmpty(messageToInspect.getUserPostId())){
                       return;
                   }
                   RepliesToPostFragment repliesToPostFragment = RepliesToPostFragment.newInstance();
                   repliesToPostFragment.setOriginalMessage(messageToInspect);
                   repliesToPostFragment.show(getChildFragmentManager(),"");
                }
            });

            messagePopUpMenu.show(getChildFragmentManager(), MessagePopUpMenuFragment.class.getSimpleName());
        }
    }



    /**
     * Reports the post by its server id and shows a short toast for either outcome.
     */
    public final void reportPost(Message messageToReport) {
        LikePostController.getInstance().reportPost(context, messageToReport.getUserPostId(), new LikePostController.LikePostListener() {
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
     * Handles only the story picker result. A non-null thumbnailPath means a photo, used as both
     * thumbnail and photo URL. Otherwise a non-null editedFilePath means a video, with imagePath
     * as its thumbnail. The story is added to the front under its temporary id; this method
     * uploads nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PICK_MEDIA_TO_UPLOAD_APP_STORY_WELCOME && resultCode == Activity.RESULT_OK) {
            String newStoryThumbnail = data.getStringExtra("thumbnailPath");
            String storyVideo = data.getStringExtra("editedFilePath");
            String storyVideoThumbnail = data.getStringExtra("imagePath");
            String temporaryUserPostId = data.getStringExtra("temporaryUserPostId");

            if (newStoryThumbnail != null) {

                HubStory temp = new HubStory();
                temp.setUserpostId(temporaryUserPostId);
                temp.setUserId(SettingsController.getUserID(context));
                temp.setThumbnail(newStoryThumbnail);
                temp.setPhotoUrl(newStoryThumbnail);
                temp.setUserName(SettingsController.getUserName(context));
                if (storyAdapter != null) {
                    addStory(temp);
                }
            } else if (storyVideo != null) {

                HubStory temp = new HubStory();
                temp.setUserpostId(temporaryUserPostId);
                temp.setUserId(SettingsController.getUserID(context));
                temp.setThumbnail(storyVideoThumbnail);
                temp.setVideoUrl(storyVideo);
                temp.setUserName(SettingsController.getUserName(context));
                if (storyAdapter != null) {
                    addStory(temp);
                }
            }

        }
    }


    /**
     * Needs storyAdapter to exist; addStory is reached only from onActivityResult after that
     * check.
     */
    public final void refreshStoryAdapter(ArrayList<HubStory> storyList) {
        storyAdapter.updateStoryList(storyList, true);
    }

    /**
     * Inserts at index 0 so the newest story comes first, creating the list if it is null, then
     * gives the adapter the whole list.
     */
    public final void addStory(HubStory story) {
        if (stories == null) {
            stories = new ArrayList<>();

        }
        stories.add(0, story);

        refreshStoryAdapter(stories);

    }

    /**
     * Removes the popover through a child transaction without popping the back-stack entry added
     * in showCreatePostPopover.
     */
    public final void dismissCreatePostPopover() {

        if (createPostPopover != null) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.remove(createPostPopover);
            fragmentTransaction.commitAllowingStateLoss();

        }
    }



    /**
     * Removes the menu created by showMessagePopUp through a child transaction.
     */
    public final void removeMessagePopUp() {

            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.remove(messagePopUpMenu);
            fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Removes the retry screen if one was created; loadLandingPagePosts calls this after a changed
     * post list has been drawn.
     */
    public final void removeRetryFragment() {

        if(retryFragment != null){
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.remove(retryFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Called by RetryFragment; a successful reload that changes the posts also removes the retry
     * screen.
     */
    @Override
    public void retryClicked() {
        loadLandingPagePosts();
    }
}
