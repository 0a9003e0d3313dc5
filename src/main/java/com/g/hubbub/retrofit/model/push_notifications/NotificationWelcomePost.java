/*
 * Gson-mapped push payload for a landing-page post, exposed through getters only. It carries the
 * poster, the post id and text, and the media links. Missing string keys stay null.
 */
package com.g.hubbub.retrofit.model.push_notifications;

import com.google.gson.annotations.SerializedName;

/**
 * Push: a new post on the landing page. datetime is epoch milliseconds.
 */
public class NotificationWelcomePost {

    @SerializedName("user_id")
    private String userId;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("profile_pic_url")
    private String profilePicUrl;
    @SerializedName("push_message")
    private String pushMessage;
    @SerializedName("userpost_id")
    private String userpostId;
    @SerializedName("body")
    private String body;
    /**
     * Primitive long: an absent datetime reads as 0, not null.
     */
    @SerializedName("datetime")
    private long datetime;
    /**
     * The thumbnail, photo and video links are stored independently. The class derives none of
     * them, so any of them may be null.
     */
    @SerializedName("thumbnail")
    private String thumbnail;
    @SerializedName("photo_url")
    private String photoUrl;
    @SerializedName("video_url")
    private String videoUrl;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public String getPushMessage() {
        return pushMessage;
    }

    public String getUserpostId() {
        return userpostId;
    }

    public String getBody() {
        return body;
    }

    public long getDatetime() {
        return datetime;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
