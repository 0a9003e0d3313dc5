/*
 * Gson-mapped push payload for a reaction, with three string fields read only through getters.
 * Absent keys stay null.
 */
package com.g.hubbub.retrofit.model.push_notifications;

import com.google.gson.annotations.SerializedName;

/**
 * Push: someone reacted to the user's post.
 */
public class NotificationReactionToMyPost {

    @SerializedName("reaction_id")
    private String reactionId;
    @SerializedName("sender_user_name")
    private String senderUserName;
    @SerializedName("hub_name")
    private String hubName;

    public String getReactionId() {
        return reactionId;
    }

    public String getSenderUserName() {
        return senderUserName;
    }

    public String getHubName() {
        return hubName;
    }
}
