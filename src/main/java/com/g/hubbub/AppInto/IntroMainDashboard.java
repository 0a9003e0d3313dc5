/*
 * Hosts a row of tabbed pages in a swipe-locked ViewPager, and also answers the calls that
 * embedded Flutter screens make back into native code. The tabs come from a stored list of
 * Dashboard entries. getDashboardFragment turns each entry into either a native fragment or a
 * TransparentFragment that shows a Flutter screen. The dashboards list, the pager adapter's
 * fragments and the bottom tabs are all addressed by the same index, so every insert or removal
 * has to touch all three in step. When the dashboard menu is enabled, a "menu" entry is kept at
 * index 0 and the default index points at it. Results from other activities return through
 * onActivityResult and are passed to the stored MethodChannel.Result objects. A back press first
 * asks Flutter whether it handled the press itself.
 */
package com.g.hubbub.AppInto;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.g.hubbub.AppInto.fragments.FragmentAppIntro;
import com.g.hubbub.HubbubApplication;
import com.g.hubbub.R;
import com.g.hubbub.SplashActivity;
import com.g.hubbub.activity.BrowserActivity;
import com.g.hubbub.activity.ChatActivity;
import com.g.hubbub.activity.ChooseMediaAppStoryActivity;
import com.g.hubbub.activity.ChooseMediaHubActivity;
import com.g.hubbub.activity.CreatePostActivity;
import com.g.hubbub.activity.FlutterPageHostActivity;
import com.g.hubbub.activity.HomeActivity;
import com.g.hubbub.activity.PrivateMessageConversationActivity;
import com.g.hubbub.activity.ViewPublicProfileActivity;
import com.g.hubbub.appConfig.AppConfigController;
import com.g.hubbub.appConfig.models.PermissionModel;
import com.g.hubbub.controllers.AppPermissionController;
import com.g.hubbub.controllers.PermissionVerificationController;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.custom_views.SweetAlertDialog;
import com.g.hubbub.db.NotificationHandler;
import com.g.hubbub.flutter.BroadcastStatusCallBack;
import com.g.hubbub.flutter.ConfirmationDialogCallback;
import com.g.hubbub.flutter.utils.FlutterUtils;
import com.g.hubbub.flutterm.Content;
import com.g.hubbub.flutterm.FlutterDelegate;
import com.g.hubbub.flutterm.InterfaceFlutterScreenManager;
import com.g.hubbub.fragments.BrowserDialogFragment;
import com.g.hubbub.fragments.BrowserDialogRedirectFragment;
import com.g.hubbub.fragments.DashboardFragment;
import com.g.hubbub.fragments.DiscoverAltFragment;
import com.g.hubbub.fragments.DiscoverFragment;
import com.g.hubbub.fragments.HubEventFragment;
import com.g.hubbub.fragments.HubFragment;
import com.g.hubbub.fragments.IntroFragment;
import com.g.hubbub.fragments.IssueReportFragment;
import com.g.hubbub.fragments.MailScanFragment;
import com.g.hubbub.fragments.MenuViewHandler;
import com.g.hubbub.fragments.MyProfileFragment;
import com.g.hubbub.fragments.ObjectDetectionFragment;
import com.g.hubbub.fragments.PeopleViewPager;
import com.g.hubbub.fragments.RepliesToPostFragment;
import com.g.hubbub.fragments.SmartKeypadRecognitionFragment;
import com.g.hubbub.fragments.TrackerFragment;
import com.g.hubbub.fragments.TransparentFragment;
import com.g.hubbub.fragments.WelcomePostsFragment;
import com.g.hubbub.interfaces.InterfaceAppIntro;
import com.g.hubbub.interfaces.InterfaceLocationReturned;
import com.g.hubbub.location.LocationHandler;
import com.g.hubbub.retrofit.model.Community;
import com.g.hubbub.retrofit.model.Dashboard;
import com.g.hubbub.retrofit.model.FeaturedContentModel;
import com.g.hubbub.retrofit.model.HeadToEntranceModel;
import com.g.hubbub.retrofit.model.NetworkSelectionModel;
import com.g.hubbub.retrofit.model.hub.Chat;
import com.g.hubbub.retrofit.model.hub.Hub;
import com.g.hubbub.retrofit.model.hub.HubPerson;
import com.g.hubbub.retrofit.model.hub.HubStory;
import com.g.hubbub.service.CheckinController;
import com.g.hubbub.utils.FlutterInvocationHelperUtils;
import com.g.hubbub.utils.FlutterMessengerUtility;
import com.g.hubbub.utils.ImageUtilities;
import com.g.hubbub.utils.ToolsAndFunctions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class IntroMainDashboard extends FragmentAppIntro implements InterfaceAppIntro, TransparentFragment.TransparentFragmentInterface, TransparentFragment.TransparentFragmentFlutterInterface, InterfaceFlutterScreenManager {

    public static String TAG = IntroMainDashboard.class.getSimpleName();
    /**
     * View keys compared against Dashboard.getView(). The switch statements match them
     * case-sensitively, while the MENU, VISITOR_QUEUE and TOURS checks use equalsIgnoreCase, so a
     * stored view whose case differs is treated differently by each path.
     */
    public static final String HERE = "here";
    public static final String USER_PROFILE = "user_profile";
    public static final String WELCOME = "welcome";
    public static final String HOME_FLUTTER = "home_screen";
    public static final String HUB = "community";
    public static final String ISSUE_TRACKER = "issue_tracker";
    public static final String ISSUE_TRACKER_NEW = "issue_tracker_new";
    public static final String DASHBOARD = "dashboard";
    public static final String WEBVIEW = "webview";
    public static final String DISCOVER = "discover";
    public static final String MAIL_SCAN = "mail_scan";
    public static final String TRACKER = "tracker";
    public static final String INDOOR_MAP = "indoor_map";
    public static final String VISITOR_QUEUE = "visitor_queue";
    public static final String QUEUE_ADMIN = "queue_admin";
    public static final String DETECTION = "detection";
    public static final String RECOGNITION = "recognition";
    public static final String ROOM_BOOKING = "room_bookings";
    public static final String EVENTS = "events";
    public static final String KEYLESS_ENTRY = "keyless_entry";
    public static final String MENU = "menu";
    public static final String DIRECTORY = "directory";
    public static final String CONCIERGE = "concierge";
    public static final String IMAGE_GALLERY = "image_gallery";
    public static final String TOURS = "visitor_tours";
    public static final String SITEPASS = "SitePass";
    public static final String GTS_VISITOR = "gts_visitor";
    public static final String GTS_CREATE = "gts_create";
    /**
     * Guards addFlutterView so the Flutter engine and method channel are set up at most once per
     * instance. It is set before the delegate is checked, so a failed setup is not retried.
     */
    public boolean flutterViewAdded = false;
    public static final String CONTENT_MENU = "content_menu";
    public static final String SHOW_MEMBERSHIP = "show_membership";
    public static final String SMART_KEYBOARD = "visitor_keypad";
    public static final String PACKAGE_DELIVERY = "package_delivery";
    public static final String MARKETPLACE = "marketplace";
    public static final String HANGOUTS = "hangouts";
    public static final String BILLING = "billing";
    /**
     * Taken from the application on the first addFlutterView. It stays null if the application has
     * no delegate, and most Flutter calls below check for that first.
     */
    public FlutterDelegate flutterDelegate;

    /**
     * True while NavigateToFlutterScreen has hidden the pager behind a Flutter screen. A later
     * call with nav false restores the pager only while this is set.
     */
    public boolean isFlutterScreenShowing = false;

    /**
     * Set by goFullScreen and cleared by goNormal. When it is set, onBackPressed only asks Flutter
     * to leave full screen.
     */
    public boolean fullScreen;


    /**
     * The latest queue entrance data parsed from Flutter JSON. It is kept so native screens can
     * read it later through getHeadToEntranceModelIfAvailable.
     */
    public HeadToEntranceModel headToEntranceModel;

    /**
     * Every instance, however it is created, starts with bottom navigation enabled. The two
     * factory methods repeat this call on the instance they return.
     */
    public IntroMainDashboard() {
        enableBottomNavigation(true);
    }

    /**
     * Returns the shared static instance and creates it lazily on the first call. It turns bottom
     * navigation back on every time it is called.
     */
    public static final IntroMainDashboard getInstance() {
        if (introMain_dashboard == null) {
            introMain_dashboard = new IntroMainDashboard();
        }

        introMain_dashboard.enableBottomNavigation(true);
        return introMain_dashboard;
    }

    /**
     * Unlike getInstance, this always replaces the shared static instance. Later code that reaches
     * it through introMain_dashboard, such as NavigateToFlutterScreen, will then act on the new
     * object.
     */
    public static final IntroMainDashboard newInstance() {
        introMain_dashboard = new IntroMainDashboard();
        introMain_dashboard.enableBottomNavigation(true);
        return introMain_dashboard;
    }

    /**
     * Static holder written by both factories and read by NavigateToFlutterScreen.
     */
    public static IntroMainDashboard introMain_dashboard;

    /**
     * Fragment fields cached when getDashboardFragment or loadDashboardItems builds the matching
     * tab. They back the public getters and keep the last instance built for each view type.
     */
    public TransparentFragment transparentFragment;
    public DiscoverAltFragment discoverAltFragment;
    public DiscoverFragment discoverFragment;
    public MyProfileFragment myProfileFragment;
    public HubFragment hubFragment;
    public DashboardFragment dashboardFragment;
    public WelcomePostsFragment welcomePostsFragment;
    public TrackerFragment trackerFragment;
    public MailScanFragment mailScanFragment;
    public ObjectDetectionFragment detectionFragment, recognitionFragment;
    public HubEventFragment hubEventFragment;
    public IssueReportFragment issueReportFragment;

    /**
     * Position of the tab shown at startup and returned to by closeOrReturnToDashboard. It is an
     * index into dashboards.
     */
    public int defaultDashboardIndex;
    /**
     * Request codes sent to startActivityForResult. onActivityResult uses them to decide which
     * stored MethodChannel.Result gets the reply.
     */
    public static final int CREATE_POST_REQUEST_CODE = 2436;
    public static final int CREATE_STORY_HOME = 3458;
    public static final int CREATE_STORY_COMMUNITY = 3459;

    /**
     * Called from hideProgressBar so the host learns when the pages have finished loading.
     */
    public FragmentsLoadedInterface fragmentsLoadedListener;
    /**
     * Receives the "payload" extra from each order status broadcast. While it is null,
     * notificationReceiver drops those broadcasts.
     */
    public BroadcastStatusCallBack broadcastStatusCallBack;

    /**
     * Must be set before showWebViewStatus runs, because that method calls it without a null
     * check.
     */
    public LoadWebViewInterface loadWebViewListener;

    public void setLoadWebViewInterface(LoadWebViewInterface loadWebViewListener) {
        this.loadWebViewListener = loadWebViewListener;
    }

    /**
     * Returns the camera permission type for the four camera-driven views and 0 for any other
     * view. It also returns 0 when the index is past the end of dashboards. thisPageSelected
     * passes the result to the permission filter.
     */
    @Override
    public int getCameraPermissionType(int index) {
        if (dashboards != null && index < dashboards.size()) {
            String view = dashboards.get(index).getView();

            // Camera-based screens use permission type 2, everything else 0
            switch (view) {
                case RECOGNITION:
                case SMART_KEYBOARD:
                case DETECTION:
                case MAIL_SCAN:
                    return PermissionVerificationController.CAMERA_PERMISSION_TYPE;
            }
        }

        return 0;
    }

    /**
     * Informed of each page selection through pageChangeListener.
     */
    public OnPageChangedListener onPageChangedListener;

    /**
     * Implemented by the host, which owns the web view that showWebViewStatus toggles over the
     * pager.
     */
    public interface LoadWebViewInterface {
        void loadWebView(String url);

        void showWebView(String url);

        void hideWebView();
    }

    public interface FragmentsLoadedInterface {
        void fragmentsLoaded();
    }

    public interface OnPageChangedListener {
        void onPageSelected(int position);
    }


    public void setOnPageChangedListener(OnPageChangedListener onPageChangedListener) {
        this.onPageChangedListener = onPageChangedListener;
    }

    public void setFragmentsLoadedInterface(FragmentsLoadedInterface fragmentsLoadedInterface) {
        this.fragmentsLoadedListener = fragmentsLoadedInterface;
    }


    /**
     * Tab model list. Its index i has to match pager adapter fragment i and bottom tab i.
     */
    public ArrayList<Dashboard> dashboards = new ArrayList<>();

    /**
     * Only the first three entries of each array are read in this class, by the fallback tabs in
     * loadDashboardItems.
     */
    public String[] defaultIcons = {"icon_user_round", "icon_community", "icon_around", "icon_around", "icon_membership"};

    public String[] defaultTitles = {"me", "hubs", "here", "discover", "queue", "welcome"};


    /**
     * Registered in registerOrderStatusReceiver and unregistered in onDestroyView. It hands the
     * raw "payload" string to the Flutter side callback.
     */
    public BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (broadcastStatusCallBack != null) {
                String message = intent.getStringExtra("payload");
                broadcastStatusCallBack.notificationReceived(message);
            }
        }
    };


    /**
     * Forwards only page selections to onPageChangedListener. Scroll callbacks are ignored.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            if (onPageChangedListener != null) {
                onPageChangedListener.onPageSelected(i);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    @Override
    public void onSlideChanged(int position) {
    }

    public final void checkMeshEnabled() {
        boolean meshEnabled = AppConfigController.getInstance(getActivity()).isMeshEnabled();
    }

    /**
     * Sends a local (in-app) broadcast reporting the check-in result. initiateCheckInProcess calls
     * it with false and empty strings when the location search times out.
     */
    public final void broadcastCheckIn(boolean isAvailable, String placeName, String placeId) {
        if (getActivity() == null)
            return;

        Intent intent = new Intent("user_check_in");
        intent.putExtra("user_status", isAvailable);
        intent.putExtra("space_id", placeId);
        intent.putExtra("space_name", placeName);

        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * This class only ever sets this to true, so scheduleThisPageSelected posts at most once for
     * each instance.
     */
    public boolean selectionPosted;

    /**
     * Runs thisPageSelected for the default tab once, from the first onResume. Posting to a
     * Handler on the main looper delays the call until after the current message finishes, which
     * gives the pager time to be laid out first.
     */
    public final void scheduleThisPageSelected() {

        if (selectionPosted)
            return;

        selectionPosted = true;

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                thisPageSelected(defaultDashboardIndex);
            }
        });
    }

    /**
     * With nav true, shows the Flutter screen for the given key and hides the pager. With nav
     * false, hides the Flutter container and shows the pager again, but only if a screen was
     * opened this way. Both cases go through the static introMain_dashboard instance, not through
     * this.
     */
    public void NavigateToFlutterScreen(String screen, Object data, boolean nav) {
        if (nav) {
            isFlutterScreenShowing = true;
            addFlutterView();
            introMain_dashboard.showFlutterScreen(screen, nav, data);
            getPager().setVisibility(View.GONE);
        } else if (isFlutterScreenShowing) {
            introMain_dashboard.showFlutterScreen(screen, nav, data);
            getPager().setVisibility(View.VISIBLE);
            isFlutterScreenShowing = false;
        }

    }

    /**
     * Only acts when the tab now on screen is the visitor queue tab. It then tells that tab's
     * fragment that it has appeared, on the UI thread. The fragment is taken from the adapter at
     * the same index used for dashboards.
     */
    public final void notifyQueueManagementAppeared() {
        ToolsAndFunctions.showLogs("checkIfCurrentScreenIsQueueManagement - IMD");
        final int position = getPager().getCurrentItem();
        if (dashboards.get(position).getView().equalsIgnoreCase(VISITOR_QUEUE)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IntroFragment introFragment = IntroMainDashboard.this.mPagerAdapter.getFragments().get(position);
                    introFragment.onFragmentAppearedInViewPager();
                }
            });
            ToolsAndFunctions.showLogs("checkIfCurrentScreenIsQueueManagement - CURRENT");
        }
    }

    /**
     * Linear search for a tab whose hub id equals hubId. restoreTempDashboardItems uses it to
     * avoid adding the same linked hub twice. Tabs without a hub are skipped.
     */
    public final boolean hasHubWithId(String hubId) {

        for (Dashboard dashboard : dashboards) {
            if (dashboard.getHub() != null && dashboard.getHub().getHubId().equals(hubId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Formats as a UTC clock time. For example, 0 ms gives "12:00 AM" whatever the device zone is.
     */
    public final String formatTime(long millis) {
        Date date = new Date(millis);
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    public final void finishActivity() {
        getActivity().finish();
    }

    /**
     * On the menu tab, or when the position is beyond the list, the activity is closed. Otherwise
     * the pager jumps without animation to defaultDashboardIndex. For example, with
     * defaultDashboardIndex 0, back from tab 3 (not the menu) shows tab 0.
     */
    public final void closeOrReturnToDashboard(int currentPosition) {
        if (dashboards != null && dashboards.size() > currentPosition) {
            if (dashboards.get(currentPosition).getView().equalsIgnoreCase(MENU)) {
                finishActivity();
            } else {
                getPager().setCurrentItem(defaultDashboardIndex, false);
            }
        } else {
            finishActivity();
        }
    }

    /**
     * Builds a tab model that is never added to dashboards. openTourOrTab passes it to the bottom
     * tab click listener so the tours view opens as if its tab had been pressed.
     */
    public final Dashboard createToursDashboard() {
        Dashboard item = new Dashboard();
        item.setView(TOURS);
        item.setTitle("Tours");

        return item;
    }

    /**
     * Wraps the service JSON as the data of an issue tracker tab model. openServiceDesk sends it
     * inside a "broadcast_menu_selected" broadcast.
     */
    public final Dashboard createIssueDashboard(String data) {
        Dashboard item = new Dashboard();
        item.setView(ISSUE_TRACKER);
        item.setData(data);
        item.setTitle("Issues");

        return item;
    }

    /**
     * Copies the view key, title and url of a featured content action into a tab model for the
     * same broadcast.
     */
    public final Dashboard createDashboardFromAction(FeaturedContentModel.ActionModel action) {
        Dashboard item = new Dashboard();
        item.setView(action.getView());
        item.setTitle(action.getTitle());
        item.setUrl(action.getUrl());
        return item;
    }

    /**
     * Parses a JSON array of people with Gson. If parsing throws, the exception is printed and an
     * empty list is returned instead. Gson returns null for null input, so showPeopleList checks
     * for both null and empty.
     */
    public final ArrayList<HubPerson> parseHubPeople(String peopleJson) {
        ArrayList<HubPerson> people = new ArrayList<>();

        try {
            Type elementType = new TypeToken<ArrayList<HubPerson>>() {
            }.getType();
            people = new Gson().fromJson(peopleJson, elementType);

        } catch (Exception c) {
            c.printStackTrace();
        }

        return people;
    }

    /**
     * Replies held while CreatePostActivity and the story media pickers are open. onActivityResult
     * completes them when those activities return.
     */
    public MethodChannel.Result createPostResult;
    public MethodChannel.Result createStoryResult;

    /**
     * Sends the "data" string extra from CreatePostActivity back to Flutter as {"data": ...}. It
     * then asks the Flutter side to refresh the current screen. It does nothing when no post
     * request is pending.
     */
    public final void handleCreatePostResult(Intent data) {
        if (createPostResult == null)
            return;
        String postData = data.getStringExtra("data");
        HashMap<String, Object> response = new HashMap<>();
        response.put("data", postData);
        ToolsAndFunctions.showLogs("messageData - ", postData);
        createPostResult.success(response);
        FlutterMessengerUtility.refreshCurrentScreen(getActivity());
    }

    /**
     * Builds a local placeholder story from the picker result so Flutter can show it while the
     * upload is still running. The result is sent back as {"data": story JSON}.
     */
    public final void handleCreateStoryResult(Intent intent) {
        if (createStoryResult == null) return;


        String thumbnailPath = intent.getStringExtra("thumbnailPath");
        String originalVideo = intent.getStringExtra("editedFilePath");
        String originalImage = intent.getStringExtra("imagePath");

        String temporaryUserPostId = intent.getStringExtra("temporaryUserPostId");

        HubStory story = new HubStory();

        story.setUserpostId(temporaryUserPostId);
        story.setUserId(SettingsController.getUserID(getActivity().getApplicationContext()));

        // When a thumbnail path is present it serves as photo, thumbnail and Base64 thumbnail.
        // Otherwise a video path is used and the image path becomes its thumbnail. If neither path
        // is present, the story carries no media.
        if (thumbnailPath != null) {
            story.setPhotoUrl(thumbnailPath);
            story.setThumbnail(thumbnailPath);
            story.setThumbnailBase(ImageUtilities.getBase64ImageFromPath(thumbnailPath));
        } else if (originalVideo != null) {
            story.setVideoUrl(originalVideo);
            story.setThumbnail(originalImage);
            story.setThumbnailBase(ImageUtilities.getBase64ImageFromPath(originalImage));
        }

        // Current epoch milliseconds stored as a string, for example "1700000000000".
        story.setDatetime(System.currentTimeMillis() + ""); // Set current time

        story.setUserName(SettingsController.getUserName(getActivity().getApplicationContext()));


        // Marks the story as still uploading so Flutter can show it as pending.
        story.setUploading(true);

        HashMap<String, Object> response = new HashMap<>();
        response.put("data", new Gson().toJson(story));


        createStoryResult.success(response);

        ToolsAndFunctions.showLogs("result - ", new Gson().toJson(story));

    }

    /**
     * Inserts the temporary tabs saved in settings at positionToAddTabs, and for each one also
     * inserts a pager slide at the same index. It then moves the default index past the new tabs.
     * It does nothing when there are no saved tabs.
     */
    public final void restoreTempDashboardItems(int positionToAddTabs) {
        ArrayList<Dashboard> tempItems = SettingsController.getTempDashboardItems(getActivity());

        if (tempItems == null || tempItems.size() <= 0)
            return;

        int count = 0;

        for (final Dashboard item : tempItems) {

            String view = item.getView();
            IntroFragment fragment;

            // Views missing from both case groups, such as HANGOUTS, TOURS, MENU and
            // SMART_KEYBOARD, are skipped without being counted.
            switch (view) {

                case GTS_CREATE:
                case GTS_VISITOR:
                case IMAGE_GALLERY:
                case CONCIERGE:
                case DIRECTORY:
                case KEYLESS_ENTRY:
                case EVENTS:
                case ROOM_BOOKING:
                case RECOGNITION:
                case DETECTION:
                case VISITOR_QUEUE:
                case QUEUE_ADMIN:
                case MAIL_SCAN:
                case WEBVIEW:
                case ISSUE_TRACKER:
                case ISSUE_TRACKER_NEW:
                case HERE:
                case INDOOR_MAP:
                case TRACKER:
                case WELCOME:
                case DASHBOARD:
                case CONTENT_MENU:
                case USER_PROFILE:
                case SHOW_MEMBERSHIP:
                case DISCOVER:
                case BILLING:
                case SITEPASS:

                    fragment = getDashboardFragment(item);
                    // Each item is inserted at the same position, so later items land in front of
                    // earlier ones. For example, saved [A, B] at position 1 end up as [.., B, A,
                    // ..].
                    dashboards.add(positionToAddTabs, item);

                    count++;

                    addSlideToPosition(positionToAddTabs, fragment, item);
                    addOrUpdateMenuInDashboardItems(true);
                    break;

                // Hub tabs always get a new HubEventFragment marked as a linked hub, rather than
                // the Flutter-backed fragment that getDashboardFragment would build.
                case HUB:
                    hubEventFragment = new HubEventFragment();
                    if (item.getHub() != null) {
                        Bundle args = new Bundle();
                        args.putSerializable("hub", item.getHub());
                        hubEventFragment.setArguments(args);

                        // The duplicate check runs before the item is added, so it looks only at
                        // tabs already present. A hub that is already shown is skipped and not
                        // counted.
                        if (hasHubWithId(item.getHub().getHubId()))
                            break;
                    }

                    hubEventFragment.setInterfaceHubEvent(new HubEventFragment.InterfaceHubEvent() {
                        @Override
                        public void onLeaveSuccess() {
                            // Relies on the leaving hub's tab being the one last viewed in the
                            // pager. Both the model and the slide are removed at that index so the
                            // two lists stay aligned.
                            dashboards.remove(lastViewedPagerPosition);
                            removeCurrentSlide();

                            Log.e("DASHBOARD", "Removed >> " + item.toString());
                            addOrUpdateMenuInDashboardItems(true);
                        }
                    });

                    hubEventFragment.setLinkedHub(true);

                    dashboards.add(positionToAddTabs, item);

                    count++;

                    addSlideToPosition(positionToAddTabs, hubEventFragment, item);
                    addOrUpdateMenuInDashboardItems(true);
                    break;

            }


        }

        // Example: current item 2 and three restored tabs give a new default index of 5.
        if (count > 0) {

            int currentItemPosition = getPager().getCurrentItem();

            defaultDashboardIndex = currentItemPosition + count;
            setDashboardDefaultIndex(defaultDashboardIndex);

            getPager().setCurrentDashboardItem(defaultDashboardIndex);

            // When the tabs overflow the first row and the current item sits near its end, the
            // highlighted bottom tab index is moved forward by one.
            if (dashboards.size() > MAX_TAB_COUNT_IN_FIRST_ROW && currentItemPosition >= MAX_TAB_COUNT_IN_FIRST_ROW - 2) {
                updateBottomTabs(dashboards, defaultDashboardIndex + 1);
            } else {
                updateBottomTabs(dashboards, defaultDashboardIndex);
            }

        }


    }

    /**
     * Closes any Flutter screen opened through NavigateToFlutterScreen, then steps back through
     * native state. On the menu tab the activity closes. The profile tab gets its own back
     * handling first. Another tab with child fragments pops one of them. A tab with no children
     * returns to the default tab. When no pager, adapter fragments or child fragments are
     * available, the activity is finished.
     */
    public final void handleBackNavigation() {

        NavigateToFlutterScreen("", null, false);

        if (getChildFragmentManager().getFragments().size() > 0) {

            if (getPager() != null) {

                final int currentPagerItem = getPager().getCurrentItem();

                if (getmPagerAdapter() != null && getmPagerAdapter().getFragments() != null && getmPagerAdapter().getFragments().size() > 0) {

                    IntroFragment fragment = getmPagerAdapter().getFragments().get(currentPagerItem);

                    if (fragment != null && fragment.isAdded()) {
                        // A page with child fragments consumes the back press itself, except on
                        // the menu tab, which always closes the activity.
                        if (fragment.getChildFragmentManager().getFragments().size() > 0) {
                            if (dashboards.get(currentPagerItem).getView().equalsIgnoreCase(MENU)) {
                                finishActivity();
                            } else if (fragment == myProfileFragment) {

                                // backPressed returns false when the profile page has nothing left
                                // to undo, and only then is the tab left.
                                if (!myProfileFragment.backPressed())
                                    closeOrReturnToDashboard(currentPagerItem);

                            } else {
                                // Pops synchronously so the child stack is already updated before
                                // this method returns.
                                fragment.getChildFragmentManager().popBackStackImmediate();
                            }
                        } else {
                            closeOrReturnToDashboard(currentPagerItem);
                        }
                    }

                } else {
                    finishActivity();
                }
            } else {
                finishActivity();
            }

        } else {
            finishActivity();
        }
    }


    /**
     * Order matters here. The content listener and the Flutter engine are prepared before any tabs
     * are built, because getDashboardFragment hands the listener to detection fragments and
     * createTransparentFragment needs the delegate. The parallax transformer and the default index
     * are applied only once the slides exist.
     */
    @Override
    public void init(Bundle savedInstanceState) {

        initLaunchContentListener();
        addFlutterView();


        loadDashboardItems();

        setupParallaxTransformer();


        setDashboardDefaultIndex(defaultDashboardIndex);

        getPager().setCurrentDashboardItem(defaultDashboardIndex);
        getPager().addOnPageChangeListener(pageChangeListener);


        // Keeps every page alive off screen, so switching tabs never recreates fragments. For
        // example, 6 tabs give a limit of 5.
        setOffScreenPageLimit(dashboards.size() - 1);
        // Tabs change only through the bottom tab bar.
        setSwipeLock(true); // Disable swipe to navigate


        // Registered on each view creation. onDestroyView unregisters it.
        registerOrderStatusReceiver();

    }

    public void addFlutterView() {
        if (flutterViewAdded)
            return;

        flutterViewAdded = true;
        flutterDelegate = HubbubApplication.getInstance().getFlutterDelegate();
        if (flutterDelegate != null) {
            Log.e("TAG", "Flutter initialization successful.");
            flutterDelegate.initEngineAndMethodChannel(this, FlutterUtils.getFlutterBridge());
            if (getFlutterContainer() != null) {
                flutterDelegate.setFlutterView(getFlutterContainer());
            }
        } else {
            Log.e("TAG", "Flutter initialization failed.");
        }
    }


    /**
     * Every Flutter-backed tab goes through here, so addFlutterView is called first to make sure
     * the engine exists before the fragment is tied to the view key.
     */
    public final TransparentFragment createTransparentFragment(String view) {

        addFlutterView();

        TransparentFragment fragment = new TransparentFragment();
        fragment.setFlutterView(view);
        fragment.setBaseColour(ToolsAndFunctions.getHexColourBlack50());
        fragment.setTransparentFragmentFlutterInterface(this, view);
        return fragment;
    }

    @Override
    public void addLinkedHubToDashboard(int positionToAddTabs) {
        restoreTempDashboardItems(positionToAddTabs);
    }

    /**
     * Detection and recognition fragments report recognised content through this listener, and it
     * passes the content straight to the Flutter delegate.
     */
    public final void initLaunchContentListener() {
        launchContentListener = new ObjectDetectionFragment.InterfaceLaunchContent() {
            @Override
            public void launchContent(Content content) {
                flutterDelegate.launchContent(content);
            }
        };
    }

    /**
     * Removes the first "menu" entry it finds and inserts a new "Home" menu entry at index 0, so
     * there is exactly one menu tab and it is first. It then rebuilds the bottom tabs with index 0
     * selected and refreshes the adapter. It does nothing when the config disables the menu.
     */
    public void addOrUpdateMenuInDashboardItems(boolean notifyAdapter) {

        boolean menuEnabled = AppConfigController.isDashboardMenuEnabled();

        if (!menuEnabled) {
            return;
        }


        Log.e("DASHBOARD", "Before >> " + dashboards.toString());

        Iterator<Dashboard> iterator = dashboards.iterator();

        while (iterator.hasNext()) {
            Dashboard item = iterator.next();
            if (item.getView().equalsIgnoreCase("menu")) {
                iterator.remove();
                break;
            }
        }

        Dashboard menuItem = new Dashboard();
        menuItem.setView("menu");
        menuItem.setTitle("Home");
        menuItem.setIcon("icon_home");

        dashboards.add(0, menuItem);

        // loadDashboardItems passes false because the adapter has not yet been given the list at
        // that point.
        if (notifyAdapter) {
            MenuViewHandler.notifyMenuUpdated(getActivity());
        }

        Log.e("DASHBOARD", "After >> " + dashboards.toString());

        updateBottomTabs(dashboards, 0);
        mPagerAdapter.notifyDataSetChanged();

    }


    public final void showSweetAlert(String message, int dialogType) {
        showConfirmationAlert(message, dialogType, null);
    }


    @Override
    public void displaySweetAlertPopup(String message, int dialogType) {
        showSweetAlert(message, dialogType);
    }


    public HubFragment getHubFragment() {
        return hubFragment;
    }

    public HubEventFragment getHubEventFragment() {
        return hubEventFragment;
    }

    @Override
    public void openQueueManagementNativeScreen(String queueJson) {
        if (!TextUtils.isEmpty(queueJson)) {
            headToEntranceModel = new Gson().fromJson(queueJson, HeadToEntranceModel.class);
            notifyQueueManagementAppeared();
        }
    }

    @Override
    public void notifyUserQueueWaitEnd(String queueJson) {
        if (!TextUtils.isEmpty(queueJson)) {
            headToEntranceModel = new Gson().fromJson(queueJson, HeadToEntranceModel.class);
            String message = "You can enter in " + formatTime(headToEntranceModel.getEntranceTime().getEnd()) + ". Please start walking to the entrance";
            Log.d(TAG, "notifyUserQueueWaitEnd - " + message);
            NotificationHandler.showNotificationJoinQueue(getActivity(), "Nimbus", message);
        }
    }

    @Override
    public HeadToEntranceModel getHeadToEntranceModelIfAvailable() {
        return headToEntranceModel;
    }

    public void setHeadToEntranceModel(HeadToEntranceModel headToEntranceModel) {
        this.headToEntranceModel = headToEntranceModel;
    }

    @Override
    public void showWebViewStatus(String url, boolean changeStatus) {
        if (changeStatus) {
            loadWebViewListener.showWebView(url);
            getPager().setWebViewShown(true);
            getPager().setVisibility(View.GONE);
        } else {
            loadWebViewListener.hideWebView();
            getPager().setWebViewShown(false);
            getPager().setVisibility(View.VISIBLE);
        }
    }

    public final void updateBottomTabs(ArrayList<Dashboard> dashboards, int defaultIndex) {
        setBottomTabsUI(dashboards, defaultIndex);
    }

    public final void setupParallaxTransformer() {
        HashMap<Integer, Float> heightRatioMap = new HashMap<>();
        heightRatioMap.put(R.id.imgSettings, -0.95f);
        heightRatioMap.put(R.id.rlIVProfile, -0.95f);
        heightRatioMap.put(R.id.txtName, -0.85499996f);
        heightRatioMap.put(R.id.tabProfileCategories, -0.85499996f);
        heightRatioMap.put(R.id.vpProfileList, -0.68399996f);
        heightRatioMap.put(R.id.relEventsInArea, -0.68399996f);
        heightRatioMap.put(R.id.ll_story, -0.43775997f);
        heightRatioMap.put(R.id.placeholder, -0.43775997f);
        heightRatioMap.put(R.id.messagesList, -0.43775997f);
        heightRatioMap.put(R.id.rlSearchBox, -0.68399996f);
        heightRatioMap.put(R.id.rlMemberInterests, -0.43775997f);
        heightRatioMap.put(R.id.rlChats, -0.43775997f);
        heightRatioMap.put(R.id.rlCommunities, -0.43775997f);
        heightRatioMap.put(R.id.rlBusinesses, -0.43775997f);
        heightRatioMap.put(R.id.tvTitle, -0.68399996f);
        heightRatioMap.put(R.id.tvSubtitle, -0.68399996f);
        heightRatioMap.put(R.id.tvLocation, -0.54719996f);
        heightRatioMap.put(R.id.home_loc_spinner, -0.54719996f);
        heightRatioMap.put(R.id.etIssueTitle, -0.43775997f);
        heightRatioMap.put(R.id.etIssueDesc, -0.43775997f);
        heightRatioMap.put(R.id.llHiddenMode, -0.68399996f);
        heightRatioMap.put(R.id.tvHiddenMessage, -0.68399996f);
        heightRatioMap.put(R.id.llPriority, -0.43775997f);
        heightRatioMap.put(R.id.tvPriorityMessage, -0.43775997f);
        ParallaxPageTransformer transformer = new ParallaxPageTransformer();
        for (Map.Entry<Integer, Float> entry : heightRatioMap.entrySet()) {
            transformer.addViewToParallax(new ParallaxPageTransformer.ParallaxTransformInformation(entry.getKey(), entry.getValue(), entry.getValue()));
        }

        setCustomTransformer(transformer, false);

    }

    /**
     * Loads the saved tabs, adds the menu entry, picks the default index and adds one slide for
     * each entry. If nothing was saved, it builds three fallback tabs: profile, dashboard and
     * here. Finally it hands the list to the adapter.
     */
    public final void loadDashboardItems() {
        dashboards = SettingsController.getDashboardItems(getActivity());


        addOrUpdateMenuInDashboardItems(false);

        boolean menuTabEnabled = AppConfigController.isDashboardMenuEnabled();

        if (dashboards != null && dashboards.size() > 0) {
            for (Dashboard dashboard : dashboards) {


                // With the menu enabled, the menu tab (index 0) becomes the default. Otherwise the
                // last entry flagged as default wins. For example, [A, B*, C, D*] gives index 3,
                // and no flag at all leaves the field's current value unchanged.
                if (menuTabEnabled) {

                    if (dashboard.getView().equalsIgnoreCase(MENU)) {
                        defaultDashboardIndex = dashboards.indexOf(dashboard);
                    }

                } else {
                    if (dashboard.getDefault()) {
                        defaultDashboardIndex = dashboards.indexOf(dashboard);
                    }
                }

                addSlide(null, dashboard);
            }


            // Bottom tabs are built only while the fragment is attached, since the views they need
            // may not exist before that.
            if (isAdded()) {
                updateBottomTabs(dashboards, defaultDashboardIndex);
            }
        } else {

            // Fallback path: the three models and the three native fragments are added in the same
            // order, which keeps index i of dashboards matched to slide i.
            myProfileFragment = new MyProfileFragment();
            dashboards.add(new Dashboard(defaultTitles[0], defaultIcons[0], USER_PROFILE, null, false, false, null, 0));


            dashboardFragment = DashboardFragment.newInstance();
            dashboards.add(new Dashboard(defaultTitles[1], defaultIcons[1], DASHBOARD, null, false, false, null, 0));


            hubFragment = new HubFragment();

            dashboards.add(new Dashboard(defaultTitles[2], defaultIcons[2], HERE, null, false, false, null, 0));

            addSlide(myProfileFragment);
            addSlide(dashboardFragment);
            addSlide(hubFragment);

            // Makes the middle fallback tab, the dashboard, the default.
            defaultDashboardIndex = 1;


            if (isAdded()) {
                updateBottomTabs(dashboards, defaultDashboardIndex);
            }
        }

        mPagerAdapter.setDashboards(dashboards);
        mPagerAdapter.notifyDataSetChanged();

    }

    /**
     * Maps a tab's view key to its page. Most keys become a TransparentFragment that hosts the
     * Flutter screen named by the key. A few keys become native fragments, which are also cached
     * in their fields. An unknown key gives a bare TransparentFragment with no screen set.
     */
    @Override
    public IntroFragment getDashboardFragment(Dashboard dashboard) {

        String view = dashboard.getView();

        switch (view) {
            case USER_PROFILE:
                return createTransparentFragment(dashboard.getView());

            case DASHBOARD:
                dashboardFragment = DashboardFragment.newInstance();
                return dashboardFragment;

            case HERE:

                hubFragment = new HubFragment();
                return hubFragment;


            case HUB:
                // This local TransparentFragment is separate from the hubFragment field, which is
                // left unchanged for HUB tabs.
                TransparentFragment hubFragment = createTransparentFragment(dashboard.getView());

                if (dashboard.getHub() != null) {
                    ToolsAndFunctions.showLogs("Dashboard Data - ", new Gson().toJson(dashboard.getHub()));
                    hubFragment.setHub(dashboard.getHub());
                }

                return hubFragment;

            case WELCOME:
                welcomePostsFragment = new WelcomePostsFragment();
                return welcomePostsFragment;

            case TRACKER:
                trackerFragment = new TrackerFragment();
                return trackerFragment;
            case MAIL_SCAN:
                mailScanFragment = new MailScanFragment();
                return mailScanFragment;

            case INDOOR_MAP:
                return createTransparentFragment(dashboard.getView());

            case DISCOVER:
                discoverAltFragment = new DiscoverAltFragment();
                return discoverAltFragment;

            case QUEUE_ADMIN:
                return createTransparentFragment(dashboard.getView());
            case RECOGNITION:
                recognitionFragment = new ObjectDetectionFragment();
                recognitionFragment.setInterfaceLaunchContent(launchContentListener);
                return recognitionFragment;

            case DETECTION:
                detectionFragment = new ObjectDetectionFragment();
                detectionFragment.setInterfaceLaunchContent(launchContentListener);
                return detectionFragment;

            case VISITOR_QUEUE:
                return createTransparentFragment(dashboard.getView());


            case HANGOUTS:

                return createTransparentFragment(dashboard.getView());


            case ROOM_BOOKING:
                return createTransparentFragment(dashboard.getView());
            case CONCIERGE:
                return createTransparentFragment(dashboard.getView());

            case IMAGE_GALLERY:
                return createTransparentFragment(dashboard.getView());
            case EVENTS:
                return createTransparentFragment(dashboard.getView());
            case KEYLESS_ENTRY:
                return createTransparentFragment(dashboard.getView());
            case DIRECTORY:
                return createTransparentFragment(dashboard.getView());
            // Web tabs are not Flutter screens, so they skip createTransparentFragment and the
            // Flutter view set-up. They report back through the TransparentFragmentInterface
            // instead.
            case WEBVIEW:
                transparentFragment = new TransparentFragment();
                transparentFragment.setTransparentFragmentInterface(this);
                if (dashboard.getUrl() != null) {
                    transparentFragment.setUrl(dashboard.getUrl());
                }
                transparentFragment.setBaseColour(ToolsAndFunctions.getHexColourBlack50());
                return transparentFragment;

            case TOURS:

                return createTransparentFragment(dashboard.getView());


            case SITEPASS:

                return createTransparentFragment(dashboard.getView());

            case ISSUE_TRACKER:

                return createTransparentFragment(dashboard.getView());

            case ISSUE_TRACKER_NEW:

                return createTransparentFragment(dashboard.getView());

            case GTS_VISITOR:
                return createTransparentFragment(dashboard.getView());

            case GTS_CREATE:
                return createTransparentFragment(dashboard.getView());

            case CONTENT_MENU:
                return createTransparentFragment(dashboard.getView());

            case SHOW_MEMBERSHIP:
                return createTransparentFragment(dashboard.getView());

            case SMART_KEYBOARD:
                return createTransparentFragment(dashboard.getView());

            case MENU:
                return createTransparentFragment(dashboard.getView());

            case PACKAGE_DELIVERY:
                return createTransparentFragment(dashboard.getView());

            case MARKETPLACE:
                return createTransparentFragment(dashboard.getView());

            case HOME_FLUTTER:
                return createTransparentFragment(dashboard.getView());

            case BILLING:
                return createTransparentFragment(dashboard.getView());

            default:
                return new TransparentFragment();
        }

    }

    public MyProfileFragment getMyProfileFragment() {
        return myProfileFragment;
    }

    public DiscoverFragment getDiscoverFragment() {
        return discoverFragment;
    }

    public DiscoverAltFragment getDiscoverAltFragment() {
        return discoverAltFragment;
    }


    /**
     * Shows the bottom tabs again and fades them in, but only if they were hidden. Repeated calls
     * therefore do not restart the animation.
     */
    @Override
    public void goNormal() {
        ToolsAndFunctions.showLogs("goNormal()");
        this.fullScreen = false;
        View tabContainer = getRlBottomTabsContainer();
        if (tabContainer.getVisibility() != View.VISIBLE) {
            tabContainer.setVisibility(View.VISIBLE);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            tabContainer.startAnimation(alphaAnimation);
        }
    }

    /**
     * Hides the bottom tabs and records full screen, which onBackPressed checks.
     */
    @Override
    public void goFullScreen() {
        ToolsAndFunctions.showLogs("goFullScreen()");
        this.fullScreen = true;
        View tabContainer = getRlBottomTabsContainer();
        tabContainer.setVisibility(View.GONE);
    }


    /**
     * Opens the replies dialog only when the parsed message has a poster user id and a post id.
     * Bad JSON is caught and printed.
     */
    @Override
    public void replyToPost(String messageJson) {
        try {
            CreatePostActivity.FMessage message = new Gson().fromJson(messageJson, CreatePostActivity.FMessage.class);

            if (message != null && message.getPosted_by() != null && !TextUtils.isEmpty(message.getPosted_by().getUser_id()) && !TextUtils.isEmpty(message.getUserpost_id())) {

                RepliesToPostFragment dialog = RepliesToPostFragment.newInstance();
                dialog.setOriginalMessage(message.getUserpost_id(), message.getPosted_by().getUser_name(), message.getPosted_by().getUser_id());
                dialog.show(getChildFragmentManager(), "replies_to_post_fragment");
            }

        } catch (Exception c) {
            c.printStackTrace();
        }
    }

    public void setDashboardFragment(DashboardFragment dashboardFragment) {
        this.dashboardFragment = dashboardFragment;
    }

    public DashboardFragment getDashboardFragment() {
        return dashboardFragment;
    }

    /**
     * Tells the host, through fragmentsLoadedListener, that the page content has finished loading.
     */
    @Override
    public void hideProgressBar() {


        if (fragmentsLoadedListener != null) {
            fragmentsLoadedListener.fragmentsLoaded();
        }
    }

    @Override
    public void closeCurrentScreen() {

    }

    /**
     * Shows the people pager in the activity's peopleContainer, starting at position 0 and titled
     * "People" when no title is given. It does nothing if the list is empty or cannot be parsed.
     */
    @Override
    public void showPeopleList(String title, String hubPeopleJson) {

        ArrayList<HubPerson> hubPeople = parseHubPeople(hubPeopleJson);

        if (getActivity() == null || hubPeople == null || hubPeople.size() == 0)
            return;

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();


        PeopleViewPager peopleViewPager = new PeopleViewPager();

        Bundle bundle = new Bundle();

        title = TextUtils.isEmpty(title) ? "People" : title;

        bundle.putString("title", title);
        bundle.putInt("position", 0);
        bundle.putParcelableArrayList("peopleList", hubPeople);

        peopleViewPager.setArguments(bundle);

        peopleViewPager.setInterfacePeopleViewPager(new PeopleViewPager.InterfacePeopleViewPager() {

            @Override
            public void closePeopleViewPager() {
                if (getActivity() == null)
                    return;

                // The close callback removes the pager with a new transaction.
                // commitAllowingStateLoss avoids an exception if state has already been saved.
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.remove(peopleViewPager);
                ft.commitAllowingStateLoss();
            }
        });

        // Added to the back stack, so a system back press can also remove it.
        ft.replace(R.id.peopleContainer, peopleViewPager, PeopleViewPager.class.getSimpleName());
        ft.addToBackStack(PeopleViewPager.class.getSimpleName());

        ft.commitAllowingStateLoss();
    }

    public ObjectDetectionFragment.InterfaceLaunchContent launchContentListener;


    /**
     * Cancels the spinner created by showProgressSpinner, if there is one.
     */
    @Override
    public void hideProgressSpinner() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }


    /**
     * Both branches record that profile editing is complete and save the version number before
     * leaving. After an edit, the app restarts from the splash screen. Otherwise the Flutter
     * engine is handed back to an activity and settings choose the next activity.
     */
    @Override
    public void goToHomeScreen(boolean editProfile) {


        if (getActivity() == null) return;

        if (editProfile) {

            SettingsController.hasCompletedEditProfile(getActivity());
            SettingsController.profileUpdatedSaveVersionNumber(getActivity());

            restartToSplash();
            getActivity().finish();
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        } else {
            SettingsController.hasCompletedEditProfile(getActivity());
            SettingsController.profileUpdatedSaveVersionNumber(getActivity());

            if (flutterDelegate != null) {
                flutterDelegate.resetFlutterToActivity();
            }

            SettingsController.chooseAndLaunchPreVerificationOrHomeActivity(getActivity());
            getActivity().finish();
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

    }

    @Override
    public void toggleButtons() {
        setProgressButtonToggles();
    }


    /**
     * Holds at most one progress dialog. showProgressSpinner cancels the previous one before
     * creating a new one.
     */
    public SweetAlertDialog progressDialog;

    @Override
    public void showProgressSpinner(String message) {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        progressDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE).setTitleText(message);
        progressDialog.color = ToolsAndFunctions.getHexColorBar();
        progressDialog.show();
    }

    @Override
    public void onNextPressed(boolean nextFragmentHasDisplayed) {

    }

    @Override
    public void onDonePressed() {
    }


    /**
     * Makes the superclass remove pages on the next slide change.
     */
    @Override
    public void goBack() {
        setRemoveOnSlideChange(true);
    }

    @Override
    public void openSmartBoard() {
        if (getActivity() != null) {
            SmartKeypadRecognitionFragment.showSmartKeypad(getActivity());
        }
    }

    /**
     * loadFragment and displayFragment differ only in the flag passed to pushFragment. Both first
     * make this class the fragment's callback.
     */
    @Override
    public void loadFragment(IntroFragment fragment) {
        fragment.setInterfaceAppIntro(this);
        pushFragment(fragment, true);
    }

    @Override
    public void displayFragment(IntroFragment fragment) {
        fragment.setInterfaceAppIntro(this);
        pushFragment(fragment, false);
    }

    /**
     * Runs pushFragment from a Timer with a zero delay, so it runs on the Timer's own thread and
     * not on the caller's. The task cancels its Timer first, so that thread ends after this one
     * run.
     */
    @Override
    public void queueFragment(final IntroFragment fragment) {
        final Timer t = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                t.cancel();
                pushFragment(fragment, true);
            }
        };
        t.schedule(task, 0);
    }

    /**
     * Opens the in-app browser with the user id and auth key added as query parameters.
     */
    @Override
    public void launchChangeEmailIdFlow() {
        if (getActivity() != null) {
            Intent browserActivity = new Intent(getActivity(), BrowserActivity.class);
            browserActivity.putExtra("URL", "https://nimbus.example/app_pages/update_email_address?" + "&user_id=" + SettingsController.getUserID(getActivity()) + "&auth_key=" + SettingsController.getAuthKey(getActivity()));
            startActivity(browserActivity);
        }
    }

    /**
     * Starts the chat screen with the chat passed as a Parcelable. The intent is built from the
     * given context but started from the attached activity.
     */
    @Override
    public void launchCommunityChatActivity(Context context, Chat chat) {
        if (getActivity() == null)
            return;

        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("chat", (Parcelable) chat);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(intent);
    }

    @Override
    public void launchPrivateChatActivity(Context context, String userId, String userName, String conversationId) {
        if (getActivity() == null)
            return;

        Intent intent = new Intent(context, PrivateMessageConversationActivity.class);
        intent.putExtra("sync_notification", "");
        intent.putExtra("VIEW_USER_ID", userId);
        intent.putExtra("CONVERSATION_ID", conversationId);
        intent.putExtra("userName", userName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(intent);
    }

    /**
     * Listens for order status broadcasts. RECEIVER_NOT_EXPORTED means only this app can deliver
     * them.
     */
    public void registerOrderStatusReceiver() {

        IntentFilter mainFilter = new IntentFilter("com.heyhub.guinnesspartnership.notification.orderstatus");
        mainFilter.setPriority(0);
        ContextCompat.registerReceiver(getContext(), notificationReceiver, mainFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    /**
     * Only stores the callback. The receiver itself was already registered in init.
     */
    @Override
    public void registerBroadcastForOrderStatus(BroadcastStatusCallBack broadcastStatusCallBack) {
        this.broadcastStatusCallBack = broadcastStatusCallBack;

    }

    @Override
    public void broadcastDeviceStatus() {
        checkMeshEnabled();
    }

    /**
     * Asks for the current location and checks in with it. An inaccurate fix still checks in,
     * while a timeout broadcasts an unavailable status with empty place fields.
     */
    @Override
    public void initiateCheckInProcess() {
        if (getActivity() == null)
            return;

        LocationHandler.requestCurrentLocation(getActivity(), new InterfaceLocationReturned() {
            @Override
            public void locationReturned(Location location) {
                ToolsAndFunctions.showLogs("Location returned :: " + "Latitude :: " + location.getLatitude() + " :: Longitude :: " + location.getLongitude());

                if (getActivity() != null) {
                    checkInAt(getActivity(), location);
                }
            }

            @Override
            public void locationSearchTimeout(boolean timedOut) {
                ToolsAndFunctions.showLogs("locationSearchTimeout");
                broadcastCheckIn(false, "", "");
            }

            @Override
            public void inaccurateLocationFound(Location location, boolean timedOut) {
                ToolsAndFunctions.showLogs("inaccurateLocationFound");
                if (getActivity() != null) {
                    checkInAt(getActivity(), location);
                }
            }

            public void checkInAt(Context context, Location location) {

                new CheckinController(context).checkBackgroundLocation(location);

            }
        }, false);
    }

    /**
     * Asks the user to confirm starting a tour, with a null title shown as "". Each button replies
     * once to Flutter with {"confirm": bool}. Cancel also cancels the tour, and confirm opens the
     * tours screen.
     */
    @Override
    public void askTourConfirmation(String title, MethodChannel.Result result) {

        title = title != null ? title : "";

        if (getActivity() != null) {

            ToolsAndFunctions.showSweetAlertPopup(getActivity(), String.format(getString(R.string.tour_start_confirmation), title), SweetAlertDialog.CONFIRM_TYPE, new ToolsAndFunctions.DialogCallback() {
                @Override
                public void onCancel() {


                    HashMap<String, Object> response = new HashMap<>();
                    response.put("confirm", false);

                    result.success(response);

                    if (flutterDelegate != null) {
                        flutterDelegate.cancelTour();
                    }

                }

                @Override
                public void onConfirm() {

                    HashMap<String, Object> response = new HashMap<>();
                    response.put("confirm", true);

                    result.success(response);

                    openTourOrTab();
                }

            });

        }

    }


    /**
     * If the tours tab is already on screen, Flutter is told to open the tour menu. Otherwise a
     * synthetic tours tab model is passed to the bottom tab click handler.
     */
    public final void openTourOrTab() {
        if (dashboards.get(pager.getCurrentItem()).getView().equalsIgnoreCase(TOURS)) {
            flutterDelegate.startScreen("tourMenu");
        } else {
            bottomTabsItemListener.onItemClick(createToursDashboard());
        }
    }


    @Override
    public void showUserProfile(String userId) {


        if (getActivity() != null) {


            Intent intent = new Intent(getActivity(), ViewPublicProfileActivity.class);
            intent.putExtra("VIEW_USER_ID", userId);
            startActivity(intent);
        }

    }

    @Override
    public void checkDevicePermissions() {
        AppPermissionController.getInstance(getActivity(), new AppPermissionController.AppPermissionListener() {
            @Override
            public void onPermissionGranted() {

            }

            @Override
            public void onPermissionsDenied() {

            }
        }).init();
    }

    public boolean isFullScreenEnabled() {
        return this.fullScreen;
    }

    @Override
    public void networkSelected(NetworkSelectionModel networkSelectionModel) {

    }

    @Override
    public void showStories(String json, int position) {
        if (getActivity() != null) {
            FlutterInvocationHelperUtils.showStories(json, position, getActivity());
        }
    }


    @Override
    public void openWebPage(String url, MethodChannel.Result result) {
        if (getActivity() != null && !TextUtils.isEmpty(url)) {
            BrowserDialogFragment.showBrowser(getActivity(), url);
        }
    }

    @Override
    public void packageDetailsSubmitted() {

    }

    /**
     * Featured content with a URL opens in the redirect browser dialog. Without a URL, the action
     * is turned into a tab model and sent as a "broadcast_menu_selected" local broadcast for a
     * menu handler to open.
     */
    @Override
    public void openFeaturedContent(FeaturedContentModel model) {

        if (getActivity() == null)
            return;

        if (!TextUtils.isEmpty(model.getAction().getUrl())) {

            BrowserDialogRedirectFragment.showBrowser(getActivity(), model.getAction().getUrl(), true);

        } else {
            Intent intent = new Intent("broadcast_menu_selected");
            intent.putExtra("DATA", new Gson().toJson(createDashboardFromAction(model.getAction())));
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

            ToolsAndFunctions.showLogs("MENU ->> " + new Gson().toJson(model.getAction()));
        }


    }


    @Override
    public void chatLeft(String chatId) {
    }

    /**
     * The reply is stored before the activity check, so it is kept even when the activity is gone
     * and no screen opens. If a community is given, it is sent as JSON in the "data" extra.
     */
    @Override
    public void createPost(Community community, MethodChannel.Result result) {


        createPostResult = result;

        if (getActivity() != null) {

            Intent intent = new Intent(getActivity(), CreatePostActivity.class);

            if (community != null) {
                intent.putExtra("data", new Gson().toJson(community));
            }
            startActivityForResult(intent, CREATE_POST_REQUEST_CODE);
        }
    }

    /**
     * CLEAR_TASK together with NEW_TASK clears the current task, so the splash screen starts in a
     * fresh task.
     */
    public final void restartToSplash() {

        Intent intent = new Intent(getActivity(), SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);

    }

    @Override
    public void updateProfilePicture() {
        updateDashboardItems();
    }

    /**
     * Shows the tab's URL in the host activity's web view and hides the pager. It does nothing if
     * the URL is empty. The host activity must be a HomeActivity.
     */
    @Override
    public void showBrowserForThis(Dashboard item) {
        if (item == null || getActivity() == null || TextUtils.isEmpty(item.getUrl()))
            return;

        ((HomeActivity) getActivity()).showWebView(item.getUrl());

        getPager().setWebViewShown(true);
        getPager().setVisibility(View.GONE);
    }


    @Override
    public void showConfirmationSweetDialog(String message, int dialogType, ConfirmationDialogCallback confirmationDialogCallback) {
        showConfirmationAlert(message, dialogType, confirmationDialogCallback);
    }

    /**
     * Confirm and cancel each dismiss the dialog first and then call onConfirm or onReject. With a
     * null callback the dialog only shows the message.
     */
    public final void showConfirmationAlert(String message, int dialogType, ConfirmationDialogCallback confirmationDialogCallback) {

        SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), dialogType)
                .setTitleText(message)
                .setTitleText(message);


        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                dialog.dismissWithAnimation();

                if (confirmationDialogCallback != null) {
                    confirmationDialogCallback.onConfirm();
                }
            }
        });

        dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                dialog.dismissWithAnimation();

                if (confirmationDialogCallback != null) {
                    confirmationDialogCallback.onReject();
                }
            }
        });

        dialog.show();

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "OnHiddenChanged " + hidden);

    }

    /**
     * Each resume calls scheduleThisPageSelected, but only the first call posts work, so
     * permission checks for the default tab run once per instance.
     */
    @Override
    public void onResume() {
        super.onResume();
        scheduleThisPageSelected();
    }

    @Override
    public void onDestroyView() {
        // Pairs with registerOrderStatusReceiver in init, which runs each time the view is created
        requireContext().unregisterReceiver(notificationReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void setCurrentItemPager(int currentItemPager) {
        getPager().setCurrentItem(currentItemPager);
    }

    /**
     * Resolves the Flutter view key for the destination and hides the container when there is
     * none. Dashboard data takes priority over data. Otherwise "events" always starts without
     * data, "community_screen" always receives data even when it is null, and other keys start
     * with data only when it is non-null.
     */
    public void showFlutterView(String destination, Object data) {

        if (flutterDelegate != null) {

            String key = FlutterUtils.getFlutterViewKeyForScreen(destination);

            if (TextUtils.isEmpty(key)) {
                hideFlutterContainer();
            } else {

                if (flutterDelegate != null) {

                    showFlutterContainer();

                    if (this.getDashboardData() != null) {
                        flutterDelegate.startScreenWithData(key, this.getDashboardData());
                    } else {


                        if (key.equalsIgnoreCase("events")) {
                            flutterDelegate.startScreenWithData(key, null);
                        } else if (key.equalsIgnoreCase("community_screen")) {
                            flutterDelegate.startScreenWithData(key, data);
                        } else {

                            if (data != null) {
                                flutterDelegate.startScreenWithData(key, data);
                            } else {
                                flutterDelegate.startScreen(key);
                            }

                        }

                    }

                }

            }
        }
    }


    /**
     * With show false, the container is hidden and destination is ignored.
     */
    @Override
    public void showFlutterScreen(String destination, boolean show) {
        if (show) {
            showFlutterView(destination);
        } else {
            hideFlutterContainer();
        }
    }

    @Override
    public void showFlutterScreen(String destination, boolean show, Object data) {
        if (show) {
            showFlutterView(destination, data);
        } else {
            hideFlutterContainer();
        }
    }

    public void showFlutterView(String destination) {
        showFlutterView(destination, null);
    }

    public void setHubFragment(HubFragment hubFragment) {
        this.hubFragment = hubFragment;
    }

    public IssueReportFragment getIssueReportFragment() {
        return issueReportFragment;
    }

    public MailScanFragment getMailScanFragment() {
        return mailScanFragment;
    }

    public WelcomePostsFragment getWelcomePostsFragment() {
        return welcomePostsFragment;
    }

    public TransparentFragment getTransparentFragment() {
        return transparentFragment;
    }

    /**
     * Ignores cancelled or failed results and results that arrive after the activity is gone. Only
     * the three request codes of this class are handled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK || getActivity() == null)
            return;


        switch (requestCode) {
            case CREATE_POST_REQUEST_CODE:
                handleCreatePostResult(data);
                break;

            case CREATE_STORY_HOME:
            case CREATE_STORY_COMMUNITY:
                handleCreateStoryResult(data);
                break;

        }
    }

    /**
     * Re-encodes the parsed hub and opens the Flutter host activity on the community screen. A
     * parsed hub without an id shows an error toast, and empty input does nothing.
     */
    @Override
    public void openCommunity(String communityJson) {

        if (getActivity() != null && !TextUtils.isEmpty(communityJson)) {

            Hub hubChat = (new Gson()).fromJson(communityJson, Hub.class);

            if (hubChat != null && !TextUtils.isEmpty(hubChat.getHubId())) {
                Intent intent = new Intent(getActivity(), FlutterPageHostActivity.class);
                intent.putExtra("SCREEN_TYPE", "community_screen");
                intent.putExtra("data", new Gson().toJson(hubChat));
                startActivity(intent);
            } else {
                ToolsAndFunctions.showToast(getActivity(), "Error while opening community.");
            }
        }

    }

    /**
     * An empty hubId opens the app-wide story picker. Otherwise the hub picker opens with that
     * hubId. The two request codes route to the same handler.
     */
    @Override
    public void openCreateStoryPage(String hubId, MethodChannel.Result result) {

        createStoryResult = result;

        if (TextUtils.isEmpty(hubId)) {
            Intent intentChoose = new Intent(getActivity(), ChooseMediaAppStoryActivity.class);
            startActivityForResult(intentChoose, CREATE_STORY_HOME);

        } else {
            Intent intent = new Intent(getActivity(), ChooseMediaHubActivity.class);
            intent.putExtra("hubId", hubId);
            startActivityForResult(intent, CREATE_STORY_COMMUNITY);
        }

    }

    /**
     * Opens the service desk by broadcasting an issue tracker tab model, the same way featured
     * content without a URL is opened.
     */
    @Override
    public void openServiceDesk(String serviceJson) {

        if (getActivity() != null) {

            Intent intent = new Intent("broadcast_menu_selected");
            intent.putExtra("DATA", new Gson().toJson(createIssueDashboard(serviceJson)));
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

        }
    }

    /**
     * Assumes adapter fragment i and dashboards entry i describe the same tab, and removes both at
     * the same index. The menu is refreshed after each removal.
     */
    @Override
    public void removeLinkedHubsFromDashboard() {
        for (int i = 0; i < getmPagerAdapter().getFragments().size(); i++) {
            if (getmPagerAdapter().getFragments().get(i).isLinkedHub()) {
                if (dashboards != null && dashboards.size() > 0) {
                    Dashboard removed = dashboards.remove(i);
                    removeSlideAtPosition(i);
                    // The next tab has moved into index i
                    i--;
                    Log.e("DASHBOARD", "Removed 1 >> " + removed.toString());
                    Log.e("DASHBOARD", "After Removed 1 >> " + dashboards.toString());
                    addOrUpdateMenuInDashboardItems(true);
                }
            }
        }
    }

    /**
     * Runs after each page selection. Pages that need no check, and pages whose requirements are
     * already met, hide the permission container. If permissions are still missing after
     * filtering, with the camera type taken from getCameraPermissionType, the pre-launch
     * permission screen is shown.
     */
    @Override
    public void thisPageSelected(int position) {
        super.thisPageSelected(position);

        if (skipPermissionVerificationForThisPage(position)) {
            hidePermissionContainer();
            return;
        }

        Dashboard dashboard = dashboards.get(position);

        if (dashboard.getRequirements() != null && dashboard.getRequirements().size() > 0) {
            ArrayList<PermissionModel> filteredPermissions = PermissionVerificationController.getFilteredPermissions(getActivity(), dashboard.getRequirements(), getCameraPermissionType(position));

            if (filteredPermissions != null && filteredPermissions.size() > 0) {
                showPreLaunchMainFragment(filteredPermissions, position);
            } else {
                hidePermissionContainer();
            }
        } else {
            hidePermissionContainer();
        }
    }


    /**
     * In full screen, back only leaves full screen. Otherwise Flutter is asked first, and native
     * back runs when the reply is true, null, an error or not implemented. A false reply means
     * Flutter handled the press. With no Flutter delegate, nothing happens.
     */
    public void onBackPressed() {

        if (isFullScreenEnabled()) {
            if (flutterDelegate != null) {
                flutterDelegate.exitFullScreen();
            }

            return;
        }
        if (flutterDelegate != null) {
            flutterDelegate.navigationCallback(new MethodChannel.Result() {
                @Override
                public void success(@Nullable Object o) {
                    // The reply is cast to boolean, so Flutter must answer with a boolean or null.
                    if (o != null) {
                        if ((boolean) o) {
                            handleBackNavigation();
                        }
                    } else {
                        handleBackNavigation();
                    }
                }

                @Override
                public void error(String s, @Nullable String s1, @Nullable Object o) {
                    handleBackNavigation();


                }

                @Override
                public void notImplemented() {
                    handleBackNavigation();
                }
            });
        }


    }

}
