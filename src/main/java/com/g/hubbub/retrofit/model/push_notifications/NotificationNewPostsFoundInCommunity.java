/*
 * Gson-mapped push payload for a chat post, with getters only: the chat id and name, the poster,
 * and the post body. Any key missing from the JSON leaves its field null.
 */
package com.g.hubbub.retrofit.model.push_notifications;

import com.google.gson.annotations.SerializedName;

/**
 * Push: a new post in a hub chat.
 */
public class NotificationNewPostsFoundInCommunity {

    @SerializedName("community_id")
    private String communityId;
    @SerializedName("community_name")
    private String communityName;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("body")
    private String body;

    public String getCommunityId() {
        return communityId;
    }

    public String getCommunityName() {
        return communityName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getBody() {
        return body;
    }
}
