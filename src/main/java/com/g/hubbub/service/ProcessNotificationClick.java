/*
 * Each launch method builds an explicit Intent for one screen from a parsed push payload, copies
 * the payload's identifiers into extras and starts it. The methods share no state and can be
 * called in any order. processPrivateNotification is the only one that takes raw JSON and parses
 * it itself with Gson.
 */
package com.g.hubbub.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.g.hubbub.activity.HubEventActivity;
import com.g.hubbub.activity.PrivateMessageConversationActivity;
import com.g.hubbub.activity.ViewReactionsActivity;
import com.g.hubbub.retrofit.model.hub.Hub;
import com.g.hubbub.retrofit.model.push_notifications.NotificationNewPostsFoundInHub;
import com.g.hubbub.retrofit.model.push_notifications.NotificationPersonalMessage;
import com.g.hubbub.retrofit.model.push_notifications.NotificationPrivateMessage;
import com.g.hubbub.retrofit.model.push_notifications.NotificationReactionToMyPost;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Opens the screen of a push payload whose notification was tapped (the payload comes back with
 * LAUNCH_VIA_NOTIFICATION), with the same extras its notification would have opened it with.
 */
public class ProcessNotificationClick {

    private static final String TAG = "ProcessNotificationClick";

    /**
     * The chat is keyed by the sender's user id; isFromNotification marks the launch as coming
     * from a tapped notification.
     */
    public static void launchPrivateChatActivity(Context context, NotificationPersonalMessage payload) {
        Intent intent = new Intent(context, PrivateMessageConversationActivity.class);
        intent.putExtra("VIEW_USER_ID", payload.getSenderUserId());
        intent.putExtra("userName", payload.getSenderUserName());
        intent.putExtra("isFromNotification", true);
        // Needed because the context may be an application or receiver context, and starting an
        // activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void launchHubEventActivity(Context context, NotificationNewPostsFoundInHub payload) {
        // The hub screen takes a whole Hub rather than separate ids, so a minimal Hub is built
        // from the four payload fields; every other field keeps what Hub's constructor gives it.
        Hub hub = new Hub();
        hub.setHubId(payload.getHubId());
        hub.setDbId(payload.getDbId());
        hub.setEventName(payload.getHubName());
        hub.setOsmId(payload.getOsmId());

        Intent intent = new Intent(context, HubEventActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("hub", hub);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void launchViewReactionActivity(Context context, NotificationReactionToMyPost payload) {
        Intent intent = new Intent(context, ViewReactionsActivity.class);
        // The reaction id is turned into a String by concatenation, e.g. an id of 42 becomes "42".
        intent.putExtra("USER_POST_ID", "" + payload.getReactionId());
        // Newest first: every reaction is older than this.
        intent.putExtra("DATE_TIME", "99999999999999999999999999");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A tapped private-message payload opens its conversation.
     */
    public static void processPrivateNotification(Context context, JSONObject payload) {
        // Round-trips the JSONObject through its string form so Gson can map it onto
        // NotificationPrivateMessage; keys with no matching field are ignored and missing keys
        // leave fields at their defaults.
        NotificationPrivateMessage message = new Gson().fromJson(payload.toString(), NotificationPrivateMessage.class);
        Intent intent = new Intent(context, PrivateMessageConversationActivity.class);
        // sync_notification is put with an empty value, so only the key's presence is set.
        intent.putExtra("sync_notification", "");
        intent.putExtra("VIEW_USER_ID", message.getUserId());
        intent.putExtra("CONVERSATION_ID", message.getConversationId());
        intent.putExtra("CONVERSATION_NAME", message.getConversationName());
        intent.putExtra("userName", message.getUserName());
        intent.putExtra("isFromNotification", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
