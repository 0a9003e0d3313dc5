package com.g.hubbub.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.g.hubbub.controllers.SettingsController;
import com.g.hubbub.db.NotificationHandler;
import com.g.hubbub.retrofit.model.push_notifications.NotificationNewPostsFoundInCommunity;
import com.google.gson.Gson;

/**
 * Final receiver of the ordered community-message broadcast. An open chat that showed the message
 * sets the result code to 0; otherwise the message's notification is shown here, unless the
 * result extras say not to display it or the app is being opened from its notification.
 */
public class PushReceiver extends BroadcastReceiver {

    private static final String TAG = "PushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // An earlier receiver that showed the message changed the result code, so no notification
        // follows.
        if (getResultCode() != Activity.RESULT_OK)
            return;
        // Passing true makes an empty Bundle when none was set, so extras is never null.
        Bundle extras = getResultExtras(true);
        // Absent flags (the background service's broadcast) mean display.
        if (!extras.getBoolean("shouldDisplayNotification", true) || extras.getBoolean("appLaunchInProgress", false))
            return;
        String json = extras.getString("community_message");
        if (TextUtils.isEmpty(json))
            return;
        NotificationNewPostsFoundInCommunity message = new Gson().fromJson(json, NotificationNewPostsFoundInCommunity.class);
        // Muting is checked by the community id. The payload's own fields do not decide it, unlike
        // private messages.
        if (message == null || SettingsController.isHubOrCommunityMute(context, message.getCommunityId()))
            return;
        NotificationHandler.showNotificationNewPostsInCommunity(context, message);
    }
}
