/*
 * Shows one hub's page: banner, descriptions, sponsors, stories, people, community chats, pinned
 * posts and the comment feed, with menus to mute, leave, pin, like, report, hide, delete and post.
 * Hub data is first read from the SettingsController cache on a background thread and bound by
 * bindHubData. It is then loaded from the network through HubListController, and loaded again when
 * the page appears in the pager, when a sticky HubComment event arrives, after a pin change and
 * after media notifications. bindHubData turns the server lists into filteredStories, people and
 * communityItems, and buildHubMessages and buildPinnedMessages turn comments and polls into
 * Message objects for two MessagesListAdapters. Local broadcasts report upload results, which
 * update placeholder stories or messages that were added under a temporary id.
 */
package com.g.hubbub.fragments;

import android.Manifest;
import android.app.Activity;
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
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.g.hubbub.AppInto.IntroMainDashboard;
import com.g.hubbub.R;
import com.g.hubbub.activity.BrowserActivity;
import com.g.hubbub.activity.ChatActivity;
import com.g.hubbub.activity.ChooseMediaHubActivity;
import com.g.hubbub.activity.HomeActivity;
import com.g.hubbub.activity.HubEventActivity;
import com.g.hubbub.activity.JoinedChatListActivity;
import com.g.hubbub.activity.MatchingActivity;
import com.g.hubbub.activity.MatchingProfileActivity;
import com.g.hubbub.activity.PlayAudioActivity;
import com.g.hubbub.activity.PollActivity;
import com.g.hubbub.activity.PrivateMessageConversationActivity;
import com.g.hubbub.activity.ViewPublicProfileActivity;
import com.g.hubbub.activity.ViewStoryActivity;
import com.g.hubbub.adapter.ChatsAdapter;
import com.g.hubbub.adapter.HubStoryAdapter;
import com.g.hubbub.adapter.NegativeMarginItemDecorator;
import com.g.hubbub.adapter.PeopleProfilePicAdapter;
import com.g.hubbub.appConfig.AppConfigController;
import com.g.hubbub.appConfig.models.Community;
import com.g.hubbub.chatkit.commons.ImageLoader;
import com.g.hubbub.chatkit.commons.models.IMessage;
import com.g.hubbub.chatkit.messages.MessageHolders;
import com.g.hubbub.chatkit.messages.MessagesList;
import com.g.hubbub.chatkit.messages.MessagesListAdapter;
import com.g.hubbub.chatkit.utils.DateFormatter;
import com.g.hubbub.controllers.AdminBroadcastController;
import com.g.hubbub.controllers.HubListController;
import com.g.hubbub.controllers.LikePostController;
import com.g.hubbub.controllers.PollController;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.custom_views.FadingEdgeLayout;
import com.g.hubbub.custom_views.SweetAlertDialog;
import com.g.hubbub.custom_views.flowlayout.FlowLayout;
import com.g.hubbub.custom_views.flowlayout.TagAdapter;
import com.g.hubbub.custom_views.flowlayout.TagFlowLayout;
import com.g.hubbub.interfaces.InterfaceShowBlurView;
import com.g.hubbub.objectRecognition.ObjectRecognition;
import com.g.hubbub.retrofit.model.community.model.Message;
import com.g.hubbub.retrofit.model.community.model.User;
import com.g.hubbub.retrofit.model.hub.Chat;
import com.g.hubbub.retrofit.model.hub.Hub;
import com.g.hubbub.retrofit.model.hub.HubComment;
import com.g.hubbub.retrofit.model.hub.HubData;
import com.g.hubbub.retrofit.model.hub.HubPerson;
import com.g.hubbub.retrofit.model.hub.HubStory;
import com.g.hubbub.retrofit.model.hub.PersonCategories;
import com.g.hubbub.retrofit.model.hub.Poll;
import com.g.hubbub.retrofit.model.hub.SponsorIcon;
import com.g.hubbub.retrofit.model.polls.CreatePollModel;
import com.g.hubbub.tasksExecutor.DefaultExecutorSupplier;
import com.g.hubbub.utils.BannedUsersUtils;
import com.g.hubbub.utils.EmojiLikeDislike;
import com.g.hubbub.utils.ImageUtilities;
import com.g.hubbub.utils.ListPaddingDecoration;
import com.g.hubbub.utils.LockableScrollView;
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
import com.g.hubbub.wrappers.HHButton;
import com.github.mmin18.widget.RealtimeBlurView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment also serves as the back ripple's click listener, the create-chat callback target,
 * the message click and comment click handler and the date header formatter for both message
 * lists, so those adapters and child fragments call straight back into its methods.
 */
public class HubEventFragment extends IntroFragment implements View.OnClickListener,
        CreateChatFragment.CreateCommunitySuccessListener, MessagesListAdapter.OnMessageViewClickListener,
        MessagesListAdapter.OnMessageViewCommentClickListener, DateFormatter.Formatter {

    /**
     * Log tag, the simple class name, used by loadJSONFromAsset and by the reply action of the
     * message menu.
     */
    public final String tag = HubEventFragment.class.getSimpleName();

    /**
     * Callback for a HomeActivity host: after the leave-hub dialog closes, onLeaveSuccess lets the
     * host react, while a HubEventActivity host is finished instead.
     */
    public interface InterfaceHubEvent{

        void onLeaveSuccess();
    }

    /**
     * storyLabel gets the community story title in bindViews; the two description views are filled
     * or hidden by bindHubData.
     */
    public TextView storyLabel;
    public TextView shortDescText;
    public TextView longDescText;

    /**
     * Request code sent with the storage permission request and matched in
     * onRequestPermissionsResult to resume the pending file download.
     */
    public static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 11011;

    /**
     * Keys of a notification bundle; updateHubEvent looks up the hub ids, hub name, message text,
     * author details and media urls under these names.
     */
    public static final String TAG_VIDEO_URL = "notification_video_url";
    public static final String TAG_PHOTO_URL = "notification_photo_url";
    public static final String TAG_DB_ID = "notification_db_id";
    public static final String TAG_HUB_ID = "notification_hub_id";
    public static final String TAG_OSM_ID = "notification_osm_id";
    public static final String TAG_HUB_NAME = "notification_hub_name";
    public static final String TAG_MESSAGE_SO_FAR = "notification_message_so_far";

    public static final String TAG_PROFILE_PIC_URL = "notification_profile_pic_url";
    public static final String TAG_DATE_TIME = "notification_date_time";
    public static final String TAG_BODY = "notification_message_body";
    public static final String TAG_THUMBNAIL_URL = "notification_thumbnail";
    public static final String TAG_USER_ID = "notification_user_id";
    public static final String TAG_USERNAME = "notification_user_name";
    public static final String TAG_USERPOST_ID = "notification_userpost_id";

    /**
     * Request code for the story creation screen opened by startChooseMediaActivity;
     * onActivityResult only acts on it together with RESULT_OK.
     */
    public static final int RC_CREATE_HUB_STORY = 1461;

    /**
     * Set in onAttach, so it is available from onCreate onward; settings, resources, receivers and
     * intents are all reached through it.
     */
    public Context context;
    public ImageView menuButton;
    public CircularProgressBar progressBar;
    public ImageView myProfileImage;
    public ImageView bannerImage;
    public RelativeLayout hereContainer;
    public FrameLayout errorFrame;
    public FrameLayout progressBarFrame;
    public RelativeLayout hubContainer;
    /**
     * The create-chat child fragment last shown by showCreateChatFragment, kept so
     * removeCreateChatFragment can remove that same instance.
     */
    public CreateChatFragment createChatFragment;

    public TagFlowLayout sponsorsLayout;
    public TextView sponsorsLabel;

    public RelativeLayout scrollLayout;
    public FadingEdgeLayout bannerFadingLayout;

    public TextView feedText;
    /**
     * The four tab cards; updateCardColors tints only the feed card with the theme color and gives
     * the other three cardColor.
     */
    public CardView feedCard, peopleCard, chatCard, storyCard;
    /**
     * Hex strings handed to Color.parseColor; themeColor comes from the app config and cardColor
     * is set to a fixed dark grey in bindViews.
     */
    public String themeColor, cardColor;
    /**
     * One tinted drawable instance, set as background on the four action layouts in bindViews.
     */
    public Drawable roundedBackground;
    /**
     * Kept so removePeopleViewPager and removeMessagePopUp can remove the instance that was last
     * shown.
     */
    public PeopleViewPager peopleViewPager;
    public MessagePopUpMenuFragment messagePopUpFragment;

    /**
     * Valid polls for this hub, reloaded by setPollUI and openPollSurvey, and passed whole to
     * PollActivity when a poll message is tapped.
     */
    public List<Poll> polls = new ArrayList<>();
    /**
     * Admin post composer created fresh by showCreateAdminPost; onActivityResultFromHome forwards
     * media pick results to it while it exists.
     */
    public CreateHubAdminPostFragment adminPostFragment;

    public TextView updateText;
    public TextView pinnedPostsText;
    public LinearLayout listenLayout;

    public TextView addStoryText;

    public LinearLayout pollPanel;
    public HHButton pollButton;

    /**
     * Details of the object recognition entry whose title matches the hub name; the listen layout
     * sends them to PlayAudioActivity.
     */
    public String objectTitle;
    public String objectSubtitle;
    public String objectImage;
    public String objectAudio;

    /**
     * bindHubData calls this for each matching entry, so when several entries match, the last
     * one's values are what the listen handler sends.
     */
    public void setObjectRecognitionDetails(String title, String subtitle, String image, String audio){

        objectTitle = title;
        objectSubtitle = subtitle;
        objectImage = image;
        objectAudio = audio;
    }

    /**
     * Shows the poll panel only when SettingsController returns at least one valid poll for hubId;
     * a null or empty list hides it. It also replaces the polls field that onMessageViewClick
     * later hands to PollActivity.
     */
    public void setPollUI(){

        polls = SettingsController.getValidPollsForThisHubId(context, hubId);
        if(polls != null){

            if (polls.size() > 0) {
                pollPanel.setVisibility(View.VISIBLE);
            }else{

                pollPanel.setVisibility(View.GONE);
            }
        }else{

            pollPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Section containers that bindHubData shows or hides depending on content; matchingHolder is
     * only ever made visible, in onViewCreated when matching is enabled.
     */
    public RelativeLayout pinnedMessagesHolder;
    public RelativeLayout matchingHolder;
    public RelativeLayout personCategoriesHolder;
    public RelativeLayout hubCommentsHolder;

    /**
     * Last vertical scroll position of rootScrollView, written by the scroll listener set up in
     * bindViews.
     */
    public float scrollOffset;
    public LockableScrollView rootScrollView;
    /**
     * Feed adapter built in setupMessagesAdapter; buildHubMessages clears and refills it, and
     * adminUploadReceiver updates single entries in it.
     */
    public MessagesListAdapter<Message> messagesAdapter;
    /**
     * Separate adapter for pinned posts, so likes, deletions and hiding done from the pinned list
     * act on that list only.
     */
    public MessagesListAdapter<Message> pinnedMessagesAdapter;
    public ImageLoader imageLoader;
    public ImageLoader pinnedPostsImageLoader;
    public RippleView backRipple;

    /**
     * Set only when the arguments carry a serialized Hub under "hub"; bindHubData reads its
     * background colour and onMessageViewClick its event name.
     */
    public Hub hub;
    public String hubName;
    public String hubPicture;
    /**
     * Key for the cache, network loads, mute list, polls, pin and leave requests; updateHubEvent
     * can replace it with a notification's hub id.
     */
    public String hubId;
    public String dbId;
    public String shortDescription;
    public String longDescription;

    /**
     * Author given to messages created on this device, such as admin text, image and video posts
     * and the upload results that replace them; built from stored settings in onCreateView.
     */
    public User currentUser;

    public TextView nameText;

    public TextView createCommunityText;
    public TextView seeAllCommunitiesText;

    /**
     * Hub data read from the cache in loadHubInBackground; bindHubData takes every section from
     * it.
     */
    public HubData hubData;

    public TextView seeAllPeopleText;

    public LinearLayout createCommunityLayout;
    public LinearLayout seeAllCommunitiesLayout;
    public LinearLayout seeAllPeopleLayout;
    public LinearLayout addStoryLayout;

    /**
     * Items handed to buildHubMessages, which converts HubComment and Poll entries and ignores
     * other types; bindHubData rebuilds it and updateHubEvent appends to it.
     */
    public ArrayList<Object> communityItems = new ArrayList<>();
    /**
     * Pinned counterpart of communityItems, created again on each bind.
     */
    public ArrayList<Object> pinnedItems = new ArrayList<>();

    /**
     * Adapter for the horizontal community list, created once in setupCommunitiesList and
     * refreshed through updateCommunityList.
     */
    public ChatsAdapter communitiesAdapter;
    /**
     * Controls of the connection error placeholder, assigned each time showConnectionErrorView
     * inflates it.
     */
    public CircularProgressBar errorProgressBar;
    public ImageView retryImage;
    public TextView retryText;
    public MessagesList messagesListView;
    public MessagesList pinnedMessagesList;
    public RecyclerView communitiesRecycler;
    public RecyclerView peopleRecycler;
    public RecyclerView storyRecycler;
    public HubStoryAdapter storyAdapter;

    /**
     * Blur overlay shown while the admin post composer is open.
     */
    public RealtimeBlurView blurView;
    /**
     * Community screen settings from the app config, read in onCreateView; when null, the banner
     * keeps its default height and the fade stays on.
     */
    public Community community;
    /**
     * File link and description of the last tapped file message, kept so
     * onRequestPermissionsResult can start the download once storage access is granted.
     */
    public String fileUrl;
    public String fileDescription;

    /**
     * Comment lists from hubData after banned-user filtering; pinnedMessages and hubMessages hold
     * the Message objects built from them.
     */
    public List<HubComment> pinnedComments = new ArrayList<>();
    public List<HubComment> hubComments = new ArrayList<>();
    public ArrayList<Message> pinnedMessages;
    public ArrayList<Message> hubMessages;
    /**
     * Categories from hubData and two flat lists derived from them; people joins every category's
     * people in order and feeds the avatar strip, the people pager and the reply screen.
     */
    public ArrayList<PersonCategories> personCategories = new ArrayList<>();
    public ArrayList<String> categoryTitles = new ArrayList<>();
    public ArrayList<HubPerson> people = new ArrayList<>();
    /**
     * hubStories holds all stories and is what the story viewer receives; filteredStories holds
     * the same stories minus sponsor stories and backs the story strip, so the two lists'
     * positions can differ.
     */
    public ArrayList<HubStory> hubStories = new ArrayList<>();
    public ArrayList<HubStory> filteredStories = new ArrayList<>();

    /**
     * Cached Chat records for communityIds, replaced by loadCommunities.
     */
    public ArrayList<Chat> chats = new ArrayList<>();
    public ArrayList<String> communityIds = new ArrayList<>();

    /**
     * Mute state, read again from settings each time the popup menu opens.
     */
    public boolean isMuted = false;
    /**
     * Hub admin flag from the arguments; it adds the broadcast item to the popup menu and allows
     * deletion in the message menu.
     */
    public boolean isAdmin;
    public boolean isMatchingEnabled;

    /**
     * Static reference assigned by the newInstance overloads and by openPollSurvey; the
     * argument-less newInstance returns it unchanged when already set.
     */
    public static HubEventFragment instance = null;
    /**
     * Font and colour applied to popup menu titles; onCreateView sets textColor to white.
     */
    public Typeface typeface;
    public int textColor;
    public View rootView;
    /**
     * Kept from onCreateView so placeholder layouts inflated later take their layout parameters
     * from the same parent without being attached, since attachToRoot is false.
     */
    public ViewGroup container;
    public boolean attachToRoot;
    public InterfaceHubEvent interfaceHubEvent;

    /**
     * Kind of the admin media post last added as a placeholder; the two flags are always set
     * opposite to each other.
     */
    public boolean hasImageUpload;
    public boolean hasVideoUpload;
    /**
     * Parsed from the asset file in onViewCreated; null when the asset cannot be read, which
     * bindHubData checks.
     */
    public ArrayList<ObjectRecognition> objectRecognitions = new ArrayList<>();

    /**
     * Builds the fragment for a hub opened with an admin message. No "hub" entry is stored, so
     * onCreate takes its per-key branch and reads EventName, HubId, DbId, OsmId, isAdmin and
     * matching_enabled. The new fragment also becomes the static instance.
     */
    public static HubEventFragment newInstance(String eventName, String hubId, String adminMessage, String osmId, String dbId,
                                               String userName, String source, boolean isAdmin, boolean isMatchingEnabled) {

        instance = new HubEventFragment();
        Bundle bundle = new Bundle();
        bundle.putString("EventName", eventName);
        bundle.putString("AdminMessage", adminMessage);
        bundle.putString("UserName", userName);
        bundle.putString("HubId", hubId);
        bundle.putString("OsmId", osmId);
        bundle.putString("DbId", dbId);
        bundle.putString("Source", source);
        bundle.putBoolean("isAdmin", isAdmin);
        bundle.putBoolean("matching_enabled", isMatchingEnabled);
        instance.setArguments(bundle);

        return instance;
    }

    /**
     * Variant for a hub at a list position that also carries the thumbnail and both descriptions,
     * which onCreate copies into hubPicture, shortDescription and longDescription.
     */
    public static HubEventFragment newInstance(int position, String thumbnail, String eventName, String hubId,
                                               String osmId, String dbId, String source, String shortDesc, String longDesc,
                                               boolean isAdmin, boolean isMatchingEnabled) {

        instance = new HubEventFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("HubIndex", position);
        bundle.putString("HubPicture", thumbnail);
        bundle.putString("EventName", eventName);
        bundle.putString("HubId", hubId);
        bundle.putString("OsmId", osmId);
        bundle.putString("DbId", dbId);
        bundle.putString("Source", source);
        bundle.putString("short_description", shortDesc);
        bundle.putString("long_description", longDesc);
        bundle.putString("Source", source);
        bundle.putBoolean("isAdmin", isAdmin);
        bundle.putBoolean("matching_enabled", isMatchingEnabled);
        instance.setArguments(bundle);

        return instance;
    }

    /**
     * Returns the shared instance, creating an argument-less fragment only when none exists; such
     * a fragment keeps a null hubId, so the pager and event refreshes skip it.
     */
    public static HubEventFragment newInstance() {
        if (null == instance) {
            instance = new HubEventFragment();
        }
        return instance;
    }

    /**
     * Host callback used by showLeaveHubDialog when the host is a HomeActivity.
     */
    public void setInterfaceHubEvent(InterfaceHubEvent interfaceHubEvent){

        this.interfaceHubEvent = interfaceHubEvent;
    }
    /**
     * Registration is checked first because EventBus throws when one subscriber registers twice.
     * Registering also delivers any sticky HubComment to onEvent. The hub is then loaded again
     * when online and a hub id is known.
     */
    @Override
    public void onFragmentAppearedInViewPager() {
        super.onFragmentAppearedInViewPager();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (NetworkHelper.isOnline(context) && hubId != null) {
            fetchHubData(SettingsController.getUserID(context),
                    SettingsController.getAuthKey(context), hubId, hubName);
        }
    }

    @Override
    public void onFragmentDisappearedInViewPager() {
        super.onFragmentDisappearedInViewPager();
        // Stops event delivery while the page is off screen; onFragmentAppearedInViewPager
        // registers again when it returns.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sticky, so a comment event posted before this page registered is still delivered on
     * registration. The comment itself is not used; any comment event only triggers a full reload
     * of the hub data.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(HubComment comment) {
        if (NetworkHelper.isOnline(context) && hubId != null) {
            fetchHubData(SettingsController.getUserID(context),
                    SettingsController.getAuthKey(context), hubId, hubName);
        }
    }

    /**
     * Hub fields come from a serialized Hub when one is present; otherwise each key is read
     * separately, with missing strings becoming empty and missing booleans false. context is
     * already set here because onAttach runs before onCreate.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            hub = (Hub) getArguments().getSerializable("hub");
            if (hub != null) {
                hubName = hub.getEventName();
                hubPicture = hub.getEventThumbnail();
                hubId = hub.getHubId();
                dbId = hub.getDbId();
                shortDescription = hub.getShortDescription();
                longDescription = hub.getLongDescription();
                hub.getOsmId();
                isAdmin = hub.getAdmin();
                isMatchingEnabled = hub.getMatching_enabled();
            } else{

                // The empty-string defaults mean hubId is never null on this path, unlike a
                // fragment from the argument-less newInstance.
                hubName = bundle.containsKey("EventName") ? bundle.getString("EventName") : "";
                hubPicture = bundle.containsKey("HubPicture") ? bundle.getString("HubPicture") : "";
                hubId = bundle.containsKey("HubId") ? bundle.getString("HubId") : "";
                dbId = bundle.containsKey("DbId") ? bundle.getString("DbId") : "";
                shortDescription = bundle.containsKey("short_description") ? bundle.getString("short_description") : "";
                longDescription = bundle.containsKey("long_description") ? bundle.getString("long_description") : "";
                String osmId = bundle.containsKey("OsmId") ? bundle.getString("OsmId") : "";
                isAdmin = bundle.containsKey("isAdmin") && bundle.getBoolean("isAdmin");
                isMatchingEnabled = bundle.containsKey("matching_enabled") && bundle.getBoolean("matching_enabled");
            }
        }

        // Both upload receivers are registered here and removed in onDestroy, so they keep
        // receiving results while the fragment exists, including while it is paused.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("broadcast_hub_admin_file_upload_success");
        intentFilter.addAction("broadcast_hub_admin_file_upload_failure");
        LocalBroadcastManager.getInstance(context).registerReceiver(adminUploadReceiver, intentFilter);

        IntentFilter fileUploadFilter = new IntentFilter();
        fileUploadFilter.addAction("broadcast_file_upload_success");
        fileUploadFilter.addAction("broadcast_file_upload_failure");
        LocalBroadcastManager.getInstance(context).registerReceiver(fileUploadReceiver, fileUploadFilter);
    }

    /**
     * Inflated without attaching; the fragment manager adds the returned view, and bindViews looks
     * up the children in onViewCreated.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_hub_event, container, false);
        this.container = container;
        attachToRoot = false;
        currentUser = new User(SettingsController.getUserID(context),
                SettingsController.getUserName(context),
                SettingsController.getProfilePicURL(context), false, SettingsController.getCompany(context));
        // Read here, before onViewCreated, because bindViews and adjustBannerLayout use community
        // for the banner fade and height.
        community = AppConfigController.getInstance(context).getCommunityScreenDetails();
        AppConfigController.getInstance(context).getNormalText();
        typeface = AppConfigController.getNormalTextTypeface(context);
        textColor = Color.WHITE;

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the two registrations made in onCreate.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(adminUploadReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(fileUploadReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so hubPostReceiver only listens while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(hubPostReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the cached community chats each time the fragment resumes, so the list matches
        // the cache whenever the screen returns.
        loadCommunities();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("broadcast_hub_post");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(hubPostReceiver, intentFilter);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must come first: it finds the views and creates the adapters that bindHubData,
        // buildHubMessages and updateStoryList write into.
        bindViews(rootView);

        // Loaded before the hub is bound, so bindHubData can match the hub name against the
        // entries.
        objectRecognitions = loadJSONFromAsset();

        if(isMatchingEnabled){

            matchingHolder.setVisibility(View.VISIBLE);
        }

        // fit() makes Picasso wait until the banner is measured before resizing; a null or empty
        // picture leaves the banner as laid out.
        if (hubPicture != null && hubPicture.length() > 0) {
            Picasso.get()
                    .load(hubPicture)
                    .fit()
                    .centerCrop()
                    .into(bannerImage);
        }

        nameText.setText(hubName);

        // The cached copy is bound first; when online, a spinner placeholder is added and the
        // network load follows, so cached content can show before fresh data arrives.
        loadHubInBackground();
        if (NetworkHelper.isOnline(context)) {
            progressBarFrame.setVisibility(View.VISIBLE);
            View progressBarLayout = getLayoutInflater().inflate(R.layout.progress_bar_placeholder, container, attachToRoot);
            progressBarFrame.addView(progressBarLayout);

            fetchHubData(SettingsController.getUserID(context),
                    SettingsController.getAuthKey(context), hubId, hubName);
        }
    }

    /**
     * Handles the storage request made by requestStoragePermission or by the rationale dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // A grant resumes the download of the file remembered by onMessageViewClick.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SettingsController.downloadFile(context, fileUrl, fileDescription);
                } else {
                    // shouldShowRequestPermissionRationale returns false once the user has chosen
                    // not to be asked again, so that case opens the app's system settings page
                    // instead of asking again.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ToolsAndFunctions.showInfoPopup(getActivity(), ToolsAndFunctions.getHexColorBar(), SweetAlertDialog.WARNING_TYPE,
                                "Please enable storage permissions to download the file.", new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                                    }
                                });
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Applies a notification to the open hub. Photo and video posts trigger a full reload; a text
     * post is appended locally from the message-so-far text and written into the cached hub data.
     * The hubId field is replaced by the notification's hub id, while the local hubName shadows
     * the field and only feeds the reload and the cache.
     */
    public void updateHubEvent(Bundle extraBundle) {
        String dbId = extraBundle.getString(TAG_DB_ID);
        hubId = extraBundle.getString(TAG_HUB_ID);
        String osmId = extraBundle.getString(TAG_OSM_ID);
        String hubName = extraBundle.getString(TAG_HUB_NAME);
        String body = extraBundle.getString(TAG_MESSAGE_SO_FAR);
        String userName = extraBundle.getString(TAG_USERNAME);
        String userId = extraBundle.getString(TAG_USER_ID);
        String photoUrl = extraBundle.getString(TAG_PHOTO_URL);
        String videoUrl = extraBundle.getString(TAG_VIDEO_URL);
        String profilePicUrl = extraBundle.getString(TAG_PROFILE_PIC_URL);
        String updatedAt = extraBundle.getString(TAG_DATE_TIME);
        String thumbnail = extraBundle.getString(TAG_THUMBNAIL_URL);
        boolean isAdmin = extraBundle.getBoolean("notification_isAdmin");
        boolean matchingEnabled = extraBundle.getBoolean("matching_enabled");
        if (photoUrl != null) {
            fetchHubData(SettingsController.getUserID(context),
                    SettingsController.getAuthKey(context), hubId, hubName);
        } else if (videoUrl != null) {
            fetchHubData(SettingsController.getUserID(context),
                    SettingsController.getAuthKey(context), hubId, hubName);
        } else if (body != null) {
            final HubComment comment = new HubComment(userName, body);
            comment.setProfilePicUrl(profilePicUrl);

            // Appended at the end, then the whole feed is rebuilt from communityItems, which also
            // applies the hidden-post filter again.
            communityItems.add(communityItems.size(), comment);
            buildHubMessages(communityItems);

            // Stores the new comment in the cached hub data.
            DefaultExecutorSupplier.getInstance().forBackgroundTasks()
                    .execute(new Runnable() {
                        @Override
                        public void run() {
                            // The comment, ids and name are written back into the cached hub data,
                            // when this hub is cached.
                            HubData storedHubData = SettingsController.getHubData(context, hubId);
                            if (storedHubData == null) {
                                return;
                            }
                            storedHubData.getHubComments().add(comment);
                            storedHubData.setDbId(dbId);
                            storedHubData.setOsmId(osmId);
                            storedHubData.setHubName(hubName);
                            SettingsController.setHubData(context, storedHubData, hubId);
                        }
                    });
        }
    }

    /**
     * Registered only between onResume and onPause for broadcast_hub_post; onReceive does nothing
     * with the intent.
     */
    public BroadcastReceiver hubPostReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    /**
     * Completes admin media posts from showCreateAdminPost, which added a placeholder message
     * under a temporary id.
     */
    public BroadcastReceiver adminUploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Success replaces the placeholder, found by dummyUserPostId, with a message under the
            // server post id that carries the remote thumbnail and download url; isImage chooses
            // between the image and video story flags.
            if (intent.getAction().equalsIgnoreCase("broadcast_hub_admin_file_upload_success")){

                String userPostId = intent.getExtras().getString("user_post_id");
                String thumbnail = intent.getExtras().getString("thumbnail");
                String url = intent.getExtras().getString("downloadUrl");
                String body = intent.getExtras().getString("body");
                String dummyId = intent.getExtras().getString("dummyUserPostId");
                boolean isImage = intent.getExtras().getBoolean("isImage");

                Message message = new Message(userPostId, currentUser,body);
                if(isImage){

                    message.setStoryImage(true);
                }else{

                    message.setStoryVideo(true);
                }
                message.setImage(new Message.Image(thumbnail));
                message.setLocalUri(false);
                message.setUrl(url);

                messagesAdapter.update(dummyId, message);
            }else if (intent.getAction().equalsIgnoreCase("broadcast_hub_admin_file_upload_failure")){

                // Failure keeps the temporary id and points both the image and the url at the
                // local file stored for that id, with the message flagged as failed.
                String thumbnail = intent.getExtras().getString("thumbnail");
                String dummyId = intent.getExtras().getString("dummyUserPostId");
                boolean isImage = intent.getExtras().getBoolean("isImage");

                String filePath;
                if(isImage){

                    filePath = SettingsController.getPathForLocalContent(dummyId);
                }else{

                    filePath = SettingsController.getPathForLocalContent(dummyId);
                }

                Message message = new Message(dummyId, currentUser,null);
                message.setImage(new Message.Image(filePath));
                message.setHasMediaUploadFailed(true);
                message.setStoryImage(isImage);
                message.setUrl(filePath);

                messagesAdapter.update(dummyId, message);
            }
        }
    };

    /**
     * Completes stories added in onActivityResult, matched on the temporary user post id stored
     * there.
     */
    public BroadcastReceiver fileUploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase("broadcast_file_upload_success")){

                // Success broadcasts without from_upload_service set are ignored.
                boolean fromService = intent.getExtras().getBoolean("from_upload_service");

                if(fromService) {

                    String userPostId = intent.getExtras().getString("user_post_id");
                    String thumbnail = intent.getExtras().getString("thumbnail");
                    String url = intent.getExtras().getString("downloadUrl");
                    String dummyId = intent.getExtras().getString("dummyUserPostId");
                    boolean isImage = intent.getExtras().getBoolean("isImage");

                    // The image branch fills the photo url and the video branch the video url;
                    // both also set the server post id, thumbnail and current user and clear the
                    // uploading flag.
                    if (isImage) {

                        for (HubStory story : filteredStories) {

                            if (story.getUserpostId().equalsIgnoreCase(dummyId)) {

                                story.setUserpostId(userPostId);
                                story.setThumbnail(thumbnail);
                                story.setPhotoUrl(url);
                                story.setUserId(currentUser.getId());
                                story.setUserName(currentUser.getName());
                                story.setUploading(false);

                                int index = filteredStories.indexOf(story);
                                filteredStories.set(index, story);
                                if (storyAdapter != null) {
                                    // Adapter positions run one ahead of filteredStories indexes,
                                    // so the story at index 2 is refreshed at position 3.
                                    storyAdapter.notifyItemChanged(index + 1);
                                }
                            }
                        }
                    } else {

                        for (HubStory story : filteredStories) {

                            if (story.getUserpostId().equalsIgnoreCase(dummyId)) {

                                story.setUserpostId(userPostId);
                                story.setThumbnail(thumbnail);
                                story.setVideoUrl(url);
                                story.setUserId(currentUser.getId());
                                story.setUserName(currentUser.getName());
                                story.setUploading(false);

                                int index = filteredStories.indexOf(story);
                                filteredStories.set(index, story);
                                if (storyAdapter != null) {
                                    storyAdapter.notifyItemChanged(index + 1);
                                }
                            }
                        }
                    }
                }
            }else if (intent.getAction().equalsIgnoreCase("broadcast_file_upload_failure")){

                // Failure only clears the uploading flag; the story keeps its temporary id and
                // local paths.
                String thumbnail = intent.getExtras().getString("thumbnail");
                String dummyId = intent.getExtras().getString("dummyUserPostId");
                boolean isImage = intent.getExtras().getBoolean("isImage");

                if(isImage){

                    for(HubStory story : filteredStories) {

                        if (story.getUserpostId().equalsIgnoreCase(dummyId)) {

                            story.setUploading(false);

                            int index = filteredStories.indexOf(story);
                            filteredStories.set(index, story);
                            if (storyAdapter != null) {
                                storyAdapter.notifyItemChanged(index + 1);
                            }
                        }
                    }
                }else{

                    for(HubStory story : filteredStories) {

                        if (story.getUserpostId().equalsIgnoreCase(dummyId)) {

                            story.setUploading(false);
                            int index = filteredStories.indexOf(story);
                            filteredStories.set(index, story);
                            if (storyAdapter != null) {
                                storyAdapter.notifyItemChanged(index + 1);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * The hosting context is stored here, before onCreate, which needs it for the receiver
     * registrations.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * True when WRITE_EXTERNAL_STORAGE is already granted; onMessageViewClick checks this on API
     * 23 and above before a download.
     */
    public final boolean hasStoragePermission(){

        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds the hub menu each time it opens, so the mute entry matches the current setting. Item
     * orders put leave first, then mute or unmute, then broadcast for admins. Each title is a
     * SpannableString carrying a PopupMenuTypeFace span that applies typeface and textColor.
     */
    public void showPopup(View view)
    {
        isMuted = SettingsController.isHubOrCommunityMute(context, hubId);

        // Wrapping the application context with PopUpMenuStyle gives the popup its theme.
        Context wrapper = new ContextThemeWrapper(context.getApplicationContext(), R.style.PopUpMenuStyle);
        PopupMenu popupMenu = new PopupMenu(wrapper, view);
        popupMenu.getMenu().add(1,R.id.menu_leave_chat, 1, getString(R.string.leave_hub));
        MenuItem leaveItem = popupMenu.getMenu().findItem(R.id.menu_leave_chat);
        SpannableString s = new SpannableString(getString(R.string.leave_hub));
        s.setSpan(new PopupMenuTypeFace("", typeface, textColor), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        leaveItem.setTitle(s);

        // Only one of mute and unmute is added: unmute when the hub is already muted, mute
        // otherwise.
        if(isMuted) {

            popupMenu.getMenu().add(1, R.id.menu_unmute_notifications, 3, getString(R.string.unmute_notification));
            MenuItem muteItem = popupMenu.getMenu().findItem(R.id.menu_unmute_notifications);
            SpannableString s2 = new SpannableString(getString(R.string.unmute_notification));
            s2.setSpan(new PopupMenuTypeFace("", typeface, textColor), 0, s2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            muteItem.setTitle(s2);
        }else{

            popupMenu.getMenu().add(1, R.id.menu_mute_notifications, 2, getString(R.string.mute_notification));
            MenuItem muteItem = popupMenu.getMenu().findItem(R.id.menu_mute_notifications);
            SpannableString s2 = new SpannableString(getString(R.string.mute_notification));
            s2.setSpan(new PopupMenuTypeFace("", typeface, textColor), 0, s2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            muteItem.setTitle(s2);
        }
        // The broadcast entry, which opens the admin post composer, is offered only to hub admins.
        if(isAdmin){

            popupMenu.getMenu().add(1, R.id.menu_create_broadcast, 4, getString(R.string.create_broadcast));
            MenuItem broadcastItem = popupMenu.getMenu().findItem(R.id.menu_create_broadcast);
            SpannableString s2 = new SpannableString(getString(R.string.create_broadcast));
            s2.setSpan(new PopupMenuTypeFace("", typeface, textColor), 0, s2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            broadcastItem.setTitle(s2);
        }
        popupMenu.setGravity(Gravity.END);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                // Mute and unmute keep isMuted and the stored mute list in step; leave sends the
                // request and shows the dialog at once, without waiting for the server reply.
                switch (item.getItemId())
                {
                    case R.id.menu_leave_chat:
                        leaveHub();
                        showLeaveHubDialog();
                        return true;
                    case R.id.menu_mute_notifications:
                        isMuted = true;
                        SettingsController.addToMuteList(context, hubId);
                        return true;
                    case R.id.menu_unmute_notifications:
                        isMuted = false;
                        SettingsController.removeFromMuteList(context, hubId);
                        return true;
                    case R.id.menu_create_broadcast:
                        showCreateAdminPost();
                        return true;
                    default:
                        return false;
                }
            }
        });
        popupMenu.show();
    }

    /**
     * Reloads the valid polls, makes this fragment the static instance and sends the polls as JSON
     * to the "poll_survey" Flutter screen through IntroMainDashboard.
     */
    private void openPollSurvey(View view){

        polls = SettingsController.getValidPollsForThisHubId(context, hubId);
        instance = this;
        String message = new Gson().toJson(polls);
        IntroMainDashboard.getInstance().NavigateToFlutterScreen("poll_survey",message, true);
    }

    /**
     * Deletes a poll on the server; only the deleted outcome reaches the callback, and a null
     * callback is allowed. Success with a model and errors are not passed on.
     */
    public static void deletePoll(String pollId, String authKey, String userId,
                    final DeletePollClickListener callback) {

                        PollController.getInstance().deletePoll(pollId, authKey, userId,
                                new PollController.PollListener(){
                            @Override
                            public void onSuccess(CreatePollModel createPollModel) {
                                
                            }

                            @Override
                            public void onDeleted() {

                                if(callback != null){

                                    callback.onDeleted();
                                }
                            }

                            @Override
                            public void onError() {

                            }
                        });
    }

    /**
     * Receives the deleted outcome from deletePoll.
     */
    public interface DeletePollClickListener{

        void onDeleted();
    }

    /**
     * Maps each tab card to the key that handleItemSelection reacts to.
     */
    public final void setupItemClickListeners(){

        feedCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                handleItemSelection("itemFeed");
            }
        });
        peopleCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                handleItemSelection("itemPeople");
            }
        });
        chatCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                handleItemSelection("itemChat");
            }
        });
        storyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                handleItemSelection("itemStory");
            }
        });
    }

    /**
     * Called from bindViews after themeColor and cardColor are assigned; Color.parseColor fails on
     * a null or malformed string, so both must hold valid hex colours before this runs.
     */
    public final void updateCardColors() {
        // Highlights the feed card with the theme color, the other cards use the default card color
        feedCard.setCardBackgroundColor(Color.parseColor(themeColor));
        peopleCard.setCardBackgroundColor(Color.parseColor(cardColor));
        chatCard.setCardBackgroundColor(Color.parseColor(cardColor));
        storyCard.setCardBackgroundColor(Color.parseColor(cardColor));
        feedText.setTextColor(Color.parseColor(themeColor));
    }

    /**
     * Feed only recolours the cards; people and story open their viewers at the first item; chat
     * opens the joined chat list. Any other key is ignored.
     */
    public final void handleItemSelection(String item) {
        if(item.equals("itemFeed")){

            updateCardColors();
        }else if(item.equals("itemPeople")){

            showPeopleViewPager(0);
        }else if(item.equals("itemChat")){

            showJoinedChatList();
        } else if(item.equals("itemStory")){

            showStoryViewer(0);
        }
    }

    /**
     * Sends the leave request with the stored user id and auth key; both callbacks are empty, so
     * the outcome is not acted upon here.
     */
    public final void leaveHub(){

        String userId = SettingsController.getUserID(context);
        String authKey = SettingsController.getAuthKey(context);
        HubListController.getInstance().leaveHub(hubId, userId, authKey,
                new HubListController.JoinLeaveHubListener(){
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });
    }

    /**
     * Confirm and back press do the same thing: close the dialog, then finish a HubEventActivity
     * host or tell a HomeActivity host through interfaceHubEvent when one is set.
     */
    public final void showLeaveHubDialog(){

        SweetAlertDialog leaveDialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText(getString(R.string.leave_hub_popup_message));
        leaveDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {

                sweetAlertDialog.dismissWithAnimation();
                if(getActivity() instanceof HubEventActivity){
                    getActivity().finish();
                }
                if(getActivity() instanceof HomeActivity){

                    if(interfaceHubEvent != null){

                        interfaceHubEvent.onLeaveSuccess();
                    }
                }
            }
        });
        leaveDialog.setBackPressListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {

                sweetAlertDialog.dismissWithAnimation();
                if(getActivity() instanceof HubEventActivity){
                    getActivity().finish();
                }
                if(getActivity() instanceof HomeActivity){

                    if(interfaceHubEvent != null){

                        interfaceHubEvent.onLeaveSuccess();
                    }
                }
            }
        });
        leaveDialog.show();
    }

    /**
     * Reports the post by its user post id and shows a toast for success or failure.
     */
    public final void reportPost(Message selectedMessage){

        LikePostController.getInstance().reportPost(context,
                selectedMessage.getUserPostId(), new LikePostController.LikePostListener() {
                    @Override
                    public void onSuccess() {

                        ToolsAndFunctions.showSmallToast(context,"Message Reported");
                    }

                    @Override
                    public void onError() {

                        ToolsAndFunctions.showSmallToast(context,"Failed to report the message!");
                    }
                });
    }

    /**
     * indexType is pinIndex (0) to pin or unpinIndex (1) to unpin; on success the hub is loaded
     * again so the pinned list and feed are rebuilt from the server.
     */
    public final void pinUnPinMessage(Message selectedMessage, int indexType){

        LikePostController.getInstance().pinUnPinMessage(context,
                selectedMessage.getUserPostId(), hubId, indexType, new LikePostController.LikePostListener() {
                    @Override
                    public void onSuccess() {

                        fetchHubData(SettingsController.getUserID(context),
                                SettingsController.getAuthKey(context), hubId, hubName);
                    }

                    @Override
                    public void onError() {

                        ToolsAndFunctions.showSmallToast(context,"Failed to report the message!");
                    }
                });
    }

    /**
     * Polls are deleted through deletePoll, other posts as admin posts by user post id. The
     * message is removed from the given adapter straight away, whatever the server answers.
     */
    public final void deleteMessageAndPost(final Message selectedMessage, final MessagesListAdapter<Message> adapter){

        if(selectedMessage.getPoll() != null){

            deletePoll(selectedMessage.getPoll().getPollId(), SettingsController.getAuthKey(context), SettingsController.getUserID(context), new DeletePollClickListener() {
                @Override
                public void onDeleted() {
                    
                }
            });
        }else {

            String ownerId = SettingsController.getUserID(context);
            String authKey = SettingsController.getAuthKey(context);
            AdminBroadcastController.getInstance().deleteAdminPost(ownerId, authKey, hubId, selectedMessage.getUserPostId(),
                    new AdminBroadcastController.AdminBroadcastListener() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void deleteItem(String postId) {

                        }

                        @Override
                        public void onError() {

                        }
                    });
        }
        adapter.delete(selectedMessage);
    }

    /**
     * Adds the admin's text as a message under a random UUID, so it has a non-empty post id for
     * the like and comment handlers; the comments holder is shown in case the feed was empty.
     */
    public final void addTextMessage(String myMessage){

        hubCommentsHolder.setVisibility(View.VISIBLE);
        String userPostId = UUID.randomUUID().toString();
        ArrayList<Message> messages = new ArrayList<>();
        Message message = new Message(userPostId,currentUser, myMessage);
        messages.add(message);
        messagesAdapter.addToEnd(messages, true);
    }

    /**
     * An empty post id shows the post_being_uploaded snackbar and stops before any change.
     * Otherwise the like is shown at once by raising the count by one and updating the adapter,
     * then sent to the server, whose reply is not handled.
     */
    public final void likePostMessage(Message selectedMessage, MessagesListAdapter<Message> adapter){

        if(TextUtils.isEmpty(selectedMessage.getUserPostId())){

            if(getView() != null){

                ToolsAndFunctions.showSnackBar(getView(), context.getResources().getString(R.string.post_being_uploaded));
            }
            return;
        }
        selectedMessage.setLiked(true);
        selectedMessage.setLikes(selectedMessage.getLikeCount() + 1);
        adapter.update(selectedMessage);
        LikePostController.getInstance().likePost(context, selectedMessage.getUserPostId(),new LikePostController.LikePostListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Mirror of likePostMessage: clears the liked flag and lowers the count by one, for example
     * from 5 to 4, before the server call.
     */
    public final void unlikePostMessage(Message selectedMessage, MessagesListAdapter<Message> adapter){

        if(TextUtils.isEmpty(selectedMessage.getUserPostId())){

            if(getView() != null){

                ToolsAndFunctions.showSnackBar(getView(), context.getResources().getString(R.string.post_being_uploaded));
            }
            return;
        }
        selectedMessage.setLiked(false);
        selectedMessage.setLikes(selectedMessage.getLikeCount() - 1);
        adapter.update(selectedMessage);
        LikePostController.getInstance().unlikePost(context, selectedMessage.getUserPostId(),new LikePostController.LikePostListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * The post id goes into the stored hidden-posts list, which buildHubMessages checks on later
     * rebuilds; a message without a post id is only removed from the adapter.
     */
    public final void hideMessageLocally(Message selectedMessage, MessagesListAdapter<Message> adapter){

        String userPostId = selectedMessage.getUserPostId();
        if(userPostId != null){

            SettingsController.addToHiddenPostsList(context, userPostId);
        }
        adapter.delete(selectedMessage);
    }

    /**
     * These removal helpers use commitAllowingStateLoss, so they do not throw when run after the
     * host has saved its state.
     */
    public final void removeCreateChatFragment() {

        FragmentTransaction mainFragmentTransaction = getChildFragmentManager().beginTransaction();
        mainFragmentTransaction.remove(createChatFragment);
        mainFragmentTransaction.commitAllowingStateLoss();
    }

    public final void removeAdminPostFragment() {

        FragmentTransaction mainFragmentTransaction = getChildFragmentManager().beginTransaction();
        mainFragmentTransaction.remove(adminPostFragment);
        mainFragmentTransaction.commitAllowingStateLoss();
    }

    public final void removeMessagePopUp() {

        FragmentTransaction mainFragmentTransaction = getChildFragmentManager().beginTransaction();
        mainFragmentTransaction.remove(messagePopUpFragment);
        mainFragmentTransaction.commitAllowingStateLoss();
    }

    public final void removePeopleViewPager() {

        FragmentTransaction mainFragmentTransaction = getChildFragmentManager().beginTransaction();
        mainFragmentTransaction.remove(peopleViewPager);
        mainFragmentTransaction.commitAllowingStateLoss();
    }

    public String getHubId(){

        return hubId;
    }

    /**
     * When a rationale is due, the user sees an explanation and the request is made from its
     * button; otherwise the request goes out at once. The answer arrives with
     * PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE.
     */
    public final void requestStoragePermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ToolsAndFunctions.showInfoPopup(getActivity(), ToolsAndFunctions.getHexColorBar(), SweetAlertDialog.WARNING_TYPE,
                    "Please enable storage permissions to download the file.", new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                        }
                    });
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Applies the community background colours; bindHubData later replaces them with a solid
     * colour when the hub defines one.
     */
    public final void applyCommunityBackground() {

        hubContainer.setBackground(ToolsAndFunctions
                .createBackgroundDrawable(AppConfigController.getInstance(context).getCommunityBackgroundColors()));
    }

    /**
     * Fades the banner as the page scrolls: alpha is 1 minus three times the scroll share of
     * screen height. On a 2000 px screen, scrolling 200 px gives 1 - 0.1 × 3 = 0.7, and alpha
     * reaches 0 at about 667 px. When the community turns image fade off, the top position shows
     * 0.7 instead of 1.
     */
    public final void updateBannerAlpha(float scrollY) {

        if (context != null) {
            float height = context.getResources().getDisplayMetrics().heightPixels;
            if (height > 0)
                bannerImage.setAlpha(1 - ((scrollY / height) * 3));

            // Fade counts as on by default: a missing community or banner is treated as fade
            // enabled.
            boolean fadeeffect = community == null || community.getBanner() == null || community.getBanner().getImageFade();
            if (!fadeeffect && scrollY == 0) {

                bannerImage.setAlpha((float) 0.7);
            }
        }
    }

    /**
     * Sets up the horizontal community list once, from bindViews. The item click reads the chats
     * field at click time, so it uses the list that loadCommunities stored last. The create and
     * see-all actions open the create-chat child fragment and the joined chat list.
     */
    public final void setupCommunitiesList() {

        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        communitiesRecycler.addItemDecoration(new ListPaddingDecoration(context));
        communitiesRecycler.setLayoutManager(horizontalLayoutManager);
        communitiesAdapter = new ChatsAdapter(context, chats, "Community",
                false, false, ToolsAndFunctions.dip2px(context, 12.0));


        communitiesAdapter
                .setListener(new ChatsAdapter.OnCommunityItemClickListener() {
                    @Override
                    public void onCommunityItemClick(View view, int position) {

                        Chat selectedChat = chats.get(position);
                        Intent chatIntent = new Intent(context, ChatActivity.class);
                        chatIntent.putExtra("communityId", selectedChat.getChatId());
                        chatIntent.putExtra("position", position);
                        startActivity(chatIntent);
                    }
                });
        communitiesRecycler.setAdapter(communitiesAdapter);
        communitiesRecycler.setAdapter(communitiesAdapter);

        createCommunityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showCreateChatFragment(hubName);
            }
        });

        seeAllCommunitiesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showJoinedChatList();
            }
        });
    }

    /**
     * Reads the cached Chat records for communityIds off the main thread, then shows or hides the
     * list on the UI thread; the UI step is skipped when the fragment no longer has an activity.
     */
    public final void loadCommunities() {

        if (communityIds != null) {

            DefaultExecutorSupplier.getInstance().forBackgroundTasks()
                    .execute(new Runnable() {
                        @Override
                        public void run() {
                            chats = SettingsController.getTheseCommunities(context, communityIds);
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (chats != null && chats.size() > 0) {
                                            seeAllCommunitiesLayout.setVisibility(View.VISIBLE);
                                            communitiesRecycler.setVisibility(View.VISIBLE);
                                            communitiesAdapter.updateCommunityList(chats);
                                        } else {
                                            seeAllCommunitiesLayout.setVisibility(View.GONE);
                                            communitiesRecycler.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }
                        }
                    });
        }
    }

    /**
     * Fills the page from hubData, which must be set, since it is read without a null check from
     * the communities step onward. Each call builds the story, people, pinned and feed lists from
     * scratch, so repeated loads do not duplicate entries.
     */
    public final void bindHubData() {

        // Spinner and placeholder frames are hidden because hub data is now available to show.
        progressBar.setVisibility(View.GONE);
        hereContainer.setVisibility(View.VISIBLE);

        if(progressBarFrame != null) {

            progressBarFrame.setVisibility(View.INVISIBLE);
        }

        if(errorFrame != null) {

            errorFrame.setVisibility(View.INVISIBLE);
        }
        // Setting the hub background color.
        if (hub != null && hub.getBackgroundColour() != null &&
                hub.getBackgroundColour().length() > 0) {

            // A hub background colour overrides the community colours set in bindViews.
            hubContainer.setBackgroundColor(Color.parseColor(hub.getBackgroundColour()));
        }

        if(hubData != null && addStoryLayout != null){

            // The add-story button is hidden when the hub disables story uploads.
            int isStoryEnabled = hubData.isUploadStoryDisabled() ? View.GONE : View.VISIBLE;
            addStoryLayout.setVisibility(isStoryEnabled);
        }

        // getting the communities
        if (hubData.getCommunityIds() != null) {
            // The previous ids are kept when the server sends none.
            communityIds = hubData.getCommunityIds();
        }

        // Empty descriptions are hidden; the long one may be replaced below by an object
        // recognition entry.
        if(shortDescription != null && shortDescription.length() > 0){

            shortDescText.setText(shortDescription);
        }else{

            shortDescText.setVisibility(View.GONE);
        }
        if(longDescription != null && longDescription.length() > 0){

            longDescText.setVisibility(View.VISIBLE);
            longDescText.setText(longDescription);
        } else{

            longDescText.setVisibility(View.GONE);
        }

        // Each entry whose title equals the hub name, ignoring case, supplies the listen details
        // and replaces the long description; the listen layout appears only when that description
        // is non-empty.
        if(objectRecognitions != null){

            for(ObjectRecognition objectRecognition : objectRecognitions){

                if(hubName.equalsIgnoreCase(objectRecognition.getTitle())){

                    setObjectRecognitionDetails(objectRecognition.getTitle(), objectRecognition.getSubtitle(),
                            objectRecognition.getImage(), objectRecognition.getAudio());
                    longDescription = objectRecognition.getHub().getLongDescription();
                    if(longDescription != null && longDescription.length() > 0){

                        longDescText.setVisibility(View.VISIBLE);
                        longDescText.setText(longDescription);
                        listenLayout.setVisibility(View.VISIBLE);
                    } else{

                        longDescText.setVisibility(View.GONE);
                    }
                }
            }
        }

        // Sponsors appear as tags whose clicks open BrowserActivity with the sponsor's web
        // address; with no sponsors, label and layout are hidden.
        List<SponsorIcon> sponsorIcons = hubData.getSponsorIcons();
        if (sponsorIcons != null && sponsorIcons.size() > 0) {

            sponsorsLabel.setVisibility(View.VISIBLE);
            sponsorsLayout.setAdapter(new TagAdapter<SponsorIcon>(sponsorIcons) {
                @Override
                public View getView(FlowLayout parent, int position, SponsorIcon o) {
                    return ToolsAndFunctions.getSponsorImageView(context, o);
                }
            });
            sponsorsLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    Intent browserIntent = new Intent(context, BrowserActivity.class);
                    browserIntent.putExtra("URL", sponsorIcons.get(position).getWww());
                    startActivity(browserIntent);
                    return true;
                }
            });
        } else {
            sponsorsLabel.setVisibility(View.GONE);
            sponsorsLayout.setVisibility(View.GONE);
        }

        // Pinned posts pass through BannedUsersUtils.filterContent before they are shown.
        pinnedComments = hubData.getPinnedPosts();
        BannedUsersUtils.filterContent(context, pinnedComments);


        // A new list each bind keeps earlier pinned posts from piling up.
        pinnedItems = new ArrayList<>();

        if(pinnedComments != null){

            pinnedItems.addAll(pinnedComments);
        }

        if(pinnedItems.size() > 0){
            pinnedMessagesHolder.setVisibility(View.VISIBLE);
            buildPinnedMessages(pinnedItems);
        }else{

            pinnedMessagesHolder.setVisibility(View.GONE);
        }

        // Off the main thread, the hub's chats are added to the cached community list;
        // loadCommunities then runs from the UI thread, so it reads the cache after that write and
        // with the communityIds set above.
        DefaultExecutorSupplier.getInstance().forBackgroundTasks()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        if (hubData.getChats() != null && hubData.getChats().size() > 0) {
                            SettingsController.addToCommunityList(context, hubData.getChats());
                        }

                        if(getActivity() != null) {

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    loadCommunities();
                                }
                            });
                        }
                    }
                });

        // Stories pass through the same banned-user filter; a null or empty result gives an empty
        // strip.
        hubStories = hubData.getHubStory();
        BannedUsersUtils.filterContent(context, hubStories);

        if(hubStories != null && hubStories.size() > 0){

            // A shallow copy, so removing sponsor stories below leaves hubStories complete for the
            // viewer. Both lists share the HubStory objects, so upload updates made through
            // filteredStories also show in hubStories.
            filteredStories = (ArrayList<HubStory>) hubStories.clone();
        } else {
            filteredStories = new ArrayList<>();
            updateStoryList(filteredStories);
        }
        // sponsor stories are left out of the story list
        if(filteredStories != null && filteredStories.size() > 0){

            // Iterator.remove is used because removing through the list while looping over it
            // would throw ConcurrentModificationException.
            Iterator<HubStory> iterator = filteredStories.iterator();
            while (iterator.hasNext()){

                HubStory story = iterator.next();
                if(story.getSponsorStory() != null && story.getSponsorStory()){
                    iterator.remove();
                }
            }
            updateStoryList(filteredStories);
        }

        // Both derived lists are cleared first, then each category adds its title and its people
        // in order; categories of 3 and 2 people give a people list of 5. The avatar strip is
        // built only when that total is above zero.
        personCategories = hubData.getPeopleCategories();
        categoryTitles.clear();
        people.clear();
        if (personCategories != null && personCategories.size() > 0) {

            for (PersonCategories personCategory : personCategories) {

                categoryTitles.add(personCategory.getTitle());
                people.addAll(personCategory.getPeople());
            }

            personCategoriesHolder.setVisibility(View.VISIBLE);
            if (people.size() > 0) {
                setupPeopleList();
            }
        } else {

            personCategoriesHolder.setVisibility(View.GONE);
        }

        hubComments = hubData.getHubComments();
        BannedUsersUtils.filterContent(context, hubComments);


        setPollUI();

        // Built again from the filtered comments; the feed section is hidden when there are none.
        communityItems = new ArrayList<>();

        if(hubComments != null){

            communityItems.addAll(hubComments);
        }

        if(communityItems.size() > 0){
            hubCommentsHolder.setVisibility(View.VISIBLE);
            buildHubMessages(communityItems);
        }else{

            hubCommentsHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Converts items into Message objects and replaces the feed. HubComment entries whose post id,
     * or else temporary post id, is in the hidden list are skipped. Poll entries become "Poll"
     * messages carrying a Message.Poll, and other types are ignored.
     */
    public final void buildHubMessages(List<Object> items){

        messagesAdapter.clear();
        hubMessages = new ArrayList<>();

        for(Object item : items) {

            // The instanceof test also rejects null, so null items are skipped.
            if (item != null && item instanceof HubComment) {
                HubComment hubComment = (HubComment) item;

                if (hubComment.getUserpostId() != null && hubComment.getUserpostId().length() > 0) {

                    if (SettingsController.isPostHidden(context, hubComment.getUserpostId())) {
                        continue;
                    }
                } else if (hubComment.getTemporaryUserpostId() != null && hubComment.getTemporaryUserpostId().length() > 0) {

                    if (SettingsController.isPostHidden(context, hubComment.getTemporaryUserpostId())) {
                        continue;
                    }
                }


                User messageUser;
                // A data type of "1" marks the viewer's own post, shown with the stored profile;
                // otherwise the postedBy author is used, else the flat user fields without a
                // company. Integer.parseInt throws NumberFormatException on a non-numeric type.
                if (hubComment.getDataType() != null && Integer.parseInt(hubComment.getDataType()) == 1) {

                    messageUser = new User(SettingsController.getUserID(context),
                            SettingsController.getUserName(context),
                            SettingsController.getProfilePicURL(context), false, SettingsController.getCompany(context));
                    messageUser.setCompanyTitle(SettingsController.getTitle(context));
                } else if (hubComment.getPostedBy() != null) {

                    messageUser = new User(hubComment.getPostedBy().getUserId(),
                            hubComment.getPostedBy().getUserName(),
                            hubComment.getPostedBy().getProfilePicUrl(), false, hubComment.getPostedBy().getCompanyName());
                    messageUser.setCompanyTitle(hubComment.getPostedBy().getTitle());
                } else {

                    messageUser = new User(hubComment.getUserId(),
                            hubComment.getUserName(),
                            hubComment.getProfilePicUrl(), false);
                }

                Date date;
                // The datetime is epoch milliseconds; a null or empty value falls back to the
                // current time.
                if (hubComment.getDatetime() != null) {

                    if (hubComment.getDatetime().equalsIgnoreCase("")) {

                        date = new Date();
                    } else {

                        date = new Date(Long.parseLong(hubComment.getDatetime()));
                    }
                } else {

                    date = new Date();
                }

                // Text is chosen for the selected locale; buildPinnedMessages takes the raw body
                // instead.
                String body = SettingsController.getBodyBasedOnSelectedLocale(context, hubComment);
                Message message = new Message(hubComment.getUserpostId(), body, messageUser, date);

                if (hubComment.getLiked() != null) {

                    message.setLiked(message.getLiked());
                }

                // A photo url wins over a video url; either way the thumbnail becomes the message
                // image. A file attachment is checked separately, so one post can carry media and
                // a file.
                if (hubComment.getPhotoUrl() != null && hubComment.getPhotoUrl().length() > 0) {

                    message.setUrl(hubComment.getPhotoUrl());
                    message.setStoryImage(true);
                    message.setImage(new Message.Image(hubComment.getThumbnail()));

                } else if (hubComment.getVideoUrl() != null && hubComment.getVideoUrl().length() > 0) {

                    message.setUrl(hubComment.getVideoUrl());
                    message.setStoryVideo(true);
                    message.setImage(new Message.Image(hubComment.getThumbnail()));
                }

                if (hubComment.getFileUrl() != null && hubComment.getFileUrl().length() > 0) {

                    String fileDescription = SettingsController.getBodyBasedOnSelectedLocale(context, hubComment);
                    message.setFile(new Message.File(hubComment.getFileUrl(), fileDescription, hubComment.getFileName()));
                }

                if (hubComment.getUserpostId() != null) {

                    message.setUserPostId(hubComment.getUserpostId());
                }
                if (hubComment.getLiked() != null) {

                    message.setLiked(hubComment.getLiked());
                }
                // The post's likes and posts become the message's like and comment counts;
                // reaction and replies are copied only when present.
                message.setLikes(hubComment.getLikes());
                message.setComments(hubComment.getPosts());

                if(hubComment.getReaction() != null){

                    message.setReaction(hubComment.getReaction());
                }
                if(hubComment.getReplies() != null){
                    message.setReplies(hubComment.getReplies());
                }

                hubMessages.add(message);
            } else if (item != null && item instanceof Poll){

                // Poll entries carry no date, so they get the current time, and the poll author's
                // user id serves as the message id.
                Poll hubPoll = (Poll) item;

                if (hubPoll.getUserId() != null && hubPoll.getUserId().length() > 0) {

                    if (SettingsController.isPostHidden(context, hubPoll.getUserId())) {

                        return;
                    }
                }
                User messageUser = new User(hubPoll.getUserId(), hubPoll.getUserName(),
                        hubPoll.getProfilePicUrl(), false, null);
                Date date = new Date();
                Message message = new Message(hubPoll.getUserId(), "Poll", messageUser, date);
                message.setPoll(new Message.Poll(hubPoll.getId(),hubPoll.getUserId(), hubPoll.getUserName(),
                        hubPoll.getProfilePicUrl(), hubPoll.getQuestion(), hubPoll.getIsAnswered(), hubPoll.getAnswers()));
                hubMessages.add(message);
            }
        }
        messagesAdapter.addToEnd(hubMessages, true);
    }

    /**
     * Reads object_recognition_data.json from the app assets into a byte array sized by
     * available(), decodes it as UTF-8 and parses it with Gson into a list. An IOException is
     * logged and yields null.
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

            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<ObjectRecognition>>() {
            }.getType();
            return gson.fromJson(json, type);
        } catch (IOException ex) {
            Log.d(tag, "" + ex.getMessage());
            return null;
        }
    }

    /**
     * Shows at most eight avatars, since visibleCount is the smaller of the list size and 8. With
     * 12 people, taps on positions 0 to 7 open that person's public profile and taps at 8 or later
     * open the people pager.
     */
    public final void setupPeopleList(){

        if (people != null) {

            int visibleCount = Math.min(people.size(), 8);
            PeopleProfilePicAdapter adapter = new PeopleProfilePicAdapter(getContext(),
                    people, visibleCount, people.size(), (int) context.getResources().getDimension(R.dimen.peopleImageSize));
            adapter.setListener(new PeopleProfilePicAdapter.OnHubPeopleItemClickListener() {
                @Override
                public void onHubPeopleItemClick(View view, int position) {
                    if (position >= visibleCount) {
                        showPeopleViewPager(0);
                    } else {
                        Intent intent = new Intent(view.getContext(), ViewPublicProfileActivity.class);
                        intent.putExtra("VIEW_USER_ID", people.get(position).getUserId());
                        view.getContext().startActivity(intent);
                    }
                }
            });
            // Removing the old decoration keeps repeated binds from stacking negative margins;
            // this class adds no other decoration to the people list.
            if (peopleRecycler.getItemDecorationCount() > 0) {
                peopleRecycler.removeItemDecorationAt(0);
            }
            peopleRecycler.addItemDecoration(new NegativeMarginItemDecorator(-60, people.size(), visibleCount));
            peopleRecycler.setAdapter(adapter);
        }
    }

    /**
     * Gives the poll button a rounded background in the theme colour and white text; a tap opens
     * the poll survey.
     */
    public final void setupPollButton() {

        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius((int) getResources().getDimension(R.dimen.single_sign_on_btn_radius));
        AppConfigController.getInstance(context);
        drawable.setColor(Color.parseColor(AppConfigController.getThemePrimaryColor()));
        pollButton.setBackground(drawable);
        pollButton.setTextColor(Color.WHITE);
        pollButton.setOnClickListener(view -> openPollSurvey(view));
    }

    /**
     * Replaces the hub content with a connection error placeholder. Retry shows the spinner, waits
     * 300 ms, then loads the hub when online or restores the retry controls when still offline;
     * after a load starts, the frame stays until bindHubData hides it.
     */
    public final void showConnectionErrorView() {

        hereContainer.setVisibility(View.GONE);

        errorFrame.setVisibility(View.VISIBLE);

        View fragmentErrorLayout = getLayoutInflater().inflate(R.layout.hub_connection_error_placeholder, container, attachToRoot);
        TextView message = fragmentErrorLayout.findViewById(R.id.lblMessage);
        retryImage = fragmentErrorLayout.findViewById(R.id.imgRetry);
        retryText = fragmentErrorLayout.findViewById(R.id.lblRetry);
        errorProgressBar = fragmentErrorLayout.findViewById(R.id.pbBar_error);
        message.setShadowLayer(20, 0, 0, R.color.black);
        retryText.setShadowLayer(20, 0, 0, R.color.black);
        RelativeLayout relRetry = fragmentErrorLayout.findViewById(R.id.relRetry);

        errorFrame.addView(fragmentErrorLayout);

        relRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                retryImage.setVisibility(View.INVISIBLE);
                retryText.setVisibility(View.INVISIBLE);
                errorProgressBar.setVisibility(View.VISIBLE);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (NetworkHelper.isOnline(context)) {

                            retryImage.setVisibility(View.INVISIBLE);
                            retryText.setVisibility(View.INVISIBLE);
                            errorProgressBar.setVisibility(View.VISIBLE);

                            // fetching the data from the server
                            fetchHubData(SettingsController.getUserID(context),
                                    SettingsController.getAuthKey(context), hubId, hubName);
                        } else {

                            retryImage.setVisibility(View.VISIBLE);
                            retryText.setVisibility(View.VISIBLE);
                            errorProgressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                }, 300);
            }
        });
    }


    /**
     * Starts a network load of the hub; results go to a HubDataCallback made with this fragment
     * and the hub id. The hubId parameter shadows the field.
     */
    public final void fetchHubData(String userId, String authKey, String hubId, String hubName) {

        HubDataCallback listener = new HubDataCallback(this, hubId);
        HubListController.getInstance().getHubData(context, userId, authKey, hubId,hubName, listener);
    }

    /**
     * Reads the cached HubData off the main thread, then on the UI thread: cached data is bound;
     * no cache while offline shows the error view; no cache while online only hides the spinners
     * and leaves the page to the network load.
     */
    public final void loadHubInBackground(){

        DefaultExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                hubData = SettingsController.getHubData(context, hubId);
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (hubData != null) {

                                bindHubData();
                            } else if (!NetworkHelper.isOnline(context)) {

                                showConnectionErrorView();
                            } else {

                                if(progressBar != null) {

                                    progressBar.setVisibility(View.GONE);
                                }
                                if(progressBarFrame != null) {

                                    progressBarFrame.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Only the back ripple, wired up inside HubEventActivity, reaches here; it navigates to the
     * parent activity.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.rippleBack:{

                NavUtils.navigateUpFromSameTask(getActivity());
                break;
            }
        }
    }

    /**
     * New stories go first in both lists, so the strip and the viewer both show them at the front;
     * storyAdapter must exist, which onActivityResult checks before calling.
     */
    public final void prependStory(HubStory story){

        if(filteredStories == null){

            filteredStories = new ArrayList<>();
        }
        if(hubStories == null){

            hubStories = new ArrayList<>();
        }
        filteredStories.add(0, story);
        hubStories.add(0, story);
        updateStoryList(filteredStories);
    }

    /**
     * Builds the pinned list like buildHubMessages, but without the hidden-post check, using the
     * raw body for text and file description, and setting the pinned flag that showMessageMenu
     * passes to hideShowPin.
     */
    public final void buildPinnedMessages(List<Object> items){

        pinnedMessagesAdapter.clear();
        pinnedMessages = new ArrayList<>();

        for(Object item : items) {

            if (item != null && item instanceof HubComment) {
                HubComment hubComment = (HubComment) item;


                User messageUser;
                if (hubComment.getDataType() != null && Integer.parseInt(hubComment.getDataType()) == 1) {

                    messageUser = new User(SettingsController.getUserID(context),
                            SettingsController.getUserName(context),
                            SettingsController.getProfilePicURL(context), false, SettingsController.getCompany(context));
                    messageUser.setCompanyTitle(SettingsController.getTitle(context));
                } else if (hubComment.getPostedBy() != null) {

                    messageUser = new User(hubComment.getPostedBy().getUserId(),
                            hubComment.getPostedBy().getUserName(),
                            hubComment.getPostedBy().getProfilePicUrl(), false, hubComment.getPostedBy().getCompanyName());
                    messageUser.setCompanyTitle(hubComment.getPostedBy().getTitle());
                } else {

                    messageUser = new User(hubComment.getUserId(),
                            hubComment.getUserName(),
                            hubComment.getProfilePicUrl(), false);
                }

                Date date;
                if (hubComment.getDatetime() != null) {

                    if (hubComment.getDatetime().equalsIgnoreCase("")) {

                        date = new Date();
                    } else {

                        date = new Date(Long.parseLong(hubComment.getDatetime()));
                    }
                } else {

                    date = new Date();
                }

                Message message = new Message(hubComment.getUserpostId(), hubComment.getBody(), messageUser, date);

                if (hubComment.getLiked() != null) {

                    message.setLiked(message.getLiked());
                }

                if (hubComment.getPhotoUrl() != null && hubComment.getPhotoUrl().length() > 0) {

                    message.setUrl(hubComment.getPhotoUrl());
                    message.setStoryImage(true);
                    message.setImage(new Message.Image(hubComment.getThumbnail()));

                } else if (hubComment.getVideoUrl() != null && hubComment.getVideoUrl().length() > 0) {

                    message.setUrl(hubComment.getVideoUrl());
                    message.setStoryVideo(true);
                    message.setImage(new Message.Image(hubComment.getThumbnail()));
                }

                if (hubComment.getFileUrl() != null && hubComment.getFileUrl().length() > 0) {

                    message.setFile(new Message.File(hubComment.getFileUrl(), hubComment.getBody(), hubComment.getFileName()));
                }

                if (hubComment.getUserpostId() != null) {

                    message.setUserPostId(hubComment.getUserpostId());
                }
                if (hubComment.getLiked() != null) {

                    message.setLiked(hubComment.getLiked());
                }
                message.setLikes(hubComment.getLikes());
                message.setComments(hubComment.getPosts());
                message.setPinned(true);

                pinnedMessages.add(message);
            } else if (item != null && item instanceof Poll){

                Poll hubPoll = (Poll) item;

                User messageUser = new User(hubPoll.getUserId(), hubPoll.getUserName(),
                        hubPoll.getProfilePicUrl(), false, null);
                Date date = new Date();
                Message message = new Message(hubPoll.getUserId(), "Poll", messageUser, date);
                message.setPoll(new Message.Poll(hubPoll.getId(),hubPoll.getUserId(), hubPoll.getUserName(),
                        hubPoll.getProfilePicUrl(), hubPoll.getQuestion(), hubPoll.getIsAnswered(), hubPoll.getAnswers()));
                pinnedMessages.add(message);
            }
        }
        pinnedMessagesAdapter.addToEnd(pinnedMessages, true);
    }

    /**
     * Replaces whatever is in createChatContainer with a new create-chat fragment on the back
     * stack; this fragment receives its success and back callbacks.
     */
    public final void showCreateChatFragment(String hubTitle) {

        FragmentTransaction mainFragmentTransaction = getChildFragmentManager().beginTransaction();
        createChatFragment = CreateChatFragment.newInstance(hubTitle, hubId, dbId, communityIds);
        createChatFragment.setCreateCommunitySuccessListener(this);
        mainFragmentTransaction.replace(R.id.createChatContainer, createChatFragment, CreateChatFragment.class.getSimpleName());
        mainFragmentTransaction.addToBackStack(CreateChatFragment.class.getSimpleName());
        mainFragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Opens a new admin post composer over the page and shows the blur. Text posts are appended
     * through addTextMessage; image and video posts close the composer and add a local placeholder
     * under the composer's id, which adminUploadReceiver later replaces.
     */
    public final void showCreateAdminPost(){

        FragmentTransaction mainFragmentTransaction = getChildFragmentManager().beginTransaction();

        adminPostFragment = new CreateHubAdminPostFragment();
        adminPostFragment.setHubId(hubId);
        adminPostFragment.setHubAdminTextSubmitInterface(new CreateHubAdminPostFragment.HubAdminTextSubmitInterface() {
            @Override
            public void hubAdminTextSubmitted(String myMessage, String postId) {

                addTextMessage(myMessage);
            }

            @Override
            public void removeCreateHubAdminPost() {

                hideBlurView();
                removeAdminPostFragment();
            }
        });
        // Both media callbacks append to hubMessages as well as to the adapter, and mark the image
        // as a local file until the upload result arrives.
        adminPostFragment.setHubAdminMediaUploadInterface(new CreateHubAdminPostFragment.HubAdminMediaUploadInterface() {
            @Override
            public void notifyIncomingImage(String image, String id, String myMessage) {

                hideBlurView();
                removeAdminPostFragment();

                ArrayList<Message> messages = new ArrayList<>();
                Message message = new Message(id,currentUser, myMessage);
                Message.Image messageImage = new Message.Image(image);
                message.setImage(messageImage);
                message.setLocalUri(true);

                hasImageUpload = true;
                hasVideoUpload = false;
                hubMessages.add(message);
                messages.add(message);
                messagesAdapter.addToEnd(messages, true);

            }

            @Override
            public void notifyIncomingVideo(String image, String thumbnail, String id, String myMessage) {

                hideBlurView();
                removeAdminPostFragment();

                ArrayList<Message> messages = new ArrayList<>();
                Message message = new Message(id,currentUser, myMessage);
                Message.Image messageImage = new Message.Image(thumbnail);
                message.setImage(messageImage);
                message.setLocalUri(true);


                hasImageUpload = false;
                hasVideoUpload = true;
                hubMessages.add(message);
                messages.add(message);
                messagesAdapter.addToEnd(messages, true);
            }
        });
        // Lets the composer show or hide this page's blur overlay.
        adminPostFragment.setInterfaceShowBlurView(new InterfaceShowBlurView() {
            @Override
            public void hideBlurView() {

                HubEventFragment.this.hideBlurView();
            }

            @Override
            public void showBlurView() {

                HubEventFragment.this.showBlurView();
            }
        });

        if(adminPostFragment.isAdded()){

            mainFragmentTransaction.show(adminPostFragment);
        }else{

            mainFragmentTransaction.add(R.id.createHubAdminPostContainer,adminPostFragment, CreateHubAdminPostFragment.class.getSimpleName());
        }
        mainFragmentTransaction.addToBackStack(CreateHubAdminPostFragment.class.getSimpleName());
        mainFragmentTransaction.commitAllowingStateLoss();
        // The blur is shown once the composer transaction is committed; the composer's remove
        // callback hides it again.
        showBlurView();
    }

    /**
     * Back press in the create-chat screen removes it with its own transaction.
     */
    @Override
    public void onCreateCommunityBackPressed() {

        removeCreateChatFragment();
    }

    @Override
    public void onCreateCommunitySuccess(String communityId) {

        // The new community id goes to the front of the list, and the chat list is reloaded.
        communityIds.add(0, communityId);
        loadCommunities();
    }

    /**
     * Media pick results arrive through the home activity; only RC_PICK_ADMIN_MEDIA is passed on,
     * and only while a composer exists.
     */
    @Override
    public void onActivityResultFromHome(int requestCode, int resultCode, Intent data) {
        super.onActivityResultFromHome(requestCode,resultCode,data);
        if(requestCode == CreateHubAdminPostFragment.RC_PICK_ADMIN_MEDIA){

            if(adminPostFragment != null) {
                adminPostFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * A created story arrives as paths plus a temporary post id. A thumbnail path makes a photo
     * story using that path as both photo and thumbnail; otherwise an edited file path makes a
     * video story with imagePath as thumbnail. The story is marked uploading and added only when
     * the story strip exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_CREATE_HUB_STORY && resultCode == Activity.RESULT_OK) {

            String thumbnailPath = data.getStringExtra("thumbnailPath");
            String filePath = data.getStringExtra("editedFilePath");
            String imagePath = data.getStringExtra("imagePath");
            String temporaryId = data.getStringExtra("temporaryUserPostId");

            if (thumbnailPath != null) {

                HubStory hubStory = new HubStory();
                hubStory.setUserpostId(temporaryId);
                hubStory.setUserId(SettingsController.getUserID(context));
                hubStory.setThumbnail(thumbnailPath);
                hubStory.setPhotoUrl(thumbnailPath);
                hubStory.setUserName(SettingsController.getUserName(context));
                hubStory.setUploading(true);

                if (storyAdapter != null) {
                    prependStory(hubStory);
                }
            }else if(filePath != null){

                HubStory hubStory = new HubStory();
                hubStory.setUserpostId(temporaryId);
                hubStory.setUserId(SettingsController.getUserID(context));
                hubStory.setThumbnail(imagePath);
                hubStory.setVideoUrl(filePath);
                hubStory.setUserName(SettingsController.getUserName(context));
                hubStory.setUploading(true);

                if (storyAdapter != null) {
                    prependStory(hubStory);
                }
            }
        }
    }

    /**
     * The adapter starts on the current filteredStories; later binds hand it new lists through
     * updateStoryList. The add-story text opens the media chooser.
     */
    public final void setupStoryList() {

        storyAdapter = new HubStoryAdapter(context, filteredStories, true,false);
        addStoryText.setVisibility(View.VISIBLE);
        addStoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startChooseMediaActivity();
            }
        });
        storyAdapter
                .setListener(new HubStoryAdapter.OnHubStoryItemClickListener() {
                    @Override
                    public void onHubStoryItemClick(View view, int viewPosition) {
                        String id = filteredStories.get(viewPosition).getUserpostId();
                        if (filteredStories != null && filteredStories.size() > 0) {
                            if(viewPosition < filteredStories.size()) {
                                if (hubStories != null && hubStories.size() > 0) {

                                    // the viewer shows all hub stories, so look up the story's position there
                                    int position = 0;
                                    // The last story with the same post id wins, and the index
                                    // stays 0 when none matches. With hubStories [sponsor, A, B]
                                    // and filteredStories [A, B], tapping B at 1 opens the viewer
                                    // at 2.
                                    for (int i = 0; i < hubStories.size(); i++) {

                                        String userpostId = hubStories.get(i).getUserpostId();
                                        if (id.equalsIgnoreCase(userpostId)) {

                                            position = i;
                                        }
                                    }
                                    showStoryViewer(position);
                                }
                            }
                        }
                    }

                    @Override
                    public void onHubStoryDeleteClick(View view, int position) {

                    }
                });

        getResources().getDimension(R.dimen.story_spacing);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        storyRecycler.setLayoutManager(layoutManager);
        storyRecycler.addItemDecoration(new ListPaddingDecoration(context));
        storyRecycler.setAdapter(storyAdapter);
    }

    /**
     * Started from the activity with RC_CREATE_HUB_STORY and the hub id, so the chooser knows
     * which hub the story belongs to.
     */
    public final void startChooseMediaActivity(){

        Intent intent = new Intent(getActivity(), ChooseMediaHubActivity.class);
        intent.putExtra("hubId", hubId);
        getActivity().startActivityForResult(intent, RC_CREATE_HUB_STORY);
    }

    /**
     * Passes the current chats to JoinedChatListActivity in a bundle; with no chats, a snackbar
     * says none have been created yet.
     */
    public final void showJoinedChatList() {
        if(chats != null && chats.size() != 0){

            Intent joinedCommunitiesIntent = new Intent(context, JoinedChatListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("joined_communities", chats);
            joinedCommunitiesIntent.putExtra("bundle", bundle);
            context.startActivity(joinedCommunitiesIntent);
        }else{

            ToolsAndFunctions.showSnackBar(rootView, getString(R.string.no_chat_created_yet));

        }
    }

    /**
     * Opens the people pager only when at least one category has a person, passing the hub name,
     * start position and flat people list.
     */
    public final void showPeopleViewPager(int position) {

        if(personCategories != null && personCategories.size() != 0 && !isPeopleEmpty(personCategories)) {
            FragmentTransaction mainFragmentTransaction = getChildFragmentManager().beginTransaction();
            peopleViewPager = new PeopleViewPager();
            Bundle peopleViewBundle = new Bundle();
            peopleViewBundle.putString("title", hubName);
            peopleViewBundle.putInt("position", position);
            peopleViewBundle.putParcelableArrayList("peopleList", people);
            peopleViewPager.setArguments(peopleViewBundle);
            peopleViewPager.setInterfacePeopleViewPager(new PeopleViewPager.InterfacePeopleViewPager() {
                @Override
                public void closePeopleViewPager() {

                    removePeopleViewPager();
                }
            });
            // The pager shares createChatContainer with the create-chat screen, so replace swaps
            // out whichever of the two is there.
            mainFragmentTransaction.replace(R.id.createChatContainer, peopleViewPager, PeopleViewPager.class.getSimpleName());
            mainFragmentTransaction.addToBackStack(PeopleViewPager.class.getSimpleName());
            mainFragmentTransaction.commitAllowingStateLoss();
        } else{
            ToolsAndFunctions.showSnackBar(rootView,
                    context.getString(R.string.no_people_joined_yet, hubName));
        }
    }



    /**
     * True when every category is null, has no list or has no people; an empty category list also
     * gives true.
     */
    public final boolean isPeopleEmpty(ArrayList<PersonCategories> categories){

        for(PersonCategories personCategories : categories){

            if(personCategories !=null && personCategories.getPeople() != null && personCategories.getPeople().size() > 0){
                return false;
            }
        }
        return true;
    }

    /**
     * The viewer gets all hub stories, sponsor stories included, starting at position; with none,
     * a snackbar says so.
     */
    public final void showStoryViewer(int position) {

        if(hubStories != null && hubStories.size() != 0){

            Intent storyIntent = new Intent(context, ViewStoryActivity.class);
            ToolsAndFunctions.setTag(storyIntent, "Story");
            storyIntent.putExtra("startIndex", position);
            storyIntent.putParcelableArrayListExtra("hubStories", hubStories);
            storyIntent.putExtra("HUB_NAME", hubName);
            startActivity(storyIntent);
        }else{

            ToolsAndFunctions.showSnackBar(rootView, getString(R.string.no_story_posted_yet));

        }
    }

    /**
     * Sets up the feed adapter. The avatar size goes from pixels to dp, truncated to an int, and
     * back to pixels: 96 px at density 2.0 gives 48 dp, then 96 px again. Header, text, image,
     * poll and file messages each get an incoming and an outgoing holder.
     */
    public final void setupMessagesAdapter() {

        int dimensSize = (int) (context.getResources().getDimension(R.dimen.hub_people_width_height)/
                context.getResources().getDisplayMetrics().density);

        // avatar size in pixels for this device
        int imageSize = Utils.dpToPx(dimensSize, context);

        imageLoader = new ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, final String url) {

                loadAvatarImage(imageSize, imageView, url);
            }
        };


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

        // The user's id is handed to the adapter as sender id.
        String senderId = SettingsController.getUserID(context);

        // Right padding is 5% of screen width, for example 54 px on a 1080 px screen.
        int rightPadding = (ToolsAndFunctions.getScreenWidth(getActivity()) * 5) / 100;
        messagesAdapter = new MessagesListAdapter<>(senderId, holdersConfig, imageLoader,rightPadding);
        holdersConfig.setHomeScreen(true);
        messagesAdapter.setOnMessageViewClickListener(this);
        // Each handler passes messagesAdapter, so deletions, likes and menu actions change the
        // feed list.
        messagesAdapter.setOnMessageViewDeleteClickListener(new MessagesListAdapter.OnMessageViewDeleteClickListener<Message>() {
            @Override
            public void onMessageViewDeleteClick(View view, Message message) {

                deleteMessageAndPost(message, messagesAdapter);
            }
        });

        messagesAdapter.setOnMessageLongClickListener(new MessagesListAdapter.OnMessageLongClickListener<Message>() {
            @Override
            public void onMessageLongClick(Message message) {
                showMessageMenu(message, messagesAdapter);
            }
        });

        messagesAdapter.setOnMessageViewLikeClickListener(new MessagesListAdapter.OnMessageViewLikeClickListener<Message>() {
            @Override
            public void onMessageViewLikeClick(View view, Message message) {

                likePostMessage(message, messagesAdapter);
            }
        });

        messagesAdapter.setOnMessageViewUnlikeClickListener(new MessagesListAdapter.OnMessageViewUnlikeClickListener<Message>() {
            @Override
            public void onMessageViewUnlikeClick(View view, Message message) {

                unlikePostMessage(message, messagesAdapter);
            }
        });
        messagesAdapter.setOnMessageViewCommentClickListener(this);
        messagesAdapter.setDateHeadersFormatter(this);
        messagesListView.setAdapter(messagesAdapter);
    }

    /**
     * Opens the message menu. Pin or unpin is offered only for posts with an id when the user is
     * an app admin or staff; delete only to hub admins for posts with an id; reply only when the
     * message has a comment count. Each action goes to the matching method with the adapter the
     * message came from.
     */
    public final void showMessageMenu(Message selectedMessage, MessagesListAdapter<Message> adapter){

        boolean isPinned = selectedMessage.isPinned();



        if(selectedMessage != null){

            boolean isPinVisible = !TextUtils.isEmpty(selectedMessage.getUserPostId()) && (SettingsController.getIsUserAdmin(context)
                    || SettingsController.getIsUserStaff(context));

            messagePopUpFragment = MessagePopUpMenuFragment.newInstance();
            messagePopUpFragment.setCanDeletePost(isAdmin && !TextUtils.isEmpty(selectedMessage.getUserPostId()));
            messagePopUpFragment.hideShowPin(isPinVisible, isPinned);
            messagePopUpFragment.isEmojiEnable(true, selectedMessage.getReaction());
            boolean commentVisible = selectedMessage.getComments() != null;
            messagePopUpFragment.isAddReplyVisible(commentVisible);

            messagePopUpFragment.setInterfaceMessagePopUpMenu(new MessagePopUpMenuFragment.InterfaceMessagePopUpMenu() {
                @Override
                public void onSendMessage() {

                    Intent privateMessageIntent = new Intent(context, PrivateMessageConversationActivity.class);
                    privateMessageIntent.putExtra("VIEW_USER_ID", selectedMessage.getUser().getId());
                    privateMessageIntent.putExtra("userName", selectedMessage.getUser().getName());
                    startActivity(privateMessageIntent);
                }

                @Override
                public void onViewProfile() {

                    Intent intent = new Intent(context, ViewPublicProfileActivity.class);
                    intent.putExtra("VIEW_USER_ID", selectedMessage.getUser().getId());
                    context.startActivity(intent);
                }

                @Override
                public void onReportMessage() {

                    reportPost(selectedMessage);
                }

                @Override
                public void onHideMessage() {

                    hideMessageLocally(selectedMessage, adapter);
                }

                @Override
                public void onDeleteMessage() {

                    deleteMessageAndPost(selectedMessage, adapter);
                }

                @Override
                public void pinned() {

                    // pinIndex and unpinIndex are the 0 and 1 values the server receives for pin
                    // and unpin.
                    pinUnPinMessage(selectedMessage, pinIndex);
                }

                @Override
                public void unPinned() {

                    pinUnPinMessage(selectedMessage, unpinIndex);
                }

                @Override
                public void removeMenu() {

                    removeMessagePopUp();
                }

                @Override
                public void selectedEmoji(String emoji, boolean myEmoji) {

                    // Reactions go through EmojiLikeDislike with the same adapter, so the change
                    // shows in the list it came from.
                    EmojiLikeDislike.likeDisLikeEmoji(getContext(), selectedMessage, emoji, adapter, myEmoji);
                }

                @Override
                public void addReply() {

                    Log.d(tag,"Message Commented");

                    RepliesToPostFragment replyFragment = RepliesToPostFragment.newInstance();
                    replyFragment.setOriginalMessage(selectedMessage);
                    replyFragment.setHubPersonList(people);
                    replyFragment.show(getChildFragmentManager(), "replies_to_post_fragment");
                }
            });
            messagePopUpFragment.show(getChildFragmentManager(), MessagePopUpMenuFragment.class.getSimpleName());
        }
    }

    /**
     * Same holder configuration and padding as the feed adapter, but every handler is bound to
     * pinnedMessagesAdapter so actions change the pinned list.
     */
    public final void setupPinnedMessagesAdapter() {

        int dimensSize = (int) (context.getResources().getDimension(R.dimen.hub_people_width_height) /
                context.getResources().getDisplayMetrics().density);

        // avatar size in pixels for this device
        int imageSize = Utils.dpToPx(dimensSize, context);

        pinnedPostsImageLoader = new ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, final String url) {

                loadPinnedAvatarImage(imageSize, imageView, url);
            }
        };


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

        int rightPadding = (ToolsAndFunctions.getScreenWidth(getActivity()) * 5) / 100;
        pinnedMessagesAdapter = new MessagesListAdapter<>(senderId, holdersConfig, pinnedPostsImageLoader, rightPadding);
        holdersConfig.setHomeScreen(true);
        pinnedMessagesAdapter.setOnMessageViewClickListener(this);
        pinnedMessagesAdapter.setOnMessageViewDeleteClickListener(new MessagesListAdapter.OnMessageViewDeleteClickListener<Message>() {
            @Override
            public void onMessageViewDeleteClick(View view, Message message) {

                deleteMessageAndPost(message, pinnedMessagesAdapter);
            }
        });

        pinnedMessagesAdapter.setOnMessageViewLikeClickListener(new MessagesListAdapter.OnMessageViewLikeClickListener<Message>() {
            @Override
            public void onMessageViewLikeClick(View view, Message message) {

                likePostMessage(message, pinnedMessagesAdapter);
            }
        });

        pinnedMessagesAdapter.setOnMessageViewUnlikeClickListener(new MessagesListAdapter.OnMessageViewUnlikeClickListener<Message>() {
            @Override
            public void onMessageViewUnlikeClick(View view, Message message) {

                unlikePostMessage(message, pinnedMessagesAdapter);
            }
        });

        pinnedMessagesAdapter.setOnMessageLongClickListener(new MessagesListAdapter.OnMessageLongClickListener<Message>() {
            @Override
            public void onMessageLongClick(Message message) {

                showMessageMenu(message, pinnedMessagesAdapter);
            }
        });

        pinnedMessagesAdapter.setOnMessageViewCommentClickListener(this);

        pinnedMessagesAdapter.setDateHeadersFormatter(this);
        pinnedMessagesList.setAdapter(pinnedMessagesAdapter);
    }

    /**
     * Values sent as indexType by pinUnPinMessage: 0 pins a post, 1 unpins it.
     */
    public int pinIndex = 0;
    public int unpinIndex = 1;

    /**
     * Loads an image for the pinned list. Paths containing /storage/emulated/0/ are decoded from
     * disk with inSampleSize 2, which halves each side: a 4000 × 3000 photo loads as 2000 × 1500.
     * Avatar views go through ImageUtilities at imageSize; other images use Picasso with a black
     * placeholder and error image. A null or empty url leaves the view as it is.
     */
    private void loadPinnedAvatarImage(int imageSize, ImageView imageView, String url){

        if (url != null && url.length() > 0) {

            if(url != null  && url.contains("/storage/emulated/0/")){

                File imgFile = new  File(url);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getPath(), options);
                imageView.setImageBitmap(myBitmap);
            } else {

                if (imageView.getId() == R.id.messageUserAvatar) {

                    ImageUtilities.displayProfileImage(context,imageView,imageSize,url, R.dimen.hub_people_width_height, R.dimen.hub_people_width_height);
                } else {

                    Picasso.get().load(url).placeholder(R.drawable.black).error(R.drawable.black).into(imageView);
                }
            }
        }
    }
    /**
     * Same rules as loadPinnedAvatarImage, used by the feed adapter's image loader.
     */
    private void loadAvatarImage(int imageSize, ImageView imageView, String url){

        if (url != null && url.length() > 0) {

            if(url != null  && url.contains("/storage/emulated/0/")){

                File imgFile = new  File(url);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getPath(), options);
                imageView.setImageBitmap(myBitmap);
            } else{

                if(imageView.getId() == R.id.messageUserAvatar){

                    ImageUtilities.displayProfileImage(context,imageView,imageSize,url, R.dimen.hub_people_width_height, R.dimen.hub_people_width_height);
                } else{
                    Picasso.get().load(url).placeholder(R.drawable.black).error(R.drawable.black).into(imageView);
                }
            }
        }
    }

    /**
     * Date headers read "today" or "yesterday" from string resources; other dates use the
     * day-month-year template.
     */
    @Override
    public String format(Date date) {
        if (DateFormatter.isToday(date)) {
            return getString(R.string.today);
        } else if (DateFormatter.isYesterday(date)) {
            return getString(R.string.yesterday);
        } else{
            return DateFormatter.format(date, DateFormatter.Template.STRING_DAY_MONTH_YEAR);
        }
    }

    /**
     * A tap can trigger several independent actions: a file message starts a download, a message
     * with a url opens a one-story viewer, and a poll message opens PollActivity with all valid
     * polls when there are any.
     */
    @Override
    public void onMessageViewClick(View view, IMessage message) {

        Message myMessage = (Message) message;

        if(myMessage.getFile() != null){

            fileUrl = myMessage.getFile().getFileUrl();
            fileDescription = myMessage.getFile().getFileDescription();
            // Runtime storage permission is needed only from API 23; older versions download
            // straight away. The file is kept in fields so the permission result can resume it.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if(!hasStoragePermission()){
                    requestStoragePermission();
                }else{
                    SettingsController.downloadFile(context, fileUrl, fileDescription);
                }
            }else{
                SettingsController.downloadFile(context, fileUrl, fileDescription);
            }
        }
        // Builds one HubStory from the message; isStoryImage chooses the photo or video url, and
        // like and comment counts are copied only when not null.
        if(myMessage.getUrl() != null){

            HubStory story = new HubStory();

            if(myMessage.isStoryImage()) {

                story.setPhotoUrl(myMessage.getUrl());
            }else{

                story.setVideoUrl(myMessage.getUrl());
            }
            story.setThumbnail(myMessage.getImageUrl());
            story.setBody(myMessage.getText());
            story.setIsLiked(myMessage.isLiked());
            story.setUserpostId(myMessage.getUserPostId());
            story.setProfilePicUrl(myMessage.getUser().getAvatar());
            story.setUserId(myMessage.getUser().getId());
            if(myMessage.getLikeCount() != null){
                story.setLikes(myMessage.getLikeCount());
            }
            if(myMessage.getCommentCount() != null){
                story.setPosts(myMessage.getCommentCount());
            }
            story.setUserName(myMessage.getUser().getName());

            ArrayList<HubStory> stories = new ArrayList<>();
            stories.add(story);

            Intent intent = new Intent(context, ViewStoryActivity.class);
            if(hub != null && !TextUtils.isEmpty(hub.getEventName())){
                ToolsAndFunctions.setTag(intent, hub.getEventName());
            }
            intent.putExtra("startIndex", 0);
            // Comments are hidden in the viewer unless the user is staff or an admin.
            intent.putExtra("hideComment", !SettingsController.getIsUserStaff(context)
                    && !SettingsController.getIsUserAdmin(context));
            intent.putParcelableArrayListExtra("hubStories", stories);


            startActivity(intent);
        }

        if(myMessage.getPoll() != null && polls != null && polls.size() > 0){

            Intent intent = new Intent(context, PollActivity.class);
            intent.putParcelableArrayListExtra("polls",(ArrayList) polls);
            startActivity(intent);
        }
    }

    /**
     * Comments need a server post id; a message still without one shows the post_being_uploaded
     * snackbar. Otherwise the reply sheet opens with the message and the hub's people list.
     */
    @Override
    public void onMessageViewCommentClick(View view, IMessage message) {

        Message selectedMessage = (Message)message;
        if(TextUtils.isEmpty(selectedMessage.getUserPostId())){

            if(getView() != null){

                ToolsAndFunctions.showSnackBar(getView(), context.getResources().getString(R.string.post_being_uploaded));
            }
            return;
        }else {

            RepliesToPostFragment replyFragment = RepliesToPostFragment.newInstance();
            replyFragment.setOriginalMessage(selectedMessage);
            replyFragment.setHubPersonList(people);
            replyFragment.show(getChildFragmentManager(), "replies_to_post_fragment");
        }
    }

    /**
     * Needs storyAdapter, which setupStoryList creates during bindViews.
     */
    public final void updateStoryList(ArrayList<HubStory> items){

        storyAdapter.updateStoryList(items, true);
    }

    /**
     * The banner is 300 dp high and the content starts 250 dp down by default; a configured banner
     * image height h gives h and h - 60 instead, so 280 dp gives 280 and 220 dp.
     */
    public final void adjustBannerLayout(){

        int bannerHeightValue = Utils.dpToPx(300,context);
        int scrollHeightValue = Utils.dpToPx(250, context);

        if(community != null && community.getBanner() != null && community.getBanner().getImageHeight() != null) {

            bannerHeightValue = Utils.dpToPx(community.getBanner().getImageHeight(), context);
            scrollHeightValue = Utils.dpToPx(community.getBanner().getImageHeight() - 60, context);
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerFadingLayout.getLayoutParams();
        params.height = bannerHeightValue;
        bannerFadingLayout.setLayoutParams(params);
        FrameLayout.LayoutParams scrollParams = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        scrollParams.setMargins(0, scrollHeightValue, 0, 0);
        scrollLayout.setLayoutParams(scrollParams);
    }

    /**
     * Both blur helpers do nothing before bindViews has found the blur view.
     */
    public void showBlurView(){

        if(blurView != null) {

            blurView.setVisibility(View.VISIBLE);
        }
    }

    public void hideBlurView(){

        if(blurView != null) {

            blurView.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the views and sets up adapters each time the view is created. Order matters:
     * themeColor and cardColor before updateCardColors, community from onCreateView before the
     * banner fade and adjustBannerLayout, and the message and story adapters before any bind.
     */
    public final void bindViews(View root){

        storyCard = root.findViewById(R.id.itemStory);
        TextView storyText = root.findViewById(R.id.itemStoryTxt);
        chatCard = root.findViewById(R.id.itemChat);
        TextView chatText = root.findViewById(R.id.itemChatTxt);
        peopleCard = root.findViewById(R.id.itemPeople);
        TextView peopleText = root.findViewById(R.id.itemPeopleTxt);
        feedText = root.findViewById(R.id.itemFeedTxt);
        feedCard = root.findViewById(R.id.itemFeed);
        themeColor = AppConfigController.getInstance(root.getContext()).getThemePrimaryColor();
        // Define card and text color
        cardColor = "#2C2C30"; // Default color
        int selectedColor = ContextCompat.getColor(root.getContext(), R.color.community_unselected);

        updateCardColors();

        setupItemClickListeners();

        TextView communityLabel = root.findViewById(R.id.lblCommunity);
        seeAllCommunitiesText = root.findViewById(R.id.tvSeeAllCommunities);
        createCommunityText = root.findViewById(R.id.tvCreateCommunity);
        createCommunityLayout = root.findViewById(R.id.llCreateCommunity);
        addStoryLayout = root.findViewById(R.id.llAddHubStory);
        seeAllCommunitiesLayout = root.findViewById(R.id.llSeeAllCommunities);
        seeAllPeopleLayout = root.findViewById(R.id.llSeeAllPeople);
        pinnedMessagesHolder = root.findViewById(R.id.rlPinnedMessagesHolder);
        RelativeLayout communitiesHolder = root.findViewById(R.id.rlCommunitiesHolder);
        matchingHolder = root.findViewById(R.id.rlMatchingHolder);
        personCategoriesHolder = root.findViewById(R.id.rlPersonCategoriesHolder);
        RelativeLayout storiesHolder = root.findViewById(R.id.rlHubStoriesHolder);
        hubCommentsHolder = root.findViewById(R.id.rlHubCommentsHolder);
        addStoryText = root.findViewById(R.id.addHubStory);
        storyLabel = root.findViewById(R.id.lblStory);

        nameText = root.findViewById(R.id.tvName);
        // The hub name uses the heading text colour from the app config.
        nameText.setTextColor(Color.parseColor(AppConfigController.getHeadingText().getColour()));
        errorFrame = root.findViewById(R.id.error_frame);
        progressBar = root.findViewById(R.id.pbBar);
        hereContainer = root.findViewById(R.id.relHere);
        hubContainer = root.findViewById(R.id.flHubContainer);
        updateText = root.findViewById(R.id.lblUpdate);
        pinnedPostsText = root.findViewById(R.id.tvPinnedPosts);
        progressBarFrame = root.findViewById(R.id.frame_progress_bar);
        LinearLayout storyLayout = root.findViewById(R.id.ll_story);
        myProfileImage = root.findViewById(R.id.ivMyProfile);
        bannerImage = root.findViewById(R.id.ivBanner);
        bannerFadingLayout = root.findViewById(R.id.felBannerImage);

        pollButton = root.findViewById(R.id.btnPollButton);
        pollPanel = root.findViewById(R.id.pollPanel);
        setupPollButton();

        // Turns off the fading edges when the community banner has image fade disabled, in line
        // with the fixed top alpha in updateBannerAlpha.
        if (community != null && community.getBanner() != null && !community.getBanner().getImageFade()) {
            bannerFadingLayout.setFadeSizes(0, 0, 0, 0);
        }

        // Section titles come from the community config, translated for the selected language; a
        // null title keeps the layout text, and the pinned title must also be non-empty.
        Community myCommunity = AppConfigController.getInstance(context).getCommunity();
        if(myCommunity != null){

            String storyTitle = ToolsAndFunctions.getTranslationForLanguage( getActivity(), myCommunity.getCommunityStoryTitle());
            String communityPostsTitle   = ToolsAndFunctions.getTranslationForLanguage( getActivity(), myCommunity.getCommunityPostsTitle());
            String pinnedTitle   = ToolsAndFunctions.getTranslationForLanguage( getActivity(), myCommunity.getPinnedPostsTitle());
            if(storyTitle != null) {
                storyLabel.setText(storyTitle);
            }
            if(communityPostsTitle != null) {
                updateText.setText(communityPostsTitle);
            }

            if(!TextUtils.isEmpty(pinnedTitle) && pinnedPostsText != null){
                pinnedPostsText.setText(pinnedTitle);
            }
        }

        applyCommunityBackground();

        shortDescText = root.findViewById(R.id.shortDesc);
        longDescText = root.findViewById(R.id.longDesc);

        listenLayout = root.findViewById(R.id.llListen);
        // Opens PlayAudioActivity with the object recognition details that bindHubData fills when
        // the hub name matches an entry, plus the hub picture.
        listenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, PlayAudioActivity.class);
                intent.putExtra("title", objectTitle);
                intent.putExtra("subtitle", objectSubtitle);
                intent.putExtra("image", objectImage);
                intent.putExtra("audio", objectAudio);
                intent.putExtra("imageUrl", hubPicture);
                startActivity(intent);
            }
        });

        matchingHolder = root.findViewById(R.id.rlMatchingHolder);
        sponsorsLabel = root.findViewById(R.id.tvSponsorsLabel);
        sponsorsLayout = root.findViewById(R.id.tlSponsors);
        TextView matching = root.findViewById(R.id.tvMatchingStory);

        // Shows the user's own profile picture, or a default icon when none is stored.
        if(SettingsController.getProfilePicURL(context) != null && SettingsController.getProfilePicURL(context).length() > 0) {

            Picasso.get()
                    .load(SettingsController.getProfilePicURL(context))
                    .fit()
                    .centerCrop()
                    .into(myProfileImage);
        }
        else{

            Picasso.get()
                    .load(R.drawable.icon_user)
                    .fit()
                    .centerCrop()
                    .into(myProfileImage);
        }

        // With dating enabled, start opens MatchingActivity; otherwise MatchingProfileActivity,
        // which also receives the hub name.
        root.findViewById(R.id.tvStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(SettingsController.getIsDatingEnabled(context)) {
                    Intent matchingActivity = new Intent(getActivity(), MatchingActivity.class);
                    matchingActivity.putExtra("hubId", hubId);
                    startActivity(matchingActivity);
                }else{
                    Intent matchingActivity = new Intent(getActivity(), MatchingProfileActivity.class);
                    matchingActivity.putExtra("hubId", hubId);
                    matchingActivity.putExtra("hubName", hubName);
                    startActivity(matchingActivity);
                }
            }
        });

        // Places the spinner 45% of the screen height down, 900 px on a 2000 px screen.
        RelativeLayout.LayoutParams progressParam = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
        progressParam.setMargins(0, 45*ToolsAndFunctions.getScreenHeight(getActivity())/ 100, 0, 0);
        progressBar.setLayoutParams(progressParam);
        blurView = root.findViewById(R.id.bvHubScreen);
        communitiesRecycler = root.findViewById(R.id.recycler_view_communities);
        peopleRecycler = root.findViewById(R.id.rv_people_categories);
        storyRecycler = root.findViewById(R.id.recycler_view_story);
        messagesListView = root.findViewById(R.id.messagesList);
        pinnedMessagesList = root.findViewById(R.id.mlPinned);
        TextView peopleTitleText = root.findViewById(R.id.tvPCTitle);
        seeAllPeopleText = root.findViewById(R.id.tvSeeAllPC);
        backRipple = root.findViewById(R.id.rippleBack);
        menuButton = root.findViewById(R.id.ivMenu);

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showPopup(v);
            }
        });

        // The back ripple only appears inside HubEventActivity, which is the only case where
        // onClick can receive it.
        if(getActivity() instanceof HubEventActivity) {
            backRipple.setVisibility(View.VISIBLE);
            backRipple.setOnClickListener(this);
        } else{

            backRipple.setVisibility(View.GONE);
        }

        setupMessagesAdapter();
        setupPinnedMessagesAdapter();
        setupCommunitiesList();

        rootScrollView = root.findViewById(R.id.rootHub);
        scrollLayout = root.findViewById(R.id.rlScroll);

        adjustBannerLayout();

        // Every scroll updates the banner alpha and records the new position in scrollOffset.
        rootScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {

                updateBannerAlpha(rootScrollView.getScrollY());
                scrollOffset = rootScrollView.getScrollY();
            }
        });

        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        peopleRecycler.setLayoutManager(horizontalLayoutManager);

        seeAllPeopleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showPeopleViewPager(0);
            }
        });

        // One drawable is tinted with the theme colour using SRC_ATOP and set on all four action
        // layouts, so they share that tint.
        roundedBackground = ContextCompat.getDrawable(root.getContext(), R.drawable.rounded_bg_with_color);
        roundedBackground.setColorFilter(Color.parseColor(themeColor), PorterDuff.Mode.SRC_ATOP);
        createCommunityLayout.setBackground(roundedBackground);
        addStoryLayout.setBackground(roundedBackground);
        seeAllCommunitiesLayout.setBackground(roundedBackground);
        seeAllPeopleLayout.setBackground(roundedBackground);
        addStoryText.setTextColor(Color.WHITE);
        seeAllPeopleText.setTextColor(Color.WHITE);
        seeAllCommunitiesText.setTextColor(Color.WHITE);
        createCommunityText.setTextColor(Color.WHITE);
        // Runs last, so storyAdapter exists before bindHubData or updateStoryList use it.
        setupStoryList();

    }
}
