/*
 * Gson-mapped push payload whose fields are all strings and are read only through getters. It
 * implements Serializable, so Java serialization can also carry it. Any key missing from the JSON
 * leaves its field null.
 */
package com.g.hubbub.retrofit.model.push_notifications;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Push: a new story was posted in a hub.
 */
public class NotificationHubPosts implements Serializable {

    @SerializedName("hub_id")
    private String hubId;
    @SerializedName("db_id")
    private String dbId;
    @SerializedName("osm_id")
    private String osmId;
    @SerializedName("hub_name")
    private String hubName;
    @SerializedName("user_name")
    private String userName;
    /**
     * The photo, thumbnail and video links are separate keys. The class does not derive one from
     * another, and any of them may be null.
     */
    @SerializedName("photo_url")
    private String photoUrl;
    @SerializedName("thumbnail_url")
    private String thumbnailUrl;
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

    public String getUserName() {
        return userName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
