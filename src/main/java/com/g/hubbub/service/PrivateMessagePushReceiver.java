package com.g.hubbub.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.g.hubbub.db.NotificationHandler;
import com.g.hubbub.retrofit.model.push_notifications.NotificationPrivateMessage;
import com.google.gson.Gson;

/**
 * Final receiver of the ordered private-message broadcast. An open conversation that showed the
 * message sets the result code to 0; otherwise, when the result extras allow it, the message's
 * notification is shown.
 */
public class PrivateMessagePushReceiver extends BroadcastReceiver {

    private static final String TAG = "PrivateMessagePush";

    @Override
    public void onReceive(Context context, Intent intent) {
        // An earlier receiver in the ordered broadcast that changed the result code away from
        // RESULT_OK has already shown the message, so nothing more is done.
        if (getResultCode() != Activity.RESULT_OK)
            return;
        // Passing true makes an empty Bundle when none was set, so extras is never null.
        Bundle extras = getResultExtras(true);
        // Unlike PushReceiver, a missing flag means no notification; an earlier receiver must set
        // it explicitly.
        if (!extras.getBoolean("shouldDisplayNotification", false))
            return;
        String json = extras.getString("private_message");
        if (TextUtils.isEmpty(json))
            return;
        NotificationPrivateMessage message = new Gson().fromJson(json, NotificationPrivateMessage.class);
        // A muted conversation's message is dropped without a notification.
        if (message == null || message.isMute())
            return;
        NotificationHandler.showNotificationPrivateMessage(context, message);
    }
}
