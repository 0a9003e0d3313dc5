/*
 * Turns one push payload, a map of string keys and values, into a JSONObject and routes it by its
 * "data_type" code. Depending on the code, it shows a notification, opens a screen, stores hub,
 * poll or welcome data, sends in-app broadcasts or EventBus events, or hands the work to
 * silent-push helpers. processPayLoad first sets the shared displayNotification flag, then calls
 * handlePayloadByType, which reads that flag. In the foreground the flag is always true. In the
 * background, a location-aware payload first fetches the hub geometries and sets the flag from the
 * last known location. The poll listener has to be set before processing for code 23 polls to be
 * relayed.
 */
package com.g.hubbub.service;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.g.hubbub.HubbubApplication;
import com.g.hubbub.SplashActivity;
import com.g.hubbub.activity.HomeActivity;
import com.g.hubbub.appConfig.AppConfigController;
import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.db.NotificationHandler;
import com.g.hubbub.interfaces.InterfaceGetOSMDimensions;
import com.g.hubbub.location.LocationHandler;
import com.g.hubbub.mesh.HeyHubClasses.CacheHelper;
import com.g.hubbub.retrofit.model.Dashboard;
import com.g.hubbub.retrofit.model.WelcomePostsModel;
import com.g.hubbub.retrofit.model.hub.HubComment;
import com.g.hubbub.retrofit.model.hub.HubData;
import com.g.hubbub.retrofit.model.hub.HubStory;
import com.g.hubbub.retrofit.model.hub.Poll;
import com.g.hubbub.retrofit.model.push_notifications.NotificationHubCheckin;
import com.g.hubbub.retrofit.model.push_notifications.NotificationHubPosts;
import com.g.hubbub.retrofit.model.push_notifications.NotificationNewBroadcastFromAdmin;
import com.g.hubbub.retrofit.model.push_notifications.NotificationNewCommunityFoundInHub;
import com.g.hubbub.retrofit.model.push_notifications.NotificationNewPostsFoundInHub;
import com.g.hubbub.retrofit.model.push_notifications.NotificationPersonalMessage;
import com.g.hubbub.retrofit.model.push_notifications.NotificationReactionToMyPost;
import com.g.hubbub.retrofit.model.push_notifications.NotificationViewPublicProfile;
import com.g.hubbub.retrofit.model.push_notifications.NotificationWelcomePost;
import com.g.hubbub.retrofit.storage.HubGeometry;
import com.g.hubbub.utils.ToolsAndFunctions;
import com.g.hubbub.workerAsyncTasks.DownloadOrRetrieveHubDimensions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance handles one payload; processPayLoad and the handlers share state only through the
 * public fields below.
 */
public class ProcessPushPayLoad {

    public Context context;
    public Map<String, String> payload;
    /**
     * Read by nearly every branch of handlePayloadByType to decide between showing a notification
     * and staying silent. It starts false, so calling handlePayloadByType directly without setting
     * it suppresses notifications for most codes.
     */
    public boolean displayNotification = false;

    /**
     * Only used by code 23; when it is null, new polls are stored but not relayed to other
     * devices.
     */
    public InterfaceBroadcastNewPoll broadcastNewPollListener;

    public interface InterfaceBroadcastNewPoll {
        void broadcastNewPoll(Poll listItem);
    }

    /**
     * Only stores the arguments; nothing is parsed or shown until processPayLoad is called.
     */
    public ProcessPushPayLoad(Context context, Map<String, String> payload) {
        this.context = context;
        this.payload = payload;
    }

    /**
     * Handles the push payload. Location aware payloads received while the app is in the background
     * are only shown when the user is within one of the hub geometries, or when location is disabled.
     */
    public boolean processPayLoad() {

        // The instance is not stored; only constructing it matters here.
        new CheckinController(context);

        // A null or empty map returns false without any handling.
        if (payload != null && payload.size() > 0) {
            JSONObject jsonObject = null;
            try {
                // The JSONObject is built from the map, so every value is a string; getBoolean
                // still accepts "true" or "false", and getInt accepts numeric text such as "42".
                jsonObject = new JSONObject(payload);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If building the object threw, the method falls through to return false.
            if (jsonObject != null) {

                try {

                    //if app is in foreground, then it does not matter if the payload is location based or not
                    if (!ToolsAndFunctions.isAppIsInBackground(context)) {
                        //app is in foreground
                        displayNotification = true;
                        // The handler's result is ignored on this path; the method still returns
                        // true at the end.
                        handlePayloadByType(jsonObject);
                        ToolsAndFunctions.showLogs("appIsInForGround");
                    } else {
                        //app is in background
                        ToolsAndFunctions.showLogs("appIsInBackGround");

                        // A value that is not boolean-like, for example "yes", makes getBoolean
                        // throw; the catch below then returns false.
                        if (jsonObject.has("is_location_aware")
                                && jsonObject.getBoolean("is_location_aware")) {
                            //This is location based, check the user location against the hub dimensions

                            if (jsonObject.has("osm_id") && jsonObject.getString("osm_id") != null
                                    && jsonObject.has("db_id")
                                    && jsonObject.getString("db_id") != null) {
                                // Both ids are needed to look up the geometries of the hub that
                                // the payload refers to.
                                String osmId = jsonObject.getString("osm_id");
                                String dbId = jsonObject.getString("db_id");

                                // An effectively final copy is needed so the anonymous callback
                                // can use the parsed object.
                                JSONObject finalJsonObject = jsonObject;
                                // Whatever the callback decides does not affect this method's
                                // result; after starting this lookup the method returns true.
                                new DownloadOrRetrieveHubDimensions(context, new InterfaceGetOSMDimensions() {
                                    @Override
                                    public void hubGeometryReturned(List<HubGeometry> list) {
                                        // With a null or empty geometry list, handlePayloadByType
                                        // is never called and the payload is dropped without a
                                        // notification.
                                        if (list != null && list.size() > 0) {
                                            // The last stored location is read once; if it is
                                            // null, no geometry can match and only the
                                            // location-disabled rule below can set the flag.
                                            Location myLocation = SettingsController.getLastLocation(context);
                                            // The flag is reset before the scan so that only this
                                            // scan's result decides it.
                                            displayNotification = false;

                                            //check if user is within one of the hub boundary
                                            for (HubGeometry hubGeometry : list) {
                                                // The loop does not stop at the first match, and no
                                                // branch sets the flag back to false, so it ends
                                                // true if any geometry matches. For example, with
                                                // three geometries and the user inside the second
                                                // one, the flag is true and only the second one's
                                                // linked hub is added to the dashboard.
                                                if ((myLocation != null
                                                        && CheckinController.isLocationWithinBounds(myLocation, hubGeometry))) {
                                                    //User is within bounds of this hub geometry

                                                    displayNotification = true;

                                                    // Each matching geometry that has a linked hub adds
                                                    // a temporary dashboard item, so several matches can
                                                    // add several items.
                                                    if (hubGeometry.getLinkedHub() != null) {
                                                        //add to dashboard
                                                        Dashboard dashboardItem = SettingsController.getDashboardItemFromHubGeometry(hubGeometry.getLinkedHub());
                                                        SettingsController.addToTempDashboardItems(context, dashboardItem);
                                                    }
                                                } else {


                                                    //location services are off, so display the notification anyway
                                                    if (!LocationHandler.isLocationEnabled(context)) {
                                                        // With location services off, any geometry that does
                                                        // not match turns the flag on, so the notification
                                                        // is shown even though the position cannot be
                                                        // checked.
                                                        displayNotification = true;
                                                    }
                                                }
                                            }
                                            // Dispatch happens once, after all geometries have
                                            // been checked, using the final flag.
                                            handlePayloadByType(finalJsonObject);
                                        }

                                    }

                                    // Lookup errors are ignored, so the payload is neither shown
                                    // nor handled.
                                    @Override
                                    public void onError() {
                                    }
                                }, osmId, dbId);

                            } else {
                                //Hub ids were not passed, for this reason just show the notification
                                displayNotification = true;
                                // Unlike the foreground path, the background paths return the
                                // handler's own result.
                                return handlePayloadByType(jsonObject);
                            }
                        } else {
                            //this is not location based, just pass the notification to the user
                            displayNotification = true;
                            return handlePayloadByType(jsonObject);
                        }
                    }


                } catch (JSONException e) {
                    // Reached when a JSON read fails, for example when is_location_aware is not a
                    // boolean.
                    e.printStackTrace();
                    return false;
                }

                // Reached from the foreground path and after the asynchronous geometry lookup has
                // been started.
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Compares data_type as exact strings in a long chain; the first match wins. It returns false
     * on JSON errors, for code 25, for code 21 when that handler returns false, and where a
     * payload marked LAUNCH_VIA_NOTIFICATION is not going to be displayed. Every other case
     * returns true, including unknown codes and a missing data_type.
     */
    public final boolean handlePayloadByType(JSONObject jsonObject) {
        try {

            if (jsonObject.has("data_type")
                    && jsonObject.getString("data_type") != null) {
                String data_type = jsonObject.getString("data_type");

                // Codes 1, 2 and 3 share one pattern. When displaying, a launch-marked payload
                // opens the target screen directly instead of posting another notification. When
                // not displaying, a launch-marked payload returns false and any other payload is
                // dropped silently with true.
                if (data_type.equals("1")) {

                    //* Alert Message Event *//
                    NotificationPersonalMessage payload = new Gson().fromJson(jsonObject.toString(), NotificationPersonalMessage.class);

                    if (displayNotification) {

                        //try showing the notification
                        if (hasLaunchViaNotification(jsonObject)) {
                            ProcessNotificationClick.launchPrivateChatActivity(context, payload);
                        } else {
                            NotificationHandler.showPrivateMessageNotification(context, payload);
                        }

                    } else {
                        if (hasLaunchViaNotification(jsonObject)) {
                            // Tells the caller that a launch-marked payload was not acted on.
                            return false;
                        }
                    }


                } else if (data_type.equals("2")) {

                    //* New posts found in hub *//
                    NotificationNewPostsFoundInHub payload = new Gson().fromJson(jsonObject.toString(), NotificationNewPostsFoundInHub.class);

                    if (displayNotification) {
                        // A muted hub or community skips both the screen launch and the
                        // notification, and the method still returns true.
                        if (!SettingsController.isHubOrCommunityMute(context, payload.getHubId())) {
                            //try showing the notification
                            if (hasLaunchViaNotification(jsonObject)) {
                                ProcessNotificationClick.launchHubEventActivity(context, payload);
                            } else {
                                NotificationHandler.showNotificationNewPostsFoundInHub(context, payload);
                            }
                        }

                    } else {
                        if (hasLaunchViaNotification(jsonObject)) {
                            return false;
                        }
                    }

                } else if (data_type.equals("3")) {

                    //* Reaction On My Post *//
                    NotificationReactionToMyPost payload = new Gson().fromJson(jsonObject.toString(), NotificationReactionToMyPost.class);

                    if (displayNotification) {
                        //try showing the notification
                        if (hasLaunchViaNotification(jsonObject)) {
                            ProcessNotificationClick.launchViewReactionActivity(context, payload);
                        } else {
                            NotificationHandler.showReactionToMyUserpostNotification(context, payload);
                        }

                    } else {
                        if (hasLaunchViaNotification(jsonObject)) {
                            return false;
                        }
                    }

                } else if (data_type.equals("4")) {
                    // Code 4 is handled entirely by the private-message broadcast, which also
                    // deals with launch-marked payloads.
                    broadcastPrivateMessage(context, jsonObject);


                    /** notifications with the code 10 deliver new hub posts; the hub story is updated
                     * and a notification is shown**/
                } else if (data_type.equals("10")) {

                    NotificationHubPosts payload = new Gson().fromJson(jsonObject.toString(), NotificationHubPosts.class);

                    // The hub story is updated before the display check, so it is stored even when
                    // the notification is suppressed or muted.
                    updateHubStory(payload);

                    // Code 10 has no launch path: when displaying, even a launch-marked payload
                    // just shows a notification.
                    if (displayNotification) {
                        if (!SettingsController.isHubOrCommunityMute(context, payload.getHubId())) {
                            //try showing the notification
                            NotificationHandler.showNotificationHubPosts(context, payload);
                        }

                    } else {
                        if (hasLaunchViaNotification(jsonObject)) {
                            return false;
                        }
                    }

                } else if (data_type.equals("12")) {

                    // Code 12 uses the same model as code 2 but never opens a screen; it only
                    // shows a notification when not muted.
                    NotificationNewPostsFoundInHub payload = new Gson().fromJson(jsonObject.toString(), NotificationNewPostsFoundInHub.class);

                    if (displayNotification) {
                        if (!SettingsController.isHubOrCommunityMute(context, payload.getHubId())) {
                            //try showing the notification
                            NotificationHandler.showNotificationNewPostsFoundInHub(context, payload);
                        }

                    } else {
                        if (hasLaunchViaNotification(jsonObject)) {
                            return false;
                        }
                    }

                    /**
                     * notifications with the code 13 indicate that another user has viewed the profile
                     */
                } else if (data_type.equals("13")) {

                    //* profile visited. Event *//
                    NotificationViewPublicProfile payload = new Gson().fromJson(jsonObject.toString(), NotificationViewPublicProfile.class);

                    // Codes 13, 16 and 22 have no mute check; they show their notification
                    // whenever displaying is on.
                    if (displayNotification) {
                        //try showing the notification
                        NotificationHandler.showNotificationViewPublicProfile(context, payload);
                    } else {
                        if (hasLaunchViaNotification(jsonObject)) {
                            return false;
                        }
                    }

                    /**
                     * notifications with the code 15 carry a community message, which is forwarded by broadcast
                     */
                } else if (data_type.equals("15")) {
                    // Code 15 is forwarded as an ordered broadcast that carries the current
                    // display flag.
                    broadcastCommunityMessage(jsonObject);

                    /**
                     * notifications with the code 16 notify that a new community has been found in the hub
                     */
                } else if (data_type.equals("16")) {

                    NotificationNewCommunityFoundInHub payload = new Gson().fromJson(jsonObject.toString(), NotificationNewCommunityFoundInHub.class);

                    if (displayNotification) {
                        NotificationHandler.showNotificationNewCommunityFoundInHub(context, payload);
                    } else {
                        if (hasLaunchViaNotification(jsonObject)) {
                            return false;
                        }
                    }

                    /** new notifications with the code 17 are used to deliver notification of new
                     * admin messages*/
                } else if (data_type.equals("17")) {

                    NotificationNewBroadcastFromAdmin payload = new Gson().fromJson(jsonObject.toString(), NotificationNewBroadcastFromAdmin.class);

                    //Save as a hub comment
                    HubComment hubComment = new HubComment(payload.getUserId(), payload.getUserName(),
                            payload.getProfilePicUrl(), String.valueOf(payload.getDatetime()), "",
                            payload.getBody(), payload.getBodyEng(),
                            payload.getBodyFre(), payload.getBodyGer(), payload.getThumbnail(),
                            payload.getPhotoUrl(), payload.getVideoUrl());

                    // The admin message is saved as a hub comment first, so it is kept even when
                    // no notification follows or the hub is muted.
                    SettingsController.addHubComment(context, payload.getHubId(), hubComment);

                    // Unlike the other codes, a launch-marked code 17 payload returns false
                    // whatever the display flag is.
                    if (hasLaunchViaNotification(jsonObject)) {
                        return false;
                    }

                    // The foreground state is checked again here, at handling time, rather than
                    // relying on what processPayLoad saw.
                    if (ToolsAndFunctions.isAppIsInBackground(context)) {
                        //App is in background/quit
                        if (displayNotification) {
                            if (!SettingsController.isHubOrCommunityMute(context, payload.getHubId())) {
                                NotificationHandler.showNotificationNewBroadcastFromAdmin(true, context, payload);
                            }
                        }

                        //app is in foreground, forward via the event bus if someone listens
                    } else {
                        if (EventBus.getDefault().hasSubscriberForEvent(HubComment.class)) {
                            // In the foreground with a HubComment subscriber, the comment goes
                            // only through EventBus and no notification is shown, whatever the
                            // display flag is.
                            EventBus.getDefault().post(hubComment);
                        } else {
                            if (displayNotification) {
                                if (!SettingsController.isHubOrCommunityMute(context, payload.getHubId())) {
                                    // The first argument is false here and true in the background
                                    // branch, which lets the notification code tell the two cases
                                    // apart.
                                    NotificationHandler.showNotificationNewBroadcastFromAdmin(false, context, payload);
                                }
                            }
                        }
                    }

                } else if (data_type.equals("18")) {
                    Gson gson = new Gson();


                } else if (data_type.equals("20")) {

                    //* Event - new welcome post *//
                    NotificationWelcomePost payload = new Gson().fromJson(jsonObject.toString(), NotificationWelcomePost.class);

                    WelcomePostsModel.Message message = new WelcomePostsModel.Message(payload.getUserId(), payload.getUserName(),
                            payload.getProfilePicUrl(), payload.getUserpostId(), payload.getBody(), String.valueOf(payload.getDatetime())
                            , payload.getThumbnail(), payload.getPhotoUrl(), payload.getVideoUrl());

                    // The welcome message is stored before any display decision, so it is kept
                    // even when nothing is shown.
                    SettingsController.addWelcomeMessage(context, message);

                    // This follows the code 17 pattern: in the background a notification is shown
                    // if displaying; in the foreground EventBus takes the payload when a
                    // subscriber exists, otherwise a notification is shown.
                    if (ToolsAndFunctions.isAppIsInBackground(context)) {
                        //quit or in background, let notification appear when it happens

                        if (displayNotification) {
                            NotificationHandler.showNotificationWelcomePost(context, payload);
                        }

                    } else {
                        //app is in the foreground

                        if (EventBus.getDefault().hasSubscriberForEvent(NotificationWelcomePost.class)) {
                            //a subscriber is registered, let event bus just forward it
                            EventBus.getDefault().post(payload);
                        } else {
                            //no subscriber even though app is on foreground, let the notification appear
                            if (displayNotification) {
                                NotificationHandler.showNotificationWelcomePost(context, payload);
                            }
                        }

                    }


                    /**
                     * new notification with the code 21 is used to notify app for users current location.
                     * if permission for location has not been given, user would be notified otherwise location would be updated
                     */
                } else if (data_type.equals("21")) {

                    // Code 21 ignores the display flag; handleUserLocationUpdate decides the
                    // outcome by itself.
                    return handleUserLocationUpdate(context, jsonObject);

                } else if (data_type.equals("22")) {

                    NotificationHubCheckin payload = new Gson().fromJson(jsonObject.toString(), NotificationHubCheckin.class);

                    if (displayNotification) {
                        NotificationHandler.showNotificationHubCheckin(context, payload);
                    } else {
                        if (hasLaunchViaNotification(jsonObject)) {
                            return false;
                        }
                    }
                } else if (data_type.equals("23")) {
                    // The poll is nested under the "poll" key, whose map value is already JSON
                    // text. A missing key makes get throw, and the method returns false.
                    Poll payload = new Gson().fromJson(jsonObject.get("poll").toString(), Poll.class);

                    // An expired poll is ignored completely: it is not stored, not shown and not
                    // relayed, and the method returns true.
                    if (SettingsController.isPollExpired(payload.getExpiryDate())) {
                        //already expired
                    } else {
                        //add to the master list
                        if (!SettingsController.doIHaveThisPoll(context, payload)) {
                            // The membership check keeps a repeated push from adding the same poll
                            // twice.
                            SettingsController.addToPollList(context, payload);
                        }

                        //show a notification
                        if (displayNotification) {
                            //check if i've joined the hub where the poll was discovered
                            if (CacheHelper.getMyJoinedEventIds().contains(payload.getHubId())) {
                                // The notification only appears for polls from hubs the user has
                                // joined, according to CacheHelper.
                                NotificationHandler.showNotificationPoll(context, payload);
                            }
                        }

                        //send the poll to other devices
                        AppConfigController.getInstance(context);
                        // getInstance is called before the static mesh check and its result is not
                        // kept. The poll is relayed only when mesh and Bluetooth are both on and a
                        // listener is set.
                        if (AppConfigController.isMeshEnabled() && ToolsAndFunctions.isBluetoothEnabled()) {
                            if (broadcastNewPollListener != null) {
                                broadcastNewPollListener.broadcastNewPoll(payload);
                            }
                        }

                    }

                } else if (data_type.equals("45")) {
                    // Codes  45
                    int orderId = jsonObject.getInt("order_no");
                    // Code 45 needs a numeric order_no; a missing or non-numeric value throws, and
                    // the method returns false before the status broadcast. In the background the
                    // splash screen is started with the order id.
                    if (ToolsAndFunctions.isAppIsInBackground(context)) {
                        Intent i = new Intent(context, SplashActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("source", "marketplace_notification");
                        i.putExtra("order_id", orderId);
                        context.startActivity(i);
                    } else {
                        // This checks the raw payload map field, not the jsonObject argument; in
                        // processPayLoad the two hold the same keys.
                        if (payload.containsKey("LAUNCH_VIA_NOTIFICATION")) {
                            Intent i = new Intent(context, HomeActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            i.putExtra("source", "marketplace_notification");
                            i.putExtra("order_id", orderId);
                            context.startActivity(i);
                        } else {
                            // title and body_data are read here; if either is missing, the method
                            // returns false and the status broadcast below is skipped.
                            NotificationHandler.showNotificationMarketPlaceOrder(context, jsonObject.getString("title"),
                                    jsonObject.getString("body_data"),
                                    orderId);
                        }

                    }

                    // The order status is broadcast after each of the three branches above
                    // succeeds.
                    sendOrderStatusBroadcast(jsonObject);
                } else if (data_type.equalsIgnoreCase("24")) {
                    // Codes 24 and 37 lead to the same deactivation handling.
                    ProcessSilentPushUtils.processUserDeactivation(jsonObject, context);
                } else if (data_type.equalsIgnoreCase("37")) {
                    ProcessSilentPushUtils.processUserDeactivation(jsonObject, context);
                } else if (data_type.equalsIgnoreCase("25")) {
                    // Code 25 does nothing and reports false.
                    return false;
                } else if (data_type.equalsIgnoreCase("27")) {
                    ProcessSilentPushUtils.processMutingUser(jsonObject, context);
                } else if (data_type.equalsIgnoreCase("28")) {
                    ProcessSilentPushUtils.processUnMutingUser(jsonObject, context);
                } else if (data_type.equalsIgnoreCase("29")) {
                    // Codes 29 and 32 only reload when a non-empty userpost_id is present;
                    // otherwise nothing happens and the method returns true.
                    if (jsonObject.has("userpost_id")) {
                        String userPostId = jsonObject.getString("userpost_id");
                        if (!TextUtils.isEmpty(userPostId)) {
                            ProcessSilentPushUtils.processReload(data_type, userPostId, context);
                        }
                    }
                } else if (data_type.equalsIgnoreCase("32")) {
                    if (jsonObject.has("userpost_id")) {
                        String userPostId = jsonObject.getString("userpost_id");
                        if (!TextUtils.isEmpty(userPostId)) {
                            ProcessSilentPushUtils.processReload(data_type, userPostId, context);
                        }
                    }
                } else if (data_type.equalsIgnoreCase("30")) {
                    // Codes 30 and 31 reload with an empty post id.
                    ProcessSilentPushUtils.processReload(data_type, "", context);
                } else if (data_type.equalsIgnoreCase("31")) {
                    ProcessSilentPushUtils.processReload(data_type, "", context);
                } else if (data_type.equalsIgnoreCase("39")) {
                    // Code 39 passes true and code 40 passes false to the same handler.
                    ProcessSilentPushUtils.processUserIsBlockedOrUnBlocked(true, jsonObject, context);
                } else if (data_type.equalsIgnoreCase("40")) {
                    ProcessSilentPushUtils.processUserIsBlockedOrUnBlocked(false, jsonObject, context);
                } else if (data_type.equalsIgnoreCase("46")
                        || data_type.equalsIgnoreCase("47")) {
                    // Codes 46 and 47 share one reaction handler.
                    ProcessSilentPushUtils.messageHasNewReaction(jsonObject, context);

                } else if (data_type.equalsIgnoreCase("48")) {

                    // The message is sent only when both the secondary Flutter delegate and its
                    // messenger utility exist; otherwise code 48 does nothing and the method
                    // returns true.
                    if (HubbubApplication.getInstance().getFlutterDelegateSecondary() != null && HubbubApplication.getInstance().getFlutterDelegateSecondary().getFlutterMessengerUtility() != null) {
                        HubbubApplication.getInstance()
                                .getFlutterDelegateSecondary()
                                .getFlutterMessengerUtility()
                                .sendMessageToFlutter(705);
                    }

                } else if (data_type.equalsIgnoreCase("50")) {

                    // Code 50 does nothing when not displaying. When displaying, a launch-marked
                    // payload returns false instead of showing the notification.
                    if (displayNotification) {
                        if (hasLaunchViaNotification(jsonObject)) {
                            return false;
                        }
                        NotificationHandler.showNotificationNewEventCreated(ToolsAndFunctions.isAppIsInBackground(context), context, jsonObject);
                    }
                }
            }
            // Codes that match no branch, and payloads without data_type, end here as handled.
            return true;
        } catch (
                JSONException e)

        {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Ignores displayNotification. With both location permissions granted it queues a location
     * update and returns true. Without them, it returns false for a launch-marked payload and
     * otherwise posts a notification asking the user to enable location.
     */
    public final boolean handleUserLocationUpdate(Context context, JSONObject jsonObject) {
        if (hasLocationPermission(context)) {
            Intent intent = new Intent(context, UpdateUserLocationIntentService.class);
            UpdateUserLocationIntentService.enqueueWork(context, intent);
            return true;
        } else {
            //launched via the notification: don't show another notification
            if (hasLaunchViaNotification(jsonObject)) {
                return false;
            }
            NotificationHandler.showNotificationEnableLocation(context);
        }
        return true;
    }

    public final void updateHubStory(NotificationHubPosts payload) {
        // If no hub data is stored for this hub id, the story is not updated.
        HubData hubData = SettingsController.getHubData(context, payload.getHubId());
        if (hubData != null) {
            ArrayList<HubStory> hubStory = hubData.getHubStory();
            if (hubStory == null) {
                hubStory = new ArrayList<>();
            }
            HubStory story = new HubStory();
            // A photo takes priority over a video. For example, a payload with both a photo URL
            // and a video URL stores only the photo and its thumbnail.
            if (payload.getPhotoUrl() != null && payload.getPhotoUrl().length() > 0) {
                story.setPhotoUrl(payload.getPhotoUrl());
                story.setThumbnail(payload.getThumbnailUrl());
            } else if (payload.getVideoUrl() != null && payload.getVideoUrl().length() > 0) {
                story.setVideoUrl(payload.getVideoUrl());
                story.setThumbnail(payload.getThumbnailUrl());
            }
            // The story is appended even when the payload has neither a photo nor a video URL,
            // leaving an entry with no media.
            hubStory.add(story);
            hubData.setHubStory(hubStory);

            // Writes the updated hub data back under the same hub id it was read from.
            SettingsController.setHubData(context, hubData, payload.getHubId());
        }
    }

    /**
     * Sends the whole payload as JSON text in an ordered broadcast. The current display flag and
     * launch state are captured at send time, and PushReceiver is the final result receiver.
     */
    public void broadcastCommunityMessage(JSONObject payload) {
        //notify listeners of the community message

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The same bundle is used both as the intent extras and as the initial result extras of
        // the ordered broadcast.
        bundle.putString("community_message", payload.toString());
        bundle.putBoolean("shouldDisplayNotification", displayNotification);
        bundle.putBoolean("appLaunchInProgress", hasLaunchViaNotification(payload));
        intent.setAction("com.heyhub.guinnesspartnership.notification");
        // Limiting the package keeps the broadcast inside this app.
        intent.setPackage(context.getPackageName());
        intent.putExtras(bundle);
        context.sendOrderedBroadcast(intent, null, new PushReceiver(), null, Activity.RESULT_OK, null, bundle);
    }

    /**
     * Only the presence of the key matters; a value such as "false" still counts as launched via a
     * notification.
     */
    public final boolean hasLaunchViaNotification(JSONObject payload) {
        if (payload.has("LAUNCH_VIA_NOTIFICATION")) {
            return true;
        }
        return false;
    }

    /**
     * A plain, unordered broadcast that carries the full payload text under the "payload" extra.
     */
    public final void sendOrderStatusBroadcast(JSONObject payload) {
        Intent intent = new Intent();
        intent.putExtra("payload", payload.toString());
        intent.setAction("com.heyhub.guinnesspartnership.notification.orderstatus");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public final void broadcastPrivateMessage(Context context, JSONObject payload) {
        //notify listeners of the private message

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("private_message", payload.toString());
        bundle.putBoolean("shouldDisplayNotification", displayNotification);
        intent.setAction("com.heyhub.guinnesspartnership.notification.privateMessage");
        intent.setPackage(context.getPackageName());
        ToolsAndFunctions.showLogs("broadcastPrivateMessagePost");

        // For a launch-marked payload, the prepared intent and bundle are not sent; the click
        // handler processes the message instead.
        if (hasLaunchViaNotification(payload)) {
            ProcessNotificationClick.processPrivateNotification(context, payload);
        } else {
            // Delivered as an ordered broadcast with PrivateMessagePushReceiver as the final
            // result receiver and the bundle as the initial result extras.
            context.sendOrderedBroadcast(intent, null, new PrivateMessagePushReceiver(), null, Activity.RESULT_OK, null, bundle);
        }

    }

    public final boolean hasLocationPermission(Context context) {
        int coarseLoc = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        int fineLoc = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        // Both permissions must be granted; having only coarse location returns false.
        return coarseLoc == PackageManager.PERMISSION_GRANTED && fineLoc == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Must be called before processPayLoad for code 23 polls to be relayed over the mesh.
     */
    public void setInterfaceBroadcastNewPoll(InterfaceBroadcastNewPoll interfaceBroadcastNewPoll) {
        this.broadcastNewPollListener = interfaceBroadcastNewPoll;
    }
}
