package com.g.hubbub.retrofit.model.push_notifications;

import com.google.gson.annotations.SerializedName;

/**
 * Push: the user was checked in to a hub.
 */
public class NotificationHubCheckin {

    /**
     * The text to show; null when the push has no "push_message" key.
     */
    @SerializedName("push_message")
    private String pushMessage;

    public String getPushMessage() {
        return pushMessage;
    }
}
