/*
 * Runs the app's main dashboard screen. It hosts one IntroMainDashboard fragment in R.id.container
 * and a BrowserFragment in a separate web container, and attaches the application-wide Flutter
 * delegate to its own lifecycle. onCreate applies the theme, adds the dashboard, may show the
 * welcome stories once, and starts uploading the outbox in the background. onStart and onStop
 * register and unregister, as a pair, the receivers for menu data, silent pushes and private
 * messages. onResume schedules periodic WorkManager check-in jobs and acts on launch extras once.
 * Activity and permission results are routed by request code to the dashboard page that asked, and
 * are also handed to Flutter.
 */
package com.g.hubbub.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.g.hubbub.AppInto.IntroMainDashboard;
import com.g.hubbub.HubbubApplication;
import com.g.hubbub.R;
import com.g.hubbub.appConfig.AppConfigController;
import com.g.hubbub.controllers.AppPermissionController;
import com.g.hubbub.controllers.PermissionVerificationController;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.flutterm.FlutterDelegate;
import com.g.hubbub.fragments.BrowserFragment;
import com.g.hubbub.fragments.CreateHubAdminPostFragment;
import com.g.hubbub.fragments.DashboardFragment;
import com.g.hubbub.fragments.DiscoverAltFragment;
import com.g.hubbub.fragments.DiscoverFragment;
import com.g.hubbub.fragments.HubEventFragment;
import com.g.hubbub.fragments.HubFragment;
import com.g.hubbub.fragments.IntroFragment;
import com.g.hubbub.fragments.IssueReportFragment;
import com.g.hubbub.fragments.MailScanFragment;
import com.g.hubbub.fragments.MenuViewHandler;
import com.g.hubbub.fragments.MenuWithWelcomeFragment;
import com.g.hubbub.fragments.WelcomePostsFragment;
import com.g.hubbub.geofences.GeoFenceUtils;
import com.g.hubbub.interfaces.InterfaceLocationReturned;
import com.g.hubbub.interfaces.InterfaceOutboxContentChanged;
import com.g.hubbub.location.BackgroundLocationHandler;
import com.g.hubbub.outbox.OutboxController;
import com.g.hubbub.outbox.OutboxItem;
import com.g.hubbub.retrofit.model.Dashboard;
import com.g.hubbub.retrofit.model.GetMessageConversationModel;
import com.g.hubbub.retrofit.model.hub.Hub;
import com.g.hubbub.retrofit.model.hub.HubStory;
import com.g.hubbub.retrofit.model.push_notifications.NotificationPrivateMessage;
import com.g.hubbub.service.CheckinController;
import com.g.hubbub.service.ProcessSilentPushUtils;
import com.g.hubbub.service.RestartServiceReceiver;
import com.g.hubbub.tasksExecutor.DefaultExecutorSupplier;
import com.g.hubbub.utils.MediaUploadUtils;
import com.g.hubbub.utils.ToolsAndFunctions;
import com.g.hubbub.work.CheckInBackgroundWork;
import com.g.hubbub.work.CheckInWiFiHotSpotWork;
import com.google.gson.Gson;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import io.flutter.embedding.android.ExclusiveAppComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Implements the dashboard's web-view and fragments-loaded callbacks, so the dashboard can drive
 * the browser container and report when its pages are ready. It also serves as the Flutter
 * exclusive app component by returning itself from getAppComponent.
 */
public class HomeActivity extends CircleRevealActivity
        implements IntroMainDashboard.LoadWebViewInterface, IntroMainDashboard.FragmentsLoadedInterface, ExclusiveAppComponent<Activity> {

    public static final String TAG = HomeActivity.class.getSimpleName();
    /**
     * Most routing below reaches pages through this field, so it has to be set before results,
     * pushes or new intents arrive. setupIntroFragment sets it during onCreate, and
     * removeAndReAddIntroFragment swaps in a new instance.
     */
    public IntroMainDashboard introMainDashboard;
    /**
     * The latest browser fragment built by showWebViewFragment. hideWebFragment does nothing while
     * this is null.
     */
    public BrowserFragment browserFragment;
    public CircularProgressBar progressBar;
    public FrameLayout webContainer;
    /**
     * The last URL given to showWebView, compared on each call to decide whether a new browser
     * fragment must be built.
     */
    public String currentUrl;
    public RelativeLayout root;
    public MediaUploadUtils mediaUploadUtils;
    /**
     * Assigned on a background executor thread by startCheckinsInBackground, which runs only after
     * the dashboard reports that its fragments are loaded.
     */
    public CheckinController checkinController;
    /**
     * A copy of the application's delegate, taken in onCreate. The result-forwarding methods use
     * this copy, while the lifecycle methods read the delegate from the application on each call.
     */
    public FlutterDelegate flutterDelegate;
    public GeoFenceUtils geoFenceUtils;
    /**
     * Set on the first onResume, so the extras of the starting intent are acted on once per
     * activity instance and not on every resume.
     */
    public boolean deepLinkHandled;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        // Lay the content out behind the status bar while keeping the layout stable
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        super.onCreate(savedInstanceState);
        // Replaces the default enter transition with the platform's stock cross-fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        setContentView(R.layout.activity_layout_dashboard);

        SettingsController.hasCompletedRegistration(this);

        // Setup location-based triggers
        geoFenceUtils = GeoFenceUtils.newInstance(this);

        // These lookups must follow setContentView. root gets the theme background, webContainer
        // hosts the browser and progressBar is hidden once the dashboard has loaded.
        root = findViewById(R.id.root);
        webContainer = findViewById(R.id.webContainer);
        progressBar = findViewById(R.id.pbBar);

        // Its onStart and onStop are driven from this activity's onStart and onStop, with the
        // application context.
        mediaUploadUtils = new MediaUploadUtils(true);
        root.setBackground(AppConfigController.getInstance(this).getThemeDefaultBackgroundColours());
        // The configured primary colour string goes through Color.parseColor, which throws
        // IllegalArgumentException unless it is a form such as #RRGGBB or #AARRGGBB.
        ToolsAndFunctions.setStatusBarBackgroundColor(this, Color.parseColor(AppConfigController.getInstance(this).getThemePrimaryColor()));
        // Adds the dashboard before anything else here reads introMainDashboard.
        setupIntroFragment();
        // May start ViewStoryActivity on top of this activity the first time the dashboard opens.
        showWelcomeStoriesIfNeeded();
        PermissionVerificationController.savePendingPermissionCount(getApplicationContext());
        // Starts outbox uploads on a background thread while the UI is still being set up.
        loadOutboxItems();
        ProcessSilentPushUtils.clearSavedNotification(getApplicationContext());

        flutterDelegate = HubbubApplication.getInstance().getFlutterDelegate();
        // The delegate belongs to the application and is shared; it is bound to this activity's
        // lifecycle only when it exists.
        if (flutterDelegate != null) {
            flutterDelegate.setFlutterToActivity(this, this.getLifecycle());
        }

        // Geofence initialisation runs last, after the views, dashboard and Flutter binding are in
        // place.
        geoFenceUtils.init();
    }

    /**
     * Creates the dashboard once per activity instance. It returns early when the dashboard is
     * already attached, and otherwise builds one only while the field is null. A non-null
     * dashboard that is not attached is therefore left as it is.
     */
    public final void setupIntroFragment() {
        try {
            // isAdded is wrapped in a try, so an exception there is only printed and the method
            // carries on to the null check.
            if (introMainDashboard != null && introMainDashboard.isAdded()) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (introMainDashboard == null) {
            introMainDashboard = IntroMainDashboard.newInstance();
            introMainDashboard.setLoadWebViewInterface(this);
            introMainDashboard.setFragmentsLoadedInterface(this);
            showIntroFragment();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Registered and unregistered through MenuViewHandler in onStart and onStop. It hands the
     * intent to forwardDashboardData, which moves the work to the UI thread.
     */
    public BroadcastReceiver menuReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            forwardDashboardData(intent);
        }
    };

    /**
     * Moves to the UI thread because handlePushType touches dashboard fragments. The saved
     * notification is cleared before the push type is dispatched, the same clear that onCreate
     * does.
     */
    public BroadcastReceiver silentPushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProcessSilentPushUtils.clearSavedNotification(context);
                    handlePushType(intent);
                }
            });
        }
    };

    /**
     * Registered in onStart for a non-exported private-message action at priority 0, and
     * unregistered in onStop.
     */
    public BroadcastReceiver privateMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.d(TAG, "notificationReceiver triggered");
            // The message arrives in the result extras of an ordered broadcast
            Bundle extras = getResultExtras(true);
            // getResultExtras(true) returns an empty bundle instead of null when no extras were
            // set. The private_message entry is JSON that Gson turns into the notification model.
            NotificationPrivateMessage privateMessage = new Gson().fromJson(extras.getString("private_message"), NotificationPrivateMessage.class);

            // Copies the notification fields into a conversation message, turning the datetime
            // into a string. The temporary post id, post id and conversation id are set separately
            // below.
            GetMessageConversationModel.Message message = new GetMessageConversationModel.Message(privateMessage.getUserId(), String.valueOf(privateMessage.getDatetime()), "", "", null, privateMessage.getUserName(), privateMessage.getProfilePicUrl(), privateMessage.getVideoUrl(), privateMessage.getBody(), false, privateMessage.getPhotoUrl(), privateMessage.getThumbnail());
            message.setTemporaryUserpostId(privateMessage.getTemporaryPostId());
            message.setUserpostId(privateMessage.getUserPostId());
            message.setConversationId(privateMessage.getConversationId());

            // The message goes back to JSON and is sent to Flutter with code 101, but only when
            // both the delegate and its messenger exist; otherwise it is dropped.
            if (HubbubApplication.getInstance().getFlutterDelegate() != null && HubbubApplication.getInstance().getFlutterDelegate().getFlutterMessengerUtility() != null)
                HubbubApplication.getInstance().getFlutterDelegate().getFlutterMessengerUtility().sendMessageToFlutter(101, new Gson().toJson(message));
        }
    };

    /**
     * Clears every page from the dashboard pager before finishing. finish is inside the same try,
     * so an exception from the size log or the removal stops the sequence before finish runs.
     */
    public void endActivity() {
        try {
            if (introMainDashboard != null) {
                Log.d("HomeActivity", "There are this many fragments in the Intro Loader: " + introMainDashboard.getmPagerAdapter().getFragments().size());
                introMainDashboard.removeAllFragments();
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the starting intent's extras. A source of marketplace_notification takes order_id as
     * an int, while a bare key_1 is read as a string; both lead to the order-confirmation screen.
     */
    public final void handleLaunchExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // source takes precedence, and key_1 is looked at only when there is no source key.
            if (bundle.containsKey("source")) {
                String source = bundle.getString("source");

                if (source.equalsIgnoreCase("marketplace_notification")) {
                    // Bundle.getInt returns 0 when order_id is missing or is not an int, so the
                    // screen then opens with the order id "0".
                    String newOrderId = String.valueOf(bundle.getInt("order_id"));
                    navigateToGoodsOrderConfirmed(newOrderId);
                }
            } else if (bundle.containsKey("key_1")) {
                String newOrderId = bundle.getString("key_1");
                navigateToGoodsOrderConfirmed(newOrderId);

            }
        }

    }

    public final void navigateToGoodsOrderConfirmed(final String newOrderId) {
        // The navigation is posted 1500 ms later on a Handler bound to the calling thread's
        // looper, the main looper when reached from onResume. If the dashboard is null by then,
        // nothing happens.
        new Handler().postDelayed(() -> {
            if (introMainDashboard != null)
                introMainDashboard.NavigateToFlutterScreen("goods_order_confirmed", newOrderId, true);

        }, 1500);

    }

    @Override
    public void onResume() {
        super.onResume();


        // While check-ins are enabled, both periodic jobs are enqueued again with REPLACE on every
        // resume.
        if (AppConfigController.getInstance(this).isCheckinsEnabled()) {
            scheduleWiFiHotSpotWork();
            scheduleCheckInWork();
        }

        if (HubbubApplication.getInstance().getFlutterDelegate() != null)
            HubbubApplication.getInstance().getFlutterDelegate().onResume();

        // Only the first resume of this instance reads the launch extras. Intents delivered later
        // go through onNewIntent.
        if (!deepLinkHandled) {
            deepLinkHandled = true;
            handleLaunchExtras();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // If either Flutter engine is missing or dead, the app is relaunched; the rest of onStart
        // still runs.
        relaunchIfFlutterDead();

        IntentFilter notificationIntentFilter = new IntentFilter("com.heyhub.guinnesspartnership.notification.privateMessage");
        notificationIntentFilter.setPriority(0);
        // RECEIVER_NOT_EXPORTED limits this receiver to broadcasts sent from inside this app.
        ContextCompat.registerReceiver(this, privateMessageReceiver, notificationIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // These registrations are undone one for one in onStop.
        MenuViewHandler.onStart(getApplicationContext(), menuReceiver);
        ProcessSilentPushUtils.onStart(getApplicationContext(), silentPushReceiver);
        mediaUploadUtils.onStart(getApplicationContext());


        if (HubbubApplication.getInstance().getFlutterDelegate() != null)
            HubbubApplication.getInstance().getFlutterDelegate().onStart();

        geoFenceUtils.onStart();
    }

    /**
     * Routes the extras of an intent delivered to the running activity. updateDashboard first
     * rebuilds the dashboard; then source, key_1, notification_db_id or the generic branch is
     * taken, in that order of precedence.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");


        if (intent == null) {

            return;
        }

        Bundle bundle = intent.getExtras();

        if (bundle == null) {
            return;
        }
        if (bundle.containsKey("updateDashboard")) {
            reloadIntroFragment();
        }
        if (bundle.containsKey("source")) {
            String source = bundle.getString("source");

            if (source.equalsIgnoreCase("marketplace_notification")) {
                // Here order_id is read as an int and turned into a string, as in
                // handleLaunchExtras.
                int newOrderId = bundle.getInt("order_id");
                introMainDashboard.NavigateToFlutterScreen("goods_order_confirmed", String.valueOf(newOrderId), true);
            } else {
                // Any source other than marketplace_notification switches the dashboard pager to
                // position 2.
                setPagerCurrentItem(2);
            }

        } else if (bundle.containsKey("key_1")) {
            // key_1 is read with getInt here, and Bundle returns 0 if the stored value is not an
            // int.
            int newOrderId = bundle.getInt("key_1");
            introMainDashboard.NavigateToFlutterScreen("goods_order_confirmed", String.valueOf(newOrderId), true);

        } else if (bundle.containsKey("notification_db_id")) {
            // A notification database id by itself also opens pager position 2, here through the
            // pager directly and not through setPagerItem.
            introMainDashboard.getPager().setCurrentItem(2);

        } else {

            Log.d(TAG, "Extras found in MainActivity: ");
            JSONObject jsonObject = new JSONObject();
            // Logs each extra with its runtime type and copies it into a JSON object. A null value
            // makes toString throw, which is caught per key so the loop goes on to the next key.
            for (String key : bundle.keySet()) {
                try {
                    Object value = bundle.get(key);
                    Log.d(TAG, String.format("%s %s (%s)", key,
                            value.toString(), value.getClass().getName()));
                    jsonObject.put(key, value);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (bundle.containsKey("notification_geonet_id") && bundle.containsKey("notification_db_id") && bundle.containsKey("notification_hub_name")) {
                String hubgeonetid = bundle.getString("notification_geonet_id");
                String hubdbid = bundle.getString("notification_db_id");
                String hubName = bundle.getString("notification_hub_name");
                String hubOsmID = bundle.getString("notification_osm_id");
                String hubType = bundle.getString("notification_hub_type");

                Hub hub = new Hub();
                hub.setEventName(hubName);
                hub.setType(hubType);
                hub.setDbId(hubdbid);
                hub.setHubId(hubgeonetid);
                hub.setOsmId(hubOsmID);
            }
        }
    }

    /**
     * Relaunches the app through SettingsController when the primary or the secondary delegate is
     * null or reports that its engine is not alive. Both engines must be alive for this screen to
     * continue unchanged.
     */
    public final void relaunchIfFlutterDead() {
        if (HubbubApplication.getInstance().getFlutterDelegate() == null
                || !HubbubApplication.getInstance().getFlutterDelegate().isFlutterEngineAlive()
                || HubbubApplication.getInstance().getFlutterDelegateSecondary() == null
                || !HubbubApplication.getInstance().getFlutterDelegateSecondary().isFlutterEngineAlive()
        ) {
            SettingsController.reLaunchApp(getApplicationContext());
        }
    }

    /**
     * CheckinController is built on the background executor, not on the UI thread, and stored in
     * checkinController, which broadcastLocation later uses.
     */
    public final void startCheckinsInBackground() {
        DefaultExecutorSupplier.getInstance().forBackgroundTasks()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        checkinController = new CheckinController(HomeActivity.this);
                    }
                });
    }

    /**
     * Hourly check-in job, unique under the worker's simple class name. REPLACE cancels any
     * enqueued copy and enqueues this one, so each resume restarts the 60-minute period.
     */
    public final void scheduleCheckInWork() {
        PeriodicWorkRequest PWR
                = new PeriodicWorkRequest.Builder(CheckInBackgroundWork
                .class,
                60, TimeUnit.MINUTES)
                .build();

        WorkManager workManager = WorkManager.getInstance(this);
        workManager.enqueueUniquePeriodicWork(CheckInBackgroundWork.class.getSimpleName(), ExistingPeriodicWorkPolicy.REPLACE, PWR);

    }

    /**
     * Runs every 15 minutes, the shortest period WorkManager allows for periodic work, and only
     * while the device is on an unmetered network. It is unique under its own class name, with the
     * same REPLACE behaviour as the hourly job.
     */
    public final void scheduleWiFiHotSpotWork() {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.UNMETERED)
                .build();

        PeriodicWorkRequest PWR
                = new PeriodicWorkRequest.Builder(CheckInWiFiHotSpotWork
                .class,
                15, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .build();

        WorkManager workManager = WorkManager.getInstance(this);
        workManager.enqueueUniquePeriodicWork(CheckInWiFiHotSpotWork.class.getSimpleName(), ExistingPeriodicWorkPolicy.REPLACE, PWR);

    }

    /**
     * Unregisters the same receivers and stops the same helpers that onStart started, so nothing
     * stays registered while the activity is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(privateMessageReceiver);
        MenuViewHandler.onStop(getApplicationContext(), menuReceiver);
        ProcessSilentPushUtils.onStop(getApplicationContext(), silentPushReceiver);
        mediaUploadUtils.onStop(getApplicationContext());
        if (HubbubApplication.getInstance().getFlutterDelegate() != null)
            HubbubApplication.getInstance().getFlutterDelegate().onStop();
    }

    public void exitApp() {
        finish();
    }

    /**
     * The Flutter delegate always gets the back event, and Flutter gets message 201, before any
     * native handling. The dashboard then handles back only if it is the tagged fragment and still
     * attached; otherwise the activity finishes. super.onBackPressed is never called, so the
     * fragment back stack is not popped here.
     */
    @Override
    public void onBackPressed() {

        if (HubbubApplication.getInstance().getFlutterDelegate() != null)
            HubbubApplication.getInstance().getFlutterDelegate().onBackPressed();

        if (HubbubApplication.getInstance().getFlutterDelegate() != null && HubbubApplication.getInstance().getFlutterDelegate().getFlutterMessengerUtility() != null)
            HubbubApplication.getInstance().getFlutterDelegate().getFlutterMessengerUtility().sendMessageToFlutter(201);


        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getFragments().size() > 0) {
            // Looked up by the class simple name, the same tag that showIntroFragment and
            // removeAndReAddIntroFragment use.
            Fragment f = fragmentManager.findFragmentByTag(IntroMainDashboard.class.getSimpleName());

            if (f instanceof IntroMainDashboard) {
                if (introMainDashboard != null && introMainDashboard.isAdded()) {

                    introMainDashboard.onBackPressed();

                } else {
                    exitApp();
                }
            } else {
                exitApp();

            }

        } else {
            exitApp();

        }
    }

    /**
     * A new browser fragment is built only when URL differs from currentUrl, and TextUtils.equals
     * treats two nulls as equal. Example: two calls with the same URL build once, and the second
     * call only shows the existing fragment again.
     */
    @Override
    public void showWebView(String URL) {

        boolean triggerLoad = false;
        if (!TextUtils.equals(currentUrl, URL)) {
            currentUrl = URL;
            triggerLoad = true;
        }


        if (triggerLoad) {
            showWebViewFragment(URL);
        }

        showWebFragment();




    }

    @Override
    public void loadWebView(String URL) {
        // Always builds a fresh browser fragment without touching currentUrl. showWebViewFragment
        // leaves it hidden until showWebView or showWebFragment shows it.
        showWebViewFragment(URL);
    }

    @Override
    public void hideWebView() {
        hideWebFragment();

    }

    public final void hideProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the web container visible, puts a new BrowserFragment into it and then hides that
     * fragment. The dashboard's hex colour is set as the fragment's base colour.
     */
    public void showWebViewFragment(String URL) {

        webContainer.setVisibility(View.VISIBLE);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        browserFragment = new BrowserFragment();
        browserFragment.setBaseColour(ToolsAndFunctions.getHexColourDashboard());
        Bundle args = new Bundle();

        // The user id and auth key are appended as a query string without URL encoding, for
        // example a page path /news becomes /news?user_id=<id>&auth_key=<key>, so URL is expected
        // to carry no query string of its own.
        args.putString("URL", URL + "?user_id=" + SettingsController.getUserID(this) + "&auth_key=" + SettingsController.getAuthKey(this));
        browserFragment.setArguments(args);

        // Put the browser into the web container
        transaction.replace(R.id.webContainer, browserFragment);
        // The transaction goes on the back stack with no name.
        transaction.addToBackStack(null);
        // commitAllowingStateLoss lets this commit after the state has been saved, but the change
        // is not kept if the activity is restored from that state.
        transaction.commitAllowingStateLoss();

        // The hide runs as a second transaction committed after the replace, so the new fragment
        // ends up attached but hidden.
        hideWebFragment();
    }

    /**
     * Hides without removing, so the browser fragment stays attached to the web container.
     */
    public void hideWebFragment() {
        if (browserFragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.hide(browserFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    public void showWebFragment() {


        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // show needs a non-null fragment. In this activity browserFragment is set by
        // showWebViewFragment or setBrowserFragment.
        transaction.show(browserFragment);

        transaction.commitAllowingStateLoss();
    }

    /**
     * Called once all fragments in the introMainDashboard have been loaded
     */
    @Override
    public void fragmentsLoaded() {
        // The progress bar stays visible until every dashboard page has loaded, and check-ins
        // start only then.
        hideProgressBar();

        if (AppConfigController.getInstance(this).isCheckinsEnabled()) {
            startCheckinsInBackground();
        }

    }

    /**
     * Shown at most once. The flag is set in openStoryViewer right after launching, so a missing
     * or empty story list leaves it unset and it is checked again on the next onCreate.
     */
    public final void showWelcomeStoriesIfNeeded() {
        boolean hubStoriesAlreadyShown = SettingsController.isHubStoriesAlreadyShown(getApplicationContext());
        if (!hubStoriesAlreadyShown) {
            List<HubStory> stories = AppConfigController.getInstance(getApplicationContext()).getWelcomeStories();

            if (stories != null && stories.size() > 0) {
                openStoryViewer(stories);
            }
        }
    }

    public final void openStoryViewer(List<HubStory> stories) {

        // Copied into an ArrayList because putParcelableArrayListExtra takes that type.
        ArrayList<HubStory> arStories = new ArrayList<>();
        arStories.addAll(stories);

        Intent activityIntent = new Intent(getApplicationContext(), ViewStoryActivity.class);
        activityIntent.putParcelableArrayListExtra("hubStories", arStories);

        activityIntent.putExtra("exitOnFinish", true);

        startActivity(activityIntent);

        // Marked as shown as soon as the viewer is started, not when the user finishes watching.
        SettingsController.hubStoriesAlreadyShown(getApplicationContext());
    }

    /**
     * Asks for network locations once. The first returned fix stops updates and is broadcast; an
     * inaccurate fix or a timeout stops updates without broadcasting anything.
     */
    public void getBackgroundLocations() {
        final BackgroundLocationHandler locationHandler = new BackgroundLocationHandler(this);
        locationHandler.startRetrievingNetworkLocations(new InterfaceLocationReturned() {
            @Override
            public void locationReturned(Location location) {
                if (locationHandler != null) {
                    locationHandler.stopAllLocationUpdates();
                }
                broadcastLocation(location);
            }

            @Override
            public void inaccurateLocationFound(Location location, boolean forced) {
                locationSearchTimeout(forced);
            }

            @Override
            public void locationSearchTimeout(boolean forced) {
                locationHandler.stopAllLocationUpdates();
            }
        });
    }

    public BrowserFragment getBrowserFragment() {
        return browserFragment;
    }

    public void setBrowserFragment(BrowserFragment browserFragment) {
        this.browserFragment = browserFragment;
    }

    public IntroMainDashboard getIntroMainDashboard() {
        return introMainDashboard;
    }

    public void setIntroMainDashboard(IntroMainDashboard introMainDashboard) {
        this.introMainDashboard = introMainDashboard;
    }

    /**
     * Sends a broadcast limited to this app's package, carrying checkRegions and the coordinates
     * as doubles. The fix is then passed to the check-in controller from
     * startCheckinsInBackground. A null location does nothing.
     */
    public final void broadcastLocation(Location location) {
        if (location != null) {
            Log.d(TAG, "Location returned " + location.getLatitude() + ", " + location.getLongitude());

            Intent broadcastIntent = new Intent(RestartServiceReceiver.ACTION_RESTART_SERVICE);
            broadcastIntent.setPackage(getPackageName());
            broadcastIntent.putExtra("checkRegions", true);
            broadcastIntent.putExtra("lat", location.getLatitude());
            broadcastIntent.putExtra("lng", location.getLongitude());
            sendBroadcast(broadcastIntent);

            checkinController.checkBackgroundLocation(location);
        }
    }

    public final void reloadIntroFragment() {
        removeAndReAddIntroFragment();
    }

    public void removeAndReAddIntroFragment() {
        // A new dashboard instance is put in place of the old one, with the same listeners, and
        // built at once so that routing in the same intent reaches it.
        IntroMainDashboard newIntroFragment = IntroMainDashboard.newInstance();
        newIntroFragment.setLoadWebViewInterface(this);
        newIntroFragment.setFragmentsLoadedInterface(this);
        introMainDashboard = newIntroFragment;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Uses the same tag and back-stack name as showIntroFragment, so onBackPressed can find
        // the new instance.
        transaction.replace(R.id.container, newIntroFragment, IntroMainDashboard.class.getSimpleName());
        transaction.addToBackStack(IntroMainDashboard.class.getSimpleName());
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    /**
     * The DATA extra holds Dashboard JSON. It reaches the bottom-tab listener only when the
     * intent, the dashboard fragment, its listener and the parsed object are all non-null. A
     * missing DATA extra makes Gson return null, so nothing is forwarded.
     */
    public final void forwardDashboardData(final Intent intent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (intent != null) {
                    Gson gson = new Gson();
                    Dashboard dashboard = gson.fromJson(intent.getStringExtra("DATA"), Dashboard.class);
                    if (introMainDashboard != null) {
                        if (introMainDashboard.bottomTabsItemListener != null) {
                            if (dashboard != null) {
                                introMainDashboard.bottomTabsItemListener.onItemClick(dashboard);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns true only when the current page is a MenuWithWelcomeFragment or a HubEventFragment,
     * after calling that page's appeared hook. Other pages are left alone and false is returned.
     */
    public final boolean notifyCurrentFragmentAppeared() {
        IntroFragment currentFragment = introMainDashboard.getCurrentFragment();
        if (currentFragment instanceof MenuWithWelcomeFragment || currentFragment instanceof HubEventFragment) {
            currentFragment.onFragmentAppearedInViewPager();
            return true;
        }
        return false;
    }

    /**
     * TYPE holds the push kind as a string. Codes 27, 28, 30 and 31 each end in
     * notifyCurrentFragmentAppeared. Code 29, any other code, and an empty or missing TYPE are
     * ignored.
     */
    public final void handlePushType(Intent intent) {
        String mode = intent.getStringExtra("TYPE");
        if (TextUtils.isEmpty(mode)) return;
        switch (mode) {
            case "31":
                onBookmarkAdded();
                break;
            case "30":
                onReactionAdded();
                break;
            case "27":
                onShareAdded();
                break;
            case "28":
                onCommentAdded();
                break;
            case "29":
                break;
        }
    }

    private void onCommentAdded() {
        notifyCurrentFragmentAppeared();
    }

    private void onShareAdded() {
        notifyCurrentFragmentAppeared();
    }

    private void onReactionAdded() {
        notifyCurrentFragmentAppeared();
    }

    private void onBookmarkAdded() {
        notifyCurrentFragmentAppeared();
    }

    /**
     * The position goes straight to the dashboard pager; onNewIntent uses position 2.
     */
    public void setPagerCurrentItem(int newPosition) {
        introMainDashboard.setPagerItem(newPosition);
    }

    /**
     * Passes the flag on to the swipe lock of the dashboard pager
     **/
    public void setSwipingEnabled(boolean isEnabled) {
        if (introMainDashboard != null) {
            introMainDashboard.setSwipeLock(isEnabled);
        }
    }

    /**
     * Shows the intro dashboard in the container
     */
    public void showIntroFragment() {
        // Removes and then replaces within one transaction, tags the dashboard with its class
        // simple name and adds it to the back stack under that name. The web-view listener is set
        // again here.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(introMainDashboard);
        transaction.replace(R.id.container, introMainDashboard, IntroMainDashboard.class.getSimpleName());
        introMainDashboard.setLoadWebViewInterface(this);
        transaction.addToBackStack(IntroMainDashboard.class.getSimpleName());
        transaction.commitAllowingStateLoss();
    }

    /**
     * The outbox list is built on a background thread, so the first uploadOutboxItems call runs
     * off the main thread.
     */
    public final void loadOutboxItems() {
        DefaultExecutorSupplier.getInstance().forBackgroundTasks()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<OutboxItem> outboxItems = OutboxController.getInstance(getApplicationContext()).createItemsFromOutbox();
                        uploadOutboxItems(outboxItems);
                    }
                });
    }

    /**
     * Uploads one item per round. The list passed in is only checked for being non-empty, and the
     * controller is asked to upload action item 0. Each content change rebuilds the list and calls
     * this method again, until a rebuild comes back empty. On failure the chain stops, and
     * whatever is left waits for the next loadOutboxItems.
     */
    public final void uploadOutboxItems(final ArrayList<OutboxItem> items) {
        if (items != null && items.size() > 0) {
            final OutboxController controller = OutboxController.getInstance(getApplicationContext());
            controller.uploadOutboxActionItem(0, new InterfaceOutboxContentChanged() {
                @Override
                public void outboxContentChanged(int newActionCode) {
                    ArrayList<OutboxItem> items = OutboxController.getInstance(getApplicationContext()).createItemsFromOutbox();
                    uploadOutboxItems(items);
                }

                @Override
                public void onFailure(int failureCode) {

                }
            });
        }
    }

    public RelativeLayout getRoot() {
        return root;
    }

    public void setRoot(RelativeLayout root) {
        this.root = root;
    }

    /**
     * Request codes that SettingsController marks as handled by the fragment itself go to the
     * superclass with their own code and return at once, without reaching Flutter. All other codes
     * go to the superclass with code 1 and are then routed here by request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("TAG", "Home onActivityResult - " + requestCode);

        if (SettingsController.onActivityResultHandleByFragmentItself(requestCode)) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        } else {
            super.onActivityResult(1, resultCode, data);
            switch (requestCode) {
                case AppPermissionController.RC_LOCATION_SETTINGS:
                    // All required changes were successfully made
                    if (resultCode == RESULT_OK) {
                        // After a successful location-settings change, the permission controller
                        // is fetched with empty listeners and its init runs again. The next code
                        // does the same.
                        AppPermissionController controller = AppPermissionController.getInstance(this, new AppPermissionController.AppPermissionListener() {
                            @Override
                            public void onPermissionGranted() {

                            }

                            @Override
                            public void onPermissionsDenied() {

                            }
                        });
                        controller.init();
                    }
                    break;
                case AppPermissionController.RC_LOCATION_SETTINGS_CHECK:
                    // All required changes were successfully made
                    if (resultCode == RESULT_OK) {
                        AppPermissionController controller = AppPermissionController.getInstance(this, new AppPermissionController.AppPermissionListener() {
                            @Override
                            public void onPermissionGranted() {

                            }

                            @Override
                            public void onPermissionsDenied() {

                            }
                        });
                        controller.init();
                    }
                    break;
                // The hub page gets both OK and cancelled results; on cancel a toast also asks the
                // user to enable location.
                case HubFragment.RC_LOCATION_SETTINGS:
                    if (resultCode == RESULT_OK) {
                        Log.i("TAG", "User agreed to make required location settings changes.");
                        if (introMainDashboard.getHubFragment() != null && introMainDashboard.getHubFragment().isAdded()) {
                            introMainDashboard.getHubFragment().onActivityResult(requestCode, resultCode, data);
                        }
                    } else if (resultCode == RESULT_CANCELED) {
                        if (introMainDashboard.getHubFragment() != null && introMainDashboard.getHubFragment().isAdded()) {
                            introMainDashboard.getHubFragment().onActivityResult(requestCode, resultCode, data);
                        }
                        Log.i("TAG", "User chose not to make required location settings changes.");
                        ToolsAndFunctions.showToast(this, "Please enable location to connect with people near you");
                    }

                    break;
                case DashboardFragment.RC_CREATE_STORY:
                    // Forwarded only for OK or cancelled; any other result code is dropped. The
                    // next three cases follow the same pattern.
                    if (resultCode == RESULT_OK)
                        if (introMainDashboard.getDashboardFragment() != null && introMainDashboard.getDashboardFragment().isAdded()) {
                            introMainDashboard.getDashboardFragment().onActivityResultFromHome(requestCode, resultCode, data);
                        }
                    if (resultCode == RESULT_CANCELED)
                        if (introMainDashboard.getDashboardFragment() != null && introMainDashboard.getDashboardFragment().isAdded()) {
                            introMainDashboard.getDashboardFragment().onActivityResultFromHome(requestCode, resultCode, data);
                        }
                    break;
                case HubFragment.RC_OPEN_HUB:
                    if (resultCode == RESULT_OK)
                        if (introMainDashboard.getHubFragment() != null && introMainDashboard.getHubFragment().isAdded()) {
                            introMainDashboard.getHubFragment().onActivityResult(requestCode, resultCode, data);
                        }
                    if (resultCode == RESULT_CANCELED)
                        if (introMainDashboard.getHubFragment() != null && introMainDashboard.getHubFragment().isAdded()) {
                            introMainDashboard.getHubFragment().onActivityResult(requestCode, resultCode, data);
                        }
                    break;
                case 13435:
                    if (resultCode == RESULT_OK)
                        if (introMainDashboard.getWelcomePostsFragment() != null && introMainDashboard.getWelcomePostsFragment().isAdded()) {
                            introMainDashboard.getWelcomePostsFragment().onActivityResultFromHome(requestCode, resultCode, data);
                        }
                    if (resultCode == RESULT_CANCELED)
                        if (introMainDashboard.getWelcomePostsFragment() != null && introMainDashboard.getWelcomePostsFragment().isAdded()) {
                            introMainDashboard.getWelcomePostsFragment().onActivityResultFromHome(requestCode, resultCode, data);
                        }
                    break;
                // Forwarded for every result code, not only OK and cancelled.
                case HubEventFragment.RC_CREATE_HUB_STORY:
                    if (introMainDashboard.getHubEventFragment() != null && introMainDashboard.getHubEventFragment().isAdded()) {
                        introMainDashboard.getHubEventFragment().onActivityResult(requestCode, resultCode, data);
                    }
                    break;
                // Both codes go to whichever dashboard page is current, as long as it is attached.
                case CreateHubAdminPostFragment.RC_PICK_ADMIN_MEDIA:
                case 12356:
                    if (resultCode == RESULT_OK)
                        if (introMainDashboard.getCurrentFragment() != null && introMainDashboard.getCurrentFragment().isAdded()) {
                            introMainDashboard.getCurrentFragment().onActivityResultFromHome(requestCode, resultCode, data);
                        }
                    if (resultCode == RESULT_CANCELED)
                        if (introMainDashboard.getCurrentFragment() != null && introMainDashboard.getCurrentFragment().isAdded()) {
                            introMainDashboard.getCurrentFragment().onActivityResultFromHome(requestCode, resultCode, data);
                        }
                    break;
                case IssueReportFragment.RC_PICK_PHOTO:
                    if (resultCode == RESULT_OK)
                        if (introMainDashboard.getIssueReportFragment() != null && introMainDashboard.getIssueReportFragment().isAdded()) {
                            introMainDashboard.getIssueReportFragment().onActivityResultFromHomeActivity(requestCode, resultCode, data);
                        }
                    if (resultCode == RESULT_CANCELED)
                        if (introMainDashboard.getIssueReportFragment() != null && introMainDashboard.getIssueReportFragment().isAdded()) {
                            introMainDashboard.getIssueReportFragment().onActivityResultFromHomeActivity(requestCode, resultCode, data);
                        }
                    break;
            }
        }

        // Every result routed above is handed to Flutter too, whether or not a native page took
        // it.
        if (flutterDelegate != null)
            flutterDelegate.setActivityResult(requestCode, resultCode, data);

    }

    /**
     * Each code goes to the page that asked, if that page is still attached. The else-if chain
     * stops at the first match, so these request codes are expected to be distinct. Flutter then
     * gets every permission result through the cached delegate.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == DiscoverAltFragment.RC_DISCOVER_FRAGMENT_PERMISSIONS) {
            if (introMainDashboard.getDiscoverAltFragment() != null && introMainDashboard.getDiscoverAltFragment().isAdded()) {
                introMainDashboard.getDiscoverAltFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } else if (requestCode == DiscoverFragment.RC_DISCOVER_FRAGMENT_PERMISSIONS) {
            if (introMainDashboard.getDiscoverFragment() != null && introMainDashboard.getDiscoverFragment().isAdded()) {
                introMainDashboard.getDiscoverFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } else if (requestCode == WelcomePostsFragment.WELCOME_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            if (introMainDashboard.getWelcomePostsFragment() != null && introMainDashboard.getWelcomePostsFragment().isAdded()) {
                introMainDashboard.getWelcomePostsFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } else if (requestCode == MailScanFragment.RC_CAMERA_PERMISSION) {
            if (introMainDashboard.getMailScanFragment() != null && introMainDashboard.getMailScanFragment().isAdded()) {
                introMainDashboard.getMailScanFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } else if (requestCode == HubEventFragment.PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            if (introMainDashboard.getHubEventFragment() != null && introMainDashboard.getHubEventFragment().isAdded()) {
                introMainDashboard.getHubEventFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } else if (requestCode == IntroMainDashboard.PERMISSIONS_REQUEST_CODE) {
            // Only this branch checks the dashboard itself for null before using it.
            if (introMainDashboard != null) {
                introMainDashboard.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

        if (flutterDelegate != null)
            flutterDelegate.setRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @NonNull
    @Override
    public Activity getAppComponent() {
        return this;
    }

    @Override
    public void detachFromFlutterEngine() {
    }
}
