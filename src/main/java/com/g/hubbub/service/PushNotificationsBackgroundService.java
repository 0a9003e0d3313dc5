/*
 * Receives push payloads as Android job work, flattens each intent's extras into JSON and
 * dispatches it by its data_type string to a system notification, a local cache write or an
 * ordered broadcast. onHandleWork passes each intent to handleIntent, which either routes the
 * payload at once or, for location-aware pushes, blocks on a latch until the hub-geometry lookup
 * decides whether to route it. routeNotification reads fields that handleIntent sets first
 * (appContext and locationAware) and the listener fields that callers bind through the setters.
 * After the payload is handled, a WIFI_RESULTS_UPDATED flag in the same extras triggers a Wi-Fi
 * scan check, and the wakeful hold on the intent is released last.
 */
package com.g.hubbub.service;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.db.NotificationHandler;
import com.g.hubbub.interfaces.InterfaceCommunityPostsFound;
import com.g.hubbub.interfaces.InterfaceGetOSMDimensions;
import com.g.hubbub.interfaces.InterfacePrivateMessageFound;
import com.g.hubbub.interfaces.InterfaceReactionNotificationFound;
import com.g.hubbub.interfaces.InterfaceServiceCallbacks;
import com.g.hubbub.retrofit.model.GetMessageConversationModel;
import com.g.hubbub.retrofit.model.WelcomePostsModel;
import com.g.hubbub.retrofit.model.hub.HubComment;
import com.g.hubbub.retrofit.model.push_notifications.NotificationHubPosts;
import com.g.hubbub.retrofit.model.push_notifications.NotificationNewBroadcastFromAdmin;
import com.g.hubbub.retrofit.model.push_notifications.NotificationNewCommunityFoundInHub;
import com.g.hubbub.retrofit.model.push_notifications.NotificationNewPostsFoundInCommunity;
import com.g.hubbub.retrofit.model.push_notifications.NotificationNewPostsFoundInHub;
import com.g.hubbub.retrofit.model.push_notifications.NotificationPersonalMessage;
import com.g.hubbub.retrofit.model.push_notifications.NotificationPrivateMessage;
import com.g.hubbub.retrofit.model.push_notifications.NotificationReactionToMyPost;
import com.g.hubbub.retrofit.model.push_notifications.NotificationViewPublicProfile;
import com.g.hubbub.retrofit.model.push_notifications.NotificationWelcomePost;
import com.g.hubbub.retrofit.storage.HubGeometry;
import com.g.hubbub.utils.BundleTypeAdapterFactory;
import com.g.hubbub.workerAsyncTasks.DownloadOrRetrieveHubDimensions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JobIntentService hands each enqueued intent to onHandleWork on a background thread, one at a
 * time, which is why handleIntent can block on a latch without stalling the main thread.
 */
public class PushNotificationsBackgroundService extends JobIntentService {

    public static final String TAG = PushNotificationsBackgroundService.class.getSimpleName();

    /**
     * True only while the current push carries is_location_aware=true. The data_type 4, 10, 17 and
     * 20 branches show their notification only when it is set.
     */
    public boolean locationAware = false;

    /**
     * Recreated from appContext on every handleIntent call.
     */
    public CheckinController checkinController;
    /**
     * Null until a setter binds it, and routeNotification treats null as "not handled". For
     * data_type 1 the system notification is then shown, and the same holds for reactionListener
     * and data_type 3.
     */
    public InterfacePrivateMessageFound privateMessageListener;
    public InterfaceReactionNotificationFound reactionListener;
    public InterfaceCommunityPostsFound communityPostsListener;

    public InterfaceServiceCallbacks serviceCallbacks;
    /**
     * Set at the start of every handleIntent call and used later by routeNotification and
     * broadcastCommunityPush, so it stays null until the first job runs.
     */
    public Context appContext;

    /**
     * Hands back this service instance, so whoever holds the binder can call the listener setters
     * on it.
     */
    public class LocalBinder extends Binder {
        public PushNotificationsBackgroundService getService() {
            return PushNotificationsBackgroundService.this;
        }
    }

    /**
     * Every enqueue of this class uses job ID 2000. JobIntentService requires one fixed ID per
     * service class.
     */
    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, PushNotificationsBackgroundService.class, 2000, intent);
    }

    /**
     * Ends the wakeful hold that WakefulBroadcastReceiver attached to the intent, if there is one.
     */
    public final void completeWakeful(Intent intent) {
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Runs its steps in a fixed order: set appContext and a fresh CheckinController, convert the
     * extras to JSON, route or gate the payload, check the Wi-Fi flag, clear the extras, then
     * complete the wakeful intent. A null intent or null extras goes straight to completeWakeful.
     */
    public final void handleIntent(Intent intent) {

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Nestly:DoNotSleep");
        appContext = getApplicationContext();
        checkinController = new CheckinController(appContext);

        Log.d(TAG, "onStartCommand");

        if (intent != null) {

            Bundle extras = intent.getExtras();
            if (extras != null) {


                // Serialises the Bundle through BundleTypeAdapterFactory so that org.json can
                // re-parse it. If the result is not a JSON object, the JSONException is logged and
                // payload stays null, which skips routing but not the Wi-Fi check below.
                Gson gson = new GsonBuilder().registerTypeAdapterFactory(new BundleTypeAdapterFactory()).create();
                String inputJson = gson.toJson(extras);

                JSONObject payload = null;
                try {
                    payload = new JSONObject(inputJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (payload != null){

                    try {
                        // Set for each push before it is routed, so the locationAware gates in
                        // routeNotification follow this push alone.
                        locationAware = false;
                        // getBoolean accepts a boolean or the strings "true"/"false" in any case.
                        // Any other value throws JSONException, which the catch below logs, so the
                        // push is neither routed nor shown.
                        if (payload.has("is_location_aware") && payload.getBoolean("is_location_aware")){

                            locationAware = true;

                            // Both IDs are required. A location-aware push that lacks either key
                            // falls through without being routed or shown.
                            if (payload.has("osm_id") && payload.getString("osm_id") != null && payload.has("db_id") && payload.getString("db_id") != null){
                                String osmId = payload.getString("osm_id");
                                String dbId = payload.getString("db_id");

                                // Copied into a local that is assigned only once, because payload
                                // is assigned twice and so cannot be captured by the anonymous
                                // callback.
                                JSONObject jsonObject = payload;
                                CountDownLatch geometryChecked = new CountDownLatch(1);
                                // Location-aware pushes are not routed straight away. Routing
                                // waits for the hub geometry callback, and the job waits with it,
                                // so the notification is shown before the job ends, or never if
                                // onError fires or no geometry is returned.
                                new DownloadOrRetrieveHubDimensions(appContext, new InterfaceGetOSMDimensions() {
                                    @Override
                                    public void hubGeometryReturned(List<HubGeometry> hubGeometry) {
                                        // A null or empty list is treated like onError: the latch
                                        // is released and nothing is routed.
                                        if (hubGeometry != null && hubGeometry.size() > 0){
                                            // routeNotification runs once, for the first geometry
                                            // whose bounds contain the last known location.
                                            for (HubGeometry hubGeo : hubGeometry){
                                                // Tests the last stored location, not a fresh fix.
                                                // For example, with two geometries where only the
                                                // second contains that location, the loop skips the
                                                // first, routes on the second and stops.
                                                if (CheckinController.isLocationWithinBounds(SettingsController.getLastLocation(appContext), hubGeo)){
                                                    //we can allow this push
                                                    processNotificationOn(PushNotificationsBackgroundService.this, jsonObject);
                                                    break;
                                                }
                                            }

                                        }
                                        // Counted down on every path through this callback, so the
                                        // await below returns once the callback has finished.
                                        geometryChecked.countDown();
                                    }

                                    @Override
                                    public void onError() {
                                        geometryChecked.countDown();
                                    }
                                }, osmId, dbId);
                                // Blocks the job thread until the callback runs. If the thread is
                                // interrupted, await throws, the catch below logs it, and
                                // handleIntent carries on without waiting any longer.
                                geometryChecked.await();

                            }
                        } else {
                            //allow all non-location aware pushes
                            routeNotification(payload);
                        }
                    } catch (JSONException | InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Checked for every non-null extras bundle, whatever happened to the payload.
                // Bundle.getBoolean returns false when the key is absent.
                if (extras.getBoolean("WIFI_RESULTS_UPDATED")) {
                    Log.d(TAG, "WIFI HubGeometry updated");
                    checkinController.checkScanResults();
                }
                if (extras != null) {
                    extras.clear();
                }
            }

            if (extras != null) {
                Log.i(TAG, "Received: " + extras.toString());
            }
        }

        completeWakeful(intent);
    }

    /**
     * Static hop used by the anonymous geometry callback to route through the given service
     * instance. It has the same effect as calling routeNotification on that instance.
     */
    public static void processNotificationOn(PushNotificationsBackgroundService pushNotificationsBackgroundService, JSONObject payload) {
        pushNotificationsBackgroundService.routeNotification(payload);
    }

    /**
     * Dispatches on the exact data_type string. A missing key or an unmatched code does nothing.
     * Each branch re-parses the whole payload with a plain Gson into its own model class, which
     * ignores extra keys such as is_location_aware. A JSONException is logged and ends handling of
     * this payload.
     */
    public final void routeNotification(JSONObject payload) {
        try {
            if (payload.has("data_type") && payload.getString("data_type") != null) {

                String dataType = payload.getString("data_type");

                if (dataType.equals("1")) {

                    //Personal Message
                    NotificationPersonalMessage data = new Gson().fromJson(payload.toString(), NotificationPersonalMessage.class);

                    //only show a notification if no registered listener handled the message
                    if (privateMessageListener == null || privateMessageListener.privateMessageFound(data) == false) {
                        // locationAware is not checked on this path, so the notification appears
                        // for pushes that are not location-aware as well.
                        NotificationHandler.showPrivateMessageNotification(appContext, data);
                    }

                } else if (dataType.equals("2")) {

                    //New Posts in Hub
                    NotificationNewPostsFoundInHub data = new Gson().fromJson(payload.toString(), NotificationNewPostsFoundInHub.class);
                    // Codes 2 and 12 run the same parse and the same notification.
                    NotificationHandler.showNotificationNewPostsFoundInHub(appContext, data);

                } else if (dataType.equals("3")) {

                    //Reaction to My Post
                    NotificationReactionToMyPost data = new Gson().fromJson(payload.toString(), NotificationReactionToMyPost.class);

                    //only show a notification if no registered listener handled the reaction
                    if (reactionListener == null || reactionListener.reactionNotificationFound(data) == false) {
                        // Like data_type 1, this is shown regardless of locationAware.
                        NotificationHandler.showReactionToMyUserpostNotification(appContext, data);
                    }

                } else if (dataType.equals("4")) {

                    // Code 4 always caches the message into its conversation first. For example, a
                    // muted location-aware message is cached but not shown, and an unmuted one
                    // that is not location-aware is also only cached.
                    NotificationPrivateMessage data = new Gson().fromJson(payload.toString(), NotificationPrivateMessage.class);
                    // The constructor is positional, so the argument order must match
                    // GetMessageConversationModel.Message. The numeric datetime is stored as its
                    // String.valueOf form.
                    GetMessageConversationModel.Message userpost = new GetMessageConversationModel.Message(data.getUserId(),
                            String.valueOf(data.getDatetime()),
                            "",
                            "",
                            null,
                            data.getUserName(),
                            data.getProfilePicUrl(),
                            data.getVideoUrl(),
                            data.getBody(),
                            false,
                            data.getPhotoUrl(),
                            data.getThumbnail());

                    // Both post IDs are set after construction because the constructor takes
                    // neither of them.
                    userpost.setTemporaryUserpostId(data.getTemporaryPostId());
                    userpost.setUserpostId(data.getUserPostId());


                    // The completion callback is empty, so nothing here waits for the cache write
                    // or reacts when it finishes.
                    SettingsController.addPersonalMessageWithThisUser(appContext, data.getConversationId(), userpost, new SettingsController.CachePrivateMessagePostsInterface() {
                        @Override
                        public void postsCached() {

                        }
                    });

                    if (locationAware && !data.isMute()){
                        NotificationHandler.showNotificationPrivateMessage(appContext, data);
                    }


                } else if (dataType.equals("10")) {

                    //new hub posts found
                    NotificationHubPosts data = new Gson().fromJson(payload.toString(), NotificationHubPosts.class);

                    // Nothing is cached for code 10. A push that is not location-aware is parsed
                    // and then dropped.
                    if (locationAware) {
                        NotificationHandler.showNotificationHubPosts(appContext, data);
                    }

                } else if (dataType.equals("12")) {

                    //New Posts in Hub
                    NotificationNewPostsFoundInHub data = new Gson().fromJson(payload.toString(), NotificationNewPostsFoundInHub.class);
                    NotificationHandler.showNotificationNewPostsFoundInHub(appContext, data);

                } else if (dataType.equals("13")) {

                    //user public profile
                    NotificationViewPublicProfile data = new Gson().fromJson(payload.toString(), NotificationViewPublicProfile.class);
                    NotificationHandler.showNotificationViewPublicProfile(appContext, data);


                } else if (dataType.equals("15")) {


                    // Code 15 shows no notification here. The parsed model is serialised back to
                    // JSON and sent out as a broadcast, so only the fields that
                    // NotificationNewPostsFoundInCommunity maps are passed on.
                    NotificationNewPostsFoundInCommunity data = new Gson().fromJson(payload.toString(), NotificationNewPostsFoundInCommunity.class);
                    broadcastCommunityPush(new Gson().toJson(data));

                } else if (dataType.equals("16")) {

                    NotificationNewCommunityFoundInHub data = new Gson().fromJson(payload.toString(), NotificationNewCommunityFoundInHub.class);
                    // Shown for every code-16 push, with no locationAware check.
                    NotificationHandler.showNotificationNewCommunityFoundInHub(appContext, data);

                    //notifications from a hub admin
                } else if (dataType.equals("17")) {

                    NotificationNewBroadcastFromAdmin data = new Gson().fromJson(payload.toString(), NotificationNewBroadcastFromAdmin.class);

                    // Code 17 turns the admin broadcast into a hub comment, keeping the body in
                    // each of its language fields, and stores it under the hub ID before the
                    // locationAware gate. The comment is therefore cached whether or not the
                    // notification shows.
                    HubComment comment = new HubComment(
                            data.getUserId(),
                            data.getUserName(),
                            data.getProfilePicUrl(),
                            String.valueOf(data.getDatetime()),
                            "",
                            data.getBody(),
                            data.getBodyEng(),
                            data.getBodyFre(),
                            data.getBodyGer(),
                            data.getThumbnail(),
                            data.getPhotoUrl(),
                            data.getVideoUrl());

                    SettingsController.addHubComment(appContext, data.getHubId(), comment);

                    if (locationAware) {
                        NotificationHandler.showNotificationNewBroadcastFromAdmin(true, appContext, data);
                    }

                } else if (dataType.equals("18")) {

                    new Gson();
                } else if (dataType.equals("20")) {

                    //Welcome Postcard
                    NotificationWelcomePost data = new Gson().fromJson(payload.toString(), NotificationWelcomePost.class);

                    // Code 20 likewise caches the welcome post first and shows the notification
                    // only for location-aware pushes.
                    WelcomePostsModel.Message welcomePost = new WelcomePostsModel.Message(data.getUserId(),
                            data.getUserName(),
                            data.getProfilePicUrl(),
                            data.getUserpostId(),
                            data.getBody(),
                            String.valueOf(data.getDatetime()),
                            data.getThumbnail(),
                            data.getPhotoUrl(),
                            data.getVideoUrl());

                    SettingsController.addWelcomeMessage(appContext, welcomePost);

                    if (locationAware){
                        NotificationHandler.showNotificationWelcomePost(appContext, data);
                    }

                } else if (dataType.equalsIgnoreCase("50")) {

                    // Code 50 passes the raw JSONObject rather than a parsed model and shows it
                    // without a locationAware check.
                    NotificationHandler.showNotificationNewEventCreated(true, appContext, payload);

                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        // JobIntentService calls this on its worker thread once for each enqueued intent.
        handleIntent(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // set an alarm so that the service will start again
        Intent intent = new Intent(this.getApplicationContext(), this.getClass());
        // Restricting the intent to this package keeps the restart aimed at this app's own
        // service.
        intent.setPackage(getPackageName());

        // Request code 1 with FLAG_ONE_SHOT gives a pending intent that can be sent only once.
        // ELAPSED_REALTIME schedules it about one second ahead on the boot-relative clock and does
        // not wake a sleeping device.
        PendingIntent restartServiceIntent = PendingIntent.getService(
                this.getApplicationContext(), 1, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) this.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 1000, restartServiceIntent);
        super.onTaskRemoved(rootIntent);
    }
    /**
     * Sends a community push message as an ordered broadcast.
     */
    public final void broadcastCommunityPush(String communityMessage){

        // Depends on appContext, so handleIntent must have run before this is called.
        setCommunityPushMessage(appContext, communityMessage);

    }

    /**
     * The intent carries only the action and this app's package, so only receivers inside this app
     * get it. The message travels in the ordered broadcast's initial result extras, and a new
     * PushReceiver is passed as the final receiver, which runs after all the others.
     */
    public void setCommunityPushMessage(Context context, String message){

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("community_message", message);
        intent.setAction("com.heyhub.guinnesspartnership.notification");
        intent.setPackage(context.getPackageName());
        context.sendOrderedBroadcast(intent, null, new PushReceiver(), null, Activity.RESULT_OK, null, bundle);

    }

    public void setInterfaceServiceCallbacks(InterfaceServiceCallbacks interfaceServiceCallbacks) {
        this.serviceCallbacks = interfaceServiceCallbacks;
    }

    public void setInterfacePrivateMessageFound(InterfacePrivateMessageFound interfacePrivateMessageFound) {
        // Setting null restores the default of always showing the data_type 1 notification.
        this.privateMessageListener = interfacePrivateMessageFound;
    }

    public InterfacePrivateMessageFound getInterfacePrivateMessageFound() {
        return this.privateMessageListener;
    }

    public void setInterfaceReactionNotificationFound(InterfaceReactionNotificationFound interfaceReactionNotificationFound) {
        // Setting null restores the default of always showing the data_type 3 notification.
        this.reactionListener = interfaceReactionNotificationFound;
    }

    public InterfaceReactionNotificationFound getInterfaceReactionNotificationFound() {
        return this.reactionListener;
    }

    public void setInterfaceCommunityPostsFound(InterfaceCommunityPostsFound interfaceCommunityPostsFound) {
        this.communityPostsListener = interfaceCommunityPostsFound;
    }

    public InterfaceCommunityPostsFound getInterfaceCommunityPostsFound() {
        return this.communityPostsListener;
    }
}
