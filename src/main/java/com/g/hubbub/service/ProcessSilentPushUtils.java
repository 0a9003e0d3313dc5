package com.g.hubbub.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.utils.ToolsAndFunctions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Silent pushes: they change local state and are handed to the open screens as a local
 * broadcast (action ACTION_SILENT_PUSH, extras "TYPE" = the push type and "DATA"). The last one
 * is kept until a screen has handled it (clearSavedNotification).
 */
public class ProcessSilentPushUtils {

    private static final String TAG = "ProcessSilentPushUtils";
    public static final String ACTION_SILENT_PUSH = "broadcast_silent_push";
    public static final String EXTRA_TYPE = "TYPE";
    public static final String EXTRA_DATA = "DATA";
    // the action PrivateMessageConversationActivity and PrivateMessagesFragment listen to
    public static final String BLOCK_UNBLOCK_USER_ACTION = "block_unblock_user";
    /**
     * Only one push is saved. Each broadcast overwrites both keys, so a newer silent push replaces
     * an unhandled older one.
     */
    private static final String KEY_SAVED_TYPE = "saved_silent_push_type";
    private static final String KEY_SAVED_DATA = "saved_silent_push_data";

    /**
     * Pair with onStop, using the same receiver. A screen hears pushes only while started, and
     * reads any push it missed from the saved keys.
     */
    public static void onStart(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION_SILENT_PUSH));
    }

    public static void onStop(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Call once the saved push has been handled, or the same push is handled again on the next
     * start.
     */
    public static void clearSavedNotification(Context context) {
        SettingsController.setAnyString(context, KEY_SAVED_TYPE, "");
        SettingsController.setAnyString(context, KEY_SAVED_DATA, "");
    }

    /**
     * Saved before sending, so a screen that is not registered yet can still find the push.
     * LocalBroadcastManager delivers only inside this process.
     */
    private static void broadcast(Context context, String type, String data) {
        SettingsController.setAnyString(context, KEY_SAVED_TYPE, type);
        SettingsController.setAnyString(context, KEY_SAVED_DATA, data);
        Intent intent = new Intent(ACTION_SILENT_PUSH);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_DATA, data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The payload's own "data_type" wins. optString returns "" for a missing key, which falls back
     * to the caller's type.
     */
    private static String type(JSONObject json, String fallback) {
        String type = json.optString("data_type");
        return TextUtils.isEmpty(type) ? fallback : type;
    }

    /**
     * An account was deactivated: the own account signs the user out and restarts the app; any
     * other account's content is hidden from then on.
     */
    public static void processUserDeactivation(JSONObject json, Context context) {
        String userId = json.optString("user_id");
        // An empty id never matches the own account.
        if (!TextUtils.isEmpty(userId) && userId.equals(SettingsController.getUserID(context))) {
            SettingsController.clearUserData(context);
            SettingsController.reLaunchApp(context);
            // Returns before broadcasting, because the data is cleared and the app restarts.
            return;
        }
        if (!TextUtils.isEmpty(userId)) {
            SettingsController.addToBannedUsers(context, userId);
        }
        // Sent for any other account, even when the id is empty and nothing was banned.
        broadcast(context, type(json, "24"), json.toString());
    }

    public static void processMutingUser(JSONObject json, Context context) {
        broadcast(context, type(json, "27"), json.toString());
    }

    public static void processUnMutingUser(JSONObject json, Context context) {
        broadcast(context, type(json, "28"), json.toString());
    }

    // A post was deleted (29, 32) or the screens must reload (30, 31). A deleted post is hidden
    // from the cached lists at once.
    public static void processReload(String type, String userPostId, Context context) {
        // With an empty or null id nothing is hidden, but the reload broadcast is still sent.
        if (!TextUtils.isEmpty(userPostId)) {
            SettingsController.addToHiddenPostsList(context, userPostId);
        }
        broadcast(context, type, userPostId);
    }

    // Another user blocked or unblocked this user: the open conversation is told.
    public static void processUserIsBlockedOrUnBlocked(boolean isBlocked, JSONObject json, Context context) {
        // Falls back to user_id when user_name is missing; with both missing it is "".
        String actionBy = json.optString("user_name", json.optString("user_id"));
        String message = json.optString("body");
        // The server's text wins; the built message is only a default.
        if (TextUtils.isEmpty(message)) {
            message = actionBy + (isBlocked ? " has blocked you" : " has unblocked you");
        }
        // Sent directly rather than through broadcast(), so it is not saved: a conversation that
        // is not registered never sees it.
        Intent intent = new Intent(BLOCK_UNBLOCK_USER_ACTION);
        intent.putExtra("user_action", isBlocked);
        intent.putExtra("action_by_user", actionBy);
        intent.putExtra("action_message", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        ToolsAndFunctions.showLogs("block status pushed: ", isBlocked);
    }

    public static void messageHasNewReaction(JSONObject json, Context context) {
        broadcast(context, type(json, "47"), json.toString());
    }

    // A new event: it joins the stored featured events (once, by its id).
    public static void newEventCreated(JSONObject json, Context context) {
        // The whole payload is stored as a map. Gson reads JSON numbers into Object fields as
        // Double.
        HashMap<String, Object> event = new Gson().fromJson(json.toString(), new TypeToken<HashMap<String, Object>>() {}.getType());
        ArrayList events = SettingsController.getFeaturedEvents(context);
        if (events == null) {
            events = new ArrayList();
        }
        // With an empty id the duplicate check never matches, so the event is always appended.
        String id = json.optString("event_id", json.optString("id"));
        for (Object e : events) {
            if (!TextUtils.isEmpty(id) && e instanceof Map
                    && (id.equals(String.valueOf(((Map) e).get("event_id"))) || id.equals(String.valueOf(((Map) e).get("id"))))) {
                return;
            }
        }
        events.add(event);
        SettingsController.saveFeaturedEvents(context, events);
    }
}
