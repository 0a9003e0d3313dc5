/*
 * Gson-mapped push payload for a profile view, holding a user id and a message, both read-only.
 */
package com.g.hubbub.retrofit.model.push_notifications;

import com.google.gson.annotations.SerializedName;

/**
 * Push: someone viewed the user's profile.
 */
public class NotificationViewPublicProfile {

    @SerializedName("user_id")
    private String userId;
    @SerializedName("message")
    private String message;

    public String getUserId() {
        return userId;
    }

    public String getMessage() {
        return message;
    }
}
