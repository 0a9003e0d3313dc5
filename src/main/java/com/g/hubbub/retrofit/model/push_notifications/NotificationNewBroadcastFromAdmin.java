/*
 * Gson-mapped push payload for an admin broadcast, exposed through getters only. Identity fields
 * (hub, sender) come first, then the message text in several variants, then the media links.
 * Unlike some sibling payloads, it does not implement Serializable.
 */
package com.g.hubbub.retrofit.model.push_notifications;

import com.google.gson.annotations.SerializedName;

/**
 * Push: a hub admin broadcast a post. datetime is epoch milliseconds.
 */
public class NotificationNewBroadcastFromAdmin {

    @SerializedName("hub_id")
    private String hubId;
    @SerializedName("db_id")
    private String dbId;
    @SerializedName("osm_id")
    private String osmId;
    @SerializedName("hub_name")
    private String hubName;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("profile_pic_url")
    private String profilePicUrl;
    @SerializedName("push_message")
    private String pushMessage;
    /**
     * Primitive long: when the key is absent, Gson leaves 0 rather than null.
     */
    @SerializedName("datetime")
    private long datetime;
    /**
     * body and the three suffixed variants come from separate keys. Each getter returns its own
     * field as received, with no fallback from one variant to another, so callers must handle a
     * null variant themselves.
     */
    @SerializedName("body")
    private String body;
    @SerializedName("body_eng")
    private String bodyEng;
    @SerializedName("body_fre")
    private String bodyFre;
    @SerializedName("body_ger")
    private String bodyGer;
    /**
     * thumbnail, photo_url and video_url are independent strings; any of them may be null when the
     * post has no such media.
     */
    @SerializedName("thumbnail")
    private String thumbnail;
    @SerializedName("photo_url")
    private String photoUrl;
    @SerializedName("video_url")
    private String videoUrl;

    public String getHubId() {
        return hubId;
    }

    public String getDbId() {
        return dbId;
    }

    public String getOsmId() {
        return osmId;
    }

    public String getHubName() {
        return hubName;
    }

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

    public long getDatetime() {
        return datetime;
    }

    public String getBody() {
        return body;
    }

    public String getBodyEng() {
        return bodyEng;
    }

    public String getBodyFre() {
        return bodyFre;
    }

    public String getBodyGer() {
        return bodyGer;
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
